/*
 * Runs a companion's combat. tick() counts down the melee cooldown and clears justAttackedEnemy.
 * doMeleeAttack deals one hit and sets a cooldown from the weapon's speed attribute.
 * doRangedAttack fires an arrow only after line-of-sight, owner and ally checks, then schedules
 * the next shot from a skill-based draw time. Shield handling shares isAttackingEnemy,
 * panicShieldUntil and shieldLockedUntil: onHurt turns on panic blocking and may lock the shield,
 * doShieldTick decides whether to block, and tryRaiseShield delays the raise across repeated
 * calls. The constructor accepts only a companion whose m_9236_() is a ServerLevel.
 */
package com.ixmevex.ccm.companion;

import com.ixmevex.ccm.util.MountAndLanceUtil;

import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CompanionAttackHandler {
    /**
     * Set once by the constructor. tryRaiseShield, onHurt, isPanicBlocking and isShieldLocked act
     * on this field even when doShieldTick or doMeleeAttack was given a different mob argument.
     */
    CompanionPlayer companion = null;
    /**
     * Inside doRangedAttack, a local pattern variable also named world shadows this field.
     */
    private final net.minecraft.server.level.ServerLevel world;

    private static final boolean ENABLE_DEBUG_LOG = true;
    private void log(String fmt, Object... args) {
        if (ENABLE_DEBUG_LOG) {
            // fmt is joined into the format string itself, so any '%' in fmt is read as a format
            // specifier; the appended %n adds a line separator.
            System.out.printf("[CompanionAttackHandler] " + fmt + "%n", args);
        }
    }

    /**
     * Used by doMeleeAttack when the main-hand stack is empty or m_21051_(Attributes.f_22283_)
     * returns null.
     */
    private static final int DEFAULT_COOLDOWN = 20;

    public CompanionAttackHandler(CompanionPlayer companion) {
        this.companion = companion;
        // world is final, so the only path that finishes the constructor must assign it; every
        // other level type throws instead.
        if (companion.m_9236_() instanceof ServerLevel serverLevel) {
            this.world = serverLevel;
        } else {
            System.out.println("[CompanionAttackHandler] Error, could not create new CompanionAttackHandler!\n");
            throw new IllegalArgumentException("[CompanionAttackHandler] Reason: World must be a ServerLevel");
        }

    }

    /**
     * Melee cooldown in calls to tick(). doMeleeAttack refuses to swing while it is above zero.
     */
    private int attackCooldown = 0;
    /**
     * An absolute m_46467_() value. It is set only just before an arrow is spawned, so a shot that
     * aborts earlier does not start a new cooldown.
     */
    private long nextAllowedShootTime = 0;
    /**
     * Written on every doRangedAttack call that passes the weapon and ammo checks, even if the
     * owner or ally checks then abort the shot.
     */
    private long lastShotTime = 0;
    /**
     * True only during a doMeleeAttack swing. When doShieldTick sees it false, it blocks whenever
     * the shield is not locked; when it is true, the shield is lowered for the swing.
     */
    private boolean isAttackingEnemy = false;

    /**
     * onHurt sets this to Long.MAX_VALUE, so panic blocking lasts until clearPanicShield resets it
     * to 0.
     */
    long panicShieldUntil = 0;
    private static final long PANIC_SHIELD_TICKS = 600;

    public LivingEntity panicAttacker = null;

    /**
     * Set true by a melee hit or a spawned arrow and cleared by tick(). Readers therefore see it
     * only between the attack and the next tick().
     */
    public boolean justAttackedEnemy = false;
    /**
     * While the m_46467_() value is below this, doShieldTick forces the shield down.
     */
    private long shieldLockedUntil = 0;
    /**
     * Example: a qualifying hit at 1000 locks the shield until 1100.
     */
    private static final long JUMP_ATTACK_LOCKOUT_TICKS = 100;

    /**
     * A cooldown of N set by doMeleeAttack reaches 0 after N calls; the check keeps it from going
     * below zero.
     */
    public void tick() {
        if (attackCooldown > 0) attackCooldown--;

        justAttackedEnemy = false;
    }

    /**
     * Records the m_46467_() value when a raise was first requested. doShieldTick resets it
     * whenever it decides not to block, which restarts the delay.
     */
    private long shieldRaiseRequestTick = -1; // -1 = not pending
    private static final long SHIELD_RAISE_DELAY_TICKS = 40; // 2 seconds delay before actual raise

    /**
     * Returns at once unless the off-hand item is a ShieldItem. Outside melee, with
     * isAttackingEnemy false, shouldBlock reduces to !shieldLocked. Inside doMeleeAttack the
     * target is non-null, so panicBlocking is false, shouldBlock is false, and the shield is
     * lowered.
     */
    public void doShieldTick(CompanionPlayer mob) {
        ItemStack offhand = mob.m_21120_(InteractionHand.OFF_HAND);
        if (!(offhand.m_41720_() instanceof ShieldItem)) return;

        boolean shieldLocked = mob.m_9236_().m_46467_() < shieldLockedUntil;
        if (shieldLocked) {
            log("Shield locked — forcing down (now=%d, until=%d)", mob.m_9236_().m_46467_(), shieldLockedUntil);
        }

        // Panic blocking counts only when the mob has no m_5448_() target. isPanicBlocking has no
        // such condition.
        boolean panicBlocking = (mob.m_5448_() == null && mob.m_9236_().m_46467_() < panicShieldUntil);
        boolean shouldBlock = !shieldLocked && (panicBlocking || !isAttackingEnemy);

        if (shouldBlock) {
            tryRaiseShield(); // Instead of raising now, start delay
        } else {
            // m_5810_ is called only if m_6117_() reports the shield in use.
            if (mob.m_6117_()) {
                mob.m_5810_();
            }
            shieldRaiseRequestTick = -1; // cancel pending raise if we drop it
        }
    }

    /**
     * Works in two phases over repeated calls. The first call calls m_5810_, stores now and
     * returns. Later calls raise the off-hand once 40 has passed. Example: a request at 500 raises
     * on the first call at 540 or later.
     */
    private void tryRaiseShield() {
        if (companion.m_6117_()) return; // Already raised, do nothing

        long now = companion.m_9236_().m_46467_();

        if (shieldRaiseRequestTick < 0) {
            // Start delay timer
            companion.m_5810_(); // Clear any lingering weirdness
            shieldRaiseRequestTick = now;
            return; // Wait until delay finishes
        }

        if (now - shieldRaiseRequestTick >= SHIELD_RAISE_DELAY_TICKS) {
            // Delay finished, actually raise shield
            companion.m_6672_(InteractionHand.OFF_HAND);
            shieldRaiseRequestTick = -1; // Reset
        }
    }

    /**
     * The only place that returns panicShieldUntil to 0 and drops the stored attacker.
     */
    public void clearPanicShield() {
        panicShieldUntil = 0;
        panicAttacker = null;
    }

    /**
     * Panic blocking starts on every call, even for a null or non-living attacker. The shield lock
     * is set only for a LivingEntity whose m_20096_() is false, or whose m_20202_() is non-null.
     */
    public void onHurt(Entity attacker) {
        panicShieldUntil = Long.MAX_VALUE;

        if (attacker instanceof LivingEntity living) {
            panicAttacker = living;

            boolean airborne = !living.m_20096_();
            log("onHurt: attacker=%s onGround=%b willLock=%b", living.m_7755_().getString(), living.m_20096_(), airborne);

            if (airborne || panicAttacker.m_20202_() != null) {
                shieldLockedUntil = companion.m_9236_().m_46467_() + JUMP_ATTACK_LOCKOUT_TICKS;
                log("Shield locked until tick %d (now %d)", shieldLockedUntil, companion.m_9236_().m_46467_());
            }
        }
    }

    /**
     * Unlike the check in doShieldTick, this ignores whether the companion has a target.
     */
    public boolean isPanicBlocking() {
        return companion.m_9236_().m_46467_() < panicShieldUntil;
    }

    public LivingEntity getPanicAttacker() {
        return panicAttacker;
    }

    public long getPanicShieldUntil() {
        return panicShieldUntil;
    }

    /**
     * Accepts a non-empty stack holding a TieredItem other than HoeItem, or a TridentItem,
     * excluding epic lances. The result picks the melee cooldown formula.
     */
    private boolean isInfantryWeapon(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (MountAndLanceUtil.isEpicLance(stack)) return false; // Skip lances
        Item item = stack.m_41720_();
        return (item instanceof TieredItem && !(item instanceof HoeItem)) || (item instanceof TridentItem);
    }

    /**
     * Returns without a swing when there is no target. A positive cooldown leaves isAttackingEnemy
     * false so the shield logic can keep blocking.
     */
    public void doMeleeAttack(CompanionPlayer mob) {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        if (attackCooldown > 0) {
            isAttackingEnemy = false;
            return;
        }

        isAttackingEnemy = true;

        // Called while isAttackingEnemy is true, so it lowers the shield and cancels any pending
        // raise before the swing.
        doShieldTick(mob);

        if (mob.m_6117_() && mob.m_7655_() == InteractionHand.OFF_HAND) {
            mob.m_5810_();
        }

        mob.m_6674_(InteractionHand.MAIN_HAND);

        DamageSources sources = mob.m_9236_().m_269111_();
        DamageSource attackSource = sources.m_269333_(mob);

        if (mob.m_21205_() == null) return;
        // An empty main hand deals 1.0; otherwise damage is the mob's Attributes.f_22281_ value.
        float damage = mob.m_21205_().m_41619_() ? 1.0F : (float) mob.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        Objects.requireNonNull(mob.m_5448_()).m_6469_(attackSource, damage);

        // The result of m_6469_ is ignored, so durability is charged whether or not the damage was
        // accepted.
        CompanionPlayer.applyItemDurabilityDamage(companion, mob.m_21205_(), mob.m_21205_().getEquipmentSlot(), 1);

        // Apply attack cooldown
        int cooldown = DEFAULT_COOLDOWN;

        ItemStack weapon = mob.m_21205_();
        // Example with speed 1.6: infantry gives (int) max(10, 18.75) = 18, other items (int)
        // max(5, 25.0) = 25. Speed 4 gives 10 in both branches. Speed 0 gives Infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        if (!weapon.m_41619_() && mob.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_) != null) {
            double speed = Objects.requireNonNull(mob.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_)).m_22135_(); // e.g. 1.6
            if (isInfantryWeapon(weapon)) {
                cooldown = (int) Math.max(10, 30 / speed);
            } else {
                cooldown = (int) Math.max(5, 40 / speed);
            }
        }

        attackCooldown = cooldown;
        // Cleared again after the swing, so between attacks doShieldTick goes back to blocking.
        isAttackingEnemy = false;

        justAttackedEnemy = true;
    }

    /**
     * Checks run in a fixed order: permission, shot cooldown, target, line of sight, weapon,
     * crossbow ammo, owner in the line of fire, same-owner companions and their mounts, then
     * isArrowPathClear. Any failure returns before nextAllowedShootTime changes.
     */
    public void doRangedAttack(CompanionPlayer companion) {
        if (!companion.isAllowedToFire()) {
            log("Not allowed to fire");
            return;
        }

        if (companion.m_9236_().m_46467_() < nextAllowedShootTime) {
            return;
        }

        LivingEntity currentTarget = companion.m_5448_();
        if (currentTarget == null) return;

        // Use custom raycast-based LOS check
        if (!hasCustomLineOfSight(companion, currentTarget)) return;

        ItemStack weapon = getEquippedRangedWeapon(companion);
        // Losing the weapon also clears the target through m_6710_(null).
        if (weapon.m_41619_()) {
            log("Lost ranged weapon, stopping shoot action");
            companion.m_6710_(null);
            return;
        }

        // Crossbows need an arrow in the inventory
        if (weapon.m_41720_() instanceof CrossbowItem) {
            // Only crossbows require an ArrowItem. A bow fires even when the inventory holds none,
            // and then nothing is consumed.
            if (!companion.getInventory().m_216874_(stack -> stack.m_41720_() instanceof ArrowItem)) return;
        }

        // --- Cooldown Start ---
        int cooldown = getRangedCooldownTicks(weapon, companion);

        if (lastShotTime > 0) {
            long ticksSinceLastShot = companion.m_9236_().m_46467_() - lastShotTime;
        }

        lastShotTime = companion.m_9236_().m_46467_(); // Update shoot time

        // --- FRIENDLY FIRE CHECK ---
        if (companion.m_9236_() instanceof ServerLevel world) {
            Vec3 start = companion.m_146892_();
            Vec3 end = currentTarget.m_146892_();
            // A unit vector from eye to eye. closestPointOnLine relies on it being normalized.
            Vec3 dir = end.m_82546_(start).m_82541_();

            // --- Owner Blocking Check ---
            ServerPlayer owner = companion.getOwner();
            Vec3 ownerEye = owner.m_146892_();
            Vec3 closestOwnerPoint = closestPointOnLine(start, dir, ownerEye);
            double ownerDistanceToRay = closestOwnerPoint.m_82557_(ownerEye);
            double ownerAlongRay = ownerEye.m_82546_(start).m_82526_(dir);

            // Define a radius around owner (e.g. 1.0 block) to block shooting
            if (ownerDistanceToRay < 1.0 && ownerAlongRay > 0 && ownerAlongRay < start.m_82554_(end)) {
                // Owner is near line of fire, abort shooting
                return;
            }

            // The bounding box of the eye-to-eye segment, grown by 0.7 on every side, limits which
            // mobs the next loops test.
            var rayBox = new AABB(start, end).m_82400_(0.7); // slightly widen the selection area
            Entity playerVehicle = owner.m_20202_(); // The entity the player is currently riding (if any)

            // The owner's vehicle is excluded so a mount the owner rides never aborts the shot.
            List<Mob> allMobs = world.m_6443_(Mob.class, rayBox, entity ->
                    entity != companion &&
                            entity != currentTarget &&
                            entity != playerVehicle
            );

            // 1. Check for other companions first
            for (Mob other : allMobs) {
                // There is no along-ray bound here, so a same-owner companion close to the
                // extended line, even behind the shooter, aborts the shot if it falls inside
                // rayBox.
                if (other instanceof CompanionPlayer otherComp &&
                        otherComp.getOwnerUuid().equals(companion.getOwnerUuid())) {

                    Vec3 otherEye = other.m_146892_();
                    Vec3 closestPoint = closestPointOnLine(start, dir, otherEye);
                    double distanceToRay = closestPoint.m_82557_(otherEye);

                    if (distanceToRay < 0.5) {
                        log("Aborting arrow shot: companion %s in line of fire\n", other.m_7755_().getString());
                        return; // Abort if any companion blocks the shot
                    }
                }

                // Check for companions riding other mobs
                for (Entity passenger : other.m_20197_()) {
                    if (passenger instanceof CompanionPlayer passengerComp &&
                            passengerComp.getOwnerUuid().equals(companion.getOwnerUuid())) {

                        Vec3 otherEye = other.m_146892_();
                        Vec3 closestPoint = closestPointOnLine(start, dir, otherEye);
                        double distanceToRay = closestPoint.m_82557_(otherEye);

                        if (distanceToRay < 1.0) {
                            log("Aborting arrow shot: companion mount %s in line of fire\n", other.m_7755_().getString());
                            return; // Abort if any *companion mount* blocks the shot
                        }
                    }
                }
            }

            // Lowers a raised off-hand item before firing.
            if (companion.m_6117_() && companion.m_7655_() == InteractionHand.OFF_HAND) {
                companion.m_5810_();
            }

            // Rotate companion and its head toward the target
            double dx = currentTarget.m_20185_() - companion.m_20185_();
            double dz = currentTarget.m_20189_() - companion.m_20189_();
            // Example: a target due +x gives dx = 1, dz = 0 and atan2(-1, 0) = -90 degrees; a
            // target due +z gives 0.
            float yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));

            companion.m_146922_(yRot);
            companion.m_5616_(companion.m_146908_());

            // Create and fire arrow
            if (!isArrowPathClear(companion, currentTarget)) {
                log("Skipped shot — ally in arrow path\n");
                return;
            }

            // Takes the first ArrowItem stack, scanning the inventory slots in index order.
            ItemStack arrowStack = ItemStack.f_41583_;
            int arrowSlot = -1;
            for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
                ItemStack stack = companion.getInventory().m_8020_(i);
                if (stack.m_41720_() instanceof ArrowItem) {
                    arrowStack = stack;
                    arrowSlot = i;
                    break;
                }
            }

            nextAllowedShootTime = companion.m_9236_().m_46467_() + cooldown; // Set cooldown after shooting

            // Create arrow that ignores the target's invulnerability frames
            Arrow arrow = new Arrow(world, companion) {
                @Override
                protected void m_5790_(EntityHitResult result) {
                    Entity target = result.m_82443_();
                    if (target instanceof LivingEntity living) {
                        living.f_19802_ = 0;
                    }
                    super.m_5790_(result);
                }
            };
            arrow.m_5602_(companion);
            // The arrow starts at the companion's eye, the same origin used by every ray test
            // above.
            arrow.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_); // base pos

            // Only a stack of Items.f_42738_ is passed to m_36878_; other ArrowItem kinds are
            // consumed but not passed on.
            if (!arrowStack.m_41619_() && arrowStack.m_41720_() == Items.f_42738_) {
                arrow.m_36878_(arrowStack);
            }

            if (arrowSlot != -1) {
                // Shrinks the stack held in the inventory slot itself, so one arrow leaves the
                // inventory per shot.
                arrowStack.m_41774_(1); // Reduce arrow count
            }

            // Adjust durability
            CompanionPlayer.applyItemDurabilityDamage(companion, weapon, weapon.getEquipmentSlot(), 1);

            float velocity = 1.0F;
            // The direction is the same eye-to-eye unit vector, with 3.0 as the speed argument and
            // 1.0 as the final argument.
            arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, velocity * 3.0F, 1.0F);

            arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;
            world.m_7967_(arrow);

            companion.m_6674_(companion.m_7655_());

            log("Shot arrow at: %s (Cooldown %d ticks)\n", currentTarget.m_7755_().getString(), cooldown);

            // Rolled once per spawned arrow, never for aborted shots.
            rollDiceIncreaseRangedSkill(companion);

            justAttackedEnemy = true;

        }
    }

    /**
     * Returns false if terrain lies nearer than the target's eye, or if a living entity not
     * excused by canBeSeenThrough is near the ray. Because of the cast, attacker must be a
     * CompanionPlayer whenever any other living entity is in the box.
     */
    public static boolean hasCustomLineOfSight(Mob attacker, LivingEntity target) {
        Level level = attacker.m_9236_();
        Vec3 start = attacker.m_146892_();
        Vec3 end = target.m_146892_();

        // 1. Terrain check
        BlockHitResult blockHit = level.m_45547_(new net.minecraft.world.level.ClipContext(
                start, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, attacker
        ));

        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            double blockDist = blockHit.m_82450_().m_82554_(start);
            double targetDist = end.m_82554_(start);
            // A block hit beyond the target's eye does not count.
            if (blockDist < targetDist) {
                return false; // terrain blocks path
            }
        }

        // 2. Entity check — check for blocking mobs between attacker and target
        Vec3 direction = end.m_82546_(start).m_82541_();
        double maxDistance = start.m_82554_(end);

        // Widened box to catch anything that could block the shot
        AABB box = new AABB(start, end).m_82400_(2.0);
        List<LivingEntity> entitiesInWay = level.m_6443_(
                LivingEntity.class,
                box,
                e -> e != attacker && e != target && e.m_6084_()
        );

        for (LivingEntity entity : entitiesInWay) {
            // Fellow companions and the owner are ignored for LOS blocking
            if (canBeSeenThrough(entity, (CompanionPlayer) attacker)) continue;

            Vec3 entityEye = entity.m_146892_();
            Vec3 closestPoint = closestPointOnLine(start, direction, entityEye);

            double distSqr = closestPoint.m_82557_(entityEye);
            // The distance from start is unsigned, so an entity near the line behind the shooter,
            // within maxDistance, also counts as blocking.
            if (distSqr < 1.0 && start.m_82554_(closestPoint) < maxDistance) {
                return false; // Blocked by another mob in the ray
            }
        }

        return true;
    }

    /**
     * Returns true for a companion with the same owner UUID, or for the entity whose m_20148_()
     * equals that owner UUID.
     */
    private static boolean canBeSeenThrough(LivingEntity defender, CompanionPlayer attackingComp) {
        // Companion's sibling
        if (defender instanceof CompanionPlayer defendingComp &&
                defendingComp.getOwnerUuid().equals(attackingComp.getOwnerUuid())) {
            return true;
        }
        // Owner
        if (defender.m_20148_().equals(attackingComp.getOwnerUuid())) {
            return true;
        }
        return false;
    }

    /**
     * t comes from m_82526_ of (point − origin) with direction, and the result is origin plus
     * direction scaled by t. t is not clamped, so the returned point can lie behind origin or past
     * the segment's end.
     */
    private static Vec3 closestPointOnLine(Vec3 origin, Vec3 direction, Vec3 point) {
        Vec3 toPoint = point.m_82546_(origin);
        double t = toPoint.m_82526_(direction);
        return origin.m_82549_(direction.m_82490_(t));
    }

    /**
     * The main hand is preferred; the off-hand is used only if the main hand holds no bow or
     * crossbow. Otherwise the result is ItemStack.f_41583_, which callers test with m_41619_().
     */
    private ItemStack getEquippedRangedWeapon(Mob mob) {
        ItemStack main = mob.m_21205_();
        if (isRanged(main.m_41720_())) return main;

        ItemStack off = mob.m_21206_();
        if (isRanged(off.m_41720_())) return off;

        return ItemStack.f_41583_;
    }

    /**
     * Only CompanionPlayer entities, of any owner, and the owner can fail this test; every other
     * entity is skipped.
     */
    public static boolean isArrowPathClear(CompanionPlayer attacker, LivingEntity target) {
        Vec3 start = attacker.m_146892_();
        Vec3 end = target.m_146892_();
        Vec3 direction = end.m_82546_(start).m_82541_();
        double maxDistance = start.m_82554_(end);

        AABB box = new AABB(start, end).m_82400_(0.8);
        List<LivingEntity> entitiesInWay = attacker.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                e -> e != attacker && e != target && e.m_6084_()
        );

        for (LivingEntity entity : entitiesInWay) {
            if (!(entity instanceof CompanionPlayer) && !(entity.equals(attacker.getOwner()))) continue;

            Vec3 entityEye = entity.m_146892_();
            Vec3 closestPoint = closestPointOnLine(start, direction, entityEye);

            double distSqr = closestPoint.m_82557_(entityEye);
            if (distSqr < 1.0 && start.m_82554_(closestPoint) < maxDistance) {
                return false; // Ally in the way!
            }
        }

        return true;
    }

    private boolean isRanged(Item item) {
        return item instanceof net.minecraft.world.item.BowItem || item instanceof net.minecraft.world.item.CrossbowItem;
    }

    /**
     * Example with skill 100: progress is 0.4, and 0.4^1.5 ≈ 0.253. A bow gives round(200 − 48.07)
     * = 152, a crossbow round(400 − 96.13) = 304. Any other item gives 100.
     */
    private int getRangedCooldownTicks(ItemStack stack, CompanionPlayer companionPlayer) {
        int drawTime = 100; // Default: 5 seconds if no weapon or unknown item

        double archerySkill = companionPlayer.getSkill_archery();
        double crossbowSkill = companionPlayer.getSkill_crossbow();

        if (stack.m_41720_() instanceof BowItem) {
            // Bow — interpolation along progress^1.5: 0 = 10.0s, 250 = 0.5s (in ticks)
            if (archerySkill >= 250) {
                drawTime = 10; // 0.5 seconds = 10 ticks
            } else if (archerySkill <= 0) {
                drawTime = 200; // 10 seconds = 200 ticks
            } else {
                double progress = archerySkill / 250.0;
                drawTime = (int) Math.round(200.0 - (190.0 * Math.pow(progress, 1.5)));
            }
            return drawTime;

        } else if (stack.m_41720_() instanceof CrossbowItem) {
            // Crossbow — interpolation along progress^1.5: 0 = 20.0s, 250 = 1.0s (in ticks)
            if (crossbowSkill >= 250) {
                drawTime = 20; // 1.0 second = 20 ticks
            } else if (crossbowSkill <= 0) {
                drawTime = 400; // 20 seconds = 400 ticks
            } else {
                double progress = crossbowSkill / 250.0;
                drawTime = (int) Math.round(400.0 - (380.0 * Math.pow(progress, 1.5)));
            }
            return drawTime;
        }
        return drawTime;
    }

    /**
     * Only the main hand is checked, so shots from an off-hand bow never raise skill. The chance
     * tiers are: skill 99 gives 20%, 100–199 give 10%, and 200 or more give 1%. Nothing here caps
     * the skill.
     */
    public void rollDiceIncreaseRangedSkill(CompanionPlayer companion) {
        ItemStack mainHand = companion.m_21205_();

        boolean isBow = isBow(mainHand);
        boolean isCrossbow = isCrossbow(mainHand);

        if (!isBow && !isCrossbow) return;

        int skill;
        if (isBow) {
            skill = companion.getSkill_archery();
        } else {
            skill = companion.getSkill_crossbow();
        }

        // Diminishing chance based on current skill level
        double chance;
        if (skill < 100) {
            chance = 0.2; // 20%
        } else if (skill < 200) {
            chance = 0.1; // 10%
        } else {
            chance = 0.01; // 1%
        }

        if (Math.random() < chance) {
            if (isBow) {
                companion.setSkill_archery(companion.getSkill_archery() + 1);
                log("Bow skill increased to: " + companion.getSkill_archery());
            } else {
                companion.setSkill_crossbow(companion.getSkill_crossbow() + 1);
                log("Crossbow skill increased to: " + companion.getSkill_crossbow());
            }
        }
    }

    private boolean isBow(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof net.minecraft.world.item.BowItem;
    }

    private boolean isCrossbow(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof net.minecraft.world.item.CrossbowItem;
    }

    /**
     * Checks the main hand only, unlike getEquippedRangedWeapon.
     */
    public static boolean isArcher(Mob mob) {
        var mainHandItem = mob.m_21205_().m_41720_();
        return (mainHandItem instanceof net.minecraft.world.item.BowItem ||
                mainHandItem instanceof net.minecraft.world.item.CrossbowItem);
    }

    /**
     * Matches Items.f_42740_ in either hand, while doShieldTick accepts any ShieldItem but only in
     * the off-hand.
     */
    public static boolean hasShield(CompanionPlayer companion) {
        return companion.m_21206_().m_150930_(net.minecraft.world.item.Items.f_42740_) ||
                companion.m_21205_().m_150930_(net.minecraft.world.item.Items.f_42740_);
    }

    /**
     * Checks the main hand, then the off-hand, skipping empty stacks. A match needs a fixed
     * namespace and a path ending in "_chivalrylance". A null registry key returns false without
     * checking the other hand.
     */
    public static boolean hasEpicLance(CompanionPlayer companion) {
        for (ItemStack stack : new ItemStack[]{companion.m_21205_(), companion.m_21206_()}) {
            if (stack.m_41619_()) continue;
            var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null) return false;
            if (id.m_135827_().equals("magistuarmory") && id.m_135815_().endsWith("_chivalrylance")) {
                return true;
            }
        }
        return false;
    }

    public boolean isShieldLocked() {
        return companion.m_9236_().m_46467_() < shieldLockedUntil;
    }

    public void saveData(net.minecraft.nbt.CompoundTag tag) {
    }

    public void loadData(net.minecraft.nbt.CompoundTag tag) {
    }

}
