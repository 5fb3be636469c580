/*
 * Menu that stores the opening player and a copy of a food order scroll item stack, built either
 * directly on the server side or from a buffer on the client. m_7648_ always returns the empty
 * stack, and m_6875_ returns true for any player.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class FoodOrderMenu extends AbstractContainerMenu {
    private final Player player;
    private final ItemStack foodOrderScroll;

    public FoodOrderMenu(int id, Inventory playerInventory, ItemStack foodOrderScroll) {
        super(MenuRegistry.FOOD_ORDER_MENU.get(), id);
        this.player = playerInventory.f_35978_;
        this.foodOrderScroll = foodOrderScroll.m_41777_();
    }

    // Client-side constructor
    public FoodOrderMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The client reads a single item stack from the buffer, so the sender must write exactly
        // that one stack for the two sides to agree.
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
