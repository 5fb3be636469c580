/*
 * Goal for a CompanionPlayer mob that keeps running while the target player is non-null and passes
 * m_6084_(). Each tick it turns the mob toward the player and passes the player's m_20097_()
 * position to a CompanionNavigator. The navigator is created in start, so tick relies on start
 * having run first. Turning is capped at 10 degrees of yaw and pitch per tick. The static
 * createOffsetPath is used on its own: it asks the mob's navigation for a path to a point a set
 * distance short of the player.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class FollowPlayerAction extends PrioritizedGoal{
	private final Player targetPlayer;
	private final double speed;
	private CompanionNavigator navigator;
	private Path shortPath = null;

	private static final boolean DEBUG = false;
	/**
	 * Prints only when DEBUG is true, so with DEBUG false every call does nothing; the fmt string
	 * gets a prefix and a platform line break.
	 */
	private static void log(String fmt, Object... args) {
	    if (DEBUG) System.out.printf("[FollowDebug] " + fmt + "%n", args);
	}
	
	public FollowPlayerAction(int priority, Player player, double speed) {
        super(priority);
        this.targetPlayer = player;
        this.speed = speed;
    }
	@Override
	public boolean shouldStart(Mob mob) {
		return mob instanceof CompanionPlayer && targetPlayer != null && targetPlayer.m_6084_();
	}
	@Override
	public boolean shouldContinue(Mob mob) {
		// Reuses the start test, so the goal keeps running exactly as long as it could start.
		return shouldStart(mob);
	}
	@Override
	public void start(Mob mob) {
		// Replaced on every start, so no navigator state carries over from an earlier run.
		this.navigator = new CompanionNavigator(mob.m_9236_(), speed);
	}
	@Override
	public void stop(Mob mob) {
		// When m_20159_() holds and m_20202_() is a Horse, m_26573_ goes to the horse's navigation
		// rather than the mob's own.
		if(mob.m_20159_() && mob.m_20202_() instanceof net.minecraft.world.entity.animal.horse.Horse horse){
			horse.m_21573_().m_26573_();
		} else {
			mob.m_21573_().m_26573_();
		}
	}
	@Override
	public void tick(Mob mob) {
		if (mob instanceof CompanionPlayer companion && targetPlayer != null && targetPlayer.m_6084_()) {
			// Returns early, without turning or moving, when requestMove refuses the companion.
			if(!requestMove(companion)) return;
			lookAtPlayer(companion, targetPlayer);
			double distSq = companion.m_20280_(targetPlayer);
			log("Distance to player: %.1f", distSq);
			boolean isMounted = companion.m_20159_() && (companion.m_20202_() instanceof Horse);
			Horse horse = null;
			if (companion.m_20202_() instanceof Horse mount) horse = mount;
			navigator.advancedMoveTo(companion, targetPlayer.m_20097_());
		}
		
	}
	private void lookAtPlayer(Mob mob, Player player) {
        Vec3 mobPos = mob.m_20182_().m_82520_(0, mob.m_20192_(), 0);
        Vec3 targetPos = player.m_20182_().m_82520_(0, player.m_20192_(), 0);
        double dx = targetPos.f_82479_ - mobPos.f_82479_;
        double dy = targetPos.f_82480_ - mobPos.f_82480_;
        double dz = targetPos.f_82481_ - mobPos.f_82481_;
        double distanceXZ = Math.sqrt(dx * dx + dz * dz);
        // Yaw is the atan2 angle in the XZ plane shifted by 90 degrees; pitch is negated, so a
        // target above the eyes gives a negative pitch.
        float desiredYaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90);
        float desiredPitch = (float)(-Math.toDegrees(Math.atan2(dy, distanceXZ)));
        float yaw = rotateAngle(mob.m_146908_(), desiredYaw, 10.0f);
        float pitch = rotateAngle(mob.m_146909_(), desiredPitch, 10.0f);
        mob.m_146922_(yaw);
        mob.m_146926_(pitch);
	}
	private float rotateAngle(float current, float target, float maxStep) {
        float delta = target - current;
        // Wrapping takes the shorter way round: from 170 to -170 the raw delta of -340 becomes 20,
        // is clamped to 10, and gives 180.
        delta = wrapDegrees(delta);
        delta = Math.max(Math.min(delta, maxStep), -maxStep);
        return current + delta;
    }
    private float wrapDegrees(float angle) {
        while (angle <= -180) angle += 360;
        while (angle > 180) angle -= 360;
        return angle;
    }
    public static net.minecraft.world.level.pathfinder.Path createOffsetPath(Mob mover, Player target, double standoffDistance) {
        PathNavigation navigation = mover.m_21573_();
        double dx = target.m_20185_() - mover.m_20185_();
        double dz = target.m_20189_() - mover.m_20189_();
        double distanceSqr = dx * dx + dz * dz;
        double desiredSqr = standoffDistance * standoffDistance;
        // With a standoff of 3, desiredSqr is 9, so any squared distance strictly between 8.1 and
        // 9.9 counts as already in place and yields null.
        if (distanceSqr < desiredSqr * 1.1 && distanceSqr > desiredSqr * 0.9) {
            return null;
        }
        double distance = Math.sqrt(distanceSqr);
        // A near-zero distance would mean dividing by almost nothing, so the direction falls back
        // to +X.
        if (distance < 0.01) {
            dx = 1.0;
            dz = 0.0;
            distance = 1.0;
        }
        dx /= distance;
        dz /= distance;
        // The goal point lies standoffDistance short of the target, on the line from mover to
        // target: with the mover at x 0, the target at x 10 and a standoff of 3, it is x 7.
        double targetX = target.m_20185_() - dx * standoffDistance;
        double targetZ = target.m_20189_() - dz * standoffDistance;
        double targetY = target.m_20186_();
        return navigation.m_26524_(targetX, targetY, targetZ, 0);
    }
}
