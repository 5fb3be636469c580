/*
 * Lets a player record block positions with facings on an item stack under a one-letter group,
 * then commit that list to the town they stand in. Data lives in the stack and is read and written
 * through WallPositionData. The first right-click asks for the group letter through
 * WallScrollGroupListener, and each later right-click appends the player's current position.
 * Sneaking with a right-click clears the stack. Sneaking while swinging commits the list if the
 * player is the town's lord. A static per-player cooldown spaces out additions and commits.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.walls.WallPositionData;
import com.ixmevex.ccm.walls.WallPositionEntry;
import com.ixmevex.ccm.walls.WallScrollGroupListener;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class WallPositionScroll extends Item {
    /**
     * Shared across every scroll stack and keyed by player UUID, so one player's cooldown covers
     * all their scrolls.
     */
    private static final Map<UUID, Long> LAST_ACTION_TICK = new ConcurrentHashMap<>();

    private static boolean onCooldown(Level level, Player player) {
        Long last = LAST_ACTION_TICK.get(player.m_20148_());
        // Example: with 100 recorded, a reading of 115 is blocked and 120 is allowed. A reading
        // below the recorded value is never treated as on cooldown.
        return last != null && level.m_46467_() >= last && level.m_46467_() - last < 20;
    }

    private static void markAction(Level level, Player player) {
        LAST_ACTION_TICK.put(player.m_20148_(), level.m_46467_());
    }

    public WallPositionScroll(Properties props) {
        super(props);
    }

    // ── Use ───────────────────────────────────────────────────────────────────

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only adding an entry and committing set the cooldown, so a reset or the group prompt
        // doesn't block the next use.
        if(onCooldown(level, player)){
            return InteractionResultHolder.m_19100_(stack);
        }

        // Shift+right-click = reset for reuse
        if (player.m_6144_()) {
            // The cast to ServerPlayer depends on this branch running only when the level flag is
            // false.
            if (!level.f_46443_) {
                WallScrollGroupListener.cancelPending((ServerPlayer) player);
                WallPositionData.clearStack(stack);
                player.m_213846_(Component.m_237113_("§cWall scroll reset."));
            }
            return InteractionResultHolder.m_19090_(stack);
        }

        // Past this point, reads and writes of the stack data and the chat prompts happen only
        // when the flag is false.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        WallPositionData data = WallPositionData.fromStack(stack);

        // First use: ask for group char in chat
        if (!data.hasGroup()) {
            player.m_213846_(Component.m_237113_("§eType a letter §f(A-Z) §ein chat to assign this scroll's group."));
            // Stays registered until a letter arrives or a reset cancels it, so no group is set
            // yet and the next right-click prompts again.
            WallScrollGroupListener.awaitGroup((ServerPlayer) player, stack);
            return InteractionResultHolder.m_19090_(stack);
        }

        // Subsequent uses: add current position + facing
        BlockPos pos = player.m_20183_();
        Direction facing = WallPositionEntry.snapFacing(player.m_146908_());
        WallPositionEntry entry = new WallPositionEntry(pos, facing);
        // withEntry yields a new data object; without writing it back on the next line, the entry
        // would be lost.
        WallPositionData updated = data.withEntry(entry);
        updated.toStack(stack);
        markAction(level, player);

        player.m_213846_(Component.m_237113_(
                "§a[" + updated.groupChar() + "] §7Added §f"
                        + pos.m_123344_() + " §7facing §f" + facing.m_122433_()
                        + " §7(§f" + updated.entries().size() + " §7total)"
        ));
        return InteractionResultHolder.m_19090_(stack);
    }

    // ── Shift+Left-click to commit to town ───────────────────────────────────

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slot, boolean isSelected) {
        // This runs on every tick while the item is in an inventory, so the checks below keep it
        // to the selected slot of a sneaking, swinging player.
        if (level.f_46443_) return;
        if (!(entity instanceof Player player) || !isSelected) return;
        if(onCooldown(level, player)){return;}

        stack.m_41784_();

        boolean isShift = player.m_6144_();
        boolean isSwinging = player.f_20911_;


        if (!isShift) {
            return;
        }

        if (isSwinging) {

            handleShiftLeftClick(stack, player, level);
            // The swing flag can stay set across several ticks, so the cooldown stops one swing
            // from committing again on the following ticks.
            markAction(level, player);
        }
    }

    private void handleShiftLeftClick(ItemStack stack, Player player, Level level) {
        ServerLevel serverLevel = (ServerLevel) level;
        Town town = TownData.get(serverLevel).getTownAt(player.m_20183_());
        if (town == null) {
            player.m_213846_(Component.m_237113_("Not in a town!").m_130940_(ChatFormatting.RED));
            return;
        }
        // Only the town's lord may commit, compared by UUID.
        if (!town.getLord().equals(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("Not the ruler of this town!").m_130940_(ChatFormatting.RED));
            return;
        }

        WallPositionData data = WallPositionData.fromStack(stack);

        if (!data.hasGroup()) {
            player.m_213846_(Component.m_237113_("No group assigned — right-click first!").m_130940_(ChatFormatting.RED));
            return;
        }


        if (!data.hasEntries()) {
            player.m_213846_(Component.m_237113_("No positions recorded yet!").m_130940_(ChatFormatting.YELLOW));
            return;
        }

        town.applyWallScroll(data);
        // Called on the same TownData instance after the town has been changed.
        TownData.get(serverLevel).m_77762_();

        // Clear the stack for reuse after committing
        WallPositionData.clearStack(stack);
        // The count is read from data, which was loaded before the clear, so it still reports the
        // committed entries.
        int count = data.entries().size();
        player.m_213846_(Component.m_237113_(
                "§aCommitted §f" + count + " §awall position(s) to group §b" +
                        data.groupChar() + " §ain §f" + town.getName() + "§a."
        ));
    }

    // ── Tooltip ───────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tips, @NotNull TooltipFlag flag) {
        WallPositionData data = WallPositionData.fromStack(stack);

        if (!data.hasGroup()) {
            tips.add(Component.m_237113_("§7No group. Right-click to assign"));
            tips.add(Component.m_237113_("§c⇧+Right-click to reset"));
            return;
        }

        tips.add(Component.m_237113_("§7Group: §b" + data.groupChar()));
        tips.add(Component.m_237113_("§7Positions: §f" + data.entries().size()));

        // Show the last few entries
        if (data.hasEntries()) {
            int start = Math.max(0, data.entries().size() - 3);
            for (int i = start; i < data.entries().size(); i++) {
                WallPositionEntry e = data.entries().get(i);
                tips.add(Component.m_237113_("  §8" + (i + 1) + ". " + e.pos().m_123344_() + " → " + e.facing().m_122433_()));
            }
        }
        // Only reached when a group exists; the no-group branch returns earlier with its own reset
        // hint.
        tips.add(Component.m_237113_("§⇧ + Right-click to reset"));
    }
}
