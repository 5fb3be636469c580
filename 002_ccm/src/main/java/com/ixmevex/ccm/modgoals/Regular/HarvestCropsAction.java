/*
 * Drives a companion mob through a farming loop inside its working area, rescanning every block of
 * that box on each tick. The tick sweeps up nearby item drops, watches for the companion standing
 * still, then either harvests the nearest crop that passes m_52307_ and replants that plot with a
 * seed taken from the crop's drops, or, once none pass, plants the remembered seed on every empty
 * farmland. The chosen target, the last harvested plot and the last seed live in fields, so they
 * carry across ticks and across start/stop. The goal reports completion through isFinished once a
 * scan finds no empty farmland left.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * shouldContinue always returns true, so ending the work relies on callers reading isFinished;
 * stop and the no-work branches of tick set it.
 */
public class HarvestCropsAction extends PrioritizedGoal {
    /**
     * Only counted down and reset in the code shown; while above zero, each tick returns right
     * after the move check.
     */
    private int pauseTicks = 0;
    private final double speed;
    /**
     * lastPos and ticksStill are read and written only by rebootIfFrozen.
     */
    private BlockPos lastPos = null;
    private int ticksStill = 0;
    private static final int MAX_STILL_TICKS = 40; // ~2 seconds
    private boolean fullyFinished = false;

    public boolean isFinished() {
        return fullyFinished;
    }




    private static final boolean DEBUG = false;

    /**
     * With DEBUG false nothing prints, but call sites that build messages with + still do that
     * string concatenation before the call.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[HarvestCropsAction] " + fmt + "%n", args);
    }
    private CompanionPlayer companion;


    /**
     * The stored companion is replaced by the mob passed to shouldStart and tick, so those calls
     * decide which companion the helpers act on.
     */
    public HarvestCropsAction(int priority, CompanionPlayer companion, double speed) {
        super(priority);
        this.companion=companion;
        this.speed = speed;
    }

    /**
     * Accepts only CompanionPlayer instances and captures the instance so helpers that read the
     * companion field work before the first tick.
     */
    @Override
    public boolean shouldStart(Mob mob) {
        if (!(mob instanceof CompanionPlayer companionPlayer)) return false;
        companion = companionPlayer;
        log("shouldStart called, returning true");
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        log("shouldContinue called, returning true");
        return true;
    }

    /**
     * Only pauseTicks and fullyFinished are reset; the target, the last plot and the last seed
     * keep their values from any earlier run.
     */
    @Override
    public void start(Mob mob) {
        pauseTicks = 0;
        fullyFinished = false;
        log("Action started, state set to HARVEST");
    }

    /**
     * Besides the external stop, tick calls this itself when no empty farmland remains.
     */
    @Override
    public void stop(Mob mob) {
        pauseTicks = 0;
        fullyFinished = true;
        log("Stopped HarvestCropsAction. Was done.");
    }

    /**
     * donePlantingOne is never set to true in this class, so the planting branch of
     * doOneHarvestPlantCycle is entered on every call.
     */
    private boolean doneHarvestingOne = false;
    private boolean donePlantingOne = false;
    private boolean donePlantingAll = false;
    private int numCropsLeft;
    /**
     * Persists across ticks so the companion keeps walking to one crop instead of re-choosing each
     * tick, unless the planting branch clears it.
     */
    private BlockPos targetFarmlandPos = null;
    private List<BlockPos> listHarvestableBlocks;
    private List<BlockPos> plantableBlocks;

    /**
     * Both are written only by harvestCrop when a crop is removed; getSeedFromCrop may store null
     * here if no drop qualifies.
     */
    private BlockPos landToPlowPlant = null;
    private Item lastCropSeed = null;
    private Item fallBackSeed = Items.f_42404_;


