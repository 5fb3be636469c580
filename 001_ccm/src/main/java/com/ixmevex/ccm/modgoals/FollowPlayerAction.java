/*
 * Keeps a companion near one fixed player. Each tick, once movement is granted, it either
 * teleports the companion beside a player more than ten blocks away or paths it to a point about
 * three blocks short of the player. The goal never ends by itself and runs until stop is called,
 * which halts navigation. The static helper computes the standoff point from the horizontal
 * positions of both entities.
 */
package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;

public class FollowPlayerAction extends PrioritizedGoal {
    private final Player targetPlayer;
    private final double speed;
    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
        System.out.printf("[FollowPlayerAction] " + fmt + "%n", args);
    }

    public FollowPlayerAction(int priority, Player player, double speed) {
        super(priority);
        this.targetPlayer = player;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return false;
        log("shouldStart called for mob: " + mob.m_7755_().getString());
        // Starts only for a companion, and only while the player is set and alive. Tick repeats
        // the alive check because the goal keeps running after it starts.
        return targetPlayer != null && targetPlayer.m_6084_();
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return true;
    }

    @Override
    public void start(Mob mob) {
    }

    @Override
    public void stop(Mob mob) {
        mob.m_21573_().m_26573_();
    }

    @Override
    public void tick(Mob mob) {
        if (targetPlayer == null || !targetPlayer.m_6084_()) return;

        if (!(mob instanceof CompanionPlayer companion)) return; // dynamic check

        if (!requestMove(companion)) {
            log("requestMove denied");
            return;
        }

        double distSq = companion.m_20280_(targetPlayer);
        log("Distance to player: " + distSq);

        PathNavigation navigation = companion.m_21573_();

        // 100 is ten squared, so beyond ten blocks the companion jumps instead of walking.
        if (distSq > 100) {
            // Each offset lies in -1 to 1 (a random value of 0.8 gives +0.6), so the landing spot
            // falls within a 2 by 2 square around the player.
            double offsetX = (Math.random() - 0.5) * 2.0;
            double offsetZ = (Math.random() - 0.5) * 2.0;

            double targetX = targetPlayer.m_20185_() + offsetX;
            double targetZ = targetPlayer.m_20189_() + offsetZ;
            // Y comes from the surface heightmap at the floored column, not from the player's
            // height.
            int groundY = companion.m_9236_().m_6924_(
                    Heightmap.Types.WORLD_SURFACE,
                    (int) Math.floor(targetX),
                    (int) Math.floor(targetZ)
            );

            log("Teleporting to near player at: " + targetX + ", " + groundY + ", " + targetZ);

            companion.m_6021_(targetX, groundY, targetZ);
            navigation.m_26573_();
        } else {
            Path path = createOffsetPath(companion, targetPlayer, 3.0);
            if (path != null && path.m_77403_()) {
                boolean success = navigation.m_26536_(path, speed);
                log("Valid path -> " + success);
            } else {
                log("No valid path to player.");
            }
            // Only recalculate the path if necessary, but do not spam it
            if (!navigation.m_26572_() || distSq <= 16) {
                log("Recalculating path to player");
                Path newPath = createOffsetPath(companion, targetPlayer, 3.0);
                boolean started = newPath != null && newPath.m_77403_() && navigation.m_26536_(newPath, speed);
                log("Called moveTo (offset path) -> " + started);
            } else {
                log("Navigation already in progress");
            }
        }

        // Debug info
        log("navigation type: " + navigation.getClass().getSimpleName());
        log("movement speed attribute: " + companion.m_21133_(Attributes.f_22279_));
    }

    public static Path createOffsetPath(CompanionPlayer companion, Player targetPlayer, double standoffDistance) {
        PathNavigation navigation = companion.m_21573_();

        double dx = targetPlayer.m_20185_() - companion.m_20185_();
        double dz = targetPlayer.m_20189_() - companion.m_20189_();
        double distSq = dx * dx + dz * dz;

        double targetDistSq = standoffDistance * standoffDistance;
        // With a standoff of 3 the target is 9, so a squared distance between 8.1 and 9.9 (about
        // 2.85 to 3.15 blocks) counts as already placed and yields no path.
        if (distSq < targetDistSq * 1.1 && distSq > targetDistSq * 0.9) {
            return null; // already in a good spot
        }

        double distance = Math.sqrt(distSq);
        // When both entities stand on the same spot the direction is undefined, so +X is used and
        // the target becomes the player's X minus the standoff.
        if (distance < 0.01) {
            dx = 1; dz = 0;
            distance = 1.0;
        }

        double nx = dx / distance;
        double nz = dz / distance;

        // Backs off along the line from the companion to the player. For example, a companion at
        // x=0, a player at x=10 and a standoff of 3 give x=7, on the companion's side.
        double targetX = targetPlayer.m_20185_() - (nx * standoffDistance);
        double targetZ = targetPlayer.m_20189_() - (nz * standoffDistance);
        double targetY = targetPlayer.m_20186_();

        return navigation.m_26524_(targetX, targetY, targetZ, 0);
    }
}
