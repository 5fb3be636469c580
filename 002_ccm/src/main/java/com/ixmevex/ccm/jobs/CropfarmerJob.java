package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.CropTemplate;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;
import com.ixmevex.ccm.modgoals.Helpers.TfcCalendarBridge;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds all per-companion job state in instance fields, so one instance has to serve exactly one
 * companion and keep living between ticks for the staged work to continue.
 */
public class CropfarmerJob implements CompanionJob {

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
    }

    private final boolean DEBUG_DISABLE_LEISURE = false;

    /**
     * When true, tick runs leisure instead of work. Complaints, running out of zones, the
     * afternoon window and night set it, and only the early-morning reset clears it.
     */
    boolean doneForTheDay = false;
    /**
     * Set on arrival at the work area and cleared at night. The early-morning reset in tick runs
     * only while this is false, so once the companion has arrived that morning the reset does not
     * run again.
     */
    boolean startedWorking = false;

    /**
     * Latched true once a hoe is seen in the main hand or equipping succeeds; cleared only at
     * night, so the hoe check is repeated each day.
     */
    boolean hasEquippedHoe = false;
    boolean reachedWorkArea = false;
    boolean collectionCompleted = false;
    /**
     * Guards the inner morning reset of the zone flags; that reset runs only while this is false
     * and the inventory is empty, and it sets this true.
     */
    boolean deliveryCompleted = false;
    boolean alreadyComplainedToday = false;
    /**
     * True once the seed spots of the current zone pass have been scanned, so an empty seed queue
     * after planting does not trigger another scan.
     */
    boolean testedPlantingToday = false;
    /**
     * Allows exactly one extra planting pass per zone after its harvest queue runs dry; reset when
     * the next zone is taken.
     */
    private boolean hasReplantedThisZone = false;

    /**
     * Ticks left in the break animation of currentlyChopping; -1 or 0 means no animation is
     * running. chopTotalTicks holds the starting value used to compute the animation stage.
     */
    private int chopTicksRemaining = -1;
    private int chopTotalTicks = 20;
    boolean emptiedInventory = false;
    private BlockPos currentlyChopping = null;
    private CropTemplate activeZone = null;
    /**
     * Bounds of zones finished today; selectNewZone skips any candidate whose minimum X and Z
     * corner lie within 1 block of one of these. Cleared when the companion arrives at the work
     * area through the 9-block check.
     */
    private List<AABB> checkedZones = new ArrayList<>();
    Predicate<Item> acceptedHoes = (item) -> {
        return item instanceof HoeItem;
    };
    /**
     * Crop base positions still to harvest in the active zone; the head is the current target and
     * is only removed once handled.
     */
    Queue<BlockPos> harvestableSpots = new LinkedList<>();
    Queue<BlockPos> seedSpots = new LinkedList<>();
    /**
     * Configured zones that map positions to seed items and month windows. Stays null until
     * setSeedZones or loadFromNBT runs; while null, seed lookups return null and the month checks
     * treat every position as allowed.
     */
    private ArrayList<CropTemplate> seedZones = null;

    /**
     * Refreshed at the start of every work tick; null means the TFC calendar gave no answer, which
     * turns the planting and harvesting month checks off.
     */
    private TfcCalendarBridge.SeasonInfo currentSeason = null;
    private boolean seedsCollected = false;
    /**
     * Per seed item, how many seed spots of the active zone map to it; spots with no seed zone are
     * not counted. Null outside a planting pass.
     */
    private Map<Item, Integer> requiredSeedCounts = null;

    /**
     * Returns at once when the level's f_46443_ flag is set; the ServerLevel casts further down
     * depend on running past this check.
     */
    @Override
    public void tick(CompanionPlayer companion) {
        if (companion.m_9236_().f_46443_) return;

        // Day time is taken modulo 24000: early morning is 0–2999, afternoon 10000–11999 and night
        // 13000–22999. Times 12000–12999 and 23000–23999 are neither afternoon nor night, so only
        // the work-or-leisure branch runs there.
        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000L) < 3000L;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000L) < 12000L;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;
        boolean isAfternoon = timeOfDay >= 10000L && timeOfDay < 12000L;
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000L;


        // Morning reset; it only runs before the companion has arrived at the work area, because
        // arrival sets startedWorking.
        if (isEarlyMorning && !startedWorking) {
            // If the companion reports m_5803_ true, its mundane goals are cleared and m_5796_ is
            // called before the day starts.
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }
            doneForTheDay = false;
            alreadyComplainedToday = false;
            emptiedInventory = false;
            // Zone progress is reset here only when the inventory is empty, so leftover goods from
            // yesterday keep the zone flags as they were.
            if (!deliveryCompleted && companion.getInventory().m_7983_()) {
                deliveryCompleted = true;
                collectionCompleted = false;
                testedPlantingToday = false;
                hasReplantedThisZone = false;
                seedsCollected = false;
                requiredSeedCounts = null;
            }
        }

        // Work runs before the afternoon check, so on the first afternoon tick work still runs
        // once. After that, while doneForTheDay is set, leisure is called both here and below in
        // the same tick.
        if (doneForTheDay) {
            if (!isNight) {
                doTickLeisure(companion);
            }
        } else {
            doTickWork(companion);
        }

        if (isAfternoon) {
            doneForTheDay = true;
            doTickLeisure(companion);
        }

        // Night tears down the day's progress so the next morning starts again from the hoe check.
        // The head of the harvest queue is sent progress value 0 through m_6801_, the same call
        // used to show break stages.
        if (isNight) {
            if (!harvestableSpots.isEmpty()) {
                BlockPos nextLog = harvestableSpots.peek();
                ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextLog, 0);
            }
            if (companion.getInventory().m_7983_()) {
                emptiedInventory = true;
            }

            doneForTheDay = true;
            startedWorking = false;
            hasEquippedHoe = false;
            reachedWorkArea = false;

            doTickSleep(companion);
        }
    }


    /**
     * Runs one step of the staged work routine. Each stage either registers a goal and returns,
     * waits for a goal to finish, or falls through to the next stage in the same tick.
     */
    public void doTickWork(CompanionPlayer companion) {
        companion.setAllowedToReact(false);
        currentSeason = TfcCalendarBridge.getCurrentSeason(companion.m_9236_());
        // When the calendar is absent, canPlantNow and canHarvestNow return true without reading
        // currentSeason, so its null value is never dereferenced.
        final boolean tfcInstalled = (currentSeason != null);

        // Null container lists stop the whole day; empty lists are handled further down.
        if (companion.getCollectionContainerPositions() == null || companion.getDumpingContainerPositions() == null) {
            goComplain(companion, "My lord, I need two things to work: 1) a hoe, 2) chests to deliver my wares " +
                    " to. Please provide me tools or assign a chest for me to pick them up (collection scroll)." +
                    " Please provide chests to deliver my goods to (delivery scroll). " +
                    "I will resume work tomorrow.");
            doneForTheDay = true;
            return;
        }
        ItemStack mainHand = companion.m_21205_();
        boolean hoeInMainHand = mainHand.m_41720_() instanceof HoeItem;
        if (hoeInMainHand) hasEquippedHoe = true;

        // Hoe acquisition: request a good hoe if none is held, then try to equip any hoe already
        // in the inventory.
        if (!hasEquippedHoe) {
            if (companion.getCollectionContainerPositions().isEmpty()) {
                goComplain(companion, "My lord, you have not assigned from which chests/containers I should " +
                        "--- COLLECT --- tools. I need at minimum 1 hoe to work. Please give me the tools manually or point me to a pickup chest with the collection scroll.");
            }

            // Only one collect goal at a time; while one is queued, the request list below is not
            // rebuilt.
            boolean hasAction = MobTickManager.getGoals(companion).stream()
                    .anyMatch(g -> g instanceof CollectSpecificItemsAction);
            if (!hasAction) {
                // A good hoe has at least 100 points of durability left, read as maximum damage
                // minus current damage. Example: maximum 250 with damage 180 leaves 70, so that
                // hoe does not count and a new one is requested.
                Predicate<ItemStack> goodHoePredicate = stack ->
                        stack.m_41720_() instanceof HoeItem &&
                                (stack.m_41776_() - stack.m_41773_()) >= 100;

                // Check if companion currently has a good hoe (by durability) in any hand or inventory
                boolean hasGoodHoe = goodHoePredicate.test(companion.m_21205_())
                        || goodHoePredicate.test(companion.m_21206_())
                        || companion.getInventory().m_216874_(goodHoePredicate);

                List<ItemRequest> neededItems = new ArrayList<>();

                // Only request a hoe if we don't already have a good one
                if (!hasGoodHoe) {
                    neededItems.add(ItemRequest.byDurability(
                            stack -> stack.m_41720_() instanceof HoeItem,
                            100, 5));
                }

                // Always request equipping, regardless of where the hoe currently is
                neededItems.add(ItemRequest.equipTo(
                        stack -> stack.m_41720_() instanceof HoeItem && (stack.m_41776_() - stack.m_41773_()) >= 1,
                        EquipmentSlot.MAINHAND));

                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new CollectSpecificItemsAction(2, neededItems));
                log("Assigned CollectSpecificItemsAction for hoe");
            }
            // If a hoe is in the inventory but equipping fails, every non-hoe stack is sent for
            // delivery, unless a delivery goal is already queued.
            if (companion.hasItem(acceptedHoes)) {
                log("Hoe already in inventory");
                if (companion.equipItem(acceptedHoes)) {
                    hasEquippedHoe = true;
                } else {
                    boolean hasDumpAction = MobTickManager.contains(companion, goal -> goal instanceof DeliverSpecificGoodsAction);

                    if (!hasDumpAction) {
                        MobTickManager.clearMundaneGoals(companion);
                        List<ItemRequest> deliveryRequests = List.of(new ItemRequest(
                                stack -> !(stack.m_41720_() instanceof HoeItem),
                                Integer.MAX_VALUE, ItemStack::m_41613_, Integer.MAX_VALUE, null, false
                        ));
                        MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                        log("DeliverSpecificGoodsAction registered");
                    } else {
                        // With a delivery already queued, this only returns early when the goal
                        // cannot be found or reports finished; either way the tick ends without a
                        // hoe, because hasEquippedHoe is still false.
                        DeliverSpecificGoodsAction current = (DeliverSpecificGoodsAction) MobTickManager.getGoals(companion).stream()
                                .filter(g -> g instanceof DeliverSpecificGoodsAction)
                                .map(g -> (DeliverSpecificGoodsAction) g)
                                .findFirst()
                                .orElse(null);
                        log("current: " + current);
                        if (current == null) return;
                        log("current getIfFinishedDelivery: " + current.getIfFinishedDelivery());
                        if (current.getIfFinishedDelivery()) return;
                    }
                }
            }
        }

        if (hasEquippedHoe) {
            if (!reachedWorkArea) {
                BlockPos area = companion.getWorkingAreaStart();
                if (area == null) {
                    goComplain(companion, "My lord, please assign my working area. I will try working again tomorrow.");
                    return;
                }
                // The squared distance to the centre of the area start must be at most 4.0, i.e.
                // within 2 blocks. This branch sets reachedWorkArea only.
                double distanceSq = companion.m_20183_().m_203193_(area.m_252807_());
                if (distanceSq <= 4.0) {
                    reachedWorkArea = true;
                } else {
                    boolean hasAction = MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof GoToWorkAreaAction);
                    if (!hasAction) {
                        MobTickManager.clearMundaneGoals(companion);
                        MobTickManager.register(companion, new GoToWorkAreaAction(2, area, 0.6));
                        log("Navigating to work area " + area);
                    }
                    // Within 9 blocks while travelling counts as arrival too. Unlike the check
                    // above, this path also empties both queues and the zone history and sets
                    // startedWorking.
                    if (companion.m_20097_().m_123314_(area, 9.0)) {
                        log("Arrived at work area");
                        harvestableSpots.clear();
                        seedSpots.clear();
                        checkedZones.clear();
                        reachedWorkArea = true;
                        startedWorking = true;
                    }
                }
            }

            if (reachedWorkArea) {
                // Work only goes on while an OccupiedByWorkAction is registered. On the tick it is
                // first registered the method returns, so field work starts on the next tick.
                OccupiedByWorkAction occupyWorkAction = (OccupiedByWorkAction) MobTickManager.getGoals(companion)
                        .stream()
                        .filter(g -> g instanceof OccupiedByWorkAction)
                        .map(g -> (OccupiedByWorkAction) g)
                        .findFirst()
                        .orElse(null);

                if (occupyWorkAction == null) {
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new OccupiedByWorkAction(3, true));
                }
                if (occupyWorkAction == null) return;

                Optional<DeliverSpecificGoodsAction> depositAction = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof DeliverSpecificGoodsAction)
                        .map(g -> (DeliverSpecificGoodsAction) g)
                        .findFirst();

                // A delivery in progress blocks field work until the inventory is empty. The goal
                // is then removed and the tick carries on into planting and harvesting.
                if (depositAction.isPresent()) {
                    if (!companion.getInventory().m_7983_()) {
                        return;
                    }
                    // Inventory is empty, depositing is complete
                    MobTickManager.clearTypeByPredicate(companion, g -> g instanceof DeliverSpecificGoodsAction);
                    log("Inventory emptied — resuming farm work");
                    // Fall through to planting/harvesting logic
                } else if (companion.isInventoryFull()) {
                    Map<Item, Integer> heldCounts = new HashMap<>();
                    SimpleContainer inv = companion.getInventory();
                    for (int i = 0; i < inv.m_6643_(); i++) {
                        ItemStack stack = inv.m_8020_(i);
                        if (!stack.m_41619_()) {
                            heldCounts.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
                        }
                    }
                    List<ItemRequest> deliverRequests = new ArrayList<>();
                    for (Map.Entry<Item, Integer> entry : heldCounts.entrySet()) {
                        Item item = entry.getKey();
                        int count = entry.getValue();
                        // Each request's predicate captures its own loop variable, so it matches
                        // only that item type.
                        deliverRequests.add(new ItemRequest(
                                stack -> stack.m_41720_() == item,
                                Integer.MAX_VALUE, ItemStack::m_41613_, Integer.MAX_VALUE, null, false));
                    }
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliverRequests));
                    log("Inventory full — delivering " + heldCounts + " before continuing farm work");
                    return;
                }

                // A new zone is chosen only when none is active; the zone stays active across
                // ticks until its harvest and replant passes are done.
                if (activeZone == null) {
                    log("Now selecting today's work region...");
                    AABB workArea = companion.getWorkingAreaBoundingBox();
                    activeZone = selectNewZone(companion, workArea, checkedZones);
                    if (activeZone == null) {
                        doneForTheDay = true;
                        log("No more zones to check today.");
                        MobTickManager.clearMundaneGoals(companion);
                        return;
                    }
                    log("Selected activeZone: " + activeZone);
                }

                // The seed scan runs once per pass and also rebuilds requiredSeedCounts. Example:
                // 12 empty farmland spots inside a zone whose seed item is S gives {S=12}.
                if (!testedPlantingToday && seedSpots.isEmpty()) {
                    log("Scanning for seed spots...");
                    seedSpots = findSeedSpots(companion.m_9236_(), activeZone.toAABB());
                    testedPlantingToday = true;
                    requiredSeedCounts = new HashMap<>();
                    for (BlockPos pos : seedSpots) {
                        Item seed = getSeedItemForPos(pos);
                        if (seed != null) {
                            requiredSeedCounts.merge(seed, 1, Integer::sum);
                        }
                    }
                    log("Required seeds for this zone: " + requiredSeedCounts);
                }
                if (!seedSpots.isEmpty() && !seedsCollected) {
                    // The collect request asks for the full count of each seed, not for the
                    // shortfall. If the collect goal reports finished while seeds are still short,
                    // planting for this pass is dropped by clearing the seed queue, and the tick
                    // moves on to harvesting.
                    if (!hasEnoughSeeds(companion, requiredSeedCounts)) {
                        Optional<CollectSpecificItemsAction> collectAction = MobTickManager.getGoals(companion).stream()
                                .filter(g -> g instanceof CollectSpecificItemsAction)
                                .map(g -> (CollectSpecificItemsAction) g)
                                .findFirst();
                        if (collectAction.isEmpty()) {
                            List<ItemRequest> seedRequests = new ArrayList<>();
                            for (Map.Entry<Item, Integer> entry : requiredSeedCounts.entrySet()) {
                                Item seedItem = entry.getKey();
                                int needed = entry.getValue();
                                seedRequests.add(new ItemRequest(
                                        stack -> stack.m_41720_() == seedItem,
                                        Integer.MAX_VALUE, ItemStack::m_41613_, needed, null, false));
                            }
                            MobTickManager.register(companion, new CollectSpecificItemsAction(2, seedRequests));
                            log("Registered CollectSpecificItemsAction for seeds: " + requiredSeedCounts);
                        } else if (collectAction.get().hasFinishedCollection()) {
                            MobTickManager.clearTypeByPredicate(companion, g -> g instanceof CollectSpecificItemsAction);
                            log("No seeds available for this zone (" + requiredSeedCounts + ") — skipping field for today");
                            seedSpots.clear();
                            seedsCollected = true;
                            return;
                        }
                        return;
                    }
                    // Reached once the inventory covers every required count; the collect goal is
                    // then removed so planting can start.
                    seedsCollected = true;
                    MobTickManager.clearTypeByPredicate(companion, g -> g instanceof CollectSpecificItemsAction);
                    log("Seeds collected — clearing CollectSpecificItemsAction");
                }

                // Plants at most one spot per tick. A spot outside its planting month window is
                // dropped without planting.
                if (!seedSpots.isEmpty()) {
                    BlockPos target = seedSpots.peek();
                    if (!canPlantNow(tfcInstalled, target)) {
                        seedSpots.poll();
                        return;
                    }
                    double distSq = companion.m_20183_().m_123331_(target);
                    // The companion must be within 3 blocks (squared distance 9) to plant. A new
                    // path is only requested when the navigator reports m_26571_ true, so an
                    // ongoing path is not restarted every tick.
                    if (distSq > 9.0) {
                        if (companion.m_21573_().m_26571_()) {
                            companion.m_21573_().m_26519_(
                                    target.m_123341_(), target.m_123342_(), target.m_123343_(),
                                    SmartNavigator.getPerSecondSpeed(companion)
                            );
                        }
                        return;
                    }
                    // The spot leaves the queue before the seed checks, so a spot whose seed is
                    // missing or is not a BlockItem is not tried again during this pass.
                    seedSpots.poll();
                    Item seedItem = getSeedItemForPos(target);
                    log("seed item for " + target + ": " + seedItem);
                    if (seedItem != null && seedItem instanceof BlockItem) {
                        if (!hasSeed(companion, seedItem)) {
                            log("Missing " + seedItem + " to plant at " + target + " — waiting");
                            return; // wait until we can get another seed
                        }
                        // The seed's block is placed in its default state straight into the world
                        // with flag 3, and one matching seed is then taken from the inventory.
                        BlockState seed = ((BlockItem) seedItem).m_40614_().m_49966_();
                        companion.m_9236_().m_7731_(target, seed, 3);
                        consumeOneSeed(companion, seedItem);
                        log("Planted " + seedItem + " at " + target);
                    }
                    return;
                }

                // With an empty queue this rescans every tick; when the scan finds nothing, the
                // same tick falls through to the replant and zone-complete steps.
                if (harvestableSpots.isEmpty()) {
                    log("Scanning activeZone for harvestable crops...");
                    harvestableSpots = findHarvestables(companion.m_9236_(), activeZone.toAABB(), companion, tfcInstalled);
                    log("Found " + harvestableSpots.size() + " harvestable crops.");
                }

                if (!harvestableSpots.isEmpty()) {
                    BlockPos nextHarvest = harvestableSpots.peek();
                    // Horizontal squared distance only; Y is ignored, so a crop directly above or
                    // below counts as near.
                    double xzDistSq = (double)(companion.m_20183_().m_123341_() - nextHarvest.m_123341_()) * (companion.m_20183_().m_123341_() - nextHarvest.m_123341_())
                            + (double)(companion.m_20183_().m_123343_() - nextHarvest.m_123343_()) * (companion.m_20183_().m_123343_() - nextHarvest.m_123343_());

                    // Beyond 64 blocks any running animation is dropped and the companion walks
                    // toward the crop instead of harvesting it.
                    if (xzDistSq > 64.0 * 64.0) {
                        chopTicksRemaining = -1;
                        currentlyChopping = null;
                        if (companion.m_21573_().m_26571_()) {
                            int groundY = nextHarvest.m_123342_();
                            BlockPos groundCheck = new BlockPos(nextHarvest.m_123341_(), nextHarvest.m_123342_(), nextHarvest.m_123343_());
                            // Walks down from the crop until the block below has a non-empty
                            // collision shape and is not leaves, and takes that height as the
                            // ground. If nothing is found before the minimum height, groundY stays
                            // at the crop's own Y.
                            while (groundCheck.m_123342_() > companion.m_9236_().m_141937_()) {
                                BlockPos below = groundCheck.m_7495_();
                                BlockState belowState = companion.m_9236_().m_8055_(below);
                                if (!belowState.m_60812_(companion.m_9236_(), below).m_83281_() && !(belowState.m_60734_() instanceof LeavesBlock)) {
                                    groundY = groundCheck.m_123342_();
                                    break;
                                }
                                groundCheck = below;
                            }

                            BlockPos nearestClearBase = new BlockPos(nextHarvest.m_123341_(), groundY, nextHarvest.m_123343_());
                            BlockPos bestStandPos = null;
                            double bestDist = Double.MAX_VALUE;
                            // Among the four side neighbours at ground height, the nearest one
                            // with a solid floor and empty feet and head space is chosen as the
                            // stand position; if none qualify, the companion paths to the ground
                            // column itself.
                            for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                                BlockPos candidate = nearestClearBase.m_121945_(dir);
                                BlockPos candidateAbove = candidate.m_7494_();
                                BlockState floor = companion.m_9236_().m_8055_(candidate.m_7495_());
                                BlockState feet = companion.m_9236_().m_8055_(candidate);
                                BlockState head = companion.m_9236_().m_8055_(candidateAbove);
                                boolean hasFloor = !floor.m_60812_(companion.m_9236_(), candidate.m_7495_()).m_83281_();
                                boolean feetClear = feet.m_60812_(companion.m_9236_(), candidate).m_83281_();
                                boolean headClear = head.m_60812_(companion.m_9236_(), candidateAbove).m_83281_();
                                if (hasFloor && feetClear && headClear) {
                                    double dist = companion.m_20183_().m_123331_(candidate);
                                    if (dist < bestDist) {
                                        bestDist = dist;
                                        bestStandPos = candidate;
                                    }
                                }
                            }

                            if (bestStandPos != null) {
                                companion.m_21573_().m_26519_(bestStandPos.m_123341_(), bestStandPos.m_123342_(), bestStandPos.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
                            } else {
                                companion.m_21573_().m_26519_(nextHarvest.m_123341_(), groundY, nextHarvest.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
                            }
                        }
                        return;
                    }

                    // Within 3 blocks the companion stops moving. Otherwise it repaths only when
                    // navigation is done or has no path, so the navigator is not flooded with new
                    // paths.
                    if (xzDistSq <= 3.0 * 3.0) {
                        companion.m_21573_().m_26573_();
                    } else {
                        if (companion.m_21573_().m_26571_() || companion.m_21573_().m_26570_() == null) {
                            companion.m_21573_().m_26519_(
                                    nextHarvest.m_123341_(), nextHarvest.m_123342_(), nextHarvest.m_123343_(),
                                    SmartNavigator.getPerSecondSpeed(companion)
                            );
                        }
                    }

                    if (xzDistSq <= 5.0 * 5.0) {
                        // If the block being worked on is no longer crop-like, because something
                        // else removed it, its break overlay is cleared with -1 and it is dropped
                        // from the queue without harvesting.
                        if (currentlyChopping != null && !isCropLike(companion.m_9236_().m_8055_(currentlyChopping))) {
                            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), currentlyChopping, -1);
                            harvestableSpots.poll();
                            chopTicksRemaining = -1; chopTotalTicks = 0; currentlyChopping = null;
                            return;
                        }
                        // A new target restarts the countdown using the tool and skill based
                        // duration.
                        if (!nextHarvest.equals(currentlyChopping)) {
                            currentlyChopping = nextHarvest;
                            chopTotalTicks = getChopTicks(companion);
                            chopTicksRemaining = chopTotalTicks;
                            log("Harvesting crop at " + nextHarvest + " | ticks=" + chopTicksRemaining);
                        }
                        if (chopTicksRemaining > 0) {
                            int elapsed = chopTotalTicks - chopTicksRemaining;
                            // The break stage rises from 0 to 8 over the countdown. Example: with
                            // 40 total ticks, 20 elapsed gives stage 20*9/40 = 4. chopTotalTicks
                            // is at least 5 here, since getChopTicks never returns less, so the
                            // division is safe.
                            int stage = (elapsed * 9) / chopTotalTicks;
                            ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextHarvest, stage);
                            Vec3 lookTarget = Vec3.m_82512_(nextHarvest);
                            companion.m_21563_().m_24950_(lookTarget.f_82479_, lookTarget.f_82480_, lookTarget.f_82481_, 30.0f, 30.0f);
                            // A sound plays every 10 elapsed ticks during the animation, with its
                            // pitch randomised between 0.8 and 1.2.
                            if (elapsed > 0 && elapsed % 10 == 0) {
                                companion.m_9236_().m_5594_(null, nextHarvest, SoundEvents.f_144238_, SoundSource.BLOCKS, 0.4F, 0.8F + companion.m_9236_().f_46441_.m_188501_() * 0.4F);
                            }
                            chopTicksRemaining--;
                            return;
                        }

                        // Countdown over: play the break sound, clear the overlay, harvest, then
                        // try a skill gain.
                        companion.m_9236_().m_5594_(null, nextHarvest, SoundEvents.f_11838_, SoundSource.BLOCKS, 1.0F, 0.8F + companion.m_9236_().f_46441_.m_188501_() * 0.4F);
                        ((ServerLevel) companion.m_9236_()).m_6801_(companion.m_19879_(), nextHarvest, -1);

                        // Harvest the main crop — simulate player breaking it with current tools
                        harvestMatureCrop(companion, nextHarvest);
                        harvestableSpots.poll();
                        chopTicksRemaining = -1; chopTotalTicks = 0; currentlyChopping = null;
                        rollDiceIncreaseSkills(companion);
                        log("Harvested base crop at " + nextHarvest);

                        // Also harvest any crop-columns above (tomatoes, etc.)
                        BlockPos above = nextHarvest.m_7494_();
                        while (isCropLike(companion.m_9236_().m_8055_(above))) {
                            harvestMatureCrop(companion, above);
                            harvestableSpots.remove(above);
                            log("Instantly harvested trunk crop at " + above);
                            above = above.m_7494_();
                        }
                    }
                    return;
                }

                // When the harvest queue is empty for the first time, the zone gets one more
                // planting pass to refill the spots just harvested.
                if (!hasReplantedThisZone) {
                    log("Crops cleared — replanting zone...");
                    harvestableSpots.clear();
                    testedPlantingToday = false;
                    seedSpots.clear();
                    hasReplantedThisZone = true;
                    seedsCollected = false;
                    requiredSeedCounts = null;
                    return;
                }

                // Both passes are done; the zone is recorded so selectNewZone skips it for the
                // rest of the day.
                log("Zone complete, selecting next zone...");
                checkedZones.add(activeZone.toAABB());
                activeZone = null;
                harvestableSpots.clear();
                testedPlantingToday = false;
                hasReplantedThisZone = false;
                seedsCollected = false;
                requiredSeedCounts = null;
            }
        }
    }

    @Override
    public String getJobName() {
        return "cropfarmer";
    }

    /**
     * Builds a cube of side 2*radius around the companion's position and reports whether any item
     * entity inside it passes the !m_213877_() filter.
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
     * Returns true on the first non-empty stack that is in the whitelist tag, if one is given, and
     * not in the blacklist tag, if one is given. With both tags null, any non-empty stack counts.
     */
    public static boolean hasInventoryItems(CompanionPlayer companion, TagKey<Item> whitelistTag, TagKey<Item> blacklistTag) {
        SimpleContainer inv = companion.getInventory();

        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (whitelistTag != null && !stack.m_204117_(whitelistTag)) continue;
            if (blacklistTag != null && stack.m_204117_(blacklistTag)) continue;
            return true;
        }

        return false;
    }

    /**
     * Same scan, with a predicate as the blacklist. Called with "hoe or seed" as the blacklist,
     * true means the inventory holds something other than hoes and seeds.
     */
    public static boolean hasInventoryItems(CompanionPlayer companion, TagKey<Item> whitelistTag, Predicate<ItemStack> blacklistPredicate) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (whitelistTag != null && !stack.m_204117_(whitelistTag)) continue;
            if (blacklistPredicate != null && blacklistPredicate.test(stack)) continue;
            return true;
        }
        return false;
    }

    /**
     * Splits the work area into a grid of slabs 20 long by 5 wide, with the long side along the
     * longer horizontal axis, and picks one unchecked slab at random. Example: a 40 by 12 area
     * gives X starts 0 and 20 and Z starts 0, 5 and 10; the last Z row is clipped to 2 wide,
     * giving 6 candidates.
     */
    private CropTemplate selectNewZone(CompanionPlayer companion, AABB workArea, List<AABB> checkedZones) {
        double sizeX = workArea.f_82291_ - workArea.f_82288_;
        double sizeZ = workArea.f_82293_ - workArea.f_82290_;
        double zoneL = 20.0, zoneW = 5.0;
        if (sizeZ > sizeX) {
            zoneL = 5.0;
            zoneW = 20.0;
        }
        // Clamping to the area size keeps a small area a single slab instead of producing slabs
        // that extend past it.
        zoneL = Math.min(zoneL, sizeX);
        zoneW = Math.min(zoneW, sizeZ);
        List<AABB> candidates = new ArrayList<>();
        // The 0.1 margin stops floating-point error from creating a sliver slab at the far edge.
        for (double x = workArea.f_82288_; x < workArea.f_82291_ - 0.1; x += zoneL) {
            double x2 = Math.min(x + zoneL, workArea.f_82291_);
            for (double z = workArea.f_82290_; z < workArea.f_82293_ - 0.1; z += zoneW) {
                double z2 = Math.min(z + zoneW, workArea.f_82293_);
                AABB zone = new AABB(x, workArea.f_82289_, z, x2, workArea.f_82292_, z2);
                boolean alreadyChecked = checkedZones.stream().anyMatch(c ->
                        Math.abs(c.f_82288_ - zone.f_82288_) < 1.0 && Math.abs(c.f_82290_ - zone.f_82290_) < 1.0);
                if (!alreadyChecked) candidates.add(zone);
            }
        }
        if (candidates.isEmpty()) return null;
        AABB chosenSlab = candidates.get(companion.m_9236_().f_46441_.m_188503_(candidates.size()));
        // The chosen slab's corners are floored to block positions and wrapped as a template with
        // no seed item; the slab keeps the full height of the work area.
        BlockPos c1 = new BlockPos((int)Math.floor(chosenSlab.f_82288_), (int)Math.floor(chosenSlab.f_82289_), (int)Math.floor(chosenSlab.f_82290_));
        BlockPos c2 = new BlockPos((int)Math.floor(chosenSlab.f_82291_), (int)Math.floor(chosenSlab.f_82292_), (int)Math.floor(chosenSlab.f_82293_));
        return new CropTemplate(c1, c2, null);
    }

    /**
     * Finds the first seed zone whose X and Z bounds contain the position, half-open on the
     * maximum side and ignoring Y. A zone with no seed item yields Items.f_42404_; a position in
     * no zone yields null, and such spots get no seed count and are skipped at planting.
     */
    private Item getSeedItemForPos(BlockPos pos) {
        if (seedZones == null) return null;
        for (CropTemplate sz : seedZones) {
            AABB bounds = sz.toAABB();
            if (pos.m_123341_() >= bounds.f_82288_ && pos.m_123341_() < bounds.f_82291_
                    && pos.m_123343_() >= bounds.f_82290_ && pos.m_123343_() < bounds.f_82293_) {
                return sz.getSeedItem() != null ? sz.getSeedItem() : Items.f_42404_;
            }
        }
        return null;
    }

    /**
     * Checks one column per block of the zone. The top block of each column is the heightmap value
     * minus 1; it must be valid soil with air above, and the air position is what gets queued.
     */
    private Queue<BlockPos> findSeedSpots(Level level, AABB zone) {
        Queue<BlockPos> spots = new ArrayDeque<>();
        for (double x = zone.f_82288_; x < zone.f_82291_; x++) {
            for (double z = zone.f_82290_; z < zone.f_82293_; z++) {
                int bx = (int) Math.floor(x);
                int bz = (int) Math.floor(z);

                // Get the correct surface by asking the level
                int surfaceY = level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        bx, bz
                ) - 1; // surface block = one below air level

                BlockPos ground = new BlockPos(bx, surfaceY, bz);
                BlockPos planting = ground.m_7494_();

                BlockState groundState = level.m_8055_(ground);
                if (!isValidPlantingSoil(groundState)) continue;

                BlockState plantingState = level.m_8055_(planting);
                if (!plantingState.m_60795_()) continue;

                spots.add(planting);
            }
        }
        return spots;
    }


    /**
     * Unlike the seed scan, the loops include the floored maximum coordinate on every axis. A
     * mature crop is queued only when the block below is not itself a mature crop, so only the
     * base of a stack is listed, and only when its harvest month window allows.
     */
    private Queue<BlockPos> findHarvestables(Level level, AABB zone, CompanionPlayer companion, boolean tfcInstalled) {
        List<BlockPos> crops = new ArrayList<>();

        int minX = (int) Math.floor(zone.f_82288_);
        int maxX = (int) Math.floor(zone.f_82291_);
        int minZ = (int) Math.floor(zone.f_82290_);
        int maxZ = (int) Math.floor(zone.f_82293_);
        int minY = (int) Math.floor(zone.f_82289_);
        int maxY = (int) Math.floor(zone.f_82292_);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);

                    if (!isMatureCrop(state)) continue;
                    if (isMatureCrop(level.m_8055_(pos.m_7495_()))) continue;
                    if (!canHarvestNow(tfcInstalled, pos)) continue;

                    crops.add(pos);
                }
            }
        }

        BlockPos npcPos = companion.m_20183_();
        // Sorting by squared distance makes the queue nearest-first. On a random coin flip the
        // order is reversed, so the companion sometimes starts from the far end.
        boolean reverse = companion.m_217043_().m_188499_();

        Comparator<BlockPos> comparator = Comparator.comparingLong(p -> (long) p.m_123331_(npcPos));
        crops.sort(comparator);

        if (reverse) Collections.reverse(crops);
        return new ArrayDeque<>(crops);
    }

    private static final TagKey<Block> TFC_DEAD_CROP = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("tfc", "dead_crop"));

    /**
     * Crop blocks use their own maximum-age check; other blocks count as mature when the age
     * property at 706 equals 7. Blocks in the tfc dead_crop tag count as mature whatever their
     * age.
     */
    private boolean isMatureCrop(BlockState state) {
        if (state.m_60734_() instanceof CropBlock cropBlock) {
            return cropBlock.m_52307_(state);
        }
        if (state.m_61138_(BlockStateProperties.f_61409_)) {
            return state.m_61143_(BlockStateProperties.f_61409_) == 7;
        }
        // TFC withered crops are harvestable too
        if (state.m_204336_(TFC_DEAD_CROP)) {
            return true;
        }
        return false;
    }


    /**
     * Looks up the seed by matching a whole zone's X and Z bounds within half a block; falls back
     * to Items.f_42404_ when there is no list, no match or no seed item.
     */
    private Item getSeedForZone(AABB zone) {
        if (seedZones == null) return Items.f_42404_;
        for (CropTemplate sz : seedZones) {
            AABB szBounds = sz.toAABB();
            if (aabbMatchesXZ(szBounds, zone)) {
                Item seed = sz.getSeedItem();
                return seed != null ? seed : Items.f_42404_;
            }
        }
        return Items.f_42404_;
    }

    /**
     * Compares only the X and Z edges with a half-block tolerance; aabbMatches below compares all
     * six edges the same way.
     */
    private static boolean aabbMatchesXZ(AABB a, AABB b) {
        return Math.abs(a.f_82288_ - b.f_82288_) < 0.5 && Math.abs(a.f_82290_ - b.f_82290_) < 0.5
                && Math.abs(a.f_82291_ - b.f_82291_) < 0.5 && Math.abs(a.f_82293_ - b.f_82293_) < 0.5;
    }

    /**
     * Builds a block-inclusive box from two corners in any order, adding 1 to each maximum.
     * Example: corners (5,60,2) and (1,64,8) give (1,60,2) to (6,65,9).
     */
    private static AABB toAABB(CropTemplate sz) {
        BlockPos c1 = sz.getCornerPos1();
        BlockPos c2 = sz.getCornerPos2();
        return new AABB(
                Math.min(c1.m_123341_(), c2.m_123341_()), Math.min(c1.m_123342_(), c2.m_123342_()), Math.min(c1.m_123343_(), c2.m_123343_()),
                Math.max(c1.m_123341_(), c2.m_123341_()) + 1.0, Math.max(c1.m_123342_(), c2.m_123342_()) + 1.0, Math.max(c1.m_123343_(), c2.m_123343_()) + 1.0
        );
    }

    private static boolean aabbMatches(AABB a, AABB b) {
        return Math.abs(a.f_82288_ - b.f_82288_) < 0.5 && Math.abs(a.f_82289_ - b.f_82289_) < 0.5 && Math.abs(a.f_82290_ - b.f_82290_) < 0.5
                && Math.abs(a.f_82291_ - b.f_82291_) < 0.5 && Math.abs(a.f_82292_ - b.f_82292_) < 0.5 && Math.abs(a.f_82293_ - b.f_82293_) < 0.5;
    }

    /**
     * Drops are computed for the companion holding its main-hand item, and copies go into the
     * inventory. Whatever does not fit is dropped at the crop position before the block is
     * removed.
     */
    private void harvestMatureCrop(CompanionPlayer companion, BlockPos pos) {
        Level level = companion.m_9236_();
        BlockState state = level.m_8055_(pos);

        // Compute the drops as if the companion broke the block with its main-hand tool
        List<ItemStack> drops = Block.m_49874_(state, (ServerLevel) level, pos, level.m_7702_(pos),
                companion, companion.m_21205_());

        // Put drops into companion inventory
        for (ItemStack drop : drops) {
            ItemStack remaining = addToCompanionInventory(companion, drop.m_41777_());
            // If inventory full, drop on ground
            if (!remaining.m_41619_()) {
                Block.m_49840_(level, pos, remaining);
            }
        }

        level.m_7471_(pos, false); // Remove without drops (we already added them)
    }

    /**
     * Slots are walked in order: the first empty slot takes the whole remaining stack, and a
     * matching partial stack absorbs as much as it can hold. Example: with 60 of an item in slot
     * 0, a stack size of 64 and 10 incoming, 4 are added, 6 remain and the next empty slot takes
     * them. The argument is changed and may be stored directly, which is why the caller passes a
     * copy. The remainder is returned, or the empty stack when all fit.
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
     * Base ticks come from the main-hand hoe's tier speed: at stone speed or below 40, at diamond
     * speed or above 10, and in between linearly from 40 down to 10. Any other item gives 100.
     * Example: tier speed 6 between stone 4 and diamond 8 gives t 0.5 and (2 - 0.75)*20 = 25
     * ticks.
     */
    private int getChopTicks(CompanionPlayer companion) {
        ItemStack axe = companion.m_21205_();
        int baseTicks;
        if (axe.m_41720_() instanceof HoeItem hoe) {
            float speed = hoe.m_43314_().m_6624_();
            float stonSpeed = Tiers.STONE.m_6624_();
            float diamSpeed = Tiers.DIAMOND.m_6624_();
            if (speed <= stonSpeed) baseTicks = 40;
            else if (speed >= diamSpeed) baseTicks = 10;
            else {
                float t = (speed - stonSpeed) / (diamSpeed - stonSpeed);
                baseTicks = Math.round((2.0f - t * 1.5f) * 20.0f);
            }
        } else baseTicks = 100;
        // Skill scales the base time piecewise linearly, from 1.0 at level 0 down to 0.5 at level
        // 275 and above. Example: level 150 gives 0.833 - 0.5*0.166 = 0.75, so 25 base ticks
        // become 19.
        int skillLevel = companion.getSkillCropfarmer();
        double skillMultiplier;
        if (skillLevel <= 0) {
            skillMultiplier = 1.0;
        } else if (skillLevel <= 100) {
            // Levels 0–100: 1.0x → 0.833x
            skillMultiplier = 1.0 - (skillLevel / 100.0) * (1.0 - 0.833);
        } else if (skillLevel <= 200) {
            // Levels 100–200: 0.833x → 0.667x
            skillMultiplier = 0.833 - ((skillLevel - 100) / 100.0) * (0.833 - 0.667);
        } else if (skillLevel <= 275) {
            // Levels 200–275: 0.667x → 0.5x
            skillMultiplier = 0.667 - ((skillLevel - 200) / 75.0) * (0.667 - 0.5);
        } else {
            skillMultiplier = 0.5;
        }
        baseTicks = (int) Math.round(baseTicks * skillMultiplier);

        return baseTicks;
    }

    /**
     * After each base harvest, the skill goes up by 1 with a 20% chance below level 100, 10% below
     * 200 and 1% from 200 on.
     */
    private void rollDiceIncreaseSkills(CompanionPlayer companion) {
        int skill = companion.getSkillCropfarmer();
        double chance = (skill < 100) ? 0.2 : (skill < 200) ? 0.1 : 0.01;
        if (Math.random() < chance) {
            companion.setSkillCropfarmer(skill + 1);
            log("Cropfarmer skill increased to: " + companion.getSkillCropfarmer());
        }
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list are seen by
     * the job.
     */
    public void setSeedZones(ArrayList<CropTemplate> seedZones) {
        this.seedZones = seedZones;
    }

    /**
     * Returns the parts of zone left after cutting out punch in the X–Z plane, each with the
     * zone's seed item. Left and right pieces span the zone's full Z depth; front and back pieces
     * span only the overlap's X range. A punch that does not overlap returns the zone unchanged.
     * Example: zone X 0–10, Z 0–10 minus X 3–5, Z 4–6 gives X 0–3, X 5–10, and X 3–5 strips at Z
     * 0–4 and Z 6–10.
     */
    private List<CropTemplate> subtractZone(CropTemplate zone, CropTemplate punch) {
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

        List<CropTemplate> result = new ArrayList<>();
        Item type = zone.getSeedItem();
        int y1 = (int) zoneBox.f_82289_;
        int y2 = (int) zoneBox.f_82292_;

        if (ox1 > zoneBox.f_82288_)
            result.add(new CropTemplate(new BlockPos((int)zoneBox.f_82288_, y1, (int)zoneBox.f_82290_),
                    new BlockPos((int)ox1, y2, (int)zoneBox.f_82293_), type));
        if (ox2 < zoneBox.f_82291_)
            result.add(new CropTemplate(new BlockPos((int)ox2, y1, (int)zoneBox.f_82290_),
                    new BlockPos((int)zoneBox.f_82291_, y2, (int)zoneBox.f_82293_), type));
        if (oz1 > zoneBox.f_82290_)
            result.add(new CropTemplate(new BlockPos((int)ox1, y1, (int)zoneBox.f_82290_),
                    new BlockPos((int)ox2, y2, (int)oz1), type));
        if (oz2 < zoneBox.f_82293_)
            result.add(new CropTemplate(new BlockPos((int)ox1, y1, (int)oz2),
                    new BlockPos((int)ox2, y2, (int)zoneBox.f_82293_), type));


        return result;
    }

    /**
     * Returns the stored list itself, not a copy, and may return null before any zones are set.
     */
    public ArrayList<CropTemplate> getSeedZones() {
        return seedZones;
    }

    /**
     * Before heading home, anything other than hoes and seeds triggers a delivery, and the
     * companion waits until it is gone. The delivery request itself matches every non-hoe stack,
     * seeds included.
     */
    public void doTickSleep(CompanionPlayer companion) {
        companion.setAllowedToReact(false);
        if (!emptiedInventory) {
            boolean hasNonHoe = hasInventoryItems(companion, null,
                    (Predicate<ItemStack>) stack -> stack.m_41720_() instanceof HoeItem || isSeedItem(stack));
            log("hasNonHoe: " + hasNonHoe);
            if (hasNonHoe) {
                boolean hasAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(new ItemRequest(
                            stack -> !(stack.m_41720_() instanceof HoeItem),
                            Integer.MAX_VALUE, ItemStack::m_41613_, Integer.MAX_VALUE, null, false
                    ));
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                    log("Added DeliverSpecificGoodsGoal before returning home to sleep (2/3)");
                }
                return;
            } else {
                emptiedInventory = true;
            }
        }
        // A companion with no home complains only when the owner's hall is known; if both are
        // missing it goes straight to the home-walking goal.
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) {
            goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        }
        // The home-walking goal is registered only while m_5803_ is false, and only if none is
        // queued.
        if (!companion.m_5803_()) {
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                if (goal instanceof GoHomeAction) return true;
                return false;
            });

            if (!alreadyRegistered) {
                log("Added new GoHomeAction");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
            }
        }

    }

    /**
     * Complains at most once per day. A petition goal with priority 1 is queued if none exists,
     * and once the owner is within 4.25 blocks the high-priority goals are cleared and the day's
     * complaint is marked done. The distance check runs on every call, not only when the goal is
     * first registered.
     */
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        if (alreadyComplainedToday) return;
        log("Cropfarmer going to complain");

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });
        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }
        if (companion.getOwner() != null) {
            double distance = companion.m_20270_(companion.getOwner());
            if (distance <= 4.25) {
                MobTickManager.clearHighPriorityGoals(companion);
                alreadyComplainedToday = true;
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    /**
     * Same delivery gate as sleeping: anything other than hoes and seeds is delivered first. Only
     * after that is a leisure goal queued, and only if one is not already queued.
     */
    public void doTickLeisure(CompanionPlayer companion) {
        if (!emptiedInventory) {
            boolean hasNonHoe = hasInventoryItems(companion, null,
                    (Predicate<ItemStack>) stack -> stack.m_41720_() instanceof HoeItem || isSeedItem(stack));
            log("Ran to 4, hasNonHoe: " + hasNonHoe);

            if (hasNonHoe) {
                boolean hasAction = MobTickManager.getGoals(companion).stream()
                        .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);
                if (!hasAction) {
                    MobTickManager.clearMundaneGoals(companion);
                    List<ItemRequest> deliveryRequests = List.of(new ItemRequest(
                            stack -> !(stack.m_41720_() instanceof HoeItem),
                            Integer.MAX_VALUE, ItemStack::m_41613_, Integer.MAX_VALUE, null, false
                    ));
                    MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, deliveryRequests));
                    log("Added DeliverSpecificGoodsGoal before going to leisure activities");
                }
                return;
            }else {
                emptiedInventory = true;
            }
        }
        boolean alreadyChilling = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
        if (!alreadyChilling) {
            log("Added new chill action");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.5));
        }
    }

    /**
     * Writes the six box edges under fixed keys; loadAABB reads the same keys back in the same
     * order.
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
                tag.m_128459_("minX"),
                tag.m_128459_("minY"),
                tag.m_128459_("minZ"),
                tag.m_128459_("maxX"),
                tag.m_128459_("maxY"),
                tag.m_128459_("maxZ")
        );
    }

    /**
     * Only the seven daily flags and the seed zones are written. The active zone, the queues, the
     * checked zones and the seed counts are not part of the tag.
     */
    @Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("hasEquippedHoe", hasEquippedHoe);
        tag.m_128379_("reachedWorkArea", reachedWorkArea);
        tag.m_128379_("collectionCompleted", collectionCompleted);
        tag.m_128379_("deliveryCompleted", deliveryCompleted);
        tag.m_128379_("alreadyComplainedToday", alreadyComplainedToday);
        ListTag zonesTag = new ListTag();
        if (seedZones != null) {
            for (CropTemplate sz : seedZones) {
                zonesTag.add(sz.toTag());
            }
        }
        tag.m_128365_("seedZones", zonesTag);
        return tag;
    }


    /**
     * The seed-zone list is replaced with a new one even when the tag has no zone list, so after
     * loading it is empty rather than null. Type 9 is a list and 10 a compound; entries that fail
     * to parse are skipped.
     */
    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        hasEquippedHoe = tag.m_128471_("hasEquippedHoe");
        reachedWorkArea = tag.m_128471_("reachedWorkArea");
        collectionCompleted = tag.m_128471_("collectionCompleted");
        deliveryCompleted = tag.m_128471_("deliveryCompleted");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
        seedZones = new ArrayList<>();

        if (tag.m_128425_("seedZones", 9)) {
            ListTag zonesTag = tag.m_128437_("seedZones", 10);
            for (int i = 0; i < zonesTag.size(); i++) {
                CropTemplate sz = CropTemplate.fromTag(zonesTag.m_128728_(i));
                if (sz != null) seedZones.add(sz);
            }
        }

    }

    private void logCurrentSeason(CompanionPlayer companion) {
        TfcCalendarBridge.SeasonInfo season = TfcCalendarBridge.getCurrentSeason(companion.m_9236_());
        if (season == null) {
            log("[CropfarmerJob] TFC calendar not available (mod not installed or API mismatch) — skipping season debug.");
        }
    }

    /**
     * Accepts blocks in the f_279534_ tag, the Blocks.f_50093_ block itself, or any block whose
     * registry path contains "farmland".
     */
    private boolean isValidPlantingSoil(BlockState state) {
        if (state.m_204336_(BlockTags.f_279534_) || state.m_60713_(Blocks.f_50093_)) return true;
        // Accept other farmland variants by registry name
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (key == null) return false;
        return key.m_135815_().contains("farmland");
    }

    /**
     * Unlike isMatureCrop, age is not checked: any non-air crop block or block with the age
     * property counts. This catches stacked crops and notices when a target has already been
     * removed.
     */
    private boolean isCropLike(BlockState state) {
        if (state.m_60795_()) return false;
        if (state.m_60734_() instanceof CropBlock) return true;
        // Any other block with an age property
        if (state.m_61138_(BlockStateProperties.f_61409_)) return true;
        return false;
    }

    // Inclusive month range check
    private boolean isWithinMonthRange(int monthIndex, int startMonth, int endMonth) {
        if (startMonth <= endMonth) {
            return monthIndex >= startMonth && monthIndex <= endMonth;
        } else {
            // wraps around year end e.g. DECEMBER(11) to FEBRUARY(1)
            return monthIndex >= startMonth || monthIndex <= endMonth;
        }
    }

    /**
     * Positions outside every seed zone may be planted at any time; only zones with their own
     * month window restrict planting.
     */
    private boolean canPlantNow(boolean tfcInstalled, BlockPos pos) {
        if (!tfcInstalled) return true;
        CropTemplate zone = getZoneForPos(pos);
        if (zone == null) return true;
        return isWithinMonthRange(currentSeason.monthIndex(),
                zone.getPlantStartMonth(), zone.getPlantEndMonth());
    }

    /**
     * Same rule as planting, using the zone's harvest window.
     */
    private boolean canHarvestNow(boolean tfcInstalled, BlockPos pos) {
        if (!tfcInstalled) return true;
        CropTemplate zone = getZoneForPos(pos);
        if (zone == null) return true;
        return isWithinMonthRange(currentSeason.monthIndex(),
                zone.getHarvestStartMonth(), zone.getHarvestEndMonth());
    }

    /**
     * Uses the same X–Z containment as getSeedItemForPos, so a position's seed and its month
     * windows come from the same zone.
     */
    private CropTemplate getZoneForPos(BlockPos pos) {
        if (seedZones == null) return null;
        for (CropTemplate sz : seedZones) {
            AABB bounds = sz.toAABB();
            if (pos.m_123341_() >= bounds.f_82288_ && pos.m_123341_() < bounds.f_82291_
                    && pos.m_123343_() >= bounds.f_82290_ && pos.m_123343_() < bounds.f_82293_) {
                return sz;
            }
        }
        return null;
    }

    /**
     * Totals each item across all slots and compares it with the required count. Example: {S=12}
     * with two stacks of 5 and 3 gives 8, so the result is false. A null or empty requirement
     * counts as enough.
     */
    private boolean hasEnoughSeeds(CompanionPlayer companion, Map<Item, Integer> required) {
        if (required == null || required.isEmpty()) return true;
        SimpleContainer inv = companion.getInventory();
        Map<Item, Integer> have = new HashMap<>();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) have.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
        }
        for (Map.Entry<Item, Integer> entry : required.entrySet()) {
            if (have.getOrDefault(entry.getKey(), 0) < entry.getValue()) return false;
        }
        return true;
    }

    /**
     * A stack is a seed when it is in the f_279581_ item tag or its registry path contains "seed".
     */
    public static boolean isSeedItem(ItemStack stack) {
        if (stack.m_204117_(ItemTags.f_279581_)) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return false;
        return key.m_135815_().contains("seed");
    }

    /**
     * Shrinks the first matching stack in place by one; nothing happens when no stack matches.
     */
    private void consumeOneSeed(CompanionPlayer companion, Item seedItem) {
        SimpleContainer inv = companion.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == seedItem) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    /**
     * True when any slot holds the item, whatever the count.
     */
    private boolean hasSeed(CompanionPlayer companion, Item seedItem) {
        return companion.getInventory().m_18949_(Set.of(seedItem));
    }

}
