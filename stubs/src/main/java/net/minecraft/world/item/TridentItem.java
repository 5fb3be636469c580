// Stand-in for Minecraft's TridentItem (the host): only the members this mod calls.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
