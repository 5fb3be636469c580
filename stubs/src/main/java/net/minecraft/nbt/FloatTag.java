// Stand-in for Minecraft's FloatTag (the host): only the members this mod calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    final float value;

    FloatTag(float value) { this.value = value; }

    @Override
    Number number() { return value; }

    @Override
    public byte m_7060_() { return TAG_FLOAT; }

    @Override
    public String toString() { return value + "f"; }
}
