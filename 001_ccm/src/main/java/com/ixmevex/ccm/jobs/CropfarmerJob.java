/*
 * Runs a crop farmer companion's day from the level's m_46468_() value modulo 24000. While
 * doneForTheDay is false, doTickWork moves through fixed stages: get a hoe, walk to the working
 * area start, harvest, collect drops and deliver the inventory. Each stage is a goal queued in
 * MobTickManager and polled on later ticks, with boolean fields recording which stages are done.
 * From 6000 the job switches to leisure, and at night doTickSleep delivers what is left before
 * queuing GoHomeAction. The flags are reset each early morning and persisted through saveToNBT and
 * loadFromNBT.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.CollectDropsAction;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.modgoals.Regular.HarvestCropsAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/*
Behavior:
- On wake-up: Go to work within the working area.
- During the day: harvest crops, collect drops, deliver goods
- Companion delivers its goods and goes home at night
*/

public class CropfarmerJob implements CompanionJob {

    /**
     * doneForTheDay switches tick between work and leisure, startedWorking gates the early-morning
     * reset and the walk to the working area, and hasCheckedStorage records that a storage search
     * for hoes has finished; saveToNBT writes all seven flags.
     */
    boolean doneForTheDay = false;
    boolean startedWorking = false;
    boolean hasCheckedStorage = false;
    /**
     * Set once the night delivery is finished or not needed; doTickSleep queues GoHomeAction only
     * after it is true.
     */
    private boolean droppedItemsForTheNight = false;

    /**
     * Stage flags for doTickWork, checked in this order; each tick handles only the first one
     * still false.
     */
    boolean doneFarming = false;
    boolean donePickDrops = false;
    boolean doneDeliverItems = false;
    /**
     * When true, tick skips the leisure call made once doneForTheDay is set outside the night,
     * though the afternoon block still calls doTickLeisure.
     */
    private final boolean DEBUG_DISABLE_LEISURE = false;
    private static final boolean DEBUG = false;

    /**
     * Output appears only when DEBUG is true.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[Cropfarmer] " + fmt + "%n", args);
        }
    }

    @Override
    public void tick(CompanionPlayer companion) {

        /* ===== Daily Activity: Reset ===== */
        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000 < 3000;
        boolean isDay = companion.m_9236_().m_46468_() % 24000 < 12000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 6000 && timeOfDay < 12000;
        // Worked example: an m_46468_() value of 30500 gives 6500, inside the afternoon window
        // (6000 to 11999); 12000 to 12999 and 23000 to 23999 fall in neither window, so once
        // doneForTheDay is set only the leisure branch runs there.
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;
        
        // From 0 to 2999, and only while startedWorking is false, every tick resets the daily
        // flags, whether or not m_5803_() reports true. Once the companion reaches the working
        // area, startedWorking turns true and the resets stop, so stage progress is kept.
        if (isEarlyMorning) {
            if (!startedWorking) {
                if (companion.m_5803_()) {
                    MobTickManager.clearMundaneGoals(companion);
                    companion.m_5796_();
                }
                doneForTheDay = false;
                droppedItemsForTheNight = false;

                doneFarming = false;
                donePickDrops = false;
                doneDeliverItems = false;
            }
        }

        // At night the leisure call is skipped, because doTickSleep below runs instead.
        if (doneForTheDay) {
            if (!DEBUG_DISABLE_LEISURE && !isNight) {
                log("Running doTickLeisure");
                doTickLeisure(companion);
            }
        } else {
            doTickWork(companion);
        }

        // Runs after the work branch, so on the first afternoon tick doTickWork can still take one
        // step before doneForTheDay is forced true. From 6000 to 11999 doTickLeisure is called
        // both here and in the branch above, and its duplicate check keeps a single chill goal.
        if (isAfternoon) {
            log("doneForTheDay, running doTickLeisure");
            startedWorking = false;
            doneForTheDay = true;

            doTickLeisure(companion);
        }

