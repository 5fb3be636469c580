/*
 * Drives a companion through a fixed list of furnace positions, loading each one with raw items
 * and fuel taken from the companion's inventory. start assigns an item and an amount to each
 * furnace index and resets progress; tick then visits the furnaces in list order, walking to each
 * and calling handleFurnace once it is within reach. A furnace whose path ends out of reach, or
 * that has no assignment, is skipped rather than retried. Once the index passes the end of the
 * list, done is set and the goal neither continues nor starts again.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A goal that manages a sequence of furnaces assigned during its start phase.
 * It distributes items across the furnaces, spreading remainders, and
 * accepts a list of all furnaces to process.
 */
public class UseFurnaceAction extends PrioritizedGoal {
    private static final boolean DEBUG = false; // Set to true for verbose logging


    /**
     * The message is only formatted when DEBUG is true, but the arguments are still evaluated at
     * each call site.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.println("[UseFurnaceAction] " + String.format(fmt, args));
        }
    }    
	
    // --- Instance variables for the entire sequence ---
    private final List<BlockPos> furnaces;
    /**
     * Held by reference from the constructor, and handleFurnace subtracts each placed amount from
     * it, so a later start divides only what is still left.
     */
    private final Map<Item, Integer> itemsToCook;
    /**
     * Split across every furnace in the list, including ones that end up with no item assigned.
     */
    private final int totalCharcoal;
    private final double speed;

    // --- State variables for the sequence ---
    private int currentFurnaceIndex = 0;
    /**
     * Never reset by start, so once set this goal instance stays finished.
     */
    private boolean done = false;
    /**
     * Set when a path has been issued toward the current furnace; tick uses it to tell "still
     * walking" from "walk ended without reaching".
     */
    private boolean hasStartedMoving = false;
    /**
     * Keys are indices into furnaces; an index with no entry is skipped in tick.
     */
    private final Map<Integer, Item> furnaceAssignments = new HashMap<>();
    private final Map<Integer, Integer> furnaceItemAmounts = new HashMap<>(); // To store the amount of raw item for each furnace

    /**
     * Squared distances: below 3.0 (about 1.7 blocks) counts as standing at the furnace, below 9.0
     * (3 blocks) as close enough to use it.
     */
    private static final double ARRIVAL_DISTANCE_SQR = 3.0;
    private static final double REACH_DISTANCE_SQR = 9.0;

    public UseFurnaceAction(int priority, List<BlockPos> furnaces, Map<Item, Integer> itemsToCook, int totalCharcoal, double speed) {
        super(priority);
        this.furnaces = furnaces;
        this.itemsToCook = itemsToCook;
        this.totalCharcoal = totalCharcoal;
        this.speed = speed;
        log("New UseFurnaceAction created. Furnaces: %d, Total Charcoal: %d", furnaces.size(), totalCharcoal);
    
    }

    public boolean isDone() {
        return this.done;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Requires a companion, at least one furnace, and a goal that has not already finished.
        boolean canStart = mob instanceof CompanionPlayer && !furnaces.isEmpty() && !done;
        log("shouldStart: %s", canStart ? "Yes" : "No");
        return canStart;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        boolean canContinue = !done;
        log("shouldContinue: %s", canContinue ? "Yes" : "No");
        return canContinue;
    }

    @Override
    public void start(Mob mob) {
        CompanionPlayer companion = (CompanionPlayer) mob;
        // Progress and both assignment maps are rebuilt here, so calling start again restarts the
        // sequence from the first furnace.
        this.currentFurnaceIndex = 0;
        this.hasStartedMoving = false;
        furnaceAssignments.clear();
        furnaceItemAmounts.clear();

        // Items with a positive count, ordered from largest count to smallest, so the biggest
        // batches get the first furnaces.
        List<Item> itemsToProcess = itemsToCook.entrySet().stream()
            .filter(entry -> entry.getValue() > 0)
            .sorted(Map.Entry.<Item, Integer>comparingByValue(Comparator.reverseOrder()))
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
        
        // First pass gives one furnace to each item; if there are more items than furnaces, the
        // smallest batches get none.
        int furnaceIndex = 0;
        for (Item item : itemsToProcess) {
            if (furnaceIndex >= furnaces.size()) break;
            furnaceAssignments.put(furnaceIndex, item);
            furnaceIndex++;
        }

        // Distribute any remaining furnaces to the item with the most items to cook
        for (; furnaceIndex < furnaces.size(); furnaceIndex++) {
            // A simple loop to find the item with the most items to cook for assignment
            Item itemToAssignExtra = null;
            // The counts are not changed inside this loop, so every leftover furnace goes to the
            // same largest-count item; with 3 furnaces and iron 10, gold 4, index 0 gets iron, 1
            // gets gold and 2 gets iron.
            int maxCount = 0;
            for (Map.Entry<Item, Integer> entry : itemsToCook.entrySet()) {
                if (entry.getValue() > maxCount) {
                    itemToAssignExtra = entry.getKey();
                    maxCount = entry.getValue();
                }
            }
            // Only reached when no count is above zero.
            if (itemToAssignExtra == null) break; // Break if no items are left to cook
            furnaceAssignments.put(furnaceIndex, itemToAssignExtra);
        }

        Map<Item, List<Integer>> furnaceIndicesByItem = new HashMap<>();
        for (Map.Entry<Integer, Item> entry : furnaceAssignments.entrySet()) {
            furnaceIndicesByItem.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }

        for (Map.Entry<Item, List<Integer>> entry : furnaceIndicesByItem.entrySet()) {
            Item item = entry.getKey();
            List<Integer> indices = entry.getValue();
            int totalItems = itemsToCook.get(item);
            int furnacesForThisItem = indices.size();

            // Even split with the remainder spread one apiece: iron 11 over two furnaces gives 6
            // to the first index in its list and 5 to the second.
            int itemsPerFurnace = totalItems / furnacesForThisItem;
            int itemsRemainder = totalItems % furnacesForThisItem;

            for (int i = 0; i < furnacesForThisItem; i++) {
                int amount = itemsPerFurnace;
                if (i < itemsRemainder) {
                    amount++;
                }
                furnaceItemAmounts.put(indices.get(i), amount);
            }
        }
        
        log("Goal started. Furnace assignments: %s", furnaceAssignments);
        log("Pre-calculated amounts: %s", furnaceItemAmounts);
    }

