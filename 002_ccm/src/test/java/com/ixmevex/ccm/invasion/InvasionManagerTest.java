package com.ixmevex.ccm.invasion;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class InvasionManagerTest {
    private final TestWorld w = new TestWorld();
    private static final AABB AROUND = new AABB(-500, -64, -500, 500, 320, 500);

    static {
        MinecraftForge.EVENT_BUS.addListener(InvasionEventHandler::onEntityLeave); // Forge registers the @EventBusSubscriber
    }

    private Town town(int population) {
        Town town = new Town("Oakvale", new AABB(-40, -64, -40, 40, 320, 40), Level.f_46428_);
        for (int i = 0; i < population; i++) town.addResident(UUID.randomUUID());
        town.addRoadInternalMethod(new Road(List.of(new BlockPos(0, 64, 0), new BlockPos(30, 64, 0))));
        TownData.get(w.level).addTown(town);
        return town;
    }

    private List<Zombie> zombies() {
        return w.level.m_6443_(Zombie.class, AROUND, null);
    }

    @Test
    void hordeComesAtDuskOfTheScheduledDayAndTheNextIsRolledWhenItIsBeaten() {
        Town town = town(20);
        InvasionSavedData.TownInvasionState state = InvasionSavedData.get(w.level).getOrCreate(town.uuid);
        long day = state.nextInvasionDay;
        assertTrue(day >= 4 && day <= 14, "first invasion 4..14 days after day 0: " + day);

        w.level.m_8615_((day - 1) * 24000 + 14000);          // the night before
        InvasionManager.tick(w.level, town);
        w.level.m_8615_(day * 24000 + 6000);                 // noon of the day
        InvasionManager.tick(w.level, town);
        assertTrue(zombies().isEmpty());
        assertFalse(state.active);

        w.level.m_8615_(day * 24000 + 13000);                // dusk
        InvasionManager.tick(w.level, town);
        assertTrue(state.active);
        assertEquals(50, zombies().size(), "population 20: 50 zombies");

        w.level.m_8615_((day + 1) * 24000 + 1000);           // morning comes while the horde lives: night is kept
        InvasionManager.tick(w.level, town);
        assertEquals((day + 1) * 24000 + 18000, w.level.m_46468_());

        zombies().forEach(z -> z.m_6469_(w.player.m_269291_().m_269264_(), 100.0F));   // each hit to death
        assertTrue(zombies().isEmpty(), "the dead are removed");
        InvasionManager.tick(w.level, town);
        assertFalse(state.active);
        assertTrue(state.nextInvasionDay >= day + 1 + 4 && state.nextInvasionDay <= day + 1 + 14, "next: " + state.nextInvasionDay);
    }

    @Test
    void anInvasionGoesOnWhileItsHordeIsNotLoaded() {
        Town town = town(20);
        InvasionSavedData.TownInvasionState state = InvasionSavedData.get(w.level).getOrCreate(town.uuid);
        state.active = true;                        // as saved before a restart: its mob's chunk is not loaded yet
        state.trackedMobs.add(UUID.randomUUID());
        InvasionManager.tick(w.level, town);
        assertTrue(state.active);
    }

    @Test
    void aTownTooSmallForAHordeIsRescheduledWithoutAnAttack() {
        Town town = town(19);
        InvasionSavedData.TownInvasionState state = InvasionSavedData.get(w.level).getOrCreate(town.uuid);
        long day = state.nextInvasionDay + 2;
        w.level.m_8615_(day * 24000 + 14000);
        InvasionManager.tick(w.level, town);
        assertFalse(state.active);
        assertTrue(zombies().isEmpty());
        assertTrue(state.nextInvasionDay >= day + 4 && state.nextInvasionDay <= day + 14, "next: " + state.nextInvasionDay);
    }
}
