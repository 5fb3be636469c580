// Stand-in for Minecraft's ListTag (the host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Tags of one type; adding a tag of another type is refused, as in Minecraft. */
public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    @Override
    public byte m_7060_() { return TAG_LIST; }

    byte elementType() { return type; }

    private Tag checked(Tag tag) {
        byte id = tag.m_7060_();
        if (type == 0) type = id;
        else if (type != id) throw new UnsupportedOperationException("Trying to add tag of type " + id + " to list of " + type);
        return tag;
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, checked(tag)); }
    @Override public void add(int index, Tag tag) { list.add(index, checked(tag)); }
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    /** getCompound(int): a new empty tag when out of range or not a compound */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString(int) */
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.value : t.toString();
    }

    /** copy(): a deep copy */
    @Override
    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.m_6426_());
        return l;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
