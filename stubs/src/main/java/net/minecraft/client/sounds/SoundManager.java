// Stand-in for Minecraft's SoundManager (the host): only the members this mod calls.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sound engine opens OpenAL's default device as the client starts and makes its context current, so that
 * direct OpenAL calls work; where no device opens, sound is off. The game's own sounds play nothing: the
 * manager keeps the instances handed to it until they are stopped.
 */
public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);

    public final List<SoundInstance> playing = new ArrayList<>();

    public SoundManager() {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            LOGGER.error("Error starting SoundSystem: no OpenAL device could be opened. Turning off sounds & music");
            return;
        }
        ALCCapabilities deviceCapabilities = ALC.createCapabilities(device);
        long context = ALC10.alcCreateContext(device, (IntBuffer) null);
        if (context == 0L || !ALC10.alcMakeContextCurrent(context)) {
            LOGGER.error("Error starting SoundSystem: no OpenAL context on the device. Turning off sounds & music");
            ALC10.alcCloseDevice(device);
            return;
        }
        AL.createCapabilities(deviceCapabilities);
    }

    /** play(sound) */
    public void m_120367_(SoundInstance sound) { playing.add(sound); }

    /** stop(id, source): the mod stops by source (id null). */
    public void m_120386_(ResourceLocation id, SoundSource source) {
        playing.removeIf(s -> source == null || s.m_8070_() == source);
    }
}
