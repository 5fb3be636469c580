/*
 * Checks that a house drawn on a blank blueprint becomes a portfolio entry, using the shared
 * Clicks helper. blueprint() records two corners with plain clicks on blocks and a forward marker
 * with a sneaking click. A plain air click cycles the plot type. deposit() puts the blueprint in
 * the off hand and right-clicks the portfolio in the air. The first test follows one valid house
 * into the portfolio; the second feeds in malformed or unsized blueprints and checks that none is
 * stored.
 */
package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.architect.HouseBlueprint;
import com.ixmevex.ccm.architect.PortfolioEntry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A house drawn on a blank blueprint (corners, forward marker, type) and captured into a portfolio entry. */
class BlueprintPortfolioTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own Clicks and its own
     * TestWorld.
     */
    private final Clicks c = new Clicks();

    private ItemStack blueprint(BlockPos corner1, BlockPos corner2, BlockPos forward) {
        ItemStack blueprint = new ItemStack(ItemRegistry.blank_blue_print.get());
        assertEquals(InteractionResult.FAIL, c.on(blueprint, forward, true), "forward before the corners");
        c.on(blueprint, corner1, false);
        c.on(blueprint, corner2, false);
        // The return value is not checked, so a badly placed forward marker only shows up as a
        // refused deposit later, which the second test relies on.
        c.on(blueprint, forward, true);
        return blueprint;
    }

    /** Holds the blueprint in the off hand and right-clicks the portfolio in the air. */
    private InteractionResult deposit(ItemStack portfolio, ItemStack blueprint) {
        // Clicks.air then puts the portfolio in the main hand, so the portfolio reads the
        // blueprint from the other hand.
        c.w.player.m_21008_(InteractionHand.OFF_HAND, blueprint);
        return c.air(portfolio, false);
    }

    @Test
    void aCapturedHouseIsStoredInThePortfolioWithItsTypeAndSize() {
        c.w.level.m_46597_(new BlockPos(0, 64, 0), Blocks.f_50069_.m_49966_());  // front-left corner, low
        c.w.level.m_46597_(new BlockPos(7, 65, 7), Blocks.f_49999_.m_49966_());  // back-right corner, high
        // Both corners are 0 and 7 on x and z, and (3,64,-2) lies beyond only the z=0 side, inside
        // the x span, so exactly one wall faces forward.
        ItemStack blueprint = blueprint(new BlockPos(0, 64, 0), new BlockPos(7, 65, 7), new BlockPos(3, 64, -2));
        c.air(blueprint, false); // cycles the plot type
        // One cycle from a fresh blueprint lands on FOUNTAIN, which pins the first step of the
        // cycle order.
        assertEquals(PlotType.FOUNTAIN, HouseBlueprint.fromStack(blueprint).type());

        ItemStack portfolio = new ItemStack(ItemRegistry.portfolio_item.get());
        // CONSUME marks an accepted deposit; each refused deposit in the other test returns FAIL.
        assertEquals(InteractionResult.CONSUME, deposit(portfolio, blueprint));
        assertFalse(HouseBlueprint.fromStack(blueprint).hasCorners(), "the deposited blueprint is cleared");

        List<PortfolioEntry> entries = PortfolioItem.getEntries(portfolio);
        assertEquals(1, entries.size());
        PortfolioEntry house = entries.get(0);
        assertEquals(PlotType.FOUNTAIN, house.type());
        // Corners at 0 and 7 inclusive give a side of 7 - 0 + 1 = 8.
        assertEquals(8, house.plotSize().size());
    }

    @Test
    void onlyACompleteSquareStandardSizedBlueprintIsDeposited() {
        ItemStack portfolio = new ItemStack(ItemRegistry.portfolio_item.get());
        assertEquals(InteractionResult.FAIL, deposit(portfolio, ItemStack.f_41583_), "no blueprint in the other hand");
        ItemStack inside = blueprint(new BlockPos(0, 64, 0), new BlockPos(7, 64, 7), new BlockPos(3, 64, 3));
        assertEquals(InteractionResult.FAIL, deposit(portfolio, inside), "forward inside the house");
        ItemStack diagonal = blueprint(new BlockPos(0, 64, 0), new BlockPos(7, 64, 7), new BlockPos(-1, 64, -1));
        assertEquals(InteractionResult.FAIL, deposit(portfolio, diagonal), "forward past two walls");
        // Here 0..7 on x is 8 and 0..5 on z is 6, and the forward marker is valid, so only the
        // oblong shape is refused.
        ItemStack oblong = blueprint(new BlockPos(0, 64, 0), new BlockPos(7, 64, 5), new BlockPos(3, 64, -1));
        assertEquals(InteractionResult.FAIL, deposit(portfolio, oblong), "8x6 is no plot size");
        // Here 0..9 gives 10 by 10, and (12,64,3) lies past only the x=9 wall, so only the size is
        // refused.
        ItemStack odd = blueprint(new BlockPos(0, 64, 0), new BlockPos(9, 64, 9), new BlockPos(12, 64, 3));
        assertEquals(InteractionResult.FAIL, deposit(portfolio, odd), "10x10 is no plot size");
        // None of the four refused deposits added an entry.
        assertTrue(PortfolioItem.getEntries(portfolio).isEmpty());

        c.air(odd, true); // sneaking in the air resets the blueprint
        assertFalse(HouseBlueprint.fromStack(odd).hasCorners());
    }
}
