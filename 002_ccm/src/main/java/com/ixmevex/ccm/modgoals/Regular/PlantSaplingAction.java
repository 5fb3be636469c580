/*
 * Goal that walks a CompanionPlayer to a fixed block position and places the companion's last
 * remembered sapling there. The shared state is finished and shouldKeepTrying. shouldStart resets
 * shouldKeepTrying and returns false when m_5776_ is true or the goal is finished. start clears
 * finished and prepares the SmartNavigator, and tick moves, checks and places. Every ending path
 * in tick sets finished, and all of them except the case where a sapling is already present also
 * clear shouldKeepTrying, which callers read through shouldKeepTrying().
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PlantSaplingAction extends PrioritizedGoal {
    /**
     * Fixed at construction and possibly null; each lifecycle method checks it first and calls
     * stop, which marks the goal finished.
     */
    private final BlockPos targetPos;
    /**
     * Set by each ending path in tick and by stop, and cleared only in start; shouldStart and
     * shouldContinue return its negation.
     */
    private boolean finished = false;
    private CompanionPlayer companion;
    /**
     * Stays true after tick finds a sapling already in place, and turns false on every other
     * ending.
     */
    private boolean shouldKeepTrying = true;
    private double speed;
    private SmartNavigator navigator;


    private static final boolean DEBUG = true;
    /**
     * When DEBUG is true, prints the formatted message to standard output with a prefix and a
     * trailing newline.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[PlantSaplingAction] " + fmt + "%n", args);
    }

    public boolean shouldKeepTrying(){
        return this.shouldKeepTrying;
    }

    public PlantSaplingAction(int priority, BlockPos targetPos, double speed) {
        super(priority);
        this.targetPos = targetPos;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if(targetPos == null) {
            this.stop(companion);
        }
        // Only a CompanionPlayer is accepted. It is stored for later calls, and shouldKeepTrying
        // is reset before the m_5776_ and finished checks.
        if (mob instanceof CompanionPlayer cp) {
            this.companion = cp;
            this.shouldKeepTrying = true;
            if (companion.m_9236_().m_5776_()) return false;
            return !finished;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if(targetPos == null) {
            this.stop(companion);
        }
        return !finished;
    }

    @Override
    public void start(Mob mob) {
        if(targetPos == null) {
            this.shouldKeepTrying = false;
            this.finished = true;
            this.stop(companion);
        }
        // Casts without a type check, so start expects the mob that shouldStart accepted.
        this.companion = (CompanionPlayer) mob;
        // Reset after the null-target branch above, so for a null target the goal only ends once
        // tick sets finished again.
        this.finished = false;
        if (!requestMove(this.companion)) return;
        if (targetPos == null) return;
        navigator = companion.getSmartNavigator();
        if (navigator == null) return;
        navigator.clearOldCommands();
    }

    @Override
    public void tick(Mob mob) {
        if(targetPos == null) {
            this.shouldKeepTrying = false;
            this.finished = true;
            this.stop(companion);
            }
        if (finished) return;
        Level level = companion.m_9236_();
        if (level.m_5776_()) return;
        if (targetPos == null) return;
        // Squared distance from the companion to Vec3.m_82512_ of the target. Movement is
        // requested above 4.0 (2 blocks), and the rest of tick runs only within 25.0 (5 blocks).
        double distSq = companion.m_20182_().m_82557_(Vec3.m_82512_(targetPos));
        // Between 4.0 and 25.0 the companion keeps walking and may also plant in the same tick; a
        // distSq of 16, for example, does both.
        if (distSq > 4.0) {
            if (!requestMove(this.companion)) return;
            // The navigator is fetched here as well, because start can return before assigning it.
            if (navigator == null) navigator = companion.getSmartNavigator();
            navigator.travelTo(companion, targetPos.m_252807_(), 1.0);
        }
        if (distSq > 25.0) return;

        BlockState existing = level.m_8055_(targetPos);
        // A sapling block already at the target counts as done: finished is set, but
        // shouldKeepTrying keeps its value.
        if (existing.m_60734_() instanceof SaplingBlock) {
            finished = true;
            return;
        }

        SaplingBlock sapling = companion.getLastSapling();
        // With no remembered sapling nothing can be planted, so the goal ends and reports that it
        // should not retry.
        if (sapling == null) {
            shouldKeepTrying = false;
            finished = true;
            return;
        }

        BlockPos plantPos = targetPos.m_7494_();
        level.m_8055_(plantPos);
        // The sapling's default state is tested with m_60710_ at targetPos itself; a failed test
        // ends the goal without a retry.
        if (!sapling.m_49966_().m_60710_(level, targetPos)) {
            shouldKeepTrying = false;
            finished = true;
            return;
        }

        // The default state goes to m_7731_ with flag 3; only a true result triggers m_6674_ with
        // the main hand.
        boolean placed = level.m_7731_(targetPos, sapling.m_49966_(), 3);
        if (placed) {
            companion.m_6674_(InteractionHand.MAIN_HAND);
        }
        // Whether or not placement worked, one attempt is final: the goal finishes and does not
        // ask to be retried.
        shouldKeepTrying = false;
        finished = true;
    }

    @Override
    public void stop(Mob mob) {
        // stop leaves navigation and the stored companion alone; it only marks the goal done and
        // not worth retrying.
        finished = true;
        shouldKeepTrying = false;
    }
}
