// Stand-in for Minecraft's SoundInstance (the host): only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** getSource() */
    SoundSource m_8070_();
}
