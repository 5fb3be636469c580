// Stand-in for Minecraft's Font (the host): only the members this mod calls.
package net.minecraft.client.gui;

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

    /** split(text, maxWidth): no glyph layout here, so no lines. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) { return List.of(); }

    /** drawInBatch(...) */
    public void m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                          MultiBufferSource buffers, DisplayMode mode, int background, int light) {}

    public void drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            MultiBufferSource buffers, DisplayMode mode, int background, int light) {}

    public enum DisplayMode {
        NORMAL
    }
}
