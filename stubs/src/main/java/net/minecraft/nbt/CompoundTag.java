// Stand-in for Minecraft's CompoundTag (the host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.UUIDUtil;

/** Named tags. The getters answer Minecraft's defaults for a missing or other-typed key: 0, false, "", an empty tag or list. */
public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

    // ---- put ----

    /** put(String, Tag): returns the tag it replaced */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, java.util.Objects.requireNonNull(tag, "Null tag")); }
    /** putByte(String, byte) */
    public void m_128344_(String key, byte v) { tags.put(key, new ByteTag(v)); }
    /** putInt(String, int) */
    public void m_128405_(String key, int v) { tags.put(key, new IntTag(v)); }
    /** putLong(String, long) */
    public void m_128356_(String key, long v) { tags.put(key, new LongTag(v)); }
    /** putFloat(String, float) */
    public void m_128350_(String key, float v) { tags.put(key, new FloatTag(v)); }
    /** putDouble(String, double) */
    public void m_128347_(String key, double v) { tags.put(key, new DoubleTag(v)); }
    /** putString(String, String) */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    /** putBoolean(String, boolean) */
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    /** putIntArray(String, int[]) */
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    /** putUUID(String, UUID): as four ints */
    public void m_128362_(String key, UUID v) { tags.put(key, new IntArrayTag(UUIDUtil.m_235881_(v))); }

    // readable names, as some of the mod's files call them
    public Tag put(String key, Tag tag) { return m_128365_(key, tag); }
    public void putInt(String key, int v) { m_128405_(key, v); }
    public void putLong(String key, long v) { m_128356_(key, v); }
    public void putDouble(String key, double v) { m_128347_(key, v); }
    public void putString(String key, String v) { m_128359_(key, v); }
    public void putBoolean(String key, boolean v) { m_128379_(key, v); }
    public void putUUID(String key, UUID v) { m_128362_(key, v); }

    // ---- query ----

    /** get(String): null when absent */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** getAllKeys() */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** contains(String) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains(String, type): type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag;
    }

    /** hasUUID(String) */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.data.length == 4;
    }

    /** isEmpty() */
    public boolean m_128456_() { return tags.isEmpty(); }

    /** remove(String) */
    public void m_128473_(String key) { tags.remove(key); }

    public boolean contains(String key) { return m_128441_(key); }

    // ---- get ----

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.number() : 0; }

    /** getInt(String) */
    public int m_128451_(String key) { return number(key).intValue(); }
    /** getLong(String) */
    public long m_128454_(String key) { return number(key).longValue(); }
    /** getFloat(String) */
    public float m_128457_(String key) { return number(key).floatValue(); }
    /** getDouble(String) */
    public double m_128459_(String key) { return number(key).doubleValue(); }
    /** getBoolean(String) */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    /** getString(String) */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }

    /** getIntArray(String) */
    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag a ? a.data : new int[0]; }

    /** getLongArray(String) */
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag a ? a.data : new long[0]; }

    /** getUUID(String) */
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }

    /** getCompound(String): the stored tag itself, or a new empty one */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList(String, elementType): the stored list itself, or a new empty one when absent or of another element type */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    public long getLong(String key) { return m_128454_(key); }
    public double getDouble(String key) { return m_128459_(key); }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public String getString(String key) { return m_128461_(key); }
    public UUID getUUID(String key) { return m_128342_(key); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    public ListTag getList(String key, int type) { return m_128437_(key, type); }

    /** copy(): a deep copy */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
