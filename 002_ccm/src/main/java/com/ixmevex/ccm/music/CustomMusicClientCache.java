/*
 * Collects a track sent in chunks, keyed by its SHA-256 hex string, and stores it in a client-side
 * cache folder once it is complete. startTransfer opens the four per-hash maps and appendChunk
 * fills the buffer and counts chunks. finish removes the entries, checks the chunk count, the byte
 * length and the digest, and then writes hash + ".ogg". hasCached and getCachedFile look up the
 * same file name, so a finished track can be found again later.
 */
package com.ixmevex.ccm.music;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public class CustomMusicClientCache {
    private static final Path CACHE_DIR =
            Minecraft.m_91087_().f_91069_.toPath().resolve("ccm_music_cache");

    /**
     * All four maps share one key set: startTransfer adds a hash to every map and finish removes
     * it from every map.
     */
    private static final Map<String, ByteArrayOutputStream> buffers      = new HashMap<>();
    private static final Map<String, Integer>               expectedChunks = new HashMap<>();
    private static final Map<String, Integer>               receivedChunks = new HashMap<>();
    private static final Map<String, Long>                  expectedSize  = new HashMap<>();

    /** Same cap the server-side library applies to each track file. */
    private static final long MAX_TRANSFER_SIZE = 25 * 1024 * 1024;

    /** Begins buffering a new transfer for the given hash. */
    public static void startTransfer(String hash, int totalChunks, long totalSize) {
        if (!isValidHash(hash)) {
            System.out.println("[CCM] Custom music transfer with malformed hash — ignoring.");
            return;
        }
        // Rejects announced sizes outside 0 to 25 MiB, and chunk counts larger than the byte
        // count.
        if (totalSize < 0 || totalSize > MAX_TRANSFER_SIZE || totalChunks < 0 || totalChunks > totalSize) {
            System.out.println("[CCM] Custom music transfer for " + hash
                    + " announces invalid size (" + totalSize + " bytes, " + totalChunks + " chunks) — ignoring.");
            return;
        }

        // Sums the sizes of the other unfinished transfers. For example, 20 MiB pending plus a new
        // 10 MiB transfer exceeds the cap, so every other transfer is dropped.
        long pending = 0;
        for (Map.Entry<String, Long> e : expectedSize.entrySet()) {
            if (!e.getKey().equals(hash)) pending += e.getValue();
        }
        if (pending + totalSize > MAX_TRANSFER_SIZE) {
            // Tracks are streamed one after another; older unfinished transfers are stale.
            buffers.keySet().retainAll(java.util.Set.of(hash));
            expectedChunks.keySet().retainAll(java.util.Set.of(hash));
            receivedChunks.keySet().retainAll(java.util.Set.of(hash));
            expectedSize.keySet().retainAll(java.util.Set.of(hash));
        }

        // Restarting a hash that is already buffering replaces its buffer and resets its chunk
        // count to zero.
        buffers.put(hash, new ByteArrayOutputStream());
        expectedChunks.put(hash, totalChunks);
        receivedChunks.put(hash, 0);
        expectedSize.put(hash, totalSize);
    }

    /** Appends one received chunk to the transfer's buffer. */
    public static void appendChunk(String hash, byte[] data) {
        ByteArrayOutputStream buf = buffers.get(hash);
        if (buf == null || data == null) return;
        Long size = expectedSize.get(hash);
        // A chunk that would push the buffer past the announced size is dropped whole and not
        // counted, so finish later fails on the chunk count.
        if (size == null || (long) buf.size() + data.length > size) return;
        buf.writeBytes(data);
        receivedChunks.merge(hash, 1, Integer::sum);
    }

    /**
     * Validates the transfer, verifies the SHA-256 hash matches,
     * and writes the file to disk.
     * Returns the cached file path, or null on failure.
     */
    public static Path finish(String hash) {
        // Entries are removed before any check, so every call clears the transfer state for that
        // hash, whether it succeeds or fails.
        ByteArrayOutputStream buf = buffers.remove(hash);
        Integer expected = expectedChunks.remove(hash);
        Integer got      = receivedChunks.remove(hash);
        Long    size     = expectedSize.remove(hash);

        if (buf == null || expected == null) return null;
        if (!expected.equals(got)) {
            System.out.println("[CCM] Custom music transfer incomplete for " + hash
                    + " (" + got + "/" + expected + " chunks) — discarding.");
            return null;
        }

        byte[] bytes = buf.toByteArray();
        if (size != null && bytes.length != size) {
            System.out.println("[CCM] Custom music size mismatch for " + hash + " — discarding.");
            return null;
        }

        // Verify SHA-256 matches the announced hash
        String actual = sha256(bytes);
        // equalsIgnoreCase is needed because sha256 yields lowercase hex, while the accepted hash
        // may contain uppercase letters.
        if (actual == null || !actual.equalsIgnoreCase(hash)) {
            System.out.println("[CCM] Custom music hash verification FAILED for " + hash
                    + " — discarding.");
            return null;
        }

        try {
            Files.createDirectories(CACHE_DIR);
            // Any hash that reaches this point passed isValidHash in startTransfer, since buffers
            // only receives keys there.
            Path file = CACHE_DIR.resolve(hash + ".ogg");
            Files.write(file, bytes);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns whether a cached file exists for the hash. */
    public static boolean hasCached(String hash) {
        if (!isValidHash(hash)) return false;
        return Files.exists(CACHE_DIR.resolve(hash + ".ogg"));
    }

    private static boolean isValidHash(String hash) {
        return hash != null && hash.matches("[0-9a-fA-F]{64}");
    }

    public static Path getCachedFile(String hash) {
        return CACHE_DIR.resolve(hash + ".ogg");
    }

    private static String sha256(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returning null makes finish treat the transfer as a failed verification.
            return null;
        }
    }
}
