/*
 * Drives a crafter companion through a daily cycle on the server. At dawn it resets the day's
 * flags and builds pickup orders from the companion's delivery-order NBT. doTickWork then works as
 * a staged state machine: it first delivers leftover inventory, then keeps collect goals running
 * until the orders are met or the pickup chests are empty, then keeps delivery goals running until
 * the inventory is empty. From time 10000 the companion switches to leisure, and at night it goes
 * home. Goals are looked up by type in MobTickManager on every tick, so each is registered once.
 * Only five flags are saved; orders and step flags are rebuilt after a load.
 */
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

/**
 * Job that picks up items from the collection containers and delivers them
 * to the dumping containers during the day, relaxes in the afternoon and
 * goes home at night.
 */
public class CrafterJob implements CompanionJob {

    /* ----------------------------- STATE ----------------------------- */
    boolean doneForTheDay               = false;
    /**
     * Set once doTickWork passes the container checks and cleared at night. While it is false in
     * early morning, the dawn reset in tick runs again on every tick.
     */
    boolean startedWorking              = false;
    boolean collectionCompleted         = false; // only reset and persisted
    boolean deliveryCompleted           = false; // only reset and persisted
    /**
     * Becomes true only when the owner comes within 4.25 of a complaining companion; after that,
     * goComplain does nothing until the next dawn reset.
     */
    boolean alreadyComplainedToday      = false;
    boolean pauseAddMoreCollect         = false;
    List<ItemRequest> ordersForToday    = null;  // built at dawn
    boolean emptiedMorningInventory     = false; // step 1 of doTickWork: leftover inventory cleared on day start
    boolean searchedLastPickup          = false; // step 3/4/5: pickup finished, final delivery pending
    /**
     * Counts server ticks for the 30-tick chest scan; it is not saved, so that schedule restarts
     * after a load.
     */
    int currentTick                     = 0;
    boolean shrankOrdersForDelivery     = false; // orders already reduced by the current delivery's load

    /**
     * When true, work runs whatever doneForTheDay says and the afternoon switch is skipped; the
     * night phase still applies.
     */
    private boolean DEBUG_DISABLE_LEISURE = false;

