package com.ixmevex.ccm.music;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicChunk;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicStart;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class CustomMusicClientCacheTest {

    /** A song file put in the server's custom music folder, as the library scans it. */
    private static CustomMusicLibrary.Track addSong(byte[] bytes) throws IOException {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("ccm/custom_music");
        Files.createDirectories(dir);
        String name = "song-" + UUID.randomUUID();
        Files.write(dir.resolve(name + ".ogg"), bytes);
        CustomMusicLibrary.refresh();
        return CustomMusicLibrary.get(name).orElseThrow();
    }

    /**
     * Each line is 40 bytes ("la ", a 36-character UUID, a newline), and 2500 lines make 100 000
     * bytes. That is four chunks, the last one 16 000 bytes. The fresh UUID gives every call
     * different bytes and so a different hash.
     */
    private static byte[] songBytes() {
        // several chunks' worth (a chunk is 28 000 bytes); not Ogg, so nothing is decoded or played
        return ("la " + UUID.randomUUID() + "\n").repeat(2500).getBytes(StandardCharsets.UTF_8);
    }

    /** The bard's song is streamed to the player, whose client checks and caches it, then acknowledges it. */
    @Test
    void streamedSongIsCachedAndTheNextPlayUsesTheCache() throws IOException {
        TestWorld w = new TestWorld();
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        Minecraft.m_91087_().f_91073_ = clientLevel;
        Minecraft.m_91087_().f_91074_ = new LocalPlayer(clientLevel, "Tester");
        CompanionPlayer bard = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        w.level.m_7967_(bard); // the client's level shows the server's world

        byte[] song = songBytes();
        CustomMusicLibrary.Track track = addSong(song);
        CustomMusicSender.sendTrack(w.player, track, bard.m_19879_(), 0);

        assertTrue(CustomMusicClientCache.hasCached(track.sha256()));
        Path cached = CustomMusicClientCache.getCachedFile(track.sha256());
        assertArrayEquals(song, Files.readAllBytes(cached));

        // the client's acknowledgement tells the server it has the song: no second transfer
        Files.delete(cached);
        CustomMusicSender.sendTrack(w.player, track, bard.m_19879_(), 0);
        // The deleted file staying absent shows that no bytes were sent again: the server goes by
        // the acknowledgement, not by what is on the client's disk.
        assertFalse(Files.exists(cached));
    }

    /** Only a whole transfer whose bytes match the announced hash is kept; a broken-off one doesn't spoil the next. */
    @Test
    void keepsOnlyAWholeTransferMatchingItsHash() throws IOException {
        TestWorld w = new TestWorld();

        // the file changed after the library hashed it: what arrives no longer matches the hash
        CustomMusicLibrary.Track stale = addSong(songBytes());
        Files.write(stale.path(), songBytes());
        CustomMusicSender.sendTrack(w.player, stale, -1, 0);
        // A transfer whose bytes don't match the announced hash is dropped rather than stored
        // under that hash.
        assertFalse(CustomMusicClientCache.hasCached(stale.sha256()));

        // a transfer broken off after its first chunk, then the song sent again from the start
        byte[] bytes = songBytes();
        CustomMusicLibrary.Track song = addSong(bytes);
        // This announces the transfer with the song's full length, then sends only chunk 0, the
        // first 28 000 bytes.
        ModNetworking.sendToPlayer(new PacketCustomMusicStart(song.sha256(), song.name(), 5, bytes.length), () -> w.player);
        ModNetworking.sendToPlayer(new PacketCustomMusicChunk(song.sha256(), 0, Arrays.copyOf(bytes, 28_000)), () -> w.player);
        CustomMusicSender.sendTrack(w.player, song, -1, 0);
        // The fresh transfer has to replace the broken one whole: the cached file must equal the
        // song, with no leftover from the first attempt.
        assertArrayEquals(bytes, Files.readAllBytes(CustomMusicClientCache.getCachedFile(song.sha256())));
    }
}
