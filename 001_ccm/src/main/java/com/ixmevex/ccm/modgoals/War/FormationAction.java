/*
 * Walks a CompanionPlayer to its own slot in a formation. Each tick it refreshes the shared
 * FormationTickRefresher, takes the BlockPos at this goal's index, and drives a SmartNavigator
 * there until the companion is within THRESHOLD_SQ of the block centre. start must run before
 * tick, because start creates the navigator.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.FormationTickRefresher;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class FormationAction extends PrioritizedGoal {

    private static final double THRESHOLD_SQ = 1.0;
    private final FormationTickRefresher context;
    private final int index;
    private SmartNavigator navigator;
    private double speed;

    public FormationAction(int priority, FormationTickRefresher context, int index, double speed) {
        super(priority);
        this.context = context;
        this.index = index;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        return mob instanceof CompanionPlayer;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return mob instanceof CompanionPlayer;
    }

    @Override
    public void start(Mob mob) {
        navigator = new SmartNavigator(mob, this.speed);
    }

    @Override
    public void stop(Mob mob) {
        mob.m_21573_().m_26573_();
    }

    private boolean shouldUpdate = true;


    @Override
    public void tick(Mob mob) {

        if (mob instanceof CompanionPlayer commander){
            if (!requestMove(commander)) return;

            // Refreshed before getTargets is read, so this tick's slot comes from the updated
            // list.
            this.context.updateIfNeeded();


            List<BlockPos> targets = this.context.getTargets();
            // guard against incomplete init or out-of-bounds index
            if (index >= targets.size()) return;

            BlockPos myTarget = targets.get(index);
            // The gap is measured to the block centre (x+0.5, y, z+0.5), so slot 10,64,-3 is
            // checked against 10.5,64,-2.5. A result under 1.0 clears navigation and returns
            // without calling travelTo.
            double d2 = commander.m_20183_().m_203198_(myTarget.m_123341_() + 0.5, myTarget.m_123342_(), myTarget.m_123343_() + 0.5);

            if (d2 < THRESHOLD_SQ) {
                shouldUpdate = false;
                mob.m_21573_().m_26573_();
                return;
            }

            navigator.travelTo(commander, myTarget.m_252807_(), 0.0);
        }
    }

}
