// Stand-in for Minecraft's DoubleTag (the host): only the members this mod calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    final double value;

    DoubleTag(double value) { this.value = value; }

    @Override
    Number number() { return value; }

    @Override
    public byte m_7060_() { return TAG_DOUBLE; }

    @Override
    public String toString() { return value + "d"; }
}
