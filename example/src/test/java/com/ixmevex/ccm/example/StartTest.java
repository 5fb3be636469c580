package com.ixmevex.ccm.example;

import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.companion.CompanionAttackWhitelist;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.gates.GateSavedData;
import com.ixmevex.ccm.invasion.InvasionSavedData;
import com.ixmevex.ccm.items.FoodOrderScroll;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GotoAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.music.DirectOggPlayer;
import com.ixmevex.ccm.partytime.Feast;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.util.MountAndLanceUtil;
import com.ixmevex.ccm.walls.WallPositionData;
import com.ixmevex.ccm.walls.WallPositionEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The mod as the start joins it: loaded once, then driven by input lines as a player drives it; the game ends last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    static final Start start = new Start();

    @BeforeAll
    static void load() throws Exception {
        start.load();
    }

    /** Each test begins with no screen open, at the spawn facing south, and an empty inventory. */
    @BeforeEach
    void emptyHanded() {
        run("close", "move 0.5 64 0.5 0 0");
        for (int i = 0; i < start.player.m_150109_().m_6643_(); i++) start.player.m_150109_().m_6836_(i, ItemStack.f_41583_);
    }

    /** Runs input lines through the start and returns what it printed. */
    static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) start.run(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Founds a town with a new town key over x..x+20, z..z+20 on the ground, the player standing in its middle. */
    static Town foundTown(String name, int x, int z) {
        String founding = run(
                "use town_key on " + x + " 63 " + z + " sneaking",
                "use town_key on " + (x + 20) + " 63 " + (z + 20) + " sneaking",
                "use town_key on " + (x + 10) + " 63 " + (z + 10) + " sneaking",
                "type " + name,
                "click Confirm",
                "use town_key on " + (x + 10) + " 63 " + (z + 10) + " sneaking jumping");
        assertTrue(founding.contains("Town '" + name + "' created."), founding);
        run("move " + (x + 10.5) + " 64 " + (z + 10.5));
        return TownData.get(start.overworld).getTown(name);
    }

    /** The id of the entity of that type that joined last, from what the start printed. */
    static int joined(String printed, String type) {
        Matcher m = Pattern.compile("\\[entity\\] " + type + " #(\\d+) joined").matcher(printed);
        int id = -1;
        while (m.find()) id = Integer.parseInt(m.group(1));
        assertTrue(id > 0, printed);
        return id;
    }

    @Test
    void aTownFoundedWithTheKeyAnswersTownCommandsIsSavedAndIsRemovedByThreeShiftLeftClicks() {
        assertNotNull(foundTown("Oakvale", 100, 100));
        assertTrue(run("/ccm town here").contains("Town: Oakvale"));
        String saved = run("save");
        assertTrue(saved.contains("town_data"), saved);

        String removed = run("swing town_key sneaking", "swing town_key sneaking", "swing town_key sneaking");
        assertTrue(removed.contains("Town 'Oakvale' has been removed."), removed);
        assertNull(TownData.get(start.overworld).getTown("Oakvale"));
    }

    /** A villager anointed with the royal sword (a plain right-click is the villager's trading); the apple selects it. */
    @Test
    void aVillagerAnointedWithTheSwordIsSelectedByTheAppleAndKeepsItsSelectionOverARespawn() {
        int villager = joined(run("spawn minecraft:villager 3 64 3"), "minecraft:villager");
        run("use royal_sword on #" + villager);
        assertNotNull(start.overworld.m_6815_(villager), "a plain right-click trades");

        String anointed = run("use royal_sword on #" + villager + " sneaking");
        assertTrue(anointed.contains("Villager anointed into Companion!"), anointed);
        int companion = joined(anointed, "crafty_companions_mod:companion_player");
        String name = start.overworld.m_6815_(companion).m_7755_().getString();

        String selected = run("swing royal_apple on #" + companion, "/ccm companion getSkills", "respawn", "/ccm companion getSkills");
        assertTrue(selected.contains("to your selected list"), selected);
        assertEquals(2, selected.split("Skills for " + name).length - 1, selected);
        assertEquals(List.of(start.overworld.m_6815_(companion).m_20148_()), start.minecraft.f_91074_
                .getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).map(IPlayerData::getSelectedCompanions).orElse(List.of()),
                "the client's respawned player has the data too");
    }

    /** Time drives a selected jobless companion to its chill spot; the chat order screen (ctrl+T) sends it to the player. */
    @Test
    void ticksGiveAJoblessCompanionItsChillGoalAndTheOrderScreenSendsItHere() {
        int villager = joined(run("spawn minecraft:villager 5 64 5"), "minecraft:villager");
        int id = joined(run("use royal_sword on #" + villager + " sneaking"), "crafty_companions_mod:companion_player");
        CompanionPlayer companion = (CompanionPlayer) start.overworld.m_6815_(id);
        run("swing royal_apple on #" + id);
        assertTrue(MobTickManager.getGoals(companion).stream().noneMatch(g -> g instanceof UpdatedGoChillAction));
        run("tick 40");
        assertTrue(MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof UpdatedGoChillAction));

        assertFalse(run("key T").contains("ModChatCmdGui"), "a plain T is the game's chat");
        String ordered = run("key T ctrl", "type gohere", "key ENTER");
        assertTrue(ordered.contains("[screen] opened ModChatCmdGui") && ordered.contains("[screen] closed ModChatCmdGui"), ordered);
        assertTrue(MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof GotoAction), ordered);
    }

    /** A job written on a job scroll (its screen), put into the companion's order slot in its inventory screen. */
    @Test
    void aJobScrollInTheOrderSlotGivesTheCompanionItsJob() {
        int villager = joined(run("spawn minecraft:villager 7 64 7"), "minecraft:villager");
        int id = joined(run("use royal_sword on #" + villager + " sneaking"), "crafty_companions_mod:companion_player");
        run("use job_scroll", "type Lumberjack", "click Submit");
        String opened = run("use royal_apple on #" + id);
        assertTrue(opened.contains("[screen] opened CompanionInventoryScreen"), opened);
        int scroll = 63 + slotOf(ItemRegistry.job_scroll.get()); // the player's hotbar: the menu's last row
        run("slot " + scroll, "slot 27", "close");
        assertEquals("lumberjack", ((CompanionPlayer) start.overworld.m_6815_(id)).getJob().getJobName());
    }

    /** A soldier handed a bow and an iron chestplate in its inventory screen (shift-clicks) wears the armour and is an archer. */
    @Test
    void aSoldierGivenABowAndIronArmourInItsInventoryIsAnArcher() {
        int villager = joined(run("spawn minecraft:villager 9 64 9"), "minecraft:villager");
        int id = joined(run("use royal_sword on #" + villager + " sneaking"), "crafty_companions_mod:companion_player");
        CompanionPlayer companion = (CompanionPlayer) start.overworld.m_6815_(id);
        run("use job_scroll", "type Soldier", "click Submit", "give minecraft:bow", "give minecraft:iron_chestplate", "use royal_apple on #" + id);
        run("slot " + (63 + slotOf(ItemRegistry.job_scroll.get())), "slot 27", "slot " + (63 + slotOf(Items.f_42411_)) + " shift",
                "slot " + (63 + slotOf(Items.f_42469_)) + " shift", "close");
        assertEquals(CombatMenuManager.UnitType.ARCHERS, companion.getUnitType());
        assertEquals(Items.f_42469_, companion.m_6844_(EquipmentSlot.CHEST).m_41720_());
    }

    /**
     * A road marked on the ground and finished by a sneaking jump's swing; the town map keeps the map it was sent,
     * and opened again from it, a shift+right-click renames the road.
     */
    @Test
    void aRoadMarkedOnTheGroundIsAddedAndRenamedOnTheTownMap() {
        Town town = foundTown("Roadham", 200, 200);
        String marked = run("use road_marker_item on 202 63 202", "use road_marker_item on 208 63 202", "swing road_marker_item sneaking jumping");
        assertTrue(marked.contains("Added road!"), marked);

        run("use town_map", "close");
        ItemStack map = start.minecraft.f_91074_.m_21205_();
        assertTrue(map.m_41782_() && map.m_41783_().m_128441_("MapPixels"), "the client's map caches what it was sent");
        String renamed = run("use town_map", "mouse 145 36 right shift", "type Main Street", "key ENTER");
        assertTrue(renamed.contains("[screen] opened TownMapScreen"), renamed);
        assertTrue(town.getRoads().get(0).name.endsWith("Main Street"), renamed); // typed after the name the box shows
        run("close");
    }

    /** The wall scroll records where the player stands and which way they face, at each place they move to. */
    @Test
    void theWallScrollRecordsEachPositionAndFacingThePlayerMovesTo() {
        run("use wall_position_scroll", "say A", "move 10.5 64 10.5 90 0", "use wall_position_scroll",
                "tick 20", "move 20.5 64 -4.5 180 0", "use wall_position_scroll", "move 0.5 64 0.5 0 0");
        assertEquals(List.of(new WallPositionEntry(new BlockPos(10, 64, 10), Direction.WEST),
                        new WallPositionEntry(new BlockPos(20, 64, -5), Direction.NORTH)),
                WallPositionData.fromStack(start.player.m_21205_()).entries());
    }

    /** The food order scroll's screen asks for the recipe, then the amount; the order goes onto the held scroll. */
    @Test
    void theFoodOrderScreenWritesAnOrderOntoTheScroll() {
        run("use food_order_scroll", "type Stew", "click Confirm", "type 5", "click Confirm Amount");
        List<FoodOrderScroll.OrderEntry> orders = FoodOrderScroll.getOrders(start.player.m_21205_());
        assertEquals(1, orders.size());
        assertEquals("Stew", orders.get(0).recipeName);
        assertEquals(5, orders.get(0).amount);
    }

    /** A right-click on a bed in a town under attack is a refused sleep. */
    @Test
    void sleepingInATownUnderAttackIsRefused() {
        Town town = foundTown("Bedford", 300, 300);
        InvasionSavedData.TownInvasionState invasion = InvasionSavedData.get(start.overworld).getOrCreate(town.uuid);
        invasion.active = true; // the horde is in the town
        String slept = run("use minecraft:red_bed on 312 63 310", "use minecraft:stick on 312 64 310");
        invasion.active = false; // no horde walks here: the night it would hold is not kept for the other tests
        assertTrue(slept.contains("[chat] You can't sleep — the town is under attack!"), slept);
        assertFalse(start.player.m_5803_());
    }

    /** The painting loom's scroll buttons page through the paintings it weaves from a painting and a gold ingot. */
    @Test
    void thePaintingLoomsScrollButtonsChangeItsOutput() {
        String opened = run("use painting_loom on 40 63 40", "give minecraft:painting", "give minecraft:gold_ingot", "use minecraft:stick on 40 64 40");
        assertTrue(opened.contains("[screen] opened PaintingLoomScreen"), opened);
        int painting = 34 + slotOf(net.minecraft.world.item.Items.f_42487_), gold = 34 + slotOf(net.minecraft.world.item.Items.f_42417_); // the hotbar: the menu's last row
        run("slot " + painting + " shift", "slot " + gold + " shift");
        List<net.minecraft.world.inventory.Slot> shown = start.minecraft.f_91074_.f_36096_.f_38839_; // the client's copy of the menu
        Item first = shown.get(2).m_7993_().m_41720_(), second = shown.get(3).m_7993_().m_41720_(); // the first two woven
        assertNotEquals(first, second);
        run("click v");
        assertEquals(second, shown.get(2).m_7993_().m_41720_());
        run("click ^");
        assertEquals(first, shown.get(2).m_7993_().m_41720_());
        run("close");
    }

    /** Crafting takes the grid's items from the inventory; the royal scepter stays as the recipe's catalyst. */
    @Test
    void craftingAnEmptyScrollKeepsTheScepter() {
        String crafted = run("give minecraft:paper", "give royal_scepter", "craft minecraft:paper royal_scepter");
        assertTrue(crafted.contains(": crafty_companions_mod:empty_scroll"), crafted);
        assertTrue(slotOf(ItemRegistry.royal_scepter.get()) >= 0);
    }

    /** The player's inventory slot that holds the item, or -1. */
    static int slotOf(Item item) {
        for (int i = 0; i < 36; i++) if (start.player.m_150109_().m_8020_(i).m_41720_() == item) return i;
        return -1;
    }

    /** A companion anointed from a villager spawned at x 64 z. */
    static CompanionPlayer companion(int x, int z) {
        int villager = joined(run("spawn minecraft:villager " + x + " 64 " + z), "minecraft:villager");
        return (CompanionPlayer) start.overworld.m_6815_(joined(run("use royal_sword on #" + villager + " sneaking"), "crafty_companions_mod:companion_player"));
    }

    /** The clock set to that time of the next day, as /time set does. */
    static void nextDayAt(long timeOfDay) {
        start.overworld.m_8615_((start.overworld.m_46468_() / 24000 + 1) * 24000 + timeOfDay);
    }

    /**
     * A town with an arena at x..x+10 on both axes (stable at x+20, lobby at x-30) and a one-day tournament of that
     * game there, registered at the start of a new day.
     */
    static Tournament tournamentDay(String name, int x, Tournament.TourneyGameTypes game) {
        Town town = new Town(name, new AABB(x - 40, -64, x - 40, x + 40, 320, x + 40), Level.f_46428_);
        TownData.get(start.overworld).addTown(town);
        List<BlockPos> melee = List.of(new BlockPos(x + 1, 63, x + 1), new BlockPos(x + 9, 63, x + 1), new BlockPos(x + 1, 63, x + 9), new BlockPos(x + 9, 63, x + 9));
        ArenaPlot arena = new ArenaPlot(new AABB(x, 63, x, x + 10, 63, x + 10), melee, List.of(new BlockPos(x + 1, 63, x + 5), new BlockPos(x + 9, 63, x + 5)),
                new AABB(x + 20, 63, x + 20, x + 24, 63, x + 24), new AABB(x - 30, 63, x - 30, x - 26, 63, x - 26), List.of(new BlockPos(x + 5, 63, x + 12)));
        TownData.get(start.overworld).addWholePlot(name, arena);
        Tournament tournament = new Tournament(start.overworld, arena);
        tournament.addGameTypeForDay(1, game);
        tournament.addPriceForDay(1, Items.f_42415_);
        tournament.daysRemainingTotal = 1;
        nextDayAt(3000);
        FeastAndTournamentTracker.getInstance().registerTournament(town.uuid, tournament);
        return tournament;
    }

    /** A monster's target goal picks the companion nearby; it walks up to it and hits it. */
    @Test
    void aZombieGoesForACompanionAndHitsIt() {
        CompanionPlayer companion = companion(400, 400);
        int zombie = joined(run("spawn minecraft:zombie 410 64 400"), "minecraft:zombie");
        run("tick 60");
        start.overworld.m_6815_(zombie).m_146870_();
        assertTrue(companion.m_21223_() < companion.m_21233_(), "hit by the zombie");
    }

    /** A deliveryman empties its collection chest, filled through its menu, into its drop-off chest in the morning. */
    @Test
    void aDeliverymanCarriesItsCollectionChestsItemsToItsDropOffChest() {
        worker("Deliveryman", 1050, 1000, "1040 63 1010", "1045 63 1015", List.of());
        run("give minecraft:iron_ingot 10", "use minecraft:stick on 1045 64 1000");
        run("slot " + menuSlot(27, Items.f_42416_) + " shift", "close");
        run("tick 300");
        assertEquals(0, inChest(1045, 64, 1000, "iron_ingot"));
        assertEquals(10, inChest(1047, 64, 1000, "iron_ingot"));
    }

    /** The open menu's slot that shows the player's inventory slot holding the item, the player's slots coming after the menu's first n. */
    static int menuSlot(int n, Item item) {
        int i = slotOf(item);
        return n + (i < 9 ? 27 + i : i - 9);
    }

    /** How many of the item the chest whose block is at x y z holds. */
    static int inChest(int x, int y, int z, String item) {
        ChestBlockEntity chest = (ChestBlockEntity) start.overworld.m_7702_(new BlockPos(x, y, z));
        int count = 0;
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_41720_() == minecraft(item)) count += chest.m_8020_(i).m_41613_();
        return count;
    }

    static Item minecraft(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", name));
    }

    /**
     * A worker as the player sets one up at x 64 z: a chest at x-5 filled with its tools through the chest's menu,
     * a drop-off chest at x-3, the job written on a job scroll and given by a sneaking right-click; the working area
     * between two clicked blocks (the area scroll), the chests (collection and delivery scrolls) and any further
     * scrolls go through its order slot one after another. The clock stands early in the next morning.
     */
    static CompanionPlayer worker(String job, int x, int z, String corner1, String corner2, List<Item> orders, String... tools) {
        CompanionPlayer worker = companion(x, z);
        int id = worker.m_19879_();
        run("use minecraft:chest on " + (x - 5) + " 63 " + z, "use minecraft:chest on " + (x - 3) + " 63 " + z);
        for (String tool : tools) run("give minecraft:" + tool);
        run("use minecraft:stick on " + (x - 5) + " 64 " + z);
        for (String tool : tools) run("slot " + menuSlot(27, minecraft(tool)) + " shift");
        run("close", "use job_scroll", "type " + job, "click Submit", "use job_scroll on #" + id + " sneaking",
                "use area_scroll on " + corner1, "use area_scroll on " + corner2,
                "use collector_scroll on " + (x - 5) + " 64 " + z + " sneaking", "use delivery_scroll on " + (x - 3) + " 64 " + z + " sneaking",
                "use royal_apple on #" + id);
        List<Item> scrolls = new ArrayList<>(List.of(ItemRegistry.area_scroll.get(), ItemRegistry.collector_scroll.get(), ItemRegistry.delivery_scroll.get()));
        scrolls.addAll(orders);
        for (Item scroll : scrolls) {
            int slot = menuSlot(36, scroll);
            run("slot " + slot, "slot 27", "slot 27", "slot " + slot); // into the order slot, and back
        }
        run("close");
        nextDayAt(100);
        return worker;
    }

    /** A lumberjack fetches its axe from the chest, fells the tree in its area and takes the logs to its drop-off chest. */
    @Test
    void aLumberjackFetchesItsAxeFellsTheTreeAndDeliversTheLogs() {
        run("use minecraft:oak_log on 815 63 810", "use minecraft:oak_log on 815 64 810", "use minecraft:oak_log on 815 65 810");
        worker("Lumberjack", 800, 800, "810 63 808", "825 63 813", List.of(), "iron_axe");
        run("tick 4000"); // it delivers when its early morning is over
        for (int y = 64; y <= 66; y++) assertTrue(start.overworld.m_8055_(new BlockPos(815, y, 810)).m_60795_(), "felled at y " + y);
        assertEquals(0, inChest(795, 64, 800, "iron_axe"));
        assertEquals(3, inChest(797, 64, 800, "oak_log"));
    }

    /** A lumberjack whose first collection chest stands out of its reach, on a pillar, gives up on it and fetches its axe from the next. */
    @Test
    void aLumberjackSkipsACollectionChestItCannotReachAndFetchesItsAxeFromTheNext() {
        run("use minecraft:stone on 840 63 845", "use minecraft:stone on 840 64 845", "use minecraft:stone on 840 65 845",
                "use minecraft:chest on 840 66 845", "use collector_scroll on 840 67 845 sneaking");
        CompanionPlayer lumberjack = worker("Lumberjack", 850, 850, "855 63 855", "860 63 860", List.of(), "iron_axe");
        run("tick 3000");
        assertEquals(0, inChest(845, 64, 850, "iron_axe"));
        assertEquals(minecraft("iron_axe"), lumberjack.m_21205_().m_41720_());
    }

    /** A crop farmer fetches its hoe, harvests the ripe wheat, replants it from the seeds it yields and delivers the wheat. */
    @Test
    void aCropFarmerHarvestsTheRipeWheatReplantsItAndDeliversTheWheat() {
        run("give minecraft:wheat_seeds 32 offhand", "use seed_order_scroll", "tick 40", "use seed_order_scroll on 902 63 900", "tick 40",
                "use seed_order_scroll on 906 63 903", "give minecraft:bone_meal 8");
        for (int x = 902; x <= 903; x++) {
            run("break " + x + " 63 900", "use minecraft:farmland on " + x + " 62 900", "use minecraft:wheat_seeds on " + x + " 63 900");
            for (int i = 0; i < 4; i++) run("use minecraft:bone_meal on " + x + " 64 900"); // ripe: 2 to 5 ages a time
        }
        worker("Cropfarmer", 900, 880, "902 64 900", "906 63 903", List.of(ItemRegistry.seed_order_scroll.get()), "iron_hoe");
        run("tick 1000");
        assertEquals(2, inChest(897, 64, 880, "wheat"));
        for (int x = 902; x <= 903; x++) {
            BlockState crop = start.overworld.m_8055_(new BlockPos(x, 64, 900));
            assertEquals(Blocks.f_50092_, crop.m_60734_(), "replanted at x " + x);
            assertEquals(0, crop.m_61143_(BlockStateProperties.f_61409_));
        }
    }

    /** A demolitionist fetches its shovel and pickaxe, clears the dirt and stone in its area and delivers them. */
    @Test
    void aDemolitionistClearsItsAreaAndDeliversTheBlocks() {
        run("use minecraft:dirt on 951 63 951", "use minecraft:dirt on 952 63 951", "use minecraft:dirt on 951 64 951",
                "use minecraft:stone on 951 63 952", "use minecraft:stone on 952 63 952", "use minecraft:stone on 952 64 952");
        worker("Demolitionist", 950, 940, "951 64 951 west", "952 65 952", List.of(), "iron_shovel", "iron_pickaxe");
        run("tick 1000");
        for (BlockPos pos : BlockPos.m_121990_(new BlockPos(951, 64, 951), new BlockPos(952, 65, 952))) assertTrue(start.overworld.m_8055_(pos).m_60795_(), "cleared: " + pos);
        assertEquals(3, inChest(947, 64, 940, "dirt"));
        assertEquals(3, inChest(947, 64, 940, "stone"));
    }

    /** Soldiers of a town with a tournament walk to its lobby; the day's all-vs-all takes them from there, counts the hits and sends the beaten one back. */
    @Test
    void soldiersWalkToTheTournamentLobbyAndTheBeatenFighterIsSentBack() {
        Tournament tournament = tournamentDay("Lists", 600, Tournament.TourneyGameTypes.ALL_VS_ALL);
        List<CompanionPlayer> soldiers = List.of(companion(590, 600), companion(594, 600));
        soldiers.forEach(s -> s.setJob("Soldier"));
        run("tick"); // a new soldier stands battle-ready
        soldiers.forEach(s -> s.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT)); // as the "workday" order sets it

        run("tick 200");
        AABB lobby = new AABB(570, 63, 570, 574, 63, 574).m_82363_(1.0, 5.0, 1.0);
        soldiers.forEach(s -> assertTrue(lobby.m_82390_(s.m_20182_()), "in the lobby: " + s.m_20182_()));
        String fought = run("tick 4000"); // the game starts 2400 ticks after the tournament, then rounds are fought
        Matcher beaten = Pattern.compile("teleporting to lobby: (\\S+)").matcher(fought);
        String lastBeaten = null;
        while (beaten.find()) lastBeaten = beaten.group(1);
        assertNotNull(lastBeaten, "a fighter hit down to 9 HP is sent to the lobby");
        assertNotNull(tournament.getWinnerName());
        assertNotEquals(lastBeaten, tournament.getWinnerName());
    }

    /** When the feast starts, each guest walks from where it stands to the seat the feast gave it. */
    @Test
    void feastGuestsWalkToTheirSeats() {
        Town town = new Town("Banquet", new AABB(660, -64, 660, 700, 320, 700), Level.f_46428_);
        TownData.get(start.overworld).addTown(town);
        CompanionPlayer guest = companion(665, 665);
        BlockPos seat = new BlockPos(690, 64, 680);
        Feast feast = new Feast(false, null, null, null, null, false);
        feast.setFeastLocation(new BlockPos(688, 64, 680));
        feast.setParticipantsPositions(Map.of(guest.m_20148_(), seat));
        nextDayAt(3000);
        FeastAndTournamentTracker.getInstance().registerFeast(town.uuid, feast); // launches at once
        try {
            run("tick 200");
            assertTrue(guest.m_20183_().m_123331_(seat) < 4.0, "at the seat: " + guest.m_20182_());
        } finally {
            FeastAndTournamentTracker.getInstance().removeFeast(town.uuid);
        }
    }

    /**
     * A wild horse ridden again and again grows tolerant and keeps its rider, tamed; the mount order sends the companion onto it.
     * Made a soldier on it, it is cavalry: the battle menu's hold order (F3, 1 1) takes it, riding, to the ground 40 blocks ahead.
     */
    @Test
    void aHorseTamedByRidingItIsMountedByTheCompanionOnTheOrder() {
        CompanionPlayer companion = companion(740, 740);
        int horse = joined(run("swing royal_apple on #" + companion.m_19879_(), "spawn minecraft:horse 745 64 740"), "minecraft:horse");
        for (int i = 0; i < 21; i++) run("use minecraft:stick on #" + horse, "tick"); // each try throws the rider off, till one tames it
        Entity tamed = start.overworld.m_6815_(horse);
        run("use minecraft:stick sneaking", "tick", "key T ctrl", "type mount", "key ENTER", "tick 60");
        assertSame(tamed, companion.m_20202_());
        run("use job_scroll", "type Soldier", "click Submit", "use job_scroll on #" + companion.m_19879_() + " sneaking",
                "key X", "key F3", "move 740.5 64 738.5 0 2.32", "key 1", "key 1", "tick 200");
        assertSame(tamed, companion.m_20202_());
        assertTrue(companion.m_20183_().m_123331_(new BlockPos(740, 65, 776)) < 9.0, "at the spot: " + companion.m_20182_());
    }

    @Test
    void chunkLoadStatusShowsTheLimitSet() {
        String status = run("/ccm chunkload setlimit 7", "/ccm chunkload status");
        assertTrue(status.contains("Limit: 7"), status);
    }

    /** A gate's closed blocks can't be broken; a gate left half-placed is removed when the player logs out at the end. */
    @Test
    @Order(Integer.MAX_VALUE) // the game ends: the shared start takes no more lines
    void aHalfPlacedGateWithstandsBreakingAndIsRemovedWhenThePlayerLogsOut() {
        String placed = run("use gate_placer_item on 300 63 300", "swing gate_placer_item on 302 63 300", "break 301 63 300", "break 303 63 300");
        assertTrue(placed.contains("at 301, 63, 300: it stays") && placed.contains("at 303, 63, 300: broken"), placed);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            start.quit();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("[start] Dev logged out") && printed.toString().contains("wooden_gates"), printed.toString());
        assertNull(GateSavedData.get(start.overworld).getGateAt(new BlockPos(301, 63, 300)));
    }

    /** The town screen's Build, a house: the front, then two corners, marked where the player looks; the zone is the town's plot. */
    @Test
    void aConstructionZoneIsMarkedFromTheTownScreensBuild() {
        Town town = foundTown("Builderby", 500, 500);
        run("key Z", "mouse 213 120 middle", "click Build", "click House", "mouse 213 120 middle",
                "move 511.5 64 506.5 0 90", "mouse 213 120", "move 508.5 64 508.5 0 90", "mouse 213 120",
                "move 515.5 64 515.5 0 90", "mouse 213 120", "close");
        assertTrue(town.getPlots().stream().anyMatch(p -> p instanceof ConstructionZonePlot z
                && z.area.equals(new AABB(508, 64, 508, 516, 65, 516))), town.getPlots().toString());
    }

    /** All units (F6), the attack modes (5), "Attack all" (1) reach the player's soldier; so does "Hold fire" (3, 2). */
    @Test
    void ordersChosenInTheBattleMenuReachTheSoldiers() {
        int villager = joined(run("spawn minecraft:villager 11 64 11"), "minecraft:villager");
        int id = joined(run("use royal_sword on #" + villager + " sneaking"), "crafty_companions_mod:companion_player");
        CompanionPlayer soldier = (CompanionPlayer) start.overworld.m_6815_(id);
        run("use job_scroll", "type Soldier", "click Submit", "use job_scroll on #" + id + " sneaking", "tick");
        run("key X", "key F6", "key 5", "key 1", "tick"); // an order is given as its key is let go
        assertEquals(CompanionAttackWhitelist.AttackMode.ATTACK_ALL, soldier.getAttackMode());
        assertTrue(soldier.isAllowedToFire());
        run("key X", "key 3", "key 2", "tick");
        assertFalse(soldier.isAllowedToFire());
    }

    /** While the battle menu is on, a chest's screen does not open. */
    @Test
    void containerScreensStayShutWhileTheBattleMenuIsOn() {
        run("use minecraft:chest on 13 63 13", "key X");
        assertFalse(run("use minecraft:stick on 13 64 13").contains("[screen] opened"));
        run("key X", "close");
        assertTrue(run("use minecraft:stick on 13 64 13").contains("[screen] opened ContainerScreen"));
    }

    /** Escape opens the pause screen, which pauses the bard's music that plays; closing the screen resumes it. */
    @Test
    void thePauseScreenPausesTheMusicAndClosingItResumesIt() {
        List<String> music = new ArrayList<>(); // what the playing music is told (the placeholder songs are silent)
        DirectOggPlayer.setActivePlayer(new DirectOggPlayer() {
            @Override public void pause() { music.add("pause"); }
            @Override public void resume() { music.add("resume"); }
        });
        try {
            String paused = run("key ESCAPE");
            assertTrue(paused.contains("[screen] opened PauseScreen"), paused);
            assertEquals(List.of("pause"), music);
            run("close");
            assertEquals(List.of("pause", "resume"), music);
        } finally {
            DirectOggPlayer.setActivePlayer(null);
        }
    }

    /** The riding and lancing skills a player has earned reach the client and stay with the player over a respawn. */
    @Test
    void aPlayersRidingAndLancingSkillsReachTheClientAndStayOverARespawn() {
        MountAndLanceUtil.setPlayerSkillRiding(start.player, 20);
        MountAndLanceUtil.setPlayerSkillLancing(start.player, 30);
        assertEquals(20, MountAndLanceUtil.getPlayerSkillRiding(start.minecraft.f_91074_), "the client's copy");
        run("respawn");
        assertEquals(20, MountAndLanceUtil.getPlayerSkillRiding(start.player));
        assertEquals(30, MountAndLanceUtil.getPlayerSkillLancing(start.player));
    }

    /** A home scroll marked in a town, put into the order slot of a companion standing outside it, makes the companion a resident there. */
    @Test
    void aHomeScrollInTheOrderSlotMakesTheCompanionAResidentOfTheTownOfItsHome() {
        Town town = foundTown("Green Hill", 900, 900);
        CompanionPlayer companion = companion(930, 930);
        run("use home_scroll on 905 63 905", "use home_scroll on 903 63 903", "use home_scroll on 908 63 908");
        run("use royal_apple on #" + companion.m_19879_());
        String given = run("slot " + (63 + slotOf(ItemRegistry.home_scroll.get())), "slot 27", "close");
        assertEquals(new BlockPos(905, 63, 905), companion.getHomePos(), given);
        assertEquals(town.uuid, companion.getHomeTownUUID(), given);
        assertTrue(town.getResidents().contains(companion.m_20148_()), given);
    }

    /** The town map opens for a town whose name has a space, its map image made ready to draw. */
    @Test
    void theTownMapOpensForATownWhoseNameHasASpace() {
        foundTown("Willow Creek", 1000, 1000);
        String opened = run("use town_map");
        assertTrue(opened.contains("[screen] opened TownMapScreen"), opened);
        assertTrue(start.minecraft.m_91097_().textures.keySet().stream().anyMatch(id -> id.m_135815_().startsWith("town_map_willow")), opened);
    }

    /**
     * A joust: the first knight (the player) falls off his horse, so the second knight wins the match and is the day's champion;
     * it wears the day's helmet and keeps the one it wore.
     */
    @Test
    void theKnightWhoStaysInTheSaddleWinsTheJoust() {
        Tournament tournament = tournamentDay("Tiltyard", 900, Tournament.TourneyGameTypes.JOUSTING);
        tournament.getPricesForDay(1).set(0, new ItemStack(Items.f_42468_));
        CompanionPlayer knight = companion(890, 900);
        knight.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42476_));
        knight.setJob("Soldier");
        run("spawn minecraft:horse 921 64 921", "spawn minecraft:horse 923 64 923", "move 872.5 64 872.5");
        run("tick"); // a new soldier stands battle-ready
        knight.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT); // as the "workday" order sets it
        run("tick 2410"); // the game starts 2400 ticks after the tournament; the player, mounted first, gets thrown off
        assertEquals(knight.m_7755_().getString(), tournament.getWinnerName());
        assertEquals(Items.f_42468_, knight.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertFalse(knight.hasItem(item -> item == Items.f_42468_), "the worn prize is not in the inventory too");
        assertTrue(knight.hasItem(item -> item == Items.f_42476_), "the helmet it wore");
    }

    /** The holy cup dropped into fire calls a horde; where its zombies despawn unslain, the horde passes without the starter kit. */
    @Test
    void aHordeWhoseZombiesDespawnUnslainPassesWithoutTheStarterKit() {
        run("move 2000.5 64 2000.5", "use holy_cup_item", "drop into fire");
        List<Zombie> horde = start.overworld.m_6443_(Zombie.class, new AABB(1950, 0, 1950, 2050, 320, 2050), z -> true);
        assertEquals(50, horde.size());
        horde.forEach(Entity::m_146870_); // the player went far away: each despawns
        String passed = run("tick 40");
        assertFalse(passed.contains("HORDE DEFEATED"), passed);
        assertTrue(passed.contains("The horde has passed"), passed);
        assertTrue(start.player.m_150109_().f_35974_.stream().noneMatch(s -> s.m_150930_(ItemRegistry.town_key.get())), "no starter kit");
    }

    /** A red dragon far from the world's origin heads for the sky around the player it hunts, not around the origin. */
    @Test
    void aRedDragonFarFromTheOriginFliesToTheSkyAroundThePlayer() {
        run("move 3000.5 64 3000.5");
        int dragon = joined(run("spawn crafty_companions_mod:red_dragon 3000 100 2950", "tick 2"), "crafty_companions_mod:red_dragon");
        Entity red = start.overworld.m_6815_(dragon);
        Vec3 flight = new Vec3(red.m_20184_().f_82479_, 0, red.m_20184_().f_82481_).m_82541_();
        Vec3 toOrigin = new Vec3(-red.m_20185_(), 0, -red.m_20189_()).m_82541_();
        red.m_146870_();
        assertTrue(flight.m_82553_() > 0.5 && flight.m_82526_(toOrigin) < 0.95, "flies " + flight);
    }
}
