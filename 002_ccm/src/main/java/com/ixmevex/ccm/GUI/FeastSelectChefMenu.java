/*
 * Menu that stores the opening player and a copy of a scroll item stack, built either directly on
 * the server side or from a buffer on the client. m_7648_ always returns the empty stack, and
 * m_6875_ returns true for any player.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class FeastSelectChefMenu extends AbstractContainerMenu {
    private final Player player;
    private final ItemStack scrollStack;

    public FeastSelectChefMenu(int id, Inventory inv, ItemStack scrollStack) {
        super(MenuRegistry.FEAST_SELECT_CHEF_MENU.get(), id);
        this.player = inv.f_35978_;
        this.scrollStack = scrollStack.m_41777_();
    }

    // Client-side constructor
    public FeastSelectChefMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Only one item stack is read from the buffer, unlike the bard menu, which reads a list
        // after the stack.
        this(id, inv, buf.m_130267_());
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        return true;
    }
}