        // Clearing startedWorking here lets the next early morning reset the day flags.
        if (isNight) {
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedWorking = false;
            hasCheckedStorage = false;

            doTickSleep(companion); // Add delivery task on top
        }
    }

    // Work routine: go to the work area, harvest, collect drops, deliver goods
    public void doTickWork(CompanionPlayer companion) {
        // tick only calls this while doneForTheDay is false; the guard covers direct calls.
        if (doneForTheDay) {
            return;
        }
        // m_5796_() is called when m_5803_() reports true, before any stage runs.
        if (companion.m_5803_()) {
            companion.m_5796_();
        }

        boolean passedHoeCheck = performHoeCheck(companion);
        log("passedHoeCheck: " + passedHoeCheck);
        // Without a hoe no stage runs. The complaint is only raised after a queued
        // CollectSpecificItemsAction has reported that every chest was searched, and
        // hasCheckedStorage then stays true until the night block clears it.
        if (!passedHoeCheck) {
            checkHasSearchedStorage(companion);
            log("hasCheckedStorage: " + hasCheckedStorage);
            if (hasCheckedStorage) {
                goComplain(companion,
                        "We have run out of Hoe's, my lord. Please secure me a new one so I may continue work.");
            }
            return;
        }
        log("passedHoeCheck: true");

        if (startedWorking == false) {

            BlockPos workingStart = companion.getWorkingAreaStart();
            BlockPos playerPos = companion.m_20183_();
            // With no working area start, doTickWork returns here on every tick until the
            // afternoon or until a start is set.
            if (workingStart == null) {
                return;
            }

            double distSq = playerPos.m_203193_(workingStart.m_252807_());
            // Only a result above 4.0 from m_203193_ against workingStart.m_252807_() needs a
            // walking goal; otherwise startedWorking is set and the stages begin in this same
            // tick.
            if (distSq > 4.0) {

                // A GoToWorkAreaAction aimed at a different position does not count, so changing
                // the working area start queues a new walk.
                boolean hasWorkAction = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof GoToWorkAreaAction)
                        .map(g -> (GoToWorkAreaAction) g)
                        .anyMatch(g -> g.getTargetPos().equals(workingStart));

                if (!hasWorkAction) {
                    GoToWorkAreaAction action = new GoToWorkAreaAction(2, workingStart, 0.6);
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, action);
                    log("GoToWorkAreaAction registered");
                } else {
                    // Arrival is read from the first GoToWorkAreaAction in the goal list; the
                    // branch returns either way, so the stages begin on the tick after
                    // startedWorking turns true.
                    GoToWorkAreaAction current = MobTickManager.getGoals(companion).stream()
                            .filter(g -> g instanceof GoToWorkAreaAction)
                            .map(g -> (GoToWorkAreaAction) g)
                            .findFirst()
                            .orElse(null);

                    log("current: " + current);
                    if (current == null)
                        return;
                    log("currenthasArrived: " + current.hasArrived());

                    if (current.hasArrived()) {
                        log("Arrived at working area.");
                        startedWorking = true;
                    }
                }
                return;
            } else {
                startedWorking = true;
            }
        }
        log("startedWorking: " + startedWorking);

        if (startedWorking) {

            // **HARVEST PLANTING TASK**
            if (doneFarming == false) {
                // An empty result from getHarvestableFarmland over the working area box ends the
                // harvest stage at once, without queuing HarvestCropsAction.
                if (HarvestCropsAction.getHarvestableFarmland(companion.m_9236_(),
                        companion.getWorkingAreaBoundingBox()).isEmpty()) {
                    doneFarming = true;
                    return;
                }

                // HarvestCropsAction is registered only if none is queued, after mundane goals are
                // cleared; its isFinished is then polled each tick, and a missing action counts as
                // not finished.
                boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                    if (goal instanceof HarvestCropsAction) {
                        return true;
                    }
                    return false;
                });

                log("alreadyRegistered: " + alreadyRegistered);
                if (!alreadyRegistered) {
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new HarvestCropsAction(2, companion, 0.6));
                }

                Optional<HarvestCropsAction> maybeAction = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof HarvestCropsAction)
                        .map(g -> (HarvestCropsAction) g)
                        .findFirst();

                boolean finishedHarvestingPlanting = maybeAction.map(HarvestCropsAction::isFinished).orElse(false);
                if (finishedHarvestingPlanting) {
                    doneFarming = true;
                }
                log("finishedHarvestingPlanting?: " + doneFarming);
                return;
            }

            if (donePickDrops == false) {

                // The search box comes from m_20097_() and m_82400_(10). When it holds no
                // ItemEntity the flag is set, but this tick still queues CollectDropsAction if
                // absent and then returns, so delivery starts on the next tick.
                if (!itemsNearbyExist(companion)) {
                    donePickDrops = true;
                }

                boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                    if (goal instanceof CollectDropsAction) {
                        return true;
                    }
                    return false;
                });
                if (!alreadyRegistered) {
                    // Unlike the other stages, this registration keeps the existing mundane goals;
                    // the action is built at the current m_20097_() position.
                    MobTickManager.register(companion, new CollectDropsAction(2, companion.m_20097_(), 0.6));
                }

                Optional<CollectDropsAction> maybePickup = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof CollectDropsAction)
                        .map(g -> (CollectDropsAction) g)
                        .findFirst();

                // Without a CollectDropsAction in the list anyPickupsLeft defaults to true, so the
                // stage stays open until the action reports finished or the nearby check finds
                // nothing.
                boolean anyPickupsLeft = maybePickup.map(CollectDropsAction::ifFinished).map(finished -> !finished)
                        .orElse(true);

                if (!anyPickupsLeft) {
                    donePickDrops = true;
                }
                return;
            }

            if (doneDeliverItems == false) {

                // Delivery runs only while m_7983_() reports false for the inventory; once it
                // reports true, doneDeliverItems is set and the next tick reaches the end of the
                // stages.
                if (!(companion.getInventory().m_7983_())) {

                    boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                        if (goal instanceof DeliverSpecificGoodsAction) {
                            return true;
                        }
                        return false;
                    });

                    if (!alreadyRegistered) {
                        MobTickManager.clearMundaneGoals(companion);
                        MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null,null, 0.5, true));
                    }

                    // Track if the delivery has already completed
                    Optional<DeliverSpecificGoodsAction> maybeDelivery = MobTickManager.getGoals(companion).stream()
                            .filter(g -> g instanceof DeliverSpecificGoodsAction)
                            .map(g -> (DeliverSpecificGoodsAction) g)
                            .findFirst();

                    // A missing delivery action counts as finished. Finishing clears mundane goals
                    // and sets doneForTheDay directly, without setting doneDeliverItems.
                    boolean droppedOffItems = maybeDelivery.map(DeliverSpecificGoodsAction::getIfFinishedDelivery)
                            .orElse(true);

                    if (droppedOffItems) {
                        MobTickManager.clearMundaneGoals(companion);
                        doneForTheDay = true;
                        return;
                    }
                    return;
                } else {
                    doneDeliverItems = true;
                    return;
                }
            }

            // Reached only when all three stage flags are true.
            doneForTheDay = true;
            log("Worker was done for the day.");
        }
    }

    // Leisure day actions for worker
    public void doTickLeisure(CompanionPlayer companion) {
        // Mundane goals are cleared only when no chill goal is queued, so repeated calls in one
        // tick or across ticks keep the existing one.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);

        if (!alreadyRegistered) {
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
        }
    }

    // Deliver, then go home to sleep
    public void doTickSleep(CompanionPlayer companion) {

        // STEP 1: Ensure DeliverGoodsAction is completed
        Optional<DeliverSpecificGoodsAction> deliverGoal = MobTickManager.getGoals(companion).stream()
                .filter(goal -> goal instanceof DeliverSpecificGoodsAction)
                .map(goal -> (DeliverSpecificGoodsAction) goal)
                .findFirst();

        // An existing delivery action is only polled here. droppedItemsForTheNight turns true once
        // it reports finished or m_7983_() reports true; until then STEP 2 is skipped.
        if (deliverGoal.isPresent()) {
            DeliverSpecificGoodsAction deliver = deliverGoal.get();

            if (deliver.getIfFinishedDelivery() || companion.getInventory().m_7983_()) {
                droppedItemsForTheNight = true;
                log("Delivery done or inventory empty, set droppedItemsForTheNight = true");
            }
        } else if (!droppedItemsForTheNight) {
            // With no delivery action and items still held, a new delivery is queued and the
            // method returns; later ticks poll it through the branch above.
            if (!companion.getInventory().m_7983_()) {
                log("Added new DeliverGoodsAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, null, 0.5, true));
                return; // wait for delivery to finish
            } else {
                droppedItemsForTheNight = true;
                log("Inventory empty, skipping DeliverGoodsAction and marking droppedItemsForTheNight = true");
            }
        }

        // STEP 2: Add GoHomeAction once delivery is complete or unnecessary
        if (droppedItemsForTheNight) {
            // droppedItemsForTheNight stays true until the early-morning reset, so GoHomeAction is
            // added again on any night tick where it is missing from the goal list.
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);

            if (!alreadyRegistered) {
                log("Added new GoHomeAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
            }
        }
    }

    // Registers a GoPetitionLordAction carrying the complaint; cancels it once the owner is close
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        log("Cropfarmer going to complain");
        // Unlike the other registrations this one leaves mundane goals in place, so the petition
        // is queued alongside them.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });

        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }

        // Cancel if owner is within 4.25 blocks
        if (companion.getOwner() != null) {
            // The range check runs on every call, after the registration, so
            // clearHighPriorityGoals is called on each tick the owner is within 4.25 by m_20270_.
            double distance = companion.m_20270_(companion.getOwner());
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion);
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    /**
     * Only ever sets hasCheckedStorage to true, and only when at least one queued
     * CollectSpecificItemsAction reports all chests searched; with none queued the flag keeps its
     * value.
     */
    public void checkHasSearchedStorage(CompanionPlayer companion) {
        List<CollectSpecificItemsAction> actions = MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof CollectSpecificItemsAction)
                .map(g -> (CollectSpecificItemsAction) g)
                .toList();

        if (actions.isEmpty())
            return;

        boolean anySearched = actions.stream().anyMatch(CollectSpecificItemsAction::hasSearchedAllChests);

        if (anySearched) {
            log("Has checked storage for hoes");
            hasCheckedStorage = true;
        }
    }

    /**
     * Returns true only when the held item already is a HoeItem. Otherwise it tries equipItem and,
     * if that fails, queues a CollectSpecificItemsAction for hoes. It returns false in both cases,
     * so work waits for a later tick, where checkIfEquippedHoe decides again.
     */
    public boolean performHoeCheck(CompanionPlayer companion) {
        if (!checkIfEquippedHoe(companion)) {
            Predicate<Item> hoePredicate = item -> item instanceof HoeItem;

            if (!companion.equipItem(hoePredicate)) {
                boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                    if (goal instanceof CollectSpecificItemsAction csa) {
                        return csa.getItemFilter() == hoePredicate;
                    }
                    return false;
                });

                if (!alreadyRegistered) {
                    MobTickManager.register(companion,
                            new CollectSpecificItemsAction(2, hoePredicate, true, 0.6));
                }
            }

            return false;
        }

        return true;
    }

    public boolean checkIfEquippedHoe(CompanionPlayer companion) {
        // Tests the item that m_41720_() returns for the stack from m_21205_().
        return companion.m_21205_().m_41720_() instanceof HoeItem;
    }

    @Override
    public String getJobName() {
        return "cropfarmer";
    }

    /**
     * Builds a book stack from Items.f_42615_ carrying a title, an author, a "resolved" entry
     * stored as the string "true", and pages. Text is cut into 250-character pages: a
     * 600-character complaint gives pages of 250, 250 and 100 characters, and an empty complaint
     * gives no pages.
     */
    public static ItemStack createPetitionBook(String complaintText) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("title", "Petition for Help");
        tag.m_128359_("author", "Companion");
        tag.m_128359_("resolved", "true");

        ListTag pages = new ListTag();
        int maxPerPage = 250;
        for (int i = 0; i < complaintText.length(); i += maxPerPage) {
            String pageText = complaintText.substring(i, Math.min(complaintText.length(), i + maxPerPage));
            // Each page is stored as a StringTag holding the serialized text Component, not the
            // raw text.
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(pageText))));
        }

        tag.m_128365_("pages", pages);
        book.m_41751_(tag);
        return book;
    }

    // Utility

    private boolean itemsNearbyExist(CompanionPlayer companion) {
        // A null companion counts as having no items nearby.
        if (companion == null)
            return false;
        Level level = companion.m_9236_();
        List<ItemEntity> items = level.m_45976_(
                ItemEntity.class,
                new AABB(companion.m_20097_()).m_82400_(10));
        log("Checking itemsNearbyExist(): found " + items.size() + " item(s)");
        return !items.isEmpty();
    }

    /**
     * True only when the persistent data has a "Hunger" entry of 6 or less: 6 gives true, 7 gives
     * false and a missing entry gives false. isThirsty below applies the same rule to "Thirst".
     */
    public static boolean isHungry(CompanionPlayer companion) {
        CompoundTag tag = companion.getPersistentData();
        if (tag.m_128441_("Hunger")) {
            int hunger = tag.m_128451_("Hunger");
            return hunger <= 6;
        }
        return false;
    }

    public static boolean isThirsty(CompanionPlayer companion) {
        CompoundTag tag = companion.getPersistentData();
        if (tag.m_128441_("Thirst")) {
            int thirst = tag.m_128451_("Thirst");
            return thirst <= 6;
        }
        return false;
    }

    @Override
    public CompoundTag saveToNBT() {

        // The keys equal the field names and must stay equal to the ones read in loadFromNBT.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("hasCheckedStorage", hasCheckedStorage);
        tag.m_128379_("droppedItemsForTheNight", droppedItemsForTheNight);

        tag.m_128379_("doneFarming", doneFarming);
        tag.m_128379_("donePickDrops", donePickDrops);
        tag.m_128379_("doneDeliverItems", doneDeliverItems);

        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        // Prints on every load, whatever DEBUG is set to.
        System.out.println("Loading from NBT...");
        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        hasCheckedStorage = tag.m_128471_("hasCheckedStorage");
        droppedItemsForTheNight = tag.m_128471_("droppedItemsForTheNight");

        doneFarming = tag.m_128471_("doneFarming");
        donePickDrops = tag.m_128471_("donePickDrops");
        doneDeliverItems = tag.m_128471_("doneDeliverItems");
    }
}
