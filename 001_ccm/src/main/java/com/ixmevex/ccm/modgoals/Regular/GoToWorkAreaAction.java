/*
 * Moves a companion to a fixed block position and records when it is within 2 blocks, where the
 * squared distance is below 4. shouldStart captures the companion and computes a first path, start
 * follows that path, and tick keeps the companion going. tick makes a new path only when
 * navigation has finished, and it teleports the companion nearer when it is more than 100 blocks
 * away. The goal ends through shouldContinue once arrived is true, which happens on reaching the
 * target or on stop, and hasArrived exposes that same flag to callers.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class GoToWorkAreaAction extends PrioritizedGoal {

    /**
     * Destination fixed at construction.
     */
    private final BlockPos targetPos;
    /**
     * True when close enough or after stop; shouldContinue returns false once it is set.
     */
    private boolean arrived = false;
    /**
     * Taken from the mob in shouldStart and tick; while it is null, shouldContinue is false and
     * start does nothing.
     */
    private CompanionPlayer companion;
    /**
     * Computed in shouldStart, followed in start, and replaced in tick when navigation is done.
     */
    private Path path;
    private double speed;

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {}

    public boolean hasArrived() {
        return arrived;
    }

    public BlockPos getTargetPos() {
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
            // Below 4.0, 2 blocks, the companion already counts as there, so arrived is set and
            // the goal does not start.
            if (distanceSq < 4.0) {
                log("shouldStart: already at destination, skipping goal");
                this.arrived = true;
                return false;
            }

            // The cast assumes ground navigation; any other navigation type throws a
            // ClassCastException here.
            GroundPathNavigation navigation = (GroundPathNavigation) cp.m_21573_();
            this.path = navigation.m_7864_(targetPos, 0);
            log("shouldStart: created path=%s", path);
            // A null path means none was found, so the goal does not start.
            boolean canStart = path != null;
            log("shouldStart: returning %b", canStart);
            return canStart;
        }
        log("shouldStart: mob is not a CompanionPlayer");
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        boolean cont = companion != null && !arrived;
        log("shouldContinue: companion=%s, arrived=%b, returning %b", companion != null, arrived, cont);
        return cont;
    }

    @Override
    public void start(Mob mob) {
        log("start called");
        // Cleared because stop leaves arrived true, and otherwise a restarted goal would end at
        // once.
        arrived = false;
        if (companion != null && path != null) {
            if (requestMove(mob)) {
                log("start: moving to path");
                companion.m_21573_().m_26536_(path, speed);
            } else {
                log("start: requestMove denied (canMove=%b, canUseHands=%b)", requestMove(companion), requestUseHands(companion));
            }
        } else {
            log("start aborted: companion=%s, path=%s", companion, path);
        }
    }

    @Override
    public void stop(Mob mob) {
        log("stop called");
        if (companion != null) {
            companion.m_21573_().m_26573_();
        }
        // Set even when the target was not reached, so hasArrived reports true after any stop.
        arrived = true;
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer cp)) {
            log("tick: mob is not a CompanionPlayer");
            return;
        }

        this.companion = cp;

        if (!requestMove(mob)) {
            log("tick: requestMove denied (canMove=%b, canUseHands=%b)", requestMove(companion), requestUseHands(companion));
            return;
        }

        // Three bands of squared distance: above 10000 (100 blocks) teleport, above 4 follow a
        // path, otherwise arrived.
        double distanceSq = cp.m_20183_().m_203193_(targetPos.m_252807_());
        log("tick: distanceSq=%.2f", distanceSq);

        if (distanceSq > 10000.0) {
            log("tick: distance > 10000, teleporting");
            // Unit vector from the companion toward the target; the new spot is 100 blocks short
            // of the target along it. Example: target x=500 and companion at x=0 with the same z
            // gives dir about (1,0,0), so tx=400 and tz is unchanged.
            Vec3 dir = targetPos.m_252807_().m_82546_(cp.m_20182_()).m_82541_();
            double tx = targetPos.m_123341_() - dir.f_82479_ * 100.0;
            double tz = targetPos.m_123343_() - dir.f_82481_ * 100.0;
            // Ground height at the new column, ignoring leaves, so the companion lands on top of
            // the terrain.
            int groundY = cp.m_9236_().m_6924_(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) tx,
                    (int) tz
            );
            cp.m_6021_(tx + 0.5, groundY, tz + 0.5);
            // Clearing navigation makes the next tick in the middle band see it as finished and
            // build a fresh path from the new spot.
            cp.m_21573_().m_26573_();
        } else if (distanceSq > 4.0) {
            // A path that is still in progress is left alone; a new one is made only when
            // navigation is done or there is no path.
            if (cp.m_21573_().m_26571_() || path == null) {
                log("tick: navigation done or path null, creating new path");
                this.path = cp.m_21573_().m_7864_(targetPos, 0);
                if (path != null) {
                    log("tick: moving to new path");
                    cp.m_21573_().m_26536_(path, speed);
                } else {
                    log("tick: failed to create new path");
                }
            }
            arrived = false;
        } else {
            log("tick: arrived at target, stopping navigation");
            cp.m_21573_().m_26573_();
            // Setting arrived makes shouldContinue false, so the goal ends.
            arrived = true;
        }
    }
}
