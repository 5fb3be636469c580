/*
 * Runs a war-mode combat goal for a companion mob. It starts when BattleScanManager reports
 * enemies for the owner and picks a target near the owner. Each tick it steers the mob into a
 * distance shell around that target through CompanionNavigator. When the mob is close enough and
 * has a clear line of sight, it chooses a ranged, lance or melee attack based on the main-hand
 * item. State carried across ticks includes attackCooldown, lanceCooldown, nextAllowedShootTime
 * and currentNavigationTarget; tick and doRangedAttack both use the navigator, which start
 * creates, so start must run first.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ChargeAction extends PrioritizedGoal {

    /**
     * Companion whose battle scan supplies targets, whose position anchors target choice and whose
     * random source picks among the nearest enemies.
     */
    private final CompanionPlayer owner;
    /**
     * Null until start builds it, so navigation in tick or doRangedAttack needs start to have run.
     */
    private CompanionNavigator navigator;

    /**
     * Melee cooldown in ticks, used when the main hand is empty or the mob has no
     * Attributes.f_22283_ instance.
     */
    private static final int DEFAULT_COOLDOWN = 20;
    private static final double INFANTRY_MELEE_RANGE = 1.5;
    private static final double CAVALRY_MELEE_RANGE = 2.0;
    private static final double ARCHER_RANGE = 8.0;
    private static final double HORSE_ARCHER_RANGE = 12.0;

    private static final double SHOOT_START_DISTANCE_SQ = 12 * 12; // 12 blocks, squared

    /**
     * Squared to 100 in pickNewTarget; enemies within 10 blocks of the owner are preferred over
     * all others.
     */
    private static final double CLOSE_GROUP_RADIUS = 10.0;

    public static boolean FORCE_MAX_SKILL = true;

    // Combat state
    private int attackCooldown = 0;

    // Movement
    private static final double MOVE_SPEED = 1.2;

    /**
     * Only stores priority and owner; the navigator is built later in start because it needs the
     * mob's level and speed.
     */
    public ChargeAction(int priority, CompanionPlayer owner) {
        super(priority);
        this.owner = owner;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Any non-empty scan result is enough to start; target choice itself happens in start.
        List<LivingEntity> targets = BattleScanManager.getTargets(owner, (ServerLevel) mob.m_9236_());
        return !targets.isEmpty();
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Continues only while a target is set and passes the m_6084_ check that tick and the
        // lance attack also use.
        LivingEntity tgt = mob.m_5448_();
        return tgt != null && tgt.m_6084_();
    }

    @Override
    public void start(Mob mob) {
        // Navigator speed is twice the mob's m_6113_ value, and a fresh navigator is built on
        // every start.
        navigator = new CompanionNavigator(mob.m_9236_(), mob.m_6113_() * 2.0f);
        pickNewTarget(mob);

        LivingEntity tgt = mob.m_5448_();
        if (tgt != null) {
            System.out.println("Selecting target: " + tgt + " at: " + tgt.m_20183_());
        } else {
            System.out.println("No target found in start()");
        }

        // Zero lets the first melee swing land on the first tick in range; nextAllowedShootTime of
        // 0 is below any non-negative world time, so the first shot is not delayed. lanceCooldown
        // is not reset and carries over between runs.
        attackCooldown = 0;
        nextAllowedShootTime = 0L; // reset shooting cooldown
    }


    @Override
    public void stop(Mob mob) {
        // Clears the target and halts current navigation when the goal ends.
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    /**
     * Last block handed to the navigator; tick compares against it with equals so a path is only
     * reissued when the desired block changes, and null means no move issued by this goal is
     * active.
     */
    private BlockPos currentNavigationTarget = null;

    @Override
    public void tick(Mob mob) {
        LivingEntity tgt = mob.m_5448_();
        // A missing or failed target is replaced immediately; if the scan finds nothing,
        // navigation halts and the cache is cleared so the next desired block is always sent
        // fresh.
        if (tgt == null || !tgt.m_6084_()) {
            pickNewTarget(mob);
            tgt = mob.m_5448_();
            if (tgt == null) {
                mob.m_21573_().m_26573_();
                currentNavigationTarget = null;
                return;
            }
        }

        // Always look at the target's eye height
        mob.m_21563_().m_24950_(tgt.m_20182_().f_82479_, tgt.m_20182_().f_82480_ + tgt.m_20192_(), tgt.m_20182_().f_82481_, 30.0F, 30.0F);

        // Example: a bow gives range 8 and placement 4; a sword on foot gives range 2 and
        // placement 1.
        double attackRange = getAttackRange(mob);  // Your max attack distance
        double placementRange = Math.max(0.0, attackRange / 2);  // Optimal placement range, controls where to move
        // Squared distance, so every threshold below is compared in squared form.
        double distSq = mob.m_20280_(tgt);

        // placementRange, not attackRange, becomes the shell radius inside
        // calculateDesiredPosition.
        BlockPos desiredPos = calculateDesiredPosition(mob.m_20182_(), tgt.m_20182_(), distSq, placementRange);

        if (desiredPos == null) {
            // Already within the ideal range window — stop navigation
            if (currentNavigationTarget != null) {
                mob.m_21573_().m_26573_();
                currentNavigationTarget = null;
            }
        } else if (!desiredPos.equals(currentNavigationTarget)) {
            // Move to new target only if it changed
            navigator.advancedMoveToChooseBuffer((CompanionPlayer) mob, desiredPos, placementRange);
            currentNavigationTarget = desiredPos;
        }

        // Decrease attack cooldown
        if (attackCooldown > 0) attackCooldown--;

        // The attack window is range times the square root of 2: a bow's 8 gives 128, about 11.3
        // blocks, and a sword's 2 gives 8, about 2.83 blocks. Shield handling runs only inside
        // this window and before the attack, so a shield raised here is lowered again by the melee
        // or lance code.
        if (distSq <= attackRange * attackRange * 2 && hasCustomLineOfSight(mob, tgt)) {
            updateShieldUsage(mob);
            attemptAttack(mob, tgt);
        }
    }

    /**
     * With r as the radius, returns a retreat point when closer than r divided by the square root
     * of 2, an approach point 0.9 r from the target when farther than r, and null in between.
     * Example with r = 4: closer than about 2.83 blocks retreats 4.4 blocks; beyond 4 blocks the
     * goal is 3.6 blocks from the target, which lies inside the shell, so arrival ends movement.
     */
    private BlockPos calculateDesiredPosition(Vec3 mobPos, Vec3 targetPos, double distSq, double attackRange) {
        double attackRangeSq = attackRange * attackRange;

        if (distSq < attackRangeSq * 0.5) {
            // Retreat slightly to avoid overlap
            Vec3 awayDir = mobPos.m_82546_(targetPos).m_82541_();
            // The retreat is measured from the mob's own position, not the target's, so repeated
            // retreats keep pushing outward until the shell is reached.
            Vec3 retreatPos = mobPos.m_82549_(awayDir.m_82490_(attackRange * 1.1));
            return BlockPos.m_274446_(retreatPos);
        } else if (distSq > attackRangeSq) {
            // Move to just inside attack range (90% to avoid constant recalculations)
            Vec3 toTarget = targetPos.m_82546_(mobPos).m_82541_();
            Vec3 moveToPos = targetPos.m_82546_(toTarget.m_82490_(attackRange * 0.9)); // place at 90% of range
            return BlockPos.m_274446_(moveToPos);
        }
        // Already in ideal shell
        return null;
    }

    /**
     * Picks a random target among the enemies nearest to the owner,
     * preferring those within CLOSE_GROUP_RADIUS.
     */
    private void pickNewTarget(Mob mob) {
        // A fresh scan on every pick, so targets killed or lost since the last pick are not
        // reused.
        List<LivingEntity> candidates = BattleScanManager.getTargets(owner, (ServerLevel) mob.m_9236_());

        if (candidates.isEmpty()) {
            mob.m_6710_(null);
            return;
        }

        List<LivingEntity> closeGroup = candidates.stream().filter(e -> e.m_20280_(owner) <= CLOSE_GROUP_RADIUS * CLOSE_GROUP_RADIUS).toList();

        // Falls back to the whole scan when no enemy is within 10 blocks of the owner.
        List<LivingEntity> groupToUse = closeGroup.isEmpty() ? candidates : closeGroup;

        // Smallest squared distance to owner
        double minDist = groupToUse.stream().mapToDouble(e -> e.m_20280_(owner)).min().orElse(Double.MAX_VALUE);

        // Added to a squared distance, so the band is not a flat 30 blocks: a nearest enemy at 5
        // blocks gives 25 + 900 = 925, about 30.4 blocks. When the close group is used, every
        // member is within 100 and always qualifies.
        double bucketRadiusSq = 30 * 30;

        List<LivingEntity> group = groupToUse.stream().filter(e -> e.m_20280_(owner) <= minDist + bucketRadiusSq).toList();

        // Uniform pick from the owner's random source; group is non-empty because it contains the
        // nearest enemy.
        LivingEntity choice = group.get(owner.m_217043_().m_188503_(group.size()));
        mob.m_6710_(choice);
    }

    /**
     * Dispatches on the main-hand item: a bow or crossbow fires, a chivalry lance found by
     * registry id thrusts, and anything else, including an empty hand, melees. The mob must be a
     * CompanionPlayer or the cast fails.
     */
    private void attemptAttack(Mob mob, LivingEntity target) {
        if (mob.m_21205_().m_41720_() instanceof BowItem || mob.m_21205_().m_41720_() instanceof CrossbowItem) {
            System.out.println("Attempting ranged attack");
            doRangedAttack((CompanionPlayer) mob);
        } else if (isEpicLance(mob.m_21205_())) {
            System.out.println("Attempting lance attack");
            doLanceAttack((CompanionPlayer) mob);
        }else {
            System.out.println("Attempting melee attack");
            doMeleeAttack((CompanionPlayer) mob);
        }
    }


    /**
     * Returns early while attackCooldown is above zero. Otherwise it lowers an offhand use,
     * swings, damages the current target and sets a new cooldown. requireNonNull throws if the mob
     * has no target; tick guarantees one before calling.
     */
    public void doMeleeAttack(CompanionPlayer mob) {
        System.out.println("doMeleeAttack called with attackCooldown = " + attackCooldown);

        if (attackCooldown > 0) {
            return;
        }

        // Put away shield if using it in offhand
        if (mob.m_6117_() && mob.m_7655_() == InteractionHand.OFF_HAND) {
            mob.m_5810_();
        }

        // Swing main hand
        mob.m_6674_(InteractionHand.MAIN_HAND);

        // Damage is the weapon's attack damage
        DamageSources sources = mob.m_9236_().m_269111_();
        DamageSource attackSource = sources.m_269333_(mob);

        // An empty hand deals 1; otherwise getWeaponDamage sums the weapon's additive modifiers on
        // top of 1.
        float damage = mob.m_21205_().m_41619_() ? 1.0f : getWeaponDamage(mob.m_21205_());
        Objects.requireNonNull(mob.m_5448_()).m_6469_(attackSource, damage);

        System.out.println("Calculated damage: " + damage);

        // Calculate attack cooldown based on weapon type and attack speed
        int cd = DEFAULT_COOLDOWN;
        ItemStack weapon = mob.m_21205_();
        // Example: speed 1.6 with a sword gives 30 / 1.6 = 18.75, floored by the cast to 18 ticks.
        // Speed 4 with a non-infantry item gives max(5, 10) = 10. A speed of 0 makes the division
        // infinite, and the int cast turns that into Integer.MAX_VALUE.
        if (!weapon.m_41619_() && mob.m_21051_(Attributes.f_22283_) != null) {
            double speed = Objects.requireNonNull(mob.m_21051_(Attributes.f_22283_)).m_22135_();
            if (isInfantryWeapon(weapon)) {
                cd = (int) Math.max(10, 30 / speed);
            } else {
                cd = (int) Math.max(5, 40 / speed);
            }
        }
        attackCooldown = cd;
    }


    /**
     * Only ADDITION modifiers for Attributes.f_22281_ in the main-hand slot count; other
     * operations are ignored. Example: a single +5 modifier gives 6.0.
     */
    private float getWeaponDamage(ItemStack stack) {
        double total = 1.0;
        for (AttributeModifier mod : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                total += mod.m_22218_();
            }
        }
        return (float) total;
    }

    /**
     * Acts only for infantry weapons. It pulls the first shield from the inventory into an empty
     * offhand, then raises the offhand while a target exists or lowers it otherwise.
     */
    private void updateShieldUsage(Mob mob) {
        ItemStack offhand = mob.m_21206_();
        ItemStack main = mob.m_21205_();

        boolean hasShieldEquipped = !offhand.m_41619_() && offhand.m_41720_() instanceof ShieldItem;

        boolean isInfantry = isInfantryWeapon(main);

        if (isInfantry && !hasShieldEquipped) {
            // Search inventory for a shield to equip
            ItemStack shield = findShieldInInventory(mob);
            if (!shield.m_41619_()) {
                // Equip the shield to offhand
                mob.m_21008_(InteractionHand.OFF_HAND, shield.m_41777_());
                // Remove it from the inventory stack
                shield.m_41774_(1);

                // Update offhand and hasShieldEquipped to reflect new shield
                offhand = mob.m_21206_();
                hasShieldEquipped = true;
            }
        }

        if (isInfantry && hasShieldEquipped) {
            // Raise shield while there is a target
            if (mob.m_5448_() != null && mob.m_6084_()) {
                if (!mob.m_6117_() || mob.m_7655_() != InteractionHand.OFF_HAND) {
                    mob.m_6672_(InteractionHand.OFF_HAND);
                }
            } else {
                if (mob.m_6117_() && mob.m_7655_() == InteractionHand.OFF_HAND) {
                    mob.m_5810_();
                }
            }
        }
    }

    /**
     * Returns the stack as the inventory yields it, because updateShieldUsage shrinks that same
     * stack to take the shield out. Non-companions and inventories with no shield return the empty
     * stack.
     */
    private ItemStack findShieldInInventory(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) {
            return ItemStack.f_41583_;
        }

        // Iterate over all slots:
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ShieldItem) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Swords, axes, pickaxes and shovels count as infantry weapons; a chivalry lance never does,
     * even if its item class matched.
     */
    private boolean isInfantryWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        if (isEpicLance(stack)) {
            return false;
        }
        Item item = stack.m_41720_();
        return item instanceof SwordItem || item instanceof AxeItem || item instanceof PickaxeItem || item instanceof ShovelItem;
    }

    private boolean isRangedCooldownActive = false;

    /**
     * World time in ticks before which doRangedAttack does nothing; it is set to current time plus
     * getCooldownTicks once the weapon check passes.
     */
    private long nextAllowedShootTime = 0L;
    /**
     * Used only for the printed interval between shots; 0 means no shot has been fired yet.
     */
    private long lastShotTime = 0L;

    private static final double LANCE_RANGE = 4.5;         // Attack reach
    private static final double HITBOX_WIDTH = 0.75;      // Lance hitbox width
    private static final float MAX_DAMAGE = 6.0f;         // Max lance damage
    /**
     * Counted in doLanceAttack calls rather than ticks, because lanceCooldown only decreases
     * inside that method.
     */
    private static final int LANCE_COOLDOWN = 80;          // Cooldown in ticks

    /**
     * Checks run in this order: fire permission, time gate, target, line of sight with
     * repositioning, weapon and cooldown, then friendly companions in the path, crossbow ammo and
     * the shot. The cooldown is set before the friendly and ammo checks, so an aborted shot still
     * waits out the full delay.
     */
    public void doRangedAttack(CompanionPlayer companion) {
        if (!companion.isAllowedToFire()) {
            System.out.println("Not allowed to fire");
            return;
        }
        // Check if its time to fire
        if (companion.m_9236_().m_46467_() < nextAllowedShootTime) {
            return;
        }

        LivingEntity currentTarget = companion.m_5448_();
        if (currentTarget == null)
            return; // no target to shoot

        // Check for line of sight safety
        if (!hasCustomLineOfSight(companion, currentTarget)) {
            // Returns without moving whenever companion.requestMove refuses.
            if(!requestMove(companion)) return; // prevent unnecessary pathfinding calls

            double maxApproachDistance = 4.0; // stop getting closer near this

            Vec3 companionPos = companion.m_20182_();
            Vec3 targetPos = currentTarget.m_20182_();
            double dist = companionPos.m_82554_(targetPos);

            // Capped at 4, so a bow's range of 8 still moves the archer to 4 blocks from the
            // target to look for a clear shot.
            double desiredDist = Math.min(getAttackRange(companion), maxApproachDistance);

            Vec3 moveToPos;
            // The approach point sits desiredDist from the target along the line between them; if
            // already that close, the companion's own position is sent.
            if (dist > desiredDist) {
                // Need to move closer
                Vec3 direction = targetPos.m_82546_(companionPos).m_82541_();
                moveToPos = targetPos.m_82546_(direction.m_82490_(desiredDist));
            } else {
                // Already close enough, stay
                moveToPos = companionPos;
            }
            navigator.advancedMoveToChooseBuffer(companion, BlockPos.m_274446_(moveToPos), desiredDist);
            System.out.println("Moving closer to target due to no LOS, desired distance: " + desiredDist);
            return;
        }

        // Validate weapon
        ItemStack weapon = getEquippedRangedWeapon(companion);
        // Having no bow or crossbow in either hand clears the target so the next tick picks again.
        if (weapon.m_41619_()) {
            System.out.println("Lost ranged weapon, stopping shoot action");
            companion.m_6710_(null);
            return;
        }

        // Cooldown scaling by skill
        int cooldown = getCooldownTicks(weapon, companion);

        // Timing for debug
        long currentTime = companion.m_9236_().m_46467_();
        if (lastShotTime > 0) {
            long delta = currentTime - lastShotTime;
            System.out.println("Time since last arrow: " + delta + " ticks (" + (delta / 20.0) + " seconds)");
        }
        lastShotTime = currentTime;

        // Set next allowed shot time
        nextAllowedShootTime = currentTime + cooldown;

        // Fire arrow
        if (companion.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 start = companion.m_146892_();
            Vec3 end = currentTarget.m_146892_();
            Vec3 dir = end.m_82546_(start).m_82541_();

            // A box spanning both eye positions, grown by 1 on every side, bounds the search for
            // companions in the line of fire.
            AABB rayBox = new AABB(start, end).m_82400_(1);
            List<Mob> allMobs = serverLevel.m_6443_(Mob.class, rayBox, e -> e != companion && e != currentTarget);
            for (Mob other : allMobs) {
                if (other instanceof CompanionPlayer) {
                    Vec3 otherEye = other.m_146892_();
                    // check if otherEye is near the line start->dir
                    Vec3 closestPoint = closestPointOnLine(start, dir, otherEye);
                    double distSqr = closestPoint.m_82557_(otherEye);
                    if (distSqr < 1.0) {
                        System.out.printf("Aborting arrow shot: %s in line of fire\n", other.m_7755_().getString());
                        return;
                    }
                }
            }

            // Crossbow: check for ammo
            if (weapon.m_41720_() instanceof CrossbowItem) {
                ItemStack arrowStack = consumeArrow(companion);
                if (arrowStack.m_41619_()) {
                    System.out.println("No arrows to shoot!");
                    return;
                }
            }

            // Cancel offhand use (shield) if needed
            if (companion.m_6117_() && companion.m_7655_() == InteractionHand.OFF_HAND) {
                companion.m_5810_();
            }

            Arrow arrow = new Arrow(serverLevel, companion);
            arrow.m_5602_(companion);
            arrow.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);

            float velocity = 1.0f;
            // Aims straight from eye to eye with power 3.0 and inaccuracy 1.0; velocity is a fixed
            // 1.0.
            arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, velocity * 3.0F, 1.0F);

            // Set pickup mode (ALLOWED, DISALLOWED, CREATIVE)
            arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;

            serverLevel.m_7967_(arrow);

            // Swing the hand in use
            companion.m_6674_(companion.m_7655_());

            System.out.printf("Shot arrow at: %s (Cooldown %d ticks)\n", currentTarget.m_7755_().getString(), cooldown);
        }
    }


    /**
     * Returns 12 or 8 for a bow or crossbow when mounted on a Mob or not, 2 for a lance or any
     * mounted rider, and 1.5 otherwise, matching the range constants above.
     */
    private double getDesiredDistance(Mob mob) {
        ItemStack weapon = mob.m_21205_();
        boolean onHorse = mob.m_20202_() != null && mob.m_20202_() instanceof Mob;

        if (weapon.m_41720_() instanceof BowItem || weapon.m_41720_() instanceof CrossbowItem) {
            return onHorse ? 12.0 : 8.0;
        }

        if (isEpicLance(weapon) || onHorse) {
            return 2.0;
        }

        return 1.5;
    }

    /**
     * Also decreases only while tick keeps calling attemptAttack, which happens only in range with
     * line of sight.
     */
    private int lanceCooldown = 0;

    /**
     * Builds a 4.5-block segment from the rider's eye toward the target's eye, grown by 0.75, and
     * hits only the current target if it lies in that box, passes m_6084_, has line of sight and
     * is not the owner. Returns true only when damage was dealt.
     */
    private boolean doLanceAttack(CompanionPlayer companionPlayer) {
        if (lanceCooldown > 0) {
            lanceCooldown--;
            return false;
        }

        LivingEntity target = companionPlayer.m_5448_();
        if (target == null || !target.m_6084_()) {
            return false;
        }

        if (companionPlayer.m_6117_() && companionPlayer.m_7655_() == InteractionHand.OFF_HAND) {
            companionPlayer.m_5810_();
        }

        Vec3 start = companionPlayer.m_146892_();
        Vec3 dir = target.m_146892_().m_82546_(start).m_82541_();

        Vec3 end = start.m_82549_(dir.m_82490_(LANCE_RANGE));
        AABB hitBox = new AABB(start, end).m_82400_(HITBOX_WIDTH);

        List<LivingEntity> hits = companionPlayer.m_9236_().m_6443_(
                LivingEntity.class,
                hitBox,
                e -> e == target && e.m_6084_() && hasCustomLineOfSight(companionPlayer, e) && !e.equals(companionPlayer.getOwner())
        );

        if (hits.isEmpty()) {
            return false;
        }

        LivingEntity victim = hits.get(0);

        double speedFactor;
        // Example: on foot, an m_22115_ value of 0.1 gives 6 × 0.1 × 4 = 2.4 damage. A mount value
        // of 0.225 gives 0.225 × 42.16 / 4 ≈ 2.37, which far exceeds the cap, so damage is 6.
        // requireNonNull throws if the f_22279_ instance is missing.
        if (companionPlayer.m_20202_() instanceof Mob horse) {
            speedFactor = (Objects.requireNonNull(horse.m_21051_(Attributes.f_22279_)).m_22115_() * 42.16) / 4.0;
        } else {
            speedFactor = Objects.requireNonNull(companionPlayer.m_21051_(Attributes.f_22279_)).m_22115_();
        }

        float damage = (float) Math.min(MAX_DAMAGE, MAX_DAMAGE * speedFactor * 4.0);

        victim.m_6469_(companionPlayer.m_269291_().m_269333_(companionPlayer), damage);
        // Pushes the victim 0.4 horizontally away from the rider with a fixed 0.05 vertical
        // component.
        Vec3 push = victim.m_20182_().m_82546_(companionPlayer.m_20182_()).m_82541_().m_82490_(0.4);
        victim.m_5997_(push.f_82479_, 0.05, push.f_82481_);

        lanceCooldown = LANCE_COOLDOWN;
        return true;
    }

    /**
     * Matches only items registered under the magistuarmory namespace whose path ends in
     * _chivalrylance.
     */
    private boolean isEpicLance(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        Item item = stack.m_41720_();
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        return id.m_135827_().equals("magistuarmory") && id.m_135815_().endsWith("_chivalrylance");
    }

    /**
     * Counts as raised only when the stack has a tag and its integer "raised" equals 1.
     */
    private boolean isRaised(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128451_("raised") == 1;
    }


    /**
     * A lance is couching whenever it is not raised, including when it has no tag at all.
     */
    private boolean isCouchingLance(Mob mob) {
        ItemStack main = mob.m_21205_();
        return isEpicLance(main) && !isRaised(main);
    }


    /**
     * Draw time falls along a 1.5-power curve of skill / 250. A bow goes from 200 ticks at skill 0
     * to 10 at 250, and skill 125 gives 200 − 190 × 0.354 ≈ 133. A crossbow goes from 400 to 20,
     * and skill 125 gives about 266. Any other item returns 20.
     */
    private int getCooldownTicks(ItemStack stack, CompanionPlayer companionPlayer) {
        int drawTime = 20;
        double minCooldownTicks;

        double archerySkill = companionPlayer.getSkill_archery();
        double crossbowSkill = companionPlayer.getSkill_crossbow();

        if (stack.m_41720_() instanceof BowItem) {
            if (archerySkill >= 250) {
                minCooldownTicks = 10;
                drawTime = (int) minCooldownTicks;
            } else if (archerySkill <= 0) {
                drawTime = 200;
            } else {
                double progress = archerySkill / 250.0;
                drawTime = (int) Math.round(200 - (200 - 10) * Math.pow(progress, 1.5));
            }
            return drawTime;

        } else if (stack.m_41720_() instanceof CrossbowItem) {
            if (crossbowSkill >= 250) {
                minCooldownTicks = 20;
                drawTime = (int) minCooldownTicks;
            } else if (crossbowSkill <= 0) {
                drawTime = 400;
            } else {
                double progress = crossbowSkill / 250.0;
                drawTime = (int) Math.round(400 - (400 - 20) * Math.pow(progress, 1.5));
            }
            return drawTime;
        }

        drawTime = Math.max(drawTime, 5);
        return drawTime;
    }


    /**
     * The main hand is checked before the offhand; if neither is ranged, the empty stack is
     * returned and doRangedAttack drops the target.
     */
    private ItemStack getEquippedRangedWeapon(Mob mob) {
        ItemStack main = mob.m_21205_();
        if (isRanged(main.m_41720_())) {
            return main;
        }
        ItemStack off = mob.m_21206_();
        if (isRanged(off.m_41720_())) {
            return off;
        }
        return ItemStack.f_41583_;
    }

    private boolean isRanged(Item item) {
        return item instanceof BowItem || item instanceof CrossbowItem;
    }

    /**
     * Splits one arrow off the first ArrowItem stack, writes the shrunk stack back to its slot and
     * returns the split arrow. Returns the empty stack when there are none or the mob is not a
     * companion.
     */
    private ItemStack consumeArrow(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
                ItemStack stack = companion.getInventory().m_8020_(i);
                if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
                    ItemStack consumedArrow = stack.m_41620_(1);
                    companion.getInventory().m_6836_(i, stack);
                    return consumedArrow;
                }
            }
            return ItemStack.f_41583_;
        }
        return ItemStack.f_41583_;
    }

    private static Vec3 closestPointOnLine(Vec3 origin, Vec3 direction, Vec3 point) {
        Vec3 toPoint = point.m_82546_(origin);
        // t is the signed projection length, so the result can lie behind origin; a non-unit
        // direction would scale the point off the true projection.
        double t = toPoint.m_82526_(direction);  // direction assumed normalized
        return origin.m_82549_(direction.m_82490_(t));
    }

    /**
     * Bows and crossbows give 8, a non-lance on foot gives 2, and a lance or any mounted rider
     * gives 3.
     */
    private double getAttackRange(Mob mob) {
        ItemStack weapon = mob.m_21205_();
        if (weapon.m_41720_() instanceof BowItem) {
            return ARCHER_RANGE;
        }
        if (weapon.m_41720_() instanceof CrossbowItem) {
            return ARCHER_RANGE;
        }
        if (!isEpicLance(weapon) && mob.m_20202_() == null) {
            return 2.0;
        }
        return 3.0;
    }


    /**
     * Blocks line of sight when a collider block is hit nearer than the target's eye. Otherwise,
     * any living entity in a 0.5-grown box whose eye is within 1 block of the ray blocks it,
     * unless the ray's nearest point is past the target. Ignored entities are companions the
     * attacker owns and the attacker's owner. The attacker is cast to CompanionPlayer once any
     * candidate entity is found, so other mob types fail there.
     */
    public static boolean hasCustomLineOfSight(Mob attacker, LivingEntity target) {
        Level level = attacker.m_9236_();

        Vec3 start = attacker.m_146892_();
        Vec3 end = target.m_146892_();

        // Block check
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            double blockDist = blockHit.m_82450_().m_82554_(start);
            double targetDist = end.m_82554_(start);
            if (blockDist < targetDist) return false;
        }

        // Entity check - simple line collision
        Vec3 direction = end.m_82546_(start).m_82541_();
        double maxDistance = start.m_82554_(end);
        AABB box = new AABB(start, end).m_82400_(0.5);

        List<LivingEntity> entitiesInWay = level.m_6443_(LivingEntity.class, box,
                e -> e != attacker && e != target && e.m_6084_());

        for (LivingEntity entity : entitiesInWay) {
            // checks allow lists
            if (isAllowedEntityToIgnore(entity, ((CompanionPlayer) attacker))) continue;

            Vec3 entityEye = entity.m_146892_();

            // Compute closest point on ray to entity eye
            Vec3 closestPoint = closestPointOnLine(start, direction, entityEye);
            double distSqr = closestPoint.m_82557_(entityEye);

            if (distSqr < 1.0 && start.m_82554_(closestPoint) < maxDistance) {
                return false; // An entity blocks the shot
            }
        }

        return true;
    }

    /**
     * True for a companion whose owner is the attacker or for the attacker's own owner; these
     * never block a shot.
     */
    private static boolean isAllowedEntityToIgnore(LivingEntity entity, CompanionPlayer attacker) {
        if (entity instanceof CompanionPlayer companion) {
            if (companion.getOwner().equals(attacker)) return true;
        }
        if (entity.equals(attacker.getOwner())) return true;
        return false;
    }


}
