/*
 * Visits a fixed list of furnace positions in list order and moves their contents into the
 * companion's inventory. start paths to the first furnace. Each tick re-paths while the companion
 * is farther than about 1.7 blocks, and once it is within 3 blocks (squared 9) handleFurnace
 * drains the furnace. It drains either all three slots or only slot 2, then the index moves on to
 * the next furnace. The done flag becomes true after the last furnace and nothing here resets it,
 * so shouldStart refuses afterwards and each instance works through its list once.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;

public class CheckFurnaceAction extends PrioritizedGoal {

    private final List<BlockPos> furnaces;
    private final double speed;
    /**
     * Index into furnaces of the furnace being approached. start resets it to 0 and it advances
     * after each handled furnace.
     */
    private int currentFurnaceIndex = 0;
    private boolean done = false;
    /**
     * When true, slots 0 to 2 are drained. When false, only slot 2 is drained.
     */
    private final boolean shouldPickupFromInputSlot;
    private final CompanionPlayer companion;
    private SmartNavigator navigator;

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (DEBUG)
            System.out.printf("[Furnace] " + fmt + "%n", args);
    }

    private static final double INTERACTION_DISTANCE_SQR = 9.0;

    public CheckFurnaceAction(int priority, List<BlockPos> furnaces, double speed, boolean shouldPickupFromInputSlot,
            CompanionPlayer companion) {
        super(priority);
        this.furnaces = furnaces;
        this.speed = speed;
        this.shouldPickupFromInputSlot = shouldPickupFromInputSlot;
        this.companion = companion;
        // The navigator comes from the companion passed in here, not from the mob given to the
        // goal methods.
        this.navigator = companion.getSmartNavigator();
        log("Initialized CheckFurnaceAction with %d furnaces.", furnaces.size());
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // tick casts the mob to CompanionPlayer, so this check also guards that cast.
        boolean shouldStart = mob instanceof CompanionPlayer && !furnaces.isEmpty() && !done;
        if (shouldStart) {
            log("Starting CheckFurnaceAction. Furnaces list is not empty.");
        } else {
            log("Not starting CheckFurnaceAction. Furnaces list is empty or already done.");
        }
        return shouldStart;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return !done;
    }

    @Override
    public void start(Mob mob) {
        currentFurnaceIndex = 0;
        // An empty list finishes at once, although shouldStart already refuses that case.
        done = furnaces.isEmpty();
        if (!done) {
            BlockPos firstFurnacePos = furnaces.get(currentFurnaceIndex);
            log("Starting navigation to the first furnace at: %s", firstFurnacePos.toString());
            navigator.travelTo(this.companion, firstFurnacePos.m_252807_(), 0);
        }
    }

    @Override
    public void tick(Mob mob) {
        if (done)
            return;

        CompanionPlayer companion = (CompanionPlayer) mob;
        BlockPos currentFurnacePos = furnaces.get(currentFurnaceIndex);
        double distanceSqr = companion.m_20238_(Vec3.m_82512_(currentFurnacePos));

        log("Currently targeting furnace at %s. Distance squared: %.2f", currentFurnacePos.toString(), distanceSqr);

        // Re-path if the entity is too far from the furnace
        if (distanceSqr > 3) {
            // The threshold 3 is squared, about 1.7 blocks. Between squared 3 and 9, this re-path
            // and the handling below both run in the same tick. For example, at squared distance 5
            // a path is requested and the furnace is emptied.
            navigator.travelTo(this.companion, currentFurnacePos.m_252807_(), 0);
        }

        // Check if the entity has reached the furnace
        if (distanceSqr < INTERACTION_DISTANCE_SQR) {
            log("Reached furnace at %s. Handling furnace contents.", currentFurnacePos.toString());
            handleFurnace(companion, currentFurnacePos);

            // Each position is handled once and then skipped, even when no furnace block entity
            // stood there.
            currentFurnaceIndex++;
            if (currentFurnaceIndex >= furnaces.size()) {
                done = true;
                log("All furnaces checked. Action is done.");
                companion.m_21573_().m_26573_();
            } else {
                BlockPos nextFurnacePos = furnaces.get(currentFurnaceIndex);
                log("Moving to the next furnace at: %s", nextFurnacePos.toString());
                navigator.travelTo(this.companion, nextFurnacePos.m_252807_(), 0);
            }
        }
    }

    private void handleFurnace(CompanionPlayer companion, BlockPos pos) {
        Level level = companion.m_9236_();
        BlockEntity be = level.m_7702_(pos);

        // Any other block entity, or none at all, is only logged.
        if (be instanceof FurnaceBlockEntity furnace) {
            log("Interacting with a valid furnace at %s.", pos.toString());

            if (shouldPickupFromInputSlot) {
                // Pick up from all furnace slots (slots 0 to 2)
                for (int i = 0; i < 3; i++) {
                    ItemStack stackInSlot = furnace.m_8020_(i);
                    if (!stackInSlot.m_41619_()) {
                        // The whole stack is removed and offered to the inventory. Whatever the
                        // inventory returns as remainder is written back into the same slot, so a
                        // full inventory leaves the leftover in the furnace.
                        ItemStack transferredStack = furnace.m_7407_(i, stackInSlot.m_41613_());
                        if (!transferredStack.m_41619_()) {
                            ItemStack remainder = companion.getInventory().m_19173_(transferredStack);
                            if (!remainder.m_41619_()) {
                                furnace.m_6836_(i, remainder);
                            }
                        }
                    }
                }
            } else {
                // Pick up only from the output slot (slot 2)
                ItemStack stackInSlot = furnace.m_8020_(2);
                if (!stackInSlot.m_41619_()) {

                    ItemStack transferredStack = furnace.m_7407_(2, stackInSlot.m_41613_());

                    if (!transferredStack.m_41619_()) {
                        ItemStack remainder = companion.getInventory().m_19173_(transferredStack);
                        if (!remainder.m_41619_()) {
                            furnace.m_6836_(2, remainder);
                        }
                    }
                }
            }
            // Both containers get m_6596_ after every visit, even when nothing moved.
            furnace.m_6596_();
            companion.getInventory().m_6596_();
        } else {
            log("Block at %s is not a furnace or block entity.", pos.toString());
        }
    }

    @Override
    public void stop(Mob mob) {
        // stop halts the path but leaves done and the index untouched. A later start begins again
        // at the first furnace, unless done is already true.
        mob.m_21573_().m_26573_();
        log("Stopping CheckFurnaceAction.");
    }
}
