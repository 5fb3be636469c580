/*
 * Runs an architect companion through a daily cycle. In the morning it can take a construction
 * zone from its town and choose a matching house from its portfolio. In work hours it checks
 * materials, walks to the site and places the rotated plan one layer at a time, then spends the
 * afternoon and night emptying its inventory, relaxing and going home. tick is the entry point and
 * uses the time of day to choose among doTickWork, doTickLeisure and doTickSleep, which all share
 * the daily flags, the construction fields and the material maps. Building needs beginBuild or
 * loadFromNBT to set activePlot, rotatedPlan and placementOrigin first, and finishBuild turns the
 * finished zone into a town plot and clears that state.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.architect.HouseSchematic;
import com.ixmevex.ccm.architect.PortfolioEntry;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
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
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;
import com.ixmevex.ccm.towndata.zones.PlotSize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * tick is the entry point; everything else is reached from it or from saveToNBT and loadFromNBT,
 * which carry the flags and the active build across saves.
 */
public class ArchitectJob implements CompanionJob {

    // ── Debug ─────────────────────────────────────────────────────────────
    private static final boolean DEBUG = false;

    /**
     * The body is empty, so log calls have no effect beyond evaluating their arguments, including
     * the string concatenations built at several call sites.
     */
    private static void log(String fmt, Object... args) {}

    // ── Leisure ───────────────────────────────────────────────────────────
    public boolean disableLeisure = false;

    // ── Daily flags ───────────────────────────────────────────────────────
    boolean doneForTheDay = false;
    /**
     * startedWorking is set by doTickWork and cleared at night; while it is false during the
     * early-morning window, tick reruns the daily reset and auto-assignment on every tick.
     */
    boolean startedWorking = false;
    /**
     * Controls the walk to the site in doTickWork; it is cleared at night, in beginBuild and in
     * finishBuild, so each day and each build starts with a fresh walk.
     */
    boolean reachedWorkArea = false;
    /**
     * Set by goComplain once the owner is within 4.25 blocks; after that goComplain does nothing
     * until the morning reset clears it.
     */
    boolean alreadyComplainedToday = false;
    /**
     * Shared by doTickSleep and doTickLeisure, so whichever runs first empties the inventory and
     * the other skips that phase for the rest of the day.
     */
    boolean emptiedInventory = false;
    /**
     * When true, tick pulls a construction zone from the town each morning; it switches itself off
     * if the companion is not inside any town.
     */
    public boolean autoAssignJobs = false;
    /**
     * Starts true and is cleared when a zone is assigned; finishBuild sets it again, as does the
     * morning reset when activePlot is null, and only then is the next zone assigned.
     */
    public boolean completedLastAutoJob = true;

    // ── Construction state ────────────────────────────────────────────────
    public PortfolioEntry activeHouse = null;
    /**
     * activeHouse and activePlot are set together by beginBuild or loadFromNBT and cleared by
     * finishBuild; doTickWork does nothing while activePlot is null.
     */
    public ConstructionZonePlot activePlot = null;

    /**
     * The plan rotated to the plot's facing (plot.forward).
     * Y is always up. Blocks are placed at (x, y, z) relative to
     * placementOrigin.
     */
    private HouseSchematic.RotatedView rotatedPlan = null;

    /**
     * World position of the rotated plan's (0, 0, 0). Computed from the
     * plot's min corner at beginBuild (again on load) and held constant for the build.
     */
    private BlockPos placementOrigin = null;

    /**
     * The Y layer the architect is currently building. Walking up from 0.
     */
    private int currentLayerY = 0;

    /**
     * Positions still to place for the current layer, in scanning order
     * (x outer, z inner).
     */
    private ArrayDeque<BlockPos> currentLayerRemaining = new ArrayDeque<>();

    /**
     * Ticks left before the current block is placed. Counts down only
     * while the architect is within reach of the target. -1 = no block assigned.
     */
    private int placeTicksRemaining = -1;

    /**
     * Delay in ticks given to a newly assigned block. Set to 0 after a
     * block has been placed.
     */
    private int placeTotalTicks = 10;

    /**
     * The block currently being worked on - compared each tick so we can
     * detect when a new target is assigned and reset the counter.
     */
    private BlockPos currentlyPlacing = null;

    // ── Portfolio ─────────────────────────────────────────────────────────
    private static final String NBT_PORTFOLIO = "ArchitectPortfolio";
    /**
     * pickRandom matches entries by plot size and type, and saveToNBT stores the active house as
     * its index in this list, so the list order matters across save and load.
     */
    private List<PortfolioEntry> portfolio = new ArrayList<>();

    // ── Material check (run once per day) ──
    boolean dailyMaterialsCheckDone = false;
    /**
     * doTickLeisure returns at once while this is true; the morning reset sets it back to false.
     */
    boolean currentlyComplaining = false;
    /**
     * Per-item count of plan blocks still missing from the world. It is computed once per day,
     * reused for the complaint text and cleared by doTickSleep.
     */
    Map<Item, Integer> totalNeeded = new HashMap<>();
    /**
     * Deficit per item after inventory and chest contents are subtracted from totalNeeded; while
     * it has entries doTickWork only complains and places nothing.
     */
    Map<Item, Integer> lacking = new HashMap<>();

