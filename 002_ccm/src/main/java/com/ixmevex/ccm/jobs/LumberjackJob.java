/*
 * Drives a companion through a lumberjack's day based on the world time. Before tick 3000 it
 * resets the daily flags. During work hours doTickWork gets an axe, walks to the assigned area,
 * splits it into slabs, and plants, fells and replants one slab at a time. From 10000 it switches
 * to leisure, and from 13000 to 23000 it delivers goods and sends the companion home. Walking,
 * collecting and delivering are done by goal objects registered with MobTickManager; this class
 * only decides which goal to register, and each tick it first checks whether one already exists.
 * Per-day and per-zone progress lives in flags and queues on the instance, of which saveToNBT
 * keeps the day flags and sapling zones.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;
import com.ixmevex.ccm.modgoals.Helpers.SaplingZone;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.modgoals.Regular.OccupiedByWorkAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LumberjackJob implements CompanionJob {

    private final boolean DEBUG_DISABLE_LEISURE = false;
    private static final boolean DEBUG = false;


    private static void log(String fmt, Object... args) {
    }

    /**
     * Any AxeItem qualifies here regardless of wear; hasItem and equipItem use it after the
     * collection goal, unlike the 500-durability threshold used when deciding what to request.
     */
    Predicate<Item> acceptedAxes = (item) -> item instanceof AxeItem;

    /**
     * Set by the afternoon window, the night block, a failed container check or running out of
     * zones; cleared on each early-morning tick.
     */
    boolean doneForTheDay = false; // when in true state, do leisure
    //Initial flag
    boolean startedWorking = false;
    //Work phase flags
    boolean hasEquippedAxe = false;
    /**
     * Latched once the companion gets close to getWorkingAreaStart; the night block clears it so
     * the next day walks there again, and everything after step 4 in doTickWork runs only while it
     * is true.
     */
    boolean reachedWorkArea = false;
    //Inventory phase flags
    boolean collectionCompleted = false;
    /**
     * Gates the full reset of work-state flags in the early-morning block: that reset runs only
     * while this is false and the inventory passes m_7983_, and it then sets this to true.
     */
    boolean deliveryCompleted = false;
    /**
     * Turns goComplain into a no-op for the rest of the day once the owner has been reached;
     * cleared in the early-morning block.
     */
    boolean alreadyComplainedToday = false;
    boolean hasCheckedLeftovers_night = false;
    boolean hasDroppedOffItems_night = false;


    // Mutable working data for the current zone
    Queue<BlockPos> treeSpots = new LinkedList<>();
    /**
     * Planting targets for the active zone, consumed one per tick from the head; findSaplingSpots
     * replaces it wholesale, so it may hold either a LinkedList or an ArrayDeque.
     */
    Queue<BlockPos> saplingSpots = new LinkedList<>();
    private SaplingZone activeZone = null;           // mutable zone currently being worked
    /**
     * A slab counts as checked when its minimum X and Z are both within 1.0 of an entry here; the
     * list is cleared on arrival at the work area, not at night.
     */
    private List<AABB> checkedZones = new ArrayList<>(); // AABB bounds of completed zones
    boolean checkedTreesOnceToday = false;
    /**
     * Limits findSaplingSpots to one scan per pass: once when the zone starts, and once more after
     * the trees are cleared, when the replant step sets it back to false.
     */
    boolean testedPlantingToday = false;
    /**
     * Marks that the post-felling planting rescan has been granted for this zone; the next time
     * the tree queue comes back empty with this true, the zone is closed.
     */
    private boolean hasReplantedThisZone = false;
    /**
     * Keeps burnStraglerTrees to at most one run per zone, on the first tree scan, so a tree
     * rescan after replanting never places fire.
     */
    private boolean hasBurnedStragglers = false;
    // Animated tree felling
    private int chopTicksRemaining = -1;
    /**
     * Denominator of the crack-stage formula; it gets a fresh getChopTicks value whenever a new
     * log becomes currentlyChopping, before any division uses it.
     */
    private int chopTotalTicks = 1200;
    /**
     * The queue head whose timer is running; comparing it with treeSpots.peek() tells a continuing
     * chop from a new target.
     */
    private BlockPos currentlyChopping = null;
    /**
     * True once nothing but food or axes is left, or at night once the inventory passes m_7983_;
     * doTickLeisure and doTickSleep keep delivering goods until it is set, and the early-morning
     * block clears it.
     */
    boolean emptiedInventory = false;


    /**
     * Stays null until setSaplingZones or loadFromNBT runs; after a load it is at least an empty
     * list, and in both empty cases selectNewZone leaves the sapling type null.
     */
    private ArrayList<SaplingZone> saplingZones = null; // The plantable zones for lumberjack, with corners and saplings per zone

     /**
      * Runs the daily schedule on the server side only. Time is taken modulo 24000, so a world
      * time of 36500 gives 12500, which is not early morning, not afternoon and not night; the
      * companion then either keeps working or, if already done, runs leisure. Work, leisure and
      * sleep are chosen afresh on every call from the flags and the time window.
      */
     @Override
    public void tick(CompanionPlayer companion) {
        if (companion.m_9236_().f_46443_) return; // client side


        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000) < 3000;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000) < 12000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 10000 && timeOfDay < 12000;
        // The night window is 13000 to 22999; ticks 12000 to 12999 and 23000 to 23999 fall into
        // none of the named windows and only run work or leisure depending on doneForTheDay.
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;


        // Morning reset, repeated on every tick from 0 to 2999 while startedWorking is false. If
        // the m_5803_ check holds, the companion's mundane goals are dropped before m_5796_ is
        // called. The day-scoped flags are then cleared so work and complaints can start again.
        if (isEarlyMorning && !startedWorking) {

            if(companion.m_5803_()){
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }
            doneForTheDay = false;
            alreadyComplainedToday = false;
            emptiedInventory = false;
            // The deeper reset of zone and delivery flags happens only when the inventory passes
            // m_7983_ and deliveryCompleted is still false; otherwise the previous day's zone
            // flags carry over.
            if (!deliveryCompleted && companion.getInventory().m_7983_()) {
                //Big bulk should be cleared
                // Start from scratch on working state var
                deliveryCompleted = true;
                collectionCompleted = false;
                hasCheckedLeftovers_night = false;
                hasDroppedOffItems_night = false;
                testedPlantingToday = false;
                checkedTreesOnceToday = false;
                hasReplantedThisZone = false;
                hasBurnedStragglers = false;
            }
        }


        // A done companion never enters doTickWork; leisure is held back at night because the
        // night block below hands the companion to doTickSleep instead.
        if (doneForTheDay) {// If company told to stop working
            if (!isNight) {
                if (!DEBUG_DISABLE_LEISURE)
                    doTickLeisure(companion);
                log("Running doTickLeisure");
            }
        }else/*-----------  REGULAR WORK --------------*/ doTickWork(companion);

        // From 10000 to 11999 the day's work ends regardless of progress. activeZone is not
        // cleared here or at night, so the next day continues in the same slab. Its queues are
        // cleared only if arrival goes through the m_123314_ branch.
        if (isAfternoon) {
            log("doneForTheDay, running doTickLeisure");
            doneForTheDay = true;
            if (!DEBUG_DISABLE_LEISURE) doTickLeisure(companion);
        }


        // Night cleanup runs on every night tick. It passes stage -1 for the next queued log, the
        // same call the felling code makes when a log is finished. It also resets the axe and
        // travel flags so the next morning re-checks the main hand and walks out again, then hands
        // over to doTickSleep.
        if (isNight) {
            log("isNight--> doTickSleep");

            //Stop tree felling if night comes while doing so

            if (!treeSpots.isEmpty()) {
                BlockPos nextLog = treeSpots.peek();
                ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextLog, -1);
            }

            // An inventory that already passes m_7983_ lets doTickSleep skip its delivery stage
            // entirely.
            if (companion.getInventory().m_7983_())
                emptiedInventory = true;


            // Setting doneForTheDay here keeps doTickWork from running on the following night
            // ticks.
            doneForTheDay = true;
            startedWorking = false;
            hasEquippedAxe = false;
            reachedWorkArea = false;
            companion.setSaplingPlantPos(null); // clear stale ghost plant targets from previous day/goals
            doTickSleep(companion);
        }
    }







    /**
     * Advances the work state machine by at most one step per call, returning as soon as a step
     * waits on a goal or on movement. The order is fixed: containers, axe, work area, occupy goal,
     * loose-item pickup, zone choice, planting, felling, replanting, zone close. Goals are
     * registered after MobTickManager.clearMundaneGoals and only when no goal of the same class is
     * present, so repeated ticks do not stack duplicates.
     */
    public void doTickWork(CompanionPlayer companion) {
        companion.setAllowedToReact(false);

        // 1. Check if we have any means to collect items. If we don't, complain to owner.
        if (companion.getCollectionContainerPositions() == null || companion.getDumpingContainerPositions() == null) {
            // Reached when either container list is null; an empty but non-null list passes this
            // check and is handled in the axe step. Setting doneForTheDay means nothing more is
            // tried until the next morning reset.
            goComplain(companion, "My lord, I need two things to work: 1) an axe, 2) chests to deliver my wares  to. Please provide me an axe and assign a chest for me to pick up an axe (collection scroll). Please provide chests to deliver my goods to (delivery scroll). I will resume work tomorrow.");
            doneForTheDay = true;
            return;
        }

        // An axe in the main hand of any durability latches hasEquippedAxe; only the night block
        // clears that flag again.
        ItemStack mainHand = companion.m_21205_();
        boolean axeInMainHand = mainHand.m_41720_() instanceof net.minecraft.world.item.AxeItem;
        if (axeInMainHand) {
            hasEquippedAxe = true;
        }

        // 2-3. Axe acquisition: if already equipped, skip. Otherwise try to collect/equip.
        if (!hasEquippedAxe) {
            // An empty collection list only triggers a complaint; the collection goal is still
            // registered below.
            if (companion.getCollectionContainerPositions().isEmpty()) {
                goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- COLLECT --- tools. I need at minimum 1 axe to work. Please give me the tools manually or point me to a pickup chest with the collection scroll.");
            }

            // [2.1 Go get axes] We will go to the container to get an axe.
            boolean hasAction = MobTickManager.getGoals(companion).stream()
                    .anyMatch(g -> g instanceof CollectSpecificItemsAction);
            // While a CollectSpecificItemsAction is present the request list is not rebuilt, so a
            // running collection is not interrupted.
            if (!hasAction) {
                // Check if we already have a good axe available (main hand, off hand, or inventory)
                Predicate<ItemStack> goodAxePredicate = (stack) -> stack.m_41720_() instanceof AxeItem &&
                        (stack.m_41776_() - stack.m_41773_()) >= 500;
                // Remaining durability is m_41776_ minus m_41773_. For example, a stack with 250
                // and 0 gives 250, which is below 500, so a replacement axe is requested. The main
                // hand, the off hand and the whole inventory are all checked.
                boolean hasGoodAxe = goodAxePredicate.test(companion.m_21205_()) ||
                        goodAxePredicate.test(companion.m_21206_()) ||
                        companion.getInventory().m_216874_(goodAxePredicate);

                List<ItemRequest> neededItems = new ArrayList<>();
                // An axe meeting the same 500 threshold is requested only when none is already
                // held. The equip request for any axe with at least 1 remaining is always added,
                // so the list is never empty.
                if (!hasGoodAxe) {
                    neededItems.add(ItemRequest.byDurability(stack -> stack.m_41720_() instanceof AxeItem, 500, 5));
                }
                neededItems.add(ItemRequest.equipTo(stack -> stack.m_41720_() instanceof AxeItem
                        && (stack.m_41776_() - stack.m_41773_()) >= 1, EquipmentSlot.MAINHAND));

                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new CollectSpecificItemsAction(2,neededItems));
                log("Assigned CollectSpecificItemsAction for axe");
            }

            // Once the action has concluded, we have picked up the needed items. We want to equip an axe item for us.
            if (companion.hasItem(acceptedAxes)) {
                log("Axe already in inventory");
                // When equipItem fails, a DeliverSpecificGoodsAction for every non-axe stack is
                // registered if none exists. hasEquippedAxe stays false, so step 4 is skipped this
                // tick whichever branch runs below.
                if (companion.equipItem(acceptedAxes)) {
                    hasEquippedAxe = true;
                } else {
                    // Check to see if we have a registered delivery goal. If not, add one.
                    boolean hasDumpAction = MobTickManager.contains(companion,
                            goal -> goal instanceof DeliverSpecificGoodsAction);
                    if (!hasDumpAction) {
                        MobTickManager.clearMundaneGoals(companion);
                        // Both limits are Integer.MAX_VALUE and the predicate excludes only axes;
                        // doTickSleep and doTickLeisure build the same request.
                        List<ItemRequest> deliveryRequests = List.of(
                                new ItemRequest(
                                        stack -> !(stack.m_41720_() instanceof AxeItem),
                                        Integer.MAX_VALUE,
                                        ItemStack::m_41613_,
                                        Integer.MAX_VALUE,
                                        null,
                                        false
                                )
                        );
                        MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                        log("DeliverSpecificGoodsAction registered");
                    } else {
                        // Receive the current bulk delivery goal reference by class list
                        DeliverSpecificGoodsAction current = MobTickManager.getGoals(companion).stream()
                                .filter(goal -> goal instanceof DeliverSpecificGoodsAction)
                                .map(goal -> (DeliverSpecificGoodsAction) goal)
                                .findFirst().orElse(null);

                        log("current: " + current);
                        if (current == null) return;

                        log("current getIfFinishedDelivery: " + current.getIfFinishedDelivery());
                        if (current.getIfFinishedDelivery())
                            return;
                    }
                }
            }
        }

        // 4. Axe is equipped -- proceed to work area
        if (hasEquippedAxe) {
            // Go to work area (from assignments)
            if (!reachedWorkArea) {
                // Without an assigned start position the companion complains and returns on every
                // tick; unlike the container check, this does not end the day.
                BlockPos area = companion.getWorkingAreaStart();
                if (area == null) {
                    goComplain(companion, "My lord, please assign my working area. I will try working again tomorrow.");
                    return;
                }

                // A squared distance of at most 4 means within 2 blocks; arriving through this
                // path latches the flag without clearing the scan queues or checkedZones.
                double distanceSq = companion.m_20183_().m_203193_(area.m_252807_());
                if(distanceSq <= 4)
                    reachedWorkArea = true;
                else {
                    boolean hasAction = MobTickManager.getGoals(companion).stream()
                            .anyMatch(g -> g instanceof GoToWorkAreaAction);
                    // Registered only when no GoToWorkAreaAction is present, so an ongoing walk is
                    // not restarted every tick.
                    if (!hasAction) {
                        MobTickManager.clearMundaneGoals(companion);
                        MobTickManager.register(companion, new GoToWorkAreaAction(2, area, 0.6));
                        log("Navigating to work area " + area);
                    }

                    // The m_123314_ test with 9 is looser than the distance check above. Unlike
                    // that check, it clears the tree and sapling queues and checkedZones, so the
                    // current or next zone is scanned from scratch.
                    if (companion.m_20097_().m_123314_(area, 9)) {
                        log("Arrived at work area");
                        treeSpots.clear();
                        saplingSpots.clear();
                        // Clears any residual checked zones that shouldnt be there
                        checkedZones.clear();
                        checkedTreesOnceToday = false;
                        reachedWorkArea = true;
                    }
                }
            }



            // 4.1 Occupy by work (auto-resume generic). Checks if the occupied by work goal is running already
            // once it arrives at work area
            if (reachedWorkArea) {
                // Looked up on every tick. On the tick it is first registered this local is still
                // null and the method returns, so work only starts on the next call.
                var occupyWorkAction = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof OccupiedByWorkAction)
                        .map(g -> (OccupiedByWorkAction) g)
                        .findFirst().orElse(null);
                if (occupyWorkAction == null) {
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new OccupiedByWorkAction(2, true));
                }

                if(occupyWorkAction == null)
                    return;

                // Stop here if another action has taken over
                if(occupyWorkAction.stoppedByOtherAction())
                    return;

                // OPPORTUNISTIC COLLECTION: Grab any nearby loose items
                List<ItemEntity> nearbyItems = companion.m_9236_().m_6443_(ItemEntity.class,
                        companion.m_20191_().m_82377_(16, 4, 16),
                        item -> item.m_6084_() && !item.m_32063_());
                // Loose items within 16 blocks horizontally and 4 vertically of the companion's
                // box go into the inventory. An entity is removed only if its whole stack fit;
                // otherwise it keeps the leftover count, which with a full inventory is its full
                // size.
                for (ItemEntity itemEntity : nearbyItems) {
                    ItemStack stack = itemEntity.m_32055_().m_41777_();
                    ItemStack remaining = addToCompanionInventory(companion, stack);
                    if (remaining.m_41619_()) {
                        itemEntity.m_146870_(); // Remove entity if fully picked up
                    } else {
                        itemEntity.m_32045_(remaining); // Update entity with remaining items
                    }
                }

                // Select a new work zone <-- creates a wider bounds for today's work
                if (activeZone == null) {
                    log("Now selecting today's work region...");
                    AABB workArea = companion.getWorkingAreaBoundingBox();
                    // selectNewZone returns null once every slab of the work area is in
                    // checkedZones, which ends the day; checkedZones is cleared on a later
                    // arrival, making the whole area available again.
                    activeZone = selectNewZone(companion, workArea, checkedZones);
                    if (activeZone == null) {

                        doneForTheDay = true;
                        log("No more zones to check today.");
                        return;
                    }

                    log("Selected activeZone: " + activeZone);
                }

                // Planting: scan the zone once, when the queue is empty
                // and we haven't already done a survey pass.
                if (!testedPlantingToday && saplingSpots.isEmpty()) {
                    log("Scanning for sapling spots...");
                    // An empty result still sets testedPlantingToday, so the zone is not rescanned
                    // until the replant step re-enables it.
                    saplingSpots = findSaplingSpots(companion.m_9236_(), activeZone.toAABB());
                    testedPlantingToday = true; // only one scan, regardless of result
                }
                // One planting target is handled per tick and every branch returns, so tree
                // felling waits until this queue is empty.
                if (!saplingSpots.isEmpty()) {
                    BlockPos target = saplingSpots.peek();
                    double distSq = companion.m_20183_().m_123331_(target);
                    // Beyond 3 blocks (squared distance 9) the companion walks toward the target;
                    // a new path is requested only under the m_26571_ check so an active move is
                    // not replaced.
                    if (distSq > 9) {
                        if (companion.m_21573_().m_26571_())
                            companion.m_21573_().m_26519_(target.m_123341_(), target.m_123342_(), target.m_123343_(),SmartNavigator.getPerSecondSpeed(companion));
                        return;
                    } else {
                        saplingSpots.poll();
                        Item saplingItem = activeZone.getSaplingItem();
                        // Places the default state of the sapling's block with flag 3 directly,
                        // with no inventory change; when the zone has no sapling item, nothing is
                        // placed.
                        if (saplingItem != null && saplingItem instanceof BlockItem blockItem) {
                            BlockState sapling = blockItem.m_40614_().m_49966_();
                            companion.m_9236_().m_7731_(target, sapling, 3);
                            log("Planted sapling at " + target);
                        } else {
                            saplingSpots.poll();
                        }
                        return;
                    }
                }

                //TREE FELLING: Scan zone into ordered list (treeSpots empty means not yet scanned this zone)
                if (treeSpots.isEmpty()) {
                    log("Scanning activeZone for trees...");
                    // An empty result from findTrees is also how the replant and zone-close steps
                    // further down know the zone has no trees left.
                    treeSpots = findTrees(companion.m_9236_(), activeZone.toAABB());
                    log("Found " + treeSpots.size() + " trees.");
                    log(treeSpots.toString());

                    // Randomize tree chopping order 50/50
                    if (!treeSpots.isEmpty() && companion.m_9236_().f_46441_.m_188499_()) {
                        // Half of the scans reverse the queue, so the companion works from the
                        // highest base log down instead of from the lowest.
                        List<BlockPos> reversed = new ArrayList<>(treeSpots);
                        Collections.reverse(reversed);
                        treeSpots = new ArrayDeque<>(reversed);
                    }

                    // Burn stragglers immediately after scanning, before chopping starts.
                    // hasBurnedStragglers is zone-local (reset on new zone).
                    boolean fireNearby = false;
                    // Runs only on the first scan of each zone; burnStraglerTrees lights at most
                    // one tall tree per call and reports whether it did.
                    if (!hasBurnedStragglers) {
                        hasBurnedStragglers = true;
                        fireNearby = burnStraglerTrees(companion.m_9236_(), activeZone.toAABB());
                    }

                    BlockPos myPos = companion.m_20183_();
                    // A successful burn abandons the zone. Any crack overlay is cleared, the chop
                    // state is reset and a skill roll is made. The zone is recorded in
                    // checkedZones, so selectNewZone skips it until the next arrival.
                    if (fireNearby) {
                        log("Fire detected — abandoning zone and moving on.");
                        if (currentlyChopping != null) {
                            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), currentlyChopping, -1);
                        }
                        chopTicksRemaining = -1;
                        currentlyChopping = null;
                        rollDiceIncreaseSkills(companion);
                        // Skip to next zone
                        checkedZones.add(activeZone.toAABB());
                        activeZone = null;
                        treeSpots.clear();
                        saplingSpots.clear();
                        testedPlantingToday = false;
                        hasReplantedThisZone = false;
                        hasBurnedStragglers = false;
                        return;
                    }
                }

                //PROCESS TREES: Animate felling of all tree logs
                if (!treeSpots.isEmpty()) {
                    // Only horizontal distance is measured, so a log high on a slope still counts
                    // as close. The thresholds are 64 blocks (4096) for long-range pathing, 3
                    // blocks (9) to stop moving and 5 blocks (25) for chopping to advance.
                    BlockPos nextLog = treeSpots.peek();
                    double xzDistSq = (double)(companion.m_20183_().m_123341_() - nextLog.m_123341_())
                            * (companion.m_20183_().m_123341_() - nextLog.m_123341_())
                            + (double)(companion.m_20183_().m_123343_() - nextLog.m_123343_())
                            * (companion.m_20183_().m_123343_() - nextLog.m_123343_());

                    // Log is 64+ blocks away horizontally — reset the chop state and navigate toward it.
                    if (xzDistSq > 64 * 64) {

                        // Far away, any running chop timer is dropped and a path is requested only
                        // under the m_26571_ check; the method then returns without chopping.
                        chopTicksRemaining = -1;
                        currentlyChopping = null;
                        if (companion.m_21573_().m_26571_()) {
                            // Find ground level by scanning downward from the log base
                            int groundY = nextLog.m_123342_();
                            // Walks down from the log's Y, stopping at the first position whose
                            // block below passes the same non-empty test as hasFloor and is not a
                            // LeavesBlock. If the loop reaches the level's m_141937_ limit without
                            // a hit, groundY stays at the log's own Y.
                            for (BlockPos groundCheck = new BlockPos(nextLog.m_123341_(), nextLog.m_123342_(), nextLog.m_123343_());
                                 groundCheck.m_123342_() > companion.m_9236_().m_141937_();
                                 groundCheck = groundCheck.m_7495_()) {
                                BlockPos below = groundCheck.m_7495_();
                                BlockState belowState = companion.m_9236_().m_8055_(below);
                                if (!belowState.m_60812_(companion.m_9236_(), below).m_83281_()
                                        && !(belowState.m_60734_() instanceof LeavesBlock)) {
                                    groundY = groundCheck.m_123342_();
                                    break;
                                }
                            }
                            // Find a standable spot adjacent to the log base
                            BlockPos logBase = new BlockPos(nextLog.m_123341_(), groundY, nextLog.m_123343_());
                            // Of the four horizontal neighbours of the log base, keeps the one
                            // with a floor and clear feet and head space that is nearest the
                            // companion by squared distance; if none qualifies, the companion is
                            // sent to the log column at groundY.
                            BlockPos bestStandPos = null;
                            double bestDist = Double.MAX_VALUE;
                            for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                                BlockPos candidate = logBase.m_121945_(dir);
                                BlockPos candidateAbove = candidate.m_7494_();
                                BlockState floor = companion.m_9236_().m_8055_(candidate.m_7495_());
                                BlockState feet = companion.m_9236_().m_8055_(candidate);
                                BlockState head = companion.m_9236_().m_8055_(candidateAbove);
                                boolean hasFloor = !floor.m_60812_(companion.m_9236_(), candidate.m_7495_()).m_83281_();
                                boolean feetClear = feet.m_60812_(companion.m_9236_(), candidate).m_83281_();
                                boolean headClear = head.m_60812_(companion.m_9236_(), candidateAbove).m_83281_();
                                if (hasFloor && feetClear && headClear) {
                                    double dist = companion.m_20183_().m_123331_(candidate);
                                    if (dist < bestDist) { bestDist = dist; bestStandPos = candidate; }
                                }
                            }
                            if (bestStandPos != null) {
                                companion.m_21573_().m_26519_(bestStandPos.m_123341_(), bestStandPos.m_123342_(),
                                        bestStandPos.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
                            } else {
                                companion.m_21573_().m_26519_(nextLog.m_123341_(), groundY, nextLog.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
                            }
                        }
                        return;
                    } else if (xzDistSq <= 9) {
                        // Within 3 blocks navigation is stopped; between 3 and 64 blocks a path is
                        // re-requested when the m_26571_ check holds or m_26570_ is null.
                        companion.m_21573_().m_26573_();
                    } else if (companion.m_21573_().m_26571_() || companion.m_21573_().m_26570_() == null) {
                        companion.m_21573_().m_26519_(nextLog.m_123341_(), nextLog.m_123342_(), nextLog.m_123343_(),SmartNavigator.getPerSecondSpeed(companion));
                    }

                    // Chopping advances only within 5 blocks horizontally, so between 3 and 5
                    // blocks the companion may still be moving while the timer runs.
                    if (xzDistSq <= 25) {
                        // Check if the block being chopped has vanished
                        if (currentlyChopping != null && !companion.m_9236_().m_8055_(currentlyChopping).m_204336_(BlockTags.f_13106_)) {
                            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), currentlyChopping, -1);
                            // The log being timed no longer carries the log tag, so its overlay is
                            // cleared and the entry is dropped without any harvest; timing
                            // restarts with the next log on the following tick.
                            treeSpots.poll();
                            chopTicksRemaining = -1;
                            chopTotalTicks = 0;
                            currentlyChopping = null;
                            return;
                        }

                        // Init chop timer for a new target
                        if (!nextLog.equals(currentlyChopping)) {
                            // A new queue head restarts timing with getChopTicks, so the duration
                            // follows the axe held at that moment.
                            currentlyChopping = nextLog;
                            chopTotalTicks = getChopTicks(companion);
                            chopTicksRemaining = chopTotalTicks;
                            log("Felling tree at " + nextLog + " | ticks=" + chopTicksRemaining);
                        }

                        if (chopTicksRemaining > 0) {
                            // Animate crack: 9 stages (0-8) over the felling period
                            int elapsed = chopTotalTicks - chopTicksRemaining;
                            // For example, with 525 total ticks and 300 elapsed, 300 × 9 / 525 =
                            // 5.14, giving stage 5. The long cast keeps the product from
                            // overflowing. Stage 9 is never reached because elapsed stays below
                            // the total while ticks remain.
                            int stage = (int)(((long)elapsed * 9) / chopTotalTicks);

                            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextLog, stage);
                                // Rotate companion to face the base of the tree being chopped
                                Vec3 lookTarget = Vec3.m_82512_(nextLog);
                                companion.m_21563_().m_24950_(lookTarget.f_82479_, lookTarget.f_82480_, lookTarget.f_82481_, 30.0F, 30.0F);
                                // A chopping sound plays every 10 elapsed ticks, skipping tick 0,
                                // with pitch spread from 0.8 to 1.2.
                                if (elapsed > 0 && elapsed % 10 == 0)
                                    companion.m_9236_().m_5594_(null, nextLog, SoundEvents.f_12634_, SoundSource.BLOCKS, 0.4F, 0.8F + companion.m_9236_().f_46441_.m_188501_() * 0.4F);

                            chopTicksRemaining--;
                        } else {
                            // Done: play break sound and harvest + clear base log
                            companion.m_9236_().m_5594_(null, nextLog, SoundEvents.f_12630_, SoundSource.BLOCKS, 1.0F, 0.8F + companion.m_9236_().f_46441_.m_188501_() * 0.4F);
                            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextLog, -1);
                            // harvestLog collects the drops using the companion's main-hand item
                            // and then removes the block; only after that is the queue head
                            // dropped and the timer cleared.
                            harvestLog(companion, nextLog);
                            treeSpots.poll();
                            chopTicksRemaining = -1;
                            chopTotalTicks = 0;
                            currentlyChopping = null;
                            log("Felled base log at " + nextLog);
                            // Instantly strip trunk logs directly above
                            BlockPos above = nextLog.m_7494_();
                            while (companion.m_9236_().m_8055_(above).m_204336_(BlockTags.f_13106_)) {
                                harvestLog(companion, above);
                                treeSpots.remove(above);
                                log("Instantly harvested trunk log at " + above);
                                above = above.m_7494_();
                            }
                        }
                    }
                    // Every felling tick returns here, so replanting only starts once the tree
                    // queue is empty.
                    return;
                }

                // Post-harvest: replant the zone (only ONCE per zone after trees are cleared)
                if (!hasReplantedThisZone) {
                    // The first time the queue is empty, the planting scan is re-enabled so spots
                    // freed by felling get saplings; the next empty pass closes the zone. If the
                    // tree rescan in between finds base logs, felling resumes first.
                    log("Trees cleared — replanting zone...");
                    testedPlantingToday = false; // Allow ONE scan for leftovers
                    saplingSpots.clear();        // Discard any stale empty queue
                    hasReplantedThisZone = true; // Ensure we never scan again for this zone
                    return;
                }

                // Zone is fully cleared and replanted — move to next zone
                log("Zone complete, selecting next zone...");
                // saplingSpots needs no clearing here because this point is only reached with it
                // empty.
                checkedZones.add(activeZone.toAABB());
                activeZone = null;
                treeSpots.clear();
                testedPlantingToday = false;
                hasReplantedThisZone = false;
                hasBurnedStragglers = false; // Reset for the next zone
            }
        }
    }

    @Override
    public String getJobName() {
        return "lumberjack";
    }



    /**
     * Checks a cube with half-side radius around the companion's position; radius 2 gives a 4 × 4
     * × 4 box, and any item entity passing the m_213877_ filter makes the result true.
     */
    public static boolean hasDroppedItemsNearby(CompanionPlayer companion, double radius) {
        Vec3 pos = companion.m_20182_();
        AABB scanBox = new AABB(
                pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
                pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius
        );
        List<ItemEntity> items = companion.m_9236_().m_6443_(ItemEntity.class, scanBox, item -> !item.m_213877_());
        return !items.isEmpty();
    }

    /**
     * Returns true if the given companion has at least one item matching the given tags
     *
     * @param whitelistTag only count items that have this tag (null = accept any)
     * @param blacklistTag skip items that have this tag (null = skip none)
     */
    public static boolean hasInventoryItems(CompanionPlayer companion,
                                            TagKey<Item> whitelistTag,
                                            TagKey<Item> blacklistTag) {
        SimpleContainer inv = companion.getInventory();
        // Empty slots are skipped; with both tags null any non-empty slot answers true, and an
        // empty inventory gives false.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            boolean passesWhitelist = (whitelistTag == null) || stack.m_204117_(whitelistTag);
            boolean passesBlacklist = (blacklistTag == null) || !stack.m_204117_(blacklistTag);
            if (passesWhitelist && passesBlacklist) return true;

        }
        return false;
    }

    // Picks a random unchecked sub-zone of the work area.
    private SaplingZone selectNewZone(CompanionPlayer companion, AABB workArea, List<AABB> checkedZones) {
        double sizeX = workArea.f_82291_ - workArea.f_82288_; // ideal zone arrangement strategy
        double sizeZ = workArea.f_82293_ - workArea.f_82290_; // default: 20 wide × 5 tall

        // Slabs are 20 by 5 with the 20 along the longer horizontal axis, X when sizes are equal,
        // and are clamped to the area size. For an area 47 by 12, X starts at 0, 20 and 40 and Z
        // at 0, 5 and 10, giving nine slabs, with the last ones clipped to 47 and 12.
        double zoneL = 20, zoneW = 5;
        if (sizeZ > sizeX) { zoneL = 5; zoneW = 20; } // tall area → 5 wide × 20 tall
        zoneL = Math.min(zoneL, sizeX); // never wider than the area itself
        zoneW = Math.min(zoneW, sizeZ);

        // Collect ALL unchecked slabs; we'll pick one at random below
        List<AABB> candidates = new ArrayList<>();
        // The 0.1 margin keeps a sliver thinner than 0.1 from becoming its own slab; every slab
        // spans the full height of the work area.
        for (double x = workArea.f_82288_; x < workArea.f_82291_ - 0.1; x += zoneL) {
            double x2 = Math.min(x + zoneL, workArea.f_82291_);
            for (double z = workArea.f_82290_; z < workArea.f_82293_ - 0.1; z += zoneW) {
                double z2 = Math.min(z + zoneW, workArea.f_82293_);
                AABB zone = new AABB(x, workArea.f_82289_, z, x2, workArea.f_82292_, z2);
                // Only the minimum X and Z are compared, within 1.0, so a recorded zone matches
                // its slab even if its stored maximum corner or height differs slightly.
                boolean alreadyChecked = checkedZones.stream().anyMatch(c ->
                        Math.abs(c.f_82288_ - zone.f_82288_) < 1.0
                        && Math.abs(c.f_82290_ - zone.f_82290_) < 1.0);
                if (!alreadyChecked) candidates.add(zone);
            }
        }
        if (candidates.isEmpty()) return null;

        // Pick a random unchecked slab from the full work area
        AABB chosenSlab = candidates.get(companion.m_9236_().f_46441_.m_188503_(candidates.size()));

        // Look up the registered sapling type for the first zone that intersects this slab.
        Item saplingType = null;
        // The first registered zone whose bounds intersect the slab supplies the sapling, falling
        // back to Items.f_42799_ when that zone has none; with no intersecting zone the type stays
        // null and the planting step places nothing.
        if (saplingZones != null) {
            for (SaplingZone sz : saplingZones) {
                if (sz.toAABB().m_82381_(chosenSlab)) {
                    saplingType = sz.getSaplingItem() != null ? sz.getSaplingItem() : Items.f_42799_;
                    break;
                }
            }
        }

        // Create a fresh, independently-mutable SaplingZone for this slab
        BlockPos c1 = new BlockPos((int) chosenSlab.f_82288_, (int) chosenSlab.f_82289_, (int) chosenSlab.f_82290_);
        // The (int) casts truncate the slab's double bounds toward zero, so the new zone's corners
        // are whole block positions.
        BlockPos c2 = new BlockPos((int) chosenSlab.f_82291_, (int) chosenSlab.f_82292_, (int) chosenSlab.f_82293_);
        return new SaplingZone(c1, c2, saplingType);
    }

    // Candidate spots start 2 blocks in from the zone edge and repeat every 5 blocks.
    private Queue<BlockPos> findSaplingSpots(Level level, AABB zone) {
        Queue<BlockPos> spots = new ArrayDeque<>();
        // For a zone from X 0 to 20 and Z 0 to 5, X takes 2, 7, 12 and 17 and Z only 2, giving at
        // most four spots.
        for (double x = zone.f_82288_ + 2; x < zone.f_82291_; x += 5) {
            for (double z = zone.f_82290_ + 2; z < zone.f_82293_; z += 5) {
                int bx = (int) Math.floor(x);
                int bz = (int) Math.floor(z);
                // The heightmap ignoring leaves gives the Y just above the highest counted block,
                // so minus one is that block, taken as ground, and the sapling goes one above it.
                int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz) - 1;
                BlockPos ground = new BlockPos(bx, surfaceY, bz);
                BlockPos planting = ground.m_7494_();
                // All four horizontal neighbours of the planting spot must pass m_60795_, the same
                // test applied to the spot itself below, which keeps saplings from being placed
                // against trunks or other blocks.
                boolean airClear = Stream.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST)
                        .allMatch(d -> level.m_8055_(planting.m_121945_(d)).m_60795_());
                if (!airClear) continue;

                BlockState groundState = level.m_8055_(ground);
                // Ground must carry BlockTags.f_144274_ or be Blocks.f_50093_; any other block is
                // skipped.
                boolean validSoil = groundState.m_204336_(BlockTags.f_144274_) || groundState.m_60713_(Blocks.f_50093_);
                if (!validSoil) continue;

                BlockState plantingState = level.m_8055_(planting);
                if (!plantingState.m_60795_()) continue;

                // Scan up to 10 blocks above planting position looking for tree logs.
                // If a log is found at any height the spot is still overhanging a canopy —
                // a sapling placed there would never receive sunlight.
                boolean logAbove = false;
                for (int dy = 1; dy <= 10; dy++) {
                    BlockState above = level.m_8055_(planting.m_6630_(dy));
                    if (above.m_204336_(BlockTags.f_13106_)) {
                        logAbove = true;
                        break;
                    }
                }
                if (logAbove) continue;

                spots.add(planting);
            }
        }
        return spots;
    }



    // Scans zone for base logs of trees, lowest first. Returns a queue of BlockPos
    private Queue<BlockPos> findTrees(Level level, AABB zone) {
        List<BlockPos> logs = new ArrayList<>();
        int minX = (int) zone.f_82288_;
        int maxX = (int) zone.f_82291_;
        int minZ = (int) zone.f_82290_;
        int maxZ = (int) zone.f_82293_;
        int baseY = (int) zone.f_82289_;


        // The loops include maxX and maxZ themselves and look only from the zone floor up to 10
        // blocks above it, so taller ground is not searched.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int dy = 0; dy <= 10; dy++) {
                    BlockPos pos = new BlockPos(x, baseY + dy, z);
                    // Save it if the block is a log and the block BELOW isn't a log too
                    // It just takes the lowest log as starting chopping point
                    if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_) &&
                            !level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_)) {
                        logs.add(pos);
                    }
                }
            }
        }

        // Sorting by Y puts the lowest base logs first; List.sort is stable, so logs at the same
        // height keep the X-then-Z scan order.
        logs.sort(Comparator.comparingInt(Vec3i::m_123342_));

        return new ArrayDeque<>(logs);
    }

    //Checks the sapling zones to get the sapling identification
    private Item getSaplingForZone(AABB zone) {
        if (saplingZones == null) return Items.f_42799_; // Fallback to oak
        for (SaplingZone sz : saplingZones) {
            AABB szBounds = sz.toAABB();
            if (aabbMatchesXZ(szBounds, zone)) {
                Item sapling = sz.getSaplingItem();
                return sapling != null ? sapling : Items.f_42799_;
            }
        }
        return Items.f_42799_; // Fallback to oak
    }

    private static boolean aabbMatchesXZ(AABB a, AABB b) {
        return Math.abs(a.f_82288_ - b.f_82288_) < 0.5
                && Math.abs(a.f_82290_ - b.f_82290_) < 0.5
                && Math.abs(a.f_82291_ - b.f_82291_) < 0.5
                && Math.abs(a.f_82293_ - b.f_82293_) < 0.5;
    }

    private static AABB toAABB(SaplingZone sz) {
        BlockPos c1 = sz.getCornerPos1();
        BlockPos c2 = sz.getCornerPos2();
        return new AABB(
                Math.min(c1.m_123341_(), c2.m_123341_()),
                Math.min(c1.m_123342_(), c2.m_123342_()),
                Math.min(c1.m_123343_(), c2.m_123343_()),
                Math.max(c1.m_123341_(), c2.m_123341_()) + 1,
                Math.max(c1.m_123342_(), c2.m_123342_()) + 1,
                Math.max(c1.m_123343_(), c2.m_123343_()) + 1
        );
    }

    private static boolean aabbMatches(AABB a, AABB b) {
        return Math.abs(a.f_82288_ - b.f_82288_) < 0.5
                && Math.abs(a.f_82289_ - b.f_82289_) < 0.5
                && Math.abs(a.f_82290_ - b.f_82290_) < 0.5
                && Math.abs(a.f_82291_ - b.f_82291_) < 0.5
                && Math.abs(a.f_82292_ - b.f_82292_) < 0.5
                && Math.abs(a.f_82293_ - b.f_82293_) < 0.5;
    }

    // Collects a block's real drops into the companion's inventory, drops what doesn't fit, then removes the block.
    private void harvestLog(CompanionPlayer companion, BlockPos pos) {
        Level level = companion.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Drops are computed from the state read before removal and are passed the companion and
        // its main-hand item, so the result follows the tool held.
        List<ItemStack> drops = Block.m_49874_(state, (ServerLevel) level, pos, level.m_7702_(pos), companion, companion.m_21205_());
        for (ItemStack drop : drops) {
            ItemStack remaining = addToCompanionInventory(companion, drop.m_41777_());
            // Whatever does not fit is handed to Block.m_49840_ at the log's position.
            if (!remaining.m_41619_()) Block.m_49840_(level, pos, remaining);
        }
        level.m_7471_(pos, false);
    }

    // Inserts as much of the stack as fits into the companion's inventory; returns remainder (empty if fully absorbed).
    private ItemStack addToCompanionInventory(CompanionPlayer companion, ItemStack stack) {
        SimpleContainer inv = companion.getInventory();
        // Slots are tried in order, and the first empty one takes the whole remaining stack, so
        // matching partial stacks after it are not topped up. For example, if slot 0 holds 60 of a
        // matching item with m_41741_ 64 and slot 1 is empty, inserting 10 moves 4 into slot 0 and
        // places the remaining 6 in slot 1. The incoming stack is shrunk in place.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack slot = inv.m_8020_(i);
            if (slot.m_41619_()) {
                inv.m_6836_(i, stack);
                return ItemStack.f_41583_;
            } else if (ItemStack.m_150942_(slot, stack) && slot.m_41613_() < slot.m_41741_()) {
                int space = slot.m_41741_() - slot.m_41613_();
                int toAdd = Math.min(space, stack.m_41613_());
                slot.m_41769_(toAdd);
                stack.m_41774_(toAdd);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
        return stack; // inventory full — caller drops remainder
    }


    // Returns true if the log at pos is a base-tree log (the block directly below is not a tree log).

    private boolean isBaseLog(Level level, BlockPos pos) {
        // Check the block directly below
        BlockState below = level.m_8055_(pos.m_7495_());

        // If the block below is NOT a tree log, then this log is a valid starting base.
        // If the block below IS a tree log, then our current block is a branch/trunk piece.
        return !below.m_204336_(BlockTags.f_13106_);
    }

    /**
     * Looks in each column of the zone for its topmost log within 20 blocks above the floor. A
     * column qualifies when that log is at least 6 above the floor, and fire goes into empty spots
     * above it. The method returns true as soon as one tree received any fire, so at most one tree
     * is lit per call. Columns where every target is occupied are passed over.
     */
    private boolean burnStraglerTrees(Level level, AABB zone) {
        int minX = (int) zone.f_82288_;
        int maxX = (int) zone.f_82291_;
        int minZ = (int) zone.f_82290_;
        int maxZ = (int) zone.f_82293_;
        int baseY = (int) zone.f_82289_;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Scan from Y+20 down to Y+0, find the topmost log at this X,Z
                BlockPos topLog = null;
                for (int dy = 20; dy >= 0; dy--) {
                    BlockPos pos = new BlockPos(x, baseY + dy, z);
                    if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                        topLog = pos;
                        break;
                    }
                }
                if (topLog == null) continue;

                // Only trees whose top log is at least 6 blocks above the zone floor
                int height = topLog.m_123342_() - baseY;
                if (height < 6) continue;

                // Place fire in the air blocks directly above the top log
                // and above its four horizontal neighbours.
                BlockPos[] fireTargets = {
                        topLog.m_7494_(),                        // directly above
                        topLog.m_122012_().m_7494_(),            // north+up
                        topLog.m_122029_().m_7494_(),            // east+up
                        topLog.m_122019_().m_7494_(),            // south+up
                        topLog.m_122024_().m_7494_(),            // west+up
                };
                // At most four of the five targets are set, so the west position is used only when
                // one of the earlier four fails m_60795_.
                int placed = 0;
                for (BlockPos firePos : fireTargets) {
                    if (placed >= 4) break;
                    if (level.m_8055_(firePos).m_60795_()) {
                        level.m_7731_(firePos, Blocks.f_50083_.m_49966_(), 3);
                        placed++;
                    }
                }
                if (placed > 0) {
                    log("Burning straggler tree at " + topLog + " (height=" + height + ", fires placed=" + placed + ")");
                    return true;
                }
            }
        }
        return false;
    }


    // Returns chop duration in ticks based on held axe tier and Lumberjack skill.
    // Range: ~60s (stone) down to ~10s (diamond). skill level reduces up to 50%.
    private int getChopTicks(CompanionPlayer companion) {
        ItemStack axe = companion.m_21205_();
        int baseTicks;
        if (axe.m_41720_() instanceof AxeItem axeItem) {
            float speed = axeItem.m_43314_().m_6624_();
            float stonSpeed = Tiers.STONE.m_6624_();
            float diamSpeed = Tiers.DIAMOND.m_6624_();
            if (speed <= stonSpeed) {
                baseTicks = 1200;
            } else if (speed >= diamSpeed) {
                baseTicks = 200;
            } else {
                // Linear between the two tier speeds: halfway, t is 0.5 and (60 − 25) × 20 gives
                // 700 ticks; speeds at or below stone give 1200, and at or above diamond give 200.
                float t = (speed - stonSpeed) / (diamSpeed - stonSpeed);
                baseTicks = Math.round((60.0f - t * 50.0f) * 20); // 60s-10s × 20 ticks/s
            }
        } else {
            // A main-hand item that is not an AxeItem gets the slowest duration.
            baseTicks = 1200;
        }

        // Lumberjack skill: piecewise linear reduction per tier
        int skillLevel = companion.getSkillLumberjack();
        double skillMultiplier;
        // Skill maps onto a multiplier in three linear pieces, reaching 0.5 at 275 and staying
        // there. For example, skill 150 gives t 0.5 and 0.833 − 0.5 × 0.166 = 0.75, so 700 ticks
        // become 525. Zero or negative skill leaves the time unchanged, and the overall floor is
        // 200 × 0.5 = 100 ticks.
        if (skillLevel <= 0) {
            skillMultiplier = 1.0;
        } else if (skillLevel <= 100) {
            double t = skillLevel / 100.0;
            skillMultiplier = 1.0 - t * (1.0 - 0.833);   // 1.000 → 0.833
        } else if (skillLevel <= 200) {
            double t = (skillLevel - 100) / 100.0;
            skillMultiplier = 0.833 - t * (0.833 - 0.667); // 0.833 → 0.667
        } else if (skillLevel <= 275) {
            double t = (skillLevel - 200) / 75.0;
            skillMultiplier = 0.667 - t * (0.667 - 0.5);  // 0.667 → 0.500
        } else {
            skillMultiplier = 0.5;
        }
        baseTicks = (int) Math.round(baseTicks * skillMultiplier);

        return baseTicks;
    }

    private void rollDiceIncreaseSkills(CompanionPlayer companion) {
        // Increase lumberjack skill, diminishing returns
        int skill = companion.getSkillLumberjack();
        // The chance per call is 20% below 100, 10% from 100 to 199 and 1% from 200, drawn from
        // Math.random rather than the level's random source; in this class it is called when a
        // zone is abandoned after burning.
        double chance = skill < 100 ? 0.2 : skill < 200 ? 0.1 : 0.01;
        if (Math.random() < chance) {
            companion.setSkillLumberjack(skill + 1);
            log("Lumberjack skill increased to: " + companion.getSkillLumberjack());
        }
    }

    /**
     * Stores the caller's list itself, and selectNewZone reads it on every zone choice.
     */
    public void setSaplingZones(ArrayList<SaplingZone> saplingZones) {
        this.saplingZones = saplingZones;
    }

    private List<SaplingZone> subtractZone(SaplingZone zone, SaplingZone punch) {
        AABB zoneBox = zone.toAABB();
        AABB punchBox = punch.toAABB();

        if (punchBox.f_82291_ <= zoneBox.f_82288_ || punchBox.f_82288_ >= zoneBox.f_82291_
                || punchBox.f_82293_ <= zoneBox.f_82290_ || punchBox.f_82290_ >= zoneBox.f_82293_) {
            return List.of(zone);
        }

        double ox1 = Math.max(punchBox.f_82288_, zoneBox.f_82288_);
        double ox2 = Math.min(punchBox.f_82291_, zoneBox.f_82291_);
        double oz1 = Math.max(punchBox.f_82290_, zoneBox.f_82290_);
        double oz2 = Math.min(punchBox.f_82293_, zoneBox.f_82293_);

        List<SaplingZone> result = new ArrayList<>();
        Item type = zone.getSaplingItem();
        // Y bounds: use the original zone's vertical extent.
        int y1 = (int) zoneBox.f_82289_;
        int y2 = (int) zoneBox.f_82292_;
        if (ox1 > zoneBox.f_82288_)
            result.add(new SaplingZone(new BlockPos((int) zoneBox.f_82288_, y1, (int) zoneBox.f_82290_), new BlockPos((int) ox1, y2, (int) zoneBox.f_82293_), type));
        if (ox2 < zoneBox.f_82291_)
            result.add(new SaplingZone(new BlockPos((int) ox2, y1, (int) zoneBox.f_82290_), new BlockPos((int) zoneBox.f_82291_, y2, (int) zoneBox.f_82293_), type));
        if (oz1 > zoneBox.f_82290_)
            result.add(new SaplingZone(new BlockPos((int) ox1, y1, (int) zoneBox.f_82290_), new BlockPos((int) ox2, y2, (int) oz1), type));
        if (oz2 < zoneBox.f_82293_)
            result.add(new SaplingZone(new BlockPos((int) ox1, y1, (int) oz2), new BlockPos((int) ox2, y2, (int) zoneBox.f_82293_), type));
        return result;
    }

    /**
     * Returns the stored list itself, or null before any set or load.
     */
    public ArrayList<SaplingZone> getSaplingZones() {
        return this.saplingZones;
    }



    /**
     * Night routine in three gated stages, each returning while it waits: deliver goods, check for
     * a home, then send the companion home. Delivery passes when no stack is left that is
     * non-empty, outside the minecraft:foods item tag and not an AxeItem; the request itself
     * matches every non-axe stack.
     */
    public void doTickSleep(CompanionPlayer companion) {
        companion.setAllowedToReact(false);
        // Deliver all items except foods to a container before going home


        if(!emptiedInventory) {
            TagKey<Item> foodTag = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("minecraft", "foods"));
            boolean hasNonFood = companion.getInventory().m_216874_(stack -> !stack.m_41619_()
                    && !stack.m_204117_(foodTag) && !(stack.m_41720_() instanceof AxeItem));
            log("hasNonFood: " + hasNonFood);
            // Marking the inventory emptied here lets the same tick go straight on to the home
            // check.
            if (!hasNonFood) emptiedInventory = true;
            else {
                boolean hasAction = MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    stack -> !(stack.m_41720_() instanceof AxeItem),
                                    Integer.MAX_VALUE,
                                    ItemStack::m_41613_,
                                    Integer.MAX_VALUE,
                                    null,
                                    false
                            )
                    );
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                    log("Added DeliverSpecificGoodsGoal before returning home to sleep (2/3)");
                }
                // Returning while such goods remain keeps the companion from heading home until
                // delivery has removed them.
                return;
            }
        }


        // Check to see if we have a home function assigned

        if(companion.getHomePos() == null && companion.getLordHallPos() != null) { // no home while a lord hall exists
            // Complains only when a lord hall exists but no home is set; with neither set, the
            // code goes on to register GoHomeAction.
            goComplain(companion,"My lord, I have nowhere to sleep. Please arrange housing for your citizens") ;
            return;
        }


        // State machine would be best -- but not too large of a component needed here.
        if(!companion.m_5803_()){
            // Registered once, and only when the m_5803_ check the morning block uses to wake the
            // companion is false.
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);
            if(!alreadyRegistered) {
                log("Added new GoHomeAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion,new GoHomeAction(2, 0.6, true));
            }
        }
    }

    /**
     * Does nothing after alreadyComplainedToday is set. Otherwise a GoPetitionLordAction carrying
     * the message is registered if none exists, so a later message on the same day is not
     * registered while one is pending. The flag is set only once the owner is within 4.25 blocks,
     * at which point clearHighPriorityGoals runs; until then every call repeats these checks.
     */
    public void goComplain(CompanionPlayer companion, String complaintReason){
        if(alreadyComplainedToday) return;
        log("Deliveryman going to complain");
        boolean alreadyRegistered = MobTickManager.contains(companion,goal1 -> {
            if(goal1 instanceof GoPetitionLordAction complainAction){
                return true;
            }
            return false;
        });
        if(!alreadyRegistered)
            MobTickManager.register(companion,new GoPetitionLordAction(1, companion, 0.5,complaintReason));

        // If the owner is nearby, cancel the complaint immediately
        if (companion.getOwner() != null) {
            double distance = companion.m_20270_(companion.getOwner());
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion);
                alreadyComplainedToday = true;
                log("Owner nearby — cancelling complaint.");
                return;
            }
        }
    }


    /**
     * Uses the same delivery gate as doTickSleep, so leisure begins only once the inventory holds
     * nothing but food and axes; it then registers an UpdatedGoChillAction if none exists.
     */
    public void doTickLeisure(CompanionPlayer companion) {

        // Make sure to empty inventory first before leisure
        if(!emptiedInventory) {
            TagKey<Item> foodTag = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("minecraft", "foods"));
            boolean hasNonFood = companion.getInventory().m_216874_(stack -> !stack.m_41619_()
                    && !stack.m_204117_(foodTag) && !(stack.m_41720_() instanceof AxeItem));
            log("Ran to 4, hasNonFood: " + hasNonFood);
            if (!hasNonFood) {
                System.out.println("Doesn't have anything except food in inventory");
                System.out.println("emptiedInventory=" + emptiedInventory);
                emptiedInventory=true;
            }
            else {
                boolean hasAction = MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    stack -> !(stack.m_41720_() instanceof AxeItem),
                                    Integer.MAX_VALUE,
                                    ItemStack::m_41613_,
                                    Integer.MAX_VALUE,
                                    null,
                                    false
                            )
                    );
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                    log("Added DeliverSpecificGoodsGoal before returning home to sleep (2/3)");
                }
                return;
            }
        }
        // State machine would be best -- but not too large of a component needed here.
        boolean alreadyChilling = MobTickManager.contains(companion,goal -> goal instanceof UpdatedGoChillAction);
        log(" MobTickManager.contains action: " + alreadyChilling);
        if (!alreadyChilling) {
            log("Added new chill action");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2,0.5));
        }
    }


    /**
     * Writes the six bounds as doubles under fixed keys that loadAABB reads back, so the pair
     * restores the same box.
     */
    public CompoundTag saveAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("minX", box.f_82288_);
        tag.m_128347_("minY", box.f_82289_);
        tag.m_128347_("minZ", box.f_82290_);
        tag.m_128347_("maxX", box.f_82291_);
        tag.m_128347_("maxY", box.f_82292_);
        tag.m_128347_("maxZ", box.f_82293_);
        return tag;
    }

    public AABB loadAABB(CompoundTag tag) {
        return new AABB(
                tag.m_128459_("minX"), tag.m_128459_("minY"), tag.m_128459_("minZ"),
                tag.m_128459_("maxX"), tag.m_128459_("maxY"), tag.m_128459_("maxZ")
        );
    }

    /**
     * Persists the nine day flags and the sapling zones. activeZone, checkedZones, both queues,
     * the chop timer, emptiedInventory and the per-zone flags are not written, and loadFromNBT
     * does not touch them.
     */
    @Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("hasEquippedAxe", hasEquippedAxe);
        tag.m_128379_("reachedWorkArea", reachedWorkArea);
        tag.m_128379_("collectionCompleted", collectionCompleted);
        tag.m_128379_("deliveryCompleted", deliveryCompleted);
        tag.m_128379_("alreadyComplainedToday", alreadyComplainedToday);
        tag.m_128379_("hasCheckedLeftovers_night", hasCheckedLeftovers_night);
        tag.m_128379_("hasDroppedOffItems_night", hasDroppedOffItems_night);

        ListTag zonesTag = new ListTag();
        // A null zone list is written as an empty list.
        if (saplingZones != null) {
            for (SaplingZone sz : saplingZones) {
                zonesTag.add(sz.toTag());
            }
        }
        tag.m_128365_("saplingZones", zonesTag);
        return tag;
    }

    /**
     * Restores the same nine flags. saplingZones is always replaced by a new list, which is empty
     * when the tag holds no list under that key, so it is never null afterwards.
     */
    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        hasEquippedAxe = tag.m_128471_("hasEquippedAxe");
        reachedWorkArea = tag.m_128471_("reachedWorkArea");
        collectionCompleted = tag.m_128471_("collectionCompleted");
        deliveryCompleted = tag.m_128471_("deliveryCompleted");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
        hasCheckedLeftovers_night = tag.m_128471_("hasCheckedLeftovers_night");
        hasDroppedOffItems_night = tag.m_128471_("hasDroppedOffItems_night");
        saplingZones = new ArrayList<>();
        if (tag.m_128425_("saplingZones", 9)) {
            ListTag zonesTag = tag.m_128437_("saplingZones", 10);
            for (int i = 0; i < zonesTag.size(); i++) {
                // Entries for which SaplingZone.fromTag returns null are skipped, so the loaded
                // list can be shorter than the saved one.
                SaplingZone sz = SaplingZone.fromTag(zonesTag.m_128728_(i));
                if (sz != null) saplingZones.add(sz);
            }
        }
    }
}
