// Stand-in for Minecraft's IntArrayTag (the host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Holds the array only, while Minecraft's IntArrayTag is also a list of IntTag elements.
 */
public class IntArrayTag implements Tag {
    int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    /** getAsIntArray(): the array itself */
    public int[] m_128648_() { return data; }

    @Override
    public byte m_7060_() { return TAG_INT_ARRAY; }

    @Override
    public Tag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]);
        return sb.append(']').toString();
    }
}
