// Stand-in for Minecraft's MenuType (the host): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x3: a chest's menu */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(ChestMenu::threeRows);

    private final MenuSupplier<T> constructor;

    /** A type whose client menus are built elsewhere (Forge's IForgeMenuType, from the server's extra data). */
    protected MenuType() {
        this(null);
    }

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** create(containerId, playerInventory): the client's copy of a menu of this type */
    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create(containerId, playerInventory) */
        T create(int containerId, Inventory playerInventory);
    }
}
