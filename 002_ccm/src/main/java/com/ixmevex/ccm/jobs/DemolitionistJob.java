/*
 * Drives a companion through a daily demolition routine. In the early morning it resets the daily
 * flags and, with auto-assignment on, takes a town construction zone as its working area. During
 * the day it gathers a shovel and pickaxe, walks to the area and clears exposed blocks tile by
 * tile and layer by layer from the top down. In the afternoon it switches to leisure, and at night
 * it delivers its loot and heads home. tick is the entry point and dispatches by time of day to
 * doTickWork, doTickLeisure and doTickSleep, which mostly register MobTickManager goals and look
 * them up again on later ticks. Progress lives in fields (flags, the active tile, the per-layer
 * queues and a break countdown), and only the flags and zones go through saveToNBT and
 * loadFromNBT.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.modgoals.Regular.OccupiedByWorkAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the job's progress in instance fields between tick calls; tick receives the companion each
 * time, while the flags, zones and queues live here.
 */
public class DemolitionistJob implements CompanionJob {

    private static final boolean DEBUG = false;
    /**
     * Discards every message, so calls to log have no effect beyond evaluating their arguments.
     */
    private static void log(String fmt, Object... args) {}

    //---------------------------------------------------SETTINGS
    private final boolean DEBUG_DISABLE_LEISURE = false;
    //Set to true when you don't have homes and only want to work
    public boolean disableLeisure = false;

    //---------------------------------------------------FILTERS
    Predicate<Item> acceptedShovels = item -> item instanceof ShovelItem;
    Predicate<Item> acceptedPickaxes = item -> item instanceof PickaxeItem;

    //---------------------------------------------------FLAGS
    //Reset flag
    boolean doneForTheDay = false;
    /**
     * Set by doTickWork on its first working tick and cleared at night; the morning reset in tick
     * runs only while this is false, so it normally fires once per morning.
     */
    boolean startedWorking = false;
    /**
     * Latches true once both tool kinds are present or a shovel is equipped after collection, and
     * stays true until night; while it holds, the tool-gathering branch is skipped.
     */
    boolean hasEquippedTools = false;
    /**
     * Latches once the companion is near the working area start; cleared at night, so each day
     * begins with a walk to the area.
     */
    boolean reachedWorkArea = false;

    /**
     * Limits goComplain to one registered petition per day; reset each morning.
     */
    boolean alreadyComplainedToday = false;

    /**
     * When true, a morning with completedLastAutoJob set picks a town construction zone as the
     * working area; switched off when the companion stands outside any town.
     */
    public boolean autoAssignJobs = false;
    /**
     * Starts true so the first auto-assigned morning selects a zone. Set false once a zone is
     * chosen, and true again when every tile is done, the plot stops being a construction zone, or
     * there is no working area.
     */
    public boolean completedLastAutoJob = true;

    //---------------------------------------------------
    //Makes a list of remaining blocks in the zone you assigned
    Queue<BlockPos> toRemoveBlocks = new LinkedList<>();
    Queue<BlockPos> destructibleSpots = new LinkedList<>();
    //Activezone to remove blocks in. Needed to track if it changed and when job finished.
    public AABB activeZone = null;
    //Keep track of completed zones so it doesn't select same zone again
    public List<AABB> checkedZones = new ArrayList<>();
    public boolean scannedThisZone = false;

    //---------------------------------------------------EXTRA FLAGS
    boolean emptiedInventory = false;

    //---------------------------------------------------MISC
    private int currentLayerY  = Integer.MAX_VALUE;
    /**
     * Blocks of the current layer that are not in the pickaxe tag, sorted by distance at scan
     * time. doTickWork takes its next block from here while this is non-empty.
     */
    private ArrayDeque<BlockPos> toRemoveShovel  = new ArrayDeque<>();
    /**
     * Pickaxe-tagged blocks of the current layer; only worked after the shovel queue has drained.
     */
    private ArrayDeque<BlockPos> toRemovePickaxe = new ArrayDeque<>();
    /**
     * Countdown for the block in companion.currentlyBreaking. A non-positive value with
     * currentlyBreaking set means the break finishes this tick; a new countdown starts whenever
     * the next block differs from currentlyBreaking.
     */
    private int     breakTicksRemaining  = -1;
    /**
     * Divisor for mapping elapsed ticks to a crack stage; only read while breakTicksRemaining is
     * positive.
     */
    private int     breakTotalTicks      = 0;

    //---------------------------------------------------EXTRAS
    //Layers abandoned for lack of a tool, and the last work area to detect when a new one is assigned
    private final Set<Integer> skippedLayerYs = new HashSet<>();
    /**
     * Snapshot of the working area taken when a tile is chosen. The morning reset compares the
     * current area with it bound by bound. It is not part of saveToNBT, so the first morning after
     * loading treats the area as changed.
     */
    private AABB lastWorkArea = null;

    //---------------------------------------------------ACTIVE SCROLL JOB ZONE
    public ConstructionZonePlot activeConstructionZone = null;



