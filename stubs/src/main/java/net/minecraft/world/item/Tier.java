// Stand-in for Minecraft's Tier (the host): only the members this mod calls.
package net.minecraft.world.item;

/** A tool material. */
public interface Tier {
    /** getUses(): a tool's durability */
    int uses();
    /** getSpeed() */
    float m_6624_();
    /** getAttackDamageBonus() */
    float m_6631_();
    /** getLevel() */
    int m_6604_();
}
