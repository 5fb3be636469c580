/*
 * Item used on the server to pick which companions a player has selected. Hitting a companion
 * toggles its UUID in the player's capability list and sets its name colour, and a sneak
 * right-click clears the list. After each change the whole capability is serialized and sent to
 * that player's client so the client copy matches. The item also declines the block-attack hook
 * for every block.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class RoyalAppleItem extends Item {

    public RoyalAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("⇧ + Right-click companion to open their inventory").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Hit companion to enable/disable selection").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("⇧ + Right-click on ground to clear all selected companions").m_130940_(ChatFormatting.RED));
    }

    @Override
    public boolean onLeftClickEntity(@NotNull ItemStack stack, @NotNull Player player, @NotNull Entity target) {
        System.out.println("Royal Apple hit: " + target.m_7755_().getString());
        if (target instanceof CompanionPlayer companion) {
            // A client-side hit returns false and changes nothing, so the selection only changes
            // on the server.
            if (companion.m_9236_().f_46443_) return false;
            player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(data -> {
                // The current list is copied into a new mutable list before editing, so the
                // capability only sees the change through setSelectedCompanions.
                List<UUID> newSelection = new ArrayList<>(List.copyOf(data.getSelectedCompanions()));
                // Toggle rule: a UUID already present is removed and its name colour is reset, and
                // an absent one is added and coloured green; hitting the same companion twice
                // restores the original list.
                if (newSelection.contains(companion.m_20148_())) {
                    newSelection.remove(companion.m_20148_());
                    player.m_5661_(Component.m_237113_("Removed " + companion.m_6302_() + " from your selected list."), true);
                    companion.updateNameColor(String.valueOf(Color.WHITE));
                } else {
                    newSelection.add(companion.m_20148_());
                    player.m_5661_(Component.m_237113_("Added " + companion.m_6302_() + " to your selected list."), true);
                    companion.updateNameColor("green");
                }
                data.setSelectedCompanions(newSelection);
                System.out.println("newSelection: " + newSelection);
                // The full player data is sent, not only the selection, because the packet carries
                // the serialized capability; the cast is valid because only server-side calls
                // reach this point.
                CompoundTag syncTag = data.serializeNBT();
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                        new SyncPlayerDataPacket(syncTag)
                );
            });
            // Returning true for any companion, even when the player lacks the capability, stops
            // the normal attack, so selecting a companion does not damage it.
            return true;
        }
        // Entities that are not companions are attacked as normal.
        return false;
    }

    @Override
    @NotNull
    public InteractionResultHolder<ItemStack> m_7203_(Level world, @NotNull Player player, @NotNull InteractionHand hand) {
        // Only a sneaking use on the server clears the selection; any other use falls through to
        // the default item behaviour below.
        if (!world.f_46443_ && player.m_6144_()) {
            player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(data -> {
                // Clearing stores a fresh empty list and then syncs it in the same way as the
                // toggle, so the client sees the empty selection.
                data.setSelectedCompanions(new ArrayList<>());
                player.m_5661_(Component.m_237113_("Cleared all selected companions.").m_130940_(ChatFormatting.RED), true);
                CompoundTag syncTag = data.serializeNBT();
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                        new SyncPlayerDataPacket(syncTag)
                );
            });

            return InteractionResultHolder.m_19090_(player.m_21120_(hand));
        }

        return super.m_7203_(world, player, hand);
    }

    @Override
    public boolean m_6777_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player) {
        // False for every block, whatever state or position.
        return false;
    }


}