    // ════════════════════════════════════════════════════════════════════════
    // MAIN TICK
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void tick(CompanionPlayer companion) {
        // Returns at once when the level's f_46443_ flag is set, so all the state below changes
        // only while it is false.
        if (companion.m_9236_().f_46443_) return;

        // Time is taken modulo 24000; for example 35000 becomes 11000, which is afternoon and
        // neither early morning nor night.
        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000 < 3000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 10000 && timeOfDay < 12000;
        // Windows: early morning is below 3000, afternoon runs from 10000 to 11999 and night from
        // 13000 to 22999; in the gaps only the doneForTheDay branch below decides what runs.
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;

        // Runs once per morning, because doTickWork sets startedWorking; any early return inside
        // the block skips doTickWork, so the block runs again on the next early-morning tick.
        if (isEarlyMorning && !startedWorking) {
            // If the check on the companion holds, mundane goals are cleared before the follow-up
            // call; any GoHomeAction left from the night is removed in either case.
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }
            MobTickManager.clearTypeByPredicate(companion, action -> action instanceof GoHomeAction);

            // Daily reset; clearing dailyMaterialsCheckDone makes doTickWork recount the materials
            // today.
            doneForTheDay = false;
            alreadyComplainedToday = false;
            emptiedInventory = false;
            dailyMaterialsCheckDone = false;
            currentlyComplaining = false;

            // A companion with no plot counts as free, so auto-assignment can pick a new zone even
            // if an earlier one was never finished.
            if (activePlot == null) completedLastAutoJob = true;

            if (autoAssignJobs && completedLastAutoJob) {
                if (companion.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                    TownData townData = TownData.get(level);
                    Town town = townData.getTownAt(companion.m_20097_());
                    // With no town at the companion's position, auto-assignment is switched off
                    // until something sets autoAssignJobs again.
                    if (town == null) { autoAssignJobs = false; return; }

                    activePlot = town.getRandomAvailableConstructionZoneForBuild();
                    log("activePlot: " + activePlot);
                    // When no zone is free, startedWorking stays false, so this lookup is retried
                    // on every early-morning tick.
                    if (activePlot == null) return;

                    completedLastAutoJob = false;
                    // activePlot is assigned before beginBuild runs. If beginBuild fails it is
                    // cleared again, so the next morning sets completedLastAutoJob back to true
                    // and tries another zone.
                    if (!beginBuild(companion, activePlot)) {
                        activePlot = null;
                        goComplain(companion,
                                "My lord, my portfolio has no house matching the requested plot. "
                                        + "Please give me a matching blueprint.");
                        return;
                    }
                }
            }
        }

        // Once the day's work is done, leisure runs outside the night and nothing runs here at
        // night; otherwise doTickWork runs. With disableLeisure true the first condition holds
        // only at night, so daytime ticks keep going to doTickWork.
        if (doneForTheDay && (!disableLeisure || isNight)) {
            if (!isNight) doTickLeisure(companion);
        } else {
            doTickWork(companion);
        }

        // The afternoon window ends the workday even if the build is unfinished; on the first such
        // tick doTickWork has already run above before leisure starts.
        if (isAfternoon && !disableLeisure) {
            doneForTheDay = true;
            doTickLeisure(companion);
        }

