// Stand-in for Minecraft's CrossbowItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
