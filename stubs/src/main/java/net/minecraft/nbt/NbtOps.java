// Stand-in for Minecraft's NbtOps (the host): only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

/** Lets codecs write to and read from tags. */
public class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {}

    @Override
    public Tag createString(String value) { return StringTag.m_129297_(value); }

    @Override
    public Tag createIntList(int[] values) { return new IntArrayTag(values.clone()); }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(c::m_128365_);
        return c;
    }

    @Override
    public String getStringValue(Tag input) { return input instanceof StringTag s ? s.value : null; }

    /**
     * Only an IntArrayTag yields ints here; Minecraft's NbtOps also reads a list of number tags as
     * ints.
     */
    @Override
    public int[] getIntList(Tag input) { return input instanceof IntArrayTag a ? a.data.clone() : null; }

    @Override
    public Map<String, Tag> getMapValues(Tag input) { return input instanceof CompoundTag c ? new LinkedHashMap<>(c.tags) : null; }
}
