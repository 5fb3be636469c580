/*
 * Plays one OGG sound, from a game resource or a file on disk, through its own OpenAL source
 * placed in world space. Each play call first stops and frees any earlier source and buffer,
 * decodes the stream into one buffer, and skips ahead by the start tick. It then sets up inverse
 * clamped distance attenuation and a gain scaled by the records volume. setPosition and
 * updatePosition move the source later, and updatePosition also recomputes gain from the local
 * player's distance. A static field holds the instance that last started playing.
 */
package com.ixmevex.ccm.music;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.openal.AL10;

public class DirectOggPlayer {

    /**
     * OpenAL handles, where zero means nothing is allocated. Every method checks this before
     * touching a handle, and stop resets both to zero after deleting them.
     */
    private int sourceId;
    private int bufferId;

    /**
     * Source position, stored even while no source exists so that a later play call can apply it.
     */
    private float x, y, z;
    /**
     * Distance past which the clamped inverse model stops attenuating further; updatePosition uses
     * its own fixed 30 rather than this field.
     */
    private float maxDistance = 30.0f;

    private static final boolean DEBUG = false; // for extra logging

    /**
     * Prints nothing unless DEBUG is set; otherwise it formats the arguments and ends the line
     * with the platform separator.
     */
    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
        System.out.printf("[DirectOggPlayer] " + fmt + "%n", args);
    }

    public void setPosition(float x, float y, float z) {
        // DO NOT play audio yet!
        this.x = x;
        this.y = y;
        this.z = z;
        // Only an existing source is moved; otherwise play applies the stored coordinates when it
        // creates one.
        if (sourceId != 0) {
            AL10.alSource3f(sourceId, AL10.AL_POSITION, x, y, z);
            log("Updated source position to (%.2f, %.2f, %.2f)", x, y, z);
        }
    }

    public void play(ResourceLocation soundId, float baseVolume, int startTick) throws Exception {
        // Frees any earlier source and buffer first, so repeated calls don't pile up OpenAL
        // objects.
        stop();
        activePlayer = this;

        ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();
        log("Trying to load resource: %s", soundId);

        // A missing resource returns after logging, leaving no source, so pause, resume and
        // updatePosition do nothing.
        Resource resource = resourceManager.m_213713_(soundId).orElse(null);
        if (resource == null) {
            System.err.println("[DirectOggPlayer] Resource not found: " + soundId);
            return;
        }

        try (InputStream in = resource.m_215507_()) {
            OggAudioStream stream = new OggAudioStream(in);
            int sampleRate = Math.round(stream.m_6206_().getSampleRate());

            // startTick is divided by 20 to get seconds, so startTick 40 at 44100 Hz gives 88200
            // sample frames.
            int seekSamples = (int) ((startTick / 20.0) * sampleRate);
            ByteBuffer pcmBuffer = stream.m_83764_();
            ShortBuffer samples = pcmBuffer.asShortBuffer();

            if (seekSamples < samples.limit()) {
                // Samples are interleaved, so the short index is frames times channels: 88200
                // stereo frames land at 176400. The position moves only when that index is inside
                // the buffer; otherwise playback starts at the beginning.
                double newPosition = seekSamples * stream.m_6206_().getChannels();
                log("Seeking to sample %d", seekSamples);
                if (newPosition < samples.limit()) {
                    samples.position(seekSamples * stream.m_6206_().getChannels());
                }
            }

            bufferId = AL10.alGenBuffers();
            // Only the shorts from the seek position onward are uploaded. One channel selects mono
            // 16-bit, and any other count selects stereo 16-bit.
            AL10.alBufferData(bufferId, stream.m_6206_().getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16,
                    samples, sampleRate);
            log("Buffer created: %d, AL error: %d", bufferId, AL10.alGetError());

            sourceId = AL10.alGenSources();
            AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
            AL10.alSource3f(sourceId, AL10.AL_POSITION, x, y, z);
            log("Source created: %d at position (%.2f, %.2f, %.2f), AL error: %d", sourceId, x, y, z, AL10.alGetError());

            // The distance model is OpenAL context state, so this call affects every source in the
            // context, not only this one.
            AL10.alDistanceModel(AL10.AL_INVERSE_DISTANCE_CLAMPED);
            AL10.alSourcef(sourceId, AL10.AL_REFERENCE_DISTANCE, 1.0f);
            AL10.alSourcef(sourceId, AL10.AL_MAX_DISTANCE, maxDistance);
            AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 1.0f);

            // Gain is baseVolume times the records volume, read once here; later changes to that
            // setting take effect only when updatePosition runs.
            float musicVolume = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.RECORDS);
            AL10.alSourcef(sourceId, AL10.AL_GAIN, baseVolume * musicVolume);
            log("Gain %.2f, RefDist %.2f, MaxDist %.2f, Rolloff %.2f",
                    baseVolume * musicVolume, 1.0f, maxDistance, 1.0f);

            AL10.alSourcePlay(sourceId);
            log("Started playback, AL error: %d", AL10.alGetError());
        }
    }

    public void stop() {
        if (sourceId != 0) {
            AL10.alSourceStop(sourceId);
            AL10.alDeleteSources(sourceId);
            log("Stopped and deleted source %d", sourceId);
            sourceId = 0;
        }
        if (bufferId != 0) {
            AL10.alDeleteBuffers(bufferId);
            log("Deleted buffer %d", bufferId);
            bufferId = 0;
        }
    }

    public void updatePosition(float x, float y, float z) {
        setPosition(x, y, z);
        // The position is always stored, but gain is recomputed only when a source exists and a
        // local player is present.
        if (sourceId == 0) return;

        LocalPlayer mcPlayer = Minecraft.m_91087_().f_91074_;
        if (mcPlayer == null) return;

        double dx = mcPlayer.m_20185_() - x;
        double dy = mcPlayer.m_20186_() + mcPlayer.m_20192_() - y;
        double dz = mcPlayer.m_20189_() - z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        float refDist = 1.0f;
        float rolloff = 1.0f;
        float maxDist = 30.0f;

        // Distanzdämpfung nach dem OpenAL-Inverse-Modell berechnen (vereinfacht)
        float estimatedGain;
        if (distance <= refDist) {
            estimatedGain = 1.0f;
        } else if (distance >= maxDist) {
            estimatedGain = 0.0f;
        } else {
            // This is the inverse model with reference distance and rolloff both 1: a distance of
            // 5 gives 1/(1+4) = 0.2.
            estimatedGain = refDist / (refDist + rolloff * (float)(distance - refDist));
        }

        // Zusätzlich verstärken, auf 1.0 begrenzt
        float loudnessFactor = 4.5f;
        // The boost lifts 0.2 to 0.9. A distance of 2 gives 0.5 × 4.5 = 2.25, which is capped to
        // 1.0, and any distance of 30 or more stays 0.
        estimatedGain = Math.min(estimatedGain * loudnessFactor, 1.0f);

        float musicVolume = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.RECORDS);
        // This replaces the gain set by play, so baseVolume no longer counts after the first
        // update.
        AL10.alSourcef(sourceId, AL10.AL_GAIN, estimatedGain * musicVolume);

        log("Distance to listener: %.2f, applied volume: %.2f (Base: %.2f, Music: %.2f)",
                distance, estimatedGain * musicVolume, estimatedGain, musicVolume);
    }


    /**
     * Sets the one listener of the OpenAL context, which all sources share; this is why the method
     * is static.
     */
    public static void updateListenerPosition(double x, double y, double z) {
        AL10.alListener3f(AL10.AL_POSITION, (float) x, (float) y, (float) z);
        log("Listener position: (%.2f, %.2f, %.2f), AL error: %d", x, y, z, AL10.alGetError());
    }

    /**
     * play and playFromFile set this before loading, so it points at that player even if loading
     * then fails.
     */
    private static DirectOggPlayer activePlayer = null;

    public static void setActivePlayer(DirectOggPlayer player) {
        activePlayer = player;
    }

    public static DirectOggPlayer getActivePlayer() {
        return activePlayer;
    }

    public void pause() {
        if (sourceId != 0) {
            AL10.alSourcePause(sourceId);
            log("Paused source %d", sourceId);
        }
    }

    /**
     * Playing a paused source continues where it stopped; a stopped source restarts from the start
     * of its uploaded buffer, which is the seek point.
     */
    public void resume() {
        if (sourceId != 0) {
            AL10.alSourcePlay(sourceId);
            log("Resumed source %d", sourceId);
        }

    }

    /**
     * Follows the same steps as play, but reads from disk, seeks only by the channel-scaled index,
     * and catches every exception by printing its stack trace instead of throwing.
     */
    public void playFromFile(File file, float baseVolume, int startTick) {
        try {
            stop();
            activePlayer = this;

            // A missing file returns after the earlier stop, which leaves this player active but
            // silent.
            if (!file.exists()) {
                System.err.println("[DirectOggPlayer] File not found: " + file.getAbsolutePath());
                return;
            }

            try (InputStream in = new FileInputStream(file)) {
                OggAudioStream stream = new OggAudioStream(in);
                int sampleRate = Math.round(stream.m_6206_().getSampleRate());

                int seekSamples = (int) ((startTick / 20.0) * sampleRate);
                ByteBuffer pcmBuffer = stream.m_83764_();
                ShortBuffer samples = pcmBuffer.asShortBuffer();

                int channels = stream.m_6206_().getChannels();
                if (seekSamples * channels < samples.limit()) {
                    samples.position(seekSamples * channels);
                }

                bufferId = AL10.alGenBuffers();
                AL10.alBufferData(bufferId, (channels == 1) ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16,
                        samples, sampleRate);

                sourceId = AL10.alGenSources();
                AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
                AL10.alSource3f(sourceId, AL10.AL_POSITION, x, y, z);

                AL10.alDistanceModel(AL10.AL_INVERSE_DISTANCE_CLAMPED);
                AL10.alSourcef(sourceId, AL10.AL_REFERENCE_DISTANCE, 1.0f);
                AL10.alSourcef(sourceId, AL10.AL_MAX_DISTANCE, maxDistance);
                AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 1.0f);

                float musicVolume = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.RECORDS);
                AL10.alSourcef(sourceId, AL10.AL_GAIN, baseVolume * musicVolume);

                AL10.alSourcePlay(sourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
