// Stand-in for Minecraft's MobEffectInstance (the host): only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
    private final MobEffect effect;
    /**
     * Final here, so the duration never counts down, unlike the game's instance, which lowers it
     * on each tick while the effect is active.
     */
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible);
    }

    /** getEffect() */
    public MobEffect m_19544_() { return effect; }
    /** getDuration() */
    public int m_19557_() { return duration; }

    /** save(tag) */
    public CompoundTag m_19555_(CompoundTag tag) {
        tag.m_128405_("Id", effect.id());
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        // No ShowIcon entry is written here, though the game's save stores it beside
        // ShowParticles.
        tag.m_128379_("ShowParticles", visible);
        return tag;
    }

    /** load(tag) */
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = MobEffect.byId(tag.m_128451_("Id"));
        if (effect == null) return null;
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"), tag.m_128471_("Ambient"), visible);
    }

    @Override
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
