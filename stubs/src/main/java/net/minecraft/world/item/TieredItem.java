// Stand-in for Minecraft's TieredItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    /** getTier() */
    public Tier m_43314_() { return tier; }
}
