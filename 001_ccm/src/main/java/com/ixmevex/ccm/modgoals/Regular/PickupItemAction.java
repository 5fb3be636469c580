/*
 * Sends a CompanionPlayer to the nearest live ItemEntity inside a cube of half-width searchRadius
 * and tries to take its stack. shouldStart scans and picks the target, start begins navigation,
 * and tick keeps chasing and attempts pickup once close. After one attempt the target is cleared,
 * which ends the goal through shouldContinue. stop sets the flag that ifFinished reports.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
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
    private final double speed, searchRadius;
    private ItemEntity targetItem;
    /**
     * Cleared by start and set by stop, so ifFinished is true only between a stop and the next
     * start.
     */
    private boolean noDropsLeft = false;

    public boolean ifFinished() {
        return noDropsLeft;
    }

    public PickupItemAction(int priority, double speed, double searchRadius) {
        super(priority);
        this.speed = speed;
        this.searchRadius = searchRadius;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            Level world = companion.m_9236_();
            // Find ALL items in a bounding box around the mob
            List<ItemEntity> items = world.m_45976_(ItemEntity.class,
                    new AABB(
                            companion.m_20185_() - searchRadius, companion.m_20186_() - searchRadius, companion.m_20189_() - searchRadius,
                            companion.m_20185_() + searchRadius, companion.m_20186_() + searchRadius, companion.m_20189_() + searchRadius
                    )
            );
            // Get the closest item (min by distance)
            targetItem = items.stream()
                    .filter(Entity::m_6084_)
                    .min(Comparator.comparingDouble(i -> i.m_20280_(companion)))
                    .orElse(null);
            System.out.println("[PickupItemAction] shouldStart: found " + (targetItem != null ? targetItem.m_32055_() + " at " + targetItem.m_20183_() : "no items"));
            return targetItem != null;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Keep following the target as long as it's not removed (not picked up)
        return targetItem != null && !targetItem.m_213877_();
    }

    @Override
    public void start(Mob mob) {
        // Relies on shouldStart having just set targetItem to a non-null item; it is dereferenced
        // here before any check.
        System.out.println("[PickupItemAction] start: moving to " + targetItem.m_20183_());
        noDropsLeft = false;
        if (!requestMove(mob)) {
            return;
        }
        mob.m_21573_().m_5624_(targetItem, speed);
    }

    @Override
    public void stop(Mob mob) {
        noDropsLeft = true;
        mob.m_21573_().m_26573_();
        targetItem = null;
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            if (targetItem != null && !targetItem.m_213877_()) {
                double distanceSq = companion.m_20280_(targetItem);
                // 1.0 is a squared distance of 1 block; beyond that the companion keeps re-pathing
                // because the item entity may move.
                if (distanceSq > 1.0) {
                    if (!requestMove(companion)) {
                        return;
                    }
                    // Keep navigating as target may move
                    companion.m_21573_().m_5624_(targetItem, speed);
                }

                // A squared distance of 8 is about 2.83 blocks, so between 1 and 2.83 blocks the
                // companion both re-paths and picks up in the same tick.
                if (distanceSq < 8.0) {
                    // The copy is handed to the inventory, so the entity's own stack is changed
                    // only through the removal or leftover calls below.
                    ItemStack stack = targetItem.m_32055_().m_41777_();
                    if (!stack.m_41619_()) {
                        try {
                            // Try to add to inventory
                            ItemStack leftover = companion.getInventory().m_19173_(stack);
                            if (leftover.m_41619_()) {
                                targetItem.m_146870_(); // Remove item, picked up
                            } else {
                                // On a partial fit the entity keeps only what did not fit: with 64
                                // dropped and 10 fitting, it is left holding 54.
                                targetItem.m_32045_(leftover);
                            }
                        } catch (Exception ignored) {}
                    }
                    // Cleared whatever the outcome; a leftover item can be picked again by the
                    // next shouldStart scan.
                    targetItem = null;
                }
            }
        }
    }

}
