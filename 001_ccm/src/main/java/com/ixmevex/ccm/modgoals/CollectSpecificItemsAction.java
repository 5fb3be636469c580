/*
 * Drives a companion through its list of collection chests one at a time and moves matching stacks
 * from each chest into the companion's own inventory. shouldStart binds the companion and its
 * chest list and must run before the other methods, which all use that companion. Each tick
 * re-reads the current target from the list and hands it to arriveAndHandleChest, which either
 * keeps walking or, once close, takes items and waits out a dwell time that shrinks as the
 * companion's delivery skill grows. advanceChest moves the index forward, and stop clears the
 * target, which shouldContinue reads as the signal to end.
 */
package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the companion's collection chests in order and takes items
 * that match itemFilter (or all if itemFilter is null) into the companion's inventory.
 *
 * - Only starts if the companion has at least one collection chest.
 * - Stops after the last chest, when the inventory is full, or after the first
 *   taken stack if stopAfterGetOne is set.
 */
public class CollectSpecificItemsAction extends PrioritizedGoal {
    // Debug logging control
    private static final boolean DEBUG = false;
    /**
     * String.format runs only when DEBUG is true, but any string concatenation in the arguments is
     * still evaluated by the caller.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.println(String.format(fmt, args));
    }

    /**
     * A null filter means every non-empty stack qualifies, both when taking items and when testing
     * whether a chest is exhausted.
     */
    private final Predicate<Item> itemFilter;
    /**
     * When true, the first stack moved into the inventory ends the whole action, not just the
     * visit to the current chest.
     */
    private final boolean stopAfterGetOne;

    /**
     * Shared by every instance; used only for the 1% skill roll on arrival.
     */
    private static final Random RANDOM = new Random();
    /**
     * Assigned in shouldStart; start, stop and the chest logic dereference it, so shouldStart must
     * have seen a CompanionPlayer first.
     */
    private CompanionPlayer companion;

    /**
     * Set to null by stop; tick and advanceChest index into it, so they rely on the targetChestPos
     * null check to skip work after a stop.
     */
    private List<BlockPos> collectionChests;
    private int currentChestIndex = 0;

    /**
     * Null means no action is running; both shouldContinue and tick test this first.
     */
    private BlockPos targetChestPos;
    /**
     * Only incremented and logged; no decision reads it.
     */
    private int timeSpent;

    /**
     * Guards the one-time arrival work so the skill roll happens once per chest and not on every
     * dwell tick.
     */
    private boolean arrivedAtCurrentChest = false;
    private boolean searchedAllChests = false;

    private final double speed;

    /**
     * Counts ticks spent next to the current chest and is compared against getRequiredDwellTicks;
     * it is reset only in advanceChest.
     */
    private int ticksHere = 0;
    /**
     * Counts ticks near the chest since the last advance; above 300 the whole action ends, which
     * also bounds the wait when nothing can be taken.
     */
    private int stuckGuard = 0;

    /**
     * Counts ticks spent walking toward the current chest; reset when the next chest becomes the
     * target.
     */
    private int timeSpentThisChest = 0;
    private boolean foundWhatLookedFor = false;

    public boolean hasSearchedAllChests() {
        return searchedAllChests;
    }
    public Predicate<Item> getItemFilter() { return itemFilter; }
    public boolean hasArrivedAtCurrentChest() {
        return arrivedAtCurrentChest;
    }

    public CollectSpecificItemsAction(int priority,
                                      Predicate<Item> itemFilter,
                                      boolean stopAfterGetOne,
                                      double speed) {
        super(priority);
        this.itemFilter = itemFilter;
        this.stopAfterGetOne = stopAfterGetOne;
        this.speed = speed;
        log("Created CollectSpecificItemsAction with stopAfterGetOne=%b", stopAfterGetOne);
    }

