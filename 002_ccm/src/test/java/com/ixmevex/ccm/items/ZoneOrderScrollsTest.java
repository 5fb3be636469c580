/*
 * Checks the seed and sapling order scrolls, which take a type from a 32-item off-hand stack and
 * then two clicked corners for each zone, storing each zone cut against the zones saved before it.
 * The helpers make every click in the same order: set the off-hand stack, use the scroll in the
 * air, click the first corner, click the second corner, and let the cooldown run off after each
 * one. Zones, the zone count and the pending type are read back from the scroll's tag.
 */
package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.modgoals.Helpers.CropTemplate;
import com.ixmevex.ccm.modgoals.Helpers.SaplingZone;
import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Seed and sapling order scrolls: a type from 32 items in the off hand, then two corners per zone, cut against the zones already stored. */
class ZoneOrderScrollsTest {
    /**
     * Each test builds one scroll and makes every click through this object.
     */
    private final Clicks c = new Clicks();

    /** The cooldown the scroll sets after each click runs off as the item sits in the inventory. */
    private void waitOut(ItemStack scroll) {
        // Passes run one at a time with slot 0 and the last argument false, so the next click in
        // the test lands only after all forty have run.
        for (int i = 0; i < 40; i++) scroll.m_41720_().m_6883_(scroll, c.w.level, c.w.player, 0, false);
    }

    /**
     * The result returned is the one from the second corner, the click that stores the zone or
     * refuses it. The first corner's result is not checked.
     */
    private InteractionResult zone(ItemStack scroll, Item marker, int x1, int z1, int x2, int z2) {
        // The off hand is refilled before every zone because a sapling zone uses up the stack.
        c.w.player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(marker, 32));
        c.air(scroll, false);
        waitOut(scroll);
        c.on(scroll, new BlockPos(x1, 64, z1), false);
        waitOut(scroll);
        InteractionResult result = c.on(scroll, new BlockPos(x2, 64, z2), false);
        waitOut(scroll);
        return result;
    }

    @Test
    void seedZonesAreCutAgainstEarlierZones() {
        ItemStack scroll = new ItemStack(ItemRegistry.seed_order_scroll.get());
        // Clicking a block before any air-use has chosen a type fails and stores nothing.
        assertEquals(InteractionResult.FAIL, c.on(scroll, new BlockPos(0, 64, 0), false), "no seed type yet");
        waitOut(scroll);
        assertEquals(InteractionResult.SUCCESS, zone(scroll, Items.f_42404_, 0, 0, 9, 9));
        // With corners taken as whole blocks, the first zone spans x and z 0 to 10. This one spans
        // x 5 to 15. The overlap from x 5 to 10 is dropped, so only x 10 to 15 is stored.
        assertEquals(InteractionResult.SUCCESS, zone(scroll, Items.f_42404_, 5, 0, 14, 9));
        List<CropTemplate> zones = SeedOrderScroll.readZones(scroll.m_41783_());
        assertEquals(2, zones.size());
        assertEquals(new AABB(10, 64, 0, 15, 65, 10), zones.get(1).toAABB(), "only the part outside the first zone");
        assertEquals(Items.f_42404_, zones.get(1).getSeedItem());

        // The box from 2 to 7 lies wholly inside the first zone, so nothing is left after the cut
        // and the click fails.
        assertEquals(InteractionResult.FAIL, zone(scroll, Items.f_42404_, 2, 2, 6, 6), "inside the first zone");
        assertEquals(2, SeedOrderScroll.readZones(scroll.m_41783_()).size());
        // The count tag must agree with the list, so a refused zone bumps neither.
        assertEquals(2, scroll.m_41783_().m_128451_(SeedOrderScroll.TAG_ZONE_COUNT));
        assertFalse(scroll.m_41783_().m_128441_(SeedOrderScroll.TAG_PENDING_SEED), "the pending type is dropped");
    }

    @Test
    void saplingZonesUseUpTheSaplingsAndAreCutAgainstEarlierZones() {
        ItemStack scroll = new ItemStack(ItemRegistry.sapling_order_scroll.get());
        c.w.player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42404_, 32));
        c.air(scroll, false);
        // An air-use with 32 of an item that is not a sapling sets no pending type.
        assertFalse(scroll.m_41783_().m_128441_(SaplingOrderScroll.TAG_PENDING_SAPLING), "seeds are not saplings");
        waitOut(scroll);

        assertEquals(InteractionResult.SUCCESS, zone(scroll, Items.f_42799_, 0, 0, 9, 9));
        // The stack of 32 that zone placed in the off hand was consumed when the first zone was
        // stored.
        assertTrue(c.w.player.m_21206_().m_41619_(), "the 32 saplings are used up");
        // This zone spans z -5 to 5. Its overlap with z 0 to 10 is removed, leaving z -5 to 0.
        assertEquals(InteractionResult.SUCCESS, zone(scroll, Items.f_42799_, 0, -5, 9, 4));
        List<SaplingZone> zones = SaplingOrderScroll.readZones(scroll.m_41783_());
        assertEquals(2, zones.size());
        assertEquals(new AABB(0, 64, -5, 10, 65, 0), zones.get(1).toAABB(), "only the part outside the first zone");
        // Reversed corners give the same 0 to 10 box as the first zone, so nothing remains and the
        // click fails.
        assertEquals(InteractionResult.FAIL, zone(scroll, Items.f_42799_, 9, 9, 0, 0), "the same zone again");
    }

    /** Shift+left-click clears the zones: a swing as the player sneaks clears them. */
    @Test
    void aSneakingSwingClearsTheZones() {
        // A zone is stored first, so the empty list shows the swing removed something rather than
        // nothing ever being made.
        ItemStack scroll = new ItemStack(ItemRegistry.sapling_order_scroll.get());
        zone(scroll, Items.f_42799_, 0, 0, 9, 9);
        c.w.player.shiftKeyDown = true;
        c.w.player.m_6674_(InteractionHand.MAIN_HAND);
        c.w.level.m_8793_(() -> true);
        assertTrue(SaplingOrderScroll.readZones(scroll.m_41783_()).isEmpty());
    }
}
