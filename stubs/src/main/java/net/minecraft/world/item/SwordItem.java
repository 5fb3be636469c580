// Stand-in for Minecraft's SwordItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    private final float attackDamage;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamage + tier.m_6631_();
    }

    /** The damage a hit with it adds to the wielder's own (its attribute modifier in the game). */
    public float damage() { return attackDamage; }
}
