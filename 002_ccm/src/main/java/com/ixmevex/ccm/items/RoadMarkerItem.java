/*
 * Keeps a per-player list of block positions as road nodes and turns them into a road. Using the
 * item on a block adds that position, and using it while m_6144_ is true clears the list. A swing
 * on the server with both m_6144_ and m_20164_ true hands the server list to the Town at the
 * player's position. That either extends the road found at the first node or adds a new Road.
 * sortRoad is a static helper that reorders a node list by nearest neighbour.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RoadMarkerItem extends Item {
    // each player's nodes, the server's and the client's apart (in single player both players have one UUID)
    private final Map<UUID, ArrayList<BlockPos>> serverNodes = new HashMap<>();
    private final Map<UUID, ArrayList<BlockPos>> clientNodes = new HashMap<>();

    /**
     * Static, so these timestamps are keyed by UUID across every instance of this item.
     */
    private static final Map<UUID, Long> lastMessageTime = new HashMap<>();
    private static final long MESSAGE_COOLDOWN_MS = 2000;
    private static final Map<UUID, Long> lastShiftTime = new HashMap<>();
    private static final long SHIFT_COOLDOWN_MS = 1000;

    public RoadMarkerItem(Properties properties) {
        super(properties);
    }


    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Reads only clientNodes, since the tooltip is built from the local player; the node count
        // line appears only once a node exists.
        List<BlockPos> nodes = player == null ? List.of() : clientNodes.getOrDefault(player.m_20148_(), new ArrayList<>());
        if (!nodes.isEmpty()) tooltip.add(Component.m_237113_("Nodes: " + nodes.size()));
        tooltip.add(Component.m_237113_("Right-click to add road node.\n ⇧ + right-click to reset.\n When content, jump + ⇧ + left-click to add road").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Probably your most important and powerful tool").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    @NotNull
    public InteractionResult m_6225_(@NotNull UseOnContext context) {
        BlockPos blockPos = context.m_8083_();
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        UUID uuid = player.m_20148_();
        // When f_46443_ is true the client map is chosen, so each side keeps its own list for the
        // same UUID.
        ArrayList<BlockPos> nodes = (player.m_9236_().f_46443_ ? clientNodes : serverNodes).computeIfAbsent(uuid, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        BlockState state = context.m_43725_().m_8055_(blockPos);
        // Fails before touching the list or any cooldown when m_60795_ is true for the clicked
        // block.
        if (state.m_60795_()) return InteractionResult.FAIL;
        if (player.m_6144_()) {
            // Stamping here blocks additions for the next second. For example, clearing at t=5000
            // and clicking at t=5600 gives 600 < 1000, so the check below returns FAIL.
            lastShiftTime.put(uuid, now);
            nodes.clear();
            if (canSendMessage(player)) {
                player.m_5661_(Component.m_237113_("Cleared node waypoints"), true);
            }
            return InteractionResult.SUCCESS;
        }

        long lastShift = lastShiftTime.getOrDefault(uuid, 0L);
        if ((now - lastShift) < SHIFT_COOLDOWN_MS) return InteractionResult.FAIL;

        // Repeated positions are skipped, so the list keeps first-click order without duplicates;
        // this message ignores the message cooldown.
        if(!nodes.contains(blockPos)) {
            nodes.add(blockPos);
            context.m_43723_().m_5661_(Component.m_237113_("Added node"), true);
        }

        return super.m_6225_(context);
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (entity instanceof Player player) {
            Level level = player.m_9236_();
            // Returning on the client keeps finalizing to the server list, which also makes the
            // ServerLevel cast below hold.
            if (level.f_46443_) return false;
            if (player.m_6144_() && player.m_20164_()) {
                handleRoadFinalize((ServerLevel) level, player);
                return true;
            }
        }
        return false;
    }


    private void handleRoadFinalize(ServerLevel level, Player player) {
        ArrayList<BlockPos> nodes = serverNodes.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>());
        // An empty list ends here silently and does not use up the message cooldown.
        if (nodes.isEmpty()) return;
        TownData townData = TownData.get(level);
        Town town = townData.getTownAt(player.m_20097_());
        // Returning here skips the clear at the end, so the nodes stay available for another try
        // inside a town.
        if (town == null) {
            if (canSendMessage(player)) {
                player.m_5661_(Component.m_237113_("No town found at " + player.m_20097_()), true);
            }
            return;
        }

        // Only the first node decides whether an existing road is extended.
        Road foundRoad = town.getRoadAt(nodes.get(0));
        if (foundRoad != null) {
            foundRoad.roadNodes.addAll(nodes);
            townData.m_77762_();
            player.m_5661_(Component.m_237113_("Extended road"), true);
        } else {
            // The list is copied because the shared list is cleared at the end of this method.
            Road newRoad = new Road(new ArrayList<>(nodes));
            boolean added = town.addRoadInternalMethod(newRoad);
            townData.m_77762_();
            if (added && canSendMessage(player)) {
                player.m_5661_(Component.m_237113_("Added road!"), true);
            }
        }

        nodes.clear();
    }


    /**
     * A true result also records the time, so each granted message starts a new 2000 ms window.
     * With last=1000, now=2500 gives 1500 and returns false, while now=3000 returns true.
     */
    private boolean canSendMessage(Player player) {
        long now = System.currentTimeMillis();
        long last = lastMessageTime.getOrDefault(player.m_20148_(), 0L);

        if (now - last >= MESSAGE_COOLDOWN_MS) {
            lastMessageTime.put(player.m_20148_(), now);
            return true;
        }
        return false;
    }

    public static void sortRoad(List<BlockPos> nodes) {
        // Lists of two or fewer are left as they are.
        if (nodes.size() <= 2) return;

        List<BlockPos> sorted = new ArrayList<>();
        // Built from a set, so duplicate positions collapse and the rewritten list can come out
        // shorter.
        Set<BlockPos> remaining = new HashSet<>(nodes);

        // Starts from the node with the smallest m_123341_ plus m_123343_; on a tie, the first in
        // list order wins.
        BlockPos current = nodes.stream()
                .min(Comparator.comparingInt(p -> p.m_123341_() + p.m_123343_()))
                .get();

        sorted.add(current);
        remaining.remove(current);

        // Greedy nearest-neighbour by m_123331_, which costs quadratic time in the node count.
        while (!remaining.isEmpty()) {
            BlockPos finalCurrent = current;
            BlockPos next = remaining.stream()
                    .min(Comparator.comparingDouble(p -> p.m_123331_(finalCurrent)))
                    .get();
            sorted.add(next);
            remaining.remove(next);
            current = next;
        }

        // The sorted order is written back into the caller's list in place.
        nodes.clear();
        nodes.addAll(sorted);
    }
}
