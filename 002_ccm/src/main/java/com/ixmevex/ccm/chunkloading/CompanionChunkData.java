package com.ixmevex.ccm.chunkloading;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent world-data storage for companion chunk-loading tickets.
 *
 * <p>Stores a mapping of companion UUID → (dimension, chunkX, chunkZ) so tickets survive
 * server restarts and can be cleaned up when a companion is dismissed, killed, or when
 * an orphaned ticket is detected (see {@link CompanionChunkFailsafe}).
 *
 * <p>Also stores the global {@link #enabled} flag and {@link #maxForcedChunks} limit so they
 * survive reloads and can be toggled/adjusted via {@code /ccm chunkload enable|disable|setlimit}.
 *
 * Obtained via {@link #get(ServerLevel)}.
 */
public class CompanionChunkData extends SavedData {

    public static final String ID = "ccm_companion_chunks";

    /** Default maximum number of chunks forced simultaneously across all companions. */
    public static final int DEFAULT_MAX_FORCED_CHUNKS = 200;

    public record Entry(ResourceKey<Level> dimension, int chunkX, int chunkZ) {}

    private final Map<UUID, Entry> data;

    /** Whether companion chunk-loading is globally enabled. Default: true. */
    private boolean enabled;

    /** Maximum number of chunks that may be forced simultaneously. */
    private int maxForcedChunks;

    public CompanionChunkData() {
        this.data = new HashMap<>();
        this.enabled = true;
        this.maxForcedChunks = DEFAULT_MAX_FORCED_CHUNKS;
    }

    public static CompanionChunkData get(ServerLevel overworld) {
        return overworld
            .m_8895_()
            .m_164861_(
                CompanionChunkData::load,
                CompanionChunkData::new,
                ID
            );
    }

    /** Sets or updates the ticket entry for the given companion. */
    public void update(UUID companion, ResourceKey<Level> dim, ChunkPos pos) {
        Entry newEntry = new Entry(dim, pos.f_45578_, pos.f_45579_);
        if (!newEntry.equals(data.put(companion, newEntry))) {
            m_77762_();
        }
    }

    /** Removes and returns the ticket entry for the given companion, or null if absent. */
    public Entry remove(UUID companion) {
        Entry old = data.remove(companion);
        if (old != null) m_77762_();
        return old;
    }

    /** Returns the ticket entry for a companion without removing it, or null. */
    public Entry get(UUID companion) {
        return data.get(companion);
    }

    /** Exposes the full entry set for the failsafe cleanup pass. */
    public Set<Map.Entry<UUID, Entry>> entries() {
        return data.entrySet();
    }

    public int size() { return data.size(); }

    /** Returns the number of distinct chunks forced by at least one companion. */
    public long distinctChunkCount() {
        return data.values().stream().distinct().count();
    }

    // ── Enabled / limit state ─────────────────────────────────────────────────

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            m_77762_();
        }
    }

    public int getMaxForcedChunks() { return maxForcedChunks; }

    public void setMaxForcedChunks(int max) {
        if (this.maxForcedChunks != max) {
            this.maxForcedChunks = max;
            m_77762_();
        }
    }

    // ── NBT serialization ─────────────────────────────────────────────────────

    public static CompanionChunkData load(CompoundTag tag) {
        CompanionChunkData result = new CompanionChunkData();
        ListTag list = tag.m_128437_("Companions", 10); // 10 = compound tag type
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            ResourceKey<Level> dim = ResourceKey.m_135785_(
                Registries.f_256858_,
                ResourceLocation.parse(entryTag.m_128461_("Dim"))
            );
            result.data.put(
                entryTag.m_128342_("UUID"),
                new Entry(dim, entryTag.m_128451_("X"), entryTag.m_128451_("Z"))
            );
        }
        result.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        result.maxForcedChunks = tag.m_128441_("MaxForcedChunks") ? tag.m_128451_("MaxForcedChunks") : DEFAULT_MAX_FORCED_CHUNKS;
        return result;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> e : data.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("UUID", e.getKey());
            c.m_128359_("Dim", e.getValue().dimension().m_135782_().toString());
            c.m_128405_("X", e.getValue().chunkX());
            c.m_128405_("Z", e.getValue().chunkZ());
            list.add(c);
        }
        tag.m_128365_("Companions", list);
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("MaxForcedChunks", maxForcedChunks);
        return tag;
    }
}
