// Stand-in for Minecraft's BucketItem (the host): a bucket of water (no line of the mod names one).
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BucketItem extends Item {
    private final Block content;

    /** A bucket of the fluid whose block is given (the game's bucket holds the fluid, whose block it places). */
    public BucketItem(Block content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * useOn(context): the fluid's block goes where the click puts a block (FAIL where none fits), and the bucket
     * is emptied unless the player is in creative. The game aims a bucket along the player's look; here the
     * clicked block and face stand for that aim.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.m_7059_()) return InteractionResult.FAIL;
        place.m_43725_().m_7731_(place.m_8083_(), content.m_49966_(), 11);
        Player player = context.m_43723_();
        if (player != null && !player.m_7500_()) player.m_21008_(context.m_43724_(), new ItemStack(Items.f_42446_));
        return InteractionResult.m_19078_(place.m_43725_().f_46443_);
    }
}