    /**
     * Order per tick: drop pickup and stall check run first, even if requestMove then returns
     * false or the pause is active; after that, one full scan of the working box decides between
     * harvesting and bulk planting.
     */
    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer comp)) return;

        companion = comp;

        pickupNearbyDrops();

        rebootIfFrozen();

        // The result of the inherited requestMove gates everything below; on false the tick ends
        // after pickup and stall handling.
        if (!requestMove(companion)) {return;};

        if (pauseTicks > 0) {
            pauseTicks--;
            log("Pausing... pauseTicks remaining: %d", pauseTicks);
            return;
        }

        // Rescanned every tick, so crops that ripen or are broken elsewhere show up in the next
        // decision without extra bookkeeping.
        listHarvestableBlocks = getHarvestableFarmland(companion.m_9236_(),  companion.getWorkingAreaBoundingBox());

        numCropsLeft = listHarvestableBlocks.size();

        if (numCropsLeft > 0) {
            log("numCropsLeft more than 0, doing a harvest-plant cycle");
            doOneHarvestPlantCycle(companion);
        } else {
            log("numCropsLeft IS 0, final plant check");
            plantableBlocks = getPlantableFarmland(companion.m_9236_(), companion.getWorkingAreaBoundingBox());
            int numTodoLeft = plantableBlocks.size();

            // Completion needs an empty plantable scan, so with seeds and empty farmland left the
            // goal keeps running; it planted everything on the previous tick in the normal case.
            if (numTodoLeft == 0) {
                log("Done planting all farmlands!");
                this.donePlantingAll = true;
                fullyFinished = true;
                this.stop(companion);
            } else {
                log("Now at: plantAllEmptyFarmlands");
                plantAllEmptyFarmlands(companion);
            }


        }


    }

    /**
     * Plants in one tick with no movement or distance check, so plots anywhere in the working box
     * are filled at once.
     */
    public void plantAllEmptyFarmlands(CompanionPlayer companion) { // If there is remains that couldn't be planted, run this. Makes no attempt to find the closest.
        log("plantableBlocks: "+plantableBlocks);
        if (plantableBlocks.isEmpty()) {
            log("No plantableBlocks left");
            this.fullyFinished = true;
            this.stop(companion);
        } else if (lastCropSeed == null) {
            log("No set lastCropSeed");
            this.fullyFinished = true;
            this.stop(companion);
        } else {
            Level level = companion.m_9236_();

            // The air check repeats the one plantSeed does itself, so occupied plots are skipped
            // twice over.
            for (BlockPos farmlandPos : plantableBlocks) {
                BlockPos cropPos = farmlandPos.m_7494_();
                BlockState cropState = level.m_8055_(cropPos);
                if (cropState.m_60795_()) {

                    plantSeed(level, farmlandPos, lastCropSeed);
                    log("Tried planting seed at "+farmlandPos);
                }
            }


        }


    }

    /**
     * Two phases in one call: move to and harvest the nearest ripe crop, then replant the
     * remembered plot; the second phase runs even on ticks where the harvest only issued movement.
     */
    public void doOneHarvestPlantCycle(CompanionPlayer companion) {
        if (!doneHarvestingOne) {

            // Drops a target whose crop is gone, e.g. broken by something else, so the companion
            // does not walk to a plot with nothing to harvest.
            if (targetFarmlandPos != null && !listHarvestableBlocks.contains(targetFarmlandPos)) {
                targetFarmlandPos = null;
            }

            if (targetFarmlandPos == null) {
                targetFarmlandPos = findNearestHarvestable(
                        companion.m_20097_(),
                        listHarvestableBlocks
                );
                log("targetFarmlandPos after selection: " + targetFarmlandPos);
            }


            // Only happens if the list is empty, which tick already guards against.
            if (targetFarmlandPos == null) return;


            // May just start navigation and return without harvesting; doneHarvestingOne stays
            // false and the next tick retries.
            harvestCrop(companion.m_9236_(), targetFarmlandPos);

        }

        //after harvesting completes, put the last harvested crop's seed on the newly cleaned plot.

        if (!donePlantingOne) {

            // Once any crop has been harvested, landToPlowPlant stays set, so from then on this
            // branch runs every cycle; plantSeed returns early when the plot is already occupied.
            if (landToPlowPlant == null || lastCropSeed == null) {
                log("No seed or no land to plant on");
                return;
            } else {
                // If the remembered plot is no longer farmland or one of the convertible blocks,
                // the cycle state is reset and nothing is planted.
                boolean successPreparingSoil = prepareSoil(companion.m_9236_(),landToPlowPlant);
                if (!successPreparingSoil) {
                    targetFarmlandPos = null;
                    doneHarvestingOne = false;
                    donePlantingOne = false;
                    return;
                }
                // Clearing targetFarmlandPos afterwards makes the next tick re-pick the nearest
                // crop from the fresh scan.
                plantSeed(companion.m_9236_(),landToPlowPlant,lastCropSeed);
                targetFarmlandPos = null;
                doneHarvestingOne = false;
                donePlantingOne = false;
            }



        }
    }
    /**
     * Same box walk as getHarvestableFarmland but keeps farmland whose block above passes
     * m_60795_, in x, then y, then z order.
     */
    public List<BlockPos> getPlantableFarmland(Level level, AABB workingArea) {
        List<BlockPos> plantableLand = new ArrayList<>();

        log("Scanning working area for plantable farmland: " + workingArea);

        // The int casts truncate toward zero, not floor: a bound of -3.5 becomes -3, and 7.9
        // becomes 7; the loops then include both ends, so 0..10 on every axis visits 11*11*11 =
        // 1331 positions.
        int minX = (int) workingArea.f_82288_, minY = (int) workingArea.f_82289_, minZ = (int) workingArea.f_82290_;
        int maxX = (int) workingArea.f_82291_, maxY = (int) workingArea.f_82292_, maxZ = (int) workingArea.f_82293_;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    Block block = state.m_60734_();
                    log("Checking block at " + pos + ": " + block.m_7705_());

                    if (block instanceof FarmBlock) {
                        log("Found farmland at " + pos);

                        // Check if block above farmland is empty (no crop to harvest)
                        BlockPos abovePos = pos.m_7494_();
                        BlockState aboveState = level.m_8055_(abovePos);
                        Block aboveBlock = aboveState.m_60734_();

                        log("Block above farmland at " + abovePos + ": " + aboveBlock.m_7705_());

                        // Add to plantable list if nothing grows on it
                        if (aboveState.m_60795_()) {
                            log("Farmland at " + pos + " is empty and plantable");
                            plantableLand.add(pos);
                        } else {
                            log("Farmland at " + pos + " is not empty");
                        }
                    }
                }
            }
        }

        log("Total plantable farmland found: " + plantableLand.size());
        return plantableLand;
    }

    /**
     * Returns true when pos ends up as a FarmBlock, converting the three listed blocks with update
     * flag 3; any other block yields false and leaves the world unchanged.
     */
    public boolean prepareSoil(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();

        if (block instanceof FarmBlock) {
            // Already farmland
            return true;
        } else if (block == Blocks.f_50493_ || block == Blocks.f_50440_ || block == Blocks.f_50546_) {
            // Convert dirt to farmland
            level.m_7731_(pos, Blocks.f_50093_.m_49966_(), 3);
            return true;
        }
        return false;
    }

    /**
     * pos is the farmland; the crop goes on the position from m_7494_, and only when that spot
     * passes m_60795_ and the item is a BlockItem whose block is a CropBlock, placed as that
     * block's default state with flag 3; otherwise nothing happens.
     */
    public  void plantSeed(Level level, BlockPos pos, Item seedItem) {
        // Get the block above the farmland

        BlockPos above = pos.m_7494_();
        BlockState aboveState = level.m_8055_(above);

        // Check if space above is empty
        if (!aboveState.m_60795_()) {

            return;
        }

        // Convert seed to crop block
        if (seedItem instanceof BlockItem blockItem) {
            Block block = blockItem.m_40614_();

            // Check if it's a crop block that can be planted on farmland
            if (block instanceof CropBlock) {
                // Place the crop at age 0 (youngest)
                BlockState cropState = block.m_49966_();
                level.m_7731_(above, cropState, 3);

            }
        }
    }

    /**
     * Linear search by squared distance; the strict < keeps the first of equally near entries,
     * which is the earliest in the x, y, z scan order. Returns null for an empty list.
     */
    public static BlockPos findNearestHarvestable(BlockPos companionPos, List<BlockPos> listHarvestableBlocks) {
        BlockPos nearest = null;
        double closestDistance = Double.MAX_VALUE;

        for (BlockPos pos : listHarvestableBlocks) {
            double distance = pos.m_123331_(companionPos); // using squared distance for efficiency
            log(String.format("Checking harvestable block at %s, distance squared: %.2f", pos, distance));

            if (distance < closestDistance) {
                closestDistance = distance;
                nearest = pos;
                log("New nearest block found: " + pos);
            }
        }

        if (nearest == null) {
            log("No harvestable blocks found nearby!");
        } else {
            log("Nearest harvestable block: " + nearest + " at distance squared " + closestDistance);
        }

        return nearest;
    }
    /**
     * Uses the companion field, not a parameter, for position and navigation, so the companion
     * must be set first.
     */
    public void harvestCrop(Level level, BlockPos farmlandPos) {
        BlockPos cropPos = farmlandPos.m_7494_();
        BlockState cropState = level.m_8055_(cropPos);
        Block cropBlock = cropState.m_60734_();
        double distSqr = cropPos.m_123331_(companion.m_20097_());
        // Example: a crop 3 blocks away on one axis gives distSqr 9, which is over 4, so a path to
        // the crop is requested when m_21573_().m_26571_() is true; 9 is not over 16, so the
        // harvest below still goes ahead.
        if (distSqr>2.0*2.0 && companion.m_21573_().m_26571_()) {
            companion.m_21573_().m_26519_(cropPos.m_123341_(),cropPos.m_123342_(),cropPos.m_123343_(), SmartNavigator.getPerSecondSpeed(companion));
        }
        // Beyond 4 blocks (16 squared) this tick only moves; harvesting waits for a later tick.
        if (distSqr>4.0*4.0) {
            log("Was too far away to harvest crop");
            return;
        }
        log("harvestcrop passed distance check");
        // Blocks that are not CropBlocks, or fail m_52307_, are left untouched and
        // doneHarvestingOne stays false.
        if (cropBlock instanceof CropBlock crop && crop.m_52307_(cropState)) {
            //Make sure to memorize this so we can automatically plow some land later.
            landToPlowPlant = farmlandPos;
            // The seed comes from its own call to Block.m_49869_, separate from the drops spawned
            // below, and a null result overwrites any earlier seed.
            lastCropSeed = getSeedFromCrop(companion.m_9236_(),cropState,cropPos);
            log("lastCropSeed: "+lastCropSeed);
            log("landToPlowPlant: "+landToPlowPlant);
            // Harvest the crop manually
            List<ItemStack> drops = Block.m_49869_(cropState, (ServerLevel) level, cropPos, null);
            for (ItemStack stack : drops) {
                Block.m_49840_(level, cropPos, stack);
            }
            // Remove the crop block, reverting to air
            level.m_7731_(cropPos, Blocks.f_50016_.m_49966_(), 3);

            // Marks phase one done for this call only; the planting branch resets it to false
            // before the next tick.
            doneHarvestingOne = true;
            log("harvestcrop removed a crop");
        }
    }

    /**
     * Returns the first drop whose item is a BlockItem placing a CropBlock, or failing that is in
     * the ItemTags.f_279581_ tag; a tag-only match may not be a BlockItem, in which case plantSeed
     * places nothing with it.
     */
    public static Item getSeedFromCrop(Level level, BlockState cropState, BlockPos cropPos) {
        List<ItemStack> drops = Block.m_49869_(cropState, (ServerLevel) level, cropPos, null);

        for (ItemStack stack : drops) {
            Item item = stack.m_41720_();

            // Option 1: If it's a BlockItem registered to the crop block, it's probably the seed
            if (item instanceof BlockItem blockItem && blockItem.m_40614_() instanceof CropBlock) {
                return item;
            }

            // Option 2: If it's in the vanilla seed tag
            if (stack.m_204117_(ItemTags.f_279581_)) {
                return item;
            }
        }

        // If none of the drops are a seed, return null
        return null;
    }
    /**
     * Collects farmland positions whose block above is a CropBlock that has an IntegerProperty
     * named "age" and passes m_52307_; the loop bounds follow the same truncating casts as
     * getPlantableFarmland.
     */
    public static List<BlockPos> getHarvestableFarmland(Level level, AABB workingArea) {
        List<BlockPos> harvestableLand = new ArrayList<>();

        log("Scanning working area: " + workingArea);

        int minX = (int) workingArea.f_82288_, minY = (int) workingArea.f_82289_, minZ = (int) workingArea.f_82290_;
        int maxX = (int) workingArea.f_82291_, maxY = (int) workingArea.f_82292_, maxZ = (int) workingArea.f_82293_;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    Block block = state.m_60734_();

                    if (block instanceof FarmBlock) {
                        // Check if block above farmland is a fully grown crop
                        BlockPos abovePos = pos.m_7494_();
                        BlockState aboveState = level.m_8055_(abovePos);
                        Block aboveBlock = aboveState.m_60734_();

                        if (aboveBlock instanceof CropBlock crop) {
                            // loop to find the IntegerProperty for "age"
                            IntegerProperty ageProperty = null;
                            // Crops without an IntegerProperty named exactly "age" are skipped
                            // even if m_52307_ would pass.
                            for (Property<?> property : aboveState.m_61147_()) {
                                if (property.m_61708_().equals("age") && property instanceof IntegerProperty) {
                                    ageProperty = (IntegerProperty) property;
                                    break;
                                }
                            }

                            if (ageProperty != null) {
                                int age = (Integer) aboveState.m_61143_(ageProperty);
                                if (crop.m_52307_(aboveState)) {
                                harvestableLand.add(pos);
                                }
                            }
                        }
                    }
                }
            }
        }

        log("Total harvestable farmland found: " + harvestableLand.size());
        return harvestableLand;
    }
    /**
     * Returns the first non-empty inventory stack that plants a CropBlock, in slot order, or
     * ItemStack.f_41583_ when none does.
     */
    private ItemStack findAvailableSeed() {
        SimpleContainer inventory = companion.getInventory();

        // Look through inventory for any seeds
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && getCropForSeed(stack) instanceof CropBlock) {
                log("Found seed in inventory: %s (count: %d)",
                        stack.m_41720_().m_7626_(stack), stack.m_41613_());

                return stack;
            }
        }

        log("No seeds found in inventory");
        return ItemStack.f_41583_;
    }

    /**
     * Returns the CropBlock placed by the seed's BlockItem, or null for non-BlockItems and for
     * BlockItems that place any other block.
     */
    private Block getCropForSeed(ItemStack seed) {
        if (seed.m_41720_() instanceof BlockItem blockItem) {
            Block plantedBlock = blockItem.m_40614_();
            // Check if it's a crop block
            if (plantedBlock instanceof CropBlock) {
                return plantedBlock;
            }
            return null;
        }

        // Non-BlockItem seeds are not supported
        return null;
    }
    /**
     * Items are picked up only within the box from m_82377_(2.0, 2.0, 2.0) on the companion's
     * current block.
     */
    private void pickupNearbyDrops() {
        Level level = companion.m_9236_();
        BlockPos pos = companion.m_20183_();
        AABB area = new AABB(pos).m_82377_(2.0, 2.0, 2.0); // only nearby
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, area);

        for (ItemEntity item : items) {
            // Skips entities that m_213877_ or m_6084_ mark as gone, so one entity is not inserted
            // twice.
            if (item.m_213877_() || !item.m_6084_()) continue;

            // m_19173_ returns what did not fit; an empty leftover means the whole stack went in
            // and the entity is removed, otherwise the entity keeps only the leftover count.
            ItemStack leftover = companion.getInventory().m_19173_(item.m_32055_());
            if (leftover.m_41619_()) {
                item.m_146870_();
                log("Picked up %s", item.m_32055_().m_41611_().getString());
            } else {
                // Only the part that did not fit stays on the ground
                item.m_32045_(leftover);
            }
        }
    }
    /**
     * Counts consecutive ticks on the same block. The first call sees lastPos as null and resets
     * the count; after that, the 41st unchanged tick pushes ticksStill past 40 and triggers
     * m_26573_ on the navigation when m_26571_ is false.
     */
    private void rebootIfFrozen() {
        BlockPos currentPos = companion.m_20183_();
        if (currentPos.equals(lastPos)) {
            ticksStill++;
            if (ticksStill > MAX_STILL_TICKS) {
                log("Companion seems stuck, resetting targetPos and navigation");
                if (!companion.m_21573_().m_26571_()) {
                    companion.m_21573_().m_26573_();
                }

                // Restarting the count means a companion that stays stuck triggers again every 41
                // ticks rather than every tick.
                ticksStill = 0;
            }
        } else {
            ticksStill = 0;
        }

        lastPos = currentPos;
    }
    /**
     * Same test as findAvailableSeed, but only reports whether any slot holds a seed that plants a
     * CropBlock.
     */
    private boolean hasAnySeeds(SimpleContainer inventory) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && getCropForSeed(stack) instanceof CropBlock) {
                return true;
            }
        }
        return false;
    }

}
