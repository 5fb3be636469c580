// Stand-in for Minecraft's PickaxeItem (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, Item.Properties properties) {
        super(tier, BlockTags.f_144282_, properties);
    }
}
