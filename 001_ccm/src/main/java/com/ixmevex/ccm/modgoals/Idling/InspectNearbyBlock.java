/*
 * Idle goal that picks a nearby block whose m_7705_ name contains flower, torch or crop, sends the
 * mob toward it and turns the mob to face it. shouldStart scans the area and stores targetPos,
 * start issues the move and sets maxDuration, and tick counts in-range ticks in duration and calls
 * stop itself. start and tick depend on requestMove, so they do nothing for a mob whose
 * permissions were not reset this tick or were already claimed.
 */
package com.ixmevex.ccm.modgoals.Idling;

import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class InspectNearbyBlock extends PrioritizedGoal implements IdleAction {
    private BlockPos targetPos;
    private int duration = 0;
    private int maxDuration = 0;
    private int timeToLast = 10;
    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {}
    private double speed = 0.5;
    private boolean finished = false;
    @Override
    public boolean getFinished() {return finished;}
    public InspectNearbyBlock(int priority, int timeToLast, double speed) {
        super(priority);
        this.timeToLast = timeToLast;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Gives up when m_5448_ returns something or m_21573_ reports m_26571_ false.
        if (mob.m_5448_() != null || !mob.m_21573_().m_26571_()) {
            return false;
        }

        BlockPos origin = mob.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();

        // Scans 11 × 5 × 11 = 605 positions around the mob on every call.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -5; dz <= 5; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = mob.m_9236_().m_8055_(pos);
                    Block block = state.m_60734_();
                    String name = block.m_7705_().toLowerCase();

                    if (name.contains("flower") || name.contains("torch") || name.contains("crop")) {
                        candidates.add(pos);
                    }
                }
            }
        }

        if (candidates.isEmpty()) return false;

        // Keeps one candidate in targetPos for start to use, chosen by m_188503_ over the list
        // size.
        targetPos = candidates.get(mob.m_217043_().m_188503_(candidates.size()));
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return duration < maxDuration;
    }

    @Override
    public void start(Mob mob) {
        finished = false;
        if (targetPos != null) {
            // If the move is refused, maxDuration stays at the 0 that stop or the field default
            // left, so shouldContinue returns false.
            if (!requestMove(mob)) return;
            mob.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), speed);
            maxDuration = 60 + mob.m_217043_().m_188503_(40);
            duration = 0;
        }
    }

    @Override
    public void stop(Mob mob) {
        targetPos = null;
        duration = 0;
        maxDuration = 0;
        finished = true;
    }

    @Override
    public void tick(Mob mob) {
        // With timeToLast 10 this stops once duration reaches 11; stop clears targetPos, so the
        // rest of the tick does nothing.
        if (duration > timeToLast)
            stop(mob);

        if (!requestMove(mob)) return;
        // duration only advances while m_20275_ to the block centre is below 4.0; ticks out of
        // range or without move rights don't count.
        if (targetPos != null && mob.m_20275_(targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 0.5, targetPos.m_123343_() + 0.5) < 4.0) {
            duration++;

            // Look at the block
            double dx = targetPos.m_123341_() + 0.5 - mob.m_20185_();
            double dy = targetPos.m_123342_() + 0.5 - mob.m_20188_(); // Eye height
            double dz = targetPos.m_123343_() + 0.5 - mob.m_20189_();

            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Both angles scale the m_14136_ result by 180/π; yaw is offset by -90 degrees and
            // pitch is negated.
            float yaw = (float)(Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90.0F;
            float pitch = (float)(-(Mth.m_14136_(dy, dist) * (180F / Math.PI)));

            mob.m_146922_(yaw);
            mob.m_146926_(pitch);
            mob.f_20885_ = yaw;
            mob.f_20883_ = yaw;
        } else if (targetPos != null && mob.m_21573_().m_26571_()) {
            stop(mob);
        }
    }
}
