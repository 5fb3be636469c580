// Stand-in for Minecraft's FormattedCharSequence (the host): only the members this mod calls.
package net.minecraft.util;

/** A line of styled text as laid out for drawing (drawing is not done here). */
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = new FormattedCharSequence() {};
}
