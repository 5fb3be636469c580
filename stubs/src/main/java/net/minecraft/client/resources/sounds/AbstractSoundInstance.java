// Stand-in for Minecraft's AbstractSoundInstance (the host): only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source) {
        this.sound = sound;
        this.source = source;
    }

    @Override
    public SoundSource m_8070_() { return source; }

    /** canPlaySound() */
    public boolean m_7767_() { return true; }

    /** getVolume() */
    public float m_7769_() { return f_119573_; }
}
