package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;
import com.ixmevex.ccm.walls.WallPositionData;
import com.ixmevex.ccm.walls.WallScrollGroupListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ServerChatEvent;

import org.junit.jupiter.api.Test;

/** The town key, and the tools a lord uses inside a town: plot wand, road marker, wall position scroll. */
class TownToolsTest {
    private final Clicks c = new Clicks();

    private Town town() {
        Town town = new Town("Lordsbury", new AABB(0, 0, 0, 40, 200, 40), Level.f_46428_);
        town.setLord(c.w.player.m_20148_());
        TownData.get(c.w.level).addTown(town);
        c.w.player.m_6034_(10, 64, 10);
        return town;
    }

    @Test
    void townKeyFoundsNoTownWithoutANameAndOnlyOneTown() {
        ItemStack key = new ItemStack(ItemRegistry.town_key.get());
        c.w.player.onGround = true;
        c.on(key, new BlockPos(0, 60, 0), true);
        c.on(key, new BlockPos(40, 80, 40), true);
        c.w.player.onGround = false; // jumping
        assertEquals(InteractionResult.FAIL, c.on(key, new BlockPos(5, 64, 5), true), "no name yet");
        ModNetworking.sendToServer(new SetTownNamePacket("Ashford")); // typed into the screen and confirmed
        c.on(key, new BlockPos(5, 64, 5), true);
        assertEquals(InteractionResult.PASS, c.on(key, new BlockPos(5, 64, 5), true), "a locked key founds no second town");
        assertEquals(1, TownData.get(c.w.level).getAllTowns().size());
    }

