/*
 * Makes an idle mob look around for 100 to 159 ticks, easing its yaw and pitch toward a target
 * direction and pausing between sweeps. start sets the span and picks the first target. Each tick
 * advances the counter and moves the angles a fixed fraction of the remaining gap. On arrival it
 * sets a pause and picks the next target, and shouldContinue ends the goal when the counter
 * reaches the span. pickNewLookTarget prefers one chosen player, then the players' mean position,
 * then a random forward-biased angle.
 */
package com.ixmevex.ccm.modgoals.Idling;

import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;
import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CrowdLookAction extends PrioritizedGoal implements IdleAction {

    private int duration = 0;
    private int maxDuration = 0;
    private float targetYaw = 0f;
    private float targetPitch = 0f;
    private int pauseTicks = 0;
    /**
     * Each tick closes 5% of the remaining gap, so a 60° yaw gap becomes 57° after one tick and
     * the turn slows as it nears the target.
     */
    private double sweepSpeed = 0.05; // smaller = smoother turn
    private boolean finished = false;
    private final Random random = new Random();

    public CrowdLookAction(int priority) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Besides the two mob checks, a random value must fall below 0.05, which passes about one
        // check in twenty.
        return mob.m_5448_() == null && mob.m_21573_().m_26571_() && mob.m_217043_().m_188501_() < 0.05f;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Pause ticks count toward the span too, so the goal ends on time even while paused.
        return duration < maxDuration;
    }

    @Override
    public void start(Mob mob) {
        // nextInt(60) yields 0 to 59, giving a span of 100 to 159 ticks.
        this.maxDuration = 100 + random.nextInt(60); // 5-8 sec lookaround
        this.duration = 0;
        this.finished = false;

        // Pick initial look target
        pickNewLookTarget(mob);
    }

    @Override
    public void stop(Mob mob) {
        this.finished = true;
    }

    @Override
    public void tick(Mob mob) {
        // Pause between sweeps
        if (pauseTicks > 0) {
            pauseTicks--;
            duration++;
            // Returning here leaves the angles untouched for the whole pause.
            return;
        }

        duration++;

        // Smoothly rotate head toward targetYaw/pitch
        float yaw = mob.f_20885_;
        float pitch = mob.m_146909_();

        float yawDiff = Mth.m_14177_(targetYaw - yaw);
        float pitchDiff = targetPitch - pitch;

        // Example: yaw 0 with target 60 gives yaw 3 after this tick.
        float newYaw = yaw + yawDiff * (float)sweepSpeed;
        float newPitch = pitch + pitchDiff * (float)sweepSpeed;
        // If targetPitch lies outside this range, pitchDiff stays at 1 or more, so no new target
        // is picked for the rest of the span.
        newPitch = Mth.m_14036_(newPitch, -45f, 45f);

        mob.f_20885_ = newYaw;
        mob.m_146926_(newPitch);

        // Body lightly follows
        mob.f_20883_ += yawDiff * 0.02f;

        // Once close enough to target, pause and pick a new direction
        if (Math.abs(yawDiff) < 2f && Math.abs(pitchDiff) < 1f) {
            // Pause lasts 10 to 29 ticks.
            pauseTicks = 10 + random.nextInt(20); // short pause
            pickNewLookTarget(mob);
        }
    }

    private void pickNewLookTarget(Mob mob) {
        // Look for nearby players first
        List<Player> playersNearby = mob.m_9236_().m_45976_(Player.class, mob.m_20191_().m_82400_(20));
        Player closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (Player player : playersNearby) {
            double distance = mob.m_20280_(player);
            Vec3 toPlayer = player.m_20182_().m_82546_(mob.m_20182_());
            double forwardDot = mob.m_20156_().m_82526_(toPlayer.m_82541_());
            // Only consider players nearby or in front
            if ((distance < 4.0 || forwardDot > 0.8) && distance < closestDistance) {
                closestDistance = distance;
                closest = player;
            }
        }

        if (closest != null) {
            // Look toward closest player
            Vec3 diff = closest.m_20182_().m_82546_(mob.m_20182_());
            // Target straight along +Z gives atan2 of 90°, minus 90, so yaw 0; along -X gives 180
            // - 90 = 90.
            this.targetYaw = (float)Math.toDegrees(Math.atan2(diff.f_82481_, diff.f_82479_)) - 90f;
            // Pitch is the negated elevation angle: a target 1 up and 1 across gives -45.
            this.targetPitch = (float)-Math.toDegrees(Math.atan2(diff.f_82480_, Math.sqrt(diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_)));
            return;
        }
        
        // Glance toward average crowd position if no close player
        if (!playersNearby.isEmpty()) {
            double avgX = 0, avgY = 0, avgZ = 0;
            for (Player p : playersNearby) {
                avgX += p.m_20185_();
                avgY += p.m_20188_();
                avgZ += p.m_20189_();
            }
            // count is at least 1 here, so the divisions are safe from zero.
            int count = playersNearby.size();
            avgX /= count;
            avgY /= count;
            avgZ /= count;

            Vec3 targetVec = new Vec3(avgX - mob.m_20185_(), avgY - mob.m_20186_(), avgZ - mob.m_20189_());
            this.targetYaw = (float)Math.toDegrees(Math.atan2(targetVec.f_82481_, targetVec.f_82479_)) - 90f;
            this.targetPitch = (float)-Math.toDegrees(Math.atan2(targetVec.f_82480_, Math.sqrt(targetVec.f_82479_ * targetVec.f_82479_ + targetVec.f_82481_ * targetVec.f_82481_)));
            return;
        }

        // Fallback: random glance but biased slightly forward
        float forwardYaw = mob.m_146908_();
        // The yaw offset falls in [-60, 60) around the current facing.
        this.targetYaw = forwardYaw + (random.nextFloat() - 0.5f) * 120f; // a bit wider view
        // This target is relative to the current pitch and unclamped, so only tick's clamp bounds
        // it.
        this.targetPitch = mob.m_146909_() + (random.nextFloat() * 15f - 5f); // small tilt between -5 and +10 degrees

        // --- Occasional hard left/right glance ---
        if (random.nextInt(4) == 0) {
            this.targetYaw = forwardYaw + (random.nextBoolean() ? 75 : -75);
        }
    }

    @Override
    public boolean getFinished() {
        return finished;
    }
}
