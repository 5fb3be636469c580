/*
 * Slot-free menu that holds the opening player and a scroll stack. launchFeast packs the stored
 * scroll with the two day counts into a LaunchFeastPacket and sends it through
 * ModNetworking.sendToServer.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.LaunchFeastPacket;
import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class FeastChooseLaunchMenu extends AbstractContainerMenu {

    private final Player player;
    private final ItemStack scrollStack;

    public FeastChooseLaunchMenu(int id, Inventory inv, ItemStack scrollStack) {
        super(MenuRegistry.FEAST_CHOOSE_LAUNCH_MENU.get(), id);
        this.player = inv.f_35978_;
        this.scrollStack = scrollStack.m_41777_();
    }

    // Client-side constructor for network packet
    public FeastChooseLaunchMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Reads the scroll stack with m_130267_, so the opening side must write that stack as the
        // buffer's first value.
        this(id, inv, buf.m_130267_());
    }

    public ItemStack getScrollStack() {
        return scrollStack;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player pPlayer, int pIndex) {
        // The menu has no slots, so every transfer request returns the empty stack.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player pPlayer) {
        return true; // Always valid; the menu holds no slots
    }

    public void launchFeast(int daysToLaunch, int daysToLast) {
        // Sends only when the player's level has f_46443_ set; otherwise the call does nothing.
        if (player.m_9236_().f_46443_) {
            ModNetworking.sendToServer(new LaunchFeastPacket(scrollStack, daysToLaunch, daysToLast));
        }
    }
}
