/*
 * Builds an in-memory index of the .ogg files in the config folder, keyed by sanitized name.
 * refresh rebuilds the whole index and hashes each accepted file's content. get sanitizes its
 * argument the same way before the lookup, and readBytes rereads a track's file only after
 * confirming it lies under the music folder.
 */
package com.ixmevex.ccm.music;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Library of custom music tracks. Tracks live as individual .ogg
 * files inside the config folder:
 *
 *   <config>/ccm/custom_music/*.ogg
 *
 * Each track is looked up by its sanitized file name and carries the SHA-256
 * of its file content.
 */
public class CustomMusicLibrary {
    private static final Path MUSIC_DIR = FMLPaths.CONFIGDIR.get().resolve("ccm/custom_music");
    private static final long MAX_FILE_SIZE = 25 * 1024 * 1024; // 25 MB cap

    public record Track(String name, Path path, String sha256, long sizeBytes) {}

    /**
     * Insertion-ordered; when a later file's sanitized name collides with an earlier one, it
     * overwrites that track but keeps the earlier position.
     */
    private static final Map<String, Track> tracks = new LinkedHashMap<>();

    /** Re-scans the music directory. */
    public static synchronized void refresh() {
        // Clearing first means files deleted since the last scan disappear, and a failing scan
        // leaves an empty or partial index.
        tracks.clear();
        try {
            Files.createDirectories(MUSIC_DIR);
            try (Stream<Path> files = Files.list(MUSIC_DIR)) {
                for (Path p : files.filter(f -> f.toString().toLowerCase().endsWith(".ogg")).toList()) {
                    try {
                        long size = Files.size(p);
                        if (size > MAX_FILE_SIZE) {
                            System.out.println("[CCM] Skipping " + p.getFileName() + " — exceeds " + MAX_FILE_SIZE + " bytes.");
                            continue;
                        }

                        // Example: "My Song!.ogg" becomes "My Song!" and then "mysong". The suffix
                        // strip is case-sensitive, so "A.OGG" becomes "aogg".
                        String name = sanitizeName(p.getFileName().toString().replaceFirst("\\.ogg$", ""));
                        // A name made only of stripped characters ends up empty and is skipped.
                        if (name.isEmpty()) continue;

                        String hash = sha256(p);
                        tracks.put(name, new Track(name, p, hash, size));
                    } catch (IOException e) {
                        System.out.println("[CCM] Failed to read " + p.getFileName() + ": " + e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("[CCM] Custom music library loaded: " + tracks.size() + " track(s).");
    }

    private static String sanitizeName(String raw) {
        return raw.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();
    }

    /**
     * Reads the whole file into memory after refresh's size check. A missing SHA-256 provider is
     * wrapped as an IOException, so refresh skips the file.
     */
    private static String sha256(Path file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = Files.readAllBytes(file);
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static Optional<Track> get(String name) {
        return Optional.ofNullable(tracks.get(sanitizeName(name)));
    }

    public static Collection<Track> all() {
        // Returns the map's live values view, so a later refresh changes what callers see.
        return tracks.values();
    }

    public static byte[] readBytes(Track track) throws IOException {
        // Path traversal check — only allow files inside MUSIC_DIR.
        Path resolved = track.path().toAbsolutePath().normalize();
        // Both paths are made absolute and normalized, so ".." segments cannot escape the folder;
        // startsWith compares whole path elements.
        if (!resolved.startsWith(MUSIC_DIR.toAbsolutePath().normalize())) {
            throw new IOException("Path traversal check failed for " + track.name());
        }
        return Files.readAllBytes(resolved);
    }
}
