/*
 * Holds a mob in place while the goal runs: it may always start, and once started it continues
 * until stop resets isRunning.
 */
package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.Mob;

public class StandStillAction extends PrioritizedGoal {
    private boolean isRunning = false;

    public StandStillAction(int priority) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return isRunning;
    }

    @Override
    public void start(Mob mob) {
        isRunning = true;
        // start applies the same two calls that tick repeats, so the mob is halted from the first
        // tick.
        mob.m_21573_().m_26573_();
        mob.m_20334_(0, 0, 0);
    }

    @Override
    public void stop(Mob mob) {
        isRunning = false;
    }

    @Override
    public void tick(Mob mob) {
        mob.m_21573_().m_26573_();  // Prevent pathfinding
        mob.m_20334_(0, 0, 0); // Prevent movement
    }
}
