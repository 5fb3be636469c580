// Stand-in for Minecraft's BowItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
