/*
 * A companion goal that finds the nearest matching dropped item, walks the companion to it and
 * tries to move that item's stack into the companion's inventory. shouldStart picks the target and
 * stores it in targetItem, which start, tick and stop all share. Each chase step is gated by the
 * inherited requestMove. stop sets noDropsLeft, which ifFinished reports, and start clears it
 * again.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class PickupOnFloorAction extends PrioritizedGoal {
    private final CompanionPlayer companion;
    private final double speed;
    private final double searchRadius;
    private ItemEntity targetItem;
    private boolean noDropsLeft = false;

    public boolean ifFinished() {
        return noDropsLeft;
    }

    public PickupOnFloorAction(int priority, CompanionPlayer companion, double speed, double searchRadius) {
        super(priority);
        this.companion = companion;
        this.speed = speed;
        this.searchRadius = searchRadius;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        Level world = companion.m_9236_();
        // The AABB spans searchRadius on each side of the companion along all three axes, so the
        // search area is a cube, not a sphere.
        List<ItemEntity> items = world.m_45976_(ItemEntity.class,
                new AABB(
                        companion.m_20185_() - searchRadius, companion.m_20186_() - searchRadius, companion.m_20189_() - searchRadius,
                        companion.m_20185_() + searchRadius, companion.m_20186_() + searchRadius, companion.m_20189_() + searchRadius
                )
        );
        // Only consider items without a pickup delay
        targetItem = items.stream()
                .filter(i -> i.m_6084_() && !i.m_32063_())
                .min(Comparator.comparingDouble(i -> i.m_20280_(companion)))
                .orElse(null);
        // The nearest item that passes the filter, ranked by m_20280_, is kept for start and tick.
        return targetItem != null;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return targetItem != null && targetItem.m_6084_();
    }

    @Override
    public void start(Mob mob) {
        noDropsLeft = false;
        // When requestMove returns false, no path is issued now; tick retries.
        if (!requestMove(companion)) {
            return;
        }
        if (targetItem != null) {
            companion.m_21573_().m_5624_(targetItem, speed);
        }
    }

    @Override
    public void tick(Mob mob) {
        if (targetItem != null && targetItem.m_6084_()) {
            double distanceSq = companion.m_20280_(targetItem);

            // The distance is squared, so an item 0.8 away gives 0.64 and is picked up, while one
            // 1.2 away gives 1.44 and is chased further.
            if (distanceSq > 1.0) {
                if (!requestMove(companion)) {
                    return;
                }
                companion.m_21573_().m_5624_(targetItem, speed); // keep chasing
            } else {
                // Try to pick up
                ItemStack stack = targetItem.m_32055_().m_41777_();
                if (!stack.m_41619_()) {
                    boolean added = false;
                    try {
                        ItemStack remainder = companion.getInventory().m_19173_(stack);
                        // The entity's stack keeps whatever the inventory could not take, so a
                        // partial pickup leaves the rest on the floor.
                        targetItem.m_32055_().m_41764_(remainder.m_41613_());
                        added = remainder.m_41619_();
                    } catch (Exception ignored) {}

                    if (added) {
                        targetItem.m_146870_();
                    }
                }
                // Clearing the target after any attempt makes shouldContinue return false, so
                // another item needs a fresh shouldStart.
                targetItem = null;
            }
        }
    }

    @Override
    public void stop(Mob mob) {
        // Marks the goal finished for ifFinished and stops the companion's navigation.
        noDropsLeft = true;
        companion.m_21573_().m_26573_();
        targetItem = null;
    }
}
