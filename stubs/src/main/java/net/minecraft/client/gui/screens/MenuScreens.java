// Stand-in for Minecraft's MenuScreens (the host): only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen the client opens for a menu type. */
public class MenuScreens {
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.GENERIC_9x3, ContainerScreen::new);
    }

    /** register(type, constructor) */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /**
     * create(type, minecraft, containerId, title): the client's side of the server's opening a menu of a vanilla
     * type: the client's copy of the menu becomes its player's open menu, and its screen opens.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void create(MenuType<?> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor screens = SCREENS.get(type);
        if (screens == null || minecraft.f_91074_ == null) return;
        AbstractContainerMenu menu = type.create(containerId, minecraft.f_91074_.m_150109_());
        minecraft.f_91074_.f_36096_ = menu;
        minecraft.m_91152_(screens.m_96214_(menu, minecraft.f_91074_.m_150109_(), title));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        /** create(menu, inventory, title) */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
