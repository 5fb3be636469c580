/*
 * An idle goal that, when m_5448_ is null, mob.m_21573_().m_26571_() holds and a 5% roll passes,
 * picks a yaw within 30 degrees and a pitch within 10 degrees of the current ones. It then eases
 * the mob toward them by 5% of the remaining gap each tick for 40 to 79 ticks. finished turns true
 * earlier if duration passes timeToLast.
 */
package com.ixmevex.ccm.modgoals.Idling;

import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class LookAroundAction extends PrioritizedGoal implements IdleAction{
    private int duration = 0;
    private int maxDuration = 0;
    private float targetYaw = 0.0F;
    private float targetPitch = 0.0F;
    private static final boolean DEBUG = false;
    private int timeToLast = 10;
    private double speed = 0.5;
    private boolean finished = false;
    private static void log(String fmt, Object... args) {}
    @Override
    public boolean getFinished() {return finished;}
    public LookAroundAction(int priority, int timeToLast, double speed) {
        super(priority);
        this.timeToLast = timeToLast;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        return mob.m_5448_() == null
                && mob.m_21573_().m_26571_()
                && mob.m_217043_().m_188501_() < 0.05F; // rare chance
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return duration < maxDuration;
    }

    @Override
    public void start(Mob mob) {
        Random random = new Random();
        // nextInt(40) gives 0 to 39, so maxDuration ranges from 40 to 79 ticks.
        maxDuration = 40 + random.nextInt(40);
        duration = 0;
        targetYaw = mob.m_146908_() + (random.nextFloat() - 0.5F) * 60F; // +-30°
        targetPitch = mob.m_146909_() + (random.nextFloat() - 0.5F) * 20F; // +-10°
        finished = false;
    }

    @Override
    public void stop(Mob mob) {
        finished = true;
    }

    @Override
    public void tick(Mob mob) {
        if (duration > timeToLast) {
            finished = true;
            stop(mob);
        }
        duration++;

        // Smoothly rotate
        float newYaw = mob.m_146908_();
        float newPitch = mob.m_146909_();

        // Only the yaw gap is wrapped with Mth.m_14177_; pitch uses the plain difference.
        float deltaYaw = Mth.m_14177_(targetYaw - newYaw);
        float deltaPitch = targetPitch - newPitch;

        if (!requestMove(mob))return;
        // Example: a 20 degree yaw gap moves 1 degree this tick, leaving 19, so the turn slows as
        // the target nears.
        mob.m_146922_(newYaw + deltaYaw * 0.05F);
        mob.m_146926_(newPitch + deltaPitch * 0.05F);
        // Both fields are copied from the updated m_146908_() so they follow the new yaw.
        mob.f_20885_ = mob.m_146908_();
        mob.f_20883_ = mob.m_146908_();
    }
}
