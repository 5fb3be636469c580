/*
 * Runs a companion's ranged attack as a prioritized goal. shouldStart and shouldContinue pick the
 * nearest candidate from resolveAttackTargets that passes m_6084_, but only while a bow or
 * crossbow is held in either stack. tick turns the mob toward the target and paths to it with
 * m_21573_ until m_142582_ passes. It then fires one arrow, taken from the companion's inventory,
 * per weapon cooldown. The target and the next shot time are fields shared across calls, and stop
 * clears the target.
 */
package com.ixmevex.ccm.modgoals;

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
import net.minecraft.world.phys.Vec3;

public class ShootAtMobAction extends PrioritizedGoal implements NavigationGoal {
    private LivingEntity currentTarget;
    /**
     * Time, read from m_46467_, before which tick will not fire; it starts at 0, so the first shot
     * has no delay.
     */
    private long nextAllowedShootTime = 0;

    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[ShootAtMobAction] " + fmt + "%n", args);
        }
    }

    public ShootAtMobAction(int priority) {
        super(priority);
    }

    private boolean hasRangedWeapon(Mob mob) {
        ItemStack main = mob.m_21205_();
        ItemStack off = mob.m_21206_();
        return isRanged(main.m_41720_()) || isRanged(off.m_41720_());
    }

    private boolean isRanged(Item item) {
        return item instanceof BowItem || item instanceof CrossbowItem;
    }

    /**
     * The tick counts are added to m_46467_ in tick; an item that is neither kind gets the bow
     * value.
     */
    private int getCooldownTicks(ItemStack stack) {
        if (stack.m_41720_() instanceof BowItem) {
            return 20; // bows: 1 shot every second
        }
        if (stack.m_41720_() instanceof CrossbowItem) {
            return 40; // crossbows: 1 shot every 2 seconds
        }
        return 20; // fallback
    }

    /**
     * The main stack wins when both stacks are ranged; when neither is, ItemStack.f_41583_ is
     * returned, and tick treats that as a lost weapon.
     */
    private ItemStack getEquippedRangedWeapon(Mob mob) {
        ItemStack main = mob.m_21205_();
        if (isRanged(main.m_41720_())) return main;
        ItemStack off = mob.m_21206_();
        if (isRanged(off.m_41720_())) return off;
        return ItemStack.f_41583_;
    }

    /**
     * Any mob that is not a CompanionPlayer is refused. The weapon check runs first, so targets
     * are resolved only for an armed companion, and currentTarget is then overwritten with the
     * nearest candidate or null.
     */
    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer) {
            CompanionPlayer companion = (CompanionPlayer) mob;
            if (!hasRangedWeapon(mob)) {
                log("Blocked: No bow/crossbow equipped");
                return false;
            }
            List<LivingEntity> targets = companion.resolveAttackTargets();
            this.currentTarget = findNearestLiving(mob, targets);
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
        if (mob instanceof CompanionPlayer) {
            CompanionPlayer companion = (CompanionPlayer) mob;
            // Targets are re-resolved only when the held one is null or fails m_6084_, so a valid
            // target is kept even if a nearer one appears.
            if (currentTarget == null || !currentTarget.m_6084_()) {
                List<LivingEntity> targets = companion.resolveAttackTargets();
                this.currentTarget = findNearestLiving(mob, targets);
                if (currentTarget != null) {
                    log("Switched to new target: %s", currentTarget.m_7755_().getString());
                }
            }
            // Even with a fresh target, having no ranged stack ends the goal.
            boolean result = currentTarget != null && currentTarget.m_6084_() && hasRangedWeapon(mob);
            if (!result) {
                log("No target to continue shooting or lost ranged weapon");
            }
            return result;
        }
        return false;
    }

    @Override
    public void start(Mob mob) {
        PrioritizedGoal.requestUseHands(mob);
        log("Started shooting");
    }

    @Override
    public void stop(Mob mob) {
        currentTarget = null;
        mob.m_21573_().m_26573_();
        log("Stopped shooting");
    }

    @Override
    public void tick(Mob mob) {
        // Guards against the null that stop or setCurrentTarget can leave.
        if (currentTarget == null || !currentTarget.m_6084_()) return;

        PrioritizedGoal.requestUseHands(mob);
        mob.m_21391_(currentTarget, 30f, 30f);

        // Without m_142582_ passing, the mob paths toward the target at 1.0 and returns before the
        // cooldown check, so no arrow or cooldown is spent while moving.
        if (!mob.m_142582_(currentTarget)) {
        	PrioritizedGoal.requestMove(mob);
            mob.m_21573_().m_5624_(currentTarget, 1.0);
            log("Moving toward target: %s", currentTarget.m_7755_().getString());
            return;
        }

        // Example: a bow shot at time 1000 sets nextAllowedShootTime to 1020, so calls from 1000
        // to 1019 return here and 1020 may fire.
        if (mob.m_9236_().m_46467_() < nextAllowedShootTime) return;

        ItemStack weapon = getEquippedRangedWeapon(mob);
        if (weapon.m_41619_()) {
            log("Lost ranged weapon, stopping shoot action");
            currentTarget = null;
            return;
        }

        // The arrow is taken before the cooldown is set, so with none in the inventory the next
        // tick retries rather than waiting out a cooldown.
        ItemStack arrowStack = consumeArrow(mob);
        if (arrowStack.m_41619_()) {
            log("No arrows to shoot!");
            return;
        }

        int cooldown = getCooldownTicks(weapon);
        nextAllowedShootTime = mob.m_9236_().m_46467_() + cooldown;

        // The pattern binding gives the typed level that the Arrow constructor and m_7967_ take.
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;

        Arrow arrow = new Arrow(level, mob);
        // The direction is the normalized difference between the m_146892_ points of target and
        // shooter, passed to m_6686_ with 1.6f and 0f.
        Vec3 dir = currentTarget.m_146892_().m_82546_(mob.m_146892_()).m_82541_();
        arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.6f, 0f);

        level.m_7967_(arrow);
        mob.m_6674_(mob.m_7655_());
        log("Shot arrow at: %s (Cooldown %d ticks)", currentTarget.m_7755_().getString(), cooldown);
    }

    /**
     * Candidates failing m_6084_ are dropped and the smallest m_20280_ to the mob wins. On ties
     * the first in list order is kept, and an empty or fully filtered list yields null.
     */
    private LivingEntity findNearestLiving(Mob mob, List<LivingEntity> targets) {
        return targets.stream()
                .filter(LivingEntity::m_6084_)
                .min(Comparator.comparingDouble(t -> t.m_20280_(mob)))
                .orElse(null);
    }

    public LivingEntity getCurrentTarget() {
        return currentTarget;
    }

    /**
     * The target is set without the weapon or m_6084_ checks; tick skips a null or failing target.
     */
    public void setCurrentTarget(LivingEntity target) {
        this.currentTarget = target;
    }
    
    /**
     * Slots are scanned from 0 upward, and one item is taken with m_41620_(1) from the first
     * non-empty ArrowItem stack. The shortened stack is written back to the same slot with
     * m_6836_. Returns the taken item, or ItemStack.f_41583_ when no slot holds arrows or the mob
     * is not a CompanionPlayer.
     */
    private ItemStack consumeArrow(Mob mob) {
        if (mob instanceof CompanionPlayer) {
            CompanionPlayer companion = (CompanionPlayer) mob;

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
