/*
 * Sends each serverbound packet through ModNetworking.sendToServer in a fresh TestWorld and checks
 * its effect on server state: the held item's tag, a town's plots or roads, or a companion's home
 * and residency. Towns are registered in the level's TownData through addTown so the handlers can
 * find them. Several tests first send a packet that must be refused and assert nothing changed,
 * then make the player the town's lord and send again. Every assertion reads state right after
 * sendToServer returns, so the packet has been handled by then.
 */
package com.ixmevex.ccm.network;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.network.packets.CreateConstructionZonePacket;
import com.ixmevex.ccm.network.packets.ServerboundRenameRoadPacket;
import com.ixmevex.ccm.network.packets.SetHomePacket;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModNetworkingTest {
    /**
     * Adds the town to the world's TownData and returns it, so tests can set its lord and read its
     * plots, roads and residents.
     */
    private static Town addTown(TestWorld w, String name, AABB boundary) {
        Town town = new Town(name, boundary, Level.f_46428_);
        TownData.get(w.level).addTown(town);
        return town;
    }

    @Test
    void townNamePacketNamesTheHeldTownKeyOnly() {
        TestWorld w = new TestWorld();
        // The key goes into the main hand, where the name packet looks for it; the name lands in
        // the stack's "TownName" tag.
        ItemStack key = new ItemStack(ItemRegistry.town_key.get());
        w.player.m_21008_(InteractionHand.MAIN_HAND, key);
        ModNetworking.sendToServer(new SetTownNamePacket("Avalon"));
        assertEquals("Avalon", key.m_41783_().m_128461_("TownName"));

        ItemStack marker = new ItemStack(ItemRegistry.road_marker_item.get());
        w.player.m_21008_(InteractionHand.MAIN_HAND, marker);
        // With a road marker held instead, the marker gets no tag and the key, no longer held,
        // keeps "Avalon": only a held town key is named.
        ModNetworking.sendToServer(new SetTownNamePacket("Camelot"));
        assertNull(marker.m_41783_());
        assertEquals("Avalon", key.m_41783_().m_128461_("TownName"));
    }

    @Test
    void constructionZonePacketFillsTheSelectionWithZonesFacingTheMarker() {
        TestWorld w = new TestWorld();
        // The town spans 0..50 on x and z, so every corner of the first selection lies inside it.
        Town town = addTown(w, "T", new AABB(0, 0, 0, 50, 255, 50));
        // Lordship is set before sending; the refusal test shows a non-lord gets nothing.
        town.setLord(w.player.m_20148_());
        w.player.m_6034_(5, 64, 5);
        // a 16x16 selection cut into 8x8 zones; the forward marker lies south of it
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(25, 64, 25), new BlockPos(10, 64, 10), new BlockPos(15, 64, 30), 8, PlotType.PARK));

        // The corners 25,25 and 10,10 give a selection from 10 through 25 on each axis, 16 blocks
        // wide; with size 8 that is 2 zones per axis, 4 in all.
        assertEquals(4, town.plots.size());
        Set<String> corners = town.plots.stream().map(p -> (int) p.area.f_82288_ + "," + (int) p.area.f_82290_).collect(Collectors.toSet());
        // Read as x,z pairs, the zone corners are 10 and 18 on each axis, the two 8-block steps
        // from 10.
        assertEquals(Set.of("10,10", "18,10", "10,18", "18,18"), corners);
        for (TownPlot plot : town.plots) {
            ConstructionZonePlot zone = assertInstanceOf(ConstructionZonePlot.class, plot);
            // The marker at z 30 lies beyond the selection's largest z of 25, so every zone faces
            // SOUTH, toward positive z.
            assertEquals(Direction.SOUTH, zone.forward);
            assertEquals(PlotType.PARK, zone.houseType);
            // Each zone is 8 wide on x, the size carried by the packet.
            assertEquals(8, plot.area.f_82291_ - plot.area.f_82288_);
        }

        // a second selection over the first adds nothing
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(10, 64, 10), new BlockPos(17, 64, 17), new BlockPos(5, 64, 12), 8, PlotType.FOUNTAIN));
        // The second selection, 10..17, falls wholly inside the zone already at 10..18, so no plot
        // is added and its FOUNTAIN type is not used.
        assertEquals(4, town.plots.size());
    }

    /** Zones are made only by the town's lord, inside the town, in a size the town screen offers. */
    @Test
    void constructionZonePacketIsRefusedToANonLordOutsideTheTownOrInAnUnofferedSize() {
        TestWorld w = new TestWorld();
        Town town = addTown(w, "T", new AABB(0, 0, 0, 50, 255, 50));
        w.player.m_6034_(5, 64, 5);
        // No lord is set yet, so this otherwise valid request, with size 8 and corners inside the
        // town, is refused.
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(10, 64, 10), new BlockPos(25, 64, 25), new BlockPos(15, 64, 30), 8, PlotType.PARK));
        assertTrue(town.plots.isEmpty(), "not the lord");

        town.setLord(w.player.m_20148_());
        // Even for the lord, a size of 1 is refused.
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(10, 64, 10), new BlockPos(25, 64, 25), new BlockPos(15, 64, 30), 1, PlotType.PARK));
        assertTrue(town.plots.isEmpty(), "size 1");
        // Corners at 40 and 55 cross the town's edge at 50, so part of the selection lies outside
        // and nothing is made.
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(40, 64, 40), new BlockPos(55, 64, 55), new BlockPos(45, 64, 60), 8, PlotType.PARK));
        assertTrue(town.plots.isEmpty(), "a corner outside the town");
    }

    /** A road is renamed only by the lord of its town. */
    @Test
    void renameRoadPacketRenamesOnlyTheLordsRoad() {
        TestWorld w = new TestWorld();
        Town town = addTown(w, "T", new AABB(0, 0, 0, 50, 255, 50));
        // A two-point road along z 2 from x 2 to x 20, inside the town.
        Road road = new Road(new ArrayList<>(List.of(new BlockPos(2, 63, 2), new BlockPos(20, 63, 2))));
        town.addRoadInternalMethod(road);
        // The default name is kept to show that the first packet, sent by a non-lord, leaves it
        // unchanged.
        String name = road.name;
        ModNetworking.sendToServer(new ServerboundRenameRoadPacket(town.uuid, road.uuid, "Main Street"));
        assertEquals(name, road.name);

        town.setLord(w.player.m_20148_());
        ModNetworking.sendToServer(new ServerboundRenameRoadPacket(town.uuid, road.uuid, "Main Street"));
        assertEquals("Main Street", road.name);
    }

    @Test
    void setHomePacketMovesTheCompanionIntoTheTownWhereTheOwnerStands() {
        TestWorld w = new TestWorld();
        // The old town spans 100..150 and the new one 0..50; the player later stands at 5,64,5,
        // inside the new town.
        Town oldTown = addTown(w, "Old", new AABB(100, 0, 100, 150, 255, 150));
        Town newTown = addTown(w, "New", new AABB(0, 0, 0, 50, 255, 50));
        CompanionPlayer companion = new CompanionPlayer(EntityTypeRegistry.COMPANION_PLAYER.get(), w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        companion.setHomeTownUUID(oldTown.uuid);
        // The companion starts as a resident of the old town, so the move must also remove it from
        // there.
        oldTown.addResident(companion.m_20148_());
        w.level.m_7967_(companion);
        w.player.m_6034_(5, 64, 5);

        BlockPos home = new BlockPos(10, 64, 10);
        // The packet names the companion by its entity id and carries the home position and its
        // plot box, both inside the new town.
        ModNetworking.sendToServer(new SetHomePacket(companion.m_19879_(), home, new AABB(8, 64, 8, 12, 66, 12)));

        assertEquals(home, companion.getHomePos());
        assertEquals(new AABB(8, 64, 8, 12, 66, 12), companion.getHomePlot());
        assertEquals(newTown.uuid, companion.getHomeTownUUID());
        // The new town's residents must be exactly the companion, and the old town's list must be
        // empty.
        assertEquals(Set.of(companion.m_20148_()), newTown.getResidents());
        assertTrue(oldTown.getResidents().isEmpty());
    }
}
