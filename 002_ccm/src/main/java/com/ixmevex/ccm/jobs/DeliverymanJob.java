package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.registries.ForgeRegistries;

public class DeliverymanJob implements CompanionJob {

    boolean doneForTheDay = false;
    boolean startedWorking = false;
    boolean collectionCompleted = false;
    boolean deliveryCompleted = false;
    boolean alreadyComplainedToday = false;
    boolean pauseAddMoreCollect = false;
    List<ItemRequest> ordersForToday = null;
    boolean emptiedMorningInventory = false;
    boolean searchedLastPickup = false;
    boolean ordersReducedForDelivery = false;
    int currentTick = 0;
    private boolean DEBUG_DISABLE_LEISURE = false;

    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        // DEBUG is a compile-time constant, so printing is skipped, but arguments such as string
        // concatenations are still built by the callers.
        if (DEBUG) System.out.printf("[CCM] " + fmt + System.lineSeparator(), args);
    }

    @Override
    public void tick(CompanionPlayer companion) {
        // Don't run on client side
        if (companion.m_9236_().f_46443_) return;
        currentTick++;

        // Time is taken modulo 24000. Example: 50000 % 24000 = 2000, which is early morning and
        // day. The afternoon window is 10000 to 11999 and night is 13000 to 22999; 12000 to 12999
        // and 23000 to 23999 fall in neither.
        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000L) < 3000L;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000L) < 12000L;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;
        boolean isAfternoon = timeOfDay >= 10000L && timeOfDay < 12000L;
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000;
        // Reset daily flags
        if(isEarlyMorning && !this.startedWorking) {
            if(companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }
            doneForTheDay = false;
            alreadyComplainedToday = false;
            deliveryCompleted = false;
            collectionCompleted = false;
            pauseAddMoreCollect = false;
            // ── Build today's order list once, upfront ──────────────────────────
            ordersForToday = new LinkedList<>(buildCollectRequests(companion));
            emptiedMorningInventory = false;
            searchedLastPickup = false;
            // ────────────────────────────────────────────────────────────────────
            log("Built today's orders: " + this.ordersForToday);
        }

        // Do normal actions
        if(doneForTheDay && !DEBUG_DISABLE_LEISURE) {
            if(!isNight) {
                doTickLeisure(companion);
            }
        } else {
            doTickWork(companion);
        }
        // Rest of the day switch
        if(isAfternoon && !DEBUG_DISABLE_LEISURE) {
            log("doneForTheDay, running doTickLeisure");
            doneForTheDay = true;
            doTickLeisure(companion);
        }
        // Night sets doneForTheDay, so from the next tick on the branch above does nothing until
        // the window ends, and only the sleep goal is kept. Clearing startedWorking here lets the
        // next early morning reset the day.
        if(isNight) {
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedWorking = false;
            doTickSleep(companion);
        }
    }

    /**
     * Main work-day loop for the deliveryman: morning inventory drop-off,
     * collection from the assigned collection containers, and delivery to the
     * dumping containers. Movement and item handling are done by the registered
     * goals; this method only registers and clears them.
     *
     * <p>If either the collection or the dumping containers are not assigned,
     * the companion complains via {@link #goComplain} and the work day ends.
     *
     * @param companion the deliveryman
     */
    public void doTickWork(CompanionPlayer companion) {

        // Disable reactions while working
        companion.setAllowedToReact(false);
        // Wake up if sleeping - just in case.
        if (companion.m_5803_()) {
            companion.m_5796_();
        }

        // ── Basic sanity checks ─────────────────────────────────────────────────
        if (companion.getCollectionContainerPositions() == null
                || companion.getCollectionContainerPositions().isEmpty()) {
            goComplain(companion,
                    "My lord, you have not assigned from which chests/containers I should --- PICKUP --- items.");
            this.doneForTheDay = true;
            return;
        }
        if (companion.getDumpingContainerPositions() == null
                || companion.getDumpingContainerPositions().isEmpty()) {
            goComplain(companion,
                    "My lord, you have not assigned from which chests/containers I should --- DROP OFF --- items.");
            this.doneForTheDay = true;
            return;
        }

        // Set only after both container lists are non-empty; tick() relies on it to stop the
        // morning reset.
        this.startedWorking = true;
        // This covers a job that was loaded from NBT, where ordersForToday is never restored.
        if (ordersForToday == null) {
            ordersForToday = new LinkedList<>(buildCollectRequests(companion));
        }

        // ── Step 1: morning cleanup ─────────────────────────────────────────────
        // Empty all leftover inventory into the dumping containers.
        if(!emptiedMorningInventory) {
            log("Running step 1");
            if(!companion.getInventory().m_7983_()) {
                boolean hasMorningDropOff = MobTickManager.getGoals(companion).stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if(!hasMorningDropOff) {
                    log("C Added DeliverSpecificGoodsAction");
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, makeDeliverAllRequest()));
                }
                return; // let the action run before doing anything else
            } else {
                this.emptiedMorningInventory = true;
            }
        }

        // ── Keep ordersForToday consistent with current inventory ──────────────
        // While a delivery goal is registered and the inventory holds items,
        // reduce each order's target by what is already carried and drop the
        // orders that are fully covered.
        boolean hasDeliveryAction = MobTickManager.getGoals(companion).stream()
                .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
        if (!hasDeliveryAction) {
            ordersReducedForDelivery = false;
        }
        if (hasDeliveryAction
                && !ordersReducedForDelivery
                && !companion.getInventory().m_7983_()
                && ordersForToday != null) {
            ordersReducedForDelivery = true;
            // The reduction runs once per registered delivery goal: it is re-armed only after no
            // DeliverSpecificGoodsAction remains. Example: an order with target 64 while carrying
            // 20 becomes target 44; while carrying 64 or more it is dropped.
            ordersForToday.replaceAll(order -> {
                if (order.targetValue == -1) return order; // wildcard slot — leave untouched
                int alreadyHave = order.currentValue(companion);
                int remaining = order.targetValue - alreadyHave;

                return remaining > 0
                        ? order.withReducedTarget(remaining)
                        : null; // null marks this order as fully satisfied
            });
            // replaceAll cannot remove elements, so satisfied orders are first set to null and
            // then removed here; the list must stay mutable for both calls.
            ordersForToday.removeIf(Objects::isNull);
        }

        // ── Step X: delivery goal still registered but inventory is empty ───────
        if (companion.getInventory().m_7983_() && hasDeliveryAction) {
            log("Running step X");
            MobTickManager.clearMundaneGoals(companion);
            return;
        }

        // ── Step 3 pre-check: if orders are already full, deliver immediately ─────
        // Early-exits before running CollectSpecificItemsAction if everything is covered.
        if(!searchedLastPickup) {
            log("Running step 3");
            if (hasDeliveryAction) {
                log("Running check 2");
                if (!companion.getInventory().m_7983_()) return;
                // Inventory is empty: drop the delivery goal.
                MobTickManager.clearMundaneGoals(companion);
            }
            if (ordersForToday != null && !ordersForToday.isEmpty()) {
                log("Running check 3a");
                boolean allFulfilled = true;
                for (ItemRequest request : ordersForToday) {
                    if (!request.isSatisfied(companion)) {
                        allFulfilled = false;
                    }
                }
                if (allFulfilled) {
                    log("Running check 3b");
                    log("Set searchedLastPickup from 1");
                    this.searchedLastPickup = true;
                    log("B Added DeliverSpecificGoodsAction");
                    List<ItemRequest> deliveryRequests = loadOrdersAsRequests(companion);
                    if(deliveryRequests.isEmpty()) {
                        deliveryRequests = makeDeliverAllRequest();
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                    return;
                }
            }

            // ── Step 4a: Register collection goal ───────────────────────────
            boolean hasCollect = MobTickManager.getGoals(companion).stream()
                    .anyMatch(g -> g instanceof CollectSpecificItemsAction);
            // With no delivery orders the collect goal uses the deliver-all request (target
            // Integer.MAX_VALUE), not the -1 catch-all stored in ordersForToday.
            if(companion.getDeliveryOrders().m_128456_()) {
                if (!hasCollect) {
                    log("Running check 4a");
                    MobTickManager.register(companion,
                            new CollectSpecificItemsAction(2, makeDeliverAllRequest()));
                }
             } else {
                if (ordersForToday != null && !ordersForToday.isEmpty() && !hasCollect) {
                    log("Running check 4b");
                    MobTickManager.register(companion,
                            new CollectSpecificItemsAction(2, ordersForToday));
                }
            }
        }
        // Orders are set but none remain for today.
        if (!companion.getDeliveryOrders().m_128456_() && ordersForToday != null && ordersForToday.isEmpty()) {
            this.searchedLastPickup = true;
        }

        // ── Step 4b: collection complete → hand off to delivery ────────────────
        CollectSpecificItemsAction existingCollect = (CollectSpecificItemsAction)
                MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof CollectSpecificItemsAction)
                        .map(g -> (CollectSpecificItemsAction) g)
                        .findFirst().orElse(null);

        if (existingCollect != null && existingCollect.hasFinishedCollection()) {
            log("Running step 4");
            log("Set searchedLastPickup from 2");
            // A finished collect goal only hands off to delivery when the inventory is full.
            // Otherwise it stays registered until the periodic scan or Step 5 acts.
            if(companion.isInventoryFull()) {
                MobTickManager.clearMundaneGoals(companion);
                // Register delivery action once.
                boolean hasFullInvDeliveryAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasFullInvDeliveryAction) {
                    List<ItemRequest> deliveryRequests = loadOrdersAsRequests(companion);
                    if(deliveryRequests.isEmpty()) {
                        deliveryRequests = makeDeliverAllRequest();
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                }
            }
        }

        // ── Periodic collection-chest scan (inventory full OR no items left) ──
        // Runs every 20 ticks, only during the active collection phase.
        // Catches two ending conditions:
        //   a) Inventory is full — stop grabbing more so we don't keep cycling forever.
        //   b) No requested items remain unsatisfied in any collection chest —
        //      avoids wandering to empty chests when supply has run out.
        // Either case ends the collection phase and hands off to delivery.
        if (!searchedLastPickup && currentTick % 20 == 0) {
            boolean inventoryFull = companion.isInventoryFull();
            boolean nothingLeftInChests = noMoreCollectableItemsAvailable(companion, ordersForToday);
            if (inventoryFull || nothingLeftInChests) {
                log("Master check: inventoryFull=%b nothingLeftInChests=%b -> ending collection phase",
                        inventoryFull, nothingLeftInChests);
                this.searchedLastPickup = true;
                MobTickManager.clearMundaneGoals(companion);
                // Start delivery if we have anything to drop.
                if (!companion.getInventory().m_7983_()) {
                    List<ItemRequest> deliveryRequests = loadOrdersAsRequests(companion);
                    // Fall back to delivering everything
                    if(deliveryRequests.isEmpty()) {
                        deliveryRequests = makeDeliverAllRequest();
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                }
            }
        }

        // ── Step 5: collection done → deliver to dumping containers ────────────
        if (searchedLastPickup) {
            log("Running step 5");
            if (companion.getInventory().m_7983_()) {
                log("Came to stop at 5");
                // Nothing to deliver: mark day done directly; doTickLeisure will run
                // on the next tick because doneForTheDay is checked in tick().
                MobTickManager.clearMundaneGoals(companion);
                this.doneForTheDay = true;
                this.searchedLastPickup = false;
            } else {
                boolean hasFinalDeliveryAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasFinalDeliveryAction) {
                    log("A Added DeliverSpecificGoodsAction");
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = loadOrdersAsRequests(companion);
                    if(deliveryRequests.isEmpty()) {
                        deliveryRequests = makeDeliverAllRequest();
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                }
            }
        }
    }

    /**
     * A last resort for deliverymen who have not been assigned orders.
     * Matches any non-empty stack, with no quantity limit.
     * @return a single catch-all request
     */
    private List<ItemRequest> makeDeliverAllRequest() {
        // List.of gives an immutable list. It is only ever passed to actions and never stored in
        // ordersForToday, where replaceAll and removeIf would fail on it.
        return List.of(new ItemRequest(
                stack -> !stack.m_41619_(),  // Accept any non-empty item
                Integer.MAX_VALUE,
                ItemStack::m_41613_,
                Integer.MAX_VALUE,
                null,
                false
        ));
    }

    /**
     * Builds the collection request list for the day.
     * If delivery orders are set, they are converted via
     * {@link #loadOrdersAsRequests(CompanionPlayer)}; otherwise a single
     * catch-all request (targetValue -1) is returned.
     *
     * @param companion the deliveryman
     * @return the requests to collect today
     */
    private List<ItemRequest> buildCollectRequests(CompanionPlayer companion) {
        CompoundTag deliveryOrders = companion.getDeliveryOrders();
        if (!deliveryOrders.m_128456_()) {
            return loadOrdersAsRequests(companion);
        } else {
            List<ItemRequest> collectRequests = new ArrayList<>();
            // The target is -1, which the reduction step in doTickWork treats as a wildcard and
            // leaves untouched.
            collectRequests.add(new ItemRequest(
                    stack -> stack != null && !stack.m_41619_(),  // Accept any non-empty item
                    Integer.MAX_VALUE,
                    ItemStack::m_41613_,
                    -1,
                    null,
                    false
            ));
            return collectRequests;
        }
    }

    /**
     * Reads the companion's NBT order list and converts it into ItemRequest instances.
     *
     * Each entry string has the format: {@code "<itemId> x<count>"}
     * Entries with count == 0 are ignored (item should not be collected).
     * Entries with a negative count collect everything of that type.
     * Entries with count > 0 produce {@code ItemRequest.exactly(matcher, count * dumpingChests, count)}.
     *
     * @param companion the deliveryman with the order list in NBT
     * @return list of ItemRequests in the order of the NBT list
     */
    private List<ItemRequest> loadOrdersAsRequests(CompanionPlayer companion) {
        List<ItemRequest> requests = new ArrayList<>();
        CompoundTag ordersTag = companion.getDeliveryOrders();
        if (ordersTag == null || !ordersTag.m_128425_("DeliveryOrderList", 9)) {
            return requests;
        }
        // Precompute number of delivery chests
        int deliveryChestCount = Math.max(1, companion.getDumpingContainerPositions().size());

        ListTag list = ordersTag.m_128437_("DeliveryOrderList", 8);
        for (int i = 0; i < list.size(); i++) {
            String entry = list.m_128778_(i);
            // Format: "<translationKey> x<count>"
            // Split on the *last* " x" so product names containing 'x' are safe.
            int splitIdx = entry.lastIndexOf(" x");
            if (splitIdx < 0) {
                log("[loadOrders] no ' x' found, skipping: " + entry);
                continue;
            }
            String key    = entry.substring(0, splitIdx).trim();
            String countStr = entry.substring(splitIdx + 2).trim();
            // --- Convert translation key → namespaced id ---
            if (key.startsWith("item.minecraft.")) {
                // common case
                key = "minecraft:" + key.substring("item.minecraft.".length());
            } else if (key.startsWith("item.")) {
                // generic: item.modid.path.like.this
                String stripped = key.substring("item.".length());
                int firstDot = stripped.indexOf('.');
                if (firstDot > 0) {
                    // modid = before the first '.', path = the rest unchanged
                    String modid = stripped.substring(0, firstDot);
                    String path  = stripped.substring(firstDot + 1);
                    key = modid + ":" + path;
                }
            }
            Item item;
            try {
                // Entries whose key does not parse, or does not resolve to a usable registry item,
                // are skipped without a log line.
                item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(key));
            } catch (Exception e) {
                continue;
            }
            if (item == null || item == Items.f_41852_) {
                continue;
            }
            int enteredAmount;
            try {
                // A missing or non-numeric count, including an entry that ends in " x", throws
                // here and the entry is skipped.
                enteredAmount = Integer.parseInt(countStr);
            } catch (NumberFormatException e) {
                continue;
            }
            // count == 0 means "do not collect this item" — skip
            if (enteredAmount == 0) continue;
            Item finalItem = item;
            if (enteredAmount < 0) {
                // negative = collect everything of this type
                requests.add(new ItemRequest(
                        stack -> stack.m_41720_() == finalItem,
                        Integer.MAX_VALUE,
                        ItemStack::m_41613_,
                        -1,
                        null,
                        false,
                        -1
                ));
            } else {
                // Multiply target quantity by number of delivery chests
                int perChestCount = enteredAmount;  // what we store on companion
                // Example: "item.minecraft.oak_log x16" with three dumping containers gives target
                // 48 and per-chest count 16. With no dumping containers the Math.max above still
                // multiplies by 1.
                int totalNeeded   = perChestCount * deliveryChestCount;  // total for all chests
                requests.add(ItemRequest.exactly(
                        stack -> stack.m_41720_() == finalItem,
                        totalNeeded,
                        perChestCount
                ));
            }
        }
        return requests;
    }

    /**
     * Returns {@code true} if every collection chest has been fully drained of all
     * items that match an unsatisfied order request.
     */
    private boolean noMoreCollectableItemsAvailable(CompanionPlayer companion, List<ItemRequest> orders) {
        // With no orders this reports nothing left, which ends the collection phase at the next
        // scan. Containers that are not chests resolve to no halves and count as empty.
        if (orders == null || orders.isEmpty()) return true;
        List<BlockPos> chestPositions = companion.getCollectionContainerPositions();
        if (chestPositions == null || chestPositions.isEmpty()) return true;
        Level level = companion.m_9236_();
        for (BlockPos pos : chestPositions) {
            // Both halves of a double chest are scanned, so items in the half that was not
            // registered still keep collection going.
            for (ChestBlockEntity chestBE : resolveChestHalves(level, pos)) {
                for (int i = 0; i < chestBE.m_6643_(); i++) {
                    ItemStack stack = chestBE.m_8020_(i);
                    if (!stack.m_41619_()) {
                        for (ItemRequest request : orders) {
                            if (!request.isSatisfied(companion) && request.matcher.test(stack)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Returns all {@link ChestBlockEntity} instances that make up a chest at the
     * given position — one entry for a single chest, two entries for a double-chest
     * (order is not guaranteed and both halves should always be iterated).
     */
    private List<ChestBlockEntity> resolveChestHalves(Level level, BlockPos pos) {
        List<ChestBlockEntity> result = new ArrayList<>();
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ChestBlockEntity chestBE)) return result;
        result.add(chestBE);
        BlockState state = level.m_8055_(pos);
        // The neighbour in the direction returned by ChestBlock.m_51584_ is treated as the other
        // half. If no ChestBlockEntity is found there, only the registered half is returned.
        if (state.m_61138_(ChestBlock.f_51479_) && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            Direction dir = ChestBlock.m_51584_(state);
            BlockPos otherPos = pos.m_121945_(dir);
            BlockEntity otherBE = level.m_7702_(otherPos);
            if (otherBE instanceof ChestBlockEntity otherChestBE) {
                result.add(otherChestBE);
            }
        }
        return result;
    }

    /**
     * Initiates an idle/leisure session for the deliveryman.
     *
     * Called once per server tick during daytime when {@code doneForTheDay} is true.
     * Validates that hangout spots are registered. If none are set,
     * triggers a complaint and returns. Otherwise, registers an {@link UpdatedGoChillAction} goal.
     *
     * @param companion the deliveryman
     *
     * @see #goComplain(CompanionPlayer, String)
     * @see UpdatedGoChillAction
     */
    public void doTickLeisure(CompanionPlayer companion) {
        // Only null counts as missing here; an empty collection of hangout spots passes through to
        // the chill goal.
        if(companion.getHangoutSpots() == null) {
            goComplain(companion, "My lord, I have nowhere to spend my leisure time. Please arrange hangout spots for your citizens");
            return;
        }

        boolean alreadyRegistered = MobTickManager.contains(companion, (goal) ->{
           if (goal instanceof UpdatedGoChillAction chillAction){
               return true;
           }
           return false;
        });

        if(!alreadyRegistered) {
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.4));
        }
    }

    /**
     * Registers a {@link GoHomeAction} goal that navigates the companion to its
     * home position, unless one is already registered.
     *
     * Called every tick during the night from {@link #tick(CompanionPlayer)}.
     *
     * @param companion the deliveryman that should go to sleep
     *
     * @see GoHomeAction
     * @see #doTickLeisure(CompanionPlayer)
     * @see #tick(CompanionPlayer)
     */
    public void doTickSleep(CompanionPlayer companion) {
        boolean alreadyRegistered = MobTickManager.contains(companion, (goal) -> {
            if (goal instanceof GoHomeAction goHomeAction) {
                return true;
            }
            return false;
        });
        if(!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
        }
    }

    /**
     * Registers a {@link GoPetitionLordAction} to complain, unless one is already
     * registered. If the owner is within 4.25 blocks, high-priority goals are cleared.
     *
     * @param companion        the deliveryman doing the complaining
     * @param complaint_reason the reason to report to the lord
     */
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        // The flag is set only when the owner is within 4.25 blocks. Until then, each call
        // re-checks whether the petition goal is registered and never registers a second one.
        if(this.alreadyComplainedToday) {
            return;
        }
        log("Deliveryman going to complain");
        // Register petition goal
        boolean alreadyRegistered = MobTickManager.contains(companion, (goal) -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });
        if(!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(
                    1, companion, 0.5, complaint_reason));
        }

        // Early return if no owner set
        if (companion.getOwner() == null) return;
        // Owner close by: drop the complaint
        double distance = companion.m_20270_(companion.getOwner());
        // The petition goal is cleared once the owner is this close, and further complaints are
        // suppressed until the next morning reset.
        if(distance <= 4.25) {
            MobTickManager.clearHighPriorityGoals(companion);
            this.alreadyComplainedToday = true;
            log("Owner nearby - cancelling complaint.");
        }
    }

    @Override
    public String getJobName() {
        return "deliveryman";
    }

    @Override
    public CompoundTag saveToNBT() {
        // Only these five flags persist. ordersForToday, the step flags and currentTick start
        // fresh after a load, and the key names must match loadFromNBT.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", this.doneForTheDay);
        tag.m_128379_("startedWorking", this.startedWorking);
        tag.m_128379_("collectionCompleted", this.collectionCompleted);
        tag.m_128379_("deliveryCompleted", this.deliveryCompleted);
        tag.m_128379_("alreadyComplainedToday", this.alreadyComplainedToday);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        this.doneForTheDay = tag.m_128471_("doneForTheDay");
        this.startedWorking = tag.m_128471_("startedWorking");
        this.collectionCompleted = tag.m_128471_("collectionCompleted");
        this.deliveryCompleted = tag.m_128471_("deliveryCompleted");
        this.alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
    }
}
