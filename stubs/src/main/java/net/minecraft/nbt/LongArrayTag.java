// Stand-in for Minecraft's LongArrayTag (the host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Holds the array only, while Minecraft's LongArrayTag is also a list of LongTag elements.
 */
public class LongArrayTag implements Tag {
    long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    @Override
    public byte m_7060_() { return TAG_LONG_ARRAY; }

    @Override
    public Tag m_6426_() { return new LongArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return sb.append(']').toString();
    }
}
