// Stand-in for Minecraft's IntTag (the host): only the members this mod calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    final int value;

    IntTag(int value) { this.value = value; }

    @Override
    Number number() { return value; }

    @Override
    public byte m_7060_() { return TAG_INT; }

    @Override
    public String toString() { return String.valueOf(value); }
}
