package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class DeliverSpecificGoodsAction extends PrioritizedGoal {
	private final TagKey<Item> whitelistTag;
	private final TagKey<Item> blacklistTag;
	private List<BlockPos> dumpChests;
	private int currentChestIndex = 0;
	private int timeSpent;
	boolean finishedDelivery = false;
	private final double speed;
	private CompanionPlayer companion;
	private int timeStayedAtChest = 0;
	private boolean arrivedCurrentChest = false;
	private BlockPos targetChestPos;
    private int ticksHere = 0;
    private int stuckGuard = 0;
    private static final Random RANDOM = new Random();

	public int getCurrentChestIndex() {
		return currentChestIndex;
	}

	public boolean getIfFinishedDelivery() {
		return finishedDelivery;
	}

	private final Map<Item, Integer> remainingOrders = new HashMap<>();
	private final boolean ignoreDeliveryList;
	private static final boolean DEBUG = false;
	
	private static void log(String fmt, Object... args) { }

	public DeliverSpecificGoodsAction(
		int priority,
		TagKey<Item> whitelistTag,
		TagKey<Item> blacklistTag,
		double speed,
		boolean ignoreDeliveryList
	) {
		super(priority);
		this.whitelistTag = whitelistTag;
		this.blacklistTag = blacklistTag;
		this.speed = speed;
		this.ignoreDeliveryList = ignoreDeliveryList;
	}

	@Override
	public boolean shouldStart(Mob mob) {
		if (!(mob instanceof CompanionPlayer c))
			return false;
		companion = c;
		// Load delivery orders if not ignoring, but always load dumpChests
		if (!ignoreDeliveryList) {
			loadDeliveryOrders(companion);
		}
		dumpChests = companion.getDumpingContainerPositions();
		if (dumpChests == null || dumpChests.isEmpty()) {
			return false;
		}
		// loadDeliveryOrders stores only positive counts, so any loaded order starts the goal.
		// With no orders, the tag filter decides.
		if (!ignoreDeliveryList && !remainingOrders.isEmpty()) {
			return remainingOrders.values().stream().anyMatch(v -> v > 0);
		}
		// Otherwise just check if inventory has any matching items
		return inventoryHasMatchingItems(companion);
	}

	private void loadDeliveryOrders(CompanionPlayer companion) {
		remainingOrders.clear();
		CompoundTag ordersTag = companion.getDeliveryOrders();
		// Each entry is read as "<key> x<count>", so "item.minecraft.carrot x5" gives carrot with
		// 5. Orders are rebuilt from scratch on every call. An entry that splits into other than
		// two parts, or whose count is not a number, is skipped.
		if (ordersTag.m_128425_("DeliveryOrderList", 9)) {
			ListTag list = ordersTag.m_128437_("DeliveryOrderList", 8);
			for (int i = 0; i < list.size(); i++) {
				String entry = list.m_128778_(i); // e.g., "item.minecraft.carrot x5"
				String[] parts = entry.split(" x");
				if (parts.length != 2) continue;
				String itemKey = parts[0];
				// itemKey might be like "item.minecraft.carrot", need to convert to "minecraft:carrot"
				if (itemKey.startsWith("item.minecraft.")) {
					itemKey = "minecraft:" + itemKey.substring("item.minecraft.".length());
				} else if (itemKey.startsWith("item.") && itemKey.indexOf('.', "item.".length()) > "item.".length()) {
					// For other namespaces only the first dot after "item." becomes a colon, so
					// "item.mymod.foo.bar" becomes "mymod:foo.bar". Keys without the "item."
					// prefix are used unchanged.
					String rest = itemKey.substring("item.".length());
					int dot = rest.indexOf('.');
					itemKey = rest.substring(0, dot) + ":" + rest.substring(dot + 1);
				}
				ResourceLocation loc = new ResourceLocation(itemKey);
				Item item = ForgeRegistries.ITEMS.getValue(loc);
				int amount;
				try {
					amount = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					continue;
				}
				// getValue can return a fallback item for an unknown id, so containsKey is what
				// rejects it. Counts of zero or below are dropped, and a repeated item keeps the
				// last count read.
				if (item != null && ForgeRegistries.ITEMS.containsKey(loc) && amount > 0) {
					remainingOrders.put(item, amount);
				}
			}
		}
	}

	@Override
	public boolean shouldContinue(Mob mob) {

		if (mob instanceof CompanionPlayer) {
			// stop() is the only place that clears targetChestPos, so the goal keeps running until
			// stop() is reached.
			return targetChestPos != null;
		}
		return false;

	}

	// Start delivering when the goal is selected
	@Override
	public void start(Mob mob) {
		if (!(mob instanceof CompanionPlayer c))
			return;
		companion = c;
		finishedDelivery = false;
		currentChestIndex = 0;
		// Fresh counters for this delivery run
		ticksHere = 0;
		stuckGuard = 0;
		arrivedCurrentChest = false;
		dumpChests = companion.getDumpingContainerPositions();
		if (dumpChests == null || dumpChests.isEmpty()) {
			finishedDelivery = true;
			return;
		}
		targetChestPos = dumpChests.get(0);
		companion.m_21573_().m_26519_(targetChestPos.m_123341_(), targetChestPos.m_123342_(), targetChestPos.m_123343_(), speed);
		log("start: moving to chest %s", targetChestPos);
	}

	@Override
	public void tick(Mob mob) {
		if (!(mob instanceof CompanionPlayer companion)) return;
		if (targetChestPos == null) return;

		Vec3 here  = companion.m_20182_();
		Vec3 center = Vec3.m_82512_(targetChestPos);
		double dsq  = here.m_82557_(center);

		if (dsq > 4.0) {
			// While requestMove refuses, the tick ends without re-sending the move order.
			if (!requestMove(companion)) {
				// patience if we can't move yet
				return;
			}
			// The move order is re-sent only when this check holds, not on every tick.
			if (companion.m_21573_().m_26571_()) {
				companion.m_21573_().m_26519_(center.f_82479_, center.f_82480_, center.f_82481_, speed);
			}
			return;
		}

		// Arrival handling
		if (!arrivedCurrentChest) {
			// This is set once per chest, so the 1% skill roll happens once per arrival. Skill is
			// capped at 10.
			arrivedCurrentChest = true;

			// Small chance to improve delivery skill on arrival
			if (RANDOM.nextDouble() < 0.01) {
				int oldLevel = companion.getSkillDelivery();
				int newLevel = Math.min(10, oldLevel + 1);
				companion.setSkillDelivery(newLevel);
				log("SkillDelivery increased from %d to %d", oldLevel, newLevel);
			}

			log("arriveAndHandleChest: arrived at %s", targetChestPos);
		}

		Level lvl = companion.m_9236_();
		BlockEntity be = lvl.m_7702_(targetChestPos);
		BlockState state = lvl.m_8055_(targetChestPos);

		// This is checked on every tick, since the block can change while the companion dwells
		// here.
		if (!(be instanceof ChestBlockEntity chestBE)) {
			// Not a chest anymore, skip to next or finish
			advanceChestOrEnd(companion);
			return;
		}

		// Handle double chest pairing
		Container container;
		// A chest that is half of a pair is wrapped together with its neighbour. If the neighbour
		// is not a chest entity, only this half is used.
		ChestType type = state.m_61143_(ChestBlock.f_51479_);
		if (type == ChestType.SINGLE) {
			container = chestBE;
		} else {
			Direction dir = ChestBlock.m_51584_(state);
			BlockPos otherPos = targetChestPos.m_121945_(dir);
			BlockEntity otherBE = lvl.m_7702_(otherPos);
			if (otherBE instanceof ChestBlockEntity oc) {
				container = new DoubleChestContainer(chestBE, oc);
			} else {
				container = chestBE;
			}
		}

		// Attempt delivery
		boolean deliveredAny = false;
		if (!remainingOrders.isEmpty()) {
			deliveredAny = deliverSpecificOrders(container);
		} else {
			deliveredAny = deliverAllowedItemsToContainer(container, it -> shouldDump(new ItemStack(it)), false);
		}

		log("deliveredAny: %b", deliveredAny);

		// Dwell timer & early exit logic
		ticksHere++;
		stuckGuard++;

		// stuckGuard counts ticks at one chest and resets only when moving on. A chest that keeps
		// accepting items for more than 300 ticks ends the run, which is longer than the maximum
		// dwell of 200.
		if (stuckGuard > 300) {
			// safety abort
			log("Stuck too long\u2014aborting delivery");
			finishedDelivery = true;
			stop(companion);
			return;
		}

		int required = getRequiredDwellTicks();
		log("Required dwell: %d ticks (skill %d)", required, companion.getSkillDelivery());

		if (ticksHere < required) {
			// Keep working here until the dwell time has passed
			return;
		}

		// Move on when nothing was delivered or either side is full
		if (!deliveredAny || isInventoryFull() || isChestFull(container)) {
			// While deliveries keep succeeding, the companion stays and tries again next tick.
			// ticksHere restarts for the next chest.
			ticksHere = 0;
			advanceChestOrEnd(companion);
		}
	}

	// Stop delivering when the goal is deselected
	@Override
	public void stop(Mob mob) {
		if (!(mob instanceof CompanionPlayer c)) return;
		companion = c;
		finishedDelivery = true;
		targetChestPos   = null;
		dumpChests       = null;
		companion.m_21573_().m_26573_();
		log("Delivery stopped.");
	}

	private boolean deliverSpecificOrders(Container container) {
		boolean delivered = false;
		SimpleContainer inv = companion.getInventory();
		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack stack = inv.m_8020_(i);
			if (stack.m_41619_()) continue;
			Item item = stack.m_41720_();
			Integer remaining = remainingOrders.get(item);
			if (remaining == null || remaining <= 0) continue;

			// An order of 5 against a stack of 12 sends a copy of 5. The source stack shrinks only
			// after the container accepts it.
			int toDeliver = Math.min(remaining, stack.m_41613_());
			ItemStack toAdd = stack.m_41777_();
			toAdd.m_41764_(toDeliver);

			if (tryAddToContainer(container, toAdd, companion)) {
				stack.m_41774_(toDeliver);
				remaining -= toDeliver;
				if (remaining > 0) {
					remainingOrders.put(item, remaining);
				} else {
					remainingOrders.remove(item);
				}
				delivered = true;
				// Filling the last order ends the whole run at once, even with chests left.
				if (remainingOrders.isEmpty()) {
					finishedDelivery = true;
					stop(companion);
					return true;
				}
			} else if (toAdd.m_41613_() < toDeliver) {
				// Part of the stack was merged into partial stacks before the container ran out of room
				int moved = toDeliver - toAdd.m_41613_();
				stack.m_41774_(moved);
				remainingOrders.put(item, remaining - moved);
				delivered = true;
			}
		}
		return delivered;
	}

	// Check if inventory has any item matching current filters
	private boolean inventoryHasMatchingItems(CompanionPlayer companion) {
		SimpleContainer inv = companion.getInventory();
		for (int i = 0; i < inv.m_6643_(); i++) {
			var stack = inv.m_8020_(i);
			if (stack.m_41619_()) continue;
			if (shouldDump(stack)) {
				return true;
			}
		}
		return false;
	}

	// Check if an item is allowed by whitelist/blacklist tags
	private boolean shouldDump(ItemStack s) {
		// With only one tag set, only that tag applies. With neither set, every item passes.
		if (whitelistTag == null && blacklistTag == null) return true;
		if (whitelistTag != null && !s.m_204117_(whitelistTag)) return false;
		if (blacklistTag != null && s.m_204117_(blacklistTag)) return false;
		return true;
	}

	
	private void advanceChestOrEnd(CompanionPlayer companion) {
		// The next chest is visited only while orders remain or the inventory still holds items
		// passing the filter. Past the last chest the run ends.
		currentChestIndex++;
		if (dumpChests != null &&
			currentChestIndex < dumpChests.size() &&
			(!remainingOrders.isEmpty() || inventoryHasMatchingItems(companion))) {

			targetChestPos = dumpChests.get(currentChestIndex);
			companion.m_21573_().m_26519_(targetChestPos.m_123341_(), targetChestPos.m_123342_(), targetChestPos.m_123343_(), speed);
			arrivedCurrentChest = false;
			stuckGuard = 0;
		} else {
			// no more chests or no more orders
			finishedDelivery = true;
			stop(companion);
		}
	}

	/**
	 * Delivers inventory items that pass the filter (all items if the filter is null) to a container.
	 */
	private boolean deliverAllowedItemsToContainer(Container container, Predicate<Item> itemFilter,
			boolean stopAfterOneDelivery) {
		boolean deliveredAny = false;
		if (!companion.getInventory().m_7983_()) {
			for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
				ItemStack itemStack = companion.getInventory().m_8020_(i);
				if (!itemStack.m_41619_()) {
					boolean filterIsNull = itemFilter == null;
					boolean shouldDeliver = filterIsNull || itemFilter.test(itemStack.m_41720_());
					log("DEBUG: Inventory slot %d contains %s x%d (matches filter? %b, filter is null? %b) - namespace: %s", i, itemStack.m_41611_().getString(), itemStack.m_41613_(), shouldDeliver, filterIsNull, itemStack.m_41720_().m_204114_().m_205785_().m_135782_());
					if (shouldDeliver) {
						// Try to deliver the allowed item, try other slots if not possible
						if (tryAddToContainer(container, itemStack, companion)) {
							log("deliverAllowedItemsToContainer: delivered item from slot %d: %s (count %d)", i, itemStack.m_41611_().getString(), itemStack.m_41613_());
							// tryAddToContainer already placed a copy, so the source slot is
							// emptied here.
							itemStack.m_41764_(0); // Item is moved
							deliveredAny = true;
							// If only one item is to be delivered, stop after the first one
							if (stopAfterOneDelivery) {
								log("deliverAllowedItemsToContainer: stopAfterOneDelivery is true, stopping action");
								container.m_6596_();
								stop(companion);
								return true;
							}
						} else {
							log("deliverAllowedItemsToContainer: could not deliver item from slot %d", i);
							// If it doesn't fit, try the next item in inventory
						}
					}
				}
			}
		} else {
			log("deliverAllowedItemsToContainer: companion inventory is empty");
		}
		return deliveredAny;
	}

	/**
	 * Helper method to try adding the item to the chest. Iterates through all slots
	 * until a fitting slot is found.
	 */
	private boolean tryAddToContainer(Container container, ItemStack itemStack, CompanionPlayer companion) {
		// The result is also true when merges alone used up the whole stack. On false, any merged
		// part stays in the container and the caller's stack is already smaller.
		for (int i = 0; i < container.m_6643_(); i++) {
			ItemStack slotStack = container.m_8020_(i);

			// Case 1: Chest slot is empty, -> Place item
			if (slotStack.m_41619_()) {
				companion.m_6674_(InteractionHand.MAIN_HAND); // Swing arm while placing
				// An empty slot takes a copy of the whole remainder, so after a true result the
				// caller must remove those items from its own stack.
				container.m_6836_(i, itemStack.m_41777_());
				return true;

				// Case 2: Chest slot is not empty and can stack
			} else if (ItemStack.m_41656_(slotStack, itemStack) && ItemStack.m_150942_(slotStack, itemStack)) {
				// Matching stacks are topped up before an empty slot is used, and itemStack
				// shrinks by whatever was merged. E.g. 20 items with slot 0 at 60 of 64: 4 merge
				// there and the other 16 go into the next empty slot.
				int freeSlots = slotStack.m_41741_() - slotStack.m_41613_();
				if (freeSlots >= itemStack.m_41613_()) {
					// Deliver all
					slotStack.m_41769_(itemStack.m_41613_());
					return true;
				} else if (freeSlots > 0) {
					// Deliver some, rest goes into the next free slot
					slotStack.m_41769_(freeSlots);
					itemStack.m_41774_(freeSlots);
				}
			}
		}
		// Chest is full or cannot accept the item
		return itemStack.m_41619_();
	}

	// Check if inventory has no free slot
	private boolean isInventoryFull() {
		// This counts as full only when no slot is empty, even if existing stacks could still
		// grow.
		SimpleContainer inv = companion.getInventory();
		for (int i = 0; i < inv.m_6643_(); i++) {
			if (inv.m_8020_(i).m_41619_()) {
				log("isInventoryFull: found empty slot %d, inventory not full", i);
				return false;
			}
		}
		log("isInventoryFull: no empty slots found, inventory full");
		return true;
	}

	// Check if chest has no free space
	private boolean isChestFull(Container container) {
		// Full means every slot holds a stack at its maximum size. Any empty or partial slot
		// counts as room.
		for (int i = 0; i < container.m_6643_(); i++) {
			ItemStack stack = container.m_8020_(i);
			if (stack.m_41619_()) {
				log("isChestFull: slot %d is empty", i);
				return false;
			}
			if (stack.m_41613_() < stack.m_41741_()) {
				log("isChestFull: slot %d is partially filled (%d/%d)", i, stack.m_41613_(), stack.m_41741_());
				return false;
			}
		}
		log("isChestFull: all slots full and filled to max");
		return true;
	}
	
	private int getRequiredDwellTicks() {
		int level = companion.getSkillDelivery();
		// Clamping keeps the result between 10 and 200. Level 5 gives 200 - 95 = 105 ticks.
		level = Math.max(0, Math.min(10, level));
		// Linear scale: level 0 = 200 ticks, level 10 = 10 ticks
		return 200 - (level * 19);
	}
}
