package com.ixmevex.ccm.chunkloading;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sweeps all tracked Forge tickets every {@value #SWEEP_INTERVAL} ticks (~30 s) and releases those
 * belonging to UUIDs with no companion entity in their stored dimension. The
 * {@link CompanionChunkData} SavedData persists the UUID→chunk mapping across restarts.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod")
public class CompanionChunkFailsafe {

    private static int tickCounter = 0;
    private static final int SWEEP_INTERVAL = 600; // ~30 seconds at 20 tps

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (++tickCounter < SWEEP_INTERVAL) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        // Iterate entries; remove tickets whose owner entity is gone
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, CompanionChunkData.Entry> e : store.entries()) {
            UUID companionId = e.getKey();
            CompanionChunkData.Entry entry = e.getValue();

            ServerLevel level = server.m_129880_(entry.dimension());
            boolean stillExists = level != null
                && level.m_8791_(companionId) instanceof CompanionPlayer;

            if (!stillExists) {
                if (level != null) {
                    ForgeChunkManager.forceChunk(level,
                        "crafty_companions_mod",
                        companionId,
                        entry.chunkX(), entry.chunkZ(),
                        false, true);
                }
                toRemove.add(companionId);
            }
        }

        toRemove.forEach(store::remove);
        if (!toRemove.isEmpty()) {
            System.out.println("[CCM] Chunk-load failsafe cleaned up "
                + toRemove.size() + " orphaned ticket(s).");
        }
    }
}
