package com.ixmevex.ccm.example;

import com.ixmevex.ccm.combatsys.HotbarToggleHandler;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.items.FoodOrderScroll;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GotoAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.partytime.Feast;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;
import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.MenuRegistry;
import com.ixmevex.ccm.registers.RecipeRegistry;
import com.ixmevex.ccm.registers.SoundRegistrar;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The mod as the start joins it: loaded once, then driven by input lines as a player drives it. */
class StartTest {
    static final Start start = new Start();

    @BeforeAll
    static void load() throws Exception {
        start.load();
    }

    /** Each test begins with no screen open and an empty inventory. */
    @BeforeEach
    void emptyHanded() {
        run("close");
        start.player.m_150109_().m_6211_();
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

    @Test
    void loadingRegistersTheModsContent() {
        assertEquals(ItemRegistry.town_key.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("crafty_companions_mod", "town_key")));
        assertEquals(BlockRegistrar.CARPET_LOOM.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crafty_companions_mod", "carpet_loom")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(EntityTypeRegistry.COMPANION_PLAYER.getId()));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(MenuRegistry.COMPANION_MENU.getId()));
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(RecipeRegistry.ADD_TO_SCROLL.getId()));
        assertFalse(SoundRegistrar.SOUND_EVENTS.getEntries().isEmpty());
        SoundRegistrar.SOUND_EVENTS.getEntries().forEach(sound -> assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(sound.getId())));

