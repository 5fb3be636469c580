/*
 * Declares the mod's items and its two creative tabs on Forge deferred registers, and fills both
 * tabs with entries. Each item field holds a handle whose supplier runs only when Forge fires item
 * registration, so the item constructors run then and not at class load. The tab lambdas read
 * those handles, along with the carpet and painting lists from BlockRegistrar and
 * PaintingRegistrar, so those lists must be filled before a tab's contents are built. register
 * attaches both registers to the event bus. BlockRegistrar adds its block items here through
 * registerBlockItem.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.GUI.BeginnerBooks;
import com.ixmevex.ccm.items.AreaScroll;
import com.ixmevex.ccm.items.ArenaScroll;
import com.ixmevex.ccm.items.CollectorScroll;
import com.ixmevex.ccm.items.ControlScroll;
import com.ixmevex.ccm.items.DeliveryOrderScroll;
import com.ixmevex.ccm.items.DeliveryScroll;
import com.ixmevex.ccm.items.EmptyScroll;
import com.ixmevex.ccm.items.FeastInviteLetter;
import com.ixmevex.ccm.items.HangoutScroll;
import com.ixmevex.ccm.items.HolyCupItem;
import com.ixmevex.ccm.items.HomeFoodLedgerScroll;
import com.ixmevex.ccm.items.HomeScroll;
import com.ixmevex.ccm.items.JobScroll;
import com.ixmevex.ccm.items.LordhallScroll;
import com.ixmevex.ccm.items.PatrolScroll;
import com.ixmevex.ccm.items.RoyalAppleItem;
import com.ixmevex.ccm.items.RoyalScepterItem;
import com.ixmevex.ccm.items.RoyalSwordItem;
import com.ixmevex.ccm.items.TournamentInviteLetter;
import com.ixmevex.ccm.items.TownKey;
import com.ixmevex.ccm.items.TownMapItem;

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
     * Shared by every item field below and by registerBlockItem, so block items and plain items
     * all go out through this one register.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "crafty_companions_mod");

    // in addition to the regular registrar this one below registers the creative tabs
    public static DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "crafty_companions_mod");

    public static void register(IEventBus eventBus) {
        // Without this attach none of the fields below, nor the carpet block items, would reach
        // the game's item registry.
        ITEMS.register(eventBus);
        CREATIVE_MODE_TABS.register(eventBus); // this adds the creative tab into the master list of creative tabs
    }

    public static void registerBlockItem(String name, Supplier<Block> blockSupplier) {
        // blockSupplier.get() sits inside the item supplier, so the block is fetched only when
        // Forge constructs the item; BlockRegistrar passes the carpet name, so
        // "ccm_custom_carpet1" yields an item with that same id.
        ITEMS.register(name, () -> new BlockItem(blockSupplier.get(), new Item.Properties()));
    }

    // first tab intended mainly for scrolls, gear and books while tab 2 is for custom carpets and paintings
    public static final RegistryObject<CreativeModeTab> ccm_tab_items = CREATIVE_MODE_TABS.register(
            "ccm_tab_items", // name of tab
            () -> CreativeModeTab.builder().m_257737_( // m_257737_( is icon which requires ItemStack
                            () -> new ItemStack(Items.f_42616_) // placeholder icon
                    ).m_257941_(Component.m_237115_("ccm_tab_items.ccm")) // translation key of the tab title
                    // Add custom items to tab
                    .m_257501_((pParameters, pOutput) -> {
                        // books to aid new players
                        pOutput.m_246342_(BeginnerBooks.createSignedBook("Ruling 101 vol I: Starters guide", BeginnerBooks.createHouseBookPagesTag(9)));
                        // The three books and the items below are sent to pOutput in call order
                        // every time the tab contents are built, so reordering these calls
                        // reorders the tab.
                        pOutput.m_246342_(BeginnerBooks.createSignedBook("Ruling 101 vol II: Jobs & You", BeginnerBooks.createJobBookPagesTag(3)));
                        pOutput.m_246342_(BeginnerBooks.createSignedBook("Ruling 101 vol III: Boss Around", BeginnerBooks.createCommandBookPagesTag(6)));

                        // here other items for all those systems
                        pOutput.m_246326_(ItemRegistry.holy_cup_item.get());
                        // These fields are declared further down the class, which works only
                        // because this lambda body runs when the tab is built, long after class
                        // init and item registration; calling get() on them any earlier would
                        // fail, since the items would not exist yet.
                        pOutput.m_246326_(ItemRegistry.royal_scepter.get());
                        pOutput.m_246326_(ItemRegistry.royal_apple.get());
                        pOutput.m_246326_(ItemRegistry.royal_sword.get());
                        pOutput.m_246326_(ItemRegistry.town_key.get());
                        pOutput.m_246326_(ItemRegistry.town_map.get());

                            // scrolls start here
                            pOutput.m_246326_(ItemRegistry.empty_scroll.get());
                            // Each scroll here is its own ITEMS field below, so a new scroll needs
                            // both a field and a line in this block before it shows in the tab.
                            pOutput.m_246326_(ItemRegistry.lordhall_scroll.get());
                            pOutput.m_246326_(ItemRegistry.home_scroll.get());
                            pOutput.m_246326_(ItemRegistry.home_foodledger_scroll.get());
                            pOutput.m_246326_(ItemRegistry.area_scroll.get());
                            pOutput.m_246326_(ItemRegistry.hangout_scroll.get());
                            pOutput.m_246326_(ItemRegistry.delivery_scroll.get());
                            pOutput.m_246326_(ItemRegistry.collector_scroll.get());
                            pOutput.m_246326_(ItemRegistry.job_scroll.get());
                            pOutput.m_246326_(ItemRegistry.control_scroll.get());
                            pOutput.m_246326_(ItemRegistry.delivery_order_scroll.get());
                            pOutput.m_246326_(ItemRegistry.patrol_scroll.get());
                            pOutput.m_246326_(ItemRegistry.arena_scroll.get());
                            pOutput.m_246326_(ItemRegistry.tournament_invite_letter.get());
                            pOutput.m_246326_(ItemRegistry.feast_invite_letter.get());
                            // scrolls end here

                    }).m_257652_() // This is what builds the tab
    );

    /**
     * Unlike the items tab, this one is filled from lists built at runtime, so it shows only the
     * carpets and painting items already in REGISTERED_CARPETS and CUSTOM_PAINTING_ITEMS when its
     * contents are generated; if registerAllCarpets never ran, the carpet part is empty.
     */
    public static final RegistryObject<CreativeModeTab> ccm_tab_blocks = CREATIVE_MODE_TABS.register(
            "ccm_tab_blocks",
            () -> CreativeModeTab.builder().m_257737_(() -> new ItemStack(Items.f_42110_)) // placeholder icon
                    .m_257941_(Component.m_237115_("ccm_tab_blocks.ccm"))
                    .m_257501_((pParameters, pOutput) -> {
                        // carpets
                        for (RegistryObject<Block> carpetBlock : BlockRegistrar.REGISTERED_CARPETS) {
                            // The carpet's item is taken from the registered block, not from a
                            // field in this class, because the block items from registerBlockItem
                            // have no fields of their own.
                            Item carpetItem = carpetBlock.get().m_5456_();
                            // A null result is skipped, so a carpet with no item adds nothing to
                            // the tab instead of passing null to pOutput.
                            if (carpetItem != null) {
                                pOutput.m_246326_(carpetItem);
                            }
                        }

                        // paintings
                        for (RegistryObject<Item> paintingItem : PaintingRegistrar.CUSTOM_PAINTING_ITEMS) {
                            // get() runs at tab build time, after item registration, so each
                            // handle already resolves to its item.
                            pOutput.m_246326_(paintingItem.get());
                        }
                    }).m_257652_()
    );



    // registering items from here on
    public static final RegistryObject<Item> royal_scepter = ITEMS.register("royal_scepter",
        () -> new RoyalScepterItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );
    // royal apple
    public static final RegistryObject<Item> royal_apple = ITEMS.register("royal_apple",
            () -> new RoyalAppleItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );
    // royal sword
    public static final RegistryObject<SwordItem> royal_sword = ITEMS.register("royal_sword",
            () -> new RoyalSwordItem(new Item.Properties()
                    .m_41487_(1) // u can have only one of those
                    .m_41503_(2031)
                    .m_41486_()
                    .m_41497_(Rarity.EPIC)
            )
    );



    ///  Important item start here
    public static final RegistryObject<Item> area_scroll = ITEMS.register("area_scroll",
            () -> new AreaScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * The hangout, delivery, collector, job and control scrolls share one property chain with
     * Rarity.UNCOMMON, so they differ only in the item class each supplier constructs.
     */
    public static final RegistryObject<Item> hangout_scroll = ITEMS.register("hangout_scroll",
            () -> new HangoutScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Each supplier builds a new Properties object, so no two items share one builder.
     */
    public static final RegistryObject<Item> delivery_scroll = ITEMS.register("delivery_scroll",
            () -> new DeliveryScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> collector_scroll = ITEMS.register("collector_scroll",
            () -> new CollectorScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> job_scroll = ITEMS.register("job_scroll",
            () -> new JobScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> control_scroll = ITEMS.register("control_scroll",
            () -> new ControlScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Unlike its neighbours, the lordhall scroll also calls m_41503_(1) and is RARE, matching the
     * town key below; the home and food ledger scrolls are RARE without that call.
     */
    public static final RegistryObject<Item> lordhall_scroll = ITEMS.register("lordhall_scroll",
            () -> new LordhallScroll(new Item.Properties().m_41487_(1).m_41503_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> home_scroll = ITEMS.register("home_scroll",
            () -> new HomeScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * The field name uses foodledger, but the registered id string must stay
     * "home_foodledger_scroll" for anything that looks the item up by name.
     */
    public static final RegistryObject<Item> home_foodledger_scroll = ITEMS.register("home_foodledger_scroll",
            () -> new HomeFoodLedgerScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> delivery_order_scroll = ITEMS.register("delivery_order_scroll",
            () -> new DeliveryOrderScroll(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * The empty scroll passes 64 to m_41487_, where every other scroll and letter passes 1.
     */
    public static final RegistryObject<Item> empty_scroll = ITEMS.register("empty_scroll",
            () -> new EmptyScroll(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));

    /**
     * setNoRepair, a Forge properties method, is stacked on the m_41503_(1) and m_41486_ calls
     * that this key shares with the royal sword chain.
     */
    public static final RegistryObject<Item> town_key = ITEMS.register("town_key",
            () -> new TownKey(new Item.Properties()
                    .m_41487_(1) // u can have only one of those
                    .m_41497_(Rarity.RARE)
                    .m_41503_(1)
                    .m_41486_()
                    .setNoRepair() // town key can't be repaired
            ));

    /**
     * The town map, patrol scroll, arena scroll and both invite letters use the plain chain of
     * m_41487_(1) and Rarity.UNCOMMON with no further calls.
     */
    public static final RegistryObject<Item> town_map = ITEMS.register("town_map",
            () -> new TownMapItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.UNCOMMON)
            ));

    /**
     * The chain is split across lines here, but it builds the same properties as the one-line
     * scroll fields above.
     */
    public static final RegistryObject<Item> patrol_scroll = ITEMS.register("patrol_scroll",
            () -> new PatrolScroll(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.UNCOMMON)
            ));

    /**
     * Like every item field, this one is also listed in ccm_tab_items; a field left out of that
     * lambda is still registered but does not appear in the tab.
     */
    public static final RegistryObject<Item> arena_scroll = ITEMS.register("arena_scroll",
            () -> new ArenaScroll(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.UNCOMMON)
            ));

    // invite letter used to invite townsfolk to the tournament
    public static final RegistryObject<Item> tournament_invite_letter = ITEMS.register("tournament_invite_letter",
            () -> new TournamentInviteLetter(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.UNCOMMON)
            ));

    // invite letter for the feast
    public static final RegistryObject<Item> feast_invite_letter = ITEMS.register("feast_invite_letter",
            () -> new FeastInviteLetter(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.UNCOMMON)
            ));

    // holy cup
    public static final RegistryObject<Item> holy_cup_item = ITEMS.register("holy_cup_item",
            () -> new HolyCupItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON).m_41503_(255)));
}
