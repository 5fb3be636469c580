/*
 * Drives a companion's combat against entities drawn from its list of attack-target UUIDs, and
 * picks a tactic from the item in its hand. Each tick it re-picks the nearest listed entity when
 * needed, turns a ridden horse to face its motion, looks at the target and then hands off. A lance
 * runs a two-phase charge-and-retreat loop. Ranged and melee items instead register
 * ShootAtMobAction or AttackWithRegWeapon with MobTickManager, and those goals do the work. The
 * lance loop adds and removes EditCouchAction and LancePointAtEnemyAction in the same
 * per-companion goal list, so that list is state shared with those goals.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class FollowAndAttackTargetsAction extends PrioritizedGoal {
    private LivingEntity target;
    private int runDistanceLeft = 0;
    private int cooldownTimer = 0;

    private boolean postLanceRun = false;
    /**
     * Holds the UUID of the last chosen target, so selectNextTarget logs a switch only when the
     * nearest target actually changes; changeTarget also sets it.
     */
    private UUID lastTargetUUID = null;
    /**
     * Distance, in blocks along the retreat direction, at which generateRunAwayPos places the
     * point the companion retreats to.
     */
    private static final int RUN_AWAY_DIST = 15;
    private static final int WAIT_TICKS = 60;

    enum LancingPhase {
        MoveToTarget,
        RunAway
    }

    /**
     * Starts in MoveToTarget and flips to RunAway after a lance hit. It returns to MoveToTarget
     * when the retreat point is reached, cleared or cannot be made. changeTarget forces it back to
     * MoveToTarget.
     */
    LancingPhase currentPhase = LancingPhase.MoveToTarget;

    /**
     * Null means no retreat point is chosen yet; runawayToPos creates one lazily and sets it back
     * to null on arrival or timeout.
     */
    BlockPos runAwayPos = null;

    /**
     * Recomputed from the ridden horse's attribute on every tick the companion rides an
     * AbstractHorse.
     */
    private double HorseSpeed = 1.5;
    private SmartNavigator navigator;

    /**
     * While true, every debugLog call prints to standard output, which in the lance path means
     * several lines per tick.
     */
    private static final boolean DEBUG = true;

    private void debugLog(String msg) {
        if (DEBUG) System.out.println("[FollowAndAttack] " + msg);
    }

    public FollowAndAttackTargetsAction(int priority) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            // Picks the target as a side effect, so the target field is already set when start
            // runs.
            selectNextTarget(comp);
            return target != null && target.m_6084_();
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // No range check here; tick re-selects a target when the current one is more than 100
        // away.
        return target != null && target.m_6084_();
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companionPlayer) {
            postLanceRun = false;
            runDistanceLeft = 0;
            cooldownTimer = 0;
            // The cached navigator is needed by moveToMobTargetOnHorse and runawayToPos, so start
            // must run before tick.
            navigator = companionPlayer.getSmartNavigator();
            debugLog("Goal started");
        }
    }

    @Override
    public void stop(Mob mob) {
        // currentPhase, runAwayPos and ticksLasted are left as they are, so a restarted goal
        // resumes the lance cycle at the same phase.
        target = null;
        postLanceRun = false;
        runDistanceLeft = 0;
        cooldownTimer = 0;
        debugLog("Goal stopped");
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer comp)) return;

        // Always refresh target if invalid or out of range
        if (target == null || !target.m_6084_() || mob.m_20270_(target) > 100) {
            selectNextTarget(comp);
            // If no listed entity qualifies, the tick ends here, before any aiming or weapon
            // logic.
            if (target == null) return;
        }

        ItemStack held = mob.m_21205_();
        if(mob.m_20159_() && mob.m_20202_() instanceof AbstractHorse horse){
            double baseSpeed = horse.m_21133_(Attributes.f_22279_);
            // Example: a base attribute value of 0.225 gives 0.225 * 42.16 / 3.0 = 3.162.
            HorseSpeed = (baseSpeed * 42.16) / 3.0;
            Vec3 motion = horse.m_20184_();
            // Skips near-still motion, so the horse keeps its last facing instead of taking an
            // angle from near-zero components.
            if (motion.m_82556_() > 1E-3) {
                // Angle of the horizontal motion, from its f_82481_ and f_82479_ components,
                // converted from radians to degrees and offset by -90.
                float movementYaw = (float) (Mth.m_14136_(motion.f_82481_, motion.f_82479_) * (180F / Math.PI)) - 90f;
                horse.m_5618_(movementYaw);
                horse.m_146922_(movementYaw);
                horse.m_5616_(movementYaw);
                horse.f_19859_ = movementYaw;
            }
        }

        // Always look at the target
        mob.m_21563_().m_24960_(target, 30F, 30F);

        // The lance is checked first, so a lance never falls into the ranged or melee paths. If
        // the item matches none of the three checks, nothing is registered this tick, and
        // sub-goals registered earlier stay in the list.
        if (isEpicLance(held)) {
            runLanceLogic(comp);
        } else if (isRangedWeapon(held)) {
            runRangedLogic(comp);
        } else if (isMeleeWeapon(held)) {
            runMeleeLogic(comp);
        }
    }

    private void runLanceLogic(CompanionPlayer comp) {
        // While charging, this re-couches the lance, re-issues travel to the target and re-arms
        // the lance goal on every tick.
        if(currentPhase == LancingPhase.MoveToTarget){
            ensureLanceIsCouched(comp);
            moveToMobTargetOnHorse(comp);

            LancePointAtEnemyAction lance = ensureLanceAction(comp);
            readyLanceTarget(comp, lance);

            if (lance.didLanceHitRecently()) {
                // The RunAway block below is a separate if, so it runs in this same tick right
                // after the switch.
                currentPhase = LancingPhase.RunAway;
                debugLog("Running away, cooldown=" + cooldownTimer + ", runAwayPos=" + runAwayPos);
            }
        }

        if(currentPhase == LancingPhase.RunAway){
            // Remove lance action so we free up the main hand
            MobTickManager.getGoals(comp).removeIf(g -> g instanceof LancePointAtEnemyAction);
            ensureLanceIsUnCouched(comp);
            runDistanceLeft = RUN_AWAY_DIST;
            cooldownTimer = WAIT_TICKS;
            runawayToPos(comp);

            // runAwayPos becomes null when runawayToPos arrives, times out, or cannot make a point
            // because there is no target. Any of these ends the retreat.
            if (runAwayPos == null) {
                currentPhase = LancingPhase.MoveToTarget;
                debugLog("runLanceLogic: Switched phase=" + currentPhase);
            } else if (comp.m_20097_().m_123331_(runAwayPos) < 16) {
                currentPhase = LancingPhase.MoveToTarget;
                debugLog("Reached runAwayPos → back to MoveToTarget");
                debugLog("Phase now=" + currentPhase);
            }
        }
    }

    private void ensureLanceIsCouched(CompanionPlayer comp) {
        // A stack with no tag counts as not couched, so in that case a couch action is registered.
        if(isCouched(comp.m_21205_()) == false){
            MobTickManager.register(comp, new EditCouchAction(0, true));
        }
        else{
            // When the lance is already in the wanted state, any leftover EditCouchAction goals
            // are removed so they stop acting on it.
            if(checkHasAction(comp, new EditCouchAction(0, true)) || checkHasAction(comp, new EditCouchAction(0, false))){
                MobTickManager.getGoals(comp).removeIf(g -> g instanceof EditCouchAction);
            }
        }
    }

    private void ensureLanceIsUnCouched(CompanionPlayer comp){
        if(isCouched(comp.m_21205_())){
            MobTickManager.register(comp, new EditCouchAction(0, false));
        }
        else{
            if(checkHasAction(comp, new EditCouchAction(0, true)) || checkHasAction(comp, new EditCouchAction(0, false))){
                MobTickManager.getGoals(comp).removeIf(g -> g instanceof EditCouchAction);
            }
        }
    }

    private boolean isCouched(ItemStack stack){
        CompoundTag tag = stack.m_41783_();
        // Couched means the stack has a tag whose "raised" integer equals 0.
        return tag != null && tag.m_128451_("raised") == 0;
    }

    private boolean checkHasAction(CompanionPlayer companionPlayer, PrioritizedGoal action){
        List<ITickGoal> goals = MobTickManager.getGoals(companionPlayer);

        // Returns true whenever any registered goal is a PrioritizedGoal.
        boolean hasAction = goals.stream().anyMatch(g -> g instanceof PrioritizedGoal);

        return hasAction;
    }

    private LancePointAtEnemyAction ensureLanceAction(CompanionPlayer comp) {
        // The first LancePointAtEnemyAction found is reused, so there is at most one per companion
        // and its lance target carries across ticks.
        for (ITickGoal g : MobTickManager.getGoals(comp)) {
            if (g instanceof LancePointAtEnemyAction l) {
                debugLog("Found existing LancePointAtEnemyAction");
                return l;
            }
        }
        debugLog("Registering new LancePointAtEnemyAction");
        LancePointAtEnemyAction l = new LancePointAtEnemyAction(0);

        // Register new action
        MobTickManager.getGoals(comp).removeIf(g -> g instanceof LancePointAtEnemyAction);
        MobTickManager.register(comp, l);

        return l;
    }

    /**
     * Counts runawayToPos calls since the last reset. It is reset only on arrival or timeout, so
     * it carries over between retreats.
     */
    private int ticksLasted = 0;
    private void runawayToPos(CompanionPlayer companionPlayer){
        if (runAwayPos == null) {
            runAwayPos = generateRunAwayPos(companionPlayer.m_9236_(), companionPlayer.m_20183_());
        }

        if(runAwayPos == null){
            return;
        }

        // Travel is re-issued every tick toward the centre-based position of the retreat block.
        navigator.travelTo(companionPlayer, runAwayPos.m_252807_(), 0.0);

        if (companionPlayer.m_20183_().m_123331_(runAwayPos) < 16) {
            debugLog("Reached run-away position");
            postLanceRun = false;
            runAwayPos = null;
            ticksLasted = 0;
        }
        // A retreat that takes more than 200 calls is abandoned by clearing runAwayPos, which
        // sends runLanceLogic back to MoveToTarget.
        if(ticksLasted > 200){
            debugLog("Took to long to reach run-away position. Attacking again");
            postLanceRun = false;
            runAwayPos = null;
            ticksLasted = 0;
        }
        // Incremented after the checks, so the first call after a reset leaves the counter at 1.
        ticksLasted++;
    }

    /**
     * Example: with the companion's origin at (0, 64, 0) and the target at x = 10, z = 0, the
     * horizontal offset points toward +x. The back vector points the other way and is scaled by
     * 15, giving a candidate column near x = -15, z = 0. The Y value then comes from the
     * heightmap.
     */
    private BlockPos generateRunAwayPos(Level level, BlockPos origin) {
        if (target == null) return null;

        Vec3 toTarget = new Vec3(
                target.m_20185_() - origin.m_123341_(),
                0,
                target.m_20189_() - origin.m_123343_()
        );

        double distSq = origin.m_123331_(target.m_20183_());
        debugLog("generateRunAwayPos: origin=" + origin + ", target=" + target.m_20183_() +
                ", distSq=" + distSq);

        // When the origin and the target share a block, the direction is the zero vector.
        Vec3 dir = distSq > 0
                ? toTarget
                : new Vec3(0, 0, 0); // No runaway direction

        debugLog("generateRunAwayPos: raw dir=" + dir);

        Vec3 back = dir.m_82541_().m_82490_(-RUN_AWAY_DIST);
        debugLog("generateRunAwayPos: back vector=" + back);

        int candX = (int) Math.round(origin.m_123341_() + back.f_82479_);
        int candZ = (int) Math.round(origin.m_123343_() + back.f_82481_);
        BlockPos candidate = new BlockPos(candX, origin.m_123342_(), candZ);
        debugLog("generateRunAwayPos: pre-height candidate=" + candidate);

        // The height comes from the WORLD_SURFACE heightmap of the candidate column, so the
        // origin's Y is used only in the pre-height log line.
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, candX, candZ);
        BlockPos finalPos = new BlockPos(candX, surfaceY, candZ);

        debugLog("generateRunAwayPos: surfaceY=" + surfaceY +
                ", final runAwayPos=" + finalPos);

        return finalPos;
    }

    private void readyLanceTarget(Mob mob, LancePointAtEnemyAction lance) {
        debugLog("Ready lance at target");
        // This is called on every charge tick, so lance.start runs again each tick with the
        // current target.
        lance.setLanceTarget(target);
        lance.start(mob);
    }

    private void moveToMobTargetOnHorse(Mob mob) {
        debugLog("Moving to target at speed=" + HorseSpeed);
        // Travel goes to the target's current position, which is read fresh on every tick.
        navigator.travelTo((CompanionPlayer)mob, target.m_20182_(), 0.0);
    }

    private void runRangedLogic(CompanionPlayer comp) {
        boolean has = MobTickManager.getGoals(comp).stream()
                .anyMatch(g -> g instanceof ShootAtMobAction);
        if (!has) {
            debugLog("Register ShootAtMobAction");
            // Any lance-pointing goal is dropped when the shooting goal is first registered.
            MobTickManager.getGoals(comp).removeIf(g -> g instanceof LancePointAtEnemyAction);
            MobTickManager.register(comp, new ShootAtMobAction(0));
        }
    }

    private void runMeleeLogic(CompanionPlayer comp) {
        boolean has = MobTickManager.getGoals(comp).stream()
                .anyMatch(g -> g instanceof AttackWithRegWeapon);
        // Registered only once; AttackWithRegWeapon(0, 0.7) stays in the list until something else
        // removes it.
        if (!has) {
            debugLog("Register AttackWithRegWeapon");
            MobTickManager.getGoals(comp).removeIf( g -> g instanceof AttackWithRegWeapon);
            MobTickManager.register(comp, new AttackWithRegWeapon(0, 0.7));
        }
    }

    /**
     * Picks the nearest live entity whose UUID is in the companion's attack list. An empty list
     * clears the target at once; otherwise the search covers the companion's bounding box grown by
     * 100.
     */
    private void selectNextTarget(CompanionPlayer comp) {
        List<UUID> uuids = comp.getAttackTargetUUIDs();
        if (uuids.isEmpty()) {
            target = null;
            return;
        }

        List<LivingEntity> potentialTargets = comp.m_9236_().m_6443_(
                LivingEntity.class,
                comp.m_20191_().m_82400_(100.0),
                e -> uuids.contains(e.m_20148_()) && e.m_6084_()
        );

        // Sorting by comp::m_20270_ puts the nearest candidate first.
        potentialTargets.sort(Comparator.comparingDouble(comp::m_20270_));

        LivingEntity nextTarget = potentialTargets.isEmpty() ? null : potentialTargets.get(0);
        if (nextTarget != null && !nextTarget.m_20148_().equals(lastTargetUUID)) {
            debugLog("Switched target to " + nextTarget.m_7755_().getString());
            this.lastTargetUUID = nextTarget.m_20148_();
        }

        this.target = nextTarget;
        // Passes the chosen target, possibly null, to the companion's own m_6710_ so its own
        // target matches this goal's.
        comp.m_6710_(target);
    }

    private boolean isEpicLance(ItemStack stack) {
        // An empty stack is never treated as a lance.
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        // Only items whose registry id is in the one namespace checked here and whose path ends in
        // "_chivalrylance" count.
        return id.m_135827_().equals("magistuarmory") && id.m_135815_().endsWith("_chivalrylance");
    }

    private boolean isRangedWeapon(ItemStack stack) {
        // Only three specific item constants count as ranged.
        return stack.m_150930_(Items.f_42411_) || stack.m_150930_(Items.f_42717_) || stack.m_150930_(Items.f_42713_);
    }

    private boolean isMeleeWeapon(ItemStack stack) {
        // Matches on the lowercased toString of the item, so any item whose text contains "sword"
        // or "axe" counts.
        return stack.m_41720_().toString().toLowerCase().contains("sword") ||
                stack.m_41720_().toString().toLowerCase().contains("axe");
    }

    private boolean isBlockAhead(Vec3 pos, Mob mob) {
        BlockPos blockPos = BlockPos.m_274446_(pos);
        BlockState state = mob.m_9236_().m_8055_(blockPos);
        return !state.m_60795_();
    }

    // --- Manual target control ---

    public LivingEntity getCurrentTarget() {
        return target;
    }
    /**
     * Lets outside code force a target. A null target, or one failing m_6084_, is ignored and
     * leaves all state unchanged.
     */
    public void changeTarget(CompanionPlayer comp, LivingEntity newTarget) {
        if (newTarget == null || !newTarget.m_6084_()) return;

        this.target = newTarget;
        this.lastTargetUUID = newTarget.m_20148_();
        comp.m_6710_(newTarget);

        debugLog("Manually switched target to " + newTarget.m_7755_().getString());

        // --- Reset state so movement logic picks up new target ---
        this.currentPhase = LancingPhase.MoveToTarget;
        this.runAwayPos = null;
        this.cooldownTimer = 0;
        this.runDistanceLeft = 0;

        // --- Also sync with LancePointAtEnemyAction if currently active ---
        LancePointAtEnemyAction lance = MobTickManager.getGoals(comp).stream()
                .filter(g -> g instanceof LancePointAtEnemyAction)
                .map(g -> (LancePointAtEnemyAction) g)
                .findFirst()
                .orElse(null);

        // Without this sync, an active lance goal would keep pointing at the previous target until
        // the next charge tick sets it again.
        if (lance != null) {
            lance.setLanceTarget(newTarget);
            debugLog("Synced new target into existing LancePointAtEnemyAction");
        }
    }
}
