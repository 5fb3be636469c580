// Stand-in for Forge's IForgeMenuType (the host): only the members this mod calls.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    /** A menu type whose client menus are built by the factory from the server's extra data. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        class ForgeMenuType extends MenuType<T> implements IForgeMenuType<T> {
            @Override
            public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
                return factory.create(windowId, playerInv, extraData);
            }
        }
        return new ForgeMenuType();
    }

    /** Builds the client's menu from the extra data (what NetworkHooks.openScreen sends). */
    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);
}
