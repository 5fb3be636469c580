/*
 * Runs a patrol loop for a CompanionPlayer through its patrol spots. It picks a random spot, walks
 * toward a randomly offset point near it, and counts idle ticks once the companion is within 4
 * blocks. When the wait runs out it picks another spot. While the companion is at a spot, a nearby
 * monster takes over the tick: it is hit at up to 3 blocks and chased beyond that. The target, the
 * arrival flag, chillTime and timeToStay persist between shouldStart, start and tick, so start
 * resets the timer but keeps the spot that shouldStart chose.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.NavigationGoal;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;

public class PatrolAction extends PrioritizedGoal implements NavigationGoal {

    private final double speed;
    /**
     * Null until shouldStart picks a spot; stop never clears it, so a restarted goal resumes
     * toward the same spot.
     */
    private BlockPos targetPatrolSpot = null;
    private int chillTime = 0;
    /**
     * Set whenever a spot is picked and cleared on arrival; tick only picks a new spot while it is
     * false, so each stay ends in one pick.
     */
    private boolean hasGenRandomTarget = false;
    private boolean arrivedAtTarget = false;

    /**
     * Half-width of the random x/z offset, so arrival points fall within ±5 blocks of the spot's
     * centre.
     */
    private final double maxArrivalSpreadHangout = 5.0;
    /**
     * Measured in ticks: start sets it to 100, and arrival replaces it with a random value.
     */
    private double timeToStay = 100.0;
    private static final double SPOUSE_CHANCE_PER_SECOND = 1.0;
    private static final boolean DEBUG = false;
    /**
     * The search box is a cube, so a monster up to 30 blocks away on each axis, up to about 52
     * along a diagonal, can be found.
     */
    private static final double SCAN_RADIUS = 30.0;

    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[PatrolAction] " + fmt + "%n", args);
    }

    public PatrolAction(int priority, double speed) {
        super(priority);
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            List<BlockPos> patrolSpots = companion.getPatrolSpots();
            if (patrolSpots.isEmpty()) {
                return false;
            }
            // A spot is chosen only when none is held, so repeated shouldStart calls keep the same
            // target.
            if (targetPatrolSpot == null) {
                targetPatrolSpot = patrolSpots.get(mob.m_217043_().m_188503_(patrolSpots.size()));
                hasGenRandomTarget = true;
            }
            // Teleport if too far from targetPatrolSpot
            teleportMobWithinRange(companion, targetPatrolSpot);
            log("Shouldstart IS true for: " + companion.m_7770_());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) {
            return false;
        }
        // Don't stop if targetPatrolSpot is not null
        if (targetPatrolSpot == null || companion.getPatrolSpots().isEmpty()) {
            return false;
        }
        log("shouldContinue true: " + mob.m_7755_());

        return true;
    }

    @Override
    public void start(Mob mob) {
        log("Start called. targetPatrolSpot: " + targetPatrolSpot);
        if (!(mob instanceof CompanionPlayer companion)) return;
        // After shouldStart returns true this is always set, so every start restarts the stay
        // timer and the walking phase.
        if (targetPatrolSpot != null) {
            chillTime = 0;
            arrivedAtTarget = false;
            timeToStay = 100;
        }
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;
        if (targetPatrolSpot == null) return;

        // Combat only happens after arrival; returning early from it skips the chillTime
        // increment, so the wait pauses while a monster is present.
        if (arrivedAtTarget) {
            Monster nearestMonster = findNearestMonster(mob);
            if (nearestMonster != null && nearestMonster.m_6084_()) {
                double distToMonsterSq = mob.m_20280_(nearestMonster);
                // Comparing squared distances avoids a square root: 9 means 3 blocks.
                double attackRangeSq = 3.0 * 3.0; // 3 blocks
                if (distToMonsterSq <= attackRangeSq) {
                    mob.f_20911_ = true;
                    mob.m_7327_(nearestMonster);
                    mob.m_21573_().m_26573_();
                    return;
                } else {
                    if (requestMove(mob)) {
                        mob.m_21573_().m_5624_(nearestMonster, speed);
                    }
                    return;
                }

            }
        }

        // Teleport if too far away (100+ blocks)
        teleportMobWithinRange(companion, targetPatrolSpot);

        double distanceSq = companion.m_20183_().m_203193_(targetPatrolSpot.m_252807_());

        if (!arrivedAtTarget) {
            // 1. Not yet at hangout: move toward targetPatrolSpot
            if (distanceSq > 4 * 4) {
                if (requestMove(mob)) {
                    moveToWithSpreadIfIdle(companion, targetPatrolSpot, maxArrivalSpreadHangout, speed);
                }
            } else {
                arrivedAtTarget = true;
                hasGenRandomTarget = false;
                chillTime = 0;
                // Gives a random stay in [0, 4000 / spot count) ticks, using integer division:
                // with 4 spots that is 0 to 999 ticks. The spot count must be at most 4000,
                // because nextInt needs a positive bound.
                timeToStay = new Random().nextInt(4000 / (companion.getPatrolSpots().size()));
                log("Arrived at hangout. Started chilling.");
                log("Will chill for (ticks): " + timeToStay);
                log("Will chill for (seconds): " + timeToStay / 20);
            }
        } else {
            // 2. At hangout: wait, then pick the next spot
            if (distanceSq > 20 * 20) {
                log("Strayed too far from targetPatrolSpot");
                arrivedAtTarget = false;
            }
            // The comparison is strict and chillTime starts at 0, so even a stay of 0 lasts two
            // ticks: 0 > 0 fails, then 1 > 0 picks the next spot.
            if (chillTime > timeToStay && !hasGenRandomTarget) {
                // When timer expires, pick new random hangout to go to!
                List<BlockPos> patrolSpots = companion.getPatrolSpots();
                // The same spot can be picked again; the companion is then already within 4 blocks
                // and re-arrives on the next tick with a new wait.
                targetPatrolSpot = patrolSpots.get(mob.m_217043_().m_188503_(patrolSpots.size()));
                hasGenRandomTarget = true;
                arrivedAtTarget = false;
                log("Stayed too long. Moving to next. targetPatrolSpot: " + targetPatrolSpot);
            }

            if (chillTime % 20 == 0) log("chillTime (sec): " + chillTime / 20);
            chillTime++;
        }
    }

    @Override
    public void stop(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return;
        mob.m_21573_().m_26573_();
        log("Stop was called.");
    }

    /**
     * Measures distance from the spot's block centre in x and z and from its base in y. Beyond 100
     * blocks it scales the offset so the new point lies exactly 100 blocks from the spot on the
     * same line. For example, a mob 150 blocks east gets scale 2/3 and lands 100 blocks east.
     */
    public static void teleportMobWithinRange(Mob mob, BlockPos targetPatrolSpot) {
        double dx = mob.m_20185_() - (targetPatrolSpot.m_123341_() + 0.5);
        double dy = mob.m_20186_() - targetPatrolSpot.m_123342_();
        double dz = mob.m_20189_() - (targetPatrolSpot.m_123343_() + 0.5);
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        if (dist > 100.0) {
            double scale = 100.0 / dist;
            double newX = targetPatrolSpot.m_123341_() + 0.5 + dx * scale;
            double newY = targetPatrolSpot.m_123342_() + dy * scale;
            double newZ = targetPatrolSpot.m_123343_() + 0.5 + dz * scale;

            // The cast requires the mob's level to be a ServerLevel, so this only runs
            // server-side.
            ServerLevel level = (ServerLevel) mob.m_9236_();
            BlockPos teleportPos = new BlockPos((int)Math.round(newX), (int)Math.round(newY), (int)Math.round(newZ));
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, teleportPos.m_123341_(), teleportPos.m_123343_());
            // The scaled dy is used only to choose the column. Y comes from the
            // MOTION_BLOCKING_NO_LEAVES heightmap, and x/z are passed unrounded.
            mob.m_6021_(newX, surfaceY, newZ);
        }
    }

    public static void moveToWithSpreadIfIdle(Mob mob, BlockPos target, double maxArrivalSpread, double speed) {
        // Nothing happens unless m_26571_() on the mob's navigation returns true. Each call that
        // passes draws fresh offsets.
        if (mob.m_21573_().m_26571_()) {
            Random random = new Random();
            // A uniform offset in [-spread, spread): with spread 5, x lands between target + 0.5 -
            // 5 and target + 0.5 + 5.
            double offsetX = (random.nextDouble() * 2.0 * maxArrivalSpread) - maxArrivalSpread;
            double offsetZ = (random.nextDouble() * 2.0 * maxArrivalSpread) - maxArrivalSpread;

            mob.m_21573_().m_26519_(
                    target.m_123341_() + 0.5 + offsetX,
                    target.m_123342_(),
                    target.m_123343_() + 0.5 + offsetZ,
                    speed
            );
            log("Tried moving towards-- ");
            log("Tried moving X: " + target.m_123341_() + "0.5" + offsetX);
            log("Tried moving Y: " + target.m_123342_());
            log("Tried moving Z: " + target.m_123343_() + "0.5" + offsetZ);
        }
    }


    /**
     * Refuses if the companion already has a spouse or m_6162_() is true, and looks only at
     * spouse-less companions in its box grown by 5. A candidate is rolled for only when chillTime
     * is a multiple of 20, and the roll is compared with SPOUSE_CHANCE_PER_SECOND. Both sides get
     * each other's UUID as spouse.
     */
    public boolean tryAssignSpouse(CompanionPlayer companion, int chillTime) {
        if (companion.getSpouse() != null) return false;
        if (companion.m_6162_()) return false;

        List<CompanionPlayer> nearbyCompanions = companion.m_9236_().m_6443_(
                CompanionPlayer.class,
                companion.m_20191_().m_82400_(5.0),
                other -> other != companion && other.getSpouse() == null
        );
        if (nearbyCompanions.isEmpty()) return false;

        if (chillTime % 20 == 0) {
            CompanionPlayer candidate = nearbyCompanions.get(companion.m_217043_().m_188503_(nearbyCompanions.size()));
            if (companion.m_217043_().m_188500_() < SPOUSE_CHANCE_PER_SECOND) {
                companion.setSpouse(candidate.m_20148_());
                candidate.setSpouse(companion.m_20148_());
                System.out.println("Spouse assigned between " + companion.m_7755_().getString() + " and " + candidate.m_7755_().getString());
                // Assign shared home plot (smaller/earlier UUID's plot)
                if (companion.getHomePos() == null && candidate.getHomePos() != null) {
                    companion.setHomePlot(candidate.getHomePlot());
                    companion.setHomePos(candidate.getHomePos());
                    companion.updateHomeBedPositions(companion.m_9236_());
                } else if (candidate.getHomePos() == null && companion.getHomePos() != null) {
                    candidate.setHomePlot(companion.getHomePlot());
                    candidate.setHomePos(companion.getHomePos());
                    candidate.updateHomeBedPositions(candidate.m_9236_());
                } else if (companion.getHomePos() != null && candidate.getHomePos() != null) {
                    // Pick earlier UUID's plot
                    if (companion.m_20148_().compareTo(candidate.m_20148_()) < 0) {
                        candidate.setHomePlot(companion.getHomePlot());
                        candidate.setHomePos(companion.getHomePos());
                        candidate.updateHomeBedPositions(candidate.m_9236_());
                    } else {
                        companion.setHomePlot(candidate.getHomePlot());
                        companion.setHomePos(candidate.getHomePos());
                        companion.updateHomeBedPositions(companion.m_9236_());
                    }
                }
                return true;
            }
        }
        return false;
    }

    private Monster findNearestMonster(Mob mob) {
        List<Monster> monsters = mob.m_9236_().m_45976_(Monster.class, mob.m_20191_().m_82400_(SCAN_RADIUS));
        if (monsters.isEmpty()) return null;
        // Sorts the fetched list in place by squared distance, so element 0 is the closest
        // monster.
        monsters.sort(Comparator.comparingDouble(m -> m.m_20280_(mob)));
        return monsters.get(0);
    }
}
