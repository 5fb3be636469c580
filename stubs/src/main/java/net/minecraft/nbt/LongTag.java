// Stand-in for Minecraft's LongTag (the host): only the members this mod calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    final long value;

    /**
     * valueOf always makes a new tag here; Minecraft reuses cached tags for small values.
     */
    LongTag(long value) { this.value = value; }

    /** valueOf(long) */
    public static LongTag m_128882_(long value) { return new LongTag(value); }

    @Override
    Number number() { return value; }

    @Override
    public byte m_7060_() { return TAG_LONG; }

    @Override
    public String toString() { return value + "L"; }
}
