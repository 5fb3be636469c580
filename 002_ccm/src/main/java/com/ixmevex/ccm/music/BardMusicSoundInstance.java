/*
 * Keeps a record-category sound attached to a bard entity, and ties its playback and volume to the
 * nearest player that m_45930_ finds within 30 blocks. Both overrides repeat the same bard and
 * player checks, so a missing bard or player stops the sound and silences it.
 */
package com.ixmevex.ccm.music;

import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class BardMusicSoundInstance extends EntityBoundSoundInstance {
    private final Entity bardEntity;
    private int songTick; // aktuelle Position im Lied
    private final double maxHearRange = 30.0; // in Blöcken

    public BardMusicSoundInstance(Entity bard, SoundEvent sound, float volume, float pitch, int songTick) {
        super(sound, SoundSource.RECORDS, volume, pitch, bard, 0L);
        this.bardEntity = bard;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.songTick = songTick; // Startwert setzen
    }

    @Override
    public boolean m_7767_() {
        // A null bard, or one that fails m_6084_, ends playback before the world is queried.
        if (bardEntity == null || !bardEntity.m_6084_()) return false;
        Player player = bardEntity.m_9236_().m_45930_(bardEntity, maxHearRange);
        if (player == null) return false;
        // The threshold is 30 * 30 = 900, compared against m_20280_ and not against maxHearRange
        // itself.
        return bardEntity.m_20280_(player) <= maxHearRange * 30;
    }

    public int getSongTick() {
        return this.songTick;
    }

    @Override
    public float m_7769_() {
        if (bardEntity == null || !bardEntity.m_6084_()) return 0.0F;
        Player player = bardEntity.m_9236_().m_45930_(bardEntity, maxHearRange);
        if (player == null) return 0.0F;

        double distance = bardEntity.m_20270_(player); // exakte Distanz
        if (distance >= maxHearRange) return 0.0F;

        // Quadratische Dämpfung: halbe Lautstärke bei 30 Blöcken
        double attenuation = 1.0 / (1.0 + (distance * distance) / (30 * 30));
        return (float) (super.m_7769_() * attenuation);
    }
}