        // At night any placement countdown in progress is dropped, and startedWorking and
        // reachedWorkArea are cleared so the next morning brings the reset and a fresh walk to the
        // site.
        if (isNight) {
            if (currentlyPlacing != null) {
                placeTicksRemaining = -1;
                currentlyPlacing = null;
            }
            doneForTheDay = true;
            startedWorking = false;
            reachedWorkArea = false;
            doTickSleep(companion);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // PLOT OPERATIONS
    // ════════════════════════════════════════════════════════════════════════

    private boolean beginBuild(CompanionPlayer companion, ConstructionZonePlot plot) {
        // Returns false without changing any state when the portfolio is empty, the plot size is
        // not a known PlotSize, or no entry matches both size and house type.
        if (!hasPortfolio()) return false;

        // Only this one rounded measurement of the plot area picks the PlotSize that house entries
        // must match.
        int sizeX = (int) Math.round(plot.area.m_82362_());

        Optional<PlotSize> plotSizeOpt = PlotSize.fromSize(sizeX);
        log("plotSizeOpt: " + plotSizeOpt);
        if (plotSizeOpt.isEmpty()) return false;

        Optional<PortfolioEntry> entryOpt = pickRandom(plotSizeOpt.get(), plot.houseType, companion.m_217043_());

        log("entryOpt: " + entryOpt);
        if (entryOpt.isEmpty()) return false;

        // From here on the build state is replaced; the layer queue is cleared below so positions
        // from an earlier plan do not carry over into this one.
        activeHouse = entryOpt.get();
        this.activePlot = plot;

        // Rotate to the plot's facing; placementOrigin = plot min corner
        rotatedPlan = activeHouse.schematic().rotateTo(plot.forward);

        // Plan position (0, 0, 0) maps to the minimum corner of the plot area, with each
        // coordinate cast to int.
        placementOrigin = new BlockPos((int) plot.area.f_82288_, (int) plot.area.f_82289_, (int) plot.area.f_82290_);

        currentLayerY = 0;
        currentLayerRemaining.clear();
        reachedWorkArea = false;
        // Clearing the flag makes doTickWork compute materials for the new plan on its next run.
        dailyMaterialsCheckDone = false;

        log("BEGINBUILD rotatedPlan: " + rotatedPlan);
        log("BEGINBUILD activePlot: " + activePlot);
        log("BEGINBUILD activeHouse: " + activeHouse);
        return true;
    }

    // ════════════════════════════════════════════════════════════════════════
    // WORK
    // ════════════════════════════════════════════════════════════════════════

    public void doTickWork(CompanionPlayer companion) {
        // Reactions are turned off and startedWorking is set before the null check, so even
        // without a plot this tick counts as the start of the day.
        companion.setAllowedToReact(false);
        startedWorking = true;

        // rotatedPlan is null before beginBuild, after finishBuild, and after a load whose plot
        // could not be found.
        if (activePlot == null || rotatedPlan == null) return;

        // ── Once-per-day materials check ─────────────────────────────────
        if (!dailyMaterialsCheckDone) {
            // The check runs once per day. available adds the inventory to the collection chests;
            // for example 40 planks needed with 12 held and 20 in chests leaves 8 planks lacking.
            dailyMaterialsCheckDone = true;

            totalNeeded = computeRemainingNeededItems(companion);
            // An empty total means every non-air plan position already matches the world, so the
            // build finishes without walking to the site.
            if (totalNeeded.isEmpty()) {
                // Build is literally already finished
                finishBuild(companion);
                return;
            }

            Map<Item, Integer> available = computeAvailableItems(companion);
            // LinkedHashMap keeps the iteration order of totalNeeded, although the complaint text
            // sorts by name anyway.
            lacking = new LinkedHashMap<>();
            for (Map.Entry<Item, Integer> e : totalNeeded.entrySet()) {
                int have = available.getOrDefault(e.getKey(), 0);
                int missing = e.getValue() - have;
                if (missing > 0) lacking.put(e.getKey(), missing);
            }
            // The petition-lord cooldown is set to 0 before a complaint may be raised below.
            companion.setPetitionLordCooldown(0);
            log("Lacking (inside): " + lacking);
        }

        // ── Complain if materials short ──────────────────────────────────
        if (!lacking.isEmpty()) {
            // While anything is lacking, every work tick goes to goComplain and returns. lacking
            // is recomputed only when dailyMaterialsCheckDone is cleared (morning reset,
            // beginBuild or a fresh load), so chests filled later in the day do not resume the
            // build.
            log("Companion going to complain for lack of materials");
            goComplain(companion, buildMaterialsComplaint(totalNeeded, lacking));
            reachedWorkArea = true;
            return;
        }

        // ── Navigate to work area ───────────────────────────────────────
        if (!reachedWorkArea) {
            // "Reached" == within 9 blocks of the plan center.
            BlockPos center = placementOrigin.m_7918_(rotatedPlan.sizeX() / 2, 0, rotatedPlan.sizeZ() / 2);
            // The centre is the origin shifted by half the plan's x and z sizes using integer
            // division; an 11 by 9 plan gives (+5, 0, +4), and 81 is 9 squared.
            double distSq = companion.m_20183_().m_203193_(center.m_252807_());
            if (distSq <= 81.0) { // 9 blocks
                reachedWorkArea = true;
            } else {
                boolean hasAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(g -> g instanceof GoToWorkAreaAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new GoToWorkAreaAction(2, center, SmartNavigator.getPerSecondSpeed(companion)));
                }
                return;
            }
        }

        // ── Occupied flag ────────────────────────────────────────────────
        OccupiedByWorkAction occupyWorkAction = (OccupiedByWorkAction) MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof OccupiedByWorkAction)
                .map(g -> (OccupiedByWorkAction) g)
                .findFirst()
                .orElse(null);
        // The occupied goal is registered on the first tick here and building starts on the next
        // tick. Building also pauses while stoppedByOtherAction reports true.
        if (occupyWorkAction == null) {
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new OccupiedByWorkAction(3, true));
        }
        if (occupyWorkAction == null) return;
        if (occupyWorkAction.stoppedByOtherAction()) return;

        // ── Pick up nearby ground items ──────────────────────────────────
        List<ItemEntity> nearbyItems = companion.m_9236_().m_6443_(
                ItemEntity.class,
                companion.m_20191_().m_82377_(16, 4, 16),
                item -> item.m_6084_() && !item.m_32063_()
        );
        // Loose items that pass the filter inside a box grown by 16, 4 and 16 are absorbed. A
        // partly absorbed entity keeps only the leftover count, and each stack is copied first
        // because addToCompanionInventory can store the stack it is given.
        for (ItemEntity itemEntity : nearbyItems) {
            ItemStack stack = itemEntity.m_32055_().m_41777_();
            ItemStack remaining = addToCompanionInventory(companion, stack);
            if (remaining.m_41619_()) {
                itemEntity.m_146870_();
            } else {
                itemEntity.m_32045_(remaining);
            }
        }

        // ── Layer / plan advancement ─────────────────────────────────────
        if (currentLayerRemaining.isEmpty()) {
            // A new layer queue is built only after the previous one is drained; once
            // currentLayerY reaches the plan height, the build is finished.
            if (currentLayerY >= rotatedPlan.sizeY()) {
                finishBuild(companion);
                return;
            }
            fillLayerQueue();
            // An all-air layer gives an empty queue and costs one tick to skip; for example an
            // empty top layer still takes one tick before finishBuild.
            if (currentLayerRemaining.isEmpty()) {
                currentLayerY++;
                return;
            }
        }

        // ── Materials for the current layer ──────────────────────────────
        Map<Item, Integer> neededForLayer = computeNeededItems(currentLayerRemaining);
        // Needs are counted over every position still queued in the layer, including positions
        // whose world block already matches the plan.
        Map<Item, Integer> shortfall = computeShortfall(companion, neededForLayer);

        CollectSpecificItemsAction existingCollect = (CollectSpecificItemsAction)
                MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof CollectSpecificItemsAction)
                        .map(g -> (CollectSpecificItemsAction) g)
                        .findFirst()
                        .orElse(null);

        // Deficits are pulled from the collection chests into the inventory. If any remain, the
        // whole layer waits this tick, even positions whose item is already held, and at most one
        // block is handled per tick after that.
        if (!shortfall.isEmpty()) {
            Map<Item, Integer> stillMissing = pullShortfallFromChests(companion, shortfall);
            if (!stillMissing.isEmpty()) {
                log("Waiting on materials not available in collection chests for layer %d: %s",
                        currentLayerY, stillMissing);
                return;
            }
        }

        // ── Place one block this tick ────────────────────────────────────
        placeNextBlock(companion);
    }

    /**
     * Fill the layer queue with every non-air block of the plan at this Y.
     */
    private void fillLayerQueue() {
        // Positions are collected with x in the outer loop and z in the inner loop, which is the
        // order placeNextBlock works through; a 2 by 2 layer gives offsets (0,0), (0,1), (1,0),
        // (1,1).
        currentLayerRemaining.clear();
        int y = currentLayerY;
        List<BlockPos> layerBlocks = new ArrayList<>();

        for (int x = 0; x < rotatedPlan.sizeX(); x++) {
            for (int z = 0; z < rotatedPlan.sizeZ(); z++) {
                BlockState state = rotatedPlan.stateAt(x, y, z);
                if (state.m_60795_()) continue;
                layerBlocks.add(placementOrigin.m_7918_(x, y, z));
            }
        }

        currentLayerRemaining.addAll(layerBlocks);
    }

    /**
     * For every position in {@code worldPositions}, look up the plan's block
     * state and count what materials are needed. Air targets are skipped.
     */
    private Map<Item, Integer> computeNeededItems(Collection<BlockPos> worldPositions) {
        // Each world position is turned back into plan coordinates by subtracting placementOrigin,
        // so the positions must belong to this build's origin.
        Map<Item, Integer> needed = new HashMap<>();
        for (BlockPos worldPos : worldPositions) {
            BlockPos rel = worldPos.m_121996_(placementOrigin);
            BlockState state = rotatedPlan.stateAt(rel.m_123341_(), rel.m_123342_(), rel.m_123343_());
            if (state.m_60795_()) continue;
            Item item = state.m_60734_().m_5456_();
            // Blocks whose item is the Items.f_41852_ constant are not counted, so they never
            // cause a shortfall.
            if (item == Items.f_41852_) continue;
            needed.merge(item, 1, Integer::sum);
        }
        return needed;
    }

    /**
     * Compare what the layer needs against what the architect is holding.
     * Returns only the positive deficits.
     */
    private Map<Item, Integer> computeShortfall(CompanionPlayer companion, Map<Item, Integer> needed) {
        // Counts are summed per item across all slots before the comparison; 30 stone needed with
        // stacks of 12 and 10 held gives a shortfall of 8.
        net.minecraft.world.SimpleContainer inv = companion.getInventory();
        Map<Item, Integer> have = new HashMap<>();
        for (int i = 0; i < inv.m_6643_(); i++) {
            net.minecraft.world.item.ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) have.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
        }

        Map<Item, Integer> shortfall = new HashMap<>();
        for (Map.Entry<Item, Integer> e : needed.entrySet()) {
            int haveCount = have.getOrDefault(e.getKey(), 0);
            int missing = e.getValue() - haveCount;
            if (missing > 0) shortfall.put(e.getKey(), missing);
        }
        return shortfall;
    }

    /**
     * Return a container view for a chest position - single Container or a
     * merged DoubleChestContainer for double chests.
     */
    private net.minecraft.world.Container resolveChestContainer(CompanionPlayer companion, BlockPos pos) {
        net.minecraft.world.level.Level level = companion.m_9236_();
        // Any exception while the block is read returns null, which callers treat as no chest at
        // that position.
        try {
            net.minecraft.world.level.block.state.BlockState chestState = level.m_8055_(pos);
            net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
            // A block entity that is not a chest gives null.
            if (!(be instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chestBE)) return null;

            net.minecraft.world.level.block.state.properties.ChestType type =
                    chestState.m_61143_(net.minecraft.world.level.block.ChestBlock.f_51479_);
            // A single chest is used directly; for a double chest the partner is found through the
            // direction taken from the block state.
            if (type == net.minecraft.world.level.block.state.properties.ChestType.SINGLE) return chestBE;

            net.minecraft.core.Direction dir =
                    net.minecraft.world.level.block.ChestBlock.m_51584_(chestState);
            BlockPos otherPos = pos.m_121945_(dir);
            net.minecraft.world.level.block.entity.BlockEntity otherBE = level.m_7702_(otherPos);
            // If the partner position holds no chest entity, only this half is returned.
            if (!(otherBE instanceof net.minecraft.world.level.block.entity.ChestBlockEntity otherChestBE)) {
                return chestBE;
            }
            // The halves are ordered by BlockPos comparison, so either position of one double
            // chest gives DoubleChestContainer the same order.
            boolean thisIsTop = pos.compareTo(otherPos) < 0;
            return thisIsTop
                    ? new DoubleChestContainer(chestBE, otherChestBE)
                    : new DoubleChestContainer(otherChestBE, chestBE);
        } catch (Exception e) {
            log("Exception resolving chest at %s: %s", pos, e);
            return null;
        }
    }

    /**
     * Pull materials from collection chests into the architect's inventory
     * until {@code shortfall} is met or the chests are exhausted.
     * Returns whatever couldn't be filled.
     */
    private Map<Item, Integer> pullShortfallFromChests(CompanionPlayer companion, Map<Item, Integer> shortfall) {
        // Works on a copy, so the caller's shortfall map is left unchanged.
        Map<Item, Integer> remaining = new HashMap<>(shortfall);

        // Chests are visited in list order, and each slot gives at most what is still needed of
        // its item.
        for (BlockPos chestPos : companion.getCollectionContainerPositions()) {
            if (remaining.isEmpty()) break;
            if (chestPos == null) continue;

            net.minecraft.world.Container chest = resolveChestContainer(companion, chestPos);
            if (chest == null) continue;

            for (int i = 0; i < chest.m_6643_() && !remaining.isEmpty(); i++) {
                net.minecraft.world.item.ItemStack chestStack = chest.m_8020_(i);
                if (chestStack.m_41619_()) continue;

                Item item = chestStack.m_41720_();
                Integer needed = remaining.get(item);
                if (needed == null || needed <= 0) continue;

                // For example, 20 needed from a slot of 64 with room for 15 in the inventory: 20
                // is offered, 15 are taken, the slot drops to 49, and 5 stay needed for later
                // slots.
                int take = Math.min(needed, chestStack.m_41613_());
                // toGive is a separate copy, so the chest stack is reduced only by the amount the
                // inventory actually accepted.
                net.minecraft.world.item.ItemStack toGive = chestStack.m_41777_();
                toGive.m_41764_(take);

                net.minecraft.world.item.ItemStack leftover = addToCompanionInventory(companion, toGive);
                int actuallyTaken = take - leftover.m_41613_();

                if (actuallyTaken > 0) {
                    chestStack.m_41774_(actuallyTaken);
                    chest.m_6596_();
                    int newNeeded = needed - actuallyTaken;
                    if (newNeeded <= 0) remaining.remove(item);
                    else remaining.put(item, newNeeded);
                }
            }
        }
        return remaining;
    }

    /** Subtract {@code count} items of the given type from the inventory. */
    private void consumeFromInventory(CompanionPlayer companion, Item item, int count) {
        // Takes from slots in order until the count is used up; if the inventory holds fewer
        // items, the rest of the count is ignored.
        net.minecraft.world.SimpleContainer inv = companion.getInventory();
        int remaining = count;
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            net.minecraft.world.item.ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_() || stack.m_41720_() != item) continue;
            int take = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(take);
            remaining -= take;
        }
    }

    /**
     * Take the next block from the current layer and place it at the
     * matching world position. Progress ticks toward the block's placement
     * time only while the architect is within 4 blocks (horizontally) of
     * the target. Advances to the next block when the tick counter hits zero.
     */
    private void placeNextBlock(CompanionPlayer companion) {
        // Works on the head of the queue without removing it; the head is polled only when the
        // world already matches or after a placement.
        BlockPos worldPos = currentLayerRemaining.peek();
        if (worldPos == null) return;

        BlockPos rel = worldPos.m_121996_(placementOrigin);
        BlockState target = rotatedPlan.stateAt(rel.m_123341_(), rel.m_123342_(), rel.m_123343_());
        Level level = companion.m_9236_();

        // The full block state is compared, so a block of the right type but in a different state
        // is replaced.
        if (level.m_8055_(worldPos).equals(target)) {
            currentLayerRemaining.poll();
            currentlyPlacing = null;
            placeTicksRemaining = -1;
            if (currentLayerRemaining.isEmpty()) {
                currentLayerY++;
                log("Layer %d already fully placed, advancing", currentLayerY - 1);
            }
            return;
        }

        // Without the required item the method returns, and the head of the queue holds up the
        // layer until the item arrives, for example through pullShortfallFromChests on a later
        // tick.
        Item requiredItem = target.m_60734_().m_5456_();
        boolean hasItem = companion.getInventory().m_216874_(
                stack -> stack.m_41720_() == requiredItem);
        if (!hasItem) return;

        // Distance is measured horizontally only; the target's height is ignored.
        double xzDistSq = xzDistanceSq(companion.m_20183_(), worldPos);

        // Give *some* buffer above reach so we don't instantly reset the tick
        // counter when the architect moves very slightly out of range.
        final double RESET_DIST_SQ = 36.0; // 6 blocks

        // Too far away - stop working on the current block entirely
        if (xzDistSq > RESET_DIST_SQ) {
            // Beyond 6 blocks horizontally the countdown is dropped, so coming back starts it
            // again from placeTotalTicks.
            currentlyPlacing = null;
            placeTicksRemaining = -1;

            // Navigate toward a walkable position adjacent to the target
            if (companion.m_21573_().m_26571_()) {
                // A new path is requested only when the navigator check passes. It leads to a free
                // standing spot beside the target, or to the target itself when no spot is found.
                BlockPos standPos = findStandPosNear(companion, worldPos);
                BlockPos moveTarget = standPos != null ? standPos : worldPos;
                companion.m_21573_().m_26519_(
                        moveTarget.m_123341_(), moveTarget.m_123342_(), moveTarget.m_123343_(),
                        SmartNavigator.getPerSecondSpeed(companion));
            }
            return;
        }

        // Close enough to the target - stop pathfinding and work from here
        if (xzDistSq <= 4.0) {
            // Within 2 blocks navigation is stopped; between 2 and 6 blocks the companion keeps
            // walking straight toward the target.
            companion.m_21573_().m_26573_();
        } else if (companion.m_21573_().m_26571_()) {
            companion.m_21573_().m_26519_(
                    worldPos.m_123341_(), worldPos.m_123342_(), worldPos.m_123343_(),
                    SmartNavigator.getPerSecondSpeed(companion));
        }

        // Work range (4 blocks)
        if (xzDistSq <= 16.0) {
            // Between 4 and 6 blocks the countdown is kept but not advanced. Inside 4 blocks a new
            // target starts at placeTotalTicks; with 10, the countdown reaches 0 on the 10th
            // in-range tick and the block is placed on the 11th.
            if (!worldPos.equals(currentlyPlacing)) {
                currentlyPlacing = worldPos;
                placeTicksRemaining = placeTotalTicks;
            }

            // Face the target block
            net.minecraft.world.phys.Vec3 lookTarget = net.minecraft.world.phys.Vec3.m_82512_(worldPos);
            companion.m_21563_().m_24950_(
                    lookTarget.f_82479_, lookTarget.f_82480_, lookTarget.f_82481_,
                    30f, 30f
            );

            if (placeTicksRemaining > 0) {
                placeTicksRemaining--;
                return;
            }

            // Place the block
            level.m_46597_(worldPos, target);

            // ---- sound ----
            net.minecraft.world.level.block.SoundType sound = target.m_60827_();
            // The sound comes from the placed block's sound type, with a pitch between 0.8 and 1.2
            // drawn from the level's random source.
            level.m_5594_(null, worldPos, sound.m_56777_(),
                    net.minecraft.sounds.SoundSource.BLOCKS,
                    1.0f, 0.8f + level.f_46441_.m_188501_() * 0.4f);

            // One item is consumed after placing; the check above guarantees at least one is held.
            consumeFromInventory(companion, requiredItem, 1);

            // Advance
            currentLayerRemaining.poll();
            currentlyPlacing = null;
            placeTicksRemaining = -1;
            // From now on the delay is 0, so each later block is placed on the first tick it is
            // within 4 blocks. beginBuild does not restore it, so this also holds for later builds
            // by the same job object.
            placeTotalTicks = 0;

            if (currentLayerRemaining.isEmpty()) {
                currentLayerY++;
                log("Layer %d complete, advancing", currentLayerY - 1);
            }

            log("Placed %s at %s", target.m_60734_(), worldPos);
        }
    }

    /**
     * Finalize the build: convert the ConstructionZonePlot to a TownPlot of
     * the appropriate type, remove the construction entry, give the new plot
     * to a homeless citizen, clear per-build state, and reset the architect
     * loop so a fresh build can be assigned.
     */
    private void finishBuild(CompanionPlayer companion) {
        log("Build complete for plot %s",
                (activePlot != null ? activePlot.uuid : "?"));

        // The town update runs only on a ServerLevel; the per-build reset below runs in every
        // case.
        if (companion.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            TownData townData = TownData.get(level);

            // activePlot is non-null here because doTickWork returns early without it; the town is
            // looked up at the centre of the plot.
            Town town = townData.getTownAt(plotCenter(activePlot.area));

            // The zone is converted into a plot of the house's type, and the zone is removed by
            // UUID and the new plot added only when that conversion succeeds.
            TownPlot newplot = activePlot.plotFromNameType(activeHouse.type());

            if (newplot != null) {
                townData.removePlotByUUID(activePlot.uuid);
                townData.addWholePlot(town.name, newplot);

                townData.m_77762_();
                log("Replaced construction zone with plot type: " + newplot);
                // Only the first homeless resident found receives the new plot.
                assignHomeToHomelessCitizen(level, town, newplot);
            } else {
                log("Tried replacing construction zone with real plot but failed");
            }
        }

        // Reset per-build state
        activeHouse = null;
        activePlot = null;
        rotatedPlan = null;
        placementOrigin = null;
        currentLayerY = 0;
        currentLayerRemaining.clear();
        reachedWorkArea = false;
        // doneForTheDay sends the companion to leisure for the rest of the day, and
        // completedLastAutoJob lets the next morning's auto-assignment pick a zone. Removing the
        // OccupiedByWorkAction afterwards frees the companion for other goals.
        doneForTheDay = true;
        completedLastAutoJob = true;

        // Release the occupied flag
        MobTickManager.clearTypeByPredicate(companion,
                action -> action instanceof OccupiedByWorkAction);
    }

    private void assignHomeToHomelessCitizen(ServerLevel level, Town town, TownPlot newPlot) {
        // Residents are checked in the town's order; UUIDs that do not resolve to a
        // CompanionPlayer in this level, and residents who already have a home, are skipped.
        for (UUID residentId : town.getResidents()) {
            if (level.m_8791_(residentId) instanceof CompanionPlayer citizen
                    && citizen.getHomePos() == null) {
                // The new home is the plot's centre as computed by plotCenter.
                BlockPos center = plotCenter(newPlot.area);
                citizen.setHomePos(center);
                log("Assigned home %s to citizen %s",
                        center, citizen.m_7755_().getString());
                return;
            }
        }
        log("No homeless citizens found in town %s to assign new plot to", town);
    }

    public static BlockPos plotCenter(AABB area) {
        // X and Z are the floored midpoints of the area and Y is its minimum; x from 10 to 21
        // gives 15.5, which is floored to 15.
        int x = (int) Math.floor((area.f_82288_ + area.f_82291_) / 2.0);
        int z = (int) Math.floor((area.f_82290_ + area.f_82293_) / 2.0);
        int y = (int) area.f_82289_;
        return new BlockPos(x, y, z);
    }

    // ════════════════════════════════════════════════════════════════════════
    // INVENTORY HELPERS
    // ════════════════════════════════════════════════════════════════════════

    private ItemStack addToCompanionInventory(CompanionPlayer companion, ItemStack stack) {
        net.minecraft.world.SimpleContainer inv = companion.getInventory();
        // Slots are scanned in order: matching partial stacks met first are topped up, and the
        // first empty slot takes the whole remaining stack object. For example, 10 items with slot
        // 0 holding 60 of 64 add 4 there and put the other 6 in the next empty slot.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack slot = inv.m_8020_(i);
            if (slot.m_41619_()) {
                inv.m_6836_(i, stack);
                 return ItemStack.f_41583_;
            } else if (ItemStack.m_150942_(slot, stack)
                    && slot.m_41613_() < slot.m_41741_()) {
                int space = slot.m_41741_() - slot.m_41613_();
                int toAdd = Math.min(space, stack.m_41613_());
                slot.m_41769_(toAdd);
                stack.m_41774_(toAdd);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
         // Whatever did not fit is returned, and callers use its count as the leftover.
         return stack;
    }

    private double xzDistanceSq(BlockPos a, BlockPos b) {
        // Y is ignored; (0, 64, 0) and (3, 70, 4) give 9 + 16 = 25.
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /**
     * Find a stand position next to the target block: one of its four
     * horizontal neighbours, shifted -1..1 in Y, with a floor that has
     * collision below and air at feet and head height.
     */
    private BlockPos findStandPosNear(CompanionPlayer companion, BlockPos target) {
         Level level = companion.m_9236_();

        // Neighbours are tried north, south, east and west, each at dy -1, 0 and 1. The first spot
        // with a floor shape under it and empty feet and head blocks is returned, otherwise null.
        for (net.minecraft.core.Direction dir : new net.minecraft.core.Direction[]{
                net.minecraft.core.Direction.NORTH,
                net.minecraft.core.Direction.SOUTH,
                net.minecraft.core.Direction.EAST,
                net.minecraft.core.Direction.WEST
        }) {
            BlockPos candidate = target.m_121945_(dir);

            // Check both ground level and one up/down
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos feet = candidate.m_7918_(0, dy, 0);
                BlockPos head = feet.m_7494_();
                BlockPos floor = feet.m_7495_();

                boolean hasFloor = !level.m_8055_(floor).m_60812_(level, floor).m_83281_();
                boolean feetClear = level.m_8055_(feet).m_60795_();
                boolean headClear = level.m_8055_(head).m_60795_();

                if (hasFloor && feetClear && headClear) {
                    return feet;
                }
            }
        }

        return null;
    }

    /**
     * Returns true when at least two thirds of the inventory slots are occupied.
     */
    private boolean isInventoryTwoThirdsFull(CompanionPlayer companion) {
        net.minecraft.world.SimpleContainer inv = companion.getInventory();
        int totalSlots = inv.m_6643_();
        int usedSlots  = 0;
        for (int i = 0; i < totalSlots; i++) {
            if (!inv.m_8020_(i).m_41619_()) usedSlots++;
        }
        // Integer division rounds the threshold down; 27 slots need 18 filled, and 10 slots need
        // 6.
        return usedSlots >= (totalSlots * 2 / 3);
    }

    public static boolean hasInventoryItem(CompanionPlayer companion, Predicate<ItemStack> predicate) {
        net.minecraft.world.SimpleContainer inv = companion.getInventory();
        // Empty slots are skipped before the predicate is tested.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && predicate.test(stack)) return true;
        }
        return false;
    }

    // ════════════════════════════════════════════════════════════════════════
    // PORTFOLIO
    // ════════════════════════════════════════════════════════════════════════

    public void setPortfolio(List<PortfolioEntry> entries) { this.portfolio = new ArrayList<>(entries); }
    /**
     * getPortfolio returns the field itself, so changes made through it affect matching and the
     * saved active-house index.
     */
    public List<PortfolioEntry> getPortfolio()             { return portfolio; }
    public boolean hasPortfolio()                          { return !portfolio.isEmpty(); }

    public Optional<PortfolioEntry> pickRandom(PlotSize size, PlotType type, RandomSource random) {
        List<PortfolioEntry> matching = portfolio.stream()
                .filter(e -> e.plotSize() == size && e.type() == type)
                .toList();
        // Matches compare plotSize and type with ==; a random index into the matches gives each
        // one equal weight, for example one in three when three entries match.
        if (matching.isEmpty()) return Optional.empty();
        return Optional.of(matching.get(random.m_188503_(matching.size())));
    }

    // ════════════════════════════════════════════════════════════════════════
    // MATERIALS
    // ════════════════════════════════════════════════════════════════════════

    private Map<Item, Integer> computeRemainingNeededItems(CompanionPlayer companion) {
        Map<Item, Integer> needed = new HashMap<>();
        Level level = companion.m_9236_();

        // Walks the whole plan volume and counts one item for each non-air plan position whose
        // world block state differs, so a half-built house asks only for the rest.
        for (int y = 0; y < rotatedPlan.sizeY(); y++) {
            for (int x = 0; x < rotatedPlan.sizeX(); x++) {
                for (int z = 0; z < rotatedPlan.sizeZ(); z++) {
                    BlockState target = rotatedPlan.stateAt(x, y, z);
                    if (target.m_60795_()) continue;

                    BlockPos worldPos = placementOrigin.m_7918_(x, y, z);
                    BlockState current = level.m_8055_(worldPos);
                    if (current.equals(target)) continue;

                    Item item = target.m_60734_().m_5456_();
                    if (item == Items.f_41852_) continue;
                    needed.merge(item, 1, Integer::sum);
                }
            }
        }
        return needed;
    }
    private List<ChestBlockEntity> resolveChestHalves(Level level, BlockPos pos) {
        // Returns zero, one or two chest entities, with the one at pos first whenever it exists.
        List<ChestBlockEntity> result = new ArrayList<>();
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chestBE)) return result;
        result.add(chestBE);

        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        // A block without the chest-type property, or of single type, returns only this half.
        if (!state.m_61138_(net.minecraft.world.level.block.ChestBlock.f_51479_)
                || state.m_61143_(net.minecraft.world.level.block.ChestBlock.f_51479_)
                == net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
            return result;
        }

        // Double chest — also try to grab the other half
        net.minecraft.core.Direction dir =
                net.minecraft.world.level.block.ChestBlock.m_51584_(state);
        BlockPos otherPos = pos.m_121945_(dir);
        if (level.m_7702_(otherPos) instanceof ChestBlockEntity otherBE) {
            result.add(otherBE);
        }
        return result;
    }
    private Map<Item, Integer> computeAvailableItems(CompanionPlayer companion) {
        Map<Item, Integer> available = new HashMap<>();

        // Inventory scan
        net.minecraft.world.SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            net.minecraft.world.item.ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) available.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
        }

        // Scan collection chests, counting each double-chest half once
        Level level = companion.m_9236_();
        List<BlockPos> chestPositions = companion.getCollectionContainerPositions();
        if (chestPositions != null) {
            // Halves are keyed by block position, so a double chest listed through both halves, or
            // the same position listed twice, is counted once.
            Set<BlockPos> scannedHalves = new HashSet<>();

            for (BlockPos pos : chestPositions) {
                if (pos == null) continue;
                for (ChestBlockEntity chestBE : resolveChestHalves(level, pos)) {
                    if (!scannedHalves.add(chestBE.m_58899_())) continue;
                    for (int i = 0; i < chestBE.m_6643_(); i++) {
                        net.minecraft.world.item.ItemStack stack = chestBE.m_8020_(i);
                        if (!stack.m_41619_()) {
                            available.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
                        }
                    }
                }
            }
        }

        return available;
    }

    private String buildMaterialsComplaint(Map<Item, Integer> totalNeeded,
                                           Map<Item, Integer> lacking) {
        StringBuilder sb = new StringBuilder();
        // The header names the plot's house type and area; both lists below are sorted by item
        // display name and written as " - name xcount" lines.
        sb.append("My lord, I cannot begin construction on my construction zone of type: " + this.activePlot.houseType + " | at: " + activePlot.area + " | today due to insufficient materials in the collection chests.\n\n");

        sb.append("Total resources needed:\n");
        totalNeeded.entrySet().stream()
                .sorted(Comparator.comparing(e -> e.getKey().m_41466_().getString()))
                .forEach(e -> sb.append(" - ")
                        .append(e.getKey().m_41466_().getString())
                        .append(" x").append(e.getValue()).append("\n"));

        sb.append("\nResources lacking:\n");
        lacking.entrySet().stream()
                .sorted(Comparator.comparing(e -> e.getKey().m_41466_().getString()))
                .forEach(e -> sb.append(" - ")
                        .append(e.getKey().m_41466_().getString())
                        .append(" x").append(e.getValue()).append("\n"));

        return sb.toString();
    }

    // ════════════════════════════════════════════════════════════════════════
    // PORTFOLIO NBT
    // ════════════════════════════════════════════════════════════════════════

    public void writePortfolio(CompoundTag tag) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        // Entries are written in list order, which keeps the saved ActiveHouseIndex pointing at
        // the same position.
        for (PortfolioEntry entry : portfolio) list.add(entry.toTag());
        tag.m_128365_(NBT_PORTFOLIO, list);
    }

    public void readPortfolio(CompoundTag tag) {
        // The list is cleared first, so a tag without the key leaves an empty portfolio.
        portfolio.clear();
        if (!tag.m_128441_(NBT_PORTFOLIO)) return;
        // Type 10 selects compound elements; entries for which fromTag returns empty are dropped.
        net.minecraft.nbt.ListTag list = tag.m_128437_(NBT_PORTFOLIO, 10);
        for (int i = 0; i < list.size(); i++) {
            PortfolioEntry.fromTag(list.m_128728_(i)).ifPresent(portfolio::add);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // LEISURE & SLEEP
    // ════════════════════════════════════════════════════════════════════════

    public void doTickSleep(CompanionPlayer companion) {
        companion.setAllowedToReact(false);
        // The material maps are cleared on every night tick; the next check rebuilds them.
        totalNeeded.clear();
        lacking.clear();

        // Phase 1: dump everything into chests
        if (!this.emptiedInventory) {
            net.minecraft.tags.TagKey<net.minecraft.world.item.Item> FOODS =
                    net.minecraft.tags.TagKey.m_203882_(
                            net.minecraft.core.registries.Registries.f_256913_,
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "foods")
                    );

            // Until the inventory is empty, one delivery action with a single request that accepts
            // any stack in unlimited amounts is kept registered and the method returns; only then
            // does the job move on.
            if (!companion.getInventory().m_7983_()) {
                boolean hasAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(goal -> goal instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    stack -> true,
                                    Integer.MAX_VALUE,
                                    ItemStack::m_41613_,
                                    Integer.MAX_VALUE,
                                    null,
                                    false
                            )
                    );
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(1, deliveryRequests));
                }
                return;
            }
            // The delivery goal is removed once emptying is done so it does not linger into the
            // later phases.
            MobTickManager.clearTypeByPredicate(companion, action -> action instanceof DeliverSpecificGoodsAction);
            this.emptiedInventory = true;
        }

        // No home while a lord hall exists: complain to the lord
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) {
            // A companion with no home but with a lord hall complains instead of going home;
            // goComplain stops after the owner has been reached once that day.
            goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        }
        // GoHomeAction is registered once, after mundane goals are cleared, whenever the check on
        // the companion fails; the morning block removes it again.
        if (!companion.m_5803_()) {
            boolean alreadyRegistered = MobTickManager.contains(companion,
                    goal -> goal instanceof com.ixmevex.ccm.modgoals.Regular.GoHomeAction);
            if (!alreadyRegistered) {
                log("added go home action");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion,
                        new com.ixmevex.ccm.modgoals.Regular.GoHomeAction(
                                2,
                                SmartNavigator.getPerSecondSpeed(companion),
                                true
                        ));
            }
        }
    }

    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        // Once the owner has been reached today, this does nothing until the morning reset.
        if (alreadyComplainedToday) return;

        // If a complain goal is already running, leave it alone
        boolean alreadyRegistered = MobTickManager.contains(companion,
                goal -> goal instanceof GoPetitionLordAction);

        // A GoPetitionLordAction that is already running is left alone, so the reason passed in a
        // later call is not used while it runs.
        if (!alreadyRegistered) {
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion,
                    new GoPetitionLordAction(
                            1,
                            companion,
                            0.5,
                            complaint_reason
                    )
            );
        }
        if (companion.getOwner() != null) {
            double distance = companion.m_20270_(companion.getOwner());
            // Coming within 4.25 blocks of the owner counts as delivered: high-priority goals are
            // cleared and the daily flag is set.
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion);
                alreadyComplainedToday = true;
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    public void doTickLeisure(CompanionPlayer companion) {
        if (currentlyComplaining) return;

        // The same emptying phase as in doTickSleep but at priority 2; because emptiedInventory is
        // shared, the inventory is emptied once per day whichever method runs first.
        if (!emptiedInventory) {
            if (!companion.getInventory().m_7983_()) {
                boolean hasAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(goal -> goal instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(
                            new ItemRequest(
                                    stack -> true,
                                    Integer.MAX_VALUE,
                                    ItemStack::m_41613_,
                                    Integer.MAX_VALUE,
                                    null,
                                    false
                            )
                    );
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                }
                return;
            }
            emptiedInventory = true;
        }

// Keep going if already chilling
        boolean alreadyChilling = MobTickManager.contains(
                companion,
                goal -> goal instanceof UpdatedGoChillAction
        );
        // UpdatedGoChillAction is registered once and left running on later ticks.
        if (!alreadyChilling) {
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(
                    companion,
                    new UpdatedGoChillAction(2, SmartNavigator.getPerSecondSpeed(companion))
            );
        }
    }

    @Override
    public String getJobName() {
        return "architect";
    }

    @Override
    public CompoundTag saveToNBT() {
        // Only the flags, currentLayerY and the plot and house link are saved. The layer queue,
        // countdown and material maps are not, so after loading the layer is rebuilt from
        // currentLayerY and the daily check runs again.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("reachedWorkArea", reachedWorkArea);
        tag.m_128379_("alreadyComplainedToday", alreadyComplainedToday);
        tag.m_128379_("emptiedInventory", emptiedInventory);
        tag.m_128379_("autoAssignJobs", autoAssignJobs);
        tag.m_128379_("completedLastAutoJob", completedLastAutoJob);
        tag.m_128405_("currentLayerY", currentLayerY);
        if (activePlot != null) {
            tag.m_128362_("ActivePlotUuid", activePlot.uuid);
            // indexOf gives -1 when activeHouse is not in the portfolio, and loadFromNBT treats
            // that as no active build.
            tag.m_128405_("ActiveHouseIndex", portfolio.indexOf(activeHouse));
        }
        writePortfolio(tag);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        reachedWorkArea = tag.m_128471_("reachedWorkArea");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
        emptiedInventory = tag.m_128471_("emptiedInventory");
        autoAssignJobs = tag.m_128471_("autoAssignJobs");
        completedLastAutoJob = tag.m_128471_("completedLastAutoJob");
        currentLayerY = tag.m_128451_("currentLayerY");
        // The portfolio is read before the active-house index is resolved against it.
        readPortfolio(tag);
        // The build is restored only on a ServerLevel with a non-negative index; the plot is
        // searched by UUID across all towns, and if it is not found the build fields are left
        // unchanged.
        if (tag.m_128441_("ActiveHouseIndex") && tag.m_128451_("ActiveHouseIndex") >= 0 && companion.m_9236_() instanceof ServerLevel level) {
            UUID plotUuid = tag.m_128342_("ActivePlotUuid");
            TownData.get(level).getAllTowns().stream().flatMap(town -> town.getPlots().stream())
                    .filter(plot -> plot instanceof ConstructionZonePlot && plot.uuid.equals(plotUuid))
                    .findFirst().ifPresent(plot -> {
                        activePlot = (ConstructionZonePlot) plot;
                        activeHouse = portfolio.get(tag.m_128451_("ActiveHouseIndex"));
                        // The rotated plan and the origin are recomputed exactly as in beginBuild,
                        // so placement resumes at the saved layer.
                        rotatedPlan = activeHouse.schematic().rotateTo(activePlot.forward);
                        placementOrigin = new BlockPos((int) activePlot.area.f_82288_, (int) activePlot.area.f_82289_, (int) activePlot.area.f_82290_);
                    });
        }
    }
}
