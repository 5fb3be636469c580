package com.ixmevex.ccm.walls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;

/**
 * Wraps the CompoundTag stored under the "WallData" key of the scroll ItemStack.
 *
 * Structure:
 *   WallData:
 *   ├── group: String (optional, one char)
 *   └── entries: ListTag of { pos, facing }
 */
public record WallPositionData(Optional<Character> group, List<WallPositionEntry> entries) {

    public static final String NBT_KEY   = "WallData";
    private static final String KEY_GROUP   = "group";
    private static final String KEY_ENTRIES = "entries";

    // ---- Factories ----

    public static final WallPositionData EMPTY = new WallPositionData(Optional.empty(), List.of());

    public static WallPositionData withGroup(char letter) {
        return new WallPositionData(Optional.of(Character.toUpperCase(letter)), List.of());
    }

    /** Returns a new WallPositionData with the given entry appended (immutable-safe). */
    public WallPositionData withEntry(WallPositionEntry entry) {
        List<WallPositionEntry> next = new ArrayList<>(entries);
        next.add(entry);
        return new WallPositionData(group, Collections.unmodifiableList(next));
    }

    // ---- Convenience ----

    public boolean hasGroup()   { return group.isPresent(); }
    public boolean hasEntries() { return !entries.isEmpty(); }
    public char    groupChar()  { return group.orElseThrow(); }

    // ---- Serialization ----

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        group.ifPresent(c -> tag.m_128359_(KEY_GROUP, String.valueOf(c)));
        ListTag list = new ListTag();
        for (WallPositionEntry e : entries) {
            WallPositionEntry.CODEC.encodeStart(NbtOps.f_128958_, e).result().ifPresent(list::add);
        }
        tag.m_128365_(KEY_ENTRIES, list);
        return tag;
    }

    public static WallPositionData fromNbt(CompoundTag tag) {
        Optional<Character> group = Optional.empty();
        if (tag.m_128441_(KEY_GROUP)) {
            String s = tag.m_128461_(KEY_GROUP);
            if (!s.isEmpty()) group = Optional.of(s.charAt(0));
        }

        List<WallPositionEntry> entries = new ArrayList<>();
        ListTag list = tag.m_128437_(KEY_ENTRIES, 10);
        for (int i = 0; i < list.size(); i++) {
            WallPositionEntry.CODEC.parse(NbtOps.f_128958_, list.m_128728_(i))
                    .result().ifPresent(entries::add);
        }
        return new WallPositionData(group, Collections.unmodifiableList(entries));
    }

    /** Reads WallPositionData from an ItemStack's tag, or EMPTY if absent. */
    public static WallPositionData fromStack(net.minecraft.world.item.ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128441_(NBT_KEY)) return EMPTY;
        return fromNbt(root.m_128469_(NBT_KEY));
    }

    /** Writes this data into the ItemStack's tag. */
    public void toStack(net.minecraft.world.item.ItemStack stack) {
        stack.m_41784_().m_128365_(NBT_KEY, toNbt());
    }

    /** Removes the WallData key from the ItemStack entirely (back to blank). */
    public static void clearStack(net.minecraft.world.item.ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        if (root != null) root.m_128473_(NBT_KEY);
    }
}
