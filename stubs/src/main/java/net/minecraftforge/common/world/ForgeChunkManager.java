// Stand-in for Forge's ForgeChunkManager (the host): only the members this mod calls.
package net.minecraftforge.common.world;

import net.minecraft.server.level.ServerLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The chunks forced loaded, per level and ticket owner (mod id + owner UUID), as packed chunk positions. */
public class ForgeChunkManager {
    public record TicketOwner(String modId, UUID owner) {}

    private static final Map<ServerLevel, Map<TicketOwner, Set<Long>>> FORCED = new HashMap<>();

    /** Adds (add) or removes a ticket; true when the set changed. Ticking tickets are the only kind kept here. */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ,
                                                  boolean add, boolean ticking) {
        Map<TicketOwner, Set<Long>> byOwner = FORCED.computeIfAbsent(level, l -> new HashMap<>());
        TicketOwner key = new TicketOwner(modId, owner);
        long chunk = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        if (add) return byOwner.computeIfAbsent(key, k -> new HashSet<>()).add(chunk);
        Set<Long> chunks = byOwner.get(key);
        if (chunks == null || !chunks.remove(chunk)) return false;
        if (chunks.isEmpty()) byOwner.remove(key);
        return true;
    }

    /** The chunks each owner forces in that level. */
    public static synchronized Map<TicketOwner, Set<Long>> getForcedChunks(ServerLevel level) {
        return Collections.unmodifiableMap(new HashMap<>(FORCED.getOrDefault(level, Map.of())));
    }
}
