/*
 * Declares ten menu types on one deferred register under the mod id, each made by
 * IForgeMenuType.create from a factory that gets the window id, the player's inventory and a
 * buffer of extra data. Nothing is registered until register(bus) hands the deferred register to
 * an event bus, and get() on the RegistryObject fields works only after that registration has run.
 * Seven factories pass the buffer straight to the menu constructor, the two looms ignore it, and
 * the merchant factory reads two values from it.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.GUI.CompanionInventoryMenu;
import com.ixmevex.ccm.GUI.FeastChooseLaunchMenu;
import com.ixmevex.ccm.GUI.FeastSelectBardMenu;
import com.ixmevex.ccm.GUI.FeastSelectChefMenu;
import com.ixmevex.ccm.GUI.FoodOrderMenu;
import com.ixmevex.ccm.GUI.TournamentPlanningMenu;
import com.ixmevex.ccm.GUI.TownNameMenu;
import com.ixmevex.ccm.blocks.CarpetLoomMenu;
import com.ixmevex.ccm.blocks.PaintingLoomMenu;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the menu types (container GUIs) of the Crafty Companions mod.
 *
 * Every type is built with IForgeMenuType, so the client side builds its menu from the
 * extra data that the server wrote in NetworkHooks.openScreen.
 */
public class MenuRegistry {
    /**
     * Each entry's registry name is this namespace plus its path, for example
     * crafty_companions_mod:companion_menu, the same id the client event subscribers use.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "crafty_companions_mod");

    /**
     * The supplier runs when the menu-type registry event fires, not when this class loads, so the
     * MenuType itself exists only after that event.
     */
    public static final RegistryObject<MenuType<CompanionInventoryMenu>> COMPANION_MENU =
            MENUS.register("companion_menu", () -> IForgeMenuType.create(CompanionInventoryMenu::new));

    /**
     * The constructor a factory calls must read exactly what the server wrote to the buffer, in
     * the same order, or the client-side menu gets wrong values.
     */
    public static final RegistryObject<MenuType<TownNameMenu>> TOWN_NAME_MENU =
            MENUS.register("town_name_menu", () -> IForgeMenuType.create(TownNameMenu::new));

    public static final RegistryObject<MenuType<TournamentPlanningMenu>> TOURNAMENT_MENU =
            MENUS.register("tournament_menu", () -> IForgeMenuType.create(TournamentPlanningMenu::new));

    public static final RegistryObject<MenuType<FoodOrderMenu>> FOOD_ORDER_MENU =
            MENUS.register("food_order_menu", () -> IForgeMenuType.create(FoodOrderMenu::new));

    public static final RegistryObject<MenuType<FeastSelectBardMenu>> FEAST_SELECT_BARD_MENU =
            MENUS.register("feast_select_bard_menu", () -> IForgeMenuType.create(FeastSelectBardMenu::new));

    public static final RegistryObject<MenuType<FeastSelectChefMenu>> FEAST_SELECT_CHEF_MENU =
            MENUS.register("feast_select_chef_menu", () -> IForgeMenuType.create(FeastSelectChefMenu::new));

    public static final RegistryObject<MenuType<FeastChooseLaunchMenu>> FEAST_CHOOSE_LAUNCH_MENU =
            MENUS.register("feast_choose_launch_menu", () -> IForgeMenuType.create(FeastChooseLaunchMenu::new));

    // The looms send no extra data
    public static final RegistryObject<MenuType<CarpetLoomMenu>> CARPET_LOOM_MENU =
            MENUS.register("carpet_loom_menu", () -> IForgeMenuType.create((id, inv, buf) -> new CarpetLoomMenu(id, inv)));

    public static final RegistryObject<MenuType<PaintingLoomMenu>> PAINTING_LOOM_MENU =
            MENUS.register("painting_loom_menu", () -> IForgeMenuType.create((id, inv, buf) -> new PaintingLoomMenu(id, inv)));

    // CraftyMerchantEntity writes the town UUID, then the merchant's entity id
    public static final RegistryObject<MenuType<CraftyMerchantMenu>> CRAFTY_MERCHANT_MENU =
            MENUS.register("crafty_merchant_menu", () -> IForgeMenuType.create(
                    (id, inv, buf) -> new CraftyMerchantMenu(id, inv, buf.m_130259_(), buf.readInt())));

    /**
     * Takes the mod event bus, because DeferredRegister adds its entries by listening for the
     * registry event posted on that bus.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
