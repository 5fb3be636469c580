// Stand-in for Minecraft's UseOnContext (the host): only the members this mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** An item used on a block: who, with which hand and stack, where, on which face. */
public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    /** getClickedPos() */
    public BlockPos m_8083_() { return hitResult.m_82425_(); }

    /** getClickedFace() */
    public Direction m_43719_() { return hitResult.m_82434_(); }

    /** getItemInHand() */
    public ItemStack m_43722_() { return itemStack; }

    /** getPlayer() */
    @Nullable
    public Player m_43723_() { return player; }

    /** getHand() */
    public InteractionHand m_43724_() { return hand; }

    /** getHorizontalDirection(): the way the player looks (north without one) */
    public Direction m_8125_() { return player == null ? Direction.NORTH : player.m_6350_(); }

    /** getLevel() */
    public Level m_43725_() { return level; }
}
