// Stand-in for Minecraft's StringSplitter (the host): finds what stands at a width in a line of text.
package net.minecraft.client;

import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Measures each character at the Font stand-in's 6 pixels. */
public class StringSplitter {
    private final int charWidth;

    public StringSplitter(int charWidth) {
        this.charWidth = charWidth;
    }

    /** componentStyleAtWidth(line, x): the style of the character under x, or null past the line's end */
    public Style m_92338_(FormattedCharSequence line, int x) {
        Style[] found = new Style[1];
        int[] left = {x};
        line.accept((index, style, codePoint) -> {
            left[0] -= charWidth;
            if (left[0] >= 0) return true;
            found[0] = style;
            return false;
        });
        return found[0];
    }
}