    private static CompoundTag pos(int x, int y, int z) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", x);
        t.m_128405_("Y", y);
        t.m_128405_("Z", z);
        return t;
    }

    @Test
    void townKeyRefusesAnAreaOverlappingAnotherTown() {
        TownData.get(c.w.level).addTown(new Town("Flatford", new AABB(new BlockPos(0, 64, 0), new BlockPos(40, 64, 40)), Level.f_46428_));
        ItemStack key = new ItemStack(ItemRegistry.town_key.get());
        c.w.player.onGround = true;
        c.on(key, new BlockPos(60, 64, 60), true);
        assertEquals(InteractionResult.FAIL, c.on(key, new BlockPos(30, 64, 30), true));
        assertFalse(key.m_41783_().m_128441_("Pos1"), "the first corner is dropped");

        key.m_41783_().m_128365_("Pos1", pos(5, 64, 5)); // a key filled in before the other town stood
        key.m_41783_().m_128365_("Pos2", pos(50, 70, 50));
        key.m_41783_().m_128359_("TownName", "Latecomer");
        c.w.player.onGround = false;
        assertEquals(InteractionResult.FAIL, c.on(key, new BlockPos(1, 64, 1), true));
        assertNull(TownData.get(c.w.level).getTown("Latecomer"));
    }

    @Test
    void plotWandMakesAPlotFromFourCornersAndRefusesAnOverlap() {
        Town town = town();
        ItemStack wand = new ItemStack(ItemRegistry.manual_plot_assigner.get());
        for (BlockPos p : List.of(new BlockPos(2, 64, 2), new BlockPos(6, 64, 2), new BlockPos(6, 64, 6))) c.on(wand, p, false);
        assertEquals(InteractionResult.FAIL, c.on(wand, new BlockPos(6, 64, 6), false), "the same corner twice");
        c.on(wand, new BlockPos(2, 64, 6), false);
        assertEquals(1, town.getPlots().size());
        TownPlot plot = town.getPlots().get(0);
        assertEquals(new AABB(2, 64, 2, 7, 65, 7), plot.area);
        assertEquals("park", plot.type);

        for (BlockPos p : List.of(new BlockPos(4, 64, 4), new BlockPos(9, 64, 4), new BlockPos(9, 64, 9), new BlockPos(4, 64, 9)))
            c.on(wand, p, false);
        assertEquals(1, town.getPlots().size(), "overlapping plot refused");
        assertFalse(wand.m_41783_().m_128469_("WandData").m_128441_("Corners"), "corners start over");
    }

    @Test
    void plotWandLeftClickResetsItsCorners() {
        ItemStack wand = new ItemStack(ItemRegistry.manual_plot_assigner.get());
        c.on(wand, new BlockPos(2, 64, 2), false);
        for (int i = 0; i < 20; i++) c.w.level.m_8793_(() -> true); // the click's own swing is over
        c.w.player.f_20911_ = true; // swinging: a left-click
        wand.m_41720_().m_6883_(wand, c.w.level, c.w.player, 0, true);
        assertFalse(wand.m_41783_().m_128469_("WandData").m_128441_("Corners"));
    }

    @Test
    void plotWandKeepsItsCornerThroughTheSwingOfTheRightClick() {
        ItemStack wand = c.hold(new ItemStack(ItemRegistry.manual_plot_assigner.get()));
        for (int i = 0; i < 20; i++) c.w.level.m_8793_(() -> true);
        c.on(wand, new BlockPos(2, 64, 2), false);
        c.w.player.m_6674_(InteractionHand.MAIN_HAND); // the server swings the arm for a used click
        for (int i = 0; i < 10; i++) c.w.level.m_8793_(() -> true);
        assertTrue(wand.m_41783_().m_128469_("WandData").m_128441_("Corners"));
    }

    @Test
    void roadMarkerRefusesAirAndASneakingClickClearsItsNodes() {
        town();
        BlockPos n1 = new BlockPos(2, 63, 2);
        c.w.level.m_46597_(n1, Blocks.f_50069_.m_49966_());
        ItemStack stack = new ItemStack(ItemRegistry.road_marker_item.get());
        assertEquals(InteractionResult.FAIL, c.on(stack, new BlockPos(3, 70, 3), false), "air is no node");
        c.on(stack, n1, false);
        c.on(stack, n1, true); // sneaking click clears the nodes; adding pauses for a second
        assertEquals(InteractionResult.FAIL, c.on(stack, n1, false));
    }

    @Test
    void roadMarkerDoesNotReportARefusedRoadAsAdded() {
        Town town = town();
        town.addRoadInternalMethod(new Road(new ArrayList<>(List.of(new BlockPos(2, 63, 10), new BlockPos(30, 63, 10)))));
        BlockPos n1 = new BlockPos(10, 63, 2), n2 = new BlockPos(10, 63, 20); // across that road
        c.w.level.m_46597_(n1, Blocks.f_50069_.m_49966_());
        c.w.level.m_46597_(n2, Blocks.f_50069_.m_49966_());
        RoadMarkerItem marker = (RoadMarkerItem) ItemRegistry.road_marker_item.get();
        ItemStack stack = new ItemStack(marker);
        c.on(stack, n1, false);
        c.on(stack, n2, false);
        c.w.player.shiftKeyDown = true;
        marker.onEntitySwing(stack, c.w.player);
        assertEquals(1, town.getRoads().size());
        assertFalse(c.chat.contains("Added road!"));
    }

    /** The arena scroll's thirteen clicks, then a charged swing while sneaking: the arena goes only to the lord's town. */
    @Test
    void arenaScrollAddsItsArenaToTheTownOnlyForItsLord() {
        Town town = town();
        town.setLord(UUID.randomUUID());
        ArenaScroll item = (ArenaScroll) ItemRegistry.arena_scroll.get();
        ItemStack scroll = new ItemStack(item);
        for (int i = 0; i < 13; i++) c.on(scroll, new BlockPos(2 + i, 63, 2 + (i == 1 ? 8 : 0)), false);
        c.w.player.shiftKeyDown = true;
        c.w.player.f_20911_ = true;
        item.m_6883_(scroll, c.w.level, c.w.player, 0, true);
        assertTrue(town.getPlots().isEmpty(), c.chat.toString());

        town.setLord(c.w.player.m_20148_());
        item.m_6883_(scroll, c.w.level, c.w.player, 0, true);
        assertEquals(1, town.getPlots().size(), c.chat.toString());
    }

    @Test
    void roadMarkerMakesNoRoadOfAnotherPlayersNodes() {
        Town town = town();
        BlockPos n1 = new BlockPos(2, 63, 2), n2 = new BlockPos(20, 63, 2);
        c.w.level.m_46597_(n1, Blocks.f_50069_.m_49966_());
        c.w.level.m_46597_(n2, Blocks.f_50069_.m_49966_());
        RoadMarkerItem marker = (RoadMarkerItem) ItemRegistry.road_marker_item.get();
        c.on(new ItemStack(marker), n1, false);
        c.on(new ItemStack(marker), n2, false);
        ServerPlayer other = new ServerPlayer(c.w.server, c.w.level, "Other"); // has marked nothing
        other.m_6034_(10, 64, 10);
        other.shiftKeyDown = true;
        marker.onEntitySwing(new ItemStack(marker), other);
        assertTrue(town.getRoads().isEmpty());
    }

    @Test
    void foodStoreScrollStoresASingleChestItself() {
        Town town = town();
        BlockPos chest = new BlockPos(5, 64, 5);
        c.w.level.m_46597_(chest, new ChestBlock(BlockBehaviour.Properties.m_284310_()).m_49966_());
        TownFoodStoreScroll item = (TownFoodStoreScroll) ItemRegistry.town_food_store_scroll.get();
        ItemStack scroll = new ItemStack(item);
        c.on(scroll, chest, true);
        for (int i = 0; i < 20; i++) c.w.level.m_8793_(() -> true);
        c.w.player.f_20911_ = true; // swinging while sneaking: the scroll's chests go to the town
        item.m_6883_(scroll, c.w.level, c.w.player, 0, true);
        assertEquals(List.of(chest), town.getGrainStorage());
    }

    @Test
    void wallScrollTakesItsGroupFromChatThenPositionsThenCommitsThemToTheTown() {
        Town town = town();
        WallPositionScroll item = (WallPositionScroll) ItemRegistry.wall_position_scroll.get();
        ItemStack scroll = new ItemStack(item);
        c.air(scroll, false);
        ServerChatEvent typed = new ServerChatEvent(c.w.player, Component.m_237113_("12"));
        WallScrollGroupListener.onChat(typed);
        assertFalse(WallPositionData.fromStack(scroll).hasGroup(), "not a letter");
        WallScrollGroupListener.onChat(new ServerChatEvent(c.w.player, Component.m_237113_("b")));

        c.air(scroll, false);
        assertEquals(InteractionResult.FAIL, c.air(scroll, false), "a short pause between positions");

        for (int i = 0; i < 20; i++) c.w.level.m_8793_(() -> true);
        c.w.player.shiftKeyDown = true;
        c.w.player.f_20911_ = true; // swinging: a sneaking left-click
        item.m_6883_(scroll, c.w.level, c.w.player, 0, true);
        assertEquals(1, town.getWallGroup('B').getEntries().size());
        assertFalse(WallPositionData.fromStack(scroll).hasGroup(), "the scroll is cleared for reuse");
    }
}
