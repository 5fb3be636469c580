/*
 * Keeps a CompanionPlayer close to one fixed player while that player is non-null and passes
 * m_6084_. Each tick it either steers the Horse the companion is riding or, on foot, moves the
 * companion itself. Both branches jump to the player's column when distSq exceeds 100 * 100.
 * Otherwise they path to a point a few blocks short of the player, built by createOffsetPath. stop
 * clears the navigation picked by the same Horse test that tick uses.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;

public class FollowCommander extends PrioritizedGoal {
    /**
     * Set once at construction and read fresh on every call, so a null player, or one failing
     * m_6084_, keeps the goal from starting or continuing.
     */
    private final Player targetPlayer;
    /**
     * Used only by the on-foot branch when it calls m_26536_; the horse branch passes the literal
     * 1.5 instead.
     */
    private final double speed;
    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[FollowCommander] " + fmt + "%n", args);
    }

    public FollowCommander(int priority, Player player, double speed) {
        super(priority);
        this.targetPlayer = player;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Only CompanionPlayer mobs qualify; any other mob returns false before the player is
        // looked at.
        if (mob instanceof CompanionPlayer commander) {
            log("shouldStart called for mob: %s", mob.m_7755_().getString());
            return this.targetPlayer != null && this.targetPlayer.m_6084_();
        }
        return false;
    }


    @Override
    public boolean shouldContinue(Mob mob) {
        if (mob instanceof CompanionPlayer commander) {
            return this.targetPlayer != null && this.targetPlayer.m_6084_();
        }
        return false;
    }


    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer commander) {
            return;
        }
    }


    @Override
    public void stop(Mob mob) {
        if (mob instanceof CompanionPlayer commander) {
            // Only a Horse vehicle has its navigation cleared. When m_20159_ is false or the
            // vehicle is some other type, the companion's own navigation is cleared instead.
            if (commander.m_20159_() && commander.m_20202_() instanceof Horse horse) {
                horse.m_21573_().m_26573_();
            }
            else {
                commander.m_21573_().m_26573_();
            }
            return;
        }
    }


    @Override
    public void tick(Mob mob) {
        // Follow point logic
        if (targetPlayer == null || !targetPlayer.m_6084_()) return;
        if (mob instanceof CompanionPlayer commander) {

            if (commander.m_20159_() && commander.m_20202_() instanceof Horse horse) {
                // Mount: drive the horse towards the player
                log("Mounted on horse, driving it towards player");

                // The horse, not the rider, is measured and moved, and the cutoff is written as
                // the square of 100.
                double distSq = horse.m_20280_(targetPlayer);
                if (distSq > 100 * 100) {
                    log("Horse too far (%.1f), teleporting near player", distSq);
                    double x = targetPlayer.m_20185_();
                    double z = targetPlayer.m_20189_();
                    // The horse is placed at the player's exact x and z, with y read from the
                    // WORLD_SURFACE heightmap at the floored column. Its navigation is then
                    // cleared and the tick returns, so pathing waits for the next tick.
                    int y = horse.m_9236_().m_6924_(Heightmap.Types.WORLD_SURFACE, (int)Math.floor(x), (int)Math.floor(z));
                    horse.m_6021_(x, y, z);
                    horse.m_21573_().m_26573_();
                    return;
                }


                double speed = horse.m_21051_(Attributes.f_22279_).m_22115_();
                speed *= 1.5;


                // Aims 3 blocks short of the player on the horse's side. A null path (already
                // about 3 blocks out) or one failing m_77403_ falls back to m_5624_ on the player
                // entity itself.
                Path path = createOffsetPath(horse, targetPlayer, 3);
                if (path != null && path.m_77403_()) {
                    horse.m_21573_().m_26536_(path, 1.5);

                } else {
                    log("No valid path for horse, retrying straightforward moveTo");
                    horse.m_21573_().m_5624_(targetPlayer, 1.5);
                }

            } else {
                // On foot
                if (!requestMove(commander)) {
                    // A denied requestMove ends the tick before any distance, teleport or path
                    // work, so no navigation call is made on that tick.
                    log("requestMove denied");
                    return;
                }

                double distSq = commander.m_20280_(targetPlayer);
                log("Distance to player (on foot): %.1f", distSq);
                PathNavigation nav = commander.m_21573_();

                //   teleport if too far
                if (distSq > 100 * 100) {
                    double offsetX = (Math.random() - 0.5) * 2.0; // Random offset between -1 and 1 blocks
                    double offsetZ = (Math.random() - 0.5) * 2.0;
                    double x = targetPlayer.m_20185_() + offsetX;
                    double z = targetPlayer.m_20189_() + offsetZ;
                    // y comes from the WORLD_SURFACE heightmap at the offset column, not at the
                    // player's own column.
                    int y = commander.m_9236_().m_6924_(
                            Heightmap.Types.WORLD_SURFACE,
                            (int) Math.floor(x),
                            (int) Math.floor(z)
                    );
                    log("Teleporting to near player at: %.1f, %d, %.1f", x, y, z);
                    commander.m_6021_(x, y, z);
                    nav.m_26573_();
                    return; // wait until next tick
                }



                // Head for a point 3 blocks from the player; re-path from 16 blocks only when idle and still far
                Path path = createOffsetPath(commander, targetPlayer, 3);
                // The 3-block path is issued on every tick where it is valid, before the check
                // below looks at m_26572_.
                if ( path != null && path.m_77403_()) {
                    nav.m_26536_(path,speed);
                    log("Valid foot‐path -> true");
                } else {
                    log("No valid path to player on foot.");
                }
                // distSq <= 16 (4 squared) counts as close enough. Only when that and m_26572_
                // both fail is a second path built, aimed 16 blocks short of the player. The
                // short-circuit && calls m_26536_ only if that path is non-null and passes
                // m_77403_.
                if (nav.m_26572_() || distSq <= 16) {
                    log("Foot navigation already in progress");
                } else {
                    log("Recalculating foot path to player");
                    Path path2 = createOffsetPath(commander, targetPlayer, 16);
                    boolean result = (path2 != null && path2.m_77403_() && nav.m_26536_(path2, speed));
                    log("Called moveTo (offset foot‐path) -> %b", result);
                }
            }
        }
    }

    /**
     * Targets a point standoffDistance blocks from the player, on the line back toward the mob,
     * measured in x/z only and at the player's Y. Example: mob at x=0,z=0 and player at x=10,z=0
     * with standoff 3 gives dx=1 after dividing by length 10, so the target is x=7,z=0.
     */
    public static Path createOffsetPath(Mob mob, Player player, double standoffDistance) {
        PathNavigation nav = mob.m_21573_();

        // Calculate direction from mob to player
        double dx = player.m_20185_() - mob.m_20185_();
        double dz = player.m_20189_() - mob.m_20189_();
        double distSq = dx * dx + dz * dz;
        // With standoff 3, thresholdSq is 9, and any distSq strictly between 8.1 and 9.9 (about
        // 2.85 to 3.15 blocks) returns null; tick treats that like an invalid path.
        double thresholdSq = standoffDistance * standoffDistance;

        // If we're already within the desired stopping range, no need to move
        if (distSq < thresholdSq * 1.1 && distSq > thresholdSq * 0.9) {
            return null;
        }

        // Normalize the direction vector
        double length = Math.sqrt(distSq);
        // When mob and player share nearly the same x/z, dividing by the length would blow up. The
        // code uses +x instead, so the point lands standoffDistance blocks on the player's -x
        // side.
        if (length < 0.01) {
            // Too close, pick a fixed direction
            dx = 1.0;
            dz = 0.0;
            length = 1.0;
        }

        dx /= length;
        dz /= length;

        // Calculate target position that's standoffDistance blocks away from player in our direction
        double targetX = player.m_20185_() - dx * standoffDistance;
        double targetZ = player.m_20189_() - dz * standoffDistance;
        double targetY = player.m_20186_();

        // Create a path to this position
        return nav.m_26524_(targetX, targetY, targetZ, 0);
    }





}