    @Override
    public void tick(Mob mob) {
        CompanionPlayer companion = (CompanionPlayer) mob;

        // The only place done becomes true, which ends the goal through shouldContinue.
        if (currentFurnaceIndex >= furnaces.size()) {
            log("All furnaces processed. Setting done to true.");
            this.done = true;
            companion.m_21573_().m_26573_();
            return;
        }

        if (!furnaceAssignments.containsKey(currentFurnaceIndex)) {
            log("Furnace at index %d has no assignment. Skipping and moving to the next.", currentFurnaceIndex);
            currentFurnaceIndex++;
            hasStartedMoving = false;
            return;
        }

        BlockPos targetPos = furnaces.get(currentFurnaceIndex);
        // Squared distance from the companion's position to a point derived from the furnace
        // position, compared against the squared constants below.
        double distanceSqr = companion.m_20182_().m_82557_(Vec3.m_82512_(targetPos));

        log("Target Furnace: %s, Distance Sqr: %.2f", targetPos.m_123344_(), distanceSqr);

        // The furnace is handled in one tick, then a path to the next furnace is issued at once so
        // the walk is not delayed a tick.
        if (distanceSqr < REACH_DISTANCE_SQR) {
            log("Within reach (dist %.2f). Handling furnace...", Math.sqrt(distanceSqr));
            handleFurnace(companion, targetPos);
            currentFurnaceIndex++;
            hasStartedMoving = false;
            log("Furnace handled. Moving to next furnace.");
            if (currentFurnaceIndex < furnaces.size()) {
                BlockPos nextTarget = furnaces.get(currentFurnaceIndex);
                companion.m_21573_().m_26519_(nextTarget.m_123341_(), nextTarget.m_123342_(), nextTarget.m_123343_(), SmartNavigator.getPerSecondSpeed(mob));
                hasStartedMoving = true;
            }
            
            // distanceSqr is still the distance to the furnace just handled; when it is under 3.0
            // the navigation stop cancels the path just issued, and the next tick repaths through
            // the last branch below.
            if (distanceSqr < ARRIVAL_DISTANCE_SQR) { 
                companion.m_21573_().m_26573_();
                hasStartedMoving = false;
                log("Also arrived at final position, stopping navigation.");
            }
            return;
        }

        // Three cases: a path is active, so wait; the path finished outside reach, so give up on
        // this furnace; or no path was issued yet, so issue one.
        if (hasStartedMoving && !companion.m_21573_().m_26571_()) {
            log("Still moving towards furnace %d...", currentFurnaceIndex);
        } else if (hasStartedMoving) {
            // A skipped furnace receives nothing, and its share is not moved to another furnace.
            log("Navigation ended outside reach. Skipping furnace %d.", currentFurnaceIndex);
            currentFurnaceIndex++;
            hasStartedMoving = false;
        } else {
            log("Not within reach or navigation has stopped. Repathing to furnace %d.", currentFurnaceIndex);
            companion.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), SmartNavigator.getPerSecondSpeed(mob));
            hasStartedMoving = true;
        }
    }

    private void handleFurnace(CompanionPlayer companion, BlockPos pos) {
        Level level = companion.m_9236_();
        BlockEntity be = level.m_7702_(pos);

        if (be instanceof FurnaceBlockEntity furnace) {
            // Reads currentFurnaceIndex, so tick must call this before advancing the index.
            Item itemToCook = furnaceAssignments.get(currentFurnaceIndex);
            
            if (itemToCook == null) {
                log("No item assigned to this furnace. Skipping.");
                return;
            }
            
            int itemsToPutInThisFurnace = furnaceItemAmounts.getOrDefault(currentFurnaceIndex, 0);
            if (itemsToPutInThisFurnace == 0) {
                log("No items calculated to be added to this furnace.");
                return;
            }
            
            // --- Add even amount of charcoal to each furnace ---
            int charcoalToAdd = totalCharcoal / furnaces.size();
            // Example: 10 charcoal over 3 furnaces gives 3 each, with index 0 getting one extra
            // for 4.
            int remainingCharcoal = totalCharcoal % furnaces.size();
            if (currentFurnaceIndex < remainingCharcoal) {
                charcoalToAdd++;
            }
            
            int charcoalInInv = countItemInInventory(companion, Items.f_42414_);
            ItemStack fuelStack = furnace.m_8020_(1);
            // All or nothing: fuel is added only if the inventory holds the full share and the
            // fuel slot is empty or holds the same item with room for it; otherwise this furnace
            // gets no fuel.
            if (charcoalToAdd > 0 && charcoalInInv >= charcoalToAdd && (fuelStack.m_41619_() || (fuelStack.m_41720_() == Items.f_42414_ && fuelStack.m_41613_() + charcoalToAdd <= fuelStack.m_41741_()))) { // Check if there's enough charcoal and room before adding
                removeItemFromInventory(companion, Items.f_42414_, charcoalToAdd);
                if (fuelStack.m_41619_()) furnace.m_6836_(1, new ItemStack(Items.f_42414_, charcoalToAdd)); else fuelStack.m_41769_(charcoalToAdd);
                log("Added %d charcoal to fuel slot.", charcoalToAdd);
            }
            furnace.m_6596_();
    
            // --- Place raw items into input slot ---
            ItemStack inputStack = furnace.m_8020_(0);
            // Capped by what the companion actually carries, which can be less than the amount
            // precomputed in start.
            int actualItemsToPlace = Math.min(itemsToPutInThisFurnace, countItemInInventory(companion, itemToCook));
            if (!inputStack.m_41619_()) {
                // A different item already in the input slot blocks placement entirely; the same
                // item limits the amount to the room left in the stack.
                actualItemsToPlace = inputStack.m_41720_() == itemToCook ? Math.min(actualItemsToPlace, inputStack.m_41741_() - inputStack.m_41613_()) : 0;
            }
            if (actualItemsToPlace > 0) {
                removeItemFromInventory(companion, itemToCook, actualItemsToPlace);
                if (inputStack.m_41619_()) furnace.m_6836_(0, new ItemStack(itemToCook, actualItemsToPlace)); else inputStack.m_41769_(actualItemsToPlace);
                // Keeps itemsToCook in step with what has been handed over.
                itemsToCook.merge(itemToCook, -actualItemsToPlace, (old, toRemove) -> old + toRemove); // Update total count
                furnace.m_6596_(); // Mark the entity as changed here
                log("Placed %d of %s into input slot.", actualItemsToPlace, itemToCook.m_5524_());
            } else {
                 log("No items calculated to be added to this furnace.");
            }
        } else {
            log("Block at %s is not a furnace. Skipping.", pos.m_123344_());
        }
    }

    /**
     * Sums the item across every slot, since stacks may be split over several slots.
     */
    private int countItemInInventory(CompanionPlayer companion, Item item) {
        int count = 0;
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
    
    /**
     * Takes from slots in index order until the requested amount is removed or the slots run out.
     */
    private void removeItemFromInventory(CompanionPlayer companion, Item item, int amountToRemove) {
        if (amountToRemove <= 0) return;

        int removedCount = 0;
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            if (stack.m_41720_() == item) {
                // Takes at most what this slot holds and what is still owed.
                int toRemove = Math.min(stack.m_41613_(), amountToRemove - removedCount);
                stack.m_41774_(toRemove);
                removedCount += toRemove;

                // A fully used stack is replaced with the empty stack constant rather than left in
                // the slot.
                if (stack.m_41619_()) {
                    companion.getInventory().m_6836_(i, ItemStack.f_41583_);
                }

                // Returns as soon as the amount is met, before the two lines at the end of the
                // method.
                if (removedCount >= amountToRemove) {
                    return;
                }
            }
        }
        
        companion.f_19864_ = true;
        companion.getInventory().m_6596_();
    }

    /**
     * Called however the goal ends; it clears any path still active from tick.
     */
    @Override
    public void stop(Mob mob) {
        log("Goal stopped. Companion: %s", mob.m_7755_().getString());
        mob.m_21573_().m_26573_();
    }
}
