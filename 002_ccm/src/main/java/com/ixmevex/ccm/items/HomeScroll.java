/*
 * A scroll item that takes the player through a cycle of block clicks and keeps its progress in
 * the stack's own NBT, so the state travels with the item. The block-use handler reads a stage
 * counter, stores the clicked position under that stage's key, and advances the counter. The third
 * click also turns the two plot corners into an axis-aligned box and saves its six bounds as
 * doubles. The tooltip method reads the same keys back, so both methods must agree on the key
 * names.
 */
package com.ixmevex.ccm.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public class HomeScroll extends Item {
    public HomeScroll(Properties properties) {
        super(properties);
    }

    /**
     * Records, in successive uses, the home arrival position and the two corners of the home plot
     * */
    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        InteractionHand hand = context.m_43724_();
        BlockPos clickedPos = context.m_8083_();
        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41784_();
        // A fresh stack has no stage entry, and reading a missing int gives 0, so the first click
        // lands in the home-position branch.
        int stage = tag.m_128451_("HomeScrollStage");

        // Stage 0 to 1: the clicked block becomes the home arrival position and replaces any
        // earlier one.
        if (stage == 0) {
            tag.m_128365_("HomePos", NbtUtils.m_129224_(clickedPos));
            tag.m_128405_("HomeScrollStage", 1);
            if (player != null) player.m_5661_(Component.m_237113_("Home position set at " + clickedPos), true);
        } else if (stage == 1) {
            tag.m_128365_("PlotCorner1", NbtUtils.m_129224_(clickedPos));
            tag.m_128405_("HomeScrollStage", 2);
            if (player != null) player.m_5661_(Component.m_237113_("First plot corner set at " + clickedPos), true);
        } else if (stage == 2) {
            // Corner 1 is read back from the value saved at stage 1. The box constructor sorts
            // each axis, so the click order does not matter: corners (10,70,5) then (0,64,0) give
            // min (0,64,0) and max (10,70,5), the block coordinates themselves.
            BlockPos corner1 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner1"));
            BlockPos corner2 = clickedPos;
            AABB homePlot = new AABB(corner1, corner2);

            // Both corner positions and the numeric bounds are kept, so the tooltip can show
            // corner 2 and the box can be read without rebuilding it.
            tag.m_128365_("PlotCorner2", NbtUtils.m_129224_(corner2));
            tag.m_128405_("HomeScrollStage", 3);

            // Store the plot bounds as individual doubles
            tag.m_128347_("PlotMinX", homePlot.f_82288_);
            tag.m_128347_("PlotMinY", homePlot.f_82289_);
            tag.m_128347_("PlotMinZ", homePlot.f_82290_);
            tag.m_128347_("PlotMaxX", homePlot.f_82291_);
            tag.m_128347_("PlotMaxY", homePlot.f_82292_);
            tag.m_128347_("PlotMaxZ", homePlot.f_82293_);

            if (player != null) player.m_5661_(Component.m_237113_("Home area set from " + corner1 + " to " + corner2), true);
        } else {
            // Reset and start again
            tag.m_128405_("HomeScrollStage", 0);
            // Any stage other than 0 to 2 lands here, which in practice is 3 once the plot is
            // complete. Only the counter is cleared, so the old home and plot entries stay in the
            // tag until the next cycle overwrites them.
            if (player != null) player.m_5661_(Component.m_237113_("HomeScroll reset. Right-click again to start."), true);
        }

        // Success is returned for every stage, including the reset click.
        return InteractionResult.SUCCESS;
    }

    /**
     * Each stored position is shown only if its key exists, so a half-finished cycle lists just
     * the steps done so far. The usage hint appears only for a stack with no tag at all; once a
     * click has written a tag, the hint stays hidden even after a reset.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            if (tag.m_128441_("HomePos")) {
                BlockPos homePos = NbtUtils.m_129239_(tag.m_128469_("HomePos"));
                tooltip.add(Component.m_237113_("Home arrival position: " + homePos.m_123341_() + ", " + homePos.m_123342_() + ", " + homePos.m_123343_())
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
            if (tag.m_128441_("PlotCorner1")) {
                BlockPos corner1 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner1"));
                tooltip.add(Component.m_237113_("Plot Corner 1: " + corner1.m_123341_() + ", " + corner1.m_123342_() + ", " + corner1.m_123343_())
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
            if (tag.m_128441_("PlotCorner2")) {
                BlockPos corner2 = NbtUtils.m_129239_(tag.m_128469_("PlotCorner2"));
                tooltip.add(Component.m_237113_("Plot Corner 2: " + corner2.m_123341_() + ", " + corner2.m_123342_() + ", " + corner2.m_123343_())
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
        } else {
            tooltip.add(Component.m_237113_("Right-click to begin setting home")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("A home with sufficient beds + a partner is needed for reproduction")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

}