    /**
     * Only a CompanionPlayer with at least one collection chest can start; an empty list sets
     * searchedAllChests so callers can tell there was nothing to visit.
     */
    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer) {
            this.companion = (CompanionPlayer) mob;
            this.collectionChests = companion.getCollectionContainerPositions();
            if (collectionChests.isEmpty()) {
                log("shouldStart: no collection chests found");
                searchedAllChests = true;
                return false;
            }
            this.currentChestIndex = 0;
            this.targetChestPos = collectionChests.get(0);
            log("shouldStart: starting, targeting chest at %s", targetChestPos);
            return true;
        }
        log("shouldStart: mob is not a CompanionPlayer");
        return false;
    }

    /**
     * Runs until stop, directly or through advanceChest, has nulled the target.
     */
    @Override
    public boolean shouldContinue(Mob mob) {
        if (this.targetChestPos == null) {
            log("shouldContinue: no targetChestPos, stopping");
            return false;
        }
        return true;
    }

    /**
     * Resets the per-run counters, then fetches the chest list again so the first target reflects
     * the current positions rather than those seen by shouldStart.
     */
    @Override
    public void start(Mob mob) {
        this.timeSpent = 0;
        this.timeSpentThisChest = 0;
        this.arrivedAtCurrentChest = false;
        this.searchedAllChests = false;
        this.stuckGuard = 0;
        // On refusal the target chosen in shouldStart stays in place, so tick will still try to
        // reach it.
        if (!requestMove(companion)) {return;}

        this.collectionChests = companion.getCollectionContainerPositions();
        if (!collectionChests.isEmpty()) {
            this.currentChestIndex = 0;
            this.targetChestPos = collectionChests.get(0);
            companion.m_21573_().m_26519_(
                    targetChestPos.m_123341_(),
                    targetChestPos.m_123342_(),
                    targetChestPos.m_123343_(),
                    speed
            );
            log("start: moving to first chest at %s", targetChestPos);
        } else {
            log("start: no chests to collect from");
            searchedAllChests = true;
        }
    }

    /**
     * Clears the target and list so shouldContinue returns false on the next check;
     * currentChestIndex, ticksHere and stuckGuard are not reset here.
     */
    @Override
    public void stop(Mob mob) {
        log("stop: stopping collection action");
        companion.m_21573_().m_26573_();
        this.targetChestPos = null;
        this.collectionChests = null;
        this.timeSpent = 0;
        this.timeSpentThisChest = 0;
        this.arrivedAtCurrentChest = false;
    }

    /**
     * Once any path has called stop the target is null and later ticks return here without
     * reaching the list.
     */
    @Override
    public void tick(Mob mob) {
        if (this.targetChestPos == null) {
            log("tick: no targetChestPos, skipping tick");
            return;
        }

        this.timeSpent++;
        log("tick: timeSpent=%d at chest %d/%d (%s)",
                timeSpent,
                currentChestIndex + 1,
                collectionChests.size(),
                targetChestPos);
        log("timeSpentThisChest" + timeSpentThisChest);

        // Re-reads the target from the list by index each tick, so the chest visited follows
        // currentChestIndex.
        this.targetChestPos = collectionChests.get(currentChestIndex);
        log( "targetChestPos: " + targetChestPos);
        arriveAndHandleChest(targetChestPos);
    }

    /**
     * Moves toward the chest or, once next to it, takes matching items.
     * Returns false if movement was refused, the block is no chest, or the action gave up.
     */
    private boolean arriveAndHandleChest(BlockPos chestPos) {
        double distanceSqr = companion.m_20182_().m_82557_(Vec3.m_82512_(chestPos));
        log("arriveAndHandleChest: distance to chest = %.2f", distanceSqr);

        // Anything above 4.0 counts as still travelling; at or below it the companion is treated
        // as at the chest.
        if (distanceSqr > 4.0) {
            // Not close enough, keep moving toward the chest
            if (!requestMove(companion)) {return false;}
            // A chest not reached in 2400 ticks (hundreds of blocks of walking) can't be reached: move to the next
            if (++timeSpentThisChest > 2400) { advanceChest(); return false; }
            // The move toward the chest is issued again only when this call returns true.
            if (companion.m_21573_().m_26571_()) {
                companion.m_21573_().m_26519_(
                        chestPos.m_123341_(),
                        chestPos.m_123342_(),
                        chestPos.m_123343_(),
                        speed
                );
            }
            // True here means the chest is still in progress; tick ignores the return value.
            return true;  // not “finished” with this chest yet
        }

        if (!arrivedAtCurrentChest) {
            arrivedAtCurrentChest = true;

            // Gives a 1% chance per chest arrival to raise delivery skill by one, capped at 10,
            // which shortens later dwell times.
            if (RANDOM.nextDouble() < 0.01) {
                int oldLevel = companion.getSkillDelivery();
                int newLevel = Math.min(10, oldLevel + 1);
                companion.setSkillDelivery(newLevel);
                log("SkillDelivery increased from %d to %d", oldLevel, newLevel);
            }

            log("arriveAndHandleChest: arrived at %s", chestPos);
        }

        try {
            Level level = companion.m_9236_();
            BlockState chestState = level.m_8055_(chestPos);
            BlockEntity be = level.m_7702_(chestPos);
            // A missing or non-chest block entity returns false without advancing, so the same
            // position is retried on the next tick.
            if (!(be instanceof ChestBlockEntity chestBE)) {
                return false;
            }

            // Look at single or double chest
            Container container;
            // For a double chest the neighbour half is found with the facing from
            // ChestBlock.m_51584_ and both halves are searched together; if that neighbour is not
            // a chest entity, only this half is used.
            ChestType type = chestState.m_61143_(ChestBlock.f_51479_);
            if (type == ChestType.SINGLE) {
                container = chestBE;
            } else {
                Direction dir = ChestBlock.m_51584_(chestState);
                BlockPos otherPos = chestPos.m_121945_(dir);
                BlockEntity otherBE = level.m_7702_(otherPos);
                if (otherBE instanceof ChestBlockEntity otherChestBE) {
                    container = new DoubleChestContainer(chestBE, otherChestBE);
                } else {
                    container = chestBE;
                }
            }

            // Pull matching items into companion inventory
            boolean tookAny = takeMatchingItemsFromContainer(container, itemFilter, stopAfterGetOne);
            log("TookAny: %b", tookAny);
            // takeMatchingItemsFromContainer calls stop when stopAfterGetOne fires, which nulls
            // the list, so this check keeps the code below from using it.
            if (collectionChests == null) {
                return false;
            }

            // Dwell/guard logic
            ticksHere++;
            stuckGuard++;
            if (stuckGuard > 300) { // safety ~15s
                log("Too long without progress—stopping");
                searchedAllChests = true;
                stop(companion);
                return false;
            }

            // Dwell follows skill: at skill 4 it needs 200 - 19 * 4 = 124 ticks here before
            // advancing is considered.
            int required = getRequiredDwellTicks();
            log("Required dwell: %d ticks (skill %d)", required, companion.getSkillDelivery());
            if (ticksHere < required) {
                return true;
            }

            // Advance if we took something, inventory is full, or chest is exhausted
            if (tookAny || isInventoryFull() || isChestExhausted(container)) {
                log("arriveAndHandleChest: advancing to next chest");
                advanceChest();
            }
            return true;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Moving past the last index ends the action; otherwise per-chest counters are cleared before
     * the next chest becomes the target.
     */
    private void advanceChest() {
        currentChestIndex++;
        if (currentChestIndex >= collectionChests.size()) {
            log("advanceChest: reached end of list, stopping");
            searchedAllChests = true;
            stop(companion);
            return;
        }


        // Reset per-chest state for the new destination
        ticksHere = 0;
        stuckGuard = 0;
        timeSpentThisChest = 0;

        // If inventory is already full, end the action
        if (isInventoryFull()) {
            log("advanceChest: inventory full, stopping");
            searchedAllChests = true;
            stop(companion);
            return;
        }

        // Move to the next chest
        targetChestPos = collectionChests.get(currentChestIndex);
        // When requestMove refuses, arrivedAtCurrentChest stays true from the previous chest, so
        // no new arrival or skill roll happens at the next one.
        if (!requestMove(companion)) {
            return;
        }
        companion.m_21573_().m_26519_(
                targetChestPos.m_123341_(),
                targetChestPos.m_123342_(),
                targetChestPos.m_123343_(),
                speed
        );
        arrivedAtCurrentChest = false;
        log("advanceChest: moving to chest %d/%d at %s", currentChestIndex + 1, collectionChests.size(), targetChestPos);
    }

    /**
     * Scans every slot in order and moves each qualifying stack, stopping early only when
     * stopAfterGetOne is set; it returns true if at least one stack was fully added to the
     * inventory.
     */
    private boolean takeMatchingItemsFromContainer(Container container, Predicate<Item> itemFilter, boolean stopAfterGetOne) {
        boolean tookAny = false;
        foundWhatLookedFor = false;
        // Fullness is checked once before the scan; a slot later refused by
        // addToCompanionInventory is logged and the scan continues.
        if (!isInventoryFull()) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (!stack.m_41619_()) {
                    boolean filterIsNull = itemFilter == null;
                    // The null test comes first so test is never called on a null filter.
                    boolean shouldTake = filterIsNull || itemFilter.test(stack.m_41720_());

                    log("DEBUG: slot %d contains %s x%d (matches filter? %b, filter is null? %b) - namespace: %s",
                            slot,
                            stack.m_41611_().getString(),
                            stack.m_41613_(),
                            shouldTake,
                            filterIsNull,
                            stack.m_41720_().m_204114_().m_205785_().m_135782_()
                    );

                    if (shouldTake) {
                        foundWhatLookedFor = true;
                        log("arriveAndHandleChest: found matching item in slot %d: %s (count %d)",
                                slot,
                                stack.m_41611_().getString(),
                                stack.m_41613_());
                        companion.m_6674_(InteractionHand.MAIN_HAND);
                        if (addToCompanionInventory(stack)) {
                            log("arriveAndHandleChest: took items from slot %d, count %d", slot, stack.m_41613_());
                            container.m_7407_(slot, stack.m_41613_());
                            tookAny = true;
                            if (stopAfterGetOne) {
                                log("arriveAndHandleChest: stopAfterGetOne is true, stopping action");
                                container.m_6596_();
                                companion.f_19864_ = true;
                                stop(companion);
                                return true;
                            }
                        } else {
                            log("arriveAndHandleChest: could not add item to inventory from slot %d", slot);
                        }
                    }
                }
            }
        } else {
            log("arriveAndHandleChest: companion inventory full");
        }
        // Runs on every path that reaches the end, including a full inventory where nothing was
        // scanned.
        container.m_6596_();
        companion.f_19864_ = true;
        return tookAny;
    }

    /**
     * Exhausted means no non-empty stack passes the filter; with a null filter, any item left in
     * the chest keeps it non-exhausted.
     */
    private boolean isChestExhausted(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && (itemFilter == null || itemFilter.test(stack.m_41720_()))) {
                log("isChestExhausted: found matching item in slot %d, chest not exhausted", i);
                return false;
            }
        }
        log("isChestExhausted: no matching items found, chest exhausted");
        return true;
    }

    /**
     * Walks inventory slots in index order, so an empty slot ahead of a partly filled matching
     * stack receives the whole copy first.
     */
    private boolean addToCompanionInventory(ItemStack stack) {
        SimpleContainer inv = companion.getInventory();
        // Try to add to existing stacks or empty slots
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack invStack = inv.m_8020_(i);
            if (invStack.m_41619_()) {
                inv.m_6836_(i, stack.m_41777_());
                stack.m_41764_(0);
                log("addToCompanionInventory: placed new stack in slot %d", i);
                return true;
            } else if (ItemStack.m_41656_(invStack, stack) && ItemStack.m_150942_(invStack, stack)) {
                // For example, a slot holding 50 with a limit of 64 gives space 14: a 40-item
                // stack merges 14 and keeps 26 for later slots, while a 10-item stack merges
                // fully.
                int space = invStack.m_41741_() - invStack.m_41613_();
                if (space >= stack.m_41613_()) {
                    invStack.m_41769_(stack.m_41613_());
                    stack.m_41764_(0);
                    log("addToCompanionInventory: merged stack fully into slot %d", i);
                    return true;
                } else if (space > 0) {
                    invStack.m_41769_(space);
                    stack.m_41774_(space);
                    log("addToCompanionInventory: merged partial %d items into slot %d", space, i);
                }
            }
        }
        log("addToCompanionInventory: inventory full or no space for stack");
        // True only if every item was placed; after partial merges the remaining count stays on
        // the stack and the result is false.
        return stack.m_41619_();
    }

    /**
     * Full means no empty slot; partly filled stacks with room left still count as full here.
     */
    private boolean isInventoryFull() {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) {
                log("isInventoryFull: found empty slot %d, inventory not full", i);
                return false;
            }
        }
        log("isInventoryFull: no empty slots found, inventory full");
        return true;
    }

    public BlockPos getTargetPos(){
        return targetChestPos;
    }

    private int getRequiredDwellTicks() {
        int level = companion.getSkillDelivery(); // per-entity SkillDelivery, clamped to 0..10
        level = Math.max(0, Math.min(10, level));
        // Skill is clamped to 0..10, so the dwell runs from 200 ticks at skill 0 down to 10 ticks
        // at skill 10, for example 105 ticks at skill 5.
        return 200 - 19 * level; // 200 @0 ... 10 @10
    }
}
