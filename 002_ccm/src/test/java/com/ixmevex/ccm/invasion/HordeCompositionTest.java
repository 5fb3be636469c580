/*
 * Pins the horde size rules. There is nothing under 20 residents. Zombies double from 50 with each
 * band of ten. Skeletons number 10 * ((population - 20) / 10 - 1) from 40 on, and zombies are cut
 * to what the cap leaves.
 */
package com.ixmevex.ccm.invasion;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HordeCompositionTest {
    @Test
    void hordeGrowsByPopulationBandAndZombiesFillWhatTheCapLeaves() {
        assertTrue(HordeComposition.compute(19, 2000).isEmpty());
        assertEquals(new HordeComposition(50, 0), HordeComposition.compute(20, 2000));
        assertEquals(new HordeComposition(50, 0), HordeComposition.compute(29, 2000));
        assertEquals(new HordeComposition(100, 0), HordeComposition.compute(30, 2000));
        assertEquals(new HordeComposition(200, 10), HordeComposition.compute(40, 2000));
        assertEquals(new HordeComposition(1600, 40), HordeComposition.compute(70, 2000));
        // At 80, the 50 skeletons leave 2000 - 50 = 1950 zombies.
        assertEquals(new HordeComposition(1950, 50), HordeComposition.compute(80, 2000));
        // With a cap of 50, the 60 skeletons alone exceed it, so no zombies remain and the
        // skeletons are not reduced.
        assertEquals(new HordeComposition(0, 60), HordeComposition.compute(90, 50));
    }

    @Test
    void largeTownsGetAFullHordeWithoutOverflow() {
        for (int population = 250; population <= 400; population += 10) {
            HordeComposition horde = HordeComposition.compute(population, 2000);
            // At 250 this gives 10 * (23 - 1) = 220 skeletons and 2000 - 220 = 1780 zombies.
            int skeletons = 10 * ((population - 20) / 10 - 1);
            assertEquals(new HordeComposition(2000 - skeletons, skeletons), horde, "population " + population);
        }
    }
}
