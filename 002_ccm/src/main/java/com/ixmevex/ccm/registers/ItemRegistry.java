/*
 * Registers every item of the mod on one deferred register and two creative tabs on a second, and
 * register(bus) attaches both to the event bus. Each item field holds a supplier that builds the
 * Item with its own properties only when the item registry fires. The tab suppliers fill their
 * contents in lambdas that run when the tab contents are built, reading the item fields, the block
 * registrars and the signed books from BeginnerBooks. Those lambdas therefore depend on the items
 * and blocks they read being registered by the time the tabs are filled.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.GUI.BeginnerBooks;
import com.ixmevex.ccm.items.AreaScroll;
import com.ixmevex.ccm.items.ArenaScroll;
import com.ixmevex.ccm.items.BlankBlueprintItem;
import com.ixmevex.ccm.items.CollectorScroll;
import com.ixmevex.ccm.items.ControlScroll;
import com.ixmevex.ccm.items.DeliveryOrderScroll;
import com.ixmevex.ccm.items.DeliveryScroll;
import com.ixmevex.ccm.items.EmptyScroll;
import com.ixmevex.ccm.items.FeastInviteLetter;
import com.ixmevex.ccm.items.FoodOrderScroll;
import com.ixmevex.ccm.items.GatePlacerItem;
import com.ixmevex.ccm.items.HangoutScroll;
import com.ixmevex.ccm.items.HolyCupItem;
import com.ixmevex.ccm.items.HomeFoodLedgerScroll;
import com.ixmevex.ccm.items.HomeScroll;
import com.ixmevex.ccm.items.JobScroll;
import com.ixmevex.ccm.items.LordhallScroll;
import com.ixmevex.ccm.items.PatrolScroll;
import com.ixmevex.ccm.items.PlotAssignerItem;
import com.ixmevex.ccm.items.PortfolioItem;
import com.ixmevex.ccm.items.RoadMarkerItem;
import com.ixmevex.ccm.items.RoyalAppleItem;
import com.ixmevex.ccm.items.RoyalScepterItem;
import com.ixmevex.ccm.items.RoyalSwordItem;
import com.ixmevex.ccm.items.SaplingOrderScroll;
import com.ixmevex.ccm.items.SeedOrderScroll;
import com.ixmevex.ccm.items.SledgeHammer;
import com.ixmevex.ccm.items.TournamentInviteLetter;
import com.ixmevex.ccm.items.TownFoodStoreScroll;
import com.ixmevex.ccm.items.TownKey;
import com.ixmevex.ccm.items.TownMapItem;
import com.ixmevex.ccm.items.WallPositionScroll;
import com.ixmevex.ccm.items.WikiBookItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    /**
     * Shared by the item fields below and by registerBlockItem, so all of them end up under the
     * same namespace.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "crafty_companions_mod");

    /**
     * Holds the two tabs declared below; neither tab is created until the tab registry fires after
     * register(bus).
     */
    public static DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "crafty_companions_mod");

    /**
     * Both deferred registers must be attached before their registry events fire. The fields they
     * hold are already populated at this point, because calling this static method first
     * initialises the class and runs every register call in the field initialisers.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        CREATIVE_MODE_TABS.register(bus);
    }
    /**
     * The block supplier is read inside the item supplier, so the block is resolved only when the
     * item registry fires, which Forge does after blocks are registered. Calls must happen before
     * that event, since a deferred register throws on entries added after it has fired, and
     * reusing a name already taken, such as royal_scepter, also makes the register call throw.
     */
    public static void registerBlockItem(String name, Supplier<Block> blockSupplier) {
        ITEMS.register(name, () -> new BlockItem(blockSupplier.get(), new Item.Properties()));
    }

    // Items below are declared later, so they are referenced through the class name
    public static final RegistryObject<CreativeModeTab> ccm_tab_items = CREATIVE_MODE_TABS.register("ccm_tab_items", () -> CreativeModeTab.builder()
            .m_257737_(() -> new ItemStack(Items.f_42616_))
            .m_257941_(Component.m_237115_("ccm_tab_items.ccm"))
            .m_257501_((parameters, output) -> {
                // The three signed books are built anew by BeginnerBooks each time this lambda
                // runs, and they appear first because the tab shows entries in the order they are
                // added here.
                output.m_246342_(BeginnerBooks.createSignedBook("Ruling 101 vol I: Starters guide", BeginnerBooks.createHouseBookPagesTag(9)));
                output.m_246342_(BeginnerBooks.createSignedBook("Ruling 101 vol II: Jobs & You", BeginnerBooks.createJobBookPagesTag(3)));
                output.m_246342_(BeginnerBooks.createSignedBook("Ruling 101 vol III: Boss Around", BeginnerBooks.createCommandBookPagesTag(6)));

                // Each get() resolves a registered item. It works even though the fields are
                // declared further down, because this lambda runs only after item registration.
                // Every item field in this class is listed here once, and a new item must be added
                // to this list by hand to appear in the tab.
                output.m_246326_(ItemRegistry.holy_cup_item.get());
                output.m_246326_(ItemRegistry.royal_scepter.get());
                output.m_246326_(ItemRegistry.royal_apple.get());
                output.m_246326_(ItemRegistry.royal_sword.get());
                output.m_246326_(ItemRegistry.wiki_book.get());
                output.m_246326_(ItemRegistry.town_key.get());
                output.m_246326_(ItemRegistry.town_map.get());
                output.m_246326_(ItemRegistry.road_marker_item.get());
                output.m_246326_(ItemRegistry.manual_plot_assigner.get());
                output.m_246326_(ItemRegistry.sledge_hammer_item.get());
                output.m_246326_(ItemRegistry.lordhall_scroll.get());
                output.m_246326_(ItemRegistry.home_scroll.get());
                output.m_246326_(ItemRegistry.home_foodledger_scroll.get());
                output.m_246326_(ItemRegistry.town_food_store_scroll.get());
                output.m_246326_(ItemRegistry.gate_placer_item.get());
                output.m_246326_(ItemRegistry.wall_position_scroll.get());
                output.m_246326_(ItemRegistry.blank_blue_print.get());
                output.m_246326_(ItemRegistry.portfolio_item.get());
                output.m_246326_(ItemRegistry.empty_scroll.get());
                output.m_246326_(ItemRegistry.control_scroll.get());
                output.m_246326_(ItemRegistry.job_scroll.get());
                output.m_246326_(ItemRegistry.area_scroll.get());
                output.m_246326_(ItemRegistry.hangout_scroll.get());
                output.m_246326_(ItemRegistry.delivery_scroll.get());
                output.m_246326_(ItemRegistry.collector_scroll.get());
                output.m_246326_(ItemRegistry.delivery_order_scroll.get());
                output.m_246326_(ItemRegistry.food_order_scroll.get());
                output.m_246326_(ItemRegistry.patrol_scroll.get());
                output.m_246326_(ItemRegistry.arena_scroll.get());
                output.m_246326_(ItemRegistry.tournament_invite_letter.get());
                output.m_246326_(ItemRegistry.feast_invite_letter.get());
                output.m_246326_(ItemRegistry.sapling_order_scroll.get());
                output.m_246326_(ItemRegistry.seed_order_scroll.get());
            })
            .m_257652_()
    );

    /**
     * The block tab adds the two looms first, then every carpet, then every museum painting, each
     * group in the order its registrar returns it.
     */
    public static final RegistryObject<CreativeModeTab> ccm_tab_blocks = CREATIVE_MODE_TABS.register("ccm_tab_blocks", () -> CreativeModeTab.builder()
            .m_257737_(() -> new ItemStack(Items.f_42110_))
            .m_257941_(Component.m_237115_("ccm_tab_blocks.ccm"))
            .m_257501_((parameters, output) -> {

                output.m_246326_(BlockRegistrar.CARPET_LOOM.get());
                output.m_246326_(BlockRegistrar.PAINTING_LOOM.get());

                // Each carpet block is resolved only now, inside the tab lambda, after block
                // registration.
                for (RegistryObject<Block> blockObj : BlockRegistrar.getAllCarpets()) {
                    Block block = blockObj.get();
                    // The Item obtained from the block is added only when it is non-null, so a
                    // block that yields null is skipped instead of being passed on to the tab.
                    Item blockItem = block.m_5456_();

                    if (blockItem != null) {
                        output.m_246326_(blockItem);
                    }
                }
                // This is the same painting list that BlockEntityRegistrar passes to the museum
                // painting block entity type, so each painting block both shares that type and
                // appears in this tab.
                for (RegistryObject<Block> blockObj : MuseumPaintingRegistrar.getAllPaintingBlocks()) {
                    Block block = blockObj.get();
                    Item blockItem = block.m_5456_();

                    if (blockItem != null) {
                        output.m_246326_(blockItem);
                    }
                }
            })
            .m_257652_()
    );

    /**
     * From here down, each supplier creates a fresh Item.Properties. m_41487_ is given 1 for every
     * item except empty_scroll and holy_cup_item, which are given 64.
     */
    public static final RegistryObject<Item> royal_scepter =
            ITEMS.register("royal_scepter", () -> new RoyalScepterItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> royal_apple =
            ITEMS.register("royal_apple", () -> new RoyalAppleItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Typed as RegistryObject<SwordItem> rather than Item, so get() yields a SwordItem without a
     * cast, and RoyalSwordItem must extend SwordItem for this to compile. Only this item and
     * town_key chain m_41486_.
     */
    public static final RegistryObject<SwordItem> royal_sword =
            ITEMS.register("royal_sword", () -> new RoyalSwordItem(new Item.Properties().m_41487_(1).m_41503_(2031).m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * Each field here has the same name as the id string it registers. Changing the string changes
     * the item's id, while renaming the field also means updating the tab listing above, which
     * reads the fields directly.
     */
    public static final RegistryObject<Item> area_scroll =
            ITEMS.register("area_scroll", () -> new AreaScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> hangout_scroll = ITEMS.register("hangout_scroll",
            () -> new HangoutScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> delivery_scroll =
            ITEMS.register("delivery_scroll", () -> new DeliveryScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> collector_scroll =
            ITEMS.register("collector_scroll", () -> new CollectorScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> job_scroll =
            ITEMS.register("job_scroll", () -> new JobScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> control_scroll =
            ITEMS.register("control_scroll", () -> new ControlScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Rarity.RARE is used only by lordhall_scroll, home_scroll, home_foodledger_scroll and
     * town_key. The royal items are EPIC, holy_cup_item and the last three items are COMMON, and
     * the rest are UNCOMMON.
     */
    public static final RegistryObject<Item> lordhall_scroll =
            ITEMS.register("lordhall_scroll", () -> new LordhallScroll(new Item.Properties().m_41487_(1).m_41503_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> home_scroll =
            ITEMS.register("home_scroll", () -> new HomeScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> home_foodledger_scroll = ITEMS.register("home_foodledger_scroll",
            () -> new HomeFoodLedgerScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> delivery_order_scroll =
            ITEMS.register("delivery_order_scroll", () -> new DeliveryOrderScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * empty_scroll is the only scroll given 64 for m_41487_; every other scroll is given 1.
     */
    public static final RegistryObject<Item> empty_scroll =
            ITEMS.register("empty_scroll", () -> new EmptyScroll(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));

    /**
     * town_key is the only item that chains setNoRepair, and like lordhall_scroll it passes 1 to
     * m_41503_.
     */
    public static final RegistryObject<Item> town_key =
            ITEMS.register("town_key", () -> new TownKey(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE).m_41503_(1).m_41486_().setNoRepair()));

    public static final RegistryObject<Item> town_map =
            ITEMS.register("town_map", () -> new TownMapItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> patrol_scroll =
            ITEMS.register("patrol_scroll", () -> new PatrolScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> arena_scroll =
            ITEMS.register("arena_scroll", () -> new ArenaScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> tournament_invite_letter =
            ITEMS.register("tournament_invite_letter", () -> new TournamentInviteLetter(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> feast_invite_letter =
            ITEMS.register("feast_invite_letter", () -> new FeastInviteLetter(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * holy_cup_item is the only item here that combines 64 for m_41487_ with an m_41503_ value,
     * here 255.
     */
    public static final RegistryObject<Item> holy_cup_item =
            ITEMS.register("holy_cup_item", () -> new HolyCupItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON).m_41503_(255)));

    public static final RegistryObject<Item> food_order_scroll =
            ITEMS.register("food_order_scroll", () -> new FoodOrderScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> wiki_book =
            ITEMS.register("wiki_book", () -> new WikiBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> road_marker_item =
            ITEMS.register("road_marker_item", () -> new RoadMarkerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> manual_plot_assigner =
            ITEMS.register("manual_plot_assigner", () -> new PlotAssignerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> town_food_store_scroll =
            ITEMS.register("town_food_store_scroll", () -> new TownFoodStoreScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> gate_placer_item =
            ITEMS.register("gate_placer_item", () -> new GatePlacerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> wall_position_scroll =
            ITEMS.register("wall_position_scroll", () -> new WallPositionScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> sapling_order_scroll =
            ITEMS.register("sapling_order_scroll", () -> new SaplingOrderScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> seed_order_scroll =
            ITEMS.register("seed_order_scroll", () -> new SeedOrderScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * The last three items share one property chain: a value of 1 for m_41487_, Rarity.COMMON, and
     * 3000 passed to m_41503_.
     */
    public static final RegistryObject<Item> sledge_hammer_item =
            ITEMS.register("sledge_hammer_item", () -> new SledgeHammer(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON).m_41503_(3000)));

    public static final RegistryObject<Item> blank_blue_print =
            ITEMS.register("blank_blue_print", () -> new BlankBlueprintItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON).m_41503_(3000)));

    public static final RegistryObject<Item> portfolio_item =
            ITEMS.register("portfolio_item", () -> new PortfolioItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON).m_41503_(3000)));
}