    /**
     * Day time is taken modulo 24000: [0,3000) is early morning for the daily reset, [10000,12000)
     * the afternoon that ends work, and [13000,23000) night. From 12000 to 13000 and from 23000 to
     * 24000 no window applies, so doneForTheDay alone decides between work and leisure.
     */
    @Override
    public void tick(CompanionPlayer companion) {
        if (companion.m_9236_().f_46443_) return;

        // Example: a day time of 26500 gives 26500 % 24000 = 2500, which falls in early morning.
        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000L) < 3000L;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000L) < 12000L;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;

        // The afternoon lies inside the working part of the day, so on every tick from 10000 to
        // 12000 doneForTheDay is forced true below.
        boolean isAfternoon = timeOfDay >= 10000L && timeOfDay < 12000L;
        boolean isNight     = timeOfDay >= 13000L && timeOfDay < 23000L;

        // Daily reset. After doTickWork sets startedWorking this block stops running, and the
        // night branch clears the flag again for the next morning.
        if (isEarlyMorning && !startedWorking) {

            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }

            //Initialize variables to start work
            doneForTheDay = false;alreadyComplainedToday = false;emptiedInventory = false;
            // checkedZones and skippedLayerYs are cleared daily, so tiles finished earlier may be
            // picked again. A revisited tile with nothing exposed scans empty and is marked
            // checked at once.
            scannedThisZone = false;checkedZones.clear();skippedLayerYs.clear();

            AABB currentArea = companion.getWorkingAreaBoundingBox();
            // All six bounds are compared exactly, and a null on either side counts as a change,
            // which makes the next zone selection start from a fresh tile.
            boolean areaChanged = (currentArea == null || lastWorkArea == null)
                    || currentArea.f_82288_ != lastWorkArea.f_82288_
                    || currentArea.f_82289_ != lastWorkArea.f_82289_
                    || currentArea.f_82290_ != lastWorkArea.f_82290_
                    || currentArea.f_82291_ != lastWorkArea.f_82291_
                    || currentArea.f_82292_ != lastWorkArea.f_82292_
                    || currentArea.f_82293_ != lastWorkArea.f_82293_;

            //NOT THE SAME ZONE, PREPARE FOR WORK!
            if (areaChanged) {
                activeZone = null;
            }

            log("Working area: "+companion.getWorkingAreaBoundingBox());

            //No working area
            if (companion.getWorkingAreaBoundingBox() == null) {
                // With no working area the auto job counts as finished, so auto-assignment below
                // picks a fresh zone.
                completedLastAutoJob = true;
            }

            // The area is only replaced when the previous auto job finished; otherwise the zone
            // assigned earlier stays in use across days.
            if (autoAssignJobs) {
                if (completedLastAutoJob) {
                    activeZone = null;

                    //Select new working zone
                    if (companion.m_9236_() instanceof ServerLevel level) {
                        TownData townData = TownData.get(level);
                        Town town = townData.getTownAt(companion.m_20097_());
                        // Outside any town, auto-assignment is switched off and this tick ends
                        // without working.
                        if (town == null) {
                            autoAssignJobs = false;
                            return;
                        }
                        this.activeConstructionZone = town.getRandomAvailableConstructionZoneForFlattening();
                        log("After selection activeConstructionZone: "+activeConstructionZone);

                        // When no zone is available the tick ends before doTickWork.
                        // startedWorking stays false, so the selection is retried on every
                        // early-morning tick.
                        if (activeConstructionZone == null) return;
                        // The plot's box becomes two diagonal corners so the companion's working
                        // area matches the plot; completedLastAutoJob then stays false until the
                        // area is cleared.
                        BlockPos[] corners = CompanionPlayer.getDiagonalCorners(activeConstructionZone.area);
                        companion.setWorkingArea(corners[0], corners[1]);
                        completedLastAutoJob = false;
                    }
                }
            }
        }

        // Work runs while doneForTheDay is false. With disableLeisure set it is also called
        // outside the night instead of leisure, though doTickWork itself returns early once
        // doneForTheDay is true.
        if (!doneForTheDay || (disableLeisure && !isNight) ) {
            doTickWork(companion);

        } else {
            // Leisure is not started at night; the night block below takes over instead.
            if (!isNight) {
                log("Running doTickLeisure");
                doTickLeisure(companion);
            }
        }

        // Ends the working day on every afternoon tick, which also makes later doTickWork calls
        // return at once, and runs leisure.
        if (isAfternoon) {
            log("doneForTheDay, running doTickLeisure");
            doneForTheDay = true;
            doTickLeisure(companion);
        }

        // Each night tick resets the per-day work flags, so the next morning starts again with the
        // tool check and the walk to the area, then runs the sleep routine.
        if (isNight) {
            log("isNight--> doTickSleep");
            if (!toRemoveBlocks.isEmpty()) {
                BlockPos nextBlockDestroy = toRemoveBlocks.peek();
                ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextBlockDestroy,0);
            }
            // When this check passes, doTickSleep skips its delivery step for the night.
            if (companion.getInventory().m_7983_()) emptiedInventory = true;
            doneForTheDay = true;
            startedWorking = false;
            hasEquippedTools = false;
            reachedWorkArea = false;
            companion.setSaplingPlantPos(null);
            doTickSleep(companion);
        }
    }

    /**
     * Advances through stages guarded by flags: delivery chests present, tools obtained, area
     * reached, occupation goal active, loot gathered and delivered when full, tile chosen, layer
     * scanned, and the next queued block broken over several ticks. Most stages register a goal
     * and return, then on later ticks find that goal again through MobTickManager.getGoals to see
     * whether it has finished.
     */
    public void doTickWork(CompanionPlayer companion) {
        companion.setAllowedToReact(false);
        if (doneForTheDay) return;
        startedWorking = true;

        // Without delivery chests nothing else can proceed, so the day ends after a complaint; the
        // next morning's reset gives it another try.
        if (companion.getDumpingContainerPositions() == null) {
            goComplain(companion, "My lord, I need chests to deliver my wares to. Please briefly give me a delivery scroll to assign those chests. I will resume work tomorrow if it has been fixed until then");
            doneForTheDay = true;
            return;
        }

        //---------------------------------------------ITEM FILTERS
        Predicate<ItemStack> shovelPredicate = stack -> stack.m_41720_() instanceof ShovelItem;
        Predicate<ItemStack> pickaxePredicate = stack -> stack.m_41720_() instanceof PickaxeItem;



        //---------------------------------------------INVENTORY CHECK
        //Checks inventory for tools
        boolean hasShovel = shovelPredicate.test(companion.m_21205_())
                || shovelPredicate.test(companion.m_21206_())
                || companion.getInventory().m_216874_(shovelPredicate);

        // A tool kind counts when it is in either hand or anywhere in the inventory, and both
        // kinds are needed to skip collection on this check.
        boolean hasPickaxe = pickaxePredicate.test(companion.m_21205_())
                || pickaxePredicate.test(companion.m_21206_())
                || companion.getInventory().m_216874_(pickaxePredicate);


        boolean hasBothTools = hasShovel && hasPickaxe;
        // hasEquippedTools is only ever set here and just before; it is not cleared until night. A
        // tool that breaks later is handled by the re-equip logic during breaking, not by another
        // collection run.
        if (hasBothTools) hasEquippedTools = true;

        // Tool-gathering branch: a CollectSpecificItemsAction is registered when none runs. Once
        // it reports finished, the companion equips a shovel or, failing that, sends all non-tool
        // items away before the collection is tried again.
        if (!this.hasEquippedTools) {
            // The complaint is raised, but the collection action is still registered below.
            if (companion.getCollectionContainerPositions().isEmpty()) {
                goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- COLLECT --- tools. I need at minimum 1 shovel to work. Provide me with 1 pickaxe and I will also remove harder blocks. Please give me the tools manually or point me to a pickup chest with the collection scroll.");
            }

            //Check if already collecting tools
            boolean hasAction = MobTickManager.getGoals(companion)
                    .stream()
                    .anyMatch(g -> g instanceof CollectSpecificItemsAction);

            // A tool kind is requested only when no held or stored one has at least 500 durability
            // left. Example: a shovel with 300 left still digs, but a replacement is requested.
            // Both equip requests then ask for any shovel with durability left in the main hand
            // and any such pickaxe in the offhand.
            if (!hasAction) {
                // Use ItemRequest for specific wants
                Predicate<ItemStack> goodShovelPredicate = stack -> stack.m_41720_() instanceof ShovelItem && stack.m_41776_() - stack.m_41773_() >= 500;
                Predicate<ItemStack> goodPickaxePredicate = stack -> stack.m_41720_() instanceof PickaxeItem && stack.m_41776_() - stack.m_41773_() >= 500;

                boolean hasGoodShovel  = goodShovelPredicate.test(companion.m_21205_())  || goodShovelPredicate.test(companion.m_21206_())  || companion.getInventory().m_216874_(goodShovelPredicate);
                boolean hasGoodPickaxe = goodPickaxePredicate.test(companion.m_21205_()) || goodPickaxePredicate.test(companion.m_21206_()) || companion.getInventory().m_216874_(goodPickaxePredicate);

                List<ItemRequest> neededItems = new ArrayList<>();

                if (!hasGoodShovel)  neededItems.add(ItemRequest.byDurability(stack -> stack.m_41720_() instanceof ShovelItem,  500, 5));
                if (!hasGoodPickaxe) neededItems.add(ItemRequest.byDurability(stack -> stack.m_41720_() instanceof PickaxeItem, 500, 5));

                neededItems.add(ItemRequest.equipTo(stack -> (stack.m_41720_() instanceof ShovelItem) && (stack.m_41776_() - stack.m_41773_() >= 1) , EquipmentSlot.MAINHAND));
                neededItems.add(ItemRequest.equipTo(stack -> (stack.m_41720_() instanceof PickaxeItem) && (stack.m_41776_() - stack.m_41773_() >= 1) , EquipmentSlot.OFFHAND));

                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new CollectSpecificItemsAction(2, neededItems));
                log("Assigned CollectSpecificItemsAction for shovel");
            }

            boolean doneWithChecks = false;
            // doneWithChecks becomes true only after an existing collection action reports
            // finished; the tick that first registers the action leaves it false.
            if (hasAction) {
                CollectSpecificItemsAction collectAction = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof CollectSpecificItemsAction)
                        .map(g -> (CollectSpecificItemsAction) g)
                        .findFirst()
                        .orElse(null);
                if (collectAction == null) {doneWithChecks = true; return;}

                doneWithChecks = collectAction.hasFinishedCollection();

            }
            if (doneWithChecks) {
                log("Already checked for tools");
                // A shovel alone is enough to mark the tools as ready. Pickaxe blocks are later
                // dropped layer by layer when no working pickaxe is held.
                if (companion.equipItem(acceptedShovels)) hasEquippedTools = true;
                else {
                    //Take these tools out if any other items
                    boolean hasDumpAction = MobTickManager.contains(companion, goal -> {
                        if (goal instanceof DeliverSpecificGoodsAction) {
                            return true;
                        }
                        return false;
                    });

                    if (!hasDumpAction) {
                        // One request that matches every stack that is neither shovel nor pickaxe,
                        // with Integer.MAX_VALUE in both limit positions.
                        List<ItemRequest> deliveryRequests = List.of(
                                new ItemRequest(
                                        // Predicate: accept anything that is NOT a shovel or pickaxe
                                        stack -> (!(stack.m_41720_() instanceof ShovelItem)) && (!(stack.m_41720_() instanceof PickaxeItem)),
                                        Integer.MAX_VALUE,
                                        ItemStack::m_41613_,
                                        Integer.MAX_VALUE,
                                        null,
                                        false
                                )
                        );

                        DeliverSpecificGoodsAction action = new DeliverSpecificGoodsAction(2, deliveryRequests);

                        MobTickManager.clearMundaneGoals(companion);
                        MobTickManager.register(companion, action);
                        log("DeliverSpecificGoodsAction registered");
                    } else {
                        DeliverSpecificGoodsAction current = MobTickManager.getGoals(companion).stream()
                                .filter(g -> g instanceof DeliverSpecificGoodsAction)
                                .map(g -> (DeliverSpecificGoodsAction) g) // get action instance
                                .findFirst()
                                .orElse(null);

                        log("current: "+current);

                        if (current == null) return;
                        log("current getIfFinishedDelivery: "+current.getIfFinishedDelivery());
                        if (current.getIfFinishedDelivery()) {return;}
                    }
                }
            }
        }
        //Other tools acquired > GO TO WORK
        if (hasEquippedTools) {
            // Walking stage: a GoToWorkAreaAction is registered once and arrival is checked every
            // tick. On arrival the block lists and checked tiles are cleared, so work restarts
            // from the current state of the world.
            if (!reachedWorkArea) {
                BlockPos area = companion.getWorkingAreaStart();
                if (area == null ) {
                    goComplain(companion, "My lord, please assign my working area. I will try working again tomorrow.");
                    return;
                }
                double distanceSq = companion.m_20183_().m_203193_(area.m_252807_());
                if (distanceSq <= 4.0) { // within ~2 blocks
                    reachedWorkArea = true;
                } else {
                    boolean hasAction = MobTickManager.getGoals(companion)
                            .stream()
                            .anyMatch(g -> g instanceof GoToWorkAreaAction);

                    // If no action yet, register it
                    if (!hasAction) {
                        MobTickManager.clearMundaneGoals(companion);
                        MobTickManager.register(companion, new GoToWorkAreaAction(2, area, SmartNavigator.getPerSecondSpeed(companion)));
                        log("Navigating to work area " + area);
                    }

                    // Check if arrived
                    if (companion.m_20097_().m_123314_(area, 9.0)) {
                        log("Arrived at work area");
                        System.out.println("Work area bounds: "+companion.getWorkingAreaBoundingBox());
                        //Clear arrays when reached, these will be rebuildt
                        toRemoveBlocks.clear();
                        destructibleSpots.clear();
                        checkedZones.clear();
                        reachedWorkArea = true;
                    }
                }
            }
            // Working stage, which runs in the same tick as the arrival check once reachedWorkArea
            // is set.
            if (reachedWorkArea) {
                //Occupied by work
                OccupiedByWorkAction occupyWorkAction = MobTickManager.getGoals(companion)
                        .stream()
                        .filter(g -> g instanceof OccupiedByWorkAction)
                        .map(g -> (OccupiedByWorkAction) g)
                        .findFirst()
                        .orElse(null);

                if (occupyWorkAction == null) {
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new OccupiedByWorkAction(2,true));
                }

                // Work starts only on a later tick, because a freshly registered action is not
                // looked up again here.
                if (occupyWorkAction == null) return;

                // When another action has stopped the occupation, all work below pauses, including
                // item pickup.
                if (occupyWorkAction.stoppedByOtherAction()) return;

                // Pulls item entities in the companion's box grown by 16, 4 and 16 straight into
                // the inventory, whether or not this job dropped them; a partial fit shrinks the
                // entity's stack.
                List<ItemEntity> nearbyItems = companion.m_9236_().m_6443_(
                        ItemEntity.class,
                        companion.m_20191_().m_82377_(16.0D, 4.0D, 16.0D),
                        item -> item.m_6084_() && !item.m_32063_()
                );

                for (ItemEntity itemEntity : nearbyItems) {
                    // Works on a copy so the entity is only changed after it is known how much
                    // fit.
                    ItemStack stack = itemEntity.m_32055_().m_41777_();
                    ItemStack remaining = addToCompanionInventory(companion, stack);
                    if (remaining.m_41619_()) {
                        itemEntity.m_146870_();
                    } else {
                        itemEntity.m_32045_(remaining);
                    }
                }

                // Example: 27 slots give (27*2)/3 = 18, so 18 occupied slots stop work and trigger
                // a delivery. The return keeps blocks from being broken until the count drops
                // below that.
                if (isInventoryTwoThirdsFull(companion)) {
                    //Take these tools out if any other items
                    log("Inventory 2/3 full, going to deliver items");
                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    // Predicate: accept anything that is NOT a shovel or pickaxe
                                    stack -> (!(stack.m_41720_() instanceof ShovelItem)) && (!(stack.m_41720_() instanceof PickaxeItem)),
                                    Integer.MAX_VALUE,
                                    ItemStack::m_41613_,
                                    Integer.MAX_VALUE,
                                    null,
                                    false
                            )
                    );

                    boolean hasAction = MobTickManager.getGoals(companion)
                            .stream()
                            .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);

                    if (!hasAction) {
                        MobTickManager.register(companion, new DeliverSpecificGoodsAction(1, deliveryRequests));
                    }
                    return;
                } else {
                    // Below the threshold, any delivery goal is removed on every tick, so a
                    // delivery started when full ends once occupancy falls under the limit.
                    MobTickManager.clearTypeByPredicate(companion, a -> a instanceof DeliverSpecificGoodsAction);
                }

                if (companion.m_9236_() instanceof ServerLevel serverlevel) {
                    // An auto-assigned zone is re-checked each tick against the town plot at the
                    // point derived from its area. When that plot is no longer a
                    // ConstructionZonePlot, the working area is cleared and the job is marked
                    // finished for the day.
                    if (autoAssignJobs && activeConstructionZone != null) {
                        //Check if it is still construction zone or boot out
                        TownData townData = TownData.get(serverlevel);
                        Town town = townData.getTownAt(companion.m_20097_());
                        if (town != null) {
                            if (!(town.getPlotAt(activeConstructionZone.area.m_82399_()) instanceof ConstructionZonePlot)) {
                                completedLastAutoJob = true;
                                activeConstructionZone = null;
                                companion.setWorkingArea(null,null);
                                doneForTheDay = true;
                                log("Zone no longer a construction zone");
                            }
                        }
                    }
                }

                // Tile choice: a new tile is picked when none is active. No tile left means the
                // day's work is done, and for auto jobs the construction zone is released for
                // building.
                if (activeZone == null) {
                    skippedLayerYs.clear();
                    // lastWorkArea is refreshed here so that the next morning's comparison knows
                    // which area the current tiles came from.
                    lastWorkArea = companion.getWorkingAreaBoundingBox();
                    AABB workArea = lastWorkArea;
                    if (workArea != null) activeZone = selectNewZone(companion, workArea, checkedZones);
                    if (activeZone == null) {
                        doneForTheDay = true;
                        log("No more zones to check today.");
                        completedLastAutoJob = true;
                        if (activeConstructionZone != null) {
                            activeConstructionZone.setMayStartBuild(true);
                            log("Set last construction zone "+activeConstructionZone.area+" mayStartBuild: "+activeConstructionZone.mayStartBuild());
                            activeConstructionZone = null;
                        }
                        return;
                    }
                    log("Selected activeZone: " + activeZone);
                }

                // A layer is scanned only when both queues have drained. A null result means no
                // exposed, breakable block remains in the tile, which is then recorded as checked.
                if (toRemoveShovel.isEmpty() && toRemovePickaxe.isEmpty()) {
                    log("Scanning for next layer in activeZone...");
                    LayerResult layer = scanNextLayer(companion.m_9236_(), activeZone);
                    if (layer == null) {
                        log("Zone fully cleared, selecting next...");
                        checkedZones.add(activeZone);
                        activeZone = null;
                        // Marks no layer in progress, so the next tile starts from its top.
                        currentLayerY = Integer.MAX_VALUE;
                        return;
                    }
                    currentLayerY = layer.y;
                    log("Working layer Y=" + currentLayerY
                            + " | shovel=" + layer.shovelBlocks.size()
                            + " | pickaxe=" + layer.pickaxeBlocks.size());

                    // Both lists are copied and sorted nearest-first by squared distance truncated
                    // to a long, then a random boolean may reverse both. Example: from (0,64,0),
                    // blocks at squared distances 1 and 25 are worked 1 then 25, or 25 then 1.
                    List<BlockPos> shovelList = new ArrayList<>(layer.shovelBlocks);
                    List<BlockPos> pickaxeList = new ArrayList<>(layer.pickaxeBlocks);

                    BlockPos npcPos = companion.m_20183_();
                    boolean reverse = companion.m_217043_().m_188499_();

                    Comparator<BlockPos> comparator = Comparator.comparingLong(
                            p -> (long) p.m_123331_(npcPos)
                    );

                    shovelList.sort(comparator);
                    pickaxeList.sort(comparator);

                    if (reverse) {
                        Collections.reverse(shovelList);
                        Collections.reverse(pickaxeList);
                    }

                    toRemoveShovel = new ArrayDeque<>(shovelList);
                    toRemovePickaxe = new ArrayDeque<>(pickaxeList);
                }


                // Shovel blocks of a layer always come before its pickaxe blocks. pollCurrentQueue
                // removes by the same rule, so peek and poll stay in step.
                BlockPos nextBlock = !toRemoveShovel.isEmpty()
                        ? toRemoveShovel.peek()
                        : toRemovePickaxe.peek();
                if (nextBlock == null) return;

                // A position that passes the same m_60795_ test scanNextLayer uses to skip is
                // dropped from the queue, and any running break is reset.
                if (companion.m_9236_().m_8055_(nextBlock).m_60795_()) {
                    pollCurrentQueue();
                    companion.currentlyBreaking = null;
                    breakTicksRemaining = -1;
                    return;
                }

                // Check which tool the next block needs and whether a working one is held
                boolean needsPickaxeNow = requiresPickaxe(companion.m_9236_().m_8055_(nextBlock));
                boolean shovelOk  = isFunctionalShovel(companion.m_21205_())  || isFunctionalShovel(companion.m_21206_());
                boolean pickaxeOk = isFunctionalPickaxe(companion.m_21205_()) || isFunctionalPickaxe(companion.m_21206_());

                // Wrong/broken tool for the next block: try re-equip from inventory, then abandon layer tier if still stuck
                if (needsPickaxeNow && !pickaxeOk) {
                    fixDuplicateTools(companion);
                    tryEquipToolsFromInventory(companion);
                    if (!isFunctionalPickaxe(companion.m_21205_()) && !isFunctionalPickaxe(companion.m_21206_())) {
                        log("No functional pickaxe available, skipping pickaxe blocks at Y=%d", currentLayerY);
                        toRemovePickaxe.clear();
                        skippedLayerYs.add(currentLayerY);
                        companion.currentlyBreaking = null;
                        breakTicksRemaining = -1;
                    }
                    return;
                }
                // Mirror of the pickaxe case. Because shovel blocks come first, clearing them
                // still leaves this layer's queued pickaxe blocks to be worked.
                if (!needsPickaxeNow && !shovelOk) {
                    fixDuplicateTools(companion);
                    tryEquipToolsFromInventory(companion);
                    if (!isFunctionalShovel(companion.m_21205_()) && !isFunctionalShovel(companion.m_21206_())) {
                        log("No functional shovel available, skipping shovel blocks at Y=%d", currentLayerY);
                        toRemoveShovel.clear();
                        skippedLayerYs.add(currentLayerY);
                        companion.currentlyBreaking = null;
                        breakTicksRemaining = -1;
                    }
                    return;
                }

                //Distance calculation only horizontal
                double xzDistSq = xzDistanceSq(companion.m_20183_(), nextBlock);

                //Phase 1: Walking here 64 radius
                if (xzDistSq > 4096.0) {
                    // Beyond 64 blocks horizontally (4096 = 64 squared), any break is reset. A
                    // path is started only when the m_26571_ check on the navigator passes, aiming
                    // at a free spot beside the block.
                    companion.currentlyBreaking = null;
                    breakTicksRemaining = -1;
                    if (companion.m_21573_().m_26571_()) {
                        // Try to get a clean stand spot instead of walking to the block itself.
                        // Failing that, walk directly to the block — navigation may still find a path.
                        BlockPos standPos = findStandPosNear(companion, nextBlock);
                        BlockPos target = (standPos != null) ? standPos : nextBlock;
                        companion.m_21573_().m_26519_(target.m_123341_(), target.m_123342_(), target.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
                    }
                    return;
                }

                //Phase 2: Walking over to break/face the block <= 9 (3 blocks) meters
                if (xzDistSq <= 9.0) {
                    // Within 3 blocks horizontally the navigator is stopped; between 3 and 64 a
                    // path to the block itself is started when navigation allows. Height is
                    // ignored, so a block far above or below still counts as close.
                    companion.m_21573_().m_26573_();
                } else if (companion.m_21573_().m_26571_()) {
                    companion.m_21573_().m_26519_(nextBlock.m_123341_(), nextBlock.m_123342_(), nextBlock.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
                }

                //Phase 3: Within 5 blocks horizontally -> Break block
                if (xzDistSq <= 25.0) {
                    // A new target starts a fresh countdown; comparing with currentlyBreaking lets
                    // one countdown carry across ticks for the same block.
                    if (!nextBlock.equals(companion.currentlyBreaking)) {
                        companion.currentlyBreaking = nextBlock;
                        breakTotalTicks = getBreakTicks(companion, nextBlock);
                        breakTicksRemaining = breakTotalTicks;
                        log("Breaking block " + nextBlock + " | ticks=" + breakTotalTicks);
                    }

                    if (breakTicksRemaining > 0) {
                        int elapsed = breakTotalTicks - breakTicksRemaining;
                        // Example: 40 total ticks with 10 remaining gives elapsed 30 and stage
                        // 30*9/40 = 6. Elapsed never reaches the total here, so stages stay in
                        // 0..8.
                        int stage   = (elapsed * 9) / breakTotalTicks;
                        ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextBlock, stage);

                        Vec3 lookTarget = Vec3.m_82512_(nextBlock);
                        companion.m_21563_().m_24950_(lookTarget.f_82479_, lookTarget.f_82480_, lookTarget.f_82481_, 30.0F, 30.0F);

                        // A hit sound every 10 elapsed ticks, skipping the first, with a
                        // randomised pitch.
                        if (elapsed > 0 && elapsed % 10 == 0) {
                            BlockState state = companion.m_9236_().m_8055_(nextBlock);
                            companion.m_9236_().m_5594_(null, nextBlock,
                                    state.m_60827_().m_56778_(),
                                    SoundSource.BLOCKS, 0.4F,
                                    0.8F + companion.m_9236_().f_46441_.m_188501_() * 0.4F);
                        }
                        breakTicksRemaining--;
                        return;
                    }

                    // Countdown finished. The sound uses the state read before harvestBlock
                    // replaces the block, the crack overlay is cleared with stage -1, drops are
                    // collected, and the queue advances.
                    BlockState state = companion.m_9236_().m_8055_(nextBlock);
                    companion.m_9236_().m_5594_(null, nextBlock,
                            state.m_60827_().m_56775_(),
                            SoundSource.BLOCKS, 1.0F,
                            0.8F + companion.m_9236_().f_46441_.m_188501_() * 0.4F);

                    ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextBlock, -1);
                    harvestBlock(companion, nextBlock);
                    pollCurrentQueue();
                    companion.currentlyBreaking = null;
                    breakTicksRemaining = -1;
                    breakTotalTicks = 0;
                    log("Broke block at " + nextBlock);
                }
            }
        }

    }



    @Override
    public String getJobName() {
        return "demolitionist";
    }


    /**
     * Returns true at the first slot that passes the m_41619_ filter and the predicate, so
     * predicates never see the filtered stacks; an inventory with no slots gives false.
     */
    public static boolean hasInventoryItem(CompanionPlayer companion, Predicate<ItemStack> predicate) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && predicate.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts the working area into 20 by 5 tiles, with the long side along the longer horizontal
     * axis and each side capped at the area's size, then returns a random unchecked tile. Example:
     * a 50 by 12 area gives X offsets 0, 20, 30 and Z offsets 0, 5, 7, so nine tiles, the last row
     * and column overlapping their neighbours.
     */
    private AABB selectNewZone(CompanionPlayer companion, AABB workArea, List<AABB> checkedZones) {
        double sizeX = workArea.f_82291_ - workArea.f_82288_;
        double sizeZ = workArea.f_82293_ - workArea.f_82290_;

        double zoneL = 20.0;
        double zoneW = 5.0;
        if (sizeZ > sizeX) { zoneL = 5.0; zoneW = 20.0; }
        zoneL = Math.min(zoneL, sizeX);
        zoneW = Math.min(zoneW, sizeZ);

        List<Double> xOffsets = computeTileOffsets(sizeX, zoneL);
        List<Double> zOffsets = computeTileOffsets(sizeZ, zoneW);

        // Auto-assigned tiles take their top from the level (m_151558_ minus 1) instead of the
        // area's own max Y, so their height doesn't depend on the plot's box.
        double zoneTopY = autoAssignJobs
                ? companion.m_9236_().m_151558_() - 1
                : workArea.f_82292_;

        List<AABB> candidates = new ArrayList<>();
        for (double xOff : xOffsets) {
            for (double zOff : zOffsets) {
                double x1 = workArea.f_82288_ + xOff;
                double z1 = workArea.f_82290_ + zOff;
                AABB zone = new AABB(x1, workArea.f_82289_, z1, x1 + zoneL, zoneTopY, z1 + zoneW);
                // Tiles are matched by their min X and min Z within less than 1 block; height
                // plays no part.
                boolean alreadyChecked = checkedZones.stream().anyMatch(c ->
                        Math.abs(c.f_82288_ - zone.f_82288_) < 1 &&
                                Math.abs(c.f_82290_ - zone.f_82290_) < 1);
                if (!alreadyChecked) candidates.add(zone);
            }
        }

        if (candidates.isEmpty()) return null;
        // A uniform random pick. A null result when every tile is checked is treated by doTickWork
        // as the end of the day.
        return candidates.get(companion.m_9236_().f_46441_.m_188503_(candidates.size()));
    }

    /**
     * Returns start offsets that cover the span with tiles of tileLen: full steps while a tile
     * still ends short of the far edge, then one final tile flush with it. The 1e-6 tolerance
     * keeps an exact multiple from repeating an offset: size 40 with tile 20 gives only 0 and 20.
     */
    private List<Double> computeTileOffsets(double size, double tileLen) {
        List<Double> offsets = new ArrayList<>();
        // A tile at least as long as the span gives the single offset 0.
        if (tileLen >= size - 1.0E-6) {
            offsets.add(0.0);
            return offsets;
        }
        for (double pos = 0.0; pos + tileLen < size - 1.0E-6; pos += tileLen) {
            offsets.add(pos);
        }
        offsets.add(size - tileLen);
        return offsets;
    }

    /**
     * Walks slots in order. An empty slot takes the whole remaining stack, and matching stacks met
     * before it are topped up to their limit. Returns an empty stack when everything fit,
     * otherwise the passed stack reduced in place. Example: 40 items, slot 0 holding 50 of 64
     * takes 14, slot 1 empty takes the other 26.
     */
    private ItemStack addToCompanionInventory(CompanionPlayer companion, ItemStack stack) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack slot = inv.m_8020_(i);
            if (slot.m_41619_()) {
                inv.m_6836_(i, stack);
                return ItemStack.f_41583_;
            }
            if (ItemStack.m_150942_(slot, stack) && slot.m_41613_() < slot.m_41741_()) {
                int space = slot.m_41741_() - slot.m_41613_();
                int toAdd = Math.min(space, stack.m_41613_());
                slot.m_41769_(toAdd);
                stack.m_41774_(toAdd);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
        return stack;
    }

    /**
     * Walks Y from the top of the zone down and returns the first layer holding a breakable block
     * with an empty neighbour, split by the pickaxe tag; null when none remains. Bounds are
     * floored and inclusive, so a box with max X 20.0 also scans X 20. Negative hardness, as
     * unbreakable blocks report, is skipped.
     */
    private LayerResult scanNextLayer(Level level, AABB zone) {
        int minX = (int) Math.floor(zone.f_82288_);
        int maxX = (int) Math.floor(zone.f_82291_);
        int minY = (int) Math.floor(zone.f_82289_);
        int maxY = (int) Math.floor(zone.f_82292_);
        int minZ = (int) Math.floor(zone.f_82290_);
        int maxZ = (int) Math.floor(zone.f_82293_);

        log("scanNextLayer: X[%d→%d] Y[%d→%d] Z[%d→%d]",minX, maxX, minY, maxY, minZ, maxZ);

        for (int y = maxY; y >= minY; y--) {
            if (skippedLayerYs.contains(y)) {
                log("  Y=%d skipped (previously abandoned)", y);
                continue;
            }
            List<BlockPos> shovelBlocks  = new ArrayList<>();
            List<BlockPos> pickaxeBlocks = new ArrayList<>();

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    float hardness = state.m_60800_(level, pos);
                    if (hardness < 0.0F) continue;
                    // Only blocks with an empty neighbour count. Each pass takes the exposed
                    // surface, and deeper blocks become eligible as the ones above them are
                    // removed.
                    if (!hasExposedFace(level, pos)) continue;
                    if (requiresPickaxe(state)) {
                        pickaxeBlocks.add(pos);
                    } else {
                        shovelBlocks.add(pos);
                    }
                }
            }

            log("  Y=%d → shovel=%d pickaxe=%d",
                    y, shovelBlocks.size(), pickaxeBlocks.size());

            if (!shovelBlocks.isEmpty() || !pickaxeBlocks.isEmpty()) {
                return new LayerResult(y, shovelBlocks, pickaxeBlocks);
            }
        }

        log("scanNextLayer: no blocks found in zone");
        return null;
    }

    /**
     * Checks all six neighbours, including those outside the zone, so a block at the tile's edge
     * next to open ground counts as exposed.
     */
    private boolean hasExposedFace(Level level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockPos neighbour = pos.m_121945_(dir);
            BlockState neighbourState = level.m_8055_(neighbour);
            if (neighbourState.m_60795_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One block tag decides the tool; every block outside it is treated as shovel work.
     */
    private boolean requiresPickaxe(BlockState state) {
        return state.m_204336_(BlockTags.f_144282_);
    }

    /**
     * Holder for one scanned layer. doTickWork copies the lists before sorting them.
     */
    private static class LayerResult {
        final int y;
        final List<BlockPos> shovelBlocks;
        final List<BlockPos> pickaxeBlocks;

        LayerResult(int y, List<BlockPos> shovelBlocks, List<BlockPos> pickaxeBlocks) {
            this.y             = y;
            this.shovelBlocks  = shovelBlocks;
            this.pickaxeBlocks = pickaxeBlocks;
        }
    }

    /**
     * Must match the selection in doTickWork: the shovel queue goes first while it is non-empty,
     * and polling an empty pickaxe queue does nothing.
     */
    private void pollCurrentQueue() {
        if (!toRemoveShovel.isEmpty()) {
            toRemoveShovel.poll();
        } else {
            toRemovePickaxe.poll();
        }
    }


    /**
     * Example: (0,64,0) to (3,10,4) gives 9 + 16 = 25, exactly the breaking limit, despite a
     * 54-block height gap.
     */
    private double xzDistanceSq(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }
    /**
     * Starts from hardness over tool speed times 20 (at least 1), scales it by a skill multiplier
     * that falls from 10 at skill 0 to 2 at skill 275, and caps the result at 400. Example:
     * hardness 0.5 at speed 1 gives 10 ticks, which becomes 100 at skill 0 and 20 at skill 275.
     */
    private int getBreakTicks(CompanionPlayer companion, BlockPos pos) {
        BlockState state = companion.m_9236_().m_8055_(pos);
        boolean needsPickaxe = requiresPickaxe(state);
        EquipmentSlot toolSlot = getToolSlotForBlock(companion, state);
        ItemStack tool = companion.m_6844_(toolSlot);

        float hardness = state.m_60800_(companion.m_9236_(), pos);
        float toolSpeed = tool.m_41619_() ? 1.0F : tool.m_41691_(state);
        int vanillaTicks = Math.max(1, Math.round((hardness / toolSpeed) * 20.0F));

        // Pickaxe blocks use the mining skill and all others the digging skill.
        int skill = needsPickaxe ? companion.getSkillMining() : companion.getSkillDigging();
        double multiplier;
        if (skill <= 0) {
            multiplier = 10.0;
        } else if (skill >= 275) {
            multiplier = 2.0;
        } else {
            // Example: skill 100 gives progress 0.3636, and 0.3636^1.5 is about 0.219, so the
            // multiplier is 10 − 1.75, about 8.25.
            double progress = skill / 275.0;
            // The "power(,1.5)" indicates how fast they get better in the beginning
            multiplier = 10.0 - 8.0 * Math.pow(progress, 1.5);
        }

        // Example: hardness 3 at speed 1 and skill 0 gives 60 × 10 = 600 ticks, cut to 400.
        return Math.min((int) Math.round(vanillaTicks * multiplier), 400);
    }

    /**
     * Damages the tool by 1 with a chance from 0.5 at skill 0 down to 0.1 at skill 275. The mining
     * skill is used for an offhand tool and digging otherwise. Example: skill 100 gives 0.5 − 0.4
     * × 0.219, about 0.41. Empty stacks and items whose first durability value isn't positive are
     * left alone.
     */
    private void applyToolDamage(CompanionPlayer companion, ItemStack tool, EquipmentSlot slot, BlockState state) {
        if (tool.m_41619_() || tool.m_41776_() <= 0) return;
        int skill = slot == EquipmentSlot.OFFHAND ? companion.getSkillMining() : companion.getSkillDigging();

        double damageChance;
        if (skill <= 0) {
            damageChance = 0.5;
        } else if (skill >= 275) {
            damageChance = 0.1;
        } else {
            double progress = skill / 275.0;
            damageChance = 0.5 - 0.4 * Math.pow(progress, 1.5);
        }
        if (Math.random() < damageChance) {
            tool.m_41622_(1, companion, e -> e.m_21166_(slot));
        }

    }

    private ItemStack getToolInSlot(CompanionPlayer companion, EquipmentSlot slot) {
        return companion.m_6844_(slot);
    }
    /**
     * Requires a non-empty shovel with remaining durability above zero.
     */
    private boolean isFunctionalShovel(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() instanceof ShovelItem
                && (stack.m_41776_() - stack.m_41773_()) > 0;
    }

    /**
     * Requires a non-empty pickaxe with remaining durability above zero.
     */
    private boolean isFunctionalPickaxe(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() instanceof PickaxeItem
                && (stack.m_41776_() - stack.m_41773_()) > 0;
    }

    /**
     * Moves inventory tools into the hands: a shovel goes to the main hand and a pickaxe to the
     * offhand whenever that hand lacks a working one, and the hand's previous item takes the
     * tool's slot. The hand is re-tested for each slot, so swapping goes on until a working tool
     * is held.
     */
    private void tryEquipToolsFromInventory(CompanionPlayer companion) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (stack.m_41720_() instanceof ShovelItem && !isFunctionalShovel(companion.m_21205_())) {
                ItemStack held = companion.m_21205_().m_41777_();
                companion.m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
                inv.m_6836_(i, held);
                log("Re-equipped shovel from inventory slot " + i);
            } else if (stack.m_41720_() instanceof PickaxeItem && !isFunctionalPickaxe(companion.m_21206_())) {
                ItemStack held = companion.m_21206_().m_41777_();
                companion.m_8061_(EquipmentSlot.OFFHAND, stack.m_41777_());
                inv.m_6836_(i, held);
                log("Re-equipped pickaxe from inventory slot " + i);
            }
        }
    }

    /**
     * Handles both hands holding the same tool kind. Two pickaxes lose the main-hand one and two
     * shovels lose the offhand one, freeing the hand that tryEquipToolsFromInventory then fills
     * with the other kind. The removed tool goes into inventory, and any part that doesn't fit is
     * passed to m_19983_.
     */
    private void fixDuplicateTools(CompanionPlayer companion) {
        ItemStack mainHand = companion.m_21205_();
        ItemStack offHand  = companion.m_21206_();

        boolean mainPickaxe = isFunctionalPickaxe(mainHand);
        boolean offPickaxe  = isFunctionalPickaxe(offHand);
        boolean mainShovel  = isFunctionalShovel(mainHand);
        boolean offShovel   = isFunctionalShovel(offHand);

        // Both hands have pickaxe — move mainhand copy to inventory
        if (mainPickaxe && offPickaxe) {
            ItemStack removed = mainHand.m_41777_();
            companion.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            ItemStack remaining = addToCompanionInventory(companion, removed);
            if (!remaining.m_41619_()) companion.m_19983_(remaining);
        }

        // Re-read after first fix
        mainHand = companion.m_21205_();
        offHand  = companion.m_21206_();
        mainShovel = isFunctionalShovel(mainHand);
        offShovel  = isFunctionalShovel(offHand);

        // Both hands have shovel — move offhand copy to inventory
        if (mainShovel && offShovel) {
            ItemStack removed = offHand.m_41777_();
            companion.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            ItemStack remaining = addToCompanionInventory(companion, removed);
            if (!remaining.m_41619_()) companion.m_19983_(remaining);
        }
    }

    /**
     * Tries the north, south, east and west neighbours of the target, each with feet one below,
     * level with and one above it. Returns the first spot with a non-empty collision shape
     * underfoot and the m_60795_ test passing at feet and head, or null.
     */
    private BlockPos findStandPosNear(CompanionPlayer companion, BlockPos target) {
        Level level = companion.m_9236_();
        for (Direction dir : new Direction[]{ Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST }) {
            BlockPos candidate = target.m_121945_(dir);
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos feet  = candidate.m_7918_(0, dy, 0);
                BlockPos head  = feet.m_7494_();
                BlockPos floor = feet.m_7495_();
                boolean hasFloor  = !level.m_8055_(floor).m_60812_(level, floor).m_83281_();
                boolean feetClear = level.m_8055_(feet).m_60795_();
                boolean headClear = level.m_8055_(head).m_60795_();
                if (hasFloor && feetClear && headClear) return feet;
            }
        }
        return null;
    }

    /**
     * Raises the skill for the block's tool kind by 1, with a chance of 0.2 below 100, 0.1 from
     * 100 to 199 and 0.01 from 200. The speed and damage formulas stop improving at 275.
     */
    private void rollDiceIncreaseSkills(CompanionPlayer companion, BlockState state) {
        if (requiresPickaxe(state)) {
            int skill = companion.getSkillMining();
            double chance = skill < 100 ? 0.2 : skill < 200 ? 0.1 : 0.01;
            if (Math.random() < chance) {companion.setSkillMining(skill + 1);log("Mining skill increased to: "+companion.getSkillMining());}
        } else {
            int skill = companion.getSkillDigging();
            double chance = skill < 100 ? 0.2 : skill < 200 ? 0.1 : 0.01;
            if (Math.random() < chance) {companion.setSkillDigging(skill + 1);log("Digging skill increased to: "+companion.getSkillDigging());}
        }
    }

    /**
     * Builds the drop list from the state, the block entity and the tool in the slot chosen by
     * getToolSlotForBlock before m_7471_ changes the position, because all of them are read from
     * the world. Drops go into inventory, leftovers are placed at the block, and every harvest
     * ends with tool damage and a skill roll.
     */
    private void harvestBlock(CompanionPlayer companion, BlockPos pos) {
        Level level = companion.m_9236_();
        BlockState state = level.m_8055_(pos);
        EquipmentSlot toolSlot = getToolSlotForBlock(companion, state);
        ItemStack tool = companion.m_6844_(toolSlot);

        List<ItemStack> drops = Block.m_49874_(
                state,
                (ServerLevel) level,
                pos,
                level.m_7702_(pos),
                companion,
                tool
        );

        level.m_7471_(pos, false);
        for (ItemStack drop : drops) {
            ItemStack remaining = addToCompanionInventory(companion, drop);
            if (!remaining.m_41619_()) {
                Block.m_49840_(level, pos, remaining);
            }
        }

        applyToolDamage(companion, tool, toolSlot, state);
        rollDiceIncreaseSkills(companion, state);
    }

    /**
     * The main hand wins when both hands hold the right kind. When neither does, MAINHAND is
     * returned, so break time and drops use whatever the main hand holds.
     */
    private EquipmentSlot getToolSlotForBlock(CompanionPlayer companion, BlockState state) {
        boolean needsPickaxe = requiresPickaxe(state);

        if (needsPickaxe) {
            if (companion.m_21205_().m_41720_() instanceof PickaxeItem) return EquipmentSlot.MAINHAND;
            if (companion.m_21206_().m_41720_() instanceof PickaxeItem) return EquipmentSlot.OFFHAND;
        } else {
            if (companion.m_21205_().m_41720_() instanceof ShovelItem) return EquipmentSlot.MAINHAND;
            if (companion.m_21206_().m_41720_() instanceof ShovelItem) return EquipmentSlot.OFFHAND;
        }
        return EquipmentSlot.MAINHAND;
    }

    /**
     * Stores the six bounds as doubles under fixed keys; a null box gives an empty tag.
     */
    public CompoundTag saveAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        if (box != null) {
            tag.m_128347_("minX", box.f_82288_);
            tag.m_128347_("minY", box.f_82289_);
            tag.m_128347_("minZ", box.f_82290_);
            tag.m_128347_("maxX", box.f_82291_);
            tag.m_128347_("maxY", box.f_82292_);
            tag.m_128347_("maxZ", box.f_82293_);
        }
        return tag;
    }

    /**
     * Reads the keys written by saveAABB in the order the AABB constructor takes them.
     */
    public AABB loadAABB(CompoundTag tag) {
        return new AABB(
                tag.m_128459_("minX"),
                tag.m_128459_("minY"),
                tag.m_128459_("minZ"),
                tag.m_128459_("maxX"),
                tag.m_128459_("maxY"),
                tag.m_128459_("maxZ")
        );
    }

    private boolean canSeeBlock(CompanionPlayer companion, BlockPos pos) {
        Level level = companion.m_9236_();
        Vec3 eyePos = companion.m_146892_();

        for (Direction dir : Direction.values()) {
            Vec3 faceTarget = Vec3.m_82512_(pos).m_82520_(
                    dir.m_122429_() * 0.45,
                    dir.m_122430_() * 0.45,
                    dir.m_122431_() * 0.45
            );

            BlockHitResult hit = level.m_45547_(new ClipContext(
                    eyePos,
                    faceTarget,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    companion
            ));

            if (hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(pos)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Counts occupied slots, not item amounts; integer division rounds the threshold down, so 10
     * slots need 6 used.
     */
    private boolean isInventoryTwoThirdsFull(CompanionPlayer companion) {
        SimpleContainer inv = companion.getInventory();
        int totalSlots = inv.m_6643_();
        int usedSlots = 0;

        for (int i = 0; i < totalSlots; i++) {
            if (!inv.m_8020_(i).m_41619_()) usedSlots++;
        }
        return usedSlots >= (totalSlots * 2) / 3;
    }

    Comparator<BlockPos> byDistance(BlockPos origin) {
        return Comparator.comparingLong(p -> (long) p.m_123331_(origin));
    }


    /**
     * Nightly routine, run on every night tick. It aborts any break in progress, then delivers
     * everything except food and tools until emptiedInventory is set. After that it complains when
     * there is no home but a lord hall exists, and otherwise sends the companion home.
     */
    public void doTickSleep(CompanionPlayer companion) {
        companion.setAllowedToReact(false);
        // Clears the crack overlay of an interrupted break; with currentlyBreaking null, the next
        // day's first break starts a fresh countdown.
        if (companion.currentlyBreaking != null) {
            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), companion.currentlyBreaking, -1);
            companion.currentlyBreaking = null;
            breakTicksRemaining = 0;
            breakTotalTicks = 0;
        }
        if (!emptiedInventory) {
            TagKey<Item> foodTag = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("minecraft", "foods"));

            boolean hasNonFood = hasInventoryItem(companion, stack ->
                    !stack.m_204117_(foodTag) &&
                            !(stack.m_41720_() instanceof ShovelItem) &&
                            !(stack.m_41720_() instanceof PickaxeItem)
            );

            // While non-food items remain, a delivery stays registered and the routine stops here,
            // so going home waits until the delivery has emptied the inventory.
            if (hasNonFood) {
                boolean hasAction = MobTickManager.getGoals(companion)
                        .stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);

                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    // Predicate: accept anything that is NOT a shovel or pickaxe
                                    stack -> (!(stack.m_41720_() instanceof ShovelItem)) && (!(stack.m_41720_() instanceof PickaxeItem)),
                                    Integer.MAX_VALUE,
                                    ItemStack::m_41613_,
                                    Integer.MAX_VALUE,
                                    null,
                                    false
                            )
                    );
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(1, deliveryRequests));
                    log("Added DeliverSpecificGoodsGoal before returning home to sleep (2/3)");
                }
                return;
            }
            System.out.println("Doesn't have anything except food in inventory");
            System.out.println("emptiedInventory="+emptiedInventory);
            // With only food and tools left, any pending delivery is cancelled and the inventory
            // counts as emptied for the rest of the night.
            MobTickManager.clearTypeByPredicate(companion, a -> a instanceof DeliverSpecificGoodsAction);
            emptiedInventory = true;
        }

        // Having no home only leads to a complaint when a lord hall exists to petition; without
        // one the companion falls through to GoHomeAction.
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) {
            goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        }
        // GoHomeAction is registered only while m_5803_ is false and none is queued already.
        if (!companion.m_5803_()) {
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                if (goal instanceof GoHomeAction) {
                    return true;
                }
                return false;
            });

            if (!alreadyRegistered) {
                log("Added new GoHomeAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new GoHomeAction(2, SmartNavigator.getPerSecondSpeed(companion),true));
            }
        }
    }

    /**
     * Registers at most one GoPetitionLordAction per day and sets alreadyComplainedToday only when
     * it registers one. When the owner is within 4.25 blocks by m_20270_, high-priority goals are
     * cleared, including a petition registered in the same call.
     */
    public void goComplain(CompanionPlayer companion,String complaint_reason) {
        if (alreadyComplainedToday) return;
        log("going to complain");
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });
        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, SmartNavigator.getPerSecondSpeed(companion), complaint_reason));
            alreadyComplainedToday = true;
        }

        if (companion.getOwner() != null) {
            double distance = companion.m_20270_(companion.getOwner());
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion); // cancel speaking if close
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    /**
     * Starts like doTickSleep, but registers the delivery with priority 2 and does not cancel it
     * once finished. After that an UpdatedGoChillAction is kept registered, with mundane goals
     * replaced only when none exists.
     */
    public void doTickLeisure(CompanionPlayer companion) {
        if (!emptiedInventory) {
            TagKey<Item> foodTag = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("minecraft", "foods"));
            boolean hasNonFood = hasInventoryItem(companion, stack ->
                    !stack.m_204117_(foodTag) &&
                            !(stack.m_41720_() instanceof ShovelItem) &&
                            !(stack.m_41720_() instanceof PickaxeItem)
            );
            log("Ran to 4, hasNonFood: "+hasNonFood);
            if (hasNonFood) {
                boolean hasAction = MobTickManager.getGoals(companion)
                        .stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    // Predicate: accept anything that is NOT a shovel or pickaxe
                                    stack -> (!(stack.m_41720_() instanceof ShovelItem)) && (!(stack.m_41720_() instanceof PickaxeItem)),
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
            } else {
                emptiedInventory = true;
            }
        }

        boolean alreadyChilling = MobTickManager.contains(companion, goal -> {
            if (goal instanceof UpdatedGoChillAction) {
                return true;
            }
            return false;
        });

        log( " MobTickManager.contains action: " + alreadyChilling);

        if (!alreadyChilling) {
            log("Added new chill action");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, SmartNavigator.getPerSecondSpeed(companion)));
        }
    }


    /**
     * Writes the flags and zones only. The queues, current layer, break countdown, checkedZones,
     * skippedLayerYs and lastWorkArea are not stored, so after loading the next scan rebuilds the
     * layer queues from the world.
     */
    @Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("hasEquippedTools", hasEquippedTools);
        tag.m_128379_("reachedWorkArea", reachedWorkArea);
        tag.m_128379_("alreadyComplainedToday", alreadyComplainedToday);
        tag.m_128379_("autoAssignJobs", autoAssignJobs);
        tag.m_128379_("completedLastAutoJob", completedLastAutoJob);
        tag.m_128379_("disableLeisure", disableLeisure);
        tag.m_128365_("activeZone", saveAABB(activeZone));
        if (activeConstructionZone != null) tag.m_128365_("activeConstructionZone", activeConstructionZone.toNBT());
        return tag;
    }

    /**
     * Booleans missing from the tag read as false, so a tag without completedLastAutoJob sets it
     * false instead of the field's initial true; the two zones are only read when their keys
     * exist.
     */
    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        hasEquippedTools = tag.m_128471_("hasEquippedTools");
        reachedWorkArea = tag.m_128471_("reachedWorkArea");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
        autoAssignJobs = tag.m_128471_("autoAssignJobs");
        completedLastAutoJob = tag.m_128471_("completedLastAutoJob");
        disableLeisure = tag.m_128471_("disableLeisure");
        if (tag.m_128441_("activeZone")) activeZone = loadAABB(tag.m_128469_("activeZone"));
        if (tag.m_128441_("activeConstructionZone")) activeConstructionZone = ConstructionZonePlot.fromNBT(tag.m_128469_("activeConstructionZone"));
    }
}
