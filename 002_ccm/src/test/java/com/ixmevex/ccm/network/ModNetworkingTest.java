/*
 * Sends packets through ModNetworking.sendToServer and checks their effect straight after each
 * send. The town name packet writes only to a town key held in the main hand. The construction
 * zone packet tiles a selection into plots that face the forward marker. The home packet moves a
 * companion's home, and its residency, into the town where its owner stands. Towns are registered
 * in TownData by the addTown helper, so the packet handlers can find them by position.
 */
package com.ixmevex.ccm.network;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.network.packets.CreateConstructionZonePacket;
import com.ixmevex.ccm.network.packets.SetHomePacket;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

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
     * Every town here uses the same dimension constant and is added to the world's TownData before
     * the packets run.
     */
    private static Town addTown(TestWorld w, String name, AABB boundary) {
        Town town = new Town(name, boundary, Level.f_46428_);
        TownData.get(w.level).addTown(town);
        return town;
    }

    @Test
    void townNamePacketNamesTheHeldTownKeyOnly() {
        TestWorld w = new TestWorld();
        ItemStack key = new ItemStack(ItemRegistry.town_key.get());
        w.player.m_21008_(InteractionHand.MAIN_HAND, key);
        ModNetworking.sendToServer(new SetTownNamePacket("Avalon"));
        assertEquals("Avalon", key.m_41783_().m_128461_("TownName"));

        ItemStack marker = new ItemStack(ItemRegistry.road_marker_item.get());
        w.player.m_21008_(InteractionHand.MAIN_HAND, marker);
        ModNetworking.sendToServer(new SetTownNamePacket("Camelot"));
        // With another item held, the packet adds no tag to that item and does not reach the key.
        assertNull(marker.m_41783_());
        assertEquals("Avalon", key.m_41783_().m_128461_("TownName"));
    }

    @Test
    void constructionZonePacketFillsTheSelectionWithZonesFacingTheMarker() {
        TestWorld w = new TestWorld();
        Town town = addTown(w, "T", new AABB(0, 0, 0, 50, 255, 50));
        // The player stands inside the town's box, which spans 0 to 50, while sending.
        w.player.m_6034_(5, 64, 5);
        // a 10x10 selection cut into 5x5 zones; the forward marker lies south of it
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(19, 64, 19), new BlockPos(10, 64, 10), new BlockPos(15, 64, 25), 5, PlotType.PARK));

        // The corners come in reverse order, but the selection still spans x and z 10 to 20. With
        // size 5 that gives 2 by 2 plots, whose minimum corners are 10 and 15 on each axis.
        assertEquals(4, town.plots.size());
        // Each plot is keyed by its area's f_82288_ and f_82290_, cast to int, so matching the set
        // checks the layout regardless of list order.
        Set<String> corners = town.plots.stream().map(p -> (int) p.area.f_82288_ + "," + (int) p.area.f_82290_).collect(Collectors.toSet());
        assertEquals(Set.of("10,10", "15,10", "10,15", "15,15"), corners);
        for (TownPlot plot : town.plots) {
            ConstructionZonePlot zone = assertInstanceOf(ConstructionZonePlot.class, plot);
            // The marker sits at z 25, past the selection's z 20 edge, which is the south side.
            assertEquals(Direction.SOUTH, zone.forward);
            assertEquals(PlotType.PARK, zone.houseType);
            // Every zone is exactly the given size wide, 5 blocks.
            assertEquals(5, plot.area.f_82291_ - plot.area.f_82288_);
        }

        // a second selection over the first adds nothing
        ModNetworking.sendToServer(new CreateConstructionZonePacket(
                new BlockPos(10, 64, 10), new BlockPos(14, 64, 14), new BlockPos(5, 64, 12), 5, PlotType.FOUNTAIN));
        // The new box, 10 to 15, falls inside plots that already exist, so neither the other type
        // nor the other marker adds anything.
        assertEquals(4, town.plots.size());
    }

    @Test
    void setHomePacketMovesTheCompanionIntoTheTownWhereTheOwnerStands() {
        TestWorld w = new TestWorld();
        // The old town spans 100 to 150, away from where the owner stands. The new town spans 0 to
        // 50 and contains them.
        Town oldTown = addTown(w, "Old", new AABB(100, 0, 100, 150, 255, 150));
        Town newTown = addTown(w, "New", new AABB(0, 0, 0, 50, 255, 50));
        CompanionPlayer companion = new CompanionPlayer(EntityTypeRegistry.COMPANION_PLAYER.get(), w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        companion.setHomeTownUUID(oldTown.uuid);
        // The companion is made a resident of the old town first, so its removal can be checked
        // later.
        oldTown.addResident(companion.m_20148_());
        w.level.m_7967_(companion);
        w.player.m_6034_(5, 64, 5);

        BlockPos home = new BlockPos(10, 64, 10);
        // The packet names the companion by its id, and carries the home position and the plot
        // box.
        ModNetworking.sendToServer(new SetHomePacket(companion.m_19879_(), home, new AABB(8, 64, 8, 12, 66, 12)));

        assertEquals(home, companion.getHomePos());
        assertEquals(new AABB(8, 64, 8, 12, 66, 12), companion.getHomePlot());
        assertEquals(newTown.uuid, companion.getHomeTownUUID());
        // The companion ends up as the new town's only resident, and the old town's list is left
        // empty.
        assertEquals(Set.of(companion.m_20148_()), newTown.getResidents());
        assertTrue(oldTown.getResidents().isEmpty());
    }
}
