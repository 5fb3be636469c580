/*
 * Checks MobTickManager, a registry of goals per mob that is reached through static calls. The
 * first test saves through a LevelEvent.Save, forgets the goals, loads through a LevelEvent.Load
 * and then posts server ticks, expecting the saved GotoAction back. The second test uses two
 * Walker goals of different priority. It checks that only the most urgent goal gets to move in a
 * tick, that a goal whose condition lapses is stopped, and which goals each clear method removes.
 */
package com.ixmevex.ccm.modgoals.Basecode;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Regular.GotoAction;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MobTickManagerTest {
    @Test
    void ordersSavedWithTheWorldAreBackAfterItLoads() {
        TestWorld w = new TestWorld();
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        companion.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_, 16));
        companion.getWaterInventory().m_6836_(0, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
        w.level.m_7967_(companion);
        // The goal targets 10, 64, -5, the values the reloaded tag must hold later.
        MobTickManager.register(companion, new GotoAction(0, companion, new BlockPos(10, 64, -5), 0.5));

        MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(w.level));
        MobTickManager.clearGoals(companion);                 // goals live in memory only: the restart forgets them
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(w.level));
        // Goals are read only after fifty START-phase ticks, so the check passes whether the goal
        // comes back at load or on one of these ticks.
        for (int i = 0; i < 50; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, w.server));

        // Only GotoAction goals are counted, so other goals on the companion don't break the
        // count. The full list becomes the failure message.
        List<ITickGoal> gotos = MobTickManager.getGoals(companion).stream().filter(g -> g instanceof GotoAction).toList();
        assertEquals(1, gotos.size(), MobTickManager.getGoals(companion).toString());
        CompoundTag reloaded = new CompoundTag();
        // Writing the restored goal into a new tag shows its target and its companion's UUID
        // through the goal's own save format.
        gotos.get(0).saveToTag(reloaded);
        assertEquals(List.of(10, 64, -5), List.of(reloaded.m_128451_("targetX"), reloaded.m_128451_("targetY"), reloaded.m_128451_("targetZ")));
        assertEquals(companion.m_20148_(), reloaded.m_128342_("companionUUID"));
    }

    /** A goal that wants to move every tick while it is kept on. */
    private static class Walker extends PrioritizedGoal {
        /**
         * keepOn drives both shouldStart and shouldContinue. moved holds the latest requestMove
         * answer. stops counts calls to stop.
         */
        boolean keepOn = true, moved;
        int stops;
        Walker(int priority) { super(priority); }
        @Override public boolean shouldStart(Mob mob) { return keepOn; }
        @Override public boolean shouldContinue(Mob mob) { return keepOn; }
        @Override public void start(Mob mob) {}
        @Override public void stop(Mob mob) { stops++; }
        @Override public void tick(Mob mob) { moved = requestMove(mob); }
    }

    @Test
    void mostUrgentGoalMovesFirstAndFinishedGoalsStopAndClearsKeepTheirBand() {
        CompanionPlayer mob = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(new TestWorld().level);
        // The order has priority 0 and the chore has priority 2. The order is registered second,
        // so running first must come from its lower number, not from registration order.
        Walker chore = new Walker(2), order = new Walker(0);
        MobTickManager.register(mob, chore);
        MobTickManager.register(mob, order);

        MobTickManager.tickGoals(mob);
        assertTrue(order.moved);
        // requestMove refuses the chore because the order has already moved this tick.
        assertFalse(chore.moved, "one mover a tick: the order came first");

        order.keepOn = false;
        // Once keepOn is false, this tick stops the order exactly once and frees the move for the
        // chore.
        MobTickManager.tickGoals(mob);
        assertFalse(order.isRunning());
        assertEquals(1, order.stops);
        assertTrue(chore.moved);

        // The clear removes the priority 0 goal and keeps the priority 2 one. The
        // clearMundaneGoals call below does the reverse after the order is registered again.
        MobTickManager.clearHighPriorityGoals(mob);
        assertEquals(List.of(chore), MobTickManager.getGoals(mob));
        MobTickManager.register(mob, order);
        MobTickManager.clearMundaneGoals(mob);
        assertEquals(List.of(order), MobTickManager.getGoals(mob));
    }
}
