/*
 * Finds item entities inside a cube around the companion, keeps the nearest one that passes both
 * entity checks, and walks to it through the companion's SmartNavigator. Once the companion is
 * close enough, it moves the item's stack into the companion's inventory. shouldStart chooses
 * targetItem, and start and tick then use it. Every pickup attempt clears the target, and stop
 * sets the flag that ifFinished reports.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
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
    /**
     * Cleared after each pickup attempt and on stop; a null target makes shouldContinue return
     * false.
     */
    private ItemEntity targetItem;
    /**
     * Set true only by stop and reset by start, so it reports that the goal last ended, not that
     * the area was searched empty.
     */
    private boolean noDropsLeft = false;
    private SmartNavigator navigator;

    public boolean ifFinished(){
        return this.noDropsLeft;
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
        // The box is a cube centred on the companion with side 2 * searchRadius, so a radius of 8
        // covers a 16-block cube.
        List<ItemEntity> items = world.m_45976_(ItemEntity.class, new AABB(
                companion.m_20185_() - searchRadius, companion.m_20186_() - searchRadius, companion.m_20189_() - searchRadius,
                companion.m_20185_() + searchRadius, companion.m_20186_() + searchRadius, companion.m_20189_() + searchRadius
        ));
        this.targetItem = items.stream()
                .filter(item -> item.m_6084_() && !item.m_32063_())
                .min(Comparator.comparingDouble(i -> i.m_20280_(companion)))
                .orElse(null);
        return this.targetItem != null;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return this.targetItem != null && this.targetItem.m_6084_();
    }

    @Override
    public void start(Mob mob) {
        if (!(mob instanceof CompanionPlayer companionPlayer)) return;
        noDropsLeft = false;
        navigator = companionPlayer.getSmartNavigator();
        if (navigator == null) return;
        // If requestMove refuses, no path is issued here; tick asks again on later ticks.
        if (!requestMove(this.companion)) return;
        navigator.clearOldCommands();
        if (this.targetItem != null) {
            navigator.travelTo(this.companion, this.targetItem.m_20182_(), 1.0);
        }
    }

    @Override
    public void tick(Mob mob) {
        if (this.targetItem == null || !this.targetItem.m_6084_()) return;
        double distanceSq = this.companion.m_20280_(this.targetItem);
        // The squared distance is compared, so the 1.0 threshold means within one block.
        if (distanceSq > 1.0) {
            if (!requestMove(this.companion)) return;
            navigator.travelTo(this.companion, this.targetItem.m_20182_(), 1.0);
        } else {
            ItemStack stack = this.targetItem.m_32055_().m_41777_();
            if (!stack.m_41619_()) {
                boolean added = false;
                try {
                    ItemStack remainder = this.companion.getInventory().m_19173_(stack);
                    added = remainder.m_41619_();
                    // A partial insert writes the remainder count back onto the entity, leaving
                    // the rest on the floor.
                    if (!added) this.targetItem.m_32055_().m_41764_(remainder.m_41613_());
                } catch (Exception e) {
                }
                // If an exception is thrown, added stays false and the entity is kept.
                if (added) {
                    this.targetItem.m_146870_();
                }
            }
            // The target is cleared whether or not the insert succeeded, so the goal ends and
            // shouldStart can later pick the next item.
            this.targetItem = null;
        }
    }

    @Override
    public void stop(Mob mob) {
        this.noDropsLeft = true;
        this.companion.m_21573_().m_26573_();
        this.targetItem = null;
    }
}
