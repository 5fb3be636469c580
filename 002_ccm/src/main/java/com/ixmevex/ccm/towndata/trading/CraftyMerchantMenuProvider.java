/*
 * Builds a CraftyMerchantMenu that carries the town UUID and merchant entity id this record was
 * created with. CraftyMerchantEntity hands one of these to NetworkHooks.openScreen when a player
 * interacts with it.
 */
package com.ixmevex.ccm.towndata.trading;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.NotNull;

public record CraftyMerchantMenuProvider(UUID townId, int merchantEntityId) implements MenuProvider {

    @Override public @NotNull Component m_5446_() {
        // Uses the same text the entity sets as its own name.
        return Component.m_237113_("Crafty Merchant");
    }

    @Override
    public AbstractContainerMenu m_7208_(int windowId, @NotNull Inventory inv, @NotNull Player player) {
        return new CraftyMerchantMenu(windowId, inv, townId, merchantEntityId);
    }
}
