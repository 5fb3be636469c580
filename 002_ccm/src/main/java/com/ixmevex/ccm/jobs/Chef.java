/*
 * Runs a companion's daily cooking job from a per-tick state machine. tick reads the time of day,
 * resets daily flags early in the morning, calls doTickWork until the day is marked done, and
 * calls doTickSleep during the night. Most work stages register one action with MobTickManager
 * after clearing mundane goals, then poll it on later ticks until it reports done and the stage
 * returns true. Orders from a scroll are kept in allStoredOrders, copied into ordersLeftToday when
 * work starts, and pruned as chests and the inventory show each quota met; craftedCounts is shared
 * with every CraftItemsAction. Only allStoredOrders is saved to and loaded from NBT.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;
import com.ixmevex.ccm.modgoals.Regular.CheckFurnaceAction;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.CraftItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.modgoals.Regular.UseFurnaceAction;
import com.ixmevex.ccm.util.Jobs.ChefRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds all of this job's state in instance fields; tick is the only entry point that advances it,
 * and setOrdersFromScroll, saveToNBT and loadFromNBT change or persist the order list from outside
 * the tick loop.
 */
public class Chef implements CompanionJob {

    private final static boolean DEBUG_DISABLE_LEISURE = true;
    private static final boolean DEBUG = false;

    /**
     * Takes a format string and arguments and does nothing with them, so no log call in the class
     * changes behaviour, and the string concatenation in some calls is still evaluated.
     */
    private static void log(String fmt, Object... args) {}

    // jobs relevant data
    private final List<BlockPos> furnaces = new ArrayList<>();
    /**
     * Cleared at every early-morning tick before the furnace rescan and again at night.
     */
    boolean hasScannedArea = false;
    /**
     * Stops doTickWork. It is set when no furnaces are found, when no storage chests exist, when
     * every order is fulfilled, and on each night tick. It is cleared only in the early-morning
     * block of tick.
     */
    boolean doneForTheDay = false;
    /**
     * Becomes true once the companion is close enough to the working-area start. It is cleared at
     * night, which lets the early-morning reset block run again.
     */
    boolean startedWorking = false;
    /**
     * Marks that the companion's inventory was emptied or delivered before bed. doTickSleep only
     * sends the companion home once this is true.
     */
    private boolean droppedLeftovers = false; // all items that are finished are put into the dumping chest / inventory

    // state machine work + orders relevant data
    private enum State {
        /**
         * Stages normally run top to bottom. PICKUP_INGREDIENTS skips COOK_ITEMS when no remaining
         * order has cooked food. STOCK_CHEST either ends the day or goes to WAIT_FOR_ORDERS, and
         * WAIT_FOR_ORDERS loops back to INITIAL_FURNACE_COLLECT.
         */
        INITIAL_FURNACE_COLLECT, // collect leftover items from furnace
        INSPECT_CHESTS, // inspect chests if the work was already done, skip them
        PICKUP_INGREDIENTS, // in here we take the materials based on the recipe we are crafting
        COOK_ITEMS, // in here we cook using the furnaces
        BAKE_RECIPE, // in here we gather all items according to their recipe in the workbench
        STOCK_CHEST, // store the crafted food in the delivery chest
        WAIT_FOR_ORDERS // wait a while before checking the orders again
    }
    /**
     * Only doTickWork and bakeRecipe change this field, and it is forced back to
     * INITIAL_FURNACE_COLLECT whenever the startup block of doTickWork finishes.
     */
    private State currentState = State.INITIAL_FURNACE_COLLECT;

    // orders given to the chef and the ones still open for today
    private final Queue<ChefOrder> allStoredOrders = new ConcurrentLinkedQueue<>();
    /**
     * Working copy for the current cycle. Stages remove orders from it once a chest or the
     * inventory shows their quota, so later stages only see unfinished work.
     */
    private final Queue<ChefOrder> ordersLeftToday = new ConcurrentLinkedQueue<>();
    private boolean ordersInitialized = false;
    /**
     * Counts ticks spent in WAIT_FOR_ORDERS and is set back to zero whenever that state is
     * entered.
     */
    private int waitTimer = 0;
    /**
     * Starts at 600 ticks (20 × 30). cookItems overwrites it with a value based on furnace load,
     * and the startup block of doTickWork sets it back to 600 when it initializes orders.
     */
    private static int WAIT_TIME_TICKS = 20 * 30;
    private static final int DEFAULT_WAIT_TIME_TICKS = 20 * 30;
    /**
     * Units crafted per recipe custom name in this cycle. The same map is passed to each
     * CraftItemsAction, and bakeRecipe reads it to decide whether an order's quota is met.
     */
    private final Map<String, Integer> craftedCounts = new HashMap<>();

    public Chef(){}

    /**
     * Per-tick driver. It resets daily state in the early morning, runs work unless the day is
     * done, and always runs the sleep routine during night hours.
     */
    @Override
    public void tick(CompanionPlayer companion) {
        // The time used is m_46468_() modulo 24000. For example, a value of 25500 becomes 1500,
        // which falls below 3000 and counts as early morning.
        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000 < 3000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 6000 && timeOfDay < 12000;
        // Night covers 13000 up to 22999 of the 24000 cycle. Early morning (0–2999) and night
        // never overlap, so the reset block and the night block never run on the same tick.
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;

        // Runs on every early-morning tick until work actually starts, because startedWorking
        // stays false until the companion reaches the working area.
        if (isEarlyMorning && !startedWorking) { // start of new day
            // When m_5803_ reports true, mundane goals are cleared before m_5796_ is called, so no
            // leftover goal keeps running once the companion is released.
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_(); // no sleeping over multiple days
            }
            doneForTheDay = false;
            droppedLeftovers = false;
            hasScannedArea = false;
            // Allows doTickSleep to check the furnaces once again on the coming night.
            checkedFurnacesForNight = false;

            // scan the working area for furnaces once per day
            if (!hasScannedArea) {
                scanWorkingAreaForFurnaces(companion);
                hasScannedArea = true;
            }
        }

        if (doneForTheDay && isNight) {
            // leisure and sleeping
            if (!isNight) {
                log("Running doTickLeisure");
                doTickLeisure(companion);
            }
        } else {
            // This branch is taken whenever it is not night or the day is not yet done. doTickWork
            // itself returns at once after doneForTheDay is set. On the first night tick of an
            // unfinished day, work still ticks once before the night block below marks the day
            // done.
            doTickWork(companion);
        }

