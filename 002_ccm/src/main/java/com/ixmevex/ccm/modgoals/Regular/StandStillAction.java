/*
 * Holds a CompanionPlayer near a position captured when the goal starts. start records that
 * position from m_20097_ and sets the running flag. Each tick calls m_26573_ and measures dist_sq
 * to the position; when it exceeds 9 and m_26571_ returns true, it requests a move back with
 * SmartNavigator.getPerSecondSpeed. The goal keeps running until stop clears the flag.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class StandStillAction  extends PrioritizedGoal  {

    /**
     * Only start and stop change this flag, and shouldContinue returns it, so the goal runs until
     * something calls stop.
     */
    private boolean isRunning = false;
    /**
     * Stays null until start runs, and tick dereferences it, so start must come before tick.
     */
    private BlockPos posToStayAt = null;
    private double speed;

    public StandStillAction(int priority, double speed) {
        super(priority);
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Any CompanionPlayer qualifies, with no further condition.
        if (mob instanceof CompanionPlayer comp){
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return isRunning;
    }

    @Override
    public void start(Mob mob) {
        this.posToStayAt = mob.m_20097_();
        this.isRunning = true;
        mob.m_21573_().m_26573_();
        mob.m_20334_(0, 0, 0);
    }

    @Override
    public void stop(Mob mob) {
        this.isRunning = false;
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            comp.m_21573_().m_26573_();
            double dist_sq = comp.m_20238_(posToStayAt.m_252807_());

            // Example: a dist_sq of 16 exceeds 9 and requests a move, but a dist_sq of 4 does not.
            // The move is requested only when m_26571_ also returns true.
            if (dist_sq > 9 && comp.m_21573_().m_26571_()) {
                comp.m_21573_().m_26519_(posToStayAt.m_123341_(), posToStayAt.m_123342_(), posToStayAt.m_123343_(), SmartNavigator.getPerSecondSpeed(mob));
            }
        }
    }
}
