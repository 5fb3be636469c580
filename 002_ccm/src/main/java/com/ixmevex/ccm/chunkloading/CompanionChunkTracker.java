package com.ixmevex.ccm.chunkloading;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Periodically updates a companion's tracked chunk position in {@link CompanionChunkData} and the
 * Forge {@link ForgeChunkManager} tickets when the companion enters a new chunk.
 *
 * <p>Respects the {@code /ccm chunkload enable|disable} toggle stored in
 * {@link CompanionChunkData#isEnabled()}.
 */
public class CompanionChunkTracker {

    /** Re-evaluate the companion's chunk every 40 ticks (2 seconds). */
    private static final int TRACK_INTERVAL_TICKS = 40;

    private static int tickCounter = 0;

    /**
     * Throttled to every {@value #TRACK_INTERVAL_TICKS} calls.
     */
    public static void tickThrottled(List<CompanionPlayer> companions) {
        if (++tickCounter < TRACK_INTERVAL_TICKS) return;
        tickCounter = 0;

        for (CompanionPlayer companion : companions) {
            if (!companion.m_6084_()) continue;
            trackCompanionChunk(companion);
        }
    }

    public static void trackCompanionChunk(CompanionPlayer companion) {
        if (!(companion.m_9236_() instanceof ServerLevel level)) return;

        ServerLevel overworld = level.m_7654_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        // Respect admin-controlled enabled flag
        if (!store.isEnabled()) return;

        // Determine current chunk
        ChunkPos newPos = new ChunkPos(companion.m_20183_());
        CompanionChunkData.Entry existing = store.get(companion.m_20148_());

        boolean changed = existing == null
            || existing.chunkX() != newPos.f_45578_
            || existing.chunkZ() != newPos.f_45579_
            || !existing.dimension().equals(level.m_46472_());

        if (!changed) return; // no chunk movement, nothing to update
        if (existing == null && store.size() >= store.getMaxForcedChunks()) return; // cap reached, as on join

        // Release the old ticket if one exists (same owner, different chunk or dimension).
        if (existing != null) {
            ServerLevel oldLevel = level.m_7654_().m_129880_(existing.dimension());
            if (oldLevel != null) {
                ForgeChunkManager.forceChunk(oldLevel,
                    "crafty_companions_mod",
                    companion.m_20148_(),
                    existing.chunkX(), existing.chunkZ(),
                    false, true);
            }
        }

        // Add new ticket
        ForgeChunkManager.forceChunk(level,
            "crafty_companions_mod",
            companion.m_20148_(),
            newPos.f_45578_, newPos.f_45579_,
            true, true);

        // Persist updated position
        store.update(companion.m_20148_(), level.m_46472_(), newPos);
    }
}