    private static final boolean DEBUG = true;
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[CrafterJob] " + fmt + "%n", args);
    }

    /* ============================== TICK ============================== */

    @Override
    public void tick(CompanionPlayer companion) {
        if (companion.m_9236_().f_46443_) return;
        // Counted after the client check, so only server ticks advance it.
        currentTick++;

        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000L) < 3000;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000L) < 12000;

        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;
        // Afternoon here is only 10000 to 11999, and night is 13000 to 22999.
        boolean isAfternoon = timeOfDay >= 10000 && timeOfDay < 12000;
        boolean isNight     = timeOfDay >= 13000 && timeOfDay < 23000;

        // Runs on each early-morning tick until work starts. The orders are copied into a fresh
        // LinkedList because doTickWork shrinks them in place with replaceAll and removeIf.
        if (isEarlyMorning && !startedWorking) {
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }
            doneForTheDay = false;
            alreadyComplainedToday = false;
            deliveryCompleted = false;
            collectionCompleted = false;
            pauseAddMoreCollect = false;
            // Build the day's pickup orders.  If the lord hasn't set any delivery orders,
            // collect ALL items.  Otherwise collect only what's needed.
            ordersForToday = new LinkedList<>(buildCollectRequests(companion));
            emptiedMorningInventory = false;
            searchedLastPickup = false;
            log("Built today's crafting orders: " + ordersForToday);
        }

        // Worker phase
        if (!doneForTheDay || DEBUG_DISABLE_LEISURE) {
            // The phases run in order within one tick. On the first afternoon tick, doTickWork can
            // still run before the afternoon block below sets doneForTheDay.
            doTickWork(companion);
        } else {
            // Reached between 12000 and 12999 and from 23000 up, when the day is done but it is
            // not yet night.
            if (!isNight) doTickLeisure(companion);
        }

        // Afternoon cooldown
        if (isAfternoon && !DEBUG_DISABLE_LEISURE) {
            log("doneForTheDay, running doTickLeisure");
            doneForTheDay = true;
            doTickLeisure(companion);
        }

        // Bedtime
        if (isNight) {
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            // Cleared so the next dawn reset can run.
            startedWorking = false;
            doTickSleep(companion);
        }
    }

    /** ============================= WORK ============================== */

    public void doTickWork(CompanionPlayer companion) {
        // Disable reactions while working
        companion.setAllowedToReact(false);

        // Same m_5803_/m_5796_ pair as at dawn, repeated on every work tick.
        if (companion.m_5803_()) {
            companion.m_5796_();
        }

        // --------------------------------------------------------------------
        // 1. Sanity checks – if we have no chests configured, nothing to do.
        // --------------------------------------------------------------------
        if (companion.getCollectionContainerPositions() == null 
            || companion.getCollectionContainerPositions().isEmpty()) {
            // Ending the day hands the rest of it to leisure; startedWorking stays false, so
            // during early morning the dawn reset reopens work and this check repeats.
            goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- PICKUP --- items.");
            doneForTheDay = true;
            return;
        }
        if (companion.getDumpingContainerPositions() == null 
            || companion.getDumpingContainerPositions().isEmpty()) {
            goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- DROP OFF --- items.");
            doneForTheDay = true;
            return;
        }

        startedWorking = true;
        // ordersForToday is not saved, so after a load past dawn it is rebuilt here on first use.
        if (ordersForToday == null) {
            ordersForToday = new LinkedList<>(buildCollectRequests(companion));
        }

        // --------------------------------------------------------------------
        // 2. MORNING INVENTORY CLEAR (runs once per day) — step 1
        // --------------------------------------------------------------------
        if (!emptiedMorningInventory) {
            log("Running step 1");
            // While anything is carried, a deliver-all goal is kept registered and the method
            // returns early. The pickup steps therefore never start with leftover items.
            if (!companion.getInventory().m_7983_()) { // inventory not empty
                boolean hasMorningDropOff = MobTickManager.getGoals(companion).stream()
                    .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasMorningDropOff) {
                    log("C Added DeliverSpecificGoodsAction");
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, makeDeliverAllRequest()));
                }
                return; // wait until inventory empty before moving on
            }
            emptiedMorningInventory = true;
        }

        // --------------------------------------------------------------------
        // 3. DELIVERY TRACKING — while delivering, shrink orders by what is carried
        // --------------------------------------------------------------------
        boolean hasDeliveryAction = MobTickManager.getGoals(companion).stream()
            .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);

        if (!hasDeliveryAction) {
            // Re-arms the shrink for the next delivery once the current delivery goal is gone.
            shrankOrdersForDelivery = false;
        }
        if (hasDeliveryAction && !shrankOrdersForDelivery && !companion.getInventory().m_7983_() && ordersForToday != null) {
            // Each order loses what is already in hand. For example, a target of 64 with 20
            // carried becomes 44, while 70 carried gives -6 and the order is dropped. replaceAll
            // cannot remove entries, so nulls are filtered out afterwards.
            ordersForToday.replaceAll(order -> {
                if (order.targetValue == -1) return order; // collect-everything request stays
                int alreadyHave = order.currentValue(companion);
                int remaining = order.targetValue - alreadyHave;
                return remaining > 0 ? order.withReducedTarget(remaining) : null;
            });
            ordersForToday.removeIf(Objects::isNull);
            shrankOrdersForDelivery = true;
        }

        // --------------------------------------------------------------------
        // 5. INVENTORY EMPTY while a delivery goal is still registered? Drop the goals.
        // --------------------------------------------------------------------
        if (companion.getInventory().m_7983_() && hasDeliveryAction) {
            log("Running step X");
            MobTickManager.clearMundaneGoals(companion);
            return; // let the Goals do their thing
        }

        // --------------------------------------------------------------------
        // 6a. PICKUP PHASE — step 3
        //     Collect from collection chests until the orders are satisfied.
        // --------------------------------------------------------------------
        if (!searchedLastPickup) {
            log("Running step 3");
            if (hasDeliveryAction) {
                log("Running check 2");
                if (!companion.getInventory().m_7983_()) {
                    // Pickup waits while a delivery is still carrying goods.
                    return; // still delivering — wait for the delivery to finish
                } else {
                    MobTickManager.clearMundaneGoals(companion);
                }
            }

            // check if inventory has all orders satisfied
            if (ordersForToday != null && !ordersForToday.isEmpty()) {
                log("Running check 3a");
                // Stays true only if every order's isSatisfied holds; a single unmet order keeps
                // pickup going.
                boolean clearMorningInventory = true;
                for(ItemRequest o : ordersForToday) {
                    if(!o.isSatisfied(companion)) {
                        clearMorningInventory = false;
                    }
                }
                if (clearMorningInventory) {
                    log("Running check 3b");
                    log("Set searchedLastPickup from 1");
                    searchedLastPickup = true;
                    log("B Added DeliverSpecificGoodsAction");
                    // Reload the saved orders for delivery
                    List<ItemRequest> deliveryRequests = loadOrdersAsRequests(companion);
                    if(deliveryRequests.isEmpty()) {
                        // No saved orders, deliver everything
                        deliveryRequests = makeDeliverAllRequest();
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                    return;
                }
            }

            // Register a collection goal: everything if no orders are set, otherwise today's orders
            boolean hasCollectAction = MobTickManager.getGoals(companion).stream()
                .anyMatch(g -> g instanceof CollectSpecificItemsAction);
            // With no delivery orders set, the collect goal grabs everything through the
            // deliver-all request; otherwise it works from today's remaining orders. In both cases
            // it is registered only when no collect goal exists.
            if (companion.getDeliveryOrders().m_128456_()) {
                if (!hasCollectAction) {
                    log("Running check 4a");
                    MobTickManager.register(companion, new CollectSpecificItemsAction(2, makeDeliverAllRequest()));
                }
            } else {
                if (ordersForToday != null && !ordersForToday.isEmpty() ) {
                    if (!hasCollectAction) {
                        log("Running check 4b");
                        MobTickManager.register(companion, new CollectSpecificItemsAction(2, ordersForToday));
                    }
                }
            }
            // If delivery orders ARE set and ordersForToday is empty,
            // set searchedLastPickup=true so step 5 can finish once the inventory empties.
            if (!companion.getDeliveryOrders().m_128456_() && ordersForToday != null && ordersForToday.isEmpty()) {
                searchedLastPickup = true;
            }
        }

        // --------------------------------------------------------------------
        // 6b. PICKUP COMPLETE CHECK — step 4
        // --------------------------------------------------------------------
        // Find the running collect action (if any)
        CollectSpecificItemsAction existingCollect = (CollectSpecificItemsAction) MobTickManager.getGoals(companion).stream()
            .filter(g -> g instanceof CollectSpecificItemsAction)
            .map(g -> (CollectSpecificItemsAction) g)
            .findFirst()
            .orElse(null);

        // A finished collect goal leads to a delivery only when the inventory is full. Otherwise
        // the satisfaction check or the 30-tick chest scan has to move the day on.
        if (existingCollect != null && existingCollect.hasFinishedCollection()) {
            log("Running step 4");
            log("Set searchedLastPickup from 2");
            if (companion.isInventoryFull()) {
                MobTickManager.clearMundaneGoals(companion);
                // build delivery list from the saved orders
                boolean hasFullInvDeliveryAction = MobTickManager.getGoals(companion).stream()
                    .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if(!hasFullInvDeliveryAction) {
                    List<ItemRequest> deliveryRequests = loadOrdersAsRequests(companion);
                    if(deliveryRequests.isEmpty()) {
                        deliveryRequests = makeDeliverAllRequest();
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                }
            }
        }

        // --------------------------------------------------------------------
        // 7. Every 30 ticks, check whether all collection chests are empty.
        // --------------------------------------------------------------------
        if (currentTick % 30 == 0 ) {
            if (!searchedLastPickup && !companion.getCollectionContainerPositions().isEmpty()) {
                // If all collection chests are empty, move on to step 5 and end the day.
                searchedLastPickup = companion.getCollectionContainerPositions().stream().allMatch(pos -> {
                    Level level = companion.m_9236_();
                    BlockEntity be = level.m_7702_(pos);
                    if (be instanceof ChestBlockEntity chestBE) {
                        // For double chests: check both halves
                        BlockState state = level.m_8055_(pos);
                        // For a double chest, both this half and the neighbour in the direction
                        // ChestBlock.m_51584_ gives must be empty; if that neighbour is not a
                        // chest, only this half is checked.
                        if (state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                            Direction dir = ChestBlock.m_51584_(state);
                            BlockEntity otherBE = level.m_7702_(pos.m_121945_(dir));
                            if (otherBE instanceof ChestBlockEntity otherChestBE) {
                                return chestBE.m_7983_() && otherChestBE.m_7983_();
                            }
                        }
                        return chestBE.m_7983_();
                    }
                    return true; // not a chest, treat as empty
                });
            }
        }    
        // --------------------------------------------------------------------
        // 8. If searchedLastPickup, ensure deposit goal is active
        // --------------------------------------------------------------------
        
        if (searchedLastPickup) {
            // The final delivery uses the deliver-all request, so everything carried is dropped
            // off whatever the orders say.
            log("Running step 5");
            if (!companion.getInventory().m_7983_()) {
                boolean hasFinalDeliveryAction = MobTickManager.getGoals(companion).stream()
                    .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasFinalDeliveryAction) {
                    log("A Added DeliverSpecificGoodsAction");
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, makeDeliverAllRequest()));
                }
            } else {
                // With the inventory empty, the day is marked done and the flag cleared, so the
                // next tick routes to leisure.
                log("Came to stop at 5");
                MobTickManager.clearMundaneGoals(companion);
                doneForTheDay = true;
                searchedLastPickup = false;
            }
        }
    }

    /** Delivers everything — used for morning dump and final all-done dump. */
    private List<ItemRequest> makeDeliverAllRequest() {
        // Builds a new single-element List.of on each call; its numeric limits are
        // Integer.MAX_VALUE so no count caps it.
        return List.of(new ItemRequest(
            stack -> !stack.m_41619_(),
            Integer.MAX_VALUE, ItemStack::m_41613_, Integer.MAX_VALUE, null, false));
    }

    /**
     * Build today's pickup orders.
     *   • If the lord hasn't set any delivery orders, collect ALL items
     *     (a single "grab everything" request).
     *   • If delivery orders ARE set, only collect what's needed.
     */
    private List<ItemRequest> buildCollectRequests(CompanionPlayer companion) {
        // With orders set, the result may be empty if no entry parses; step 6a then treats pickup
        // as already finished.
        CompoundTag orders = companion.getDeliveryOrders();
        if (!orders.m_128456_()) return loadOrdersAsRequests(companion);

        // No orders set → collect everything from chests
        List<ItemRequest> requests = new ArrayList<>();
        // A target of -1 marks this request so step 3's shrinking leaves it untouched.
        requests.add(new ItemRequest(
            stack -> stack != null && !stack.m_41619_(),
            Integer.MAX_VALUE, ItemStack::m_41613_, -1, null, false)); // targetValue=-1 = every slot
        return requests;
    }

    /**
     * Reads DeliveryOrderList from the delivery orders NBT and returns a list of ItemRequest
     * representing (perChest × totalDeliveryChests) needed for delivery.
     */
    private List<ItemRequest> loadOrdersAsRequests(CompanionPlayer companion) {
        List<ItemRequest> requests = new ArrayList<>();
        CompoundTag ordersTag = companion.getDeliveryOrders();
        // 9 and 8 are the NBT type ids for list and string: a list tag is required, and its
        // elements are read as strings.
        if (ordersTag == null || !ordersTag.m_128425_("DeliveryOrderList", 9)) return requests;

        // Raised to at least 1, so having no dumping chests still yields the per-chest count
        // instead of zero.
        int deliveryChestCount = Math.max(1, companion.getDumpingContainerPositions().size());
        ListTag list = ordersTag.m_128437_("DeliveryOrderList", 8);
        for (int i = 0; i < list.size(); i++) {
            String entry = list.m_128778_(i);
            // Entries look like "<key> x<count>"; splitting at the last " x" keeps any earlier "
            // x" inside the key. For example, "item.minecraft.oak_log x16" gives key
            // "item.minecraft.oak_log" and count "16".
            int splitIdx = entry.lastIndexOf(" x");
            if (splitIdx < 0) {
                log("[loadOrders] no ' x' found, skipping: " + entry);
                continue;
            }
            String key = entry.substring(0, splitIdx).trim();
            String countStr = entry.substring(splitIdx + 2).trim();
            // Translation-style keys become registry ids: "item.minecraft.oak_log" becomes
            // "minecraft:oak_log", and "item.<ns>.<path>" becomes "<ns>:<path>" at the first dot;
            // other keys are used as they are.
            if (key.startsWith("item.minecraft.")) {
                key = "minecraft:" + key.substring("item.minecraft.".length());
            } else if (key.startsWith("item.")) {
                String stripped = key.substring("item.".length());
                int dot = stripped.indexOf('.');
                if (dot > 0) key = stripped.substring(0, dot) + ":" + stripped.substring(dot + 1);
            }
            Item item;
            try {
                // Keys that ResourceLocation.parse rejects throw and are skipped, not treated as
                // fatal.
                item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(key));
            } catch (Exception e) {
                log("[loadOrders] bad ResourceLocation: " + key);
                continue;
            }
            if (item == null || item == Items.f_41852_) continue;
            int perChestCount;
            try { perChestCount = Integer.parseInt(countStr); }
            catch (NumberFormatException e) { continue; }
            // Non-numeric, zero or negative counts drop the entry.
            if (perChestCount <= 0) continue;
            // For example, 16 per chest with 3 dumping chests gives a total of 48.
            int totalNeeded = perChestCount * deliveryChestCount;
            Item finalItem = item;
            // Matches on item identity only, so any stack of that item counts.
            requests.add(ItemRequest.exactly(stack -> stack.m_41720_() == finalItem, totalNeeded, perChestCount));
        }
        return requests;
    }

    public void doTickLeisure(CompanionPlayer companion) {
        // A null hangout list leads to a complaint and no chill goal; an empty but non-null list
        // still registers one.
        if (companion.getHangoutSpots() == null) {
            // we have nowhere to hang out
            goComplain(companion, "My lord, I have nowhere to spend my leisure time. Please arrange hangout spots for your citizens");
            return;
        }
        
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
        if (!alreadyRegistered) {
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.4));
        }
    }

    public void doTickSleep(CompanionPlayer companion) {
        // Unlike leisure, going home has no precondition check here.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);
        if (!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
        }
    }

    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        // Once the owner has come close, further complaints are suppressed until the dawn reset.
        if (alreadyComplainedToday) return;
        log("Deliveryman going to complain");
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoPetitionLordAction);
        if (!alreadyRegistered)
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));

        // If our lord is nearby, cancel the complaint action.
        if (companion.getOwner() != null) {
            // The petition stays registered, and is re-registered if it goes missing, until the
            // owner comes within 4.25; high-priority goals are then cleared and the complaint
            // counts as done.
            double distance = companion.m_20270_(companion.getOwner());
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion);
                alreadyComplainedToday = true;
                log("Owner nearby - cancelling complaint.");
            }
        }
    }

    /* ============================ IDENTITY ============================ */

    @Override
    public String getJobName() { return "crafter"; }

    /* ============================= NBT ================================ */

    @Override
    public CompoundTag saveToNBT() {
        // Only these five flags are written. ordersForToday, the step flags and currentTick start
        // fresh after a load, so step 1 runs again and the orders are rebuilt lazily.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay",           doneForTheDay);
        tag.m_128379_("startedWorking",          startedWorking);
        tag.m_128379_("collectionCompleted",     collectionCompleted);
        tag.m_128379_("deliveryCompleted",       deliveryCompleted);
        tag.m_128379_("alreadyComplainedToday",  alreadyComplainedToday);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        doneForTheDay          = tag.m_128471_("doneForTheDay");
        startedWorking         = tag.m_128471_("startedWorking");
        collectionCompleted    = tag.m_128471_("collectionCompleted");
        deliveryCompleted      = tag.m_128471_("deliveryCompleted");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
    }
}
