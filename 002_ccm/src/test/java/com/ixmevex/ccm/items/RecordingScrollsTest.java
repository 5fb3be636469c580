/*
 * Checks each recording scroll through Clicks on blocks or direct entity interactions, then reads
 * the result from the stack's tag or from the item's static getters.
 */
package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

/** The scrolls that write the blocks (and companions) a player clicks into their NBT. */
class RecordingScrollsTest {
    private final Clicks c = new Clicks();
    /**
     * a has the lower x and y and b has the lower z, so min and max values per axis can be told
     * apart.
     */
    private final BlockPos a = new BlockPos(1, 64, 2), b = new BlockPos(8, 66, -3);

    @Test
    void homeScrollRecordsArrivalThenPlotCornersThenStartsOver() {
        ItemStack scroll = new ItemStack(ItemRegistry.home_scroll.get());
        // The first click records the arrival position and the next two record the plot corners;
        // stage 3 marks a complete scroll.
        c.on(scroll, new BlockPos(4, 65, 0), false);
        c.on(scroll, a, false);
        assertEquals(InteractionResult.SUCCESS, c.on(scroll, b, false));
        CompoundTag tag = scroll.m_41783_();
        assertEquals(3, tag.m_128451_("HomeScrollStage"));
        assertEquals(65, tag.m_128469_("HomePos").m_128451_("Y"));
        // Min and max are taken per axis: x min 1 comes from a, z min -3 from b, and y max 66 from
        // b.
        assertEquals(1.0, tag.m_128459_("PlotMinX"));
        assertEquals(-3.0, tag.m_128459_("PlotMinZ"));
        assertEquals(66.0, tag.m_128459_("PlotMaxY"));
        // A click on a complete scroll starts it over at stage 0.
        c.on(scroll, a, false);
        assertEquals(0, tag.m_128451_("HomeScrollStage"));
    }

    @Test
    void areaScrollTakesStartThenEndAndSneakingClears() {
        ItemStack scroll = new ItemStack(ItemRegistry.area_scroll.get());
        c.on(scroll, a, false);
        c.on(scroll, b, false);
        // With start and end both set, a third click is ignored.
        c.on(scroll, new BlockPos(0, 0, 0), false);
        assertEquals(a, AreaScroll.getStartPos(scroll));
        assertEquals(b, AreaScroll.getEndPos(scroll), "a third click changes nothing");
        c.on(scroll, a, true);
        assertNull(AreaScroll.getStartPos(scroll));
        assertNull(AreaScroll.getEndPos(scroll));
    }

    @Test
    void patrolScrollListsSpotsInOrderAndSneakingClears() {
        ItemStack scroll = new ItemStack(ItemRegistry.patrol_scroll.get());
        c.on(scroll, a, false);
        c.on(scroll, b, false);
        assertEquals(List.of(a, b), PatrolScroll.getPatrolPositions(scroll));
        c.on(scroll, a, true);
        assertTrue(PatrolScroll.getPatrolPositions(scroll).isEmpty());
    }

    @Test
    void collectorAndDeliveryScrollsRecordEachContainerOnce() {
        c.w.level.m_46597_(a, Blocks.f_50069_.m_49966_());
        // a gets a block entity and b none, and that is the difference the "not a container" check
        // turns on.
        c.w.level.setBlockEntity(new ChestBlockEntity(a, c.w.level.m_8055_(a)));
        Object[][] scrolls = {{ItemRegistry.collector_scroll.get(), "CollectionContainers"}, {ItemRegistry.delivery_scroll.get(), "DumpContainers"}};
        for (Object[] s : scrolls) {
            // Each scroll starts empty, and two sneaking clicks on a leave one entry, so a
            // repeated container is not added again.
            ItemStack scroll = new ItemStack((net.minecraft.world.item.Item) s[0]);
            assertEquals(InteractionResult.PASS, c.on(scroll, a, false), "only a sneaking click records");
            assertEquals(InteractionResult.FAIL, c.on(scroll, b, true), "not a container");
            c.on(scroll, a, true);
            c.on(scroll, a, true);
            ListTag list = scroll.m_41783_().m_128437_((String) s[1], 10);
            assertEquals(1, list.size(), s[1] + " holds the chest once");
            // Entries store coordinates under lower-case keys together with the dimension id; z
            // here is a's 2.
            assertEquals(2, list.m_128728_(0).m_128451_("z"));
            assertEquals("minecraft:overworld", list.m_128728_(0).m_128461_("dim"));
        }
    }

    @Test
    void controlScrollCollectsCompanionsThenSelectsThemForThePlayer() {
        // This local Clicks shadows the field, and the companions, player and scroll below all
        // belong to this one world.
        Clicks c = new Clicks();
        // The companions are created but never added to the level; the entity click alone records
        // them.
        CompanionPlayer x = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(c.w.level);
        CompanionPlayer y = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(c.w.level);
        ItemStack scroll = c.hold(new ItemStack(ItemRegistry.control_scroll.get()));
        c.w.player.shiftKeyDown = true;
        // x is clicked twice, and the second click adds no duplicate.
        for (CompanionPlayer companion : List.of(x, y, x))
            scroll.m_41720_().m_6880_(scroll, c.w.player, companion, InteractionHand.MAIN_HAND);
        assertEquals(2, scroll.m_41783_().m_128437_("Companions", 10).size(), "x only once");

        assertEquals(InteractionResult.PASS, c.on(scroll, a, true), "sneaking on a block does not import");
        // A plain click on a block copies the list into the player's selection, in the order it
        // was recorded.
        c.on(scroll, a, false);
        IPlayerData data = c.w.player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).orElse(null);
        assertEquals(List.of(x.m_20148_(), y.m_20148_()), data.getSelectedCompanions());
    }
}
