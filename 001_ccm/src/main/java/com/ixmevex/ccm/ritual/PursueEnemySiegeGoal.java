/*
 * Drives a mob to chase and attack the nearest living entity within range that is not itself, not
 * dead, not a Monster and not a Llama. The selection method picks that entity, sets it as the
 * mob's target and builds a path to it, and succeeds only when a path exists. The start method
 * then follows that stored path. Each tick, the tick method turns the mob toward the target and
 * runs an attack chosen by mob type: a creeper detonation check, a skeleton shot on a cooldown, or
 * a melee hit. It then re-paths while the mob is outside its squared attack range and stops the
 * mob inside that range.
 */
package com.ixmevex.ccm.ritual;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PursueEnemySiegeGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private Path path;
    /**
     * Passed with the mob's bounding box to build the area searched for targets.
     */
    private static final double PURSUE_RANGE = 100.0;
    /**
     * Counts consecutive ticks in which the creeper moved less than 0.1 blocks (a squared distance
     * under 0.01). A count over 40 triggers detonation.
     */
    private int stuckTicks = 0;
    private Vec3 lastPos = null;
    /**
     * Counts down by one on each skeleton attack call. At zero, the next call in range may shoot.
     */
    private int skeletonCooldown = 0; // Cooldown for skeletons
    private static final int SKELETON_SHOOT_COOLDOWN_TICKS = 120; // 6 seconds

    public PursueEnemySiegeGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity closest = findClosestTarget();
        if (closest == null) return false;
        target = closest;
        mob.m_6710_(target);
        path = mob.m_21573_().m_6570_(target, 0);
        // The target field and the mob's target are already set before this returns, even when no
        // path could be built.
        return path != null;
    }

    @Override
    public boolean m_8045_() {
        // Keeps running while the target lives and either m_26571_ on the navigation is false or
        // the mob is within the squared attack range.
        return target != null && target.m_6084_() && (!mob.m_21573_().m_26571_() || mob.m_20280_(target) <= getAttackRangeSq());
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26536_(path, 1.0D);
    }

    @Override
    public void m_8041_() {
        this.target = null;
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
        this.skeletonCooldown = 0;
    }

    @Override
    public void m_8037_() {
        if (target == null || !target.m_6084_()) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // --- Enemy type-specific attacks ---
        if (mob instanceof Creeper creeper) {
            checkCreeperPathAndDetonate(creeper);
        } else if (mob instanceof Skeleton skeleton) {
            handleSkeletonShooting(skeleton);
        } else if (mob instanceof Zombie || mob instanceof Monster) {
            handleMeleeAttack();
        }

        // Movement
        double distanceSq = mob.m_20280_(target);
        // Outside range, the mob re-requests movement every tick, and navigation is stopped if
        // that request returns false. Inside range, navigation is stopped so attacks happen in
        // place.
        if (distanceSq > getAttackRangeSq()) {
            if (!mob.m_21573_().m_5624_(target, 1.0D)) {
                mob.m_21573_().m_26573_();
            }
        } else {
            mob.m_21573_().m_26573_();
        }
    }

    private void handleSkeletonShooting(Skeleton skeleton) {

        // Check Cooldown
        if (this.skeletonCooldown > 0) {
            // Returning here means a shot fires at most once every 121 calls: 120 calls spent
            // counting down, then the firing call.
            this.skeletonCooldown--;
            return;
        }

        // Check Range
        double distanceSq = mob.m_20280_(target);
        // The 10000 squared limit is far beyond the 8-block stopping range of 64.0, so the
        // skeleton fires while still approaching.
        if (distanceSq <= 100.0 * 100.0) { // 100 blocks range

            // Look at target
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

            // Shoot
            if (mob instanceof RangedAttackMob rangedAttackMob) {
                // m_6504_ is the ranged attack method
                rangedAttackMob.m_6504_(target, 1.0F);
            }

            // Reset Cooldown
            this.skeletonCooldown = SKELETON_SHOOT_COOLDOWN_TICKS;
        }
    }

    private void handleMeleeAttack() {
        // Simple melee logic
        double distanceSq = mob.m_20280_(target);
        double attackRangeSq = getAttackRangeSq();

        // Inside range, a hit is applied on every call, with no delay between hits.
        if (distanceSq <= attackRangeSq) {
            // Perform the attack
            mob.f_20911_ = true; // Swing arm
            mob.m_7327_(target); // Apply damage
        }
    }

    /**
     * Returned values are squared, so callers compare them directly with squared distances and
     * skip a square root.
     */
    private double getAttackRangeSq() {
        // Define attack ranges for different mob types
        if (mob instanceof Creeper) return 4.0; // 2 blocks
        if (mob instanceof Zombie) return 9.0;  // 3 blocks
        if (mob instanceof Skeleton) return 64.0; // 8 blocks
        return 9.0; // Default
    }

    private LivingEntity findClosestTarget() {
        Level level = mob.m_9236_();
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(PURSUE_RANGE), candidate -> isValidTarget(candidate));
        LivingEntity closest = null;
        // Starting at Double.MAX_VALUE lets the first candidate always win. An empty list returns
        // null.
        double closestDistSq = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            double distSq = e.m_20182_().m_82557_(mob.m_20182_());
            // A strict comparison means ties keep the candidate found first.
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = e;
            }
        }
        return closest;
    }

    private boolean isValidTarget(LivingEntity entity) {
        if (entity == mob) return false;
        if (!entity.m_6084_()) return false;
        // Rejecting every Monster keeps creepers, skeletons and zombies from targeting each other.
        if (entity instanceof Monster) return false;
        if (entity instanceof Llama) return false;
        return true;
    }

    private void checkCreeperPathAndDetonate(Creeper creeper) {
        // Check path for solid blocks
        if (this.path != null && !this.path.m_77392_()) {
            // Checks the first five nodes of the path stored at selection, or fewer for a shorter
            // path. The per-tick movement requests never replace that stored path.
            int nodesToCheck = Math.min(5, this.path.m_77398_());
            for (int i = 0; i < nodesToCheck; i++) {
                Node node = this.path.m_77375_(i);
                BlockPos pos = new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_);
                BlockState state = this.mob.m_9236_().m_8055_(pos);

                boolean isReplaceable = state.m_247087_();
                // If obstacle detected, detonate immediately
                if (!state.m_60795_() && !isReplaceable) {
                    detonateCreeper(creeper);
                    return;
                }
            }
        }

        // Stuck detection
        Vec3 currentPos = this.mob.m_20182_();
        if (this.lastPos != null && currentPos.m_82557_(this.lastPos) < 0.01) {
            this.stuckTicks++;
        } else {
            this.stuckTicks = 0;
        }
        this.lastPos = currentPos;

        // At one check per tick, this fires after 41 consecutive nearly still ticks.
        if (this.stuckTicks > 40) {
            detonateCreeper(creeper);
            return;
        }

        // Proximity check
        if (this.target != null && currentPos.m_82557_(this.target.m_20182_()) < 4.0) {
            detonateCreeper(creeper);
        }
    }

    private void detonateCreeper(Creeper creeper) {
        // The explosion and removal are skipped when either check is true, but navigation is
        // stopped regardless.
        if (!this.mob.m_9236_().f_46443_ && !this.mob.m_21224_()) {
            // The explosion has strength 3.0, is centred on the mob and uses the mob as its
            // source. The mob is then removed with reason DISCARDED.
            this.mob.m_9236_().m_254849_(this.mob, this.mob.m_20185_(), this.mob.m_20186_(), this.mob.m_20189_(), 3.0F, Level.ExplosionInteraction.MOB);
            this.mob.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        this.mob.m_21573_().m_26573_();
    }
}
