// Stand-in for Minecraft's TieredItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    /** A tool of the tier: as durable as its tier, unless its properties say otherwise. */
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.defaultDurability(tier.uses()));
        this.tier = tier;
    }

    /** getTier() */
    public Tier m_43314_() { return tier; }
}
