/*
 * Checks the slot positions that the formation generators return for small formations. Expected
 * and actual points are compared in list order, each within a distance of 1e-9.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.TestWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FormationManagerTest {
    private final TestWorld w = new TestWorld();
    private static final Vec3 NORTH = new Vec3(0, 0, -1);

    private static void assertSlots(List<Vec3> expected, List<Vec3> actual) {
        assertEquals(expected.size(), actual.size(), actual.toString());
        for (int i = 0; i < expected.size(); i++)
            assertTrue(expected.get(i).m_82554_(actual.get(i)) < 1e-9, "slot " + i + ": " + actual.get(i) + " != " + expected.get(i));
    }

    @Test
    void lineFormationGivesEachSoldierASlotAcrossTheFacingOnTheGround() {
        // An 11 by 11 layer at y 63 gives ground whose top is y 64, so slots from an origin at y
        // 70 come down to 64.
        for (int x = -5; x <= 5; x++)
            for (int z = -5; z <= 5; z++) w.level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        Vec3 origin = new Vec3(0.5, 70, 0.5);

        // Three slots sit 1.5 apart, centred on x 0.5. The second row is 2 blocks toward +z,
        // behind a facing of -z. The shield wall's three slots are 0.5 apart.
        assertSlots(List.of(new Vec3(-1, 64, 0.5), new Vec3(0.5, 64, 0.5), new Vec3(2, 64, 0.5),
                        new Vec3(-1, 64, 2.5), new Vec3(0.5, 64, 2.5), new Vec3(2, 64, 2.5)),
                FormationManager.generateLineFormation(origin, NORTH, w.level, 3, 2, 1.5, 2));
        assertSlots(List.of(new Vec3(0, 64, 0.5), new Vec3(0.5, 64, 0.5), new Vec3(1, 64, 0.5)),
                FormationManager.generateShieldWall(origin, NORTH, w.level, 3, 1));
    }

    @Test
    void looseFormationStaggersASecondRowBehindTheGaps() {
        Vec3 origin = new Vec3(0, 64, 0);
        Vec3 east = new Vec3(1, 0, 0);
        // Facing +x, the front row runs along z at -2, 0 and 2. The second row stands at x -1 on z
        // -1 and 1, the gaps between front slots. No ground is placed, and every slot keeps y 64.
        assertSlots(List.of(new Vec3(0, 64, -2), new Vec3(0, 64, 0), new Vec3(0, 64, 2), new Vec3(-1, 64, -1), new Vec3(-1, 64, 1)),
                FormationManager.generateLooseFormation(origin, east, w.level, 3, 2, 1));
    }
}
