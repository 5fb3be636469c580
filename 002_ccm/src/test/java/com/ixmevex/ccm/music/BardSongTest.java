package com.ixmevex.ccm.music;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BardSongTest {

    /** A player the bard's song reaches stops hearing it once they are farther apart than the player tracks the bard. */
    @Test
    void theSongStopsForAPlayerOutOfTheBardsTrackingRange() {
        TestWorld w = new TestWorld();
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel(Level.f_46428_); // it shows the server's world
        CompanionPlayer bard = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        bard.m_6034_(5, 64, 5);
        w.level.m_7967_(bard);
        bard.setJob("Bard");
        w.level.m_8793_(() -> true); // the player tracks the bard

        ((Bard) bard.getJob()).playSong(bard, "bard_song_1", 0);
        // The client level shows the server's world, so a song started on the server shows up in
        // the client's playing sounds without any other step.
        assertTrue(mc.m_91106_().playing.stream().anyMatch(s -> s instanceof BardMusicSoundInstance));
        // 5 + 10 * 16 + 1 = 166: the bard moves 161 blocks along x, one block more than ten
        // 16-block chunks.
        bard.m_6034_(5 + 10 * 16 + 1, 64, 5); // past the companion's ten chunks
        w.level.m_8793_(() -> true);
        assertTrue(mc.m_91106_().playing.stream().noneMatch(s -> s instanceof BardMusicSoundInstance));
    }

    /** A bard saved while it played a custom track (whose name is not saved) plays its songs again once loaded. */
    @Test
    void aBardLoadedFromASaveMadeDuringACustomTrackSingsAgain() {
        TestWorld w = new TestWorld();
        CompanionPlayer bard = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        bard.m_6034_(5, 64, 5);
        w.level.m_7967_(bard);
        bard.setJob("Bard");
        CompoundTag saved = new CompoundTag();
        // Only the flag is set and no track name, which is all a save during a custom track leaves
        // behind.
        saved.m_128379_("playingCustomMusic", true); // as the bard's saveToNBT writes it
        bard.getJob().loadFromNBT(saved, bard);
        w.level.m_8615_(1000); // the morning
        // A single tick after loading has to pick a song: the assertion fails if the loaded flag
        // keeps the bard waiting for a track it cannot name.
        bard.getJob().tick(bard);
        assertNotNull(((Bard) bard.getJob()).getCurrentSongKey());
    }
}
