/*
 * Container behind the merchant screen, with no item slots. It keeps the town UUID and merchant
 * entity id it was built with and returns the shared CraftyTrade.TRADES list. It holds a treasury
 * balance that stays 0 until something sets it. It stays usable only while the merchant entity can
 * be found, passes m_6084_, and is within 8 blocks of the player.
 */
package com.ixmevex.ccm.towndata.trading;

import com.ixmevex.ccm.registers.MenuRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class CraftyMerchantMenu extends AbstractContainerMenu {
    private final UUID townId;
    private final int merchantEntityId;

    private long treasuryBalance = 0L;

    public CraftyMerchantMenu(int windowId, Inventory playerInv, UUID townId, int merchantEntityId) {
        super((MenuType<?>) MenuRegistry.CRAFTY_MERCHANT_MENU.get(), windowId);
        this.townId = townId;
        this.merchantEntityId = merchantEntityId;
    }

    public UUID getTownId() { return townId; }
    public List<CraftyTrade> getTrades() { return CraftyTrade.TRADES; }
    /**
     * CraftyMerchantScreen reads this value to show the balance and to decide which trade buttons
     * are enabled.
     */
    public void setTreasuryBalance(long balance) { this.treasuryBalance = balance; }

    public long getTreasuryBalance() {
        return this.treasuryBalance;
    }

    @Override @NotNull
    public ItemStack m_7648_(@NotNull Player player, int index) {
        // Returns the empty stack for every index, because there are no slots to move items
        // between.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        Entity merchant = player.m_9236_().m_6815_(merchantEntityId);
        // The squared distance is compared with 8 * 8 = 64. For example, a player 7 blocks away
        // gives 49 and passes.
        return merchant != null && merchant.m_6084_() && player.m_20280_(merchant) <= 8.0 * 8.0;
    }
}
