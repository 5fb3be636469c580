/*
 * Moves a CompanionPlayer toward one fixed target Player for as long as the mob is a
 * CompanionPlayer and the player is non-null and passes the m_6084_ check. start fetches the
 * companion's SmartNavigator and clears its queued commands, and tick relies on that field, so
 * start must run before tick. On each tick that requestMove allows, the companion is blocked from
 * reacting, turned toward the player in limited steps, and sent through the navigator to the
 * player's position with advanced travel disallowed. stop halts the horse's navigation when the
 * mob rides one, otherwise the mob's own.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FollowPlayerAction extends PrioritizedGoal {
    private final Player targetPlayer;
    private final double speed;

    private SmartNavigator smartNavigator;

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[FollowAction] " + fmt + "%n", args);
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
        // Continuing uses exactly the start conditions, so the goal ends as soon as any of them
        // fails.
        return shouldStart(mob);
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companionPlayer) {
            this.smartNavigator = companionPlayer.getSmartNavigator();
            // Discards commands queued before this goal began, so the navigator only follows what
            // tick requests.
            this.smartNavigator.clearOldCommands();
        }
    }

    @Override
    public void stop(Mob mob) {
        // While riding a Horse, the horse's navigation is stopped instead of the mob's.
        if (mob.m_20159_() && mob.m_20202_() instanceof Horse horse) {
            horse.m_21573_().m_26573_();
        } else {
            mob.m_21573_().m_26573_();
        }
        System.out.println("Follow player action was stopped");
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion) || targetPlayer == null || !targetPlayer.m_6084_()) return;

        // When requestMove refuses, this tick changes nothing: the companion keeps its reaction
        // setting, rotation and route.
        if (!requestMove(companion)) return;

        companion.setAllowedToReact(false);

        // turn to face the player
        lookAtPlayer(companion, targetPlayer);

        boolean isMounted = companion.m_20159_() && companion.m_20202_() instanceof Horse;

        // Determine the follow target
        Entity entityToFollow = targetPlayer;

        // Move towards the entity
        smartNavigator.disallowAdvancedTravel(true);
        smartNavigator.travelTo(companion, entityToFollow.m_20182_(), 1.0);
    }

    private BlockPos findSafeGroundUnderPlayer(Entity entity, int maxDrop) {
        Level level = entity.m_9236_();
        BlockPos start = entity.m_20183_();

        if (entity.m_20096_()) return start;

        for (int dy = 0; dy <= maxDrop; dy++) {
            BlockPos check = start.m_6625_(dy);
            BlockState bs = level.m_8055_(check);

            boolean hasCollision = !bs.m_60812_(level, check).m_83281_();
            boolean isLiquid = !bs.m_60819_().m_76178_();

            if (hasCollision && !isLiquid) {
                return check.m_7494_();
            }
        }
        return null;
    }

    /**
     * Makes the mob look at the target player.
     */
    private void lookAtPlayer(Mob mob, Player player) {
        Vec3 mobPos = mob.m_20182_().m_82520_(0, mob.m_20192_(), 0);
        Vec3 playerPos = player.m_20182_().m_82520_(0, player.m_20192_(), 0);

        double dx = playerPos.f_82479_ - mobPos.f_82479_;
        double dy = playerPos.f_82480_ - mobPos.f_82480_;
        double dz = playerPos.f_82481_ - mobPos.f_82481_;

        double distXZ = Math.sqrt(dx * dx + dz * dz);

        // atan2 measures the angle from the +X axis, and subtracting 90 gives a yaw where 0 faces
        // +Z; a player straight along +Z gives atan2(1, 0) = 90, so the yaw is 0.
        float targetYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Negated so a target above gives a negative pitch; dy = 1 and distXZ = 1 give -45.
        float targetPitch = (float) -Math.toDegrees(Math.atan2(dy, distXZ));

        // Caps both yaw and pitch at 10 degrees of change per tick.
        float maxPitchChange = 10.0f;
        float yaw = rotateAngle(mob.m_146908_(), targetYaw, maxPitchChange);
        float pitch = rotateAngle(mob.m_146909_(), targetPitch, maxPitchChange);

        mob.m_146922_(yaw);
        mob.m_146926_(pitch);
    }

    private float rotateAngle(float current, float target, float maxStep) {
        // Taking the wrapped difference turns the shortest way: current 170, target -170 gives
        // -340, which wraps to 20, is clamped to 10 and returns 180, a value left outside the
        // wrapped range.
        float diff = wrapDegrees(target - current);
        diff = Math.max(Math.min(diff, maxStep), -maxStep);
        return current + diff;
    }

    /**
     * Shifts by whole turns until the angle lies in (-180, 180].
     */
    private float wrapDegrees(float angle) {
        while (angle <= -180.0f) angle += 360.0f;
        while (angle > 180.0f) angle -= 360.0f;
        return angle;
    }
}
