/*
 * Goal that lets a CompanionPlayer collect the nearest loose item entity inside a cube around it.
 * shouldStart scans the box and stores the chosen ItemEntity in targetItem. start, tick and stop
 * all share that field, and the goal continues while it is set and fails m_213877_. tick
 * re-requests movement and, once close enough, moves a copy of the stack into the companion's
 * inventory, then clears targetItem, which ends the goal. stop sets noDropsLeft, which ifFinished
 * reports.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class PickupItemAction extends PrioritizedGoal {

    private final double speed;
    private final double searchRadius;
    private ItemEntity targetItem;
    /**
     * Only stop sets this and only start resets it, so ifFinished tells whether the latest run has
     * ended.
     */
    private boolean noDropsLeft = false;

    public boolean ifFinished(){
        return this.noDropsLeft;
    }

    public PickupItemAction(int priority, double speed, double searchRadius) {
        super(priority);
        this.speed = speed;
        this.searchRadius = searchRadius;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Mobs that are not companions never start this goal, so targetItem stays unset for them.
        if (!(mob instanceof CompanionPlayer companion)) return false;
        Level world = companion.m_9236_();
        // The AABB reaches searchRadius either side of the companion on all three axes; a radius
        // of 5 gives a box 10 wide on each axis.
        List<ItemEntity> items = world.m_45976_(ItemEntity.class, new AABB(
                companion.m_20185_() - searchRadius, companion.m_20186_() - searchRadius, companion.m_20189_() - searchRadius,
                companion.m_20185_() + searchRadius, companion.m_20186_() + searchRadius, companion.m_20189_() + searchRadius
        ));
        // Among items passing m_6084_, min by m_20280_ to the companion picks one nearest
        // candidate; an empty list leaves targetItem null and the goal does not start.
        this.targetItem = items.stream()
                .filter(Entity::m_6084_)
                .min(Comparator.comparingDouble(i -> i.m_20280_(companion)))
                .orElse(null);
        System.out.println("[PickupItemAction] shouldStart: found " + (targetItem != null ? (targetItem.m_32055_() + " at " + targetItem.m_20183_()) : "no items"));
        return this.targetItem != null;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return this.targetItem != null && !this.targetItem.m_213877_();
    }

    @Override
    public void start(Mob mob) {
        System.out.println("[PickupItemAction] start: moving to " + targetItem.m_20183_());
        noDropsLeft = false;
        // If requestMove refuses, no navigation is issued here; tick asks again while the target
        // remains.
        if (!requestMove(mob)) return;
        mob.m_21573_().m_5624_(this.targetItem, SmartNavigator.getPerSecondSpeed(mob));
    }

    @Override
    public void stop(Mob mob) {
        this.noDropsLeft = true;
        mob.m_21573_().m_26573_();
        this.targetItem = null;
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;
        if (this.targetItem == null || this.targetItem.m_213877_()) return;
        double distanceSq = companion.m_20280_(this.targetItem);
        // Above 1.0 squared distance, movement is re-requested every tick. Because the pickup
        // check below uses 8.0, a squared distance of 4.0 both repaths and collects in the same
        // tick.
        if (distanceSq > 1.0) {
            if (!requestMove(companion)) return;
            companion.m_21573_().m_5624_(this.targetItem, SmartNavigator.getPerSecondSpeed(mob));
        }
        if (distanceSq < 8.0) {
            // A copy is offered so the entity's stack is only changed once the result is known. A
            // fully absorbed copy leads to m_146870_ on the entity, and a partial one stores the
            // leftover through m_32045_.
            ItemStack stack = this.targetItem.m_32055_().m_41777_();
            if (!stack.m_41619_()) {
                try {
                    ItemStack remaining = companion.getInventory().m_19173_(stack);
                    if (remaining.m_41619_()) {
                        this.targetItem.m_146870_();
                    } else {
                        this.targetItem.m_32045_(remaining);
                    }
                } catch (Exception e) {
                }
            }
            // Cleared whether or not the insert worked, so the next shouldContinue check fails and
            // stop runs.
            this.targetItem = null;
        }
    }
}
