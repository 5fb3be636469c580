// Stand-in for Minecraft's BlockPlaceContext (the host): only the members this mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block about to be placed from an item use. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        BlockPos clicked = hitResult.m_82425_();
        this.placePos = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(hitResult.m_82434_());
    }

    /** The context of an item used on a block, placing from it. */
    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(),
                new BlockHitResult(Vec3.m_82512_(context.m_8083_()), context.m_43719_(), context.m_8083_(), false));
    }

    /** getClickedPos(): where the block goes: the clicked block where it can be replaced, else the one beside its face. */
    @Override
    public BlockPos m_8083_() { return placePos; }

    /** canPlace() */
    public boolean m_7059_() { return m_43725_().m_8055_(placePos).m_247087_(); }
}
