package com.ixmevex.ccm.chunkloading;

import com.ixmevex.ccm.companion.CompanionPlayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps companion's chunk force-loaded only while alive, removing tickets on despawn/death.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod")
public class CompanionChunkLoaderEvents {

    /** Cap on total forced chunks across all companions. */
    private static final int MAX_FORCED_CHUNKS = 200;

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;

        if (!(event.getEntity() instanceof CompanionPlayer companion)) return;

        // Only act on the server
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // The store always lives on the overworld, whichever dimension fired the event, so one
        // store tracks companions in every dimension.
        ServerLevel overworld = level.m_7654_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        // Respect the admin-controlled enabled flag
        if (!store.isEnabled()) return;

        // Enforce a hard cap on total forced chunks across all companions
        if (store.size() >= store.getMaxForcedChunks()) {
            System.out.println("[CCM] Companion chunk-load cap reached ("
                + store.size() + "), skipping force-load for " + companion.m_20148_());
            return;
        }

        // Releases the ticket at the previously stored chunk, possibly in another dimension, so
        // each companion holds at most one forced chunk. This runs after the cap check, so at the
        // cap a rejoining companion keeps its old ticket and entry unchanged.
        CompanionChunkData.Entry previous = store.remove(companion.m_20148_());
        if (previous != null) {
            ServerLevel previousLevel = level.m_7654_().m_129880_(previous.dimension());
            if (previousLevel != null) {
                // Removal passes the same ticking flag (true) as the add, so it matches the ticket
                // that was added.
                ForgeChunkManager.forceChunk(previousLevel,
                    "crafty_companions_mod",
                    companion.m_20148_(),
                    previous.chunkX(), previous.chunkZ(),
                    false, true);
            }
        }

        ChunkPos pos = new ChunkPos(companion.m_20183_());
        ForgeChunkManager.forceChunk(level,
            "crafty_companions_mod",
            companion.m_20148_(),
            pos.f_45578_, pos.f_45579_,
            true, true);
        // Records dimension and chunk so a later join or leave can release exactly this ticket
        // from any level.
        store.update(companion.m_20148_(), level.m_46472_(), pos);
        debugLog(level, store, "JOIN " + companion.m_20148_());
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;

        if (!(event.getEntity() instanceof CompanionPlayer companion)) return;

        // Only remove the ticket when the companion is truly gone — not on chunk unload or
        // dimension transfer.  The removal reason is null for a freshly-constructed or brand-new
        // entity, so we keep the ticket in that case too (the failsafe sweep will catch it later
        // if the entity truly never re-joined).
        var reason = companion.m_146911_();
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;

        ServerLevel overworld = level.m_7654_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        CompanionChunkData.Entry entry = store.remove(companion.m_20148_());
        // No entry means onJoin never forced a chunk for this companion (store disabled or cap
        // reached) or it was already released, so nothing is logged.
        if (entry == null) return;

        // Resolve the level for the entry's stored dimension (may differ from event level)
        ServerLevel entryLevel = level.m_7654_().m_129880_(entry.dimension());
        if (entryLevel != null) {
            ForgeChunkManager.forceChunk(entryLevel,
                "crafty_companions_mod",
                companion.m_20148_(),
                entry.chunkX(), entry.chunkZ(),
                false, true);
        }
        debugLog(level, store, "LEAVE " + companion.m_20148_());
    }

    /**
     * Companion count can exceed the distinct chunk count when several companions share one chunk,
     * each holding its own ticket under its UUID.
     */
    private static void debugLog(ServerLevel level, CompanionChunkData store, String event) {
        long companionCount = store.size();
        long distinctChunks = store.distinctChunkCount();
        System.out.println("[CCM Chunkloader] " + event
            + " | companions tracked=" + companionCount
            + " | distinct forced chunks=" + distinctChunks);
    }
}
