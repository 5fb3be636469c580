// Stand-in for Minecraft's HoeItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class HoeItem extends TieredItem {
    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
