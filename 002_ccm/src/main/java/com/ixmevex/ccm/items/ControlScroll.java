/*
 * Gathers companions onto the item and then copies them into the player's data. Using the item on
 * a CompanionPlayer with player.m_6144_() true adds a Companions entry (UUID, ID, Name) to the
 * held stack, skipping any UUID already present. Using it on a block with m_6144_() false reads
 * those UUIDs into the PLAYER_DATA_CAP capability as the selected companions. It then sends a
 * SyncPlayerDataPacket with the serialized data to that player. The stack's NBT is the hand-off
 * between the two actions, and the tooltip shows what it holds.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControlScroll extends Item {

    public ControlScroll(Properties properties) {
        super(properties);
    }

    @NotNull
    @Override
    public InteractionResult m_6880_(@NotNull ItemStack stack,
                                                  @NotNull Player player,
                                                  @NotNull LivingEntity targetEntity,
                                                  @NotNull InteractionHand hand) {
        // Runs only when the player's level has f_46443_ false and m_6144_() is true. Every other
        // case, including a target that is not a CompanionPlayer, returns PASS.
        if (player.m_9236_().f_46443_) return InteractionResult.PASS;
        if (!player.m_6144_()) return InteractionResult.PASS;

        if (targetEntity instanceof CompanionPlayer companion) {
            UUID uuid = companion.m_20148_();
            int id = companion.m_19879_();
            String name = companion.m_7755_().getString();

            // The entry is written to the stack found in the given hand through m_21120_, not to
            // the stack parameter.
            ItemStack itemstack = player.m_21120_(hand);
            addCompanionEntry(player, itemstack, uuid, id, name);

            // Log what was just added to the item
            System.out.println("Final ItemStack tag: " + stack.m_41783_());

            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();

        if (player == null || level.f_46443_) return InteractionResult.PASS;
        // This path runs only with m_6144_() false; the other case is left to other handling
        // through PASS.
        if (player.m_6144_()) return InteractionResult.PASS;

        ItemStack stack = context.m_43722_();
        CompoundTag scrollTag = stack.m_41784_();
        ListTag companionList = scrollTag.m_128437_("Companions", 10); // CompoundTag list

        System.out.println("All entries in this item: " + scrollTag.m_128423_("Companions"));

        player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
            IPlayerData data = cap;
            List<UUID> newSelection = new ArrayList<>();

            // Entries without a UUID are skipped, so the selection can be shorter than the stored
            // list; with no entries, the selection becomes an empty list.
            for (int i = 0; i < companionList.size(); i++) {
                CompoundTag entry = companionList.m_128728_(i);
                if (entry.m_128403_("UUID")) {
                    newSelection.add(entry.m_128342_("UUID"));
                }
            }

            // The selection is set before serializeNBT, so the packet carries the updated list,
            // sent only to this player through PacketDistributor.PLAYER.
            data.setSelectedCompanions(newSelection);

            // Sync new data to client
            CompoundTag syncTag = data.serializeNBT();
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new SyncPlayerDataPacket(syncTag)
            );
        });

        // The count is the size of the stored list, including entries skipped for lacking a UUID.
        // It is shown even when the capability is absent.
        player.m_5661_(Component.m_237113_("Imported " + companionList.size() + " companions into your player data."), true);

        player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .ifPresent(cap -> {
                    List<UUID> uuids = cap.getSelectedCompanions();
                    System.out.println("[DEBUG] PlayerData – selected companions: " + uuids);
                });

        return InteractionResult.CONSUME;
    }

    private void addCompanionEntry(Player player, ItemStack itemstack, UUID uuid, int id, String name) {
        CompoundTag tag = itemstack.m_41784_();
        // Reuses the stored list only if the key holds a list tag (type 9), else starts a fresh
        // one. A matching UUID ends the method with a message and no write.
        ListTag list = tag.m_128425_("Companions", 9) ? tag.m_128437_("Companions", 10) : new ListTag();

        for (Tag t : list) {
            CompoundTag existing = (CompoundTag) t;
            if (existing.m_128403_("UUID") && existing.m_128342_("UUID").equals(uuid)) {
                player.m_5661_(Component.m_237113_("Companion already added."), true);
                return;
            }
        }

        // Each entry stores the UUID, the numeric id and the name string. The tooltip reads ID and
        // Name, while the block-use import reads only UUID.
        CompoundTag entry = new CompoundTag();
        entry.m_128362_("UUID", uuid);
        entry.m_128405_("ID", id);
        entry.m_128359_("Name", name);
        list.add(entry);

        tag.m_128365_("Companions", list);
        itemstack.m_41751_(tag); // Ensure the modified tag is set back

        player.m_5661_(Component.m_237113_("Added companion: " + name), true);
        System.out.println("Entry wanting to add: " + entry);
        System.out.println("list wanting to add: " + list);
        System.out.println("Tag wanting to add: " + tag.m_128423_("Companions"));

        // When m_20194_() is non-null, a task is passed to its execute(...) that reads the tag
        // back from m_21205_() for logging. It stops at once if that stack is a different object
        // from the one just written.
        if (player.m_20194_() != null) {
            player.m_20194_().execute(() -> {
                ItemStack current = player.m_21205_(); // or hand depending on usage
                if (current != itemstack) return; // ensure it hasn't been swapped

                CompoundTag checkTag = current.m_41783_();
                System.out.println("DEBUG AFTER 1 TICK:");
                System.out.println("Item: " + current);
                System.out.println("Tag on scroll: " + (checkTag != null ? checkTag : "null"));
                if (checkTag != null && checkTag.m_128441_("Companions")) {
                    System.out.println("Companion list: " + checkTag.m_128437_("Companions", 10));
                } else {
                    System.out.println("No companion tag found after 1 tick.");
                }
            });
        }
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();

        // Lists up to four entries as "name (ID: n)"; with six stored, four lines appear, then
        // "...and 2 more". A stack without the Companions key shows the two descriptive lines
        // instead.
        if (tag != null && tag.m_128441_("Companions")) {
            ListTag list = tag.m_128437_("Companions", 10);
            int size = list.size();
            int shown = Math.min(size, 4);

            for (int i = 0; i < shown; i++) {
                CompoundTag entry = list.m_128728_(i);
                String name = entry.m_128461_("Name");
                int id = entry.m_128451_("ID");
                tooltip.add(Component.m_237113_("- " + name + " (ID: " + id + ")"));
            }

            if (size > 4) {
                tooltip.add(Component.m_237113_("...and " + (size - 4) + " more").m_130940_(ChatFormatting.GRAY));
            }

            tooltip.add(Component.m_237113_("Shift-right-click to clear").m_130940_(ChatFormatting.ITALIC));
        } else {
            tooltip.add(Component.m_237113_("No companions added."));
            tooltip.add(Component.m_237113_("Allows selection of groups of companions for commands (however, not needed for military groups!)"));
        }
    }
}
