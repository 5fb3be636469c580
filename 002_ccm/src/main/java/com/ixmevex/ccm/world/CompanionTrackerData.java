/*
 * Keeps a per-level map from UUID to chunk position and saves it with the level's data. get
 * fetches or creates the instance under a fixed name, using load to rebuild it from a stored tag
 * or the constructor when none exists. setCompanion and removeCompanion change the map and mark it
 * dirty, so the save method writes each entry as a uuid, x and z compound.
 */
package com.ixmevex.ccm.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class CompanionTrackerData extends SavedData {
    /**
     * Holds at most one chunk per UUID, so a later set replaces the earlier position.
     */
    private final Map<UUID, ChunkPos> companions = new HashMap<>();
    private static final String DATA_NAME = "ccm_companions";

    public static CompanionTrackerData load(CompoundTag nbt) {
        CompanionTrackerData data = new CompanionTrackerData();
        // 10 = compound tag type
        ListTag list = nbt.m_128437_("companions", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Fall back to a string-encoded UUID when no int-array UUID is stored
            UUID id = entry.m_128403_("uuid") ?
                    entry.m_128342_("uuid") :
                    UUID.fromString(entry.m_128461_("uuid"));

            int x = entry.m_128451_("x");
            int z = entry.m_128451_("z");

            // A duplicate UUID in the stored list overwrites the earlier entry, so the last one
            // wins.
            data.companions.put(id, new ChunkPos(x, z));
        }
        return data;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag nbt) {
        ListTag list = new ListTag();

        for (Map.Entry<UUID, ChunkPos> entry : companions.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("uuid", entry.getKey());
            tag.m_128405_("x", entry.getValue().f_45578_);
            tag.m_128405_("z", entry.getValue().f_45579_);
            list.add(tag);
        }

        nbt.m_128365_("companions", list);
        return nbt;
    }

    public static CompanionTrackerData get(ServerLevel level) {
        CompanionTrackerData data = level.m_8895_()
                .m_164861_(
                        CompanionTrackerData::load,
                        CompanionTrackerData::new,
                        DATA_NAME
                );
        return data;
    }

    public void setCompanion(UUID id, ChunkPos pos) {
        companions.put(id, pos);
        m_77762_();
    }

    public void removeCompanion(UUID id) {
        // Marks dirty only when an entry existed, so removing an unknown UUID causes no save.
        if (companions.remove(id) != null) {
            m_77762_();
        }
    }

    public Map<UUID, ChunkPos> getAllCompanions() {
        // Read-only view backed by the live map: callers see later changes but must use the
        // setters to make them.
        return Collections.unmodifiableMap(companions);
    }
}
