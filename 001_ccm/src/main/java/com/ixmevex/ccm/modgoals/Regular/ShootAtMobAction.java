/*
 * Drives a companion's ranged combat. It picks the nearest target from the companion's own
 * attack-target list and turns toward it. While m_142582_ is false it walks toward the target;
 * otherwise it fires a new Arrow along the line between the two eye points, with a delay that
 * depends on skill. shouldStart and shouldContinue both fill currentTarget through
 * findNearestLiving, tick reads that field, and stop clears it. A shot needs a bow or crossbow in
 * either hand, no other Mob's eye near the line of fire, and an arrow item taken from the
 * inventory.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.NavigationGoal;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShootAtMobAction extends PrioritizedGoal implements NavigationGoal {
    /**
     * Shared between shouldStart, shouldContinue and tick; null means no target, and tick returns
     * at once while it is null.
     */
    private LivingEntity currentTarget;
    /**
     * Value from m_46467_ before which tick will not fire; it starts at 0, so the first shot is
     * not delayed.
     */
    private long nextAllowedShootTime = 0;

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
    }

    public ShootAtMobAction(int priority) {
        super(priority);
    }

    /**
     * True when either the main or the off stack holds a BowItem or CrossbowItem; shouldStart and
     * shouldContinue both use it as a gate.
     */
    private boolean hasRangedWeapon(Mob mob) {
        ItemStack main = mob.m_21205_();
        ItemStack off = mob.m_21206_();
        return isRanged(main.m_41720_()) || isRanged(off.m_41720_());
    }

    private boolean isRanged(Item item) {
        return item instanceof BowItem || item instanceof CrossbowItem;
    }

    /**
     * Shrinks the delay from its zero-skill value to its skill-250 value along a 1.5-power curve,
     * with each weapon type using its own skill; a stack that is neither bow nor crossbow keeps
     * the default 20.
     */
    private int getCooldownTicks(ItemStack stack, CompanionPlayer companionPlayer) {
        int drawTime = 20;
        double archerySkill = companionPlayer.getSkill_archery();
        double crossbowSkill = companionPlayer.getSkill_crossbow();

        if (stack.m_41720_() instanceof BowItem) {
            if (archerySkill >= 250) {drawTime = 10;}
            else if (archerySkill <= 0) {
                drawTime = 200; // 200 ticks draw time
            } else {
                // Example: archery skill 125 gives progress 0.5, and 0.5^1.5 ≈ 0.354, so 190 ×
                // 0.354 ≈ 67.2 and 200 − 67.2 rounds to 133 ticks.
                double progress = archerySkill / 250.0;
                drawTime = (int) Math.round(200.0 - 190.0 * Math.pow(progress, 1.5)); // From 200 to 10
            }
            return drawTime;
        } else if (stack.m_41720_() instanceof CrossbowItem) {
            if (crossbowSkill >= 250) {drawTime = 20;}
            else if (crossbowSkill <= 0) {
                drawTime = 400; // 400 ticks
            } else {
                double progress = crossbowSkill / 250.0;
                // Example: crossbow skill 125 gives 380 × 0.354 ≈ 134.4, so 400 − 134.4 rounds to
                // 266 ticks; archery skill has no effect here.
                drawTime = (int) Math.round(400.0 - 380.0 * Math.pow(progress, 1.5)); // From 400 to 20
            }
            return drawTime;
        }
        return drawTime;
    }

    /**
     * Main hand is preferred; when neither hand is ranged the empty stack comes back, and tick
     * treats that as a lost weapon.
     */
    private ItemStack getEquippedRangedWeapon(Mob mob) {
        ItemStack main = mob.m_21205_();
        if (isRanged(main.m_41720_())) return main;

        ItemStack off = mob.m_21206_();
        if (isRanged(off.m_41720_())) return off;

        return ItemStack.f_41583_;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            if (!hasRangedWeapon(mob)) {
                log("Blocked: No bow/crossbow equipped");
                return false;
            }
            // Only entries passing m_6084_ are candidates; an empty list leaves currentTarget
            // null, so the goal does not start.
            List<LivingEntity> targets = companion.resolveAttackTargets();
            currentTarget = findNearestLiving(mob, targets);
            if (currentTarget != null) {
                log("Acquired target: %s", currentTarget.m_7755_().getString());
            } else {
                log("No valid targets");
            }
            return currentTarget != null;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            // A missing target, or one failing m_6084_, is replaced at once by the nearest
            // candidate, so the goal keeps running across targets while resolveAttackTargets
            // supplies more.
            if (currentTarget == null || !currentTarget.m_6084_()) {
                List<LivingEntity> targets = companion.resolveAttackTargets();
                currentTarget = findNearestLiving(mob, targets);
                if (currentTarget != null) {
                    log("Switched to new target: %s", currentTarget.m_7755_().getString());
                }
            }
            // The weapon is rechecked on every call, so unequipping the bow or crossbow ends the
            // goal even when a target remains.
            boolean result = currentTarget != null && currentTarget.m_6084_() && hasRangedWeapon(mob);
            if (!result) log("No target to continue shooting or lost ranged weapon");
            return result;
        }
        return false;
    }

    @Override
    public void start(Mob mob) {
        requestUseHands(mob);
        log("Started shooting");
    }

    @Override
    public void stop(Mob mob) {
        // Clearing the target makes the next shouldStart pick afresh; nextAllowedShootTime is
        // kept, so a quick restart still waits out the last delay.
        currentTarget = null;
        mob.m_21573_().m_26573_();
        log("Stopped shooting");
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer companionPlayer) {
            if (currentTarget == null || !currentTarget.m_6084_()) return;

            // Hands are requested on every tick, not only in start, so the claim is renewed while
            // the goal runs.
            requestUseHands(companionPlayer);

            companionPlayer.m_21391_(currentTarget, 30.0F, 30.0F);

            // While m_142582_ is false, the companion paths to the target at speed 1.0 and no shot
            // is taken; the delay is left untouched.
            if (!companionPlayer.m_142582_(currentTarget)) {
                this.requestMove(companionPlayer);
                companionPlayer.m_21573_().m_5624_(currentTarget, 1.0);
                log("Moving toward target: %s", currentTarget.m_7755_().getString());
                return;
            }

            if (companionPlayer.m_9236_().m_46467_() < nextAllowedShootTime) return;

            ItemStack weapon = getEquippedRangedWeapon(companionPlayer);
            if (weapon.m_41619_()) {
                log("Lost ranged weapon, stopping shoot action");
                currentTarget = null;
                return;
            }
            // Set next cooldown
            int cooldown = getCooldownTicks(weapon, companionPlayer);
            // The delay is committed before the line-of-fire and arrow checks, so a shot cancelled
            // by a blocking mob or by a lack of arrows still waits the full delay.
            nextAllowedShootTime = companionPlayer.m_9236_().m_46467_() + cooldown;

            if (companionPlayer.m_9236_() instanceof ServerLevel serverLevel) {
                Vec3 start = companionPlayer.m_146892_();
                Vec3 end = currentTarget.m_146892_();
                Vec3 dir = end.m_82546_(start).m_82541_();

                // Only mobs inside the box spanning both eye points, grown by 1 block, are tested;
                // the box limits the endless line from closestPointOnLine to the stretch between
                // shooter and target.
                AABB rayBox = new AABB(start, end).m_82400_(1.0);
                List<Mob> allMobs = serverLevel.m_6443_(Mob.class, rayBox, e -> e != companionPlayer && e != currentTarget);

                for (Mob other : allMobs) {
                    Vec3 otherEye = other.m_146892_();
                    Vec3 closestPoint = closestPointOnLine(start, dir, otherEye);
                    double distSqr = closestPoint.m_82557_(otherEye);

                    // A squared distance under 1.0 means an eye within 1 block of the line, and
                    // one such mob cancels the shot. Example: a line along +X from the origin and
                    // an eye at (3, 2, 0) give closest point (3, 0, 0) and distSqr 4, so that mob
                    // does not block.
                    if (distSqr < 1.0D) {
                        log("Aborting arrow shot: %s in line of fire", other.m_7755_().getString());
                        return;
                    }
                }

                // An arrow item is taken only after the line is clear, so a blocked shot leaves
                // the inventory alone.
                ItemStack arrowStack = consumeArrow(companionPlayer);
                if (arrowStack.m_41619_()) {
                    log("No arrows to shoot!");
                    return;
                }

                // A fresh Arrow is spawned whatever arrow item was taken; a velocity of 1.6 with
                // spread 0 sends it straight along dir.
                Arrow arrow = new Arrow(serverLevel, companionPlayer);
                arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.6F, 0.0F);
                serverLevel.m_7967_(arrow);

                companionPlayer.m_6674_(companionPlayer.m_7655_());

                log("Shot arrow at: %s (Cooldown %d ticks)", currentTarget.m_7755_().getString(), cooldown);
            }
        }
    }

    /**
     * Moves from origin along direction by t, the projection of point onto direction; the result
     * is the nearest point only when direction has unit length.
     */
    private Vec3 closestPointOnLine(Vec3 origin, Vec3 direction, Vec3 point) {
        Vec3 toPoint = point.m_82546_(origin);
        double t = toPoint.m_82526_(direction);
        return origin.m_82549_(direction.m_82490_(t));
    }

    /**
     * Among targets passing m_6084_, returns the one with the smallest m_20280_ value against mob;
     * null when the list is empty or none pass.
     */
    private LivingEntity findNearestLiving(Mob mob, List<LivingEntity> targets) {
        return targets.stream()
                .filter(LivingEntity::m_6084_)
                .min(Comparator.comparingDouble(target -> target.m_20280_(mob)))
                .orElse(null);
    }

    public LivingEntity getCurrentTarget() {
        return currentTarget;
    }

    /**
     * tick uses a target set here straight away, and shouldContinue keeps it while it passes
     * m_6084_.
     */
    public void setCurrentTarget(LivingEntity target) {
        this.currentTarget = target;
    }

    /**
     * Scans slots in index order and splits one item off the first non-empty ArrowItem stack,
     * writing the shrunk stack back to its slot. The result is empty when no slot holds arrows or
     * mob is not a CompanionPlayer.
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
}
