/*
 * Lets a player mark a box region on the item itself by clicking blocks. The first non-sneaking
 * click stores a start corner and the second stores an end corner, each as three integer keys on
 * the stack's tag. A sneaking click clears all six keys. The static getters turn those keys back
 * into positions, and the tooltip uses the same getters, so a corner counts only when all three of
 * its axis keys exist.
 */
package com.ixmevex.ccm.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class AreaScroll extends Item {

    public AreaScroll(Properties properties) {
        super(properties);
    }

    /**
     * Handles a click on a block. With no player, or on the client copy of the level, it returns
     * PASS without touching the stack. Every server branch returns SUCCESS, including the
     * already-full one.
     */
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();

        if (player == null || level.f_46443_) return InteractionResult.PASS;

        ItemStack stack = player.m_21120_(context.m_43724_());
        // Whether StartX exists is the only thing that decides the next step, so the start corner
        // is always written before the end corner.
        CompoundTag tag = stack.m_41784_();

        // Sneaking is checked first, so a reset works from any state, even when nothing is
        // selected yet.
        if (player.m_6144_()) {
            // Reset keys
            tag.m_128473_("StartX"); tag.m_128473_("StartY"); tag.m_128473_("StartZ");
            tag.m_128473_("EndX"); tag.m_128473_("EndY"); tag.m_128473_("EndZ");
            player.m_5661_(Component.m_237113_("Area selection reset."), true);
        } else if (!tag.m_128441_("StartX")) {
            // Example: on a fresh scroll, clicking (10, 64, -3) stores StartX=10, StartY=64 and
            // StartZ=-3. The next click, at (20, 70, 5), fills the End keys, and a third click
            // only prints the notice.
            tag.m_128405_("StartX", clickedPos.m_123341_());
            tag.m_128405_("StartY", clickedPos.m_123342_());
            tag.m_128405_("StartZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("Start position set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("EndX")) {
            tag.m_128405_("EndX", clickedPos.m_123341_());
            tag.m_128405_("EndY", clickedPos.m_123342_());
            tag.m_128405_("EndZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("End position set: " + clickedPos.m_123344_()), true);
        } else {
            player.m_5661_(Component.m_237113_("Area already fully selected. Sneak+right-click to reset."), true);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * The lines depend only on which corners can be read, so a half-finished selection shows just
     * its start. The how-to hint appears only when neither corner exists.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        BlockPos start = getStartPos(stack);
        BlockPos end = getEndPos(stack);

        if (start != null) {
            tooltip.add(Component.m_237113_("Start: (" + start.m_123341_() + " " + start.m_123342_() + " " + start.m_123343_() + ")"));
        }

        if (end != null) {
            tooltip.add(Component.m_237113_("End: (" + end.m_123341_() + " " + end.m_123342_() + " " + end.m_123343_() + ")"));
        }

        if (start == null && end == null) {
            tooltip.add(Component.m_237113_("No area selected. Right-click to begin"));
            tooltip.add(Component.m_237113_("Required for some jobs, such as lumberjack (see wiki)"));
        }
    }

    /**
     * Returns null unless the stack has a tag holding all three Start keys, so callers must handle
     * null, as the tooltip does.
     */
    public static BlockPos getStartPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("StartX") && tag.m_128441_("StartY") && tag.m_128441_("StartZ")) {
            return new BlockPos(tag.m_128451_("StartX"), tag.m_128451_("StartY"), tag.m_128451_("StartZ"));
        }
        return null;
    }

    /**
     * Follows the same rule for the End keys. A non-null result says nothing about whether a start
     * exists.
     */
    public static BlockPos getEndPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("EndX") && tag.m_128441_("EndY") && tag.m_128441_("EndZ")) {
            return new BlockPos(tag.m_128451_("EndX"), tag.m_128451_("EndY"), tag.m_128451_("EndZ"));
        }
        return null;
    }
}
