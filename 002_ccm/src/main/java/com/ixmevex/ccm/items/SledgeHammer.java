/*
 * Lets a town's lord delete the plot they stand in, with a two-step confirmation run on the
 * server. While the hammer is selected, the inventory tick calls handleLeftClick at most once per
 * 20 ticks per player. The first call records the plot as pending; a second call on the same plot
 * within 100 ticks removes it through TownData. Both maps are static and keyed by player UUID.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class SledgeHammer extends Item {

    public SledgeHammer(Properties properties) {
        super(properties);
    }

    // per-player game tick before which the hammer does not act again
    private static final Map<UUID, Long> nextActionTick = new ConcurrentHashMap<>();

    /**
     * 100 ticks is 5 seconds at the normal 20 ticks per second, matching the chat prompt.
     */
    private static final int CONFIRM_WINDOW_TICKS = 100;


    // who is being asked, which plot, and until what game-time the question is live

    private record PendingRemoval(UUID plotUUID, long expiresAtTick) {}

    /**
     * Keeps one entry per player. A first click on another plot, or one made after expiry,
     * overwrites the entry, and a confirmation removes it.
     */
    private static final Map<UUID, PendingRemoval> pendingConfirmations = new ConcurrentHashMap<>();

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {

        tooltip.add(Component.m_237113_("Left-click 2 times to remove a plot (twice to confirm)")
                .m_130940_(ChatFormatting.YELLOW));
    }


    public void handleLeftClick(ServerPlayer player, ItemStack stack) {
        if (player.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        TownData townData = TownData.get(serverLevel);
        Town town = townData.getTownAt(player.m_20097_());

        if (town == null) {
            player.m_213846_(Component.m_237113_("There is no town here!"));
            return;
        }

        // Only the town's lord gets past this check.
        if (!player.m_20148_().equals(town.getLord())) {
            player.m_213846_(Component.m_237113_("You do not own this town!"));
            return;
        }

        TownPlot plot = town.getPlotAt(player.m_20097_());
        // Standing outside any plot returns silently and leaves any earlier pending entry as it
        // was.
        if (plot == null) {
            return;
        }

        UUID plotUUID = plot.uuid;
        UUID playerId = player.m_20148_();
        long now = serverLevel.m_46467_();

        PendingRemoval pending = pendingConfirmations.get(playerId);
        // Expiry is inclusive: a first click at tick 500 expires at 600, so a click at 600 still
        // confirms and one at 601 starts over.
        boolean confirmed = pending != null
                && pending.plotUUID().equals(plotUUID)
                && now <= pending.expiresAtTick();

        if (!confirmed) {
            pendingConfirmations.put(playerId, new PendingRemoval(plotUUID, now + CONFIRM_WINDOW_TICKS));
            player.m_213846_(Component.m_237113_(
                    "Are you sure you want to remove this plot? Left-click again within 5s to confirm.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        // Confirmed — execute removal
        pendingConfirmations.remove(playerId);
        town.getName();

        // The pending entry is already gone, so even a failed removal needs two new clicks. Only a
        // successful removal damages the stack, by 1.
        boolean removed = townData.removePlotByUUID(plotUUID);
        if (removed) {
            player.m_213846_(Component.m_237113_("Plot destroyed!").m_130940_(ChatFormatting.GREEN));
            stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
        } else {
            player.m_213846_(Component.m_237113_("Failed to remove any plot here").m_130940_(ChatFormatting.RED));
        }
    }

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slot, boolean selected) {
        if (!level.f_46443_ && entity instanceof Player player && selected) {
            if (player instanceof ServerPlayer serverPlayer && player.f_20911_) {
                long now = level.m_46467_();
                Long next = nextActionTick.get(player.m_20148_());
                // Acting at tick 1000 stores 1020, so ticks 1001 to 1019 return early. A stored
                // tick more than 20 ahead does not block.
                if (next != null && now < next && next - now <= 20)
                    return;
                handleLeftClick(serverPlayer, stack);
                nextActionTick.put(player.m_20148_(), now + 20);
            }
        }
    }

    /**
     * Answers false for every block, player and position.
     */
    @Override
    public boolean m_6777_(@NotNull BlockState state, @NotNull Level level,
                                  @NotNull BlockPos pos, @NotNull Player player) {
        return false;
    }

}
