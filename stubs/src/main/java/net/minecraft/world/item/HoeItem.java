// Stand-in for Minecraft's HoeItem (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class HoeItem extends DiggerItem {
    /**
     * Takes no attack damage or speed, unlike Minecraft's constructor.
     */
    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_HOE, properties);
    }
}
