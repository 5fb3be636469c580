/*
 * An idle goal that runs when m_5448_ is null, m_26572_ is false and no cooldown is pending. It
 * picks a spot at the same height, offset on x and z by values that Mth.m_216271_ draws between -3
 * and 3, and passes it with speed to m_21573_().m_26519_. It runs until m_26571_ reports true,
 * then stop sets a cooldown of 40 plus m_188503_(60) ticks that shouldStart counts down before it
 * picks another spot.
 */
package com.ixmevex.ccm.modgoals.Idling;

import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;

public class PaceAroundSpot extends PrioritizedGoal implements IdleAction {
    private BlockPos origin;
    private BlockPos target;
    private int cooldownTicks = 0;
    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {}
    private double speed = 0.5;
    private int duration = 0;
    private int timeToLast = 10;
    private boolean finished = false;
    @Override
    public boolean getFinished(){return finished;}

    public PaceAroundSpot(int priority, int timeToLast, double speed) {
        super(priority);
        this.timeToLast = timeToLast;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob.m_5448_() != null || mob.m_21573_().m_26572_()) return false;

        // The countdown advances only while shouldStart is being called, one step per call.
        if (cooldownTicks > 0) {
            cooldownTicks--;
            return false;
        }

        origin = mob.m_20183_();
        target = getRandomNearbyPos(origin, mob.m_217043_());
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void start(Mob mob) {
        // When requestMove fails, the method returns before any path is set, so shouldContinue
        // then depends on whatever m_26571_ already reports.
        if (!requestMove(mob)) return;
        finished = false;
        if (target != null) {
            mob.m_21573_().m_26519_(target.m_123341_(), target.m_123342_(), target.m_123343_(), speed);
        }
    }

    @Override
    public void stop(Mob mob) {
        cooldownTicks = 40 + mob.m_217043_().m_188503_(60); // 2-5 seconds delay
    }

    @Override
    public void tick(Mob mob) {
        if (duration > timeToLast)
            finished = true;
        duration++;

        // Nothing else needed — Minecraft's pathfinding handles smoothness
    }

    private BlockPos getRandomNearbyPos(BlockPos center, RandomSource random) {
        int dx = Mth.m_216271_(random, -3, 3);
        int dz = Mth.m_216271_(random, -3, 3);
        return center.m_7918_(dx, 0, dz);
    }
}
