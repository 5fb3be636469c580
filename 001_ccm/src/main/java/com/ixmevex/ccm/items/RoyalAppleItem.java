/*
 * An item whose left-click on a CompanionPlayer toggles that companion's UUID in the hitting
 * player's selected-companion list, held in the PLAYER_DATA_CAP capability. Each toggle also
 * recolours the companion's name, white on removal and green on addition. It then sends the whole
 * serialized player data to that player in a SyncPlayerDataPacket. Hits on any other entity return
 * false and change nothing.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class RoyalAppleItem extends Item {
    public RoyalAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("\u21e7 + Right-click companion to open their inventory")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Hit companion to enable/disable selection to chat")
                .m_130940_(ChatFormatting.GOLD));
    }

    public boolean onLeftClickEntity(@NotNull ItemStack stack, @NotNull Player player, @NotNull Entity target) {
        System.out.println("Royal Apple hit: " + target.m_7755_().getString());

        if (target instanceof CompanionPlayer companion) {
           // When the companion's level flag is set the hit is not handled here, so the selection
           // is changed and synced only when the flag is false.
           if (companion.m_9236_().f_46443_) return false;

           player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
                IPlayerData data = (IPlayerData) cap;

                // The selection is copied into a fresh ArrayList, edited there, and handed back
                // whole through setSelectedCompanions.
                List<UUID> newSelection = new ArrayList<>(List.copyOf(data.getSelectedCompanions()));

                if (newSelection.contains(companion.m_20148_())) {
                    // remove is called with a UUID object, so it drops the first equal entry
                    // rather than treating the value as an index.
                    newSelection.remove(companion.m_20148_());
                    player.m_5661_(Component.m_237113_("Removed " + companion.m_6302_() + " from your selected list."), true);
                    // The colour is passed as the text String.valueOf gives for the java.awt.Color
                    // object.
                    companion.updateNameColor(String.valueOf(Color.WHITE));
                } else {
                    newSelection.add(companion.m_20148_());
                    player.m_5661_(Component.m_237113_("Added " + companion.m_6302_() + " to your selected list."), true);
                    companion.updateNameColor(String.valueOf(Color.GREEN));
                }

                data.setSelectedCompanions(newSelection);
                
                CompoundTag syncTag = data.serializeNBT();
                // The packet target is the hitting player, cast to ServerPlayer, and it carries
                // the full serialized data rather than just the changed UUID.
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), new SyncPlayerDataPacket(syncTag));
            });

            // True is returned for any companion hit past the flag check, even if the capability
            // is absent and ifPresent runs nothing.
            return true;
        }

        return false;
    }
}
