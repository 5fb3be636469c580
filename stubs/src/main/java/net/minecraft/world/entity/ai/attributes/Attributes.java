// Stand-in for Minecraft's Attributes (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * These carry no minimum or maximum, unlike the game's ranged attributes, which clamp values set
 * on them.
 */
public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0);
    /** FOLLOW_RANGE */
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0);
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0);
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7);
    /** FLYING_SPEED */
    public static final Attribute f_22280_ = new Attribute("attribute.name.generic.flying_speed", 0.4);
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0);
    /** ATTACK_KNOCKBACK */
    public static final Attribute f_22282_ = new Attribute("attribute.name.generic.attack_knockback", 0.0);
    /** ATTACK_SPEED */
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed", 4.0);
}
