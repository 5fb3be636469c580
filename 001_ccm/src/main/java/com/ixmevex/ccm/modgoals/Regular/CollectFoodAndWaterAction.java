/*
 * Runs a companion's trip to its home storage: first it takes food from chests (stage 0), then it
 * fills one bottle at a water source (stage 1). start loads the position lists from the companion,
 * and tick dispatches by stage. In stage 0 it calls processContainers, which calls
 * collectFromContainer and decides when to move to the next chest. In stage 1 it calls
 * collectWater. stage, currentIndex, ticksHere and stuckGuard carry progress across ticks,
 * shouldContinue reads them to end the goal, and stop clears the lists.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class CollectFoodAndWaterAction extends PrioritizedGoal {

    /**
     * Set once at construction; together they decide whether shouldStart accepts and which stages
     * tick runs.
     */
    private final boolean collectFood;
    private final boolean collectWater;
    private final double speed;
    /**
     * Cached by shouldStart and start and cleared by stop; collectWater reads it for the water
     * inventory, so it must be set before tick runs.
     */
    private CompanionPlayer companion;

    /**
     * Loaded in start and set to null in stop; a list stays null when its flag is off, which is
     * why the log in start checks for null.
     */
    private List<BlockPos> foodContainers;
    private List<BlockPos> waterContainers;

    /**
     * Stage only moves forward from 0 to 1; nothing sets it back to 0 until start runs again.
     */
    private int stage; // 0 = food, 1 = water
    /**
     * Index into the current stage's list; a stage is ended by pushing it to the list size, which
     * shouldContinue then reads as finished.
     */
    private int currentIndex;
    /**
     * Consecutive ticks at the current food container without a gain in counted items; compared to
     * getRequiredDwellTicks before moving on.
     */
    private int ticksHere = 0;
    /**
     * Counts no-progress ticks in both stages; more than 300 ends the current list early, and it
     * is reset whenever the stage or container changes.
     */
    private int stuckGuard = 0;

    /**
     * With DEBUG false, log neither formats nor prints, though callers still evaluate their
     * arguments.
     */
    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.println("[CFWA] " + String.format(fmt, args));
    }

    /* === Accessors === */
    public boolean shouldCollectFood() {
        return collectFood;
    }

    public boolean shouldCollectWater() {
        return collectWater;
    }

    /**
     * findEmptySlot and countEmpties treat any item in this set as something collectWater can
     * fill.
     */
    private static final Set<Item> EMPTY_WATER_CONTAINERS = new HashSet<>(Set.of(
            Items.f_42590_       // minecraft:glass_bottle
    ));


    /**
     * Only stores configuration; the position lists are fetched later in start.
     */
    public CollectFoodAndWaterAction(int priority, boolean collectFood, boolean collectWater, double speed) {
        super(priority);
        this.collectFood = collectFood;
        this.collectWater = collectWater;
        this.speed = speed;
    }

    /**
     * Accepts only CompanionPlayer mobs with at least one flag set; it caches the mob even when
     * both flags are off and it returns false.
     */
    @Override
    public boolean shouldStart(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return false;
        this.companion = (CompanionPlayer) mob;
        return collectFood || collectWater;
    }

    /**
     * Fetches only the lists whose flag is set and resets stage, index and both counters so each
     * run begins at the first food container.
     */
    @Override
    public void start(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;
        this.companion = companion;
        log("start(): collectFood=%b, collectWater=%b", collectFood, collectWater);

        if (collectFood) {
            foodContainers = companion.getHomeFoodStoragePositions();
        }
        if (collectWater) {
            waterContainers = companion.getHomeWaterStoragePositions();
        }

        log("  → found %d foodContainers, %d waterContainers",
                foodContainers == null ? 0 : foodContainers.size(),
                waterContainers == null ? 0 : waterContainers.size());

        stage = 0;
        currentIndex = 0;
        stuckGuard = 0;
        ticksHere = 0;
    }


    /**
     * In stage 0 the goal stays alive past the end of the food list when water is wanted and the
     * water list has entries, so tick can switch to stage 1; in stage 1 it lasts until
     * currentIndex reaches the water list size.
     */
    @Override
    public boolean shouldContinue(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return false;

        if (stage == 0 && collectFood) {
            return currentIndex < foodContainers.size() || (collectWater && !waterContainers.isEmpty());
        } else if (stage == 1 && collectWater) {
            return currentIndex < waterContainers.size();
        }
        return false;
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;

        log("tick(): stage=%d, idx=%d (collectFood=%b, collectWater=%b)",
                stage, currentIndex, collectFood, collectWater);

        // skip food when not collecting food
        if(stage==0 && collectFood == false && collectWater == true){
            log("  skipping food stage (collectFood=false), switching to water");
            stage = 1;
            stuckGuard = 0;
            ticksHere = 0;
            currentIndex=0;
        }

        // processContainers runs the callback once the food list is exhausted, the inventory is
        // full or progress stalls; the callback resets the counters so the water stage starts
        // fresh.
        if (stage == 0 && collectFood) {
            log("  [stage 0] processing foodContainers (size=%d)", foodContainers.size());
            processContainers(mob, companion, foodContainers, ItemStack.f_41583_, () -> {
                log("  → done with foodContainers, switching to water");
                stage = 1;
                stuckGuard = 0;
                ticksHere = 0;
                currentIndex = 0;
            });
        } else if (stage == 1 && collectWater) {
            log("  [stage 1] processing waterContainers (size=%d)", waterContainers.size());
            // collectWater returns true after filling one bottle, so each run fills at most one
            // bottle and then ends by pushing currentIndex to the list size.
            boolean done = collectWater(mob, companion);
            log("    collectWater() returned %b", done);
            if(done) {
                log("    filled water, ending goal");
                currentIndex = waterContainers.size();
            } else if (++stuckGuard > 300) {
                log("    stuck >300 ticks, bailing out");
                currentIndex = waterContainers.size();
            }
        }
    }


    /**
     * Drops the lists and companion so a later start reloads them.
     */
    @Override
    public void stop(Mob mob) {
        log("stop()");
        foodContainers = null;
        waterContainers = null;
        companion = null;
    }

    /**
     * Picks a fillable bottle slot first, then looks for the first listed position that counts as
     * a water source; it returns false without acting when no bottle exists or no source is in
     * reach.
     */
    private boolean collectWater(Mob mob, CompanionPlayer c) {
    SimpleContainer inv = c.getInventory();
    SimpleContainer waterInv = c.getWaterInventory();
    int emptySlot = findEmptySlot(waterInv);
    SimpleContainer emptySlotInventory = waterInv;

    // Falls back from the water inventory to the main inventory; emptySlotInventory records which
    // one holds the slot so the right bottle is consumed.
    if(emptySlot < 0) {
        emptySlot = findEmptySlot(inv);
        emptySlotInventory = inv;
        if (emptySlot < 0) {
            log("  no empty containers");
            return false;
        }
    }
    
    Level world = c.m_9236_();

    // Positions are checked in list order and the first usable source in reach wins.
    for (BlockPos pos : waterContainers) {
        BlockState blockState = world.m_8055_(pos);
        FluidState fluidState = world.m_6425_(pos);

        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(blockState.m_60734_());
        log("Inspecting waterContainer at %s → block=%s, blockState=%s, fluid=%s",
            pos, blockId, blockState, fluidState.m_76152_());

        boolean isWaterCauldron = blockState.m_60734_() == Blocks.f_152476_;
        if (isWaterCauldron && !blockState.m_60713_(Blocks.f_152476_)) {
            // cauldron is not water-filled
            log("    water cauldron is not water-filled, skipping");
            continue;
        }

        // A position counts as a source when its block is Blocks.f_152476_ or its fluid has the
        // tag FluidTags.f_13131_.
        boolean isFluidWater = fluidState.m_205070_(FluidTags.f_13131_);

        boolean isModdedWaterContainer = false;

        if (!isWaterCauldron && !isFluidWater) {
            BlockEntity blockEntity = world.m_7702_(pos);
            if (blockEntity != null) {
                log("BlockEntity class: %s", blockEntity.getClass().getName());
            }
        }

        if (!isWaterCauldron && !isFluidWater && !isModdedWaterContainer) {
            log("    → no valid water source, skipping");
            continue;
        }

        // Squared distance to the block center is compared to 4.0, a reach of 2 blocks; a farther
        // source issues a move order and the loop goes on, so later positions can also issue move
        // orders in the same tick.
        double distanceSq = c.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        if (distanceSq > 4.0) {
            log("    water at %s too far (%.2f) → moving", pos, distanceSq);
            c.m_21573_().m_26519_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), speed);
            continue;
        }

        log("    filling at %s (cauldron=%b, fluid=%b, modded=%b)", pos, isWaterCauldron, isFluidWater, isModdedWaterContainer);

        // Consumes one bottle from the chosen slot before the filled one is added.
        emptySlotInventory.m_8020_(emptySlot).m_41774_(1);
        if(emptySlotInventory.m_8020_(emptySlot).m_41619_()){
            emptySlotInventory.m_6836_(emptySlot, ItemStack.f_41583_);
        }
        if(emptySlotInventory.m_8020_(emptySlot).m_41619_()){
            emptySlotInventory.m_6836_(emptySlot, ItemStack.f_41583_);
        }

        SimpleContainer waterInventory = companion.getWaterInventory();
        // The filled bottle is built by PotionUtils.m_43549_ from Items.f_42589_ and
        // Potions.f_43599_; if the water inventory has no room it is passed to m_19983_ instead.
        ItemStack water = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_);
        boolean placed = addToWaterInventory(waterInventory, water);
        log("    added water bottle to inventory? %b", placed);

        if (!placed) {
            c.m_19983_(water);
        }

        IntegerProperty levelProp = BlockStateProperties.f_61418_;
        // Only cauldron sources are drained: a level above 1 drops by one, e.g. 3 to 2, and level
        // 1 replaces the block with the default state of Blocks.f_50256_; fluid sources stay
        // unchanged.
        if (isWaterCauldron && blockState.m_61138_(BlockStateProperties.f_61418_)) {
            int level = (int) blockState.m_61143_(levelProp);
            if (level > 1) {
                world.m_7731_(pos, blockState.m_61124_(BlockStateProperties.f_61418_, level - 1), 3);
                log("    drained water cauldron to level %d", level - 1);
            } else {
                world.m_7731_(pos, Blocks.f_50256_.m_49966_(), 3);
                log("    drained last level, cauldron now empty");
            }
        }

        return true;
    }

    log("  no valid water source found");
    return false;
}

