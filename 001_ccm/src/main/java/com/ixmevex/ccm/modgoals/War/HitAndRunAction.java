/*
 * Runs a mounted lance charge for a CompanionPlayer. It starts only when the main-hand item passes
 * MountAndLanceUtil.isEpicLance and a reachable target can be picked. It then rides a three-point
 * route: a block beside the target, a block further out on the same x line, and a run-past point
 * RUN_PAST_DISTANCE beyond the target, away from the rider. tick advances through the points with
 * a stuck timer, couches the lance and tries doLanceHit when near, and advancePoint rebuilds the
 * route once it is used up. shouldStart must run before start, because it sets rider and level.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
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
     * Set after the owner has been told once to equip a lance, and cleared whenever a lance is
     * found. The message therefore repeats only after a lance was seen and then removed again.
     */
    private boolean lanceWarningSent = false;

    /**
     * Holds exactly three points after buildHitAndRunPath. Index 1 is stored, but tick steers to
     * the target's live position instead.
     */
    private List<BlockPos> pathPoints = new ArrayList<>();
    private int currentPathIndex = 0;

    private CompanionNavigator navigator;
    private static final int RUN_PAST_DISTANCE = 35;
    private static final int TARGET_OFFSET_SIDE = 2;
    /**
     * Compared with the rider's m_21223_ in both shouldContinue and tick; at or below 8.0, tick
     * heads for the owner instead of attacking.
     */
    private static final double LOW_HEALTH_THRESHOLD = 8.0;
    /**
     * The 400.0 in pickNewTarget equals this value squared.
     */
    private static final int CLOSE_GROUP_RADIUS = 20;
    private Random rand = new Random();
    private CompanionPlayer companion;
    private static final int MAX_TICKS_PER_POINT = 200; // 200 ticks (~10 seconds) - adjust as needed
    /**
     * Counts consecutive ticks that moved less than STUCK_DISTANCE_THRESHOLD; once it passes
     * MAX_TICKS_PER_POINT the point is skipped. lastPosition is null right after each advance, so
     * the first tick at a new point only records a position.
     */
    private int ticksAtCurrentPoint = 0;
    private Vec3 lastPosition = null;
    private static final double STUCK_DISTANCE_THRESHOLD = 0.5;




    public HitAndRunAction(int priority, CompanionPlayer companion) {
        super(priority);
        this.companion = companion;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            this.rider = comp;
            this.level = comp.m_9236_();
            ItemStack mainHand = comp.m_21205_();
            if (!MountAndLanceUtil.isEpicLance(mainHand)) {
                System.out.println("[HitAndRun] No epic lance equipped. Cannot start.");
                // The chat line reaches the owner only once per stretch without a lance, and only
                // when m_5776_ is false and an owner exists; the console line prints on every
                // call.
                if (!lanceWarningSent && !level.m_5776_() && comp.getOwner() != null) {
                    comp.getOwner().m_213846_(
                            Component.m_237113_("Equip your knight with a lance first!")
                    );
                    lanceWarningSent = true;
                }
                return false;
            }
            this.lanceWarningSent = false;
            System.out.println("[HitAndRun] Epic lance detected, scanning for targets...");
            // pickNewTarget writes this.target and calls m_6710_, so merely asking whether to
            // start already chooses a target.
            pickNewTarget(rider);
            boolean canStart = this.target != null && this.target.m_6084_();
            System.out.println("[HitAndRun] shouldStart result: " + canStart +
                    " (target=" + (target != null ? target.m_7755_().getString() : "null") + ")");
            return canStart;
        }
        System.out.println("[HitAndRun] Not a CompanionPlayer, skipping start.");
        return false;
    }




    @Override
    public boolean shouldContinue(Mob mob) {
        // Does not re-check the lance, only the target and the rider's m_21223_, and relies on
        // rider having been set by shouldStart.
        return this.target != null && this.target.m_6084_() && this.rider.m_21223_() > LOW_HEALTH_THRESHOLD;
    }

    @Override
    public void start(Mob mob) {
        // Navigator speed is m_6113_ times 2. The target is picked again here, so the route is
        // built around this pick, which can differ from the one shouldStart saw.
        this.navigator = new CompanionNavigator(mob.m_9236_(), mob.m_6113_() * 2.0f);
        this.pickNewTarget((CompanionPlayer) mob);
        this.buildHitAndRunPath();
        this.currentPathIndex = 0;
    }


    @Override
    public void stop(Mob mob) {
        // Clearing the points and nulling target and rider means the next run needs shouldStart to
        // set rider again before start builds a route.
        this.pathPoints.clear();
        this.currentPathIndex = 0;
        this.target = null;
        this.rider = null;
    }

    @Override
    public void tick(Mob mob) {
        // With no live target, the companion keeps riding any remaining points, advancing at
        // 3-block arrival. Only when the list is used up does it pick and build a new route, and
        // the index resets to 0 only if a target was found.
        if (this.target == null || !this.target.m_6084_()) {
            System.out.println("[HitAndRun] Target lost or dead. PathPoints left: " +
                    (pathPoints.size() - currentPathIndex));
            if (!pathPoints.isEmpty() && currentPathIndex < pathPoints.size()) {
                navigator.advancedMoveToChooseBuffer((CompanionPlayer) mob, pathPoints.get(currentPathIndex), 0);
                if (isCloseEnough(mob, pathPoints.get(currentPathIndex))) {
                    currentPathIndex++;
                    System.out.println("[HitAndRun] Reached point " + currentPathIndex);
                }
            } else {
                this.pickNewTarget(this.rider);
                if (this.target != null) {
                    this.buildHitAndRunPath();
                    currentPathIndex = 0;
                    System.out.println("[HitAndRun] New path built for new target.");
                }
            }
            return;
        }
        // Low health overrides the route. The owner move is re-issued every tick, and the point
        // index is left unchanged.
        if (this.rider.m_21223_() <= LOW_HEALTH_THRESHOLD) {
            System.out.println("[HitAndRun] Rider low health (" + this.rider.m_21223_() + "), returning to owner.");
            this.returnToOwner(mob);
            return;
        }
        // Empty only when no route has been built, such as when start found no target.
        if (this.pathPoints.isEmpty()) {
            System.out.println("[HitAndRun] No path points to follow.");
            return;
        }
        BlockPos nextPoint;
        // Index 1 is the charge leg: the stored passTarget is ignored and the target's current
        // position is chased, rounded per axis. Example: target at 12.4, 64.0, -3.6 gives BlockPos
        // 12, 64, -4.
        if (this.currentPathIndex == 1) {
            Vec3 dynamicTargetPos = this.target.m_20182_();
            nextPoint = new BlockPos((int) Math.round(dynamicTargetPos.f_82479_), (int) Math.round(dynamicTargetPos.f_82480_), (int) Math.round(dynamicTargetPos.f_82481_));
        } else {
            nextPoint = this.pathPoints.get(this.currentPathIndex);
        }

        this.navigator.advancedMoveToChooseBuffer((CompanionPlayer) mob, nextPoint, 0);
        System.out.println("[HitAndRun] Moving to point " + this.currentPathIndex + ": " + String.valueOf(nextPoint));
        // Arriving, within 3 blocks horizontally, advances the point and skips the stuck, lance
        // and look steps for this tick.
        if (this.isCloseEnough(mob, nextPoint)) {
            System.out.println("[HitAndRun] Arrived at point " + this.currentPathIndex);
            this.advancePoint();
        } else {
            Vec3 currentPos = mob.m_20182_();
            // A tick that moves under 0.5 adds one to the counter, and any larger move resets it.
            // A point is therefore skipped only after 201 slow ticks in a row.
            if (this.lastPosition != null) {
                double distMoved = currentPos.m_82554_(this.lastPosition);
                if (distMoved < STUCK_DISTANCE_THRESHOLD) {
                    ++this.ticksAtCurrentPoint;
                    System.out.println("[HitAndRun] Possibly stuck at point " + this.currentPathIndex + ", ticks: " + this.ticksAtCurrentPoint);
                    if (this.ticksAtCurrentPoint > MAX_TICKS_PER_POINT) {
                        System.out.println("[HitAndRun] Max time exceeded at point " + this.currentPathIndex + ", advancing...");
                        this.advancePoint();
                        return;
                    }
                } else {
                    this.ticksAtCurrentPoint = 0;
                }
            }

            this.lastPosition = currentPos;
            // The hit threshold 4.0 lies inside the couch threshold 144.0, so any tick that tries
            // doLanceHit has already called ensureLanceIsCouched.
            if (this.target != null && mob.m_20182_().m_82554_(this.target.m_20182_()) < 144.0) {
                MountAndLanceUtil.ensureLanceIsCouched(this.companion);

            }
            // doLanceHit is tried on every tick this close while m_20202_ is an AbstractHorse; its
            // returned list only feeds the log.
            if (this.target != null && mob.m_20182_().m_82554_(this.target.m_20182_()) < 4.0 && mob.m_20202_() instanceof AbstractHorse) {
                System.out.println("[HitAndRun] Close enough to attempt lance hit on " + this.target.m_7755_().getString());
                List<LivingEntity> hits = MountAndLanceUtil.doLanceHit((AbstractHorse) mob.m_20202_(), this.rider, MountAndLanceUtil.getSkillRiding(this.rider), MountAndLanceUtil.getSkillLancing(this.rider), this.rider.m_21205_());
                System.out.println("[HitAndRun] Lance hit success: " + !hits.isEmpty());
            }

            // Reached on every tick that neither arrived nor skipped the point, with both m_24960_
            // limits set to 30.0F.
            mob.m_21563_().m_24960_(this.target, 30.0F, 30.0F);
        }
    }

    /**
     * Chooses a target in stages: raw BattleScanManager candidates, then those with a non-null
     * path passing m_77403_, then those within m_20280_ 400.0 if any, then those within minDist +
     * 900 of the nearest. One of those is picked at random. Example: a nearest value of 100 keeps
     * candidates up to 1000.
     */
    private void pickNewTarget(CompanionPlayer companion) {
        // The lance is uncouched before every pick, including picks that end up clearing the
        // target.
        MountAndLanceUtil.ensureLanceIsUnCouched(companion);

        System.out.println("[HitAndRun] Picking new target...");
        List<LivingEntity> rawCandidates = BattleScanManager.getTargets(companion, (ServerLevel)companion.m_9236_());
        System.out.println("[HitAndRun] Found " + rawCandidates.size() + " raw candidates.");
        if (rawCandidates.isEmpty()) {
            System.out.println("[HitAndRun] No targets found.");
            // Both empty cases clear m_6710_ as well as this.target, so the two stay in step.
            companion.m_6710_(null);
            this.target = null;
            return;
        }
        List<LivingEntity> reachableCandidates = rawCandidates.stream().filter((candidate) -> {
            BlockPos candidatePos = candidate.m_20183_();
            // Makes one path query per candidate, so cost grows with the number of scanned
            // targets.
            Path path = companion.m_21573_().m_7864_(candidatePos, 0);
            return path != null && path.m_77403_();
        }).toList();
        System.out.println("[HitAndRun] Reachable candidates: " + reachableCandidates.size());
        if (reachableCandidates.isEmpty()) {
            System.out.println("[HitAndRun] No reachable targets.");
            companion.m_6710_(null);
            this.target = null;
        } else {
            List<LivingEntity> closeGroup = reachableCandidates.stream().filter((e) -> {
                return e.m_20280_(companion) <= 400.0;
            }).toList();
            System.out.println("[HitAndRun] Close group count: " + closeGroup.size());
            // Falls back to every reachable candidate when none is within 400.0, so a field with
            // only distant targets still yields one.
            List<LivingEntity> groupToUse = closeGroup.isEmpty() ? reachableCandidates : closeGroup;
            double minDist = groupToUse.stream().mapToDouble((e) -> {
                return e.m_20280_(companion);
            }).min().orElse(Double.MAX_VALUE);
            System.out.println("[HitAndRun] Nearest distance sq: " + minDist);
            double bucketRadiusSq = 900.0;
            List<LivingEntity> group = groupToUse.stream().filter((e) -> {
                return e.m_20280_(companion) <= minDist + bucketRadiusSq;
            }).toList();
            System.out.println("[HitAndRun] Group after bucket filter: " + group.size());
            LivingEntity choice = group.get(companion.m_217043_().m_188503_(group.size()));
            companion.m_6710_(choice);
            this.target = choice;
            double dist = Math.sqrt(companion.m_20280_(choice));
            System.out.println("[HitAndRun] Target chosen: " + choice.m_7755_().getString() + " at distance " + dist);
        }
    }

    /**
     * Counts any non-null path as reachable, without the m_77403_ check that pickNewTarget
     * applies.
     */
    boolean isReachable(BlockPos pos) {
        return rider.m_21573_().m_7864_(pos, 0) != null;
    }

    /**
     * Rebuilds from the rider's and target's current blocks, with side offsets along x only.
     * Example: a target at 100,64,50 tries 102,64,50 then 98,64,50 for the first point, and
     * 104,64,50 then 96,64,50 for the second. The unshifted target block is the fallback for each.
     */
    private void buildHitAndRunPath() {
        if (this.target == null) return;
        pathPoints.clear();
        BlockPos riderPos = this.rider.m_20183_();
        BlockPos targetPos = this.target.m_20183_();

        int[] sideOffsets = {TARGET_OFFSET_SIDE, -TARGET_OFFSET_SIDE};

        BlockPos offsetTarget = null;
        for (int sideOffset : sideOffsets) {
            BlockPos candidate = targetPos.m_7918_(sideOffset, 0, 0);
            if (isReachable(candidate)) {
                offsetTarget = candidate;
                break;
            }
        }
        if (offsetTarget == null) offsetTarget = targetPos;
        BlockPos passTarget = null;
        for (int sideOffset : sideOffsets) {
            BlockPos candidate = targetPos.m_7918_(sideOffset * 2, 0, 0);
            if (isReachable(candidate)) {
                passTarget = candidate;
                break;
            }
        }
        if (passTarget == null) passTarget = targetPos;
        // The direction is horizontal (y 0) from rider to target. The candidate lies
        // RUN_PAST_DISTANCE along its m_82541_ beyond the target, with y taken from the rider, not
        // the target.
        Vec3 dir = (new Vec3((double)(targetPos.m_123341_() - riderPos.m_123341_()), (double)0.0F, (double)(targetPos.m_123343_() - riderPos.m_123343_()))).m_82541_();
        Vec3 runPastVec = (new Vec3((double)targetPos.m_123341_(), (double)targetPos.m_123342_(), (double)targetPos.m_123343_())).m_82549_(dir.m_82490_(RUN_PAST_DISTANCE));

        BlockPos runPastPosCandidate = new BlockPos((int)Math.round(runPastVec.f_82479_), riderPos.m_123342_(), (int)Math.round(runPastVec.f_82481_));
        // If nothing within 5 blocks has a path, the unadjusted candidate is used, so the list
        // still ends with three points.
        BlockPos runPastPos = findNearestReachable(rider, runPastPosCandidate, 5);
        if (runPastPos == null) {
            runPastPos = runPastPosCandidate;
        }
        pathPoints.add(offsetTarget);
        pathPoints.add(passTarget);
        pathPoints.add(runPastPos);
    }

    /**
     * Scans an 11 by 11 square at center's y, making 121 path queries, and keeps the candidate
     * with the smallest m_123331_ to center. The strict < keeps the first found on ties, scanning
     * dx then dz upward from -radius. Returns null when no candidate has a path.
     */
    private BlockPos findNearestReachable(CompanionPlayer rider, BlockPos center, int radius) {
        BlockPos bestPos = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos candidate = center.m_7918_(dx, 0, dz);
                if (rider.m_21573_().m_7864_(candidate, 0) != null) {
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

    /**
     * Horizontal only, and measured to the block's corner coordinates without the 0.5 shift:
     * dx²+dz² ≤ 9 means within 3 blocks, whatever the height difference.
     */
    private boolean isCloseEnough(Mob mob, BlockPos targetPos) {
        Vec3 mobPos = mob.m_20182_();
        double dx = mobPos.f_82479_ - targetPos.m_123341_();
        double dz = mobPos.f_82481_ - targetPos.m_123343_();
        return dx * dx + dz * dz <= 9.0;
    }

    /**
     * Does nothing without an owner. Because tick calls this on every low-health tick, m_26519_ is
     * re-issued each time with the owner's latest block and 1.2.
     */
    private void returnToOwner(Mob mob) {
        if (this.rider.getOwner() != null) {
            BlockPos ownerPos = this.rider.getOwner().m_20183_();
            if (this.rider.m_21573_() != null) {
                this.rider.m_21573_().m_26519_((double)ownerPos.m_123341_(), (double)ownerPos.m_123342_(), (double)ownerPos.m_123343_(), 1.2);
            }
        }

    }

    /**
     * Resetting the counter and lastPosition gives each point a fresh timer. Past the last point,
     * a live target is kept and a new route is built from the rider's current position, so the
     * charge repeats. If no target results, the index stays past the end, and tick's lost-target
     * branch retries the pick.
     */
    private void advancePoint() {
        this.currentPathIndex++;
        this.ticksAtCurrentPoint = 0;
        this.lastPosition = null;
        if (this.currentPathIndex >= this.pathPoints.size()) {
            System.out.println("[HitAndRun] Path complete. Picking new target...");
            if (this.target == null || !this.target.m_6084_()) {
                this.pickNewTarget(this.rider);
            }
            if (this.target != null) {
                this.buildHitAndRunPath();
                this.currentPathIndex = 0;
            }
        }

    }



}
