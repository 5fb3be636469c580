/*
 * Holds one lettered group of wall position entries and converts it to and from an NBT compound.
 * save writes the letter as a one-character string plus an "entries" list encoded with
 * WallPositionEntry.CODEC, and load reads that same layout back, so the two must change together.
 */
package com.ixmevex.ccm.walls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;

public class WallGroup {

    private final char letter;
    private final List<WallPositionEntry> entries;

    public WallGroup(char letter, List<WallPositionEntry> entries) {
        // The letter is uppercased, so 'a' and 'A' name the same group, and the list is copied, so
        // later changes to the caller's list do not reach this group.
        this.letter = Character.toUpperCase(letter);
        this.entries = new ArrayList<>(entries);
    }

    public char getLetter() { return letter; }
    public List<WallPositionEntry> getEntries() { return Collections.unmodifiableList(entries); }

    public void addEntry(WallPositionEntry e) { entries.add(e); }
    public void clearEntries() { entries.clear(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("letter", String.valueOf(letter));
        ListTag list = new ListTag();
        for (WallPositionEntry e : entries) {
            // Entries that fail to encode are skipped without error, so the saved list can be
            // shorter than entries.
            WallPositionEntry.CODEC.encodeStart(NbtOps.f_128958_, e)
                    .result().ifPresent(list::add);
        }
        tag.m_128365_("entries", list);
        return tag;
    }

    public static WallGroup load(CompoundTag tag) {
        char letter = tag.m_128461_("letter").charAt(0);
        List<WallPositionEntry> entries = new ArrayList<>();
        // Type id 10 selects compound tags; entries that fail to parse are likewise dropped.
        ListTag list = tag.m_128437_("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            WallPositionEntry.CODEC.parse(NbtOps.f_128958_, list.m_128728_(i))
                    .result().ifPresent(entries::add);
        }
        return new WallGroup(letter, entries);
    }
}
