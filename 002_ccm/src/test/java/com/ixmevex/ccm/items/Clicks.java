package com.ixmevex.ccm.items;

import com.ixmevex.ccm.TestWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A player's right-clicks with the item in the main hand, handed to the item as the game hands them. */
final class Clicks {
    /**
     * Each Clicks owns a fresh world and collects the player's chat.
     */
    final TestWorld w = new TestWorld();
    final List<String> chat = new ArrayList<>();

    Clicks() {
        // The player's chat hook is replaced so messages can be checked through lastChat.
        w.player.chat = m -> chat.add(m.getString());
    }

    /**
     * Returns the same stack, so it can be held and kept in one expression.
     */
    ItemStack hold(ItemStack stack) {
        w.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** A click on the top face of the block at pos. */
    InteractionResult on(ItemStack stack, BlockPos pos, boolean sneaking) {
        // The sneaking flag is set before the call and stays set for later clicks until changed.
        hold(stack);
        w.player.shiftKeyDown = sneaking;
        // The hit point is the block's centre, on its top face.
        return stack.m_41720_().m_6225_(new UseOnContext(w.level, w.player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
    }

    /** A click in the air. */
    InteractionResult air(ItemStack stack, boolean sneaking) {
        hold(stack);
        w.player.shiftKeyDown = sneaking;
        return stack.m_41720_().m_7203_(w.level, w.player, InteractionHand.MAIN_HAND).m_19089_();
    }

    /** A click on a villager: its own interaction first, then, where it passes the click on, the item's. */
    InteractionResult on(ItemStack stack, Villager villager, boolean sneaking) {
        hold(stack);
        w.player.shiftKeyDown = sneaking;
        InteractionResult own = villager.m_6071_(w.player, InteractionHand.MAIN_HAND);
        // The item sees the click only when the villager's own result passes it on.
        return own.m_19077_() ? own : stack.m_41720_().m_6880_(stack, w.player, villager, InteractionHand.MAIN_HAND);
    }

    String lastChat() {
        // An empty chat gives "", so a contains() check just fails.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}
