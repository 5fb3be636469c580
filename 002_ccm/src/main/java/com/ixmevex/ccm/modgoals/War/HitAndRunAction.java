/*
 * Drives a mounted companion through repeated lance passes, each made of three path points built
 * around one enemy and reached one after another. shouldStart only admits a CompanionPlayer
 * holding an epic lance in the main hand. start caches the navigator, rider and level and tries to
 * build a path, but target is still null at that point, so the first target and path come from the
 * shared battle scan in tick. Each tick then handles, in order, the low-health retreat, steering
 * to the current point, stuck detection, lance couching and a cooldown-limited lance hit. When the
 * last point is reached, advancePoint rebuilds the path for the same live target or a newly
 * scanned one. pathPoints, currentPathIndex, ticksAtCurrentPoint and lastPosition are shared by
 * tick, advancePoint and buildHitAndRunPath.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.util.MountAndLanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class HitAndRunAction extends PrioritizedGoal {
    private LivingEntity target;
    private CompanionPlayer rider;
    private Level level;
    private UUID lastTargetUUID = null;
    /**
     * Limits the owner message to one per stretch without a lance; shouldStart clears it as soon
     * as an epic lance is held.
     */
    private boolean lanceWarningSent = false;


    /**
     * Holds at most three points: the side point, the pass point and the run-past point. tick
     * ignores the stored value at index 1 and aims at the target's live position there instead.
     */
    private List<BlockPos> pathPoints = new ArrayList<>();
    private int currentPathIndex = 0;
    private SmartNavigator navigator;

    /**
     * Blocks beyond the target, measured along the horizontal rider-to-target direction, where the
     * run-past point is placed.
     */
    private static final int RUN_PAST_DISTANCE = 50;
    private static final int TARGET_OFFSET_SIDE = 6;
    /**
     * Rider health at or below this value sends the rider back toward the owner instead of
     * attacking.
     */
    private static final double LOW_HEALTH_THRESHOLD = 8.0;
    private static final int CLOSE_GROUP_RADIUS = 20;

    private Random rand = new Random();

    /**
     * The companion given to the constructor. advancePoint scans for targets with this field,
     * while tick uses the ticking mob's own pattern variable of the same name.
     */
    private CompanionPlayer companion;

    public HitAndRunAction(int priority, CompanionPlayer companion) {
        super(priority);
        this.companion = companion;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            ItemStack lance = comp.m_21205_(); // get main hand item

            if (!MountAndLanceUtil.isEpicLance(lance)) {
                System.out.println("[HitAndRun] No epic lance equipped. Cannot start.");
                // The chat message goes out only when the level's m_5776_ check is false, an owner
                // exists, and no message has been sent since a lance was last seen.
                if (!lanceWarningSent && !comp.m_9236_().m_5776_() && comp.getOwner() != null) {
                    comp.getOwner().m_213846_(Component.m_237113_("Equip your knight with a lance first!"));
                    lanceWarningSent = true;
                }
                return false;
            }
            lanceWarningSent = false;
            return true;
        }
        System.out.println("[HitAndRun] Not a CompanionPlayer, skipping start.");
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Always true, so the lance requirement is checked only when the goal starts.
        return true;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companionPlayer) {
            navigator = companionPlayer.getSmartNavigator();
            this.rider = companionPlayer;
            this.level = companionPlayer.m_9236_();
            // Returns without adding points while target is null, which leaves pathPoints empty;
            // tick's target-lost branch then scans for a target and builds the path.
            buildHitAndRunPath();
            currentPathIndex = 0;
        }
    }


    @Override
    public void stop(Mob mob) {
        // Clearing the path and target means the next start begins from a scan rather than a stale
        // path. rider is set again in start before buildHitAndRunPath reads it.
        pathPoints.clear();
        currentPathIndex = 0;
        target = null;
        rider = null;
    }

    @Override
    public void tick(Mob mob) {

        if (mob instanceof CompanionPlayer companion) {
            // Both flags are reasserted on every tick, so they stay in force for as long as this
            // goal runs.
            companion.setAllowedToReact(false);
            navigator.disallowAdvancedTravel(true);

            // Counts down on every tick and can go below zero; a hit is allowed once it is at or
            // below 0. For example, after a hit at tick t sets it to 100, tick t+100 brings it
            // back to 0 and allows the next hit.
            lastHitTime--;
            if (target != null && target.m_6084_()) {
                // The goal keeps running while the rider retreats; this branch returns on every
                // tick until health rises above 8.
                if (rider.m_21223_() <= LOW_HEALTH_THRESHOLD) {
                    System.out.println("[HitAndRun] Rider low health (" + rider.m_21223_() + "), returning to owner.");
                    returnToOwner(mob);
                    return;
                }

                // With a live target but no points, this tick does nothing. Points are only
                // rebuilt when the target is lost or the path runs out in advancePoint.
                if (pathPoints.isEmpty()) {
                    System.out.println("[HitAndRun] No path points to follow.");
                    return;
                }

                // The pass point follows the target's live position
                BlockPos nextPoint;
                // Index 1 is the pass point. Its stored side value is replaced by the target's
                // current position, rounded to whole blocks; for example, (10.4, 64.0, -3.6)
                // becomes (10, 64, -4).
                if (currentPathIndex == 1) {
                    Vec3 dynamicTargetPos = target.m_20182_();
                    nextPoint = new BlockPos((int) Math.round(dynamicTargetPos.f_82479_),
                            (int) Math.round(dynamicTargetPos.f_82480_),
                            (int) Math.round(dynamicTargetPos.f_82481_));
                } else {
                    nextPoint = pathPoints.get(currentPathIndex);
                }

                // The travel goal is refreshed every tick, so a moving target at index 1 is
                // followed continuously.
                navigator.travelTo(((CompanionPlayer) mob), nextPoint.m_252807_(), 0.0);
                System.out.println("[HitAndRun] Moving to point " + currentPathIndex + ": " + nextPoint);

                // Arrival uses a 3-block horizontal radius. The early return skips the stuck
                // check, because advancePoint has just reset its counters.
                if (isCloseEnough(mob, nextPoint)) {
                    System.out.println("[HitAndRun] Arrived at point " + currentPathIndex);
                    advancePoint();
                    return;
                }

                // Progress-based stuck check
                Vec3 currentPos = mob.m_20182_();
                // lastPosition is null on the first tick after each point change, so that tick
                // only records a position. After that, more than 200 consecutive ticks of moving
                // less than 0.5 blocks per tick force a skip to the next point.
                if (lastPosition != null) {
                    double distMoved = currentPos.m_82554_(lastPosition);
                    if (distMoved < STUCK_DISTANCE_THRESHOLD) {
                        ticksAtCurrentPoint++;
                        System.out.println("[HitAndRun] Possibly stuck at point " + currentPathIndex + ", ticks: " + ticksAtCurrentPoint);
                        if (ticksAtCurrentPoint > MAX_TICKS_PER_POINT) {
                            System.out.println("[HitAndRun] Max time exceeded at point " + currentPathIndex + ", advancing...");
                            advancePoint();
                            return;
                        }
                    } else {
                        ticksAtCurrentPoint = 0;
                    }
                }
                lastPosition = currentPos;

                // Lance couching
                if (target != null && mob.m_20182_().m_82554_(target.m_20182_()) < 20.0) {
                    MountAndLanceUtil.ensureLanceIsCouched(companion);
                } else {
                    MountAndLanceUtil.ensureLanceIsUnCouched(companion);
                }

                // Lance hit detection
                if (target != null && mob.m_20182_().m_82554_(target.m_20182_()) < 10.0
                        && mob.m_20202_() instanceof AbstractHorse) {
                    if (lastHitTime > 0) {
                        // Still on hit cooldown, skip hitting
                        return;
                    }

                    System.out.println("[HitAndRun] Close enough to attempt lance hit on " + target.m_7755_().getString());

                    // Passes the horse, the rider, the rider's riding and lancing skills and the
                    // held item. The returned list holds the entities struck, so an empty list
                    // means the pass missed.
                    List<LivingEntity> hits = MountAndLanceUtil.doLanceHit(
                            (AbstractHorse) mob.m_20202_(),
                            rider,
                            MountAndLanceUtil.getCPSkillRiding(rider),
                            MountAndLanceUtil.getCPSkillLancing(rider),
                            rider.m_21205_()
                    );

                    // Set whether or not anything was hit, so a miss also costs the full cooldown.
                    lastHitTime = 100; // Set cooldown: 100 ticks between hits

                    System.out.println("[HitAndRun] Lance hit success: " + !hits.isEmpty());
                }
            } else {
                // Target lost or dead
                System.out.println("[HitAndRun] Target lost or dead. PathPoints left: " + (pathPoints.size() - currentPathIndex));

                // Without a live target, the remaining points are still walked, but with no
                // couching, hitting or stuck checks. The index is advanced directly here, so the
                // stuck counters are not reset.
                if (!pathPoints.isEmpty() && currentPathIndex < pathPoints.size()) {
                    // Continue moving toward remaining path points
                    navigator.travelTo(((CompanionPlayer) mob), pathPoints.get(currentPathIndex).m_252807_(), 0.0);

                    if (isCloseEnough(mob, pathPoints.get(currentPathIndex))) {
                        currentPathIndex++;
                        System.out.println("[HitAndRun] Reached point " + currentPathIndex);
                    }
                } else {
                    // No path points left, pick a new target and build a new path
                    target = BattleScanManager.getSharedScanResult(companion, null, 100,companion.m_20156_());

                    if (target != null) {
                        buildHitAndRunPath();
                        currentPathIndex = 0;
                        System.out.println("[HitAndRun] New path built for new target.");
                    }
                }
            }
        }
    }



    /**
     * Builds a candidate list, keeps candidates whose computed path reports it reaches them,
     * prefers those within 20 blocks, keeps those near the closest one, and picks one at random.
     * Both the mob's target and this goal's field are set, or both are cleared when nothing
     * qualifies.
     */
    private void pickNewTarget(CompanionPlayer companion) {
        MountAndLanceUtil.ensureLanceIsUnCouched(companion);
        System.out.println("[HitAndRun] Picking new target...");

        List<LivingEntity> rawCandidates = BattleScanManager.getTargets(companion, (ServerLevel) companion.m_9236_());
        System.out.println("[HitAndRun] Found " + rawCandidates.size() + " raw candidates.");

        if (rawCandidates.isEmpty()) {
            System.out.println("[HitAndRun] No targets found.");
            companion.m_6710_(null);
            target = null;
            return;
        }

        // Filter by reachability
        List<LivingEntity> reachableCandidates = rawCandidates.stream()
                .filter(candidate -> {
                    BlockPos candidatePos = candidate.m_20183_();
                    Path path = companion.m_21573_().m_7864_(candidatePos,0);
                    // A path object alone is not enough; m_77403_ must also report that the path
                    // reaches the candidate.
                    return path != null && path.m_77403_(); // path exists and reaches the target
                })
                .toList();

        System.out.println("[HitAndRun] Reachable candidates: " + reachableCandidates.size());

        if (reachableCandidates.isEmpty()) {
            System.out.println("[HitAndRun] No reachable targets.");
            companion.m_6710_(null);
            target = null;
            return;
        }

        // Find closest group of targets
        List<LivingEntity> closeGroup = reachableCandidates.stream()
                .filter(e -> e.m_20280_(companion) <= (double) (20 * 20))
                .toList();

        System.out.println("[HitAndRun] Close group count: " + closeGroup.size());

        // Falls back to every reachable candidate when none lies within 20 blocks (400 squared).
        List<LivingEntity> groupToUse = closeGroup.isEmpty() ? reachableCandidates : closeGroup;

        // Find nearest distance and filter distance bucket
        double minDist = groupToUse.stream()
                .mapToDouble(e -> e.m_20280_(companion))
                .min()
                .orElse(Double.MAX_VALUE);

        System.out.println("[HitAndRun] Nearest distance sq: " + minDist);

        // Adds 900 to a squared distance rather than widening a radius. For example, a nearest
        // candidate at 10 blocks (100) keeps everything up to 1000 squared, about 31.6 blocks.
        double bucketRadiusSq = 900;//30 ^ 2
        List<LivingEntity> group = groupToUse.stream()
                .filter(e -> e.m_20280_(companion) <= minDist + bucketRadiusSq)
                .toList();

        System.out.println("[HitAndRun] Group after bucket filter: " + group.size());

        // Pick a random target
        LivingEntity choice = group.get(companion.m_217043_().m_188503_(group.size()));
        companion.m_6710_(choice);
        target = choice;

        double dist = Math.sqrt(companion.m_20280_(choice));
        System.out.println("[HitAndRun] Target chosen: " + choice.m_7755_().getString() + " at distance " + dist);
    }


    /**
     * Only requires that a path object is produced, not that it ends at pos. Reads rider, so start
     * must have run first.
     */
    boolean isReachable(BlockPos pos){
        return rider.m_21573_().m_7864_(pos,0) != null;
    }

    /**
     * Side offsets are applied on the X axis only, whatever direction the rider approaches from.
     * The side point tries +6 and then -6, the pass point tries +12 and then -12, and each falls
     * back to the target's own block. The run-past point lies 50 blocks past the target along the
     * rider-to-target direction. For example, with the rider at (0,64,0) and the target at
     * (30,64,40), the direction is (0.6,0,0.8) and the run-past candidate is (60,64,80).
     */
    private void buildHitAndRunPath() {
        if (target == null) return;

        pathPoints.clear();

        BlockPos riderPos = rider.m_20183_();
        BlockPos targetPos = target.m_20183_();

        // Cascading side offsets: try 6, then -6
        int[] sideOffsets = {6,-6};
        BlockPos offsetTarget = null;

        for (int sideOffset : sideOffsets) {
            BlockPos candidate = targetPos.m_7918_(sideOffset, 0, 0);
            if (isReachable(candidate)) {
                offsetTarget = candidate;
                break;
            }
        }

        if (offsetTarget == null) {
            offsetTarget = targetPos; // Fallback: go straight to enemy
        }

        // Cascading pass target: twice the side offset, e.g., 12 and -12
        BlockPos passTarget = null;
        for (int sideOffset : sideOffsets) {
            BlockPos candidate = targetPos.m_7918_(sideOffset * 2, 0, 0);
            if (isReachable(candidate)) {
                passTarget = candidate;
                break;
            }
        }

        if (passTarget == null) {
            passTarget = targetPos; // fallback: aim directly
        }

        // Run-past point: continue along vector
        Vec3 dir = new Vec3(
                targetPos.m_123341_() - riderPos.m_123341_(),
                0,
                targetPos.m_123343_() - riderPos.m_123343_()
        ).m_82541_();

        Vec3 runPastVec = new Vec3(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_())
                .m_82549_(dir.m_82490_(RUN_PAST_DISTANCE));

        // Keeps the rider's own Y rather than the target's.
        BlockPos runPastPosCandidate = new BlockPos(
                (int) Math.round(runPastVec.f_82479_),
                riderPos.m_123342_(),
                (int) Math.round(runPastVec.f_82481_)
        );

        // Check if run-past position is reachable; if not, search nearby
        BlockPos runPastPos = findNearestReachable(rider, runPastPosCandidate, 5); // 5 block radius search

        if (runPastPos == null) {
            runPastPos = runPastPosCandidate; // fallback if no reachable point found
        }

        // Final path points
        pathPoints.add(offsetTarget);
        pathPoints.add(passTarget);
        pathPoints.add(runPastPos);
    }

    /**
     * Walks the square from -radius to +radius on X and Z at the same Y, and keeps the pathable
     * candidate with the smallest squared distance to center. On a tie, the first one found in
     * dx-then-dz order wins. Returns null when no candidate yields a path.
     */
    private BlockPos findNearestReachable(CompanionPlayer rider, BlockPos center, int radius) {
        BlockPos bestPos = null;
        double bestDist = Double.MAX_VALUE;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos candidate = center.m_7918_(dx, 0, dz);
                if (rider.m_21573_().m_7864_(candidate,0) != null) {
                    double dist = candidate.m_123331_(center);
                    if (dist < bestDist) {
                        bestDist = dist;
                        bestPos = candidate;
                    }
                }
            }
        }

        return bestPos;
    }

    private boolean isCloseEnough(Mob mob, BlockPos targetPos) {
        double mobX = mob.m_20182_().f_82479_;
        double mobZ = mob.m_20182_().f_82481_;
        double dx = mobX - targetPos.m_123341_();
        double dz = mobZ - targetPos.m_123343_();
        // Compares the mob's exact X/Z against the block's corner coordinates and ignores height.
        // 9 is 3 squared; for example, dx 2 and dz 2 give 8, which counts as arrived.
        return (dx * dx + dz * dz) <= 9; // 3 block horizontal radius
    }

    /**
     * Uses the mob's plain navigation rather than SmartNavigator, aimed at the owner's block
     * position. Nothing happens when there is no owner.
     */
    private void returnToOwner(Mob mob) {
        if (rider.getOwner() != null) {
            BlockPos ownerPos = rider.getOwner().m_20183_();
            if (rider.m_21573_() != null) {
                rider.m_21573_().m_26519_(ownerPos.m_123341_(), ownerPos.m_123342_(), ownerPos.m_123343_(), SmartNavigator.getPerSecondSpeed(mob));
            }
        }
    }


    /**
     * Resetting the stuck counters gives each point a fresh 200-tick budget. After the last point,
     * a target that is still alive is kept and its path rebuilt from the current positions;
     * otherwise a new scan is made. If the scan returns null, the index stays past the end and
     * tick's target-lost branch keeps scanning.
     */
    private void advancePoint() {
        currentPathIndex++;
        ticksAtCurrentPoint = 0;
        lastPosition = null;
        if (currentPathIndex >= pathPoints.size()) {
            System.out.println("[HitAndRun] Path complete. Picking new target...");
            if (target == null || !target.m_6084_()) {
                target = BattleScanManager.getSharedScanResult(companion, null, 100,companion.m_20156_());
            }
            if (target != null) {
                buildHitAndRunPath();
                currentPathIndex = 0;
            }
        }
    }
    /**
     * About ten seconds at the standard 20 ticks per second.
     */
    private static final int MAX_TICKS_PER_POINT = 200;
    private int ticksAtCurrentPoint = 0;
    private Vec3 lastPosition = null;
    private static final double STUCK_DISTANCE_THRESHOLD = 0.5; // If moved less than this in a tick, considered stuck
    /**
     * Cooldown counter for lance hits, in ticks; see tick for how it is decremented and checked.
     */
    private int lastHitTime = 0;

}
