// Stand-in for Minecraft's MobEffects (the host): only the members this mod calls.
package net.minecraft.world.effect;

/**
 * Minecraft's MobEffects registers each effect in the game's effect registry, while these effects
 * are kept only in MobEffect's own map by id.
 */
public class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect(2, "slowness");
    /** DIG_SLOWDOWN */
    public static final MobEffect f_19599_ = new MobEffect(4, "mining_fatigue");
    /** DAMAGE_BOOST */
    public static final MobEffect f_19600_ = new MobEffect(5, "strength");
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect(10, "regeneration");
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect(11, "resistance");
    /** FIRE_RESISTANCE */
    public static final MobEffect f_19607_ = new MobEffect(12, "fire_resistance");
    /** WATER_BREATHING */
    public static final MobEffect f_19608_ = new MobEffect(13, "water_breathing");
    /** WEAKNESS */
    public static final MobEffect f_19613_ = new MobEffect(18, "weakness");
    /** POISON */
    public static final MobEffect f_19614_ = new MobEffect(19, "poison");
    /** GLOWING */
    public static final MobEffect f_19619_ = new MobEffect(24, "glowing");
    /** LUCK */
    public static final MobEffect f_19621_ = new MobEffect(26, "luck");
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = new MobEffect(28, "slow_falling");
    /** HERO_OF_THE_VILLAGE */
    public static final MobEffect f_19595_ = new MobEffect(32, "hero_of_the_village");
}
