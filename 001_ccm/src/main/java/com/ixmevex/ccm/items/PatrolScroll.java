/*
 * An item that builds an ordered list of block positions in its stack tag, one per block it is
 * used on. Each use appends a compound holding X, Y and Z to the PatrolList list, while a use with
 * player.m_6144_() true removes the whole list instead. The static getPatrolPositions turns that
 * list back into BlockPos values in insertion order, and the tooltip lists at most the first five
 * of them.
 */
package com.ixmevex.ccm.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PatrolScroll extends Item {

    public PatrolScroll(Properties properties) {
        super(properties);
    }

    @Override
    @NotNull
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();
        // PASS lets other handling run when there is no player or the level flag is set, and the
        // tag is not touched.
        if (player == null || level.f_46443_) return InteractionResult.PASS;

        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41784_();

        // reset
        if (player.m_6144_()) {
            // Removing the key empties the list in one step; the next normal use starts a fresh
            // list through m_128437_.
            tag.m_128473_("PatrolList");
            player.m_5661_(Component.m_237113_("Patrol spots reset."), true);
            return InteractionResult.SUCCESS;
        }

        // 10 is the compound tag type id
        ListTag patrolList = tag.m_128437_("PatrolList", 10);

        CompoundTag posTag = new CompoundTag();
        posTag.m_128405_("X", clickedPos.m_123341_());
        posTag.m_128405_("Y", clickedPos.m_123342_());
        posTag.m_128405_("Z", clickedPos.m_123343_());
        // Positions are appended with no check for repeats, so using the scroll twice on the same
        // block stores it twice.
        patrolList.add(posTag);
        // Writing the list back under its key keeps it in the tag even when m_128437_ returned a
        // list that the tag did not already hold.
        tag.m_128365_("PatrolList", patrolList);

        player.m_5661_(Component.m_237113_("Patrol spot added: " + clickedPos.m_123344_()), true);
        return InteractionResult.SUCCESS;
    }

    public static List<BlockPos> getPatrolPositions(ItemStack stack) {
        List<BlockPos> positions = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        // A missing tag or key yields an empty list, never null, so callers can iterate without
        // checks.
        if (tag == null || !tag.m_128441_("PatrolList")) return positions;

        ListTag list = tag.m_128437_("PatrolList", 10);
        for (Tag entry : list) {
            // Entries that are not compounds are skipped, so the result can be shorter than the
            // stored list.
            if (entry instanceof CompoundTag posTag) {
                int x = posTag.m_128451_("X");
                int y = posTag.m_128451_("Y");
                int z = posTag.m_128451_("Z");
                positions.add(new BlockPos(x, y, z));
            }
        }

        return positions;
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        List<BlockPos> positions = getPatrolPositions(stack);

        if (positions.isEmpty()) {
            tooltip.add(Component.m_237113_("Right-click to add patrol spots").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Patrol spots:").m_130940_(ChatFormatting.YELLOW));
            // With seven positions, indices 0 to 4 are shown and the next check adds "...and 2
            // more".
            for (int i = 0; i < Math.min(positions.size(), 5); i++) {
                BlockPos pos = positions.get(i);
                tooltip.add(Component.m_237113_(" \u2022 " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_())
                        .m_130940_(ChatFormatting.GOLD));
            }
            if (positions.size() > 5) {
                tooltip.add(Component.m_237113_("...and " + (positions.size() - 5) + " more").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }

        // This hint is added whether or not any spots are stored.
        tooltip.add(Component.m_237113_("Apply by briefly putting in order slots").m_130940_(ChatFormatting.ITALIC));
    }

}
