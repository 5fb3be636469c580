// Stand-in for Minecraft's ByteTag (the host): only the members this mod calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    final byte value;

    ByteTag(byte value) { this.value = value; }

    @Override
    Number number() { return value; }

    @Override
    public byte m_7060_() { return TAG_BYTE; }

    @Override
    public String toString() { return value + "b"; }
}
