/*
 * Walks a companion to a fixed block position and records when it is within 2 blocks. shouldStart
 * caches the companion from the mob and, if it is already that close, skips the goal and marks it
 * arrived. start must follow shouldStart, since it aborts when no companion was cached; it then
 * fetches the navigator and clears its old commands. Each tick, once requestMove allows it, sends
 * the navigator toward the target or sets arrived, which ends the goal through shouldContinue;
 * stop halts navigation and also marks it arrived.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class GoToWorkAreaAction extends PrioritizedGoal {

    private final BlockPos targetPos;
    /**
     * Read by hasArrived, which also reports true after stop, even if the target was never
     * reached.
     */
    private boolean arrived = false;
    private CompanionPlayer companion;
    private double speed;

    private SmartNavigator navigator;

    private static final boolean DEBUG = false; // toggle if needed
    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
        System.out.printf(fmt + "%n", args);
    }

    public boolean hasArrived(){
        return arrived;
    }

    public BlockPos getTargetPos(){
        return targetPos;
    }

    public GoToWorkAreaAction(int priority, BlockPos targetPos, double speed) {
        super(priority);
        this.targetPos = targetPos;
        this.speed = speed;
        log("Created GoToWorkAreaAction with targetPos=%s", targetPos);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer cp) {
            this.companion = cp;
            double distanceSq = cp.m_20183_().m_203193_(targetPos.m_252807_());
            log("shouldStart: distanceSq=%.2f to targetPos=%s", distanceSq, targetPos);
            // 4.0 is the square of 2 blocks; e.g. standing 1.5 blocks away gives 2.25, so the goal
            // is skipped.
            if (distanceSq < 4.0) {
                log("shouldStart: already at destination, skipping goal");
                arrived = true; // already at destination
                return false;
            }
            return true;
        }
        log("shouldStart: mob is not a CompanionPlayer");
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Becomes false as soon as tick or stop sets arrived, or if shouldStart never cached a
        // companion.
        boolean cont = companion != null && !arrived;
        log("shouldContinue: companion=%s, arrived=%b, returning %b", companion != null, arrived, cont);
        return cont;
    }

    @Override
    public void start(Mob mob) {
        log("start called");
        arrived = false;
        if (companion == null) {
            log("start aborted: companion=%s", companion);
            return;
        }

        // The navigator is only fetched here, so tick relies on start having run for this
        // companion.
        this.navigator = companion.getSmartNavigator();
        if(navigator == null)
            return;
            
        this.navigator.clearOldCommands();
    }

    @Override
    public void stop(Mob mob) {
        log("stop called");
        if (companion != null) {
            companion.m_21573_().m_26573_();
        }
        arrived = true;
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer cp) {
            this.companion = cp;
            if (!requestMove(mob)) { // Not allowed to navigate
                log("tick: requestMove denied (canMove=%b, canUseHands=%b)", requestMove(companion), requestUseHands(companion));
                return;
            }

            
            double distanceSq = cp.m_20183_().m_203193_(targetPos.m_252807_());
            log("tick: distanceSq=%.2f", distanceSq);
            // Uses the same squared threshold of 4 as shouldStart; travelTo is called again on
            // every tick outside it, and arrived is reset to false if the companion drifts away.
            if (distanceSq > 4.0) {
                this.navigator.travelTo(companion, targetPos.m_252807_(), 1.0);

                arrived = false;
            } else {
                log("tick: arrived at target, stopping navigation");
                arrived = true;
            }
        }else{
            log("tick: mob is not a CompanionPlayer");
        }
    }

}
