// Stand-in for Minecraft's EntityBoundSoundInstance (the host): only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance extends AbstractSoundInstance {
    protected final Entity entity;

    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Entity entity, long seed) {
        super(sound, source);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.entity = entity;
    }
}