/**
 * Sums stack counts of every slot holding an item from EMPTY_WATER_CONTAINERS, e.g. slots of 5 and
 * 3 bottles give 8.
 */
private int countEmpties(SimpleContainer inv) {
    int i = 0;
    for (int slot = 0; slot < inv.m_6643_(); ++slot) {
        if(inv.m_8020_(slot).m_41619_() == false && EMPTY_WATER_CONTAINERS.contains(inv.m_8020_(slot).m_41720_())) {
				i += inv.m_8020_(slot).m_41613_();
			}
        
    }
    return i;
}

/**
 * Returns the first slot whose stack is not m_41619_ and is in EMPTY_WATER_CONTAINERS, or -1 if
 * there is none, including for a container with no slots.
 */
private int findEmptySlot(SimpleContainer inv) {
    for (int i = 0; i < inv.m_6643_(); i++) {
        ItemStack stack = inv.m_8020_(i);

        // Check if item is in the set
        if (!stack.m_41619_()) {
            boolean contains = EMPTY_WATER_CONTAINERS.contains(stack.m_41720_());
            log("findEmptySlot: slot=%d item=%s inSet=%b", i, stack.m_41720_(), contains);
            if (contains) {
                return i;
            }
        }
    }
    return -1;
}

    /**
     * A filter that reports m_41619_ matches every non-empty stack; otherwise only stacks of the
     * filter's item count, whatever their other data.
     */
    private int countItems(SimpleContainer inv, ItemStack filter) {
    int sum = 0;
    for (int i = 0; i < inv.m_6643_(); i++) {
        ItemStack s = inv.m_8020_(i);
        if (!s.m_41619_() && (filter.m_41619_() || s.m_41720_() == filter.m_41720_())) {
            sum += s.m_41613_();
        }
            
    }
    return sum;
}

    /**
     * Yaw is the atan2 of the z and x offsets from the eye, in degrees, minus 90; pitch is the
     * negated atan2 of the y offset over the target's m_165924_.
     */
    private void facePosition(Mob mob, BlockPos pos) {
    Vec3 eye = mob.m_20299_(1.0F);
    Vec3 target = Vec3.m_82512_(pos);
    mob.m_146922_((float) (Math.atan2(target.f_82481_ - eye.f_82481_, target.f_82479_ - eye.f_82479_) * (180.0 / Math.PI)) - 90.0F);
    mob.m_146926_((float) (-Math.atan2(target.f_82480_ - eye.f_82480_, target.m_165924_()) * (180.0 / Math.PI)));
}

