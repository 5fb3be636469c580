package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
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
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Carries items from the companion's inventory to its dumping containers, one at a time in list
 * order. With orders loaded, only ordered items go, up to the ordered counts. With no orders,
 * every stack passing the tag filters goes.
 */
public class DeliverSpecificGoodsAction extends PrioritizedGoal {
    private final TagKey<Item> whitelistTag;
    private final TagKey<Item> blacklistTag;
    private List<BlockPos> dumpChests;
    private int currentChestIndex = 0;
    private int timeSpent;
    boolean finishedDelivery = false;
    private final double speed;
    private CompanionPlayer companion;
    private int timeStayedAtChest = 0;
    private boolean arrivedCurrentChest = false;
    private BlockPos targetChestPos;
    private int ticksHere = 0;
    private int stuckGuard = 0;
    private static final Random RANDOM = new Random();

    /**
     * Item to count still owed. Filled by loadDeliveryOrders and counted down as items are placed.
     * An entry is removed when it reaches zero, so an empty map means all orders are done or there
     * were none.
     */
    private final Map<Item, Integer> remainingOrders = new HashMap<>();
    private final boolean ignoreDeliveryList;
    public int getCurrentChestIndex() {
        // Return the current index of the chest being targeted
        return currentChestIndex;
    }
    public boolean getIfFinishedDelivery() {
        return finishedDelivery;
    }
    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
        System.out.printf("[PickUpExternalInventoryGoal] " + fmt + "%n", args);
    }

    public DeliverSpecificGoodsAction(int priority, TagKey<Item> whitelistTag, TagKey<Item> blacklistTag,
                                      double speed, boolean ignoreDeliveryList) {
        super(priority);
        this.whitelistTag = whitelistTag;
        this.blacklistTag = blacklistTag;
        this.speed = speed;
        this.ignoreDeliveryList = ignoreDeliveryList;

    }

    /**
     * This also sets the companion field and reloads the orders on every check. When no order
     * survives loading, it falls back to the tag filters even in list mode.
     */
    @Override
    public boolean shouldStart(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return false;
        companion = (CompanionPlayer) mob;

        if (!ignoreDeliveryList) {
            loadDeliveryOrders(companion);
        }

        dumpChests = companion.getDumpingContainerPositions();
        if (dumpChests == null || dumpChests.isEmpty()) return false;

        if (!ignoreDeliveryList && !remainingOrders.isEmpty()) {
            return remainingOrders.values().stream().anyMatch(count -> count > 0);
        } else {
            return inventoryHasMatchingItems(companion);
        }
    }

    /**
     * Entries read "<key> x<count>". A key may be a translation key: "item.minecraft.stone"
     * becomes "minecraft:stone", and "item.mod.a.b" becomes "mod:a.b" (only the first dot turns
     * into a colon). A repeated item keeps the last count.
     */
    @SuppressWarnings("deprecation")
    private void loadDeliveryOrders(CompanionPlayer companion) {
        remainingOrders.clear();

        CompoundTag ordersTag = companion.getDeliveryOrders();
        // 9 = list tag, 8 = string tag
        if (ordersTag.m_128425_("DeliveryOrderList", 9)) {
            ListTag list = ordersTag.m_128437_("DeliveryOrderList", 8);

            for (int i = 0; i < list.size(); i++) {
                String entry = list.m_128778_(i);
                // An entry with no " x", or with more than one, gives a length other than 2 and is
                // skipped.
                String[] parts = entry.split(" x");
                if (parts.length != 2) continue;

                String key = parts[0];
                if (key.startsWith("item.minecraft.")) {
                    key = "minecraft:" + key.substring("item.minecraft.".length());
                } else if (key.startsWith("item.") && key.indexOf('.', "item.".length()) > "item.".length()) {
                    String rest = key.substring("item.".length());
                    int dot = rest.indexOf('.');
                    key = rest.substring(0, dot) + ":" + rest.substring(dot + 1);
                }

                ResourceLocation res = new ResourceLocation(key);
                Item item = ForgeRegistries.ITEMS.getValue(res);
                int count;
                try {
                    count = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    continue;
                }

                // An order counts only if the key is registered and the count is positive;
                // anything else is dropped.
                if (item != null && ForgeRegistries.ITEMS.containsKey(res) && count > 0) {
                    remainingOrders.put(item, count);
                }
            }
        }
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return false;
        // keep going until we've arrived and handled all orders
        return targetChestPos != null;
    }

    @Override
    public void start(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return;
        companion = (CompanionPlayer) mob;
        finishedDelivery = false;
        currentChestIndex = 0;
        stuckGuard = 0;
        ticksHere = 0;
        dumpChests = companion.getDumpingContainerPositions();
        if (dumpChests == null || dumpChests.isEmpty()) {
            finishedDelivery = true;
            return;
        }
        targetChestPos = dumpChests.get(0);
        companion.m_21573_().m_26519_(
                targetChestPos.m_123341_(), targetChestPos.m_123342_(), targetChestPos.m_123343_(), speed
        );
        log("start: moving to chest %s", targetChestPos);
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;
        if (targetChestPos == null) return;

        // arrival check radius: 2 blocks
        Vec3 here = companion.m_20182_();
        Vec3 center = Vec3.m_82512_(targetChestPos);
        double dsq = here.m_82557_(center);

        // dsq is the squared distance, so 4.0 means 2 blocks from the chest centre.
        if (dsq > 4.0) {
            if (!requestMove(companion)) return;
            // The move is re-issued only after the current path has ended, so the path is not
            // rebuilt every tick.
            if (companion.m_21573_().m_26571_()) {
                companion.m_21573_().m_26519_(
                        center.f_82479_, center.f_82480_, center.f_82481_, speed
                );
            }
            return;
        }

        // On first arrive: optionally bump skill
        if (!arrivedCurrentChest) {
            arrivedCurrentChest = true;

            // 1% chance to increase Delivery skill, up to 10
            if (RANDOM.nextDouble() < 0.01) {
                int oldLevel = companion.getSkillDelivery();
                int newLevel = Math.min(10, oldLevel + 1);
                companion.setSkillDelivery(newLevel);
                log("SkillDelivery increased from %d to %d", oldLevel, newLevel);
            }

            log("arriveAndHandleChest: arrived at %s", targetChestPos);
        }

        Level lvl = companion.m_9236_();
        BlockEntity be = lvl.m_7702_(targetChestPos);
        BlockState state = lvl.m_8055_(targetChestPos);

        if (be instanceof ChestBlockEntity chestBE) {
            // figure out single vs double
            ChestType type = state.m_61143_(ChestBlock.f_51479_);
            // For a double chest, the other half is found by stepping from this half in the
            // direction its state gives. If that block is no longer a chest, only this half is
            // used.
            Container container;
            if (type == ChestType.SINGLE) {
                container = chestBE;
            } else {
                Direction dir = ChestBlock.m_51584_(state);
                BlockPos other = targetChestPos.m_121945_(dir);
                BlockEntity otherBE = lvl.m_7702_(other);
                if (otherBE instanceof ChestBlockEntity otherBE2) {
                    container = new DoubleChestContainer(chestBE, otherBE2);
                } else {
                    container = chestBE;
                }
            }

            // Delivery is retried every tick while dwelling. Orders take priority whenever any
            // remain.
            boolean deliveredAny;
            if (!remainingOrders.isEmpty()) {
                // Always deliver strictly by order=amount list
                deliveredAny = deliverSpecificOrders(container);
            } else {
                // no orders → deliver every stack allowed by the filters
                deliveredAny = deliverAllowedItemsToContainer(container, item -> shouldDump(new ItemStack(item)), false);
            }
            log("deliveredAny: %b", deliveredAny);

            // bump the dwell counter
            ticksHere++;
            stuckGuard++;

            // stuckGuard is reset only when moving to the next chest. This caps a single chest at
            // 301 ticks of dwelling no matter the skill.
            if (stuckGuard > 300) {
                log("Stuck too long—aborting delivery");
                finishedDelivery = true;
                stop(companion);
                return;
            }

            int required = getRequiredDwellTicks();
            log("Required dwell: %d ticks (skill %d)", required, companion.getSkillDelivery());

            // only advance once we've spent at least skill-scaled time here
            if (ticksHere < required) return;

            // now decide to move on
            if (!deliveredAny || isInventoryFull() || isChestFull(container)) {
                ticksHere = 0;
                advanceChestOrEnd(companion);
            }
        } else {
            // chest missing/destroyed → skip
            advanceChestOrEnd(companion);
        }
    }


    @Override
    public void stop(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return;
        companion = (CompanionPlayer) mob;
        finishedDelivery = true;
        targetChestPos = null;
        dumpChests = null;
        companion.m_21573_().m_26573_();
        log("Delivery stopped.");
    }

    /**
     * Places up to the owed count from each matching slot and counts down the order. When the last
     * order is filled, the goal stops at once.
     */
    private boolean deliverSpecificOrders(Container container) {
        boolean delivered = false;
        SimpleContainer inv = companion.getInventory();

        for (int slot = 0; slot < inv.m_6643_(); slot++) {
            ItemStack inSlot = inv.m_8020_(slot);
            if (inSlot.m_41619_()) continue;

            Item type = inSlot.m_41720_();
            Integer left = remainingOrders.get(type);
            if (left == null || left <= 0) continue;

            int toDeliver = Math.min(left, inSlot.m_41613_());
            ItemStack copy = inSlot.m_41777_();
            copy.m_41764_(toDeliver);
            boolean added = tryAddToContainer(container, copy, companion);
            // On a partial fit, tryAddToContainer shrinks the copy by what it merged, so the
            // difference is what moved. Example: owed 10 and the slot holds 64, so the copy is 10.
            // Six merge, the copy ends at 4, moved is 6, the slot keeps 58 and 4 stay owed.
            int moved = added ? toDeliver : toDeliver - copy.m_41613_();
            if (moved > 0) {
                inSlot.m_41774_(moved);
                left -= moved;
                if (left > 0) {
                    remainingOrders.put(type, left);
                } else {
                    remainingOrders.remove(type);
                }
                delivered = true;
                if (remainingOrders.isEmpty()) {
                    finishedDelivery = true;
                    stop(companion);
                    return true;
                }
            }
        }
        return delivered;
    }




    private boolean inventoryHasMatchingItems(CompanionPlayer companion) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            // if there are no filters, any non-empty stack counts
            if (shouldDump(s)) return true;
        }
        return false;
    }
    private boolean shouldDump(ItemStack stack) {
        if (whitelistTag == null && blacklistTag == null) {
            // no filters at all → dump everything
            return true;
        }
        if (whitelistTag != null && !stack.m_204117_(whitelistTag)) {
            return false;
        }
        if (blacklistTag != null && stack.m_204117_(blacklistTag)) {
            return false;
        }
        return true;
    }

    /**
     * The index moves first, so it is past the end once the last chest is handled.
     */
    private void advanceChestOrEnd(CompanionPlayer companion) {
        currentChestIndex++;

        // if we've run out of chests entirely—done
        if (dumpChests == null || currentChestIndex >= dumpChests.size()) {
            finishedDelivery = true;
            stop(companion);
            return;
        }

        // if we're NOT ignoring the list but remainingOrders is now empty—done
        if (!ignoreDeliveryList && remainingOrders.isEmpty() && !inventoryHasMatchingItems(companion)) {
            finishedDelivery = true;
            stop(companion);
            return;
        }

        // if we ARE ignoring the list but have no whitelisted items left—done
        if (ignoreDeliveryList && !inventoryHasMatchingItems(companion)) {
            finishedDelivery = true;
            stop(companion);
            return;
        }

        // otherwise move to the next chest
        targetChestPos = dumpChests.get(currentChestIndex);
        companion.m_21573_().m_26519_(
                targetChestPos.m_123341_(), targetChestPos.m_123342_(), targetChestPos.m_123343_(), speed
        );
        // Resetting this lets the skill roll and the arrival log fire again at the next chest.
        arrivedCurrentChest = false;
        stuckGuard = 0;
    }







    /**
     * Tries to deliver allowed items to the container.
     * The 'itemFilter' tells which items (based on the list) are still available for delivery.
     * If stopAfterOneDelivery is true, the method stops after a successful delivery.
     */
    private boolean deliverAllowedItemsToContainer(Container container, Predicate<Item> itemFilter, boolean stopAfterOneDelivery) {
        boolean deliveredAny = false;
        // Loop through all slots in the companion's inventory
        if (!companion.getInventory().m_7983_()) {// Check if the inventory is empty
            for (int slot = 0; slot < companion.getInventory().m_6643_(); slot++) {
                ItemStack stack = companion.getInventory().m_8020_(slot);
                if (!stack.m_41619_()) {
                    boolean filterIsNull = itemFilter == null;
                    boolean shouldDeliver = filterIsNull || itemFilter.test(stack.m_41720_());
                    log("DEBUG: Inventory slot %d contains %s x%d (matches filter? %b, filter is null? %b) - namespace: %s",
                            slot,
                            stack.m_41611_().getString(),
                            stack.m_41613_(),
                            shouldDeliver,
                            filterIsNull,
                            stack.m_41720_().m_204114_().m_205785_().m_135782_());

                    if (shouldDeliver) { // Check if the item matches the filter
                        if (tryAddToContainer(container, stack, companion)) { // Try to add the item to the container
                            log("deliverAllowedItemsToContainer: delivered item from slot %d: %s (count %d)",
                                    slot, stack.m_41611_().getString(), stack.m_41613_());
                            stack.m_41764_(0); // Remove the delivered item from the inventory
                            deliveredAny = true; // Set flag to true since we delivered an item
                            if (stopAfterOneDelivery) { // Check if we should stop after one delivery
                                log("deliverAllowedItemsToContainer: stopAfterOneDelivery is true, stopping action");
                                container.m_6596_(); // Mark the container as changed to save the state
                                stop(companion); // Stop the goal
                                return true;
                            }
                        } else {
                            log("deliverAllowedItemsToContainer: could not deliver item from slot %d", slot); // Log if we couldn't deliver the item
                        }
                    }
                }
            }
        } else {
            log("deliverAllowedItemsToContainer: companion inventory is empty"); // Log if the inventory is empty
        }
        return deliveredAny;
    }

    /**
     * Attempts to add the stack to the container, merging into matching stacks or placing it in an empty slot.
     */
    private boolean tryAddToContainer(Container container, ItemStack stack, CompanionPlayer companion) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack target = container.m_8020_(slot);
            if (target.m_41619_()) {
                companion.m_6674_(InteractionHand.MAIN_HAND); // Simulate effort
                container.m_6836_(slot, stack.m_41777_()); // Place the item
                return true;
            } else if (ItemStack.m_41656_(target, stack) && ItemStack.m_150942_(target, stack)) {
                int space = target.m_41741_() - target.m_41613_();
                if (space >= stack.m_41613_()) {
                    target.m_41769_(stack.m_41613_());
                    return true;
                } else if (space > 0) {
                    target.m_41769_(space);
                    stack.m_41774_(space);
                }
            }
        }
        // Reached only after partial merges. True only if those merges used up the whole stack.
        return stack.m_41619_(); // true if fully delivered
    }
    /**
     * Checks if the companion's inventory is full.
     * If any slot is empty, the inventory is not full.
     */
    private boolean isInventoryFull() {
        SimpleContainer inv = companion.getInventory();
        // Check each slot for emptiness
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) {
                log("isInventoryFull: found empty slot %d, inventory not full", i); // Log if we found an empty slot
                return false;
            }
        }
        log("isInventoryFull: no empty slots found, inventory full"); // Log if all slots are full
        return true;
    }

    /**
     * Checks if the container is full.
     * A container is considered full if all slots are occupied and each is at max stack size.
     */
    private boolean isChestFull(Container container) {
        // Check each slot for emptiness or max stack size
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                log("isChestFull: slot %d is empty", i);
                return false;
            }
            if (stack.m_41613_() < stack.m_41741_()) {
                log("isChestFull: slot %d is partially filled (%d/%d)", i, stack.m_41613_(), stack.m_41741_());
                return false;
            }
        }
        log("isChestFull: all slots full and filled to max");
        return true;
    }

    private int getRequiredDwellTicks() {
        // companion.getSkillDelivery() should return 0–10
        int level = companion.getSkillDelivery();
        level = Math.max(0, Math.min(10, level));
        // 10 sec at 0, down to 0.5 sec at 10
        return 200 - (level * 19);
    }


}
