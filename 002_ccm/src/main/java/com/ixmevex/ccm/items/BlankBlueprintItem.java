/*
 * Lets the item build up a HouseBlueprint stored on its own ItemStack. Block clicks record corner
 * 1, then corner 2, or a forward position when player.m_6144_() is true; clicks on air either
 * clear the stored data or cycle the plot type. Each handler reads the current state with
 * HouseBlueprint.fromStack and writes through HouseBlueprint's static writers, so the stack is the
 * only state shared between calls. The tooltip reads the same data back and, once the blueprint
 * reports complete, shows the computed facing or an error.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.architect.HouseBlueprint;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * The Plot Blueprint (in-world planning tool used to create a blueprint).
 *
 * <ul>
 *   <li>Normal right-click a block: select corner 1, then corner 2 (further clicks only show a message).</li>
 *   <li>Shift + right-click a block: set forward direction for the house (needs both corners).</li>
 *   <li>Normal right-click air: cycle the plot type.</li>
 *   <li>Shift + right-click air: reset the blueprint.</li>
 * </ul>
 */
public class BlankBlueprintItem extends Item {

    public BlankBlueprintItem(Properties properties) {
        super(properties);
    }

    // Normal and Shift-Right Clicking on blocks
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();
        ItemStack stack = context.m_43722_();

        // Work happens only when level.f_46443_ is false and a player exists; otherwise SUCCESS is
        // returned with the stack untouched, so the chat calls below never see a null player.
        if (level.f_46443_ || player == null) return InteractionResult.SUCCESS;

        HouseBlueprint current = HouseBlueprint.fromStack(stack);

        // The forward position needs both corners first, and the handler returns CONSUME without
        // falling through to the corner logic below.
        if (player.m_6144_()) {
            if (!current.hasCorners()) {
                player.m_5661_(Component.m_237113_("Set both corners before setting the forward direction."), true);
                return InteractionResult.FAIL;
            }
            HouseBlueprint.writeForward(stack, clickedPos);
            // The stack is read again because current still holds the values from before
            // writeForward. When computeFacing is empty, the position stays written and the player
            // is only told it is invalid.
            HouseBlueprint updated = HouseBlueprint.fromStack(stack);
            Optional<Direction> facing = updated.computeFacing();
            if (facing.isPresent()) {
                player.m_5661_(Component.m_237113_("Forward set. Facing: " + facing.get()), true);
            } else {
                player.m_5661_(Component.m_237113_("Invalid forward position - it must stick out past exactly one wall, not be inside the house or diagonal from the corners."), true);
            }
            return InteractionResult.CONSUME;
        }

        // Corners fill in order: the first click sets corner1 and the second sets corner2. Once
        // both are set, clicks only print a message, so changing a corner goes through the clear
        // path in the air handler.
        if (current.corner1() == null) {
            HouseBlueprint.writeCorner1(stack, clickedPos);
            player.m_5661_(Component.m_237113_("Corner 1 set."), true);
        } else if (current.corner2() == null) {
            HouseBlueprint.writeCorner2(stack, clickedPos);
            player.m_5661_(Component.m_237113_("Corner 2 set."), true);
        } else {
            player.m_5661_(Component.m_237113_("Blueprint corners already set. Sneak + right click air to reset."), true);
        }
        return InteractionResult.CONSUME;
    }

    // Normal and Shift-Right Clicking on air
    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is true the stack is handed back through m_19098_ unchanged; all
        // edits below run only in the other case.
        if (level.f_46443_) return InteractionResultHolder.m_19098_(stack);

        if (player.m_6144_()) {
            HouseBlueprint.clear(stack);
            player.m_5661_(Component.m_237113_("Blueprint reset."), true);
            return InteractionResultHolder.m_19096_(stack);
        }

        // cycleType returns the type it just stored, so the message shows the new value rather
        // than the old one.
        PlotType newType = HouseBlueprint.cycleType(stack);
        player.m_5661_(Component.m_237113_("Plot type: " + newType.displayName()), true);
        return InteractionResultHolder.m_19096_(stack);
    }

    // Tooltips
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, List<Component> tooltip, @NotNull TooltipFlag flag) {
        // Each unset position prints as "not set". The facing line is added only when isComplete
        // is true: green when computeFacing yields a direction, red when it is empty.
        HouseBlueprint blueprint = HouseBlueprint.fromStack(stack);
        tooltip.add(Component.m_237113_("Type: " + blueprint.type().displayName()).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Corner 1: " + posOrUnset(blueprint.corner1())));
        tooltip.add(Component.m_237113_("Corner 2: " + posOrUnset(blueprint.corner2())));
        tooltip.add(Component.m_237113_("Forward: " + posOrUnset(blueprint.forward())));
        if (blueprint.isComplete()) {
            Optional<Direction> facing = blueprint.computeFacing();
            if (facing.isPresent()) {
                tooltip.add(Component.m_237113_("Facing: " + facing.get()).m_130940_(ChatFormatting.GREEN));
            } else {
                tooltip.add(Component.m_237113_("Invalid: forward is inside the house or diagonal from the corners.").m_130940_(ChatFormatting.RED));
            }
        }
    }

    private static String posOrUnset(@Nullable BlockPos pos) {
        // Joins m_123341_(), m_123342_() and m_123343_() with commas, so the values 10, 64 and -3
        // give "10, 64, -3".
        return pos == null ? "not set" : pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }
}
