// Stand-in for Minecraft's Font (the host): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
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

    /** split(text, maxWidth): the text's lines at the same 6 pixels a character (none for empty text), each character
     *  with its style; lines are not drawn. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        // Lines break every maxWidth / 6 characters, even mid-word, where Minecraft breaks at
        // spaces when it can.
        int perLine = Math.max(1, maxWidth / 6);
        List<Style> styles = new ArrayList<>();
        StringBuilder chars = new StringBuilder();
        ((MutableComponent) text).visitStyled((part, style) -> {
            chars.append(part);
            for (int i = 0; i < part.length(); i++) styles.add(style);
        }, Style.f_131099_);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int start = 0; start < chars.length(); start += perLine) {
            int from = start, to = Math.min(chars.length(), start + perLine);
            lines.add(sink -> {
                for (int i = from; i < to; i++) if (!sink.accept(i - from, styles.get(i), chars.charAt(i))) return false;
                return true;
            });
        }
        return lines;
    }

    /** getSplitter() */
    public StringSplitter m_92865_() { return new StringSplitter(6); }

    /** drawInBatch(...) */
    public void m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                          MultiBufferSource buffers, DisplayMode mode, int background, int light) {}

    public void drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            MultiBufferSource buffers, DisplayMode mode, int background, int light) {}

    public enum DisplayMode {
        NORMAL
    }
}
