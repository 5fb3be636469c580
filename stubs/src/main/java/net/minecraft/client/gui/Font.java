// Stand-in for Minecraft's Font (the host): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** Measures text as 6 pixels a character; draws nothing. */
public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;
    /** line height, as the mod reads it */
    public final int f_92712_ = 9;

    /** width(text) */
    public int m_92895_(String text) { return text == null ? 0 : 6 * text.length(); }

    public int width(String text) { return m_92895_(text); }

    /** width(text) */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** split(text, maxWidth): the text's lines at the same 6 pixels a character (none for empty text); lines are not drawn. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / 6);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int i = 0; i < text.getString().length(); i += perLine) lines.add(new FormattedCharSequence() {});
        return lines;
    }

    /** drawInBatch(...) */
    public void m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                          MultiBufferSource buffers, DisplayMode mode, int background, int light) {}

    public void drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            MultiBufferSource buffers, DisplayMode mode, int background, int light) {}

    public enum DisplayMode {
        NORMAL
    }
}
