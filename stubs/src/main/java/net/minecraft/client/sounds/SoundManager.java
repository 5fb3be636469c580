// Stand-in for Minecraft's SoundManager (the host): only the members this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Plays nothing: keeps the instances handed to it until they are stopped. */
public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();

    /** play(sound) */
    public void m_120367_(SoundInstance sound) { playing.add(sound); }

    /** stop(id, source): the mod stops by source (id null). */
    public void m_120386_(ResourceLocation id, SoundSource source) {
        playing.removeIf(s -> source == null || s.m_8070_() == source);
    }
}
