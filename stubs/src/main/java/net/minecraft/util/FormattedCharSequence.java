// Stand-in for Minecraft's FormattedCharSequence (the host): only the members this mod calls.
package net.minecraft.util;

/** A line of styled text as laid out for drawing (drawing is not done here). */
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = sink -> true;

    /** accept(sink): hands each character with its style to the sink, in order; false where the sink stopped */
    boolean accept(FormattedCharSink sink);
}
