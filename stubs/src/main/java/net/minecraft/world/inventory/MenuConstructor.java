// Stand-in for Minecraft's MenuConstructor (the host): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    /** createMenu(containerId, playerInventory, player) */
    AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
