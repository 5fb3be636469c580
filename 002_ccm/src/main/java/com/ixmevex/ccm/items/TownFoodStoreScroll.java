/*
 * An item that collects chest positions on its own stack and then assigns them to the town the
 * player stands in. Sneak-right-clicking a chest appends its packed position to a long list in the
 * stack's tag, and sneak-right-clicking any other block drops that list. Sneak-swinging while the
 * scroll is in the selected slot replaces the town's grain storage with the listed chests, but
 * only for the town's lord. A 20-tick item cooldown is checked first in both paths and is set
 * after clearing, after adding a chest, and after every sneak swing.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.jetbrains.annotations.NotNull;

public class TownFoodStoreScroll extends Item {

    /**
     * Each entry is a BlockPos packed into a long, so positions are compared as plain long values.
     */
    public static final String TAG_POSITIONS = "grainPositions"; // list of chest positions

    public TownFoodStoreScroll(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext ctx) {

        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();

        // This check runs before the side and sneak test, so for 20 ticks after an action even
        // non-sneaking clicks return FAIL instead of PASS.
        if (player != null && player.m_36335_().m_41519_(this)) {
            return InteractionResult.FAIL;
        }

        if (player == null || level.f_46443_ || !player.m_6144_())
            return InteractionResult.PASS;

        BlockPos pos = ctx.m_8083_();
        BlockState state = level.m_8055_(pos);
        ItemStack stack = player.m_21120_(ctx.m_43724_());

        // right-clicking a non-chest block clears the scroll's stored list
        if (!(state.m_60734_() instanceof ChestBlock)) {
            ItemStack s = stack; // same stack
            s.m_41784_().m_128437_(TAG_POSITIONS, Tag.TAG_LONG);
            player.m_36335_().m_41524_(this, 20);
            // With the key gone, the next chest added starts a new list and reports a total of 1.
            s.m_41749_(TAG_POSITIONS); // remove the list
            player.m_213846_(Component.m_237113_("Scroll's grain storage list cleared.")
                    .m_130940_(ChatFormatting.YELLOW));
            return InteractionResult.SUCCESS;
        }

        // For a double chest, always store the half with the smaller x + z
        Direction connected = ChestBlock.m_51584_(state);
        // Example: halves at (10,64,5) and (11,64,5) sum to 15 and 16, so clicking either half
        // stores (10,64,5); this lets the duplicate check below catch the second half.
        if (state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            BlockPos otherPos = pos.m_121945_(connected);
            if (otherPos.m_123341_() + otherPos.m_123343_() < pos.m_123341_() + pos.m_123343_())
                pos = otherPos;
        }

        ListTag list = stack.m_41784_().m_128437_(TAG_POSITIONS, Tag.TAG_LONG);
        long packed = pos.m_121878_();

        // A duplicate returns FAIL before the cooldown is set, so the player can retry
        // immediately.
        for (Tag t : list) {
            if (((LongTag) t).m_7046_() == packed) {
                player.m_213846_(Component.m_237113_("Chest already added.")
                        .m_130940_(ChatFormatting.YELLOW));
                return InteractionResult.FAIL;
            }
        }

        player.m_36335_().m_41524_(this, 20);
        list.add(LongTag.m_128882_(packed));
        // Writing the list back is needed when the key was missing, because the list read above is
        // then not yet attached to the tag.
        stack.m_41784_().m_128365_(TAG_POSITIONS, list);
        player.m_213846_(Component.m_237113_("Chest added (" + list.size() + " total).")
                .m_130940_(ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;

    }

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slot,
            boolean selected) {

        if (entity instanceof Player p && p.m_36335_().m_41519_(this)) {
            return;
        }

        // Only a server-side player holding the scroll in the selected slot reaches the sneak and
        // swing checks.
        if (level.f_46443_ || !(entity instanceof Player player && selected)) {
            return;
        }

        stack.m_41784_();
        boolean isSneaking = player.m_6144_();
        if (!isSneaking) {
            return;
        }

        // Handle shift+left-click (apply the scroll's chests to the town)
        if (player.f_20911_) {
            handleShiftLeftClick(stack, player, level);
            // The cooldown is set whatever the handler's outcome, so a held swing applies at most
            // once per 20 ticks, because the check at the top of this method returns early while
            // it runs.
            player.m_36335_().m_41524_(this, 20); // set 1 second cooldown
        }
    }

    private void handleShiftLeftClick(ItemStack stack, Player player, Level level) {
        ServerLevel serverLevel = (ServerLevel) level;
        // The town comes from the player's position, not from the stored chests, so the listed
        // chests are not checked against that town's area.
        Town town = TownData.get(serverLevel).getTownAt(player.m_20183_());

        if (town == null) {
            player.m_213846_(Component.m_237113_("Not in a town!").m_130940_(ChatFormatting.RED));
            return;
        }

        if (!town.getLord().equals(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("Not the ruler of this town!")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        ListTag list = stack.m_41784_().m_128437_(TAG_POSITIONS, Tag.TAG_LONG);

        // An empty list clears the town's storage without consuming the scroll, as the tooltip
        // describes.
        if (list.isEmpty()) {
            // When there are no chests queued, wipe everything
            town.clearGrainStorage();
            player.m_213846_(Component.m_237113_("Cleared all grain storage for " + town.getName() + ".")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        // wipe existing data before adding new chests
        town.clearGrainStorage();

        // add all stored chests
        for (Tag t : list) {
            town.addGrainStorage(BlockPos.m_122022_(((LongTag) t).m_7046_()));
        }

        // The count is read before the key is removed from the stack.
        int count = list.size();

        // Reset the scroll's internal list
        stack.m_41749_(TAG_POSITIONS);
        // A creative player keeps the scroll, but its list has already been removed, so the next
        // use starts from an empty list.
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }

        player.m_213846_(Component.m_237113_(
                        "Set " + count + " grain storage chest(s) for " + town.getName() + "!")
                .m_130940_(ChatFormatting.GREEN));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Allows inhabitants to resupply food from selected containers.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("\u21e7 + left-click to apply (consumes it). \u21e7 + right-click for selecting chests")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("\u21e7 + left-clicking an empty scroll will not destroy it, but resets the towns containers ")
                .m_130940_(ChatFormatting.GRAY));

        // Reading the list through this call creates an empty tag on the stack if it had none,
        // even when only the tooltip is drawn.
        ListTag list = stack.m_41784_().m_128437_(TAG_POSITIONS, 4); // 4 == TAG_LONG
        if (!list.isEmpty()) {
            tooltip.add(Component.m_237113_(list.size() + " chest(s) selected.")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }
}
