// Stand-in for Minecraft's ArrowItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }
}
