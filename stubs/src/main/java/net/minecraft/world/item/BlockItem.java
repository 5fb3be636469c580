// Stand-in for Minecraft's BlockItem (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /**
     * useOn(context): places its block where the click puts it (the block's own placement state; none, or one that can't survive there: FAIL),
     * its block entity with it, then the block's setPlacedBy; takes one from the stack unless the player is in creative.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.m_7059_()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(place);
        if (state == null || !state.m_60710_(place.m_43725_(), place.m_8083_())) return InteractionResult.FAIL;
        place.m_43725_().m_7731_(place.m_8083_(), state, 11);
        block.m_6402_(place.m_43725_(), place.m_8083_(), state, place.m_43723_(), place.m_43722_());
        if (place.m_43723_() == null || !place.m_43723_().m_7500_()) place.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(place.m_43725_().f_46443_);
    }

    /** getBlock() */
    public Block m_40614_() { return block; }
}
