/*
 * Tests the town model through TownData and Town. They cover lookup by position, name and UUID;
 * plot placement rules; road crossing and adjacency; and a full save-and-load round trip through a
 * CompoundTag. Three tests go through game entry points instead: commands registered by posting
 * RegisterCommandsEvent on the Forge bus and run with permission level 4, and the road marker item
 * used on placed blocks. Towns built by the helper all use the same level key, f_46428_.
 */
package com.ixmevex.ccm.towndata;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.items.RoadMarkerItem;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TownDataTest {
    private static Town town(String name, AABB boundary) {
        return new Town(name, boundary, Level.f_46428_);
    }

    /**
     * The nodes are copied into an ArrayList, so the road's node list is mutable, unlike the
     * List.of view.
     */
    private static Road road(String name, BlockPos... nodes) {
        return new Road(new ArrayList<>(List.of(nodes)), name);
    }

    /**
     * Every helper position sits at y 64, so the road and plot checks here differ only in X and Z.
     */
    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    @Test
    void theLordRemovesAPlotByItsUuid() throws Exception {
        TestWorld w = new TestWorld();
        Town avalon = town("Avalon", new AABB(0, 0, 0, 100, 255, 100));
        avalon.setLord(w.player.m_20148_());
        TownData.get(w.level).addTown(avalon);
        TownData.get(w.level).addPlot("Avalon", new AABB(0, 60, 0, 10, 70, 10), "Residential", 0);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Posting the event lets the mod register its commands into this local dispatcher. Without
        // it, the command below would not parse.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // The plot's UUID is read back from the town, since addPlot creates it. The source
        // discards its messages and carries permission level 4.
        dispatcher.execute("ccm town plot remove uuid " + avalon.getPlots().get(0).uuid,
                new CommandSourceStack(m -> {}, w.level, w.player.m_20182_(), new Vec2(0, 0), w.player, w.server, 4));
        assertTrue(avalon.getPlots().isEmpty());
    }

    @Test
    void townsPersist() {
        TownData data = TownData.get(new TestWorld().level);
        Town avalon = town("Avalon", new AABB(0, 0, 0, 100, 255, 100));
        data.addTown(avalon);
        assertTrue(data.addPlot("Avalon", new AABB(0, 60, 0, 10, 70, 10), "Residential", 0x123456));
        ArenaPlot arena = new ArenaPlot(new AABB(20, 60, 0, 40, 70, 20),
                List.of(at(21, 1), at(22, 1), at(23, 1), at(24, 1)), List.of(at(25, 5), at(35, 5)),
                new AABB(20, 60, 20, 25, 70, 25), new AABB(30, 60, 20, 35, 70, 25), List.of(at(39, 19)));
        ConstructionZonePlot zone = new ConstructionZonePlot(new AABB(50, 60, 0, 60, 61, 10), Direction.EAST, PlotType.TAVERN);
        zone.setMayStartBuild(true);
        assertTrue(data.addWholePlot("Avalon", arena));
        assertTrue(data.addWholePlot("Avalon", zone));
        assertTrue(data.addWholePlot("Avalon", new FountainPlot(new AABB(0, 60, 30, 10, 70, 40))));
        assertTrue(data.addWholePlot("Avalon", new ParkPlot(new AABB(20, 60, 30, 40, 70, 40))));
        Road main = road("Main", at(0, 50), at(50, 50));
        Road side = road("Side", at(55, 50), at(55, 80));
        assertTrue(avalon.addRoadInternalMethod(main));
        assertTrue(avalon.addRoadInternalMethod(side));
        // Adjacency is built before saving so the reloaded town's map can be compared with the
        // original's.
        avalon.buildRoadAdjacency();
        UUID resident = UUID.randomUUID();
        avalon.addResident(resident);

        // Saves into an empty tag and loads a new TownData from it, so everything checked below
        // has gone through NBT.
        TownData loaded = TownData.load(data.m_7176_(new CompoundTag()));

        Town back = loaded.getTownByUUID(avalon.uuid);
        // The UUID lookup and the name lookup must return the very same object, not two equal
        // copies.
        assertSame(back, loaded.getTown("Avalon"));
        assertEquals(avalon.plots.get(0).uuid, back.plots.get(0).uuid, "a plain plot keeps its id");
        // Plots come back in insertion order: the plain plot, arena, construction zone, fountain,
        // then park. The indexes used below rely on this order.
        assertEquals(List.of(TownPlot.class, ArenaPlot.class, ConstructionZonePlot.class, FountainPlot.class, ParkPlot.class),
                back.plots.stream().map(Object::getClass).toList());
        for (int i = 0; i < 5; i++) {
            assertEquals(avalon.plots.get(i).area, back.plots.get(i).area);
            assertEquals(avalon.plots.get(i).type, back.plots.get(i).type);
        }
        assertEquals(avalon.plots.get(3).uuid, back.plots.get(3).uuid, "the fountain keeps its id");
        ArenaPlot arenaBack = (ArenaPlot) back.plots.get(1);
        assertEquals(arena.uuid, arenaBack.uuid, "a tournament letter finds its arena again");
        assertEquals(arena.meleeSpawns, arenaBack.meleeSpawns);
        assertEquals(arena.joustSpawns, arenaBack.joustSpawns);
        assertEquals(arena.lobbyArea, arenaBack.lobbyArea);
        // Spectator spots come back as map keys, so only the key set is compared.
        assertEquals(Set.of(at(39, 19)), arenaBack.spectatorSpots.keySet());
        ConstructionZonePlot zoneBack = (ConstructionZonePlot) back.plots.get(2);
        assertEquals(zone.uuid, zoneBack.uuid, "the architect finds its zone again");
        assertEquals(Direction.EAST, zoneBack.forward);
        assertEquals(PlotType.TAVERN, zoneBack.houseType);
        assertTrue(zoneBack.mayStartBuild());
        // Only the build flag was set before saving. The flatten flag must still be false after
        // loading.
        assertFalse(zoneBack.mayStartFlatten());

        assertEquals(List.of("Main", "Side"), back.roads.stream().map(r -> r.name).toList());
        assertEquals(List.of(main.uuid, side.uuid), back.roads.stream().map(r -> r.uuid).toList());
        assertEquals(main.roadNodes, back.roads.get(0).roadNodes);
        // Main ends at (50, 50) and Side starts at (55, 50), five blocks apart. That makes each
        // road the other's only neighbour.
        assertEquals(List.of(back.roads.get(1)), back.roadAdjacency.get(back.roads.get(0)));
        assertEquals(Set.of(resident), back.getResidents());
    }

    @Test
    void townLookupAndRemoval() {
        TownData data = new TownData();
        Town a = town("A", new AABB(0, 0, 0, 10, 100, 10));
        Town b = town("B", new AABB(20, 0, 0, 30, 100, 10));
        data.addTown(a);
        data.addTown(b);
        // a block belongs to the town its centre lies in, whatever its height
        assertSame(a, data.getTownAt(new BlockPos(0, 64, 0)));
        assertSame(a, data.getTownAt(new BlockPos(9, 300, 9)));
        // The town spans x 0 to 10 with 10 excluded. Block 9's centre at 9.5 is inside, block 10's
        // centre at 10.5 and block -1's at -0.5 are outside, and y 300 counts despite the box
        // ending at 100.
        assertNull(data.getTownAt(new BlockPos(10, 64, 5)));
        assertNull(data.getTownAt(new BlockPos(-1, 64, 5)));
        assertNull(data.getTownAt(new BlockPos(5, 64, 10)));
        assertSame(b, data.getTownAt(new BlockPos(25, 64, 5)));

        assertTrue(data.removeTownByName("A"));
        // Removal succeeds once, then returns false for the same name or UUID instead of throwing.
        assertFalse(data.removeTownByName("A"));
        assertNull(data.getTownAt(new BlockPos(5, 64, 5)));
        assertNull(data.getTownByUUID(a.uuid));
        assertTrue(data.removeTownByUUID(b.uuid));
        assertFalse(data.removeTownByUUID(b.uuid));
        assertNull(data.getTown("B"));
        assertTrue(data.getAllTowns().isEmpty());
    }

    @Test
    void plotsAreRefusedForUnknownTownsOutsideTheTownOrOverOthers() {
        TownData data = new TownData();
        Town t = town("T", new AABB(0, 0, 0, 50, 255, 50));
        data.addTown(t);
        // An unknown town name is refused by both the area-based and the whole-plot methods.
        assertFalse(data.addPlot("Nowhere", new AABB(0, 60, 0, 5, 61, 5), "Residential", 1));
        assertFalse(data.addWholePlot("Nowhere", new ParkPlot(new AABB(0, 60, 0, 5, 61, 5))));

        // whole plots: X/Z only; sharing an edge is allowed, touching the town only at its edge is not
        assertTrue(data.addWholePlot("T", new ParkPlot(new AABB(0, 60, 0, 10, 61, 10))));
        // The fountain shares the edge x = 10 with the park and lies at a different height, yet it
        // is accepted.
        assertTrue(data.addWholePlot("T", new FountainPlot(new AABB(10, 0, 0, 20, 1, 10))));
        // This box overlaps the park's X/Z between 5 and 10, so it is refused even though it sits
        // at y 100, far above the park.
        assertFalse(data.addWholePlot("T", new FountainPlot(new AABB(5, 100, 5, 15, 101, 15))));
        // The box starts at x 50, exactly where the town ends, so it meets the town only at its
        // edge and is refused.
        assertFalse(data.addWholePlot("T", new ParkPlot(new AABB(50, 60, 0, 60, 61, 10))));
        // The box runs from 45 to 60, overlapping the town from 45 to 50. It is accepted even
        // though most of it lies outside the town.
        assertTrue(data.addWholePlot("T", new ParkPlot(new AABB(45, 60, 40, 60, 61, 60))));
        // plots by area are refused where their box meets another plot's
        assertFalse(data.addPlot("T", new AABB(2, 60, 2, 4, 61, 4), "Residential", 1));
        // The three plots held are the first park, the fountain and the last park.
        assertEquals(3, t.plots.size());

        UUID first = t.plots.get(0).uuid;
        assertTrue(data.removePlotByUUID(first));
        assertFalse(data.removePlotByUUID(first));
        assertEquals(2, t.plots.size());
    }

    @Test
    void roadsMayNotCrossAndJoinWhenNear() {
        Town t = town("T", new AABB(0, 0, 0, 100, 255, 100));
        Road main = road("Main", at(0, 0), at(20, 0));
        Road branch = road("Branch", at(25, 0), at(25, 10));
        Road far = road("Far", at(0, 30), at(20, 30));
        assertTrue(t.addRoadInternalMethod(main));
        // This road runs from z -5 to 5 at x 10, crossing Main, which runs along z 0 from x 0 to
        // 20.
        assertFalse(t.addRoadInternalMethod(road("Crossing", at(10, -5), at(10, 5))));
        // A one-node road on Main's end point at (20, 0) is refused.
        assertFalse(t.addRoadInternalMethod(road("Touching", at(20, 0))));
        assertTrue(t.addRoadInternalMethod(branch));
        assertTrue(t.addRoadInternalMethod(far));
        assertEquals(3, t.roads.size());

        t.buildRoadAdjacency();
        // Branch starts five blocks past Main's end, so the two are joined. Far runs 30 blocks
        // away and has no neighbours.
        assertEquals(List.of(branch), t.roadAdjacency.get(main));
        assertEquals(List.of(main), t.roadAdjacency.get(branch));
        assertEquals(List.of(), t.roadAdjacency.get(far));

        assertSame(main, t.getRoadAt(at(10, 1)));
        // One block off Main's line still finds Main, while two blocks off finds no road.
        assertNull(t.getRoadAt(at(10, 2)));
    }

    @Test
    void roadMarkerAddsARoadToTheTownAndExtendsIt() {
        TestWorld w = new TestWorld();
        Town t = town("T", new AABB(0, 0, 0, 50, 255, 50));
        TownData.get(w.level).addTown(t);
        RoadMarkerItem marker = (RoadMarkerItem) ItemRegistry.road_marker_item.get();
        ItemStack stack = new ItemStack(marker);
        w.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // The player stands inside the town's box while marking.
        w.player.m_6034_(5, 65, 5);

        mark(w, stack, at(0, 10));
        mark(w, stack, at(20, 10));
        w.player.shiftKeyDown = true;
        // The marker's state lives on the stack, so the same stack must be marked and swung in
        // order.
        marker.onEntitySwing(stack, w.player); // a road, as the start's test makes one

        // a road begun on an existing one extends it
        w.player.shiftKeyDown = false;
        // This mark lies on the first road's line, so the new nodes are appended to that road
        // instead of creating a second one.
        mark(w, stack, at(10, 10));
        mark(w, stack, at(10, 30));
        w.player.shiftKeyDown = true;
        marker.onEntitySwing(stack, w.player);
        assertEquals(1, t.roads.size());
        assertEquals(List.of(at(0, 10), at(20, 10), at(10, 10), at(10, 30)), t.roads.get(0).roadNodes);
    }

    private static void mark(TestWorld w, ItemStack stack, BlockPos pos) {
        // A block is placed first so the item is used on a real block. The hit targets the block's
        // centre on its top face.
        w.level.m_46597_(pos, Blocks.f_50069_.m_49966_());
        stack.m_41720_().m_6225_(new UseOnContext(w.level, w.player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
    }

    /** An operator makes another player the lord of the town they stand in; asked, the town names that player. */
    @Test
    void anOperatorMakesTheNamedPlayerLordAndGetLordNamesThem() throws Exception {
        TestWorld w = new TestWorld();
        ServerPlayer alice = new ServerPlayer(w.server, w.level, "Alice");
        // Alice is put into the server's player list and the level so the command can find her by
        // name.
        w.server.playerList.players.put(alice.m_20148_(), alice);
        w.level.m_7967_(alice);
        Town avalon = town("Avalon", new AABB(-100, 0, -100, 100, 255, 100));
        avalon.setLord(w.player.m_20148_());
        TownData.get(w.level).addTown(avalon);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        List<String> out = new ArrayList<>();
        CommandSourceStack op = new CommandSourceStack(m -> out.add(m.getString()), w.level, w.player.m_20182_(), new Vec2(0, 0), w.player, w.server, 4);

        // The command must return 1, and the town's lord then changes from the test player to
        // Alice.
        assertEquals(1, dispatcher.execute("ccm town setLord Alice", op));
        assertEquals(alice.m_20148_(), avalon.getLord());
        out.clear();
        dispatcher.execute("ccm town getLord", op);
        // Only the ending is checked, so any prefix before the lord's name passes.
        assertTrue(out.get(0).endsWith("Lord name: Alice"), out.toString());
    }
}
