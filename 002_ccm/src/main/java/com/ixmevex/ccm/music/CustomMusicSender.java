package com.ixmevex.ccm.music;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicChunk;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicEnd;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicStart;
import com.ixmevex.ccm.network.packets.music.PacketPlayCachedCustomMusic;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Streams a custom song's raw bytes to a single player as a sequence of chunks,
 * skipping the transfer entirely if the player is known to have the hash
 * cached. Chunks are tagged with the song hash.
 */
public class CustomMusicSender {
    private static final int CHUNK_SIZE = 28_000; // bytes per chunk packet

    /** Tracks which hashes each player is known to already have cached. */
    private static final Map<UUID, Set<String>> playerCachedHashes = new HashMap<>();

    public static void markCached(UUID player, String hash) {
        playerCachedHashes.computeIfAbsent(player, k -> new HashSet<>()).add(hash);
    }

    /**
     * Sends the full track to `player`, followed by an end packet carrying the
     * companion id and start tick. The chunk-by-chunk send happens synchronously.
     */
    public static void sendTrack(ServerPlayer player, CustomMusicLibrary.Track track, int companionId, int startTick) {
        boolean alreadyCached = playerCachedHashes.getOrDefault(player.m_20148_(), Set.of())
                .contains(track.sha256());

        if (alreadyCached) {
            ModNetworking.sendToPlayer(
                    new PacketPlayCachedCustomMusic(track.sha256(), companionId, startTick),
                    () -> player);
            return;
        }

        byte[] bytes;
        try {
            bytes = CustomMusicLibrary.readBytes(track);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        int totalChunks = (int) Math.ceil(bytes.length / (double) CHUNK_SIZE);

        ModNetworking.sendToPlayer(
                new PacketCustomMusicStart(track.sha256(), track.name(), totalChunks, bytes.length),
                () -> player);

        for (int i = 0; i < totalChunks; i++) {
            int from = i * CHUNK_SIZE;
            int to = Math.min(bytes.length, from + CHUNK_SIZE);
            byte[] chunk = Arrays.copyOfRange(bytes, from, to);

            ModNetworking.sendToPlayer(
                    new PacketCustomMusicChunk(track.sha256(), i, chunk),
                    () -> player);
        }

        ModNetworking.sendToPlayer(
                new PacketCustomMusicEnd(track.sha256(), companionId, startTick),
                () -> player);
    }
}