        start.player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(ItemRegistry.town_key.get()));
        ModNetworking.sendToServer(new SetTownNamePacket("Relay"));
        assertEquals("Relay", start.player.m_21205_().m_41783_().m_128461_("TownName"), "a network message reaches its handler");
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
        start.player.m_6034_(x + 10.5, 64, z + 10.5);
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

    /** A road marked on the ground and finished by a sneaking jump's swing; a shift+right-click on the town map renames it. */
    @Test
    void aRoadMarkedOnTheGroundIsAddedAndRenamedOnTheTownMap() {
        Town town = foundTown("Roadham", 200, 200);
        String marked = run("use road_marker_item on 202 63 202", "use road_marker_item on 208 63 202", "swing road_marker_item sneaking jumping");
        assertTrue(marked.contains("Added road!"), marked);

        String renamed = run("use town_map", "mouse 145 36 right shift", "type Main Street", "key ENTER");
        assertTrue(renamed.contains("[screen] opened TownMapScreen"), renamed);
        assertTrue(town.getRoads().get(0).name.endsWith("Main Street"), renamed); // typed after the name the box shows
        run("close");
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

    /** A monster's target goal picks the companion nearby; it walks up to it and hits it. */
    @Test
    void aZombieGoesForACompanionAndHitsIt() {
        CompanionPlayer companion = companion(400, 400);
        int zombie = joined(run("spawn minecraft:zombie 410 64 400"), "minecraft:zombie");
        run("tick 60");
        start.overworld.m_6815_(zombie).m_146870_();
        assertTrue(companion.m_21223_() < companion.m_21233_(), "hit by the zombie");
    }

    /** A deliveryman empties its collection chest into its drop-off chest, 25 blocks away, in the morning. */
    @Test
    void aDeliverymanCarriesItsCollectionChestsItemsToItsDropOffChest() {
        CompanionPlayer deliveryman = companion(505, 508);
        run("use minecraft:chest on 495 63 500", "use minecraft:chest on 520 63 500");
        BlockPos from = new BlockPos(495, 64, 500), to = new BlockPos(520, 64, 500);
        ((ChestBlockEntity) start.overworld.m_7702_(from)).m_6836_(0, new ItemStack(Items.f_42416_, 10));
        deliveryman.addCollectionContainerPos(from);
        deliveryman.addDumpingContainerPos(to);
        nextDayAt(100);
        deliveryman.setJob("Deliveryman");
        run("tick 300");
        assertTrue(((ChestBlockEntity) start.overworld.m_7702_(from)).m_7983_());
        assertEquals(10, ((ChestBlockEntity) start.overworld.m_7702_(to)).m_8020_(0).m_41613_());
    }

    /** Soldiers of a town with a tournament walk to its lobby; the day's all-vs-all takes them from there, counts the hits and sends the beaten one back. */
    @Test
    void soldiersWalkToTheTournamentLobbyAndTheBeatenFighterIsSentBack() {
        Town town = new Town("Lists", new AABB(560, -64, 560, 640, 320, 640), Level.f_46428_);
        TownData.get(start.overworld).addTown(town);
        List<BlockPos> melee = List.of(new BlockPos(601, 63, 601), new BlockPos(609, 63, 601), new BlockPos(601, 63, 609), new BlockPos(609, 63, 609));
        ArenaPlot arena = new ArenaPlot(new AABB(600, 63, 600, 610, 63, 610), melee, List.of(new BlockPos(601, 63, 605), new BlockPos(609, 63, 605)),
                new AABB(620, 63, 620, 624, 63, 624), new AABB(570, 63, 570, 574, 63, 574), List.of(new BlockPos(605, 63, 612)));
        TownData.get(start.overworld).addWholePlot("Lists", arena);
        Tournament tournament = new Tournament(start.overworld, arena);
        tournament.addGameTypeForDay(1, Tournament.TourneyGameTypes.ALL_VS_ALL);
        tournament.addPriceForDay(1, Items.f_42415_);
        tournament.daysRemainingTotal = 1;
        nextDayAt(3000);
        FeastAndTournamentTracker.getInstance().registerTournament(town.uuid, tournament);
        List<CompanionPlayer> soldiers = List.of(companion(590, 600), companion(594, 600));
        soldiers.forEach(s -> s.setJob("Soldier"));
        run("tick"); // a new soldier stands battle-ready
        soldiers.forEach(s -> s.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT)); // as the "workday" order sets it

        run("tick 200");
        AABB lobby = arena.lobbyArea.m_82363_(1.0, 5.0, 1.0);
        soldiers.forEach(s -> assertTrue(lobby.m_82390_(s.m_20182_()), "in the lobby: " + s.m_20182_()));
        run("tick 4000"); // the game starts 2400 ticks after the tournament, then rounds are fought
        List<CompanionPlayer> sentBack = soldiers.stream().filter(s -> lobby.m_82390_(s.m_20182_())).toList();
        assertEquals(1, sentBack.size());
        assertTrue(sentBack.get(0).m_21223_() > 9.0F, "healed, then hit: " + sentBack.get(0).m_21223_());
        assertNotEquals(sentBack.get(0).m_7755_().getString(), tournament.getWinnerName());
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

    @Test
    void anOperatorCommandIsRefusedToAPlayerWithoutThePermission() {
        CommandSourceStack plainPlayer = new CommandSourceStack(message -> {}, start.overworld, start.player.m_20182_(),
                new Vec2(0, 0), start.player, start.server, 0);
        assertThrows(CommandSyntaxException.class, () -> start.dispatcher.execute("ccm town remove Oakvale", plainPlayer));
        assertTrue(run("/ccm town remove Nowhere").contains("result"), "an operator reaches the command");
    }

    @Test
    void chunkLoadLimitRefusesABadAmount() {
        assertTrue(run("/ccm chunkload setlimit lots").contains("Expected integer"));
        assertTrue(run("/ccm chunkload setlimit -3").contains("must not be less than 0"));
        String status = run("/ccm chunkload setlimit 7", "/ccm chunkload status");
        assertTrue(status.contains("Limit: 7"), status);
    }

    @Test
    void theBattleMenuSelectsArchersByKeysAndOpensTheFirstOrders() {
        String selected = run("key X", "key F2");
        assertTrue(selected.contains("[CombatTab] Selected Unit Type: ARCHERS"), selected);
        run("key 1");
        assertTrue(HotbarToggleHandler.isSubmenuActive());
        assertEquals(0, HotbarToggleHandler.getSubmenuIndex());
        run("key X");
        assertFalse(HotbarToggleHandler.isInCombatMenu());
    }
}
