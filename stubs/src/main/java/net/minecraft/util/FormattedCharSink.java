// Stand-in for Minecraft's FormattedCharSink (the host): takes a laid-out line's characters one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSink {
    /** accept(index, style, codePoint): false stops the walk */
    boolean accept(int index, Style style, int codePoint);
}