        // Each night tick sets doneForTheDay and clears startedWorking, hasScannedArea and
        // ordersInitialized. This means the next morning starts with a fresh scan, walk and order
        // copy.
        if (isNight) {
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedWorking = false;
            hasScannedArea = false;
            ordersInitialized = false;
            doTickSleep(companion);
        }
    }

    /**
     * Runs one step of the work day. A startup block first makes sure furnaces are known,
     * complains if there are no orders, and walks to the work area. Only then does the switch call
     * the method for the current stage, and a true result from that method moves currentState on.
     */
    public void doTickWork(CompanionPlayer companion) {
        if (doneForTheDay) {
            return;
        }
        // make sure to set free from sleep
        if (companion.m_5803_()) {
            companion.m_5796_();
        }

        // The startup block repeats every tick until goToWorkAreaIfNeeded returns true. The stage
        // switch below is skipped during that time because startedWorking is still false.
        if (!startedWorking) {
            // scan for following
            if (furnaces.isEmpty()) {
                // Rescans only when the list is empty, so furnaces found in the morning scan are
                // kept.
                scanWorkingAreaForFurnaces(companion);
            }
            // The complaint does not stop the walk to the work area. goComplain registers its
            // petition goal only once, so calling it on every tick does not stack goals.
            if (allStoredOrders.isEmpty()) {
                log("allStoredOrders empty, going to complain");
                goComplain(companion, "My lord, please give me any order of what to to cook. ");
            }
            // A false result means the companion is still walking or has no working-area start, so
            // this tick ends without running any stage.
            if (!goToWorkAreaIfNeeded(companion)) {
                return;
            } else {
                startedWorking = true;

                // need to initialize daily orders once we start working both on a reload or (if companion is disturbed during the day and respawns on the working location)
                if (!ordersInitialized){
                    log("Initializing daily orders.");
                    initializeDailyOrders(companion);
                    waitTimer = 0;
                    WAIT_TIME_TICKS = 20 * 30; // set to default
                    ordersInitialized = true;
                    log("ordersLeftToday initialized. Total orders: %d", ordersLeftToday.size());
                }
                // start the workin day with the first stage
                if (currentState != State.INITIAL_FURNACE_COLLECT){
                    currentState = State.INITIAL_FURNACE_COLLECT;
                }
            }
        }

        if (startedWorking) {

            Level world = companion.m_9236_();

            // Each case calls its stage method, and only a true return advances currentState. Most
            // stage methods return false while their registered action is still running, so the
            // same case is retried on the next tick.
            switch (currentState) {
                case INITIAL_FURNACE_COLLECT:
                    if (checkFurnacesForOldFood(companion)) {
                        currentState = State.INSPECT_CHESTS;
                        log("Entering INSPECT_CHESTS state.");
                    }
                    break;
                case INSPECT_CHESTS:
                    if (inspectChestsForRecipes(companion)) {
                        currentState = State.PICKUP_INGREDIENTS;
                        log("Entering PICKUP_INGREDIENTS state.");
                    }
                    break;
                case PICKUP_INGREDIENTS:
                    if (pickupRequiredItems(companion, world)) {
                        // The choice is based on the orders still open after pickup. For each
                        // order, the stack from getCookedFood() is tested with m_41619_; if any
                        // order's stack fails that test, the cooking stage runs.
                        if (ordersLeftToday.stream().anyMatch(order -> !order.recipe.getCookedFood().m_41619_())) {
                            currentState = State.COOK_ITEMS;
                            log("Entering COOK_ITEMS state.");
                        } else {
                            currentState = State.BAKE_RECIPE;
                            log("Entering BAKE_RECIPE state.");
                        }
                    }
                    break;
                case COOK_ITEMS:
                    if (cookItems(companion, world)) {
                        currentState = State.BAKE_RECIPE;
                        log("Entering BAKE_RECIPE state.");
                    }
                    break;
                case BAKE_RECIPE:
                    if (bakeRecipe(companion, world)) {
                        currentState = State.STOCK_CHEST;
                        log("Entering STOCK_CHEST state.");
                    }
                    break;
                case STOCK_CHEST:
                    // A true return means delivery finished or was skipped. The next step depends
                    // on whether any orders survived the earlier pruning.
                    if (stockDeliveryChest(companion)) {
                        if (!ordersLeftToday.isEmpty()) {
                            log("Finished stocking. Found more ordersLeftToday. Entering WAIT_FOR_ORDERS state");
                            currentState = State.WAIT_FOR_ORDERS;
                            waitTimer = 0;
                        } else {
                            log("All orders fulfilled for the day. Quitting early.");
                            // This ends the day early. Goals are cleared and dropLeftovers
                            // registers its first delivery goal. The method then returns, and
                            // doTickWork stops working from the next tick on because doneForTheDay
                            // is set.
                            doneForTheDay = true;
                            MobTickManager.clearMundaneGoals(companion);
                            dropLeftovers(companion);
                            return;
                        }
                    }
                    break;
                case WAIT_FOR_ORDERS:
                    // Advances by one per tick. With the default of 600 the wait lasts 600 ticks;
                    // after cookItems sets, for example, 2100, it lasts 2100 ticks.
                    waitTimer++;
                    if (waitTimer >= WAIT_TIME_TICKS) {
                        log("Wait time is over. Re-initializing orders and returning to INITIAL_FURNACE_COLLECT state.");
                        // Clearing ordersInitialized here does not re-run the copy in the startup
                        // block, because startedWorking stays true. The cycle restarts with
                        // whatever ordersLeftToday still holds.
                        ordersInitialized = false;
                        currentState = State.INITIAL_FURNACE_COLLECT;
                    }
                    break;
            }
        }
    }

    /**
     * Fills ordersLeftToday with the same ChefOrder objects that allStoredOrders holds, not
     * copies, and zeroes craftedCounts so quotas are measured from the start of this cycle.
     */
    private void initializeDailyOrders(CompanionPlayer companion) {
        ordersLeftToday.clear();
        ordersLeftToday.addAll(allStoredOrders);
        craftedCounts.clear();
        log("Created ordersLeftToday. List: " + ordersLeftToday);
    }

    /**
     * Empties the furnaces of old output through a CheckFurnaceAction. It returns true at once if
     * there are no furnaces, setting doneForTheDay. Otherwise it registers the action once and
     * returns true only after that action reports isDone; doTickSleep relies on the same return
     * value before bed.
     */
    private boolean checkFurnacesForOldFood(CompanionPlayer companion) {
        if (furnaces.isEmpty()) {
            log("Furnace list is empty. Going home for today");
            doneForTheDay = true;
            return true;
        }

        // register the work action if not present, else check if done
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof CheckFurnaceAction);
        if (!alreadyRegistered) {
            log("No CheckFurnaceAction registered. Creating a new one to pick up old cooked items.");
            MobTickManager.clearMundaneGoals(companion);
            // The furnaces list itself is handed to the action, so a later rescan that clears and
            // refills the list changes what an action still running would see.
            MobTickManager.register(companion, new CheckFurnaceAction(2, furnaces, 0.6, true, companion));
        }

        Optional<CheckFurnaceAction> maybeCheckFurnace = MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof CheckFurnaceAction)
                .map(g -> (CheckFurnaceAction) g)
                .findFirst();

        // A missing action counts as not finished. On the next call alreadyRegistered is false, so
        // the action is registered again rather than the stage being skipped.
        boolean finishedChecking = maybeCheckFurnace
                .map(CheckFurnaceAction::isDone)
                .orElse(false);

        if (finishedChecking) {
            MobTickManager.clearMundaneGoals(companion);
            log("Finished clearing furnaces of old food.");
            return true;
        }

        return false; // Wait for the goal to finish
    }

    /**
     * Fills furnaces with every position in the working-area box whose block entity is a
     * FurnaceBlockEntity. If either corner is null it returns with the list left as it was.
     */
    private void scanWorkingAreaForFurnaces(CompanionPlayer companion) {
        if (companion.getWorkingAreaStart() == null || companion.getWorkingAreaEnd() == null) {
            log("Working area not set, cannot scan for furnaces.");
            return;
        }

        log("Scanning working area for furnaces.");
        // Clearing first keeps repeated scans, one per early-morning tick, from adding the same
        // position twice.
        furnaces.clear(); // Clear the list before scanning
        Level level = companion.m_9236_();
        BlockPos start = companion.getWorkingAreaStart();
        BlockPos end = companion.getWorkingAreaEnd();

        // Corners may be given in any order. For example, start (10,64,5) and end (2,60,9) give
        // min (2,60,5) and max (10,64,9), and the inclusive loops then visit 9 × 5 × 5 = 225
        // positions.
        BlockPos min = new BlockPos(Math.min(start.m_123341_(), end.m_123341_()), Math.min(start.m_123342_(), end.m_123342_()), Math.min(start.m_123343_(), end.m_123343_()));
        BlockPos max = new BlockPos(Math.max(start.m_123341_(), end.m_123341_()), Math.max(start.m_123342_(), end.m_123342_()), Math.max(start.m_123343_(), end.m_123343_()));

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockEntity be = level.m_7702_(pos);
                    if (be instanceof FurnaceBlockEntity) {
                        furnaces.add(pos);
                        log("Found a furnace at " + pos.m_123344_());
                    }
                }
            }
        }
        log("Finished scanning. Found " + furnaces.size() + " furnaces.");
    }

    /**
     * Drops today's orders whose finished product is already stored, so the chef does not cook
     * beyond the quota. It always returns true, and it ends the day instead when no dumping or
     * collection chest is assigned.
     */
    private boolean inspectChestsForRecipes(CompanionPlayer companion) {
        if (ordersLeftToday.isEmpty()) {
            log("Nothing to inspect! ordersLeftToday was empty. Skipping.");
            return true;
        }

        List<Chef.ChefOrder> fulfilledOrders = new ArrayList<>();

        // combine dumping and collection chests, so we inspect both
        Set<BlockPos> allStorageChests = new HashSet<>();
        // Collecting positions into a HashSet first means a chest listed as both dumping and
        // collection is inspected only once.
        allStorageChests.addAll(companion.getDumpingContainerPositions());
        allStorageChests.addAll(companion.getCollectionContainerPositions());

        List<BlockPos> storageChests = new ArrayList<>(allStorageChests);

        if (storageChests.isEmpty()) { // no chests of either kind
            log("No storage chests defined. Skipping chest inspection.");
            goComplain(companion, "My lord, I have no chests to collect my ingredients from. Please assign them using the collection scroll, then I will resume tomorrow");
            doneForTheDay = true;
            return true;
        }

        log("Inspecting %d delivery and collection chests for pre-made recipes (to avoid producing more than quota)", storageChests.size());

        for (BlockPos chestPos : storageChests) {
            Level level = companion.m_9236_();
            BlockState chestState = level.m_8055_(chestPos);
            BlockEntity be = level.m_7702_(chestPos);

            // Only chest block entities are read, and positions holding any other block are
            // ignored.
            if (be instanceof ChestBlockEntity chestBE) {
                // Find which container to use (single or double)
                Container container;
                // For a half of a double chest, the other half is found one block away in the
                // direction given by ChestBlock.m_51584_. If that neighbour is not a chest, only
                // this half is read.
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

                // check each order we have for today
                for (ChefOrder order : ordersLeftToday) {
                    // The count starts at zero for each chest and order, so a quota is only seen
                    // as fulfilled when a single chest, or a single double-chest pair, holds
                    // enough on its own.
                    int countInChest = 0;
                    ItemStack targetStack = order.recipe.getResult().m_41777_();
                    String customName = order.recipe.getCustomName();

                    // loop throught the contents of the combined container
                    for (int i = 0; i < container.m_6643_(); i++) {
                        // A stack counts only if its item matches the recipe result. With a custom
                        // name it must also pass m_41788_ and have exactly that hover name;
                        // without one it must fail m_41788_. For example, an order named "Stew"
                        // does not count unnamed stacks of the same item.
                        ItemStack stack = container.m_8020_(i);

                        if (stack.m_41720_() == targetStack.m_41720_()) {
                            if (customName != null) {
                                // Check if the item has a custom name tag that matches
                                if (stack.m_41788_() && stack.m_41786_().getString().equals(customName)) {
                                    countInChest += stack.m_41613_();
                                }
                            } else {
                                // Check if it's a generic item without a display name
                                if (!stack.m_41788_()) {
                                    countInChest += stack.m_41613_();
                                }
                            }
                        }
                    }
                    // While get_isFeasting() is true, no order is marked fulfilled, so every order
                    // goes on to be cooked whatever is stored.
                    if (!companion.get_isFeasting()) { //if we are cooking a feast we want to cook a lot of food even if the quota is full
                        if (countInChest >= order.amountToMake) {
                            log("Order for '%s' quota is fulfilled! Marking for removal. Found %d items.", customName, countInChest);
                            // The same order can be added once per chest that meets the quota. The
                            // later removeAll still removes it only once, since it is a single
                            // object.
                            fulfilledOrders.add(order);
                        }
                        log("Order for '%s' is being checked. Found %d items in chest, quota is %d.", customName, countInChest, order.amountToMake);
                    }
                }
            }
        }

        // Remove all fulfilled orders from the list for this session, because we already have it (if has been crafted manually and we dont wanne craft too much)
        ordersLeftToday.removeAll(fulfilledOrders);
        // Removal waits until every chest has been read, so each chest is checked against the same
        // set of orders.
        log("Finished inspecting all chests. Total orders to process after inventories check: %d", ordersLeftToday.size());

        return true; // ALWAYS return true, as we're done checking all our chests.
    }

    /**
     * Works out which ingredients and how much fuel are still missing for the open orders, then
     * registers a single CollectSpecificItemsAction to fetch them. It returns true when nothing is
     * missing or once that action reports it has finished collecting, and false while it is still
     * running.
     */
    private boolean pickupRequiredItems(CompanionPlayer companion, Level world) {
        log("pickupRequiredItems called. Current state: " + currentState);

        // First drops orders the inventory already satisfies, counting only stacks whose item and
        // tag both match the recipe result.
        ordersLeftToday.removeIf(queuedOrder -> {
            int productCount = getCompanionItemCountFromSameNBT(companion, queuedOrder.recipe.getResult());
            log("[DEBUG] Checking if order fulfilled: %s, currentProductCount=%d, amountToMake=%d",
                    queuedOrder.recipe.getCustomName(), productCount, queuedOrder.amountToMake);
            return productCount >= queuedOrder.amountToMake;
        });

        if (ordersLeftToday.isEmpty()) {
            log("All orders fulfilled. Nothing to collect. Proceeding to BAKE.");
            MobTickManager.clearMundaneGoals(companion);
            return true;
        }

        Map<Item, Integer> itemsToCollect = new HashMap<>();
        boolean needsCooking = false;

        Map<Item, Integer> totalRawNeeded = new HashMap<>();
        Map<Item, Integer> totalCookedNeeded = new HashMap<>();

        // Gather quotas
        for (ChefOrder order : ordersLeftToday) {

            int currentProductCount = getCompanionItemCountFromSameNBT(companion, order.recipe.getResult());
            // Only the shortfall is crafted, rounded up to whole crafts. For example, amountToMake
            // 10, 3 carried and resultAmount 4 give ceil(7 / 4) = 2 crafts.
            int craftsNeeded = (int) Math.ceil((double)(order.amountToMake - currentProductCount) / order.recipe.getResultAmount());

            log("[DEBUG] Order: %s", order.recipe.getCustomName());
            log("[DEBUG] Current product count: %d", currentProductCount);
            log("[DEBUG] Amount to make: %d", order.amountToMake);
            log("[DEBUG] Result amount per craft: %d", order.recipe.getResultAmount());
            log("[DEBUG] Crafts needed: %d", craftsNeeded);

            for (Map.Entry<Item, Integer> raw : order.recipe.getRawIngredients().entrySet()) {
                int addedRaw = raw.getValue() * craftsNeeded;
                // Totals are merged per item across all orders, so two recipes that both use the
                // same raw item add to one requirement.
                totalRawNeeded.merge(raw.getKey(), addedRaw, Integer::sum);
                log("[DEBUG] Adding raw ingredient: %s, per craft=%d, total added=%d, running total=%d",
                        raw.getKey().m_5524_(), raw.getValue(), addedRaw, totalRawNeeded.get(raw.getKey()));
            }

            for (Map.Entry<Item, Integer> cooked : order.recipe.getCookedIngredients().entrySet()) {
                // Any order with at least one cooked ingredient makes the pickup include fuel for
                // the furnaces.
                needsCooking = true;
                int addedCooked = cooked.getValue() * craftsNeeded;
                totalCookedNeeded.merge(cooked.getKey(), addedCooked, Integer::sum);
                log("[DEBUG] Adding cooked ingredient: %s, per craft=%d, total added=%d, running total=%d",
                        cooked.getKey().m_5524_(), cooked.getValue(), addedCooked, totalCookedNeeded.get(cooked.getKey()));
            }
        }
        // check how much of each ingredient we need
        for (Map.Entry<Item, Integer> entry : totalRawNeeded.entrySet()) {
            // Matches by item type only, so tagged and untagged stacks of the raw item both count
            // towards the need.
            int currentCount = getCompanionItemCount(companion, entry.getKey());
            int missing = Math.max(0, entry.getValue() - currentCount);

            log("[DEBUG] RAW Item: %s, total needed=%d, already has=%d, missing=%d",
                    entry.getKey().m_5524_(), entry.getValue(), currentCount, missing);

            if (missing > 0) {
                itemsToCollect.put(entry.getKey(), missing);
            }
        }

        for (Map.Entry<Item, Integer> entry : totalCookedNeeded.entrySet()) {
            int alreadyHasCooked = getCompanionItemCount(companion, entry.getKey());
            int missingCooked = Math.max(0, entry.getValue() - alreadyHasCooked);

            log("[DEBUG] COOKED Item: %s, total needed=%d, already has=%d, missingCooked=%d",
                    entry.getKey().m_5524_(), entry.getValue(), alreadyHasCooked, missingCooked);

            if (missingCooked > 0) {
                // Missing cooked items are turned into a need for their smelting input, one raw
                // item per missing cooked item, because the code compares the two counts directly.
                ItemStack rawVersion = findRawVersion(entry.getKey(), world.m_7465_());
                if (!rawVersion.m_41619_()) {
                    Item rawItem = rawVersion.m_41720_();
                    int alreadyCountedRaw = itemsToCollect.getOrDefault(rawItem, 0);
                    int alreadyHasRaw = getCompanionItemCount(companion, rawItem);

                    // Raw stock already carried or already requested is subtracted once, using
                    // whichever is larger. For example, 5 missing cooked, 2 carried raw and 3
                    // already requested as raw give 5 − 3 = 2 more raw items.
                    int missingRaw = Math.max(0, missingCooked - Math.max(alreadyHasRaw, alreadyCountedRaw));

                    log("[DEBUG] Corresponding RAW Item: %s, already has=%d, already counted=%d, missingRaw=%d",
                            rawItem.m_5524_(), alreadyHasRaw, alreadyCountedRaw, missingRaw);

                    if (missingRaw > 0) {
                        itemsToCollect.merge(rawItem, missingRaw, Integer::sum);
                    }
                } else {
                    log("[DEBUG] Could not find raw version for cooked item: %s", entry.getKey().m_5524_());
                }
            }
        }

        // charcoal stuff
        if (needsCooking) {
            // Fuel is Items.f_42414_ at 8 per furnace. With 3 furnaces and 10 already carried, 24
            // − 10 = 14 are requested.
            Item charcoal = Items.f_42414_;
            int numFurnaces = furnaces.size();
            int charcoalNeeded = numFurnaces * 8;
            int currentCharcoal = getCompanionItemCount(companion, charcoal);
            int neededCharcoal = Math.max(0, charcoalNeeded - currentCharcoal);
            if (neededCharcoal > 0) {
                itemsToCollect.merge(charcoal, neededCharcoal, Integer::sum);
                log("[DEBUG] Charcoal needed: %d", neededCharcoal);
            }
        }

        if (!itemsToCollect.isEmpty()) {
            log("[DEBUG] Final items to collect: " + itemsToCollect);

            // collect what is missing unless a collect action is already running; once it has finished, go on with what was found
            boolean alreadyRegistered = MobTickManager.contains(companion,
                    goal -> goal instanceof CollectSpecificItemsAction);
            // While a collect action is registered but not yet finished, neither branch below
            // applies, so the method falls through to return false and the stage waits.
            if (!alreadyRegistered) {
                MobTickManager.clearMundaneGoals(companion);
                List<ItemRequest> requests = new ArrayList<>();
                // Each request asks for the total amount to hold after collection, meaning what is
                // carried now plus what is missing, rather than only the difference.
                itemsToCollect.forEach((item, missing) -> requests.add(ItemRequest.exactly(stack -> stack.m_150930_(item), getCompanionItemCount(companion, item) + missing)));
                MobTickManager.register(companion, new CollectSpecificItemsAction(2, requests));
            } else if (MobTickManager.contains(companion, goal -> goal instanceof CollectSpecificItemsAction collect && collect.hasFinishedCollection())) {
                MobTickManager.clearMundaneGoals(companion);
                return true;
            }
            return false;
        } else {
            log("All ingredients and charcoal collected. Moving to the next state.");
            MobTickManager.clearMundaneGoals(companion);
            return true;
        }
    }

    /**
     * Adds up the stack sizes of every inventory slot holding this item, ignoring tags and names.
     */
    private int getCompanionItemCount(CompanionPlayer companion, Item item) {
        int count = 0;
        for (int slot = 0; slot < companion.getInventory().m_6643_(); slot++) {
            ItemStack stack = companion.getInventory().m_8020_(slot);
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Works out how many of each raw item to smelt from what the companion carries, then registers
     * one UseFurnaceAction and derives WAIT_TIME_TICKS from the heaviest furnace load. It returns
     * true when there are no furnaces, nothing to cook, or the action is done or missing.
     */
    public boolean cookItems(CompanionPlayer companion, Level world) {
        if (furnaces.isEmpty()) {
            log("No furnaces to use. Skipping cookItems state.");
            MobTickManager.clearMundaneGoals(companion);
            return true;
        }

        // work out how many raw items we can cook from what we carry
        Map<Item, Integer> itemsToCook = new HashMap<>();
        for (ChefOrder order : ordersLeftToday) {
            for (Map.Entry<Item, Integer> cookedEntry : order.recipe.getCookedIngredients().entrySet()) {
                Item cookedItem = cookedEntry.getKey();
                // This uses the full amountToMake, not the crafts still needed after pickup. For
                // example, 2 cooked per craft and amountToMake 5 give 10 needed.
                int amountNeeded = cookedEntry.getValue() * order.amountToMake;

                Optional<SmeltingRecipe> smeltingRecipe = order.recipe.findSmeltingRecipe(new ItemStack(cookedItem), world);
                if (smeltingRecipe.isPresent()) {
                    // The raw item is the first item of the first ingredient of the smelting
                    // recipe that getSmeltingRecipe returns.
                    Item rawItem = smeltingRecipe.get().m_7527_().get(0).m_43908_()[0].m_41720_();
                    int currentRawCount = getCompanionItemCount(companion, rawItem);
                    int currentCookedCount = getCompanionItemCount(companion, cookedItem);

                    if (currentCookedCount < amountNeeded) {
                        // Cooking is capped by the raw items carried. For example, needing 10
                        // while carrying 4 cooked and 3 raw gives min(3, 6) = 3 to cook.
                        int amountToCook = Math.min(currentRawCount, amountNeeded - currentCookedCount);
                        if (amountToCook > 0) {
                            itemsToCook.merge(rawItem, amountToCook, Integer::sum);
                        }
                    }
                }
            }
        }

        if (itemsToCook.isEmpty()) {
            log("No items to cook. Moving to BAKE_RECIPE.");
            MobTickManager.clearMundaneGoals(companion);
            return true;
        }

        int totalCharcoal = getCompanionItemCount(companion, Items.f_42414_);

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UseFurnaceAction);
        // The furnace split and wait time are only computed when the action is registered, so they
        // reflect the amounts seen on that first tick.
        if (!alreadyRegistered) {
            MobTickManager.clearMundaneGoals(companion);

            // calculate wait time based on the total items
            int maxItemsInAnyFurnace = 0;
            int furnacesAssigned = 0;

            // First, distribute a minimum of furnaces to each item type
            for (Map.Entry<Item, Integer> entry : itemsToCook.entrySet()) {
                // Each type under 8 items takes one furnace. Larger types share the furnaces still
                // free, in proportion to the sum of all types with 8 or more. The HashMap
                // iteration order decides which type is handled first.
                int totalItemsOfType = entry.getValue();
                if (totalItemsOfType > 0) {
                    if (totalItemsOfType < 8) {
                        // Small stacks that will fit in one full furnace
                        maxItemsInAnyFurnace = Math.max(maxItemsInAnyFurnace, totalItemsOfType);
                        furnacesAssigned++;
                    } else {
                        // Larger stacks that need to be distributed proportionally
                        int furnacesAvailable = furnaces.size() - furnacesAssigned;
                        // For example, with 4 furnaces and {A:3, B:20, C:10}, taking A first uses
                        // 1 furnace. B then gets ceil(20 / 30 × 3) = 2 furnaces holding 10 each,
                        // and C gets ceil(10 / 30 × 1) = 1 furnace holding 10, so the largest load
                        // is 10.
                        int remainingItems = itemsToCook.values().stream().filter(count -> count >= 8).mapToInt(Integer::intValue).sum();

                        int proportionalFurnaces = (int) Math.ceil((double) totalItemsOfType / remainingItems * furnacesAvailable);
                        // When no furnaces are left free, the ceil gives 0 or less and this raises
                        // it to one, so the division below never divides by zero.
                        proportionalFurnaces = Math.max(1, proportionalFurnaces); // Ensure at least one furnace

                        int itemsPerFurnace = totalItemsOfType / proportionalFurnaces;
                        int itemsRemainder = totalItemsOfType % proportionalFurnaces;

                        maxItemsInAnyFurnace = Math.max(maxItemsInAnyFurnace, itemsPerFurnace + (itemsRemainder > 0 ? 1 : 0));
                        furnacesAssigned += proportionalFurnaces;
                    }
                }
            }

            final int COOKING_TICKS_PER_ITEM = 200;
            final int BUFFER_TICKS = 100;

            // Continuing the example, 10 × 200 + 100 = 2100 ticks. This value is then used by
            // WAIT_FOR_ORDERS, not by this stage.
            WAIT_TIME_TICKS = (maxItemsInAnyFurnace * COOKING_TICKS_PER_ITEM) + BUFFER_TICKS;
            log("Calculated WAIT_TIME_TICKS based on max items in furnace: %d", WAIT_TIME_TICKS);

            MobTickManager.register(companion, new UseFurnaceAction(2, furnaces, itemsToCook, totalCharcoal, 0.6));
        }

        Optional<UseFurnaceAction> maybeUseFurnace = MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof UseFurnaceAction)
                .map(g -> (UseFurnaceAction) g)
                .findFirst();

        // Unlike the furnace check, a missing action counts as finished here, so the stage moves
        // on instead of registering the action again.
        boolean finishedCooking = maybeUseFurnace.map(UseFurnaceAction::isDone).orElse(true);

        if (finishedCooking) {
            log("Finished with furnaces. Moving to BAKE_RECIPE.");
            MobTickManager.clearMundaneGoals(companion);
            return true;
        } else {
            log("Still busy with furnaces. Waiting for the goal to finish.");
            return false;
        }
    }

    /**
     * Returns a stack of the input of the first smelting recipe, in m_44051_ order, whose result
     * item equals cookedItem. It returns the empty stack when there is no such recipe or the
     * recipe has no ingredient items.
     */
    private ItemStack findRawVersion(Item cookedItem, RecipeManager recipeManager) {
        log("Attempting to find raw version for cooked item: %s", ForgeRegistries.ITEMS.getKey(cookedItem));
        if (cookedItem == null || recipeManager == null) {
            log("findRawVersion: cookedItem or recipeManager is null. Returning empty ItemStack.");
            return ItemStack.f_41583_;
        }
        Optional<SmeltingRecipe> smeltingRecipe = recipeManager.m_44051_().stream()
                .filter(candidate -> {
                    boolean isSmeltingRecipe = candidate instanceof SmeltingRecipe;
                    if (isSmeltingRecipe) {
                        ItemStack resultStack = ((SmeltingRecipe) candidate).m_8043_(null);
                        boolean isMatch = resultStack != null && resultStack.m_41720_() == cookedItem;
                        return isMatch;
                    }
                    return false;
                })
                .map(candidate -> (SmeltingRecipe) candidate)
                .findFirst();

        if (smeltingRecipe.isPresent()) {
            SmeltingRecipe recipe = smeltingRecipe.get();
            if (!recipe.m_7527_().isEmpty()) {
                Ingredient ingredient = recipe.m_7527_().get(0);
                if (ingredient.m_43908_().length > 0) {
                    ItemStack rawVersion = ingredient.m_43908_()[0];
                    log("Found smelting recipe. Raw version is: %s", ForgeRegistries.ITEMS.getKey(rawVersion.m_41720_()));
                    return rawVersion;
                }
            }
        }

        log("No smelting recipe found for %s. Returning empty ItemStack.", ForgeRegistries.ITEMS.getKey(cookedItem));
        return ItemStack.f_41583_;
    }

    /**
     * Holds orders whose craft action ended short of quota. They stay out of ordersLeftToday until
     * it empties, so other orders get a turn first.
     */
    private final Queue<Chef.ChefOrder> carriedOverOrders = new ConcurrentLinkedQueue<>();

    /**
     * Runs crafting one order at a time. If a CraftItemsAction exists, the method waits for it and
     * then settles that order. Otherwise it prunes orders that met their quota, restores
     * carried-over orders if nothing else is left, and starts a craft for the first order with
     * enough ingredients for one batch. If none can start, it switches to WAIT_FOR_ORDERS.
     */
    private boolean bakeRecipe(CompanionPlayer companion, Level world) {

        Optional<CraftItemsAction> maybeCraftAction = MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof CraftItemsAction)
                .map(g -> (CraftItemsAction) g)
                .findFirst();

        if (maybeCraftAction.isPresent()) {
            CraftItemsAction currentAction = maybeCraftAction.get();

            // When done, the goal is cleared and false is returned, so the next tick skips this
            // block and looks for the next order to start.
            if (currentAction.isDone()) {
                MobTickManager.clearMundaneGoals(companion);
                Chef.ChefOrder order = currentAction.getOrder();

                int totalCrafted = craftedCounts.getOrDefault(order.recipe.getCustomName(), 0);

                if (totalCrafted >= order.amountToMake) {
                    //   everything was crafted
                        log("Cleanly removed order for '%s'. Successfully crafted the quota of %d items.", order.recipe.getCustomName(), order.amountToMake);
                } else {
                    // the order is still not complete (not enough ingredients).
                    log("Order '%s' could not be fully completed. Crafted %d out of %d. Carrying it over to the next cycle.", order.customName, totalCrafted, order.amountToMake);
                    // The order stays unfinished but is moved out of the active queue, so the loop
                    // below cannot pick it again straight away.
                    ordersLeftToday.remove(order); // Remove it from the current queue.
                    carriedOverOrders.add(order); // Add it to the carried-over queue.
                }
                return false;
            } else {
                log("Still busy with a crafting action. Waiting for the goal to finish.");
                return false;
            }
        }

        // remove orders where we have crafted the quota
        ordersLeftToday.removeIf(queuedOrder -> {
            // Orders are keyed by custom name in craftedCounts, so two orders with the same name
            // share one count.
            int craftedSoFar = craftedCounts.getOrDefault(queuedOrder.recipe.getCustomName(), 0);
            return craftedSoFar >= queuedOrder.amountToMake;
        });

        // if there aren't any new orders but there are carried over ones, move them back to the active queue
        if (ordersLeftToday.isEmpty() && !carriedOverOrders.isEmpty()) {
            log("Orders left in carried-over queue. Re-adding to ordersLeftToday.");
            ordersLeftToday.addAll(carriedOverOrders);
            carriedOverOrders.clear();
        }

        for (Chef.ChefOrder order : ordersLeftToday) {
            int totalOrdered = order.amountToMake;
            int currentlyCrafted = craftedCounts.getOrDefault(order.recipe.getCustomName(), 0);
            int remainingToCraft = totalOrdered - currentlyCrafted;

            // Only the first order that still needs units and has the ingredients for one batch is
            // started. The rest wait for later ticks, one CraftItemsAction at a time.
            if (remainingToCraft > 0 && hasAllIngredientsForOneBatch(companion, order.recipe)) {
                log("Found an order for '%s'. Starting a new CraftItemsAction.", order.customName);
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new CraftItemsAction(2, order, 0.6, craftedCounts));
                return false;
            }
        }

        // This branch returns true, so doTickWork's assignment after the call moves the state on
        // to STOCK_CHEST. The other branch returns false, so the WAIT_FOR_ORDERS set here stands.
        if (ordersLeftToday.isEmpty()) {
            log("All orders fulfilled for the day. Transitioning to WAIT_FOR_ORDERS state.");
            log("WAIT TIME TICKS (in seconds): " + WAIT_TIME_TICKS / 20);
            waitTimer = 0;
            currentState = State.WAIT_FOR_ORDERS;
            return true;
        } else {
            log("Cannot start any new crafting goals. Transitioning to WAIT_FOR_ORDERS state to check for new items.");
            log("WAIT TIME TICKS (in seconds): " + WAIT_TIME_TICKS / 20);
            waitTimer = 0;
            currentState = State.WAIT_FOR_ORDERS;
            return false;
        }
    }

    /**
     * True only if the inventory holds at least the per-craft amount of every raw and every cooked
     * ingredient, counted by item type alone. A recipe with no ingredients of either kind passes.
     */
    private boolean hasAllIngredientsForOneBatch(CompanionPlayer companion, ChefRecipe recipe) {
        // check for each ingredient
        for (Map.Entry<Item, Integer> ingredient : recipe.getRawIngredients().entrySet()) {
            if (getCompanionItemCount(companion, ingredient.getKey()) < ingredient.getValue()) {
                log("Companion is missing raw ingredient: " + ingredient.getKey().m_5524_());
                return false;
            }
        }
        // now for cooked one if companion already has them
        for (Map.Entry<Item, Integer> ingredient : recipe.getCookedIngredients().entrySet()) {
            if (getCompanionItemCount(companion, ingredient.getKey()) < ingredient.getValue()) {
                log("Companion is missing cooked ingredient: " + ingredient.getKey().m_5524_());
                return false;
            }
        }
        return true;
    }

    /**
     * Delivers the carried items to the first dumping container through one
     * DeliverSpecificGoodsAction. It returns true when no chest is assigned, when nothing needs
     * delivering, or once delivery has finished or the action is missing.
     */
    private boolean stockDeliveryChest(CompanionPlayer companion) {
        List<BlockPos> deliveryChests = companion.getDumpingContainerPositions();

        if (deliveryChests.isEmpty()) {
            log("Cannot stock delivery chest: no delivery chest defined.");
            goComplain(companion, "My lord, I have no delivery chest assigned to stock with food.");
            // Returning true even without a chest lets the state machine go on rather than wait
            // forever.
            return true;
        }

        // Check if there are any items to deliver in the inventory
        boolean hasFoodToDeliver = false;
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            // Any non-empty stack outside the ItemTags.f_13160_ tag counts as something to
            // deliver, not only crafted items.
            if (!stack.m_41619_() && !stack.m_204117_(ItemTags.f_13160_)) {
                hasFoodToDeliver = true;
                break;
            }
        }

        if (!hasFoodToDeliver) {
            log("No crafted food in inventory to deliver. Stocking complete.");
            return true;
        }

        // only stock the first delivery chest
        List<BlockPos> firstDeliveryChestOnly = List.of(deliveryChests.get(0));

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof DeliverSpecificGoodsAction);
        if (!alreadyRegistered) {
            MobTickManager.clearMundaneGoals(companion);
            // deliver everything except ItemTags.f_13160_ items
            MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, ItemTags.f_13160_, 0.5, true, firstDeliveryChestOnly));
            log("Registered a goal to stock the first delivery chest with crafted food.");
        }

        Optional<DeliverSpecificGoodsAction> maybeDeliver = MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof DeliverSpecificGoodsAction)
                .map(g -> (DeliverSpecificGoodsAction) g)
                .findFirst();

        // A missing action is read as delivery finished.
        boolean finishedDelivering = maybeDeliver.map(DeliverSpecificGoodsAction::getIfFinishedDelivery).orElse(true);

        if (finishedDelivering) {
            MobTickManager.clearMundaneGoals(companion);
            log("Finished stocking the first delivery chest.");
            return true;
        } else {
            log("Still stocking the delivery chest. Waiting for the goal to finish.");
            return false;
        }
    }

    /**
     * Two-step clear-out after the orders are done. Items in ItemTags.f_13160_ go to the
     * collection containers first. Once that delivery reports finished, any item other than
     * Items.f_42414_ left in the inventory triggers a second delivery with no chest list. Each
     * call advances at most one step.
     */
    private void dropLeftovers(CompanionPlayer companion){
        if (companion.getWorkingAreaEnd() == null || companion.getWorkingAreaStart() == null) {
            log("Cannot drop leftovers: Working area not defined.");
            return;
        }

        List<BlockPos> charcoalCollectionChests = companion.getCollectionContainerPositions();
        List<BlockPos> deliveryChests = companion.getDumpingContainerPositions();

        // if there are no chests at all, we can't do anything
        if (charcoalCollectionChests.isEmpty() && deliveryChests.isEmpty()) {
            log("Cannot drop leftovers: No collection or delivery chests defined.");
            return;
        }

        // first, handle leftover charcoal
        // Goal 1: Deliver Charcoal to the charcoal collection chest.
        if (!MobTickManager.contains(companion, goal -> goal instanceof DeliverSpecificGoodsAction)) {
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, ItemTags.f_13160_, null, 0.5, true, charcoalCollectionChests));
            log("Registered a goal to drop off unused charcoal.");
        }

        Optional<DeliverSpecificGoodsAction> charcoalDeliveryGoal = MobTickManager.getGoals(companion).stream().filter(g -> g instanceof DeliverSpecificGoodsAction).map(g -> (DeliverSpecificGoodsAction) g).findFirst();
        // A missing action is read as delivered.
        boolean charcoalDelivered = charcoalDeliveryGoal.map(DeliverSpecificGoodsAction::getIfFinishedDelivery).orElse(true);

        if (charcoalDelivered) {
            MobTickManager.clearMundaneGoals(companion);
            // Goal 2: Deliver any remaining items to the regular delivery chest.
            // Check if there are any non-charcoal items left in the inventory.
            boolean hasOtherItems = false;
            for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
                ItemStack stack = companion.getInventory().m_8020_(i);
                if (!stack.m_41619_() && !stack.m_150930_(Items.f_42414_)) {
                    hasOtherItems = true;
                    break;
                }
            }
            if (hasOtherItems) {
                // Register a goal to deliver all other items to the general delivery chests.
                MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, null, 0.5, true));
                log("Registered a goal to drop off all other inventory items.");
            } else {
                log("No other items to drop off. Leftover delivery complete.");
            }
        }
    }

    /**
     * Counts only stacks that pass both ItemStack.m_41656_ and ItemStack.m_41728_ against the
     * target. Unlike getCompanionItemCount, differently tagged stacks of the same item do not
     * count.
     */
    private int getCompanionItemCountFromSameNBT(CompanionPlayer companion, ItemStack targetStack) {
        int count = 0;
        for (int slot = 0; slot < companion.getInventory().m_6643_(); slot++) {
            ItemStack stack = companion.getInventory().m_8020_(slot);
            if (ItemStack.m_41656_(stack, targetStack) && ItemStack.m_41728_(stack, targetStack)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Returns true at once if the inventory passes m_7983_. Otherwise it registers a general
     * delivery once and returns true only when that delivery reports finished or is missing.
     */
    private boolean storeUnused(CompanionPlayer companion, Level world) {
        if (!companion.getInventory().m_7983_()) {
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof DeliverSpecificGoodsAction);
            if (!alreadyRegistered) {
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, null, 0.5, true));
            }
            Optional<DeliverSpecificGoodsAction> maybeDelivery = MobTickManager.getGoals(companion).stream().filter(g -> g instanceof DeliverSpecificGoodsAction).map(g -> (DeliverSpecificGoodsAction) g).findFirst();

            boolean droppedOffItems = maybeDelivery.map(DeliverSpecificGoodsAction::getIfFinishedDelivery).orElse(true);
            if (droppedOffItems) {
                MobTickManager.clearMundaneGoals(companion);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the companion is within 2 blocks (squared distance 4) of the point
     * workingStart.m_252807_(). Otherwise it starts or polls a GoToWorkAreaAction aimed at that
     * start and returns false, including on the tick of arrival. A null start always gives false.
     */
    private boolean goToWorkAreaIfNeeded(CompanionPlayer companion) {
        BlockPos workingStart = companion.getWorkingAreaStart();
        BlockPos playerPos = companion.m_20183_();

        if (workingStart == null) {
            return false;
        }

        // Squared distance avoids a square root. For example, 3 blocks away gives 9, which is over
        // 4, so the companion walks.
        double distSq = playerPos.m_203193_(workingStart.m_252807_());

        if (distSq > 4.0) {
            // A walk action aimed at a different position does not count, so a changed
            // working-area start leads to a new action.
            boolean hasWorkAction = MobTickManager.getGoals(companion).stream().filter(g -> g instanceof GoToWorkAreaAction).map(g -> (GoToWorkAreaAction) g).anyMatch(g -> g.getTargetPos().equals(workingStart));

            if (!hasWorkAction) {
                GoToWorkAreaAction action = new GoToWorkAreaAction(2, workingStart, 0.6);
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log("GoToWorkAreaAction registered");
            } else {
                GoToWorkAreaAction current = MobTickManager.getGoals(companion).stream().filter(g -> g instanceof GoToWorkAreaAction).map(g -> (GoToWorkAreaAction) g).findFirst().orElse(null);
                log("current: " + current);
                if (current == null) return false;

                log("currenthasArrived: " + current.hasArrived());
                if (current.hasArrived()) {
                    log("Arrived at working area.");
                    // Arrival only sets the flag. This call still returns false, and the next
                    // doTickWork tick finds startedWorking already true.
                    startedWorking = true;
                }
            }
            return false;
        } else { // we are within the needed range, mark as arrived
            startedWorking = true;
            return true;
        }
    }

    /**
     * Stores the inventory first via storeUnused, unless leftovers were already dropped, then
     * registers a single UpdatedGoChillAction.
     */
    public void doTickLeisure(CompanionPlayer companion) {
        if (droppedLeftovers || storeUnused(companion, companion.m_9236_())) { // store items before going to chill
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
            if (!alreadyRegistered) {
                log("Added new UpdatedGoChillAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
            }
        }
    }

    boolean checkedFurnacesForNight=false;
    /**
     * Bedtime sequence that resumes across ticks. It checks the furnaces once, then delivers or
     * confirms an empty inventory, and only after that registers GoHomeAction.
     */
    public void doTickSleep(CompanionPlayer companion){

        //check furnaces once before going to sleep
        if(!checkedFurnacesForNight){
            // With no furnaces this returns true and also sets doneForTheDay, which is already
            // expected at night.
            boolean finishedCheckingFurnaces = checkFurnacesForOldFood(companion);
            if(!finishedCheckingFurnaces){
                return;
            }
            checkedFurnacesForNight = true;
        }

        Optional<DeliverSpecificGoodsAction> deliverGoal = MobTickManager.getGoals(companion).stream().filter(goal -> goal instanceof DeliverSpecificGoodsAction).map(goal -> (DeliverSpecificGoodsAction) goal).findFirst();


        if (deliverGoal.isPresent()) {
            DeliverSpecificGoodsAction deliver = deliverGoal.get();
            // An empty inventory also counts as done, so the companion does not wait on a delivery
            // that has nothing to carry.
            if (deliver.getIfFinishedDelivery() || companion.getInventory().m_7983_()) {
                droppedLeftovers = true;
                log("Delivery done or inventory empty, set droppedLeftovers = true");
            }
        } else if (!droppedLeftovers) {
            if (!companion.getInventory().m_7983_()) {
                log("Added new DeliverGoodsAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new DeliverSpecificGoodsAction(2,null,null, 0.5, true));
                // Returning here keeps the GoHomeAction block from clearing the goal that was just
                // registered.
                return; //  to allow goal processing this tick
            } else {
                droppedLeftovers = true;
                log("Inventory empty, skipping DeliverGoodsAction and marking droppedLeftovers = true");
            }
        }

        // GoHome
        if(droppedLeftovers){
            // Registered once; clearing mundane goals first removes the finished delivery goal.
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);
            if (!alreadyRegistered) {
                log("Added new GoHomeAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
            }
        }
    }

    /**
     * Registers a GoPetitionLordAction carrying the message once, at priority 1 where the other
     * actions here use 2. On every call, if the owner is within 4.25 blocks, the high-priority
     * goals are cleared.
     */
    public void goComplain(CompanionPlayer companion,String complaint_reason){
        log("Chef going to complain");

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoPetitionLordAction);
        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }

        if (companion.getOwner() != null) {
            double distance = companion.m_20270_(companion.getOwner());
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion);
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    /**
     * True for the same reference, or for stacks with the same item that either both lack a tag or
     * have equal tags. Stack counts are not compared.
     */
    public static boolean isSameItemAndNBT(ItemStack stack1, ItemStack stack2) {
        if (stack1 == stack2) return true; // Same reference

        // Check item type
        if (stack1.m_41720_() != stack2.m_41720_()) return false;

        // Check if NBT exists
        if (stack1.m_41782_() != stack2.m_41782_()) return false;

        // If NBT exists, compare them
        if (!stack1.m_41782_()) return true;
        // Reached only when both stacks have a tag.
        return stack1.m_41783_().equals(stack2.m_41783_());
    }

    /**
     * Replaces allStoredOrders with the orders written in the scroll's "FoodOrders" list of
     * compound tags (tag type 10). Each entry needs a "BakedItem" compound and also gives an
     * "Amount" and a "RecipeName". ordersLeftToday is not touched; it is refilled the next time
     * orders are initialized.
     */
    public void setOrdersFromScroll(ItemStack scroll, CompanionPlayer companion) {
        log("Setting allStoredOrders from scroll.");
        // The clear happens before the empty check, so a scroll with no orders leaves the chef
        // with none.
        allStoredOrders.clear();
        ordersInitialized = false; // reset flag to force reinitialization

        CompoundTag nbt = scroll.m_41784_();
        ListTag ordersFromScroll = nbt.m_128437_("FoodOrders", 10);

        if (ordersFromScroll.isEmpty()) {
            log("No orders found on the scroll. No changes applied.");
            return;
        }

        int ordersFound = 0;
        for (Tag tag : ordersFromScroll) {
            // The list was read with type 10, so every element is a CompoundTag and the cast
            // holds.
            CompoundTag orderTag = (CompoundTag) tag;

            if (orderTag.m_128441_("BakedItem")) {
                ItemStack bakedItem = ItemStack.m_41712_(orderTag.m_128469_("BakedItem"));
                int amount = orderTag.m_128451_("Amount");
                String customName = orderTag.m_128461_("RecipeName");

                int chefSkill = companion.getSkill_chef();

                // The recipe is built with the companion's current chef skill, so the same scroll
                // can give different recipes for different skill values.
                ChefRecipe recipe = new ChefRecipe(customName, bakedItem, companion.m_9236_(), chefSkill);
                allStoredOrders.add(new ChefOrder(recipe, amount, customName));

                log("Added order: %s (based on %s) x%d with effects: %s", customName, ForgeRegistries.ITEMS.getKey(bakedItem.m_41720_()).m_135815_(), amount, recipe.getEffects().toString());
                ordersFound++;
            } else {
                log("Order entry found without a baked item.");
            }
        }
        log("Successfully set %d new orders.", ordersFound);
        ordersInitialized = false;
    }

    @Override
    public String getJobName() {
        return "chef";
    }

    /**
     * One order: the recipe to cook, how many units to make, and the name used to match chests and
     * craftedCounts.
     */
    public static class ChefOrder {
        public ChefRecipe recipe;
        public int amountToMake;
        public final String customName;

        /**
         * Takes the name from the recipe itself.
         */
        public ChefOrder(ChefRecipe recipe, int amountToMake) {
            this.recipe = recipe;
            this.amountToMake = amountToMake;
            this.customName = recipe.getCustomName();
        }

        // the actual one used
        public ChefOrder(ChefRecipe recipe, int amountToMake, String customName) {
            // Here the name comes from the caller and can differ from recipe.getCustomName().
            this.recipe = recipe;
            this.amountToMake = amountToMake;
            this.customName = customName;
        }

        /**
         * Writes the recipe as a nested compound under "recipe", plus "amountToMake" and
         * "customName". loadFromCTAG reads back the same three keys.
         */
        public CompoundTag toCTAG() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("recipe", recipe.saveToNBT());
            tag.m_128405_("amountToMake", amountToMake);
            tag.m_128359_("customName", customName);
            return tag;
        }

        public static ChefOrder loadFromCTAG(CompoundTag tag) {
            CompoundTag recipeTag = tag.m_128469_("recipe");

            ChefRecipe recipe = ChefRecipe.loadFromNBT(recipeTag);
            int amountToMake = tag.m_128451_("amountToMake");
            String customName = tag.m_128461_("customName");

            return new ChefOrder(recipe, amountToMake, customName);
        }
    }

    /**
     * Persists only allStoredOrders. ordersLeftToday, craftedCounts, the current state and the day
     * flags are rebuilt at runtime after a load.
     */
    @Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();

        // Save the list of all orders given to the chef from the scroll.
        ListTag allStoredOrdersList = new ListTag();
        log("Saving %d allStoredOrders orders to NBT.", allStoredOrders.size());
        for (ChefOrder order : allStoredOrders) {
            allStoredOrdersList.add(order.toCTAG());
            log("  - Saved order for: %s", order.customName);
        }
        tag.m_128365_("allStoredOrders", allStoredOrdersList);
        log("Finished saving allStoredOrders.");

        return tag;
    }

    /**
     * Clears allStoredOrders and rebuilds it from the "allStoredOrders" list of compound tags,
     * reading each entry with ChefOrder.loadFromCTAG.
     */
    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        allStoredOrders.clear();
        log("Loading allStoredOrders from NBT.");
        ListTag allStoredOrdersList = tag.m_128437_("allStoredOrders", 10);
        log("Found %d allStoredOrders in NBT to load.", allStoredOrdersList.size());

        for (int i = 0; i < allStoredOrdersList.size(); i++) {
            CompoundTag orderTag = allStoredOrdersList.m_128728_(i);
            ChefOrder loadedOrder = ChefOrder.loadFromCTAG(orderTag);
            allStoredOrders.add(loadedOrder);
            log("  - Loaded order for: %s", loadedOrder.customName);
        }
        log("Finished loading allStoredOrders. Total loaded: %d", allStoredOrders.size());
    }

    // some debugging stuff
    private void logInventory(CompanionPlayer companion, String phase) {
        // Builds a "countx id, " entry for each non-empty slot and passes the result to log.
        StringBuilder sb = new StringBuilder();
        for (int slot = 0; slot < companion.getInventory().m_6643_(); slot++) {
            ItemStack stack = companion.getInventory().m_8020_(slot);
            if (!stack.m_41619_()) {
                sb.append(stack.m_41613_()).append("x ").append(ForgeRegistries.ITEMS.getKey(stack.m_41720_())).append(", ");
            }
        }
        log("Inventory snapshot (%s): %s", phase, sb.toString());
    }
}
