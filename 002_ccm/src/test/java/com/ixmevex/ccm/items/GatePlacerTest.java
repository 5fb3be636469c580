/*
 * Tests the gate placer through Forge block-click events posted on the event bus rather than
 * through item methods. The placer sits in the main hand from field initialisation on. A right
 * click sets corner A and a left click sets corner B. The first pair marks the closed gate, the
 * second pair marks the open gate, and right clicks on a finished gate open it or report why it
 * cannot. Progress is kept both on the stack and as a pending gate in GateSavedData, keyed by the
 * player's UUID.
 */
package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.gates.GateData;
import com.ixmevex.ccm.gates.GateSavedData;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** The gate placer: its mode on a sneaking click in the air, its corners from clicks on blocks (which the game posts as events). */
class GatePlacerTest {
    private final Clicks c = new Clicks();
    /**
     * The events name the main hand, and Clicks.air also uses that hand, so the placer must stay
     * there.
     */
    private final ItemStack placer = c.hold(new ItemStack(ItemRegistry.gate_placer_item.get()));

    private void right(int x, int y, int z) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(c.w.player, InteractionHand.MAIN_HAND, new BlockPos(x, y, z), Direction.UP));
    }

    private void left(int x, int y, int z) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(c.w.player, new BlockPos(x, y, z), Direction.UP));
    }

    private void wall() {
        // Fills x 0..2 and y 64..65 at z 5, six positions, which matches the closed size asserted
        // below.
        for (int x = 0; x < 3; x++) for (int y = 64; y < 66; y++) c.w.level.m_46597_(new BlockPos(x, y, 5), Blocks.f_50069_.m_49966_());
    }

    /**
     * Null until a closed area is accepted, and null again after a refusal or a reset.
     */
    private GateData pending() {
        return GateSavedData.get(c.w.level).getPendingGateForPlayer(c.w.player.m_20148_());
    }

    @Test
    void sneakingClicksInTheAirCycleTheMode() {
        c.air(placer, true);
        // The first sneaking air click moves GATE to DRAWBRIDGE, and two more bring it back to
        // GATE, so the cycle has three modes.
        assertEquals(GatePlacerItem.GateMode.DRAWBRIDGE, GatePlacerItem.getMode(placer));
        c.air(placer, true);
        c.air(placer, true);
        assertEquals(GatePlacerItem.GateMode.GATE, GatePlacerItem.getMode(placer));
    }

    @Test
    void closedCornersThenOpenCornersMakeAGate() {
        wall();
        left(0, 64, 5);
        // A left click before any right click is refused with a chat hint and records nothing.
        assertTrue(c.lastChat().contains("Right-click a corner first"));
        right(0, 64, 5);
        assertEquals(new BlockPos(0, 64, 5), GatePlacerItem.getCornerA(placer));
        left(2, 65, 5);
        GateData gate = pending();
        // Corners (0,64,5) and (2,65,5) span 3 by 2, six closed positions.
        assertEquals(6, gate.getClosedPositions().size());
        assertTrue(GatePlacerItem.isSelectingOpen(placer));
        assertFalse(gate.isFullyConfigured());

        right(0, 66, 5); // air above the wall: the open state stands there
        left(2, 67, 5);
        assertTrue(gate.isFullyConfigured());
        // The open area (0,66,5) to (2,67,5) is also 3 by 2, the size the closed area requires.
        assertEquals(6, gate.getOpenPositions().size());
        // (1,65,5) lies inside the closed area, and a lookup there returns the same GateData
        // instance.
        assertSame(gate, GateSavedData.get(c.w.level).getGateAt(new BlockPos(1, 65, 5)));
    }

    @Test
    void aClosedAreaWithAirOrTooWideMakesNoGate() {
        c.w.level.m_46597_(new BlockPos(0, 64, 5), Blocks.f_50069_.m_49966_());
        right(0, 64, 5);
        left(2, 64, 5); // (1,64,5) and (2,64,5) are air
        assertNull(pending());
        assertTrue(c.lastChat().contains("must be solid"));
        right(0, 64, 5);
        // From x 0 to 11 is 12 blocks, over the limit of 10 named in the message.
        left(11, 64, 5);
        assertNull(pending());
        assertTrue(c.lastChat().contains("max 10 wide"));
        assertFalse(GatePlacerItem.isSelectingOpen(placer), "a refused closed gate's next click is again a closed corner");
    }

    @Test
    void aRefusedOpenAreaIsPickedAgainAndAShiftLeftClickStartsOver() {
        wall();
        right(0, 64, 5);
        left(2, 65, 5);
        right(0, 66, 5);
        left(1, 67, 5); // 2 wide, the closed gate is 3
        assertTrue(c.lastChat().contains("same size"), c.lastChat());
        // After the size refusal, the next right click starts the open selection again, not the
        // closed one.
        right(0, 66, 5);
        assertTrue(c.lastChat().contains("Open corner A"), c.lastChat());

        c.w.player.shiftKeyDown = true;
        // Sneaking turns the left click into a reset, which clears the pending gate as well as the
        // corners on the stack.
        left(0, 64, 5);
        c.w.player.shiftKeyDown = false;
        assertTrue(c.lastChat().contains("Placement reset"), c.lastChat());
        assertNull(pending());
        right(0, 64, 5);
        assertTrue(c.lastChat().contains("Gate corner A"), c.lastChat());
    }

    @Test
    void anObstructedPortcullisRisesAtTheNextRightClick() {
        GatePlacerItem.setMode(placer, GatePlacerItem.GateMode.PORTCULLIS);
        wall();
        // This block sits straight above the middle of the closed area, in the space the
        // portcullis needs.
        c.w.level.m_46597_(new BlockPos(1, 66, 5), Blocks.f_50069_.m_49966_());
        right(0, 64, 5);
        left(2, 65, 5);
        // In portcullis mode no open corners are picked; the right click on the gate tries to set
        // up the open state at once and fails while the space is blocked.
        right(1, 65, 5);
        assertTrue(c.lastChat().contains("obstructed"), c.lastChat());
        c.w.level.m_46597_(new BlockPos(1, 66, 5), Blocks.f_50016_.m_49966_());
        right(1, 65, 5);
        assertTrue(GateSavedData.get(c.w.level).getGateAt(new BlockPos(1, 65, 5)).isFullyConfigured(), c.lastChat());
    }

    @Test
    void theOpenGateKeepsTheClosedGatesPattern() {
        wall();
        // Changing (0,65,5) makes the pattern uneven, so the open copy can be checked for position
        // as well as count.
        c.w.level.m_46597_(new BlockPos(0, 65, 5), Blocks.f_50493_.m_49966_()); // dirt at the top left
        right(0, 64, 5);
        left(2, 65, 5);
        right(0, 66, 5);
        left(2, 67, 5);
        right(1, 64, 5); // opens it
        // The open area is 2 higher, so the block from (0,65,5) shows up at (0,67,5) and the block
        // from (1,64,5) at (1,66,5).
        assertEquals(Blocks.f_50493_, c.w.level.m_8055_(new BlockPos(0, 67, 5)).m_60734_());
        assertEquals(Blocks.f_50069_, c.w.level.m_8055_(new BlockPos(1, 66, 5)).m_60734_());
    }
}
