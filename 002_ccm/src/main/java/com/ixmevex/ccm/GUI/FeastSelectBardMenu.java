/*
 * Menu that carries a copy of a scroll item stack and a list of bards, meaning companions inside
 * the town at the player's position whose job name is "bard" in any letter case. The server
 * constructor builds the list from TownData. The client constructor reads the stack and then the
 * list from a buffer. getBards supplies the list to the selection screen, and selectBard writes
 * the chosen bard's UUID and name into the stored stack's tag.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.MenuRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public class FeastSelectBardMenu extends AbstractContainerMenu {
    private final Player player;
    private final ItemStack scrollStack;
    private List<BardData> bards;

    // Constructor for server-side
    public FeastSelectBardMenu(int id, Inventory inv, ItemStack scrollStack) {
        super(MenuRegistry.FEAST_SELECT_BARD_MENU.get(), id);
        this.player = inv.f_35978_;
        this.scrollStack = scrollStack.m_41777_();
        
        // The list is built only when f_46443_ of the level is false. Otherwise bards stays null
        // until the client constructor assigns it, and getBards covers that null case.
        if (!player.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) player.m_9236_();
            TownData townData = TownData.get(serverLevel);
            Town town = townData.getTownAt(player.m_20183_());
            if (town != null) {
                AABB townBoundary = town.boundary;
                // Only CompanionPlayer entities inside the town's boundary box are checked, and
                // the comparison ignores case, so "bard", "Bard" and "BARD" all match.
                this.bards = serverLevel.m_45976_(CompanionPlayer.class, townBoundary)
                    .stream()
                    .filter(c -> c.getJob().getJobName().equalsIgnoreCase("bard"))
                    .map(c -> new BardData(c.m_20148_(), c.m_7755_()))
                    .collect(Collectors.toList());
            } else {
                // When no town is found, an empty list is stored instead of leaving bards null.
                this.bards = Collections.emptyList();
            }
        }
    }

    // Constructor for client-side
    public FeastSelectBardMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The delegated constructor reads the stack first, so the sender must write the stack
        // before the bard list. Each list entry is read as a UUID followed by a name.
        this(id, inv, buf.m_130267_());
        this.bards = buf.m_236845_(b -> new BardData(b.m_130259_(), b.m_130238_()));
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        return true;
    }

    public List<BardData> getBards() {
        // Returns an empty list while bards is null, so callers never receive null.
        return bards != null ? bards : Collections.emptyList();
    }

    public void selectBard(UUID bardUUID, String bardName) {
        // The tag keys are BardUUID and BardName; a second call overwrites both.
        CompoundTag tag = scrollStack.m_41784_();
        tag.m_128362_("BardUUID", bardUUID);
        tag.m_128359_("BardName", bardName);
    }

    public static class BardData {
        private final UUID uuid;
        private final Component name;

        public BardData(UUID uuid, Component name) {
            this.uuid = uuid;
            this.name = name;
        }

        public UUID getUUID() {
            return uuid;
        }

        public Component getName() {
            return name;
        }
    }
}