/**
 * Sums counts of stacks whose item equals item; unlike countItems it does not check m_41619_
 * first.
 */
private int countItemMainInventory(SimpleContainer inv, Item item) {
	int sum = 0;
	for (int i = 0; i < inv.m_6643_(); i++) {
		ItemStack stack = inv.m_8020_(i);
		if (stack.m_41720_() == item) {
			sum +=stack.m_41613_();
		}
	}
	return sum;
}

    /**
     * Works on one container per tick: it collects, measures the gain in getInventory counts and
     * moves on only after getRequiredDwellTicks consecutive ticks without a gain.
     */
    private void processContainers(Mob mob, CompanionPlayer c, List<BlockPos> list, ItemStack filter, Runnable onComplete) {
    // A null or used-up list completes at once, so onComplete also fires when the food list is
    // null.
    if (list == null || currentIndex >= list.size()) {
        log("  processContainers: list exhausted, running onComplete");
        onComplete.run();
        return;
    }

    BlockPos pos = list.get(currentIndex);
    log("  processContainers: at %s (idx=%d)", pos, currentIndex);

    int before = countItems(c.getInventory(), filter);
    collectFromContainer(mob, pos, filter);
    int after = countItems(c.getInventory(), filter);

    // Any gain restarts both counters, keeping the mob at a container while it keeps yielding
    // items; ticks spent walking also count as no gain, since collectFromContainer only moves the
    // mob then.
    boolean progress = after > before;
    log("    before=%d, after=%d, progress=%b", before, after, progress);

    if (progress) {
        stuckGuard = 0;
        ticksHere = 0;
    } else {
        ticksHere++;
        stuckGuard++;
    }

    if (stuckGuard > 300) {
        log("    stuck >300 ticks, bailing out");
        currentIndex = list.size();
        onComplete.run();
        return;
    }

    // At delivery skill 4 the mob needs 124 idle ticks here before moving on.
    int dwell = getRequiredDwellTicks(c);
    log("    ticksHere=%d, requiredDwell=%d", ticksHere, dwell);

    if (ticksHere < dwell) return;

    // Fullness is judged on getInventory(); a full one ends the whole list instead of moving on.
    if (isInventoryFull(c.getInventory())) {
        log("    inventory full, finishing");
        currentIndex = list.size();
        onComplete.run();
        return;
    }

    log("    advancing to next container");
    currentIndex++;
    stuckGuard = 0;
    ticksHere = 0;

    // onComplete fires in the same tick the last container is left, so the stage switch does not
    // wait a tick.
    if (currentIndex >= list.size()) {
        log("    reached end of list, onComplete()");
        onComplete.run();
    }
}

	/**
	 * Sums the counts of all slots without filtering.
	 */
	private int getItemCountSelectedContainer(SimpleContainer inv) {
			int sum = 0;
			for (int i = 0; i < inv.m_6643_(); i++) {
			sum += inv.m_8020_(i).m_41613_();
			}
			return sum;
		}

    /* === Inventory helpers === */

	private boolean isInventoryFull(SimpleContainer inv) {
			// True only when no slot reports m_41619_; a container with no slots counts as full.
			for (int i = 0; i < inv.m_6643_(); i++)
				if (inv.m_8020_(i).m_41619_()) {
					return false;
				}
			
			return true;
		}

	/**
	 * Clamps the delivery skill to 0..10, so the dwell runs from 200 ticks at 0 down to 10 at 10;
	 * e.g. 7 gives 200 - 133 = 67, and a skill of 15 is treated as 10.
	 */
	private int getRequiredDwellTicks(CompanionPlayer companion) {
			int level = Math.max(0, Math.min(10, companion.getSkillDelivery()));
			return 200 - (19 * level);
		}

    /**
     * Returns early unless requestMove allows it; beyond 2 blocks it only issues a move order, so
     * the chest is read only on ticks when the mob is already in reach.
     */
    private void collectFromContainer(Mob mob, BlockPos pos, ItemStack stackToUse) {
    if (!(mob instanceof CompanionPlayer c)) return;
	if(!requestMove(c)) return; 
    double sqrDist = mob.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    if (sqrDist > 4.0) {
        mob.m_21573_().m_26519_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), speed);
        return;
    }

    Vec3 eye = mob.m_20299_(1.0F);
    Vec3 center = Vec3.m_82512_(pos);
        mob.m_146922_((float)(Math.atan2(center.f_82481_ - eye.f_82481_, center.f_82479_ - eye.f_82479_) * (180D / Math.PI)) - 90.0F);
        mob.m_146926_((float)(-Math.atan2(center.f_82480_ - eye.f_82480_, center.m_165924_()) * (180D / Math.PI)));

    Level world = c.m_9236_();
    BlockState blockState = world.m_8055_(pos);
    BlockEntity blockEntity = world.m_7702_(pos);
    // Only chest block entities are read; other blocks at the position yield nothing.
    if (!(blockEntity instanceof ChestBlockEntity chestBE)) return;

    // Handle double chest
    Container container;
    ChestType type = (ChestType) blockState.m_61143_(ChestBlock.f_51479_);
    // For two-part chest types the neighbor in the direction from ChestBlock.m_51584_ is joined
    // through DoubleChestContainer; if that neighbor is not a chest entity the single chest is
    // used.
    if (type != ChestType.SINGLE) {
        Direction dir = ChestBlock.m_51584_(blockState);
        BlockPos otherPos = pos.m_121945_(dir);
        BlockEntity otherBE = world.m_7702_(otherPos);
        if (otherBE instanceof ChestBlockEntity otherChest) {
            container = new DoubleChestContainer(chestBE, otherChest);
        } else {
            container = chestBE;
        }
    } else {
        container = chestBE;
    }

    // Set filter function
    final Predicate<Item> filter;
    // A stackToUse that reports m_41619_ selects any item with FoodProperties; otherwise only its
    // exact item.
    if (stackToUse.m_41619_()) {
        filter = item -> {
            FoodProperties food = item.m_41473_();
            return food != null;
        };
    } else {
        filter = item -> item == stackToUse.m_41720_();
    }

    // Items go into the food inventory, not the main inventory that processContainers counts.
    SimpleContainer inv = c.getFoodInventory();
    boolean tookAny = false;

    for (int i = 0; i < container.m_6643_(); i++) {
        ItemStack slotStack = container.m_8020_(i);
        if (slotStack.m_41619_() || !filter.test(slotStack.m_41720_())) continue;
		c.m_6674_(InteractionHand.MAIN_HAND);
		// taken is what addToInventory could fit: with 32 in the slot and room for 20, remaining
		// is 12, so 20 are removed and 12 stay in the chest.
		int requested = slotStack.m_41613_(); // bevor wir sie bewegen
		int remaining = addToInventory(inv, slotStack);
		int taken = requested - remaining;
			if (taken > 0) {
					// nur das wegnehmen, was wirklich passte
					container.m_7407_(i, taken);
					tookAny = true;
		}

			// Wenn wir spezifisch stackToUse gesucht haben und mind. etwas genommen wurden,
			// früh aussteigen:
			if (tookAny && !stackToUse.m_41619_()) {
				break;
			}
    }
    // m_6596_ is called once after the loop, whether or not anything moved.
    container.m_6596_();
}

    /**
     * Merges into matching stacks first, then fills slots that report m_41619_; it returns true
     * only if the whole count fit, and a partial fit still leaves the merged items in place.
     */
    private boolean addToWaterInventory(SimpleContainer inv, ItemStack stack) {
        int remaining = stack.m_41613_();

        // Try to add to existing stacks
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack invStack = inv.m_8020_(i);
            if (invStack.m_41619_()) continue;
            if (ItemStack.m_150942_(invStack, stack)) {
                int space = invStack.m_41741_() - invStack.m_41613_();
                int toMove = Math.min(space, remaining);
                if (toMove > 0) {
                    invStack.m_41769_(toMove);
                    remaining -= toMove;
                }
            }
        }

        // Then try empty slots
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack invStack = inv.m_8020_(i);
            if (invStack.m_41619_()) {
                int toPut = Math.min(stack.m_41741_(), remaining);
                ItemStack newStack = stack.m_41777_();
                newStack.m_41764_(toPut);
                inv.m_6836_(i, newStack);
                remaining -= toPut;
            }
        }

        return remaining == 0;
    }

    /**
     * Runs the same two passes as addToWaterInventory but returns the count that did not fit, e.g.
     * 20 items with 4 free in a matching stack and no free slot leave 16; new slots get fresh
     * stacks carrying stack's m_41783_.
     */
    private int addToInventory(SimpleContainer inv, ItemStack stack) {
    int remaining = stack.m_41613_(); // number of items to add

    // Try to stack with existing partial stacks
    for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
        ItemStack invStack = inv.m_8020_(i);
        if (!invStack.m_41619_() && ItemStack.m_150942_(invStack, stack)) {
            int space = invStack.m_41741_() - invStack.m_41613_();
            int move = Math.min(space, remaining);
            invStack.m_41769_(move);
            remaining -= move;
        }
    }

    // Fill empty slots
    for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
        ItemStack invStack = inv.m_8020_(i);
        if (invStack.m_41619_()) {
            int toPut = Math.min(stack.m_41741_(), remaining);
            inv.m_6836_(i, new ItemStack(stack.m_41720_(), toPut, stack.m_41783_()));
            remaining -= toPut;
        }
    }

    return remaining;
}


    /**
     * True at the first slot whose item equals target, false otherwise.
     */
    private boolean containerHasItem(SimpleContainer inv, Item target) {
    for (int i = 0; i < inv.m_6643_(); i++) {
        if (inv.m_8020_(i).m_41720_() == target) {
            return true;
        }
    }
    return false;
}




}
