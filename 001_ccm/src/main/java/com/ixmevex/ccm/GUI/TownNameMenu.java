/*
 * Container menu with no slots whose only job is to carry the player who opened a town-naming
 * screen. The first constructor takes that player directly. The buffer constructor reads an entity
 * id and looks it up in the level of the inventory's owner.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class TownNameMenu extends AbstractContainerMenu {
    private final Player player;

    public TownNameMenu(int id, Inventory playerInv, Player player) {
        super((MenuType) MenuRegistry.TOWN_NAME_MENU.get(), id);
        this.player = player;
    }

    public TownNameMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        this(id, playerInv, resolvePlayerFromBuf(playerInv, buf));
    }

    /**
     * Reads exactly one int, so whoever opens the menu must write the entity id first as an int. A
     * missing id or a non-player entity falls back to the inventory's own player.
     */
    private static Player resolvePlayerFromBuf(Inventory inv, FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        Entity entity = inv.f_35978_.m_9236_().m_6815_(entityId);
        if (entity instanceof Player p) {
            return p;
        }
        return inv.f_35978_;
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
