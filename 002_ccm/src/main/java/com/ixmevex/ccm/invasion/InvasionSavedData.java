/*
 * Keeps invasion state per town UUID in one SavedData stored under "ccm_invasions" in the level's
 * data storage. get returns that object, loading it or creating it, and getOrCreate adds towns
 * lazily with a rolled schedule. rollNextInvasionDay turns the config into a target day, and load
 * and m_7176_ write each state to NBT and read it back. Callers change TownInvasionState fields
 * directly and must call markDirty so the changes get saved.
 */
package com.ixmevex.ccm.invasion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Per-town invasion state.
 * - nextInvasionDay: in-game day number at which the next invasion should trigger
 * - active: whether an invasion is currently in progress for this town
 * - trackedMobs: UUIDs of the mobs spawned in the current invasion (for death tracking)
 */
public class InvasionSavedData extends SavedData {

    private static final String DATA_NAME = "ccm_invasions";

    private final Map<UUID, TownInvasionState> states = new HashMap<>();

    public static InvasionSavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.m_8895_();
        // Loads the stored data through load if it exists, otherwise creates an empty instance.
        return storage.m_164861_(InvasionSavedData::load, InvasionSavedData::new, DATA_NAME);
    }

    public TownInvasionState getOrCreate(UUID townId) {
        return states.computeIfAbsent(townId, id -> {
            // Marks the data dirty so a newly created entry is saved even if nothing else changes.
            m_77762_();
            // The first invasion of a new town is rolled relative to day 0.
            return new TownInvasionState(rollNextInvasionDay(0L));
        });
    }

    /**
     * Rolls the next invasion day based on current game day + [minDays, maxDays] range,
     * scaled by the difficulty multiplier.
     */
    public static long rollNextInvasionDay(long currentDay) {
        int min = HordeConfig.MIN_DAYS_BETWEEN.get();
        // If the configured maximum is below the minimum, it is raised to the minimum, which keeps
        // span at least 1.
        int max = Math.max(min, HordeConfig.MAX_DAYS_BETWEEN.get());
        double mult = HordeConfig.DIFFICULTY_MULTIPLIER.get();

        // The span is inclusive; with min 4 and max 14 it is 11, so rolledDays falls in 4..14. A
        // roll of 7 with multiplier 1.5 gives round(10.5) = 11.
        int span = (max - min) + 1;
        int rolledDays = min + (int) (Math.random() * span);
        long scaled = Math.round(rolledDays * mult);
        // The floor of 1 matters for small multipliers; for example, 4 × 0.1 rounds to 0 and
        // becomes 1.
        return currentDay + Math.max(1L, scaled);
    }

    public void markDirty(UUID townId) {
        // Flags the whole data set for saving, so one town's change writes all towns.
        m_77762_();
    }

    public static InvasionSavedData load(CompoundTag tag) {
        InvasionSavedData data = new InvasionSavedData();
        // Type 10 is the compound tag; a missing "towns" key yields an empty list and so an empty
        // data set.
        ListTag townList = tag.m_128437_("towns", 10);
        for (int i = 0; i < townList.size(); i++) {
            CompoundTag townTag = townList.m_128728_(i);
            UUID townId = townTag.m_128342_("townId");

            TownInvasionState state = new TownInvasionState(townTag.m_128454_("nextInvasionDay"));
            state.active = townTag.m_128471_("active");
            state.lockedNightTime = townTag.m_128454_("lockedNightTime");

            // Mob UUIDs are stored as int-arrays
            Set<UUID> mobIds = new HashSet<>();
            ListTag mobList = townTag.m_128437_("mobUuids", 11); // 11 = IntArrayTag
            for (int j = 0; j < mobList.size(); j++) {
                // Each stored UUID is an array of four ints, rebuilt into a UUID here.
                int[] words = ((IntArrayTag) mobList.get(j)).m_128648_();
                mobIds.add(UUIDUtil.m_235885_(words));
            }
            state.trackedMobs = mobIds;

            data.states.put(townId, state);
        }
        return data;
    }

    @NotNull
    @Override
    public CompoundTag m_7176_(@NotNull CompoundTag tag) {
        // Writes the same keys that load reads, so a state saves and reloads unchanged.
        ListTag townList = new ListTag();
        for (var entry : states.entrySet()) {
            CompoundTag townTag = new CompoundTag();
            townTag.m_128362_("townId", entry.getKey());
            TownInvasionState state = entry.getValue();
            townTag.m_128356_("nextInvasionDay", state.nextInvasionDay);
            townTag.m_128379_("active", state.active);
            townTag.m_128356_("lockedNightTime", state.lockedNightTime);

            ListTag mobList = new ListTag();
            for (UUID mobId : state.trackedMobs) {
                mobList.add(new IntArrayTag(UUIDUtil.m_235881_(mobId)));
            }
            townTag.m_128365_("mobUuids", mobList);

            townList.add(townTag);
        }
        tag.m_128365_("towns", townList);
        return tag;
    }

    /**
     * Mutable state that the manager and event handler change in place; changes persist only after
     * markDirty.
     */
    public static class TownInvasionState {
        public long nextInvasionDay;
        public boolean active = false;
        /**
         * The default matches the night time that startInvasion sets when an invasion begins.
         */
        public long lockedNightTime = 18000L;
        public Set<UUID> trackedMobs = new HashSet<>();

        public TownInvasionState(long nextInvasionDay) {
            this.nextInvasionDay = nextInvasionDay;
        }
    }
}
