// Stand-in for Minecraft's ChestBlockEntity (the host): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.state.BlockState;

/** The item slots of a chest, and the menu over them that its block opens. */
public class ChestBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(27, pos, state);
    }

    /** getDisplayName() */
    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.chest");
    }

    /** createMenu(containerId, playerInventory, player): three rows over this chest's slots */
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }
}
