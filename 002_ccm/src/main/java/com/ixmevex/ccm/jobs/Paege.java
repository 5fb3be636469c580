package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.util.Jobs.ChefRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class Paege implements CompanionJob {
	private final boolean DEBUG_DISABLE_LEISURE = false;

	private static final boolean DEBUG = false;
    /**
     * String.format runs only when DEBUG is true, but arguments and concatenation at call sites
     * are still evaluated.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.println("[Paege DEBUG] " + String.format(fmt, args));
        }
    }
    private final List<LivingEntity> guests = new ArrayList<>();
	private AABB servingArea;
	boolean hasScannedArea = false;
	boolean doneForTheDay = false;
    boolean startedWorking = false;
	private boolean droppedLeftovers = false;
	private int waitTimer = 0;
	private static int WAIT_TIME_TICKS = 600;
	private static final int DEFAULT_WAIT_TIME_TICKS = 600;

	private enum State {
		SERVE_GUESTS,   // Default state: find guests and serve them
		WAIT_FOR_ORDERS // Sub-state: all orders are fulfilled, now waiting for a timer
	}
	private State currentState = State.SERVE_GUESTS;

	// Can not be altered outside of setting a new order
	private final Queue<Chef.ChefOrder> allStoredOrders = new ConcurrentLinkedQueue<>();
	// Orders that still has to be made today
	private final Queue<Chef.ChefOrder> ordersLeftToday = new ConcurrentLinkedQueue<>();
	private boolean ordersInitialized = false;
	private int guestScanTimer = 0; // Timer for periodic guest scans
	private static final int GUEST_SCAN_INTERVAL = 200; // Scan every 10 seconds to catch late arrivals

	private final Map<UUID, Map<String, Integer>> servedOrders = new HashMap<>(); // key = entity UUID, value = order name + count served


    @Override
    public void tick(CompanionPlayer companion) {
		// The value modulo 24000 picks the window. Positions 12000 to 12999 and 23000 to 23999
		// fall in no window, so the current doneForTheDay decides there. Example: 36500 % 24000 =
		// 12500.
		final boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000L < 3000L;
		final boolean isDay = companion.m_9236_().m_46468_() % 24000L < 12000L;
		final long timeOfDay = companion.m_9236_().m_46468_() % 24000L;
		final boolean isAfternoon = timeOfDay >= 10000L && timeOfDay < 12000L;
		final boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000L;


		// This block runs on every early-morning tick until startedWorking is set, not just once.
		// Flags and servedOrders are reset each time, and because hasScannedArea is cleared just
		// before the check, the scan below also runs on each of those ticks.
		if (isEarlyMorning && !startedWorking) {
			// Stop old goals
			if (companion.m_5803_()) {
				MobTickManager.clearMundaneGoals(companion);
				companion.m_5796_();
			}
			// Reset end-of-day flags
			doneForTheDay = false;
			droppedLeftovers = false;
			hasScannedArea = false;
			servedOrders.clear();
			// Initial scan for a new work day
			if (!hasScannedArea || servingArea == null) {
				servingArea = companion.getWorkingAreaBoundingBox();
				// Scan for players and other non-Paege companions within the serving area.
				scanWorkingAreaForGuests(companion);
				hasScannedArea = true;
			}
		}
        if (doneForTheDay) {
            if (!isNight) {
                log("Running doTickLeisure");
                doTickLeisure(companion);
            }
        } else {
            doTickWork(companion);
        }
        // This comes after the work branch, so the first afternoon tick still runs doTickWork
        // once. On later afternoon ticks doTickLeisure runs from both branches in the same tick,
        // and its goal checks keep that from registering duplicates.
        if (isAfternoon) {
            log("doneForTheDay, running doTickLeisure");
            startedWorking = false;
            doneForTheDay = true;
            doTickLeisure(companion);
        }
        // Clearing ordersInitialized here is what makes initializeDailyOrders refill
        // ordersLeftToday on the next day's first work tick.
        if (isNight) {
            // Reset all flags and lists for the next day
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedWorking = false;
            hasScannedArea = false;
            ordersInitialized = false;
            doTickSleep(companion);
        }
	}

    public void doTickWork(CompanionPlayer companion) {
		if (doneForTheDay) {return;}

		if (companion.m_5803_()) { companion.m_5796_(); }


		// This counts doTickWork calls, and a rescan happens every GUEST_SCAN_INTERVAL of them.
		// Each rescan resends the message to every player in the area.
		guestScanTimer++;
		if (guestScanTimer >= GUEST_SCAN_INTERVAL) {
			guestScanTimer = 0;
			scanWorkingAreaForGuests(companion);
		}
        // goToWorkAreaIfNeeded returns false until the companion is within 4 blocks of the area
        // centre, so nothing below runs while it walks there.
        if (!startedWorking) {
            if (!goToWorkAreaIfNeeded(companion)) {
				return;
			}
            startedWorking = true;
            // ordersInitialized stops ordersLeftToday being refilled when work stops and restarts
            // on the same day. Only the night reset and setOrdersFromScroll clear it.
            if (!ordersInitialized) {
                initializeDailyOrders(companion);
                ordersInitialized = true;
            }
            scanWorkingAreaForGuests(companion);
            currentState = State.SERVE_GUESTS; // Reset to the primary state for a new work session
        }

		// --- STATE MACHINE FOR SERVING WORK ---
		switch (currentState) {
			case SERVE_GUESTS:
				// Serve all guests. If they are all fed and there are still orders left for the day,
				// transition to waiting for new orders.
				boolean allGuestsServed = serveGuests(companion, companion.m_9236_());
				// With no orders today the state never leaves SERVE_GUESTS and serveGuests runs
				// every tick. Nothing shown removes entries from ordersLeftToday, so once every
				// guest in range has their full amounts this switches to waiting.
				if (allGuestsServed && !ordersLeftToday.isEmpty()) {
					currentState = State.WAIT_FOR_ORDERS;
				}
				break;

			case WAIT_FOR_ORDERS:
				// Do nothing, just wait for the timer to run out.
				waitTimer++;
				// The wait length comes from DEFAULT_WAIT_TIME_TICKS, not WAIT_TIME_TICKS.
				// waitTimer is reset only when it runs out, so a wait cut short by a work restart
				// resumes with its partial count.
				if (waitTimer >= DEFAULT_WAIT_TIME_TICKS) {
					waitTimer = 0; // Reset timer for the next wait period
					scanWorkingAreaForGuests(companion); // Scan for new players
					currentState = State.SERVE_GUESTS; // Go back to serving
				}
				break;
		}

    }

    private void initializeDailyOrders(CompanionPlayer companion) {
        ordersLeftToday.clear();
		ordersLeftToday.addAll(allStoredOrders);
        log("Created ordersLeftToday. List: " + ordersLeftToday);
    }

	private void scanWorkingAreaForGuests(CompanionPlayer companion) {
		// Defensive check: Ensure serving area is set.
		if (servingArea == null) {
			log("Serving area not set, cannot scan for guests.");
			return;
		}

		// If the serving area is flat, extend the scanning area 5 blocks upwards.
		// This prevents guests on the second story from being missed.
		AABB scannedArea = servingArea;
		// Boxes at most 1 block tall get 5 extra blocks of height: minY 64 and maxY 65 scan up to
		// 70. serveGuests repeats this widening, and the two must match or guests found here are
		// skipped when serving.
		if (servingArea.m_82376_() <= 1.0) {
			scannedArea = new AABB(
					servingArea.f_82288_, // minX
					servingArea.f_82289_, // minY
					servingArea.f_82290_, // minZ
					servingArea.f_82291_, // maxX
					servingArea.f_82292_ + 5.0, // maxY + 5 blocks
					servingArea.f_82293_  // maxZ
			);
		}
		log("Scanning serving area for guests.");


		// The list is rebuilt on each scan, so guests who left the area drop out at the next scan.
		guests.clear();

		Level level = companion.m_9236_();

		List<Player> players = level.m_45976_(Player.class, scannedArea);
		for (Player player : players) {
			guests.add(player);
			player.m_5661_(Component.m_237113_("Wait, and you will be served food"), true);
			log("Found a player guest: " + player.m_7755_().getString());

		}
		List<CompanionPlayer> otherCompanions = level.m_45976_(CompanionPlayer.class, scannedArea);
		for (CompanionPlayer otherCompanion : otherCompanions) {
			// A Paege counts as a guest only once its doneForTheDay is set, so a working Paege,
			// this one included, is never served by itself or by another working Paege.
			if (otherCompanion.getJob() instanceof Paege) {
				if (((Paege) otherCompanion.getJob()).doneForTheDay) {
					guests.add(otherCompanion);
				}
			} else {
				guests.add(otherCompanion);
			}
		}
		log("Finished scanning. Found " + guests.size() + " guests (including owner).");
	}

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

	private void dropLeftovers(CompanionPlayer companion) {
		if (companion.getWorkingAreaEnd() == null || companion.getWorkingAreaStart() == null) {
			log("Cannot drop leftovers: Working area not defined.");
			return;
		}

		List<BlockPos> charcoalCollectionChests = companion.getCollectionContainerPositions();
		List<BlockPos> deliveryChests = companion.getDumpingContainerPositions();

		if (charcoalCollectionChests.isEmpty() && deliveryChests.isEmpty()) {
			log("Cannot drop leftovers: No collection or delivery chests defined.");
			return;
		}

		// Phase 1: Prioritize and deliver unused charcoal
		if (!MobTickManager.contains(companion, g -> g instanceof DeliverSpecificGoodsAction)) {
			MobTickManager.clearMundaneGoals(companion);
			// Clearing the other mundane goals first makes this delivery replace whatever the
			// companion was doing.
			MobTickManager.register(companion, new DeliverSpecificGoodsAction(
					2,
					ItemTags.f_13160_,
					null, // No specific deliveryContainerPos
					0.5,
					true, // Dump all unused charcoal
					charcoalCollectionChests // Deliver to the charcoal collection chests
			));
			log("Registered a goal to drop off unused charcoal.");
		}

		// Wait for charcoal delivery to complete before moving to other items
		Optional<DeliverSpecificGoodsAction> charcoalDeliveryGoal = MobTickManager.getGoals(companion).stream()
				.filter(g -> g instanceof DeliverSpecificGoodsAction)
				.map(g -> (DeliverSpecificGoodsAction) g)
				.findFirst();

		// Any DeliverSpecificGoodsAction counts here, including the general one registered below.
		// If none is registered, the result is true.
		boolean charcoalDelivered = charcoalDeliveryGoal.map(DeliverSpecificGoodsAction::getIfFinishedDelivery).orElse(true);

		if (charcoalDelivered) {
			MobTickManager.clearMundaneGoals(companion);

			// Check for any other non-charcoal items in the inventory
			boolean hasOtherItems = false;
			for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
				ItemStack stack = companion.getInventory().m_8020_(i);
				// Stacks of Items.f_42414_ do not count as other items, so an inventory holding
				// only those starts no second delivery.
				if (!stack.m_41619_() && !stack.m_150930_(Items.f_42414_)) {
					hasOtherItems = true;
					break;
				}
			}

			if (hasOtherItems) {
				// Pathfind to the other chests to dump the rest of the items
				MobTickManager.register(companion, new DeliverSpecificGoodsAction(
						2,
						null,
						null, // No specific deliveryContainerPos, goal will find all chests in area
						0.5,
						true // Dump all unused other items
				));
				log("Registered a goal to drop off all other inventory items.");
			} else {
				log("No other items to drop off. Leftover delivery complete.");
			}
		}
	}

	private int getCompanionItemCountFromSameNBT(CompanionPlayer companion, ItemStack targetStack) {
		int count = 0;
		for (int slot = 0; slot < companion.getInventory().m_6643_(); slot++) {
			ItemStack stack = companion.getInventory().m_8020_(slot);
			// Check if both the item type and the NBT tags are an exact match.
			if (ItemStack.m_41656_(stack, targetStack) && ItemStack.m_41728_(stack, targetStack)) {
				count += stack.m_41613_();
			}
		}
		return count;
	}


	// Just does everything, go through guests, orders, checks serv count from earlier, if needs more do all the stuff to serve
	private boolean serveGuests(CompanionPlayer companion, Level world) {
		boolean everythingFinished = true;
		// Defensive check: Ensure serving area is set.
		if (servingArea == null) {
			// Without a serving area this returns false, so work stays in SERVE_GUESTS.
			return false;
		}

		// If the serving area is flat, extend the scanning area 5 blocks upwards.
		AABB scannedArea = servingArea;
		if (servingArea.m_82376_() <= 1.0) {
			scannedArea = new AABB(
					servingArea.f_82288_, // minX
					servingArea.f_82289_, // minY
					servingArea.f_82290_, // minZ
					servingArea.f_82291_, // maxX
					servingArea.f_82292_ + 5.0, // maxY + 5 blocks
					servingArea.f_82293_  // maxZ
			);
		}



		// Loop through each guest and serve them
		for (LivingEntity guest : guests) {
			// Guests who left the area since the last scan are skipped and do not hold back the
			// result.
			if (!scannedArea.m_82390_(guest.m_20182_())) {
				continue;
			}

			// Go through all orders for this guest
			for (Chef.ChefOrder order : ordersLeftToday) {
				// Example: amountToMake 3 with 1 already served leaves 2 missing. If the first
				// matching slot holds 1, one is given now and the other on a later tick.
				int needed = order.amountToMake;
				int alreadyHave = getServedCount(guest, order);
				int missing = needed - alreadyHave;

				if (missing <= 0) {
					continue;
				}

				// This is set before storage is tried, so empty storage keeps the result false and
				// the state in SERVE_GUESTS.
				everythingFinished = false;
				// Try to take food from storage
				int tookFood = takeFoodFromStorage(companion, order, missing);
				if (tookFood == 0) {
					continue;
				}

				// Give to guest
				giveFoodToGuest(guest, order.recipe.getResult(), tookFood);

				// Counts are keyed by guest UUID and order customName, so two orders sharing a
				// customName share one count. servedOrders is cleared only in the early-morning
				// reset and is not saved.
				servedOrders.computeIfAbsent(guest.m_20148_(), k -> new HashMap<>())
						.merge(order.customName, tookFood, Integer::sum);
			}
		}
		// This is also true when there are no guests.
		return everythingFinished;
	}


	/**
	 * Returns true when the inventory is empty, the delivery goal has finished, or no delivery
	 * goal is found. Returns false while a delivery is still running.
	 */
	private boolean storeUnused(CompanionPlayer companion, Level world) {
		if (!companion.getInventory().m_7983_()) {
			boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof DeliverSpecificGoodsAction);
			if (!alreadyRegistered) {
				MobTickManager.clearMundaneGoals(companion);
				MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, null, 0.5, true));
			}

			// Check if delivery goal is finished
			Optional<DeliverSpecificGoodsAction> maybeDelivery = MobTickManager.getGoals(companion).stream()
					.filter(g -> g instanceof DeliverSpecificGoodsAction)
					.map(g -> (DeliverSpecificGoodsAction) g)
					.findFirst();

			boolean droppedOffItems = maybeDelivery.map(DeliverSpecificGoodsAction::getIfFinishedDelivery).orElse(true);

			if (droppedOffItems) {
				MobTickManager.clearMundaneGoals(companion);
				return true; // finished depositing
			} else {
				return false; // still in progress
			}
		} else {
			return true; // nothing to deposit
		}
	}


	private boolean goToWorkAreaIfNeeded(CompanionPlayer companion) {
		BlockPos playerPos = companion.m_20183_();
		// Without a working area this returns false every tick and work never starts.
		if (companion.getWorkingAreaBoundingBox() == null) { return false; }
		// Squared distance from the companion's block to the box centre; 16 is 4 blocks squared.
		double distSq = playerPos.m_203193_(companion.getWorkingAreaBoundingBox().m_82399_());

		if (distSq > 16) { // 4 blocks squared
			BlockPos centerPos = BlockPos.m_274446_(companion.getWorkingAreaBoundingBox().m_82399_());

			// Check if exact target already exists
			boolean hasWorkAction = MobTickManager.getGoals(companion).stream()
					.filter(g -> g instanceof GoToWorkAreaAction)
					.map(g -> (GoToWorkAreaAction) g)
					.anyMatch(g -> g.getTargetPos().equals(centerPos));

			// An existing GoToWorkAreaAction is kept only if it targets the current centre. If the
			// area moves, a new one replaces it.
			if (!hasWorkAction) {
				GoToWorkAreaAction action = new GoToWorkAreaAction(2, centerPos, companion.m_6113_());
				MobTickManager.clearMundaneGoals(companion);
				MobTickManager.register(companion, action);
				log("GoToWorkAreaAction registered");
			} else {
				GoToWorkAreaAction current = MobTickManager.getGoals(companion).stream()
						.filter(g -> g instanceof GoToWorkAreaAction)
						.map(g -> (GoToWorkAreaAction) g)
						.findFirst()
						.orElse(null);
				log("current: " + current);
				if (current == null) {
					return false;
				}
				log("currenthasArrived: " + current.hasArrived());
				if (current.hasArrived()) {
					log("Arrived at working area.");
					startedWorking = true;
					return true;
				}
			}
			return false;
		} else {
			startedWorking = true;
			return true;
		}
	}


    public void doTickLeisure(CompanionPlayer companion) {
		// droppedLeftovers is set only in doTickSleep, so during the afternoon storeUnused is
		// checked each tick and the chill goal is registered only after it reports done.
		if (!droppedLeftovers) {
			if (!storeUnused(companion, companion.m_9236_())) {
				return;
			}
		}
		boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
		if (!alreadyRegistered) {
			// Register chill goal
			log("Added new UpdatedGoChillAction");
			MobTickManager.clearMundaneGoals(companion);
			MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
		}

	}

    /**
     * First wait for or start a delivery, and go home only once droppedLeftovers is set. An empty
     * inventory skips the delivery.
     */
    public void doTickSleep(CompanionPlayer companion) {
		Optional<DeliverSpecificGoodsAction> deliverGoal = MobTickManager.getGoals(companion).stream()
				.filter(goal -> goal instanceof DeliverSpecificGoodsAction)
				.map(goal -> (DeliverSpecificGoodsAction) goal)
				.findFirst();

		if (deliverGoal.isPresent()) {
			DeliverSpecificGoodsAction deliver = deliverGoal.get();
			// An empty inventory also ends the wait, even before the goal reports finished.
			if (deliver.getIfFinishedDelivery() || companion.getInventory().m_7983_()) {
				droppedLeftovers = true;
				log("Delivery done or inventory empty, set droppedLeftovers = true");
			}
		} else if (!droppedLeftovers) {

			if (!(companion.getInventory().m_7983_())) {
				log("Added new DeliverGoodsAction");
				MobTickManager.clearMundaneGoals(companion);
				MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, null, 0.5, true));
				return;
			} else {
				droppedLeftovers = true;
				log("Inventory empty, skipping DeliverGoodsAction and marking droppedLeftovers = true");
			}
		}

		if (droppedLeftovers) {
			boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);
			if (!alreadyRegistered) {
				log("Added new GoHomeAction");
				MobTickManager.clearMundaneGoals(companion);
				MobTickManager.register(companion, new GoHomeAction(2,0.6,true));
			}
		}
	}

    public void goComplain(CompanionPlayer companion, String complaint_reason) {
		log("Cropfarmer going to complain");
		boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoPetitionLordAction);
		if (!alreadyRegistered) {
			MobTickManager.register(companion, new GoPetitionLordAction(1, companion,0.5, complaint_reason));
		}
        // When the owner is within 4.25 blocks, the complaint goal registered above is cleared
        // again in the same call.
        if (companion.getOwner() != null) {
			double distance = companion.m_20270_(companion.getOwner());
			if (distance <= 4.25) {
				MobTickManager.clearHighPriorityGoals(companion);
				log("Owner nearby \u2014 cancelling complaint.");
			}
		}

    }

	/**
	 * Stack counts are ignored; only the item and its tag decide equality.
	 */
	public static boolean isSameItemAndNBT(ItemStack stack1, ItemStack stack2) {
		// If both stacks are the same instance, they are equal
		if (stack1 == stack2) {
			return true;
		}
		// If the items are not the same type, they are not equal
		if (stack1.m_41720_() != stack2.m_41720_()) {
			return false;
		}
		// If one has an NBT tag and the other doesn't, they are not equal
		if (stack1.m_41782_() != stack2.m_41782_()) {
			return false;
		}
		// If both have no tags, they are equal (if their items types are equal)
		if (!stack1.m_41782_()) {
			return true;
		}
		// Finally, compare the NBT tags themselves
		return stack1.m_41783_().equals(stack2.m_41783_());
	}

	/**
	 * Sets the cook's orders from a scroll, replacing any existing orders in the 'allStoredOrders' queue.
	 * The 'ordersLeftToday' queue is not affected and will only be reset by initializeDailyOrders().
	 * Clears existing `allStoredOrders` to ensure a clean slate.
	 * Takes `allStoredOrders` into the `ordersLeftToday` queue at the beginning of the day
	 * Reads the "FoodOrders" list from the scroll's NBT data.
	 * For each order, reconstructs the ChefRecipe and ChefOrder objects.
	 * Adds the new orders to the 'allStoredOrders' queue, which serves as the master list.
	 */
	public void setOrdersFromScroll(ItemStack scroll, CompanionPlayer companion) {
		log("Setting allStoredOrders from scroll.");
		// 1. Clear the master order list to start fresh.
		allStoredOrders.clear();
		ordersInitialized = false;

		CompoundTag nbt = scroll.m_41784_();
		// Only compound entries of "FoodOrders" are read.
		ListTag ordersFromScroll = nbt.m_128437_("FoodOrders", 10);

		// allStoredOrders is already cleared here, so an empty scroll leaves no stored orders.
		// ordersLeftToday keeps today's orders until the next initializeDailyOrders.
		if (ordersFromScroll.isEmpty()) {
			log("No orders found on the scroll. No changes applied.");
			return;
		}

		int ordersFound = 0;

		// 2. Reconstruct all orders from the scroll.
		for (Tag tag : ordersFromScroll) {
			CompoundTag orderTag = (CompoundTag) tag;

			if (orderTag.m_128441_("BakedItem")) {
				ItemStack bakedItem = ItemStack.m_41712_(orderTag.m_128469_("BakedItem"));
				// A missing "Amount" reads as 0, giving an order that is never short and so never
				// served.
				int amount = orderTag.m_128451_("Amount");
				String customName = orderTag.m_128461_("RecipeName");

				// Re-create the ChefRecipe object using the companion's chef skill.
				int chefSkill = companion.getSkill_chef();
				// The recipe uses the chef skill the companion has when the scroll is applied.
				ChefRecipe recipe = new ChefRecipe(customName, bakedItem, companion.m_9236_(), chefSkill);

				// 3. Add the newly created order directly to the master 'allStoredOrders' list.
				allStoredOrders.add(new Chef.ChefOrder(recipe, amount, customName));


				log("Added order: %s (based on %s) x%d with effects: %s",
						customName,
						ForgeRegistries.ITEMS.getKey(bakedItem.m_41720_()).m_135815_(),
						amount,
						(recipe.getEffects().toString()));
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
        return "paege";
    }

	/**
	 * Saves the master list of orders (allStoredOrders) and the serving area boundary.
	 */
	@Override
	public CompoundTag saveToNBT() {
		// Only allStoredOrders and the serving area are saved. ordersLeftToday, servedOrders and
		// the day flags start from their defaults after a load.
		CompoundTag tag = new CompoundTag();

		// 1. Save the master list of all stored orders.
		ListTag allStoredOrdersList = new ListTag();
		log("Saving %d allStoredOrders orders to NBT.", allStoredOrders.size());
		for (Chef.ChefOrder order : allStoredOrders) {
			allStoredOrdersList.add(order.toCTAG());
			log("  - Saved order for: %s", order.customName);
		}
		tag.m_128365_("allStoredOrders", allStoredOrdersList);

		// 2. Save the serving area AABB.
		if (servingArea != null) {
			CompoundTag areaTag = new CompoundTag();
			areaTag.m_128347_("MinX", servingArea.f_82288_);
			areaTag.m_128347_("MinY", servingArea.f_82289_);
			areaTag.m_128347_("MinZ", servingArea.f_82290_);
			areaTag.m_128347_("MaxX", servingArea.f_82291_);
			areaTag.m_128347_("MaxY", servingArea.f_82292_);
			areaTag.m_128347_("MaxZ", servingArea.f_82293_);
			tag.m_128365_("ServingArea", areaTag);
		}

		log("Finished saving allStoredOrders.");
		return tag;
	}

	/**
	 * Loads the master list of orders (allStoredOrders) and the serving area boundary.
	 * The 'ordersLeftToday' list is not cloned here; it's managed by initializeDailyOrders.
	 */
	@Override
	public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
		// 1. Clear existing data and load the master list of all stored orders.
		allStoredOrders.clear();
		log("Loading allStoredOrders from NBT.");
		ListTag allStoredOrdersList = tag.m_128437_("allStoredOrders", 10);
		log("Found %d allStoredOrders in NBT to load.", allStoredOrdersList.size());
		for (int i = 0; i < allStoredOrdersList.size(); i++) {
			CompoundTag orderTag = allStoredOrdersList.m_128728_(i);
			Chef.ChefOrder loadedOrder = Chef.ChefOrder.loadFromCTAG(orderTag);
			allStoredOrders.add(loadedOrder);
			log("  - Loaded order for: %s", loadedOrder.customName);
		}
		log("Finished loading allStoredOrders. Total loaded: %d", allStoredOrders.size());


		// 2. Load the serving area AABB.
		if (tag.m_128425_("ServingArea", 10)) {
			CompoundTag areaTag = tag.m_128469_("ServingArea");
			servingArea = new AABB(
					areaTag.m_128459_("MinX"),
					areaTag.m_128459_("MinY"),
					areaTag.m_128459_("MinZ"),
					areaTag.m_128459_("MaxX"),
					areaTag.m_128459_("MaxY"),
					areaTag.m_128459_("MaxZ")
			);
		} else {
			servingArea = null;
		}
		// Rescans so guests are known before the next work tick. With no saved area the scan is
		// skipped.
		scanWorkingAreaForGuests(companion);
	}

	private void logInventory(CompanionPlayer companion, String phase) {
		StringBuilder sb = new StringBuilder();
		for (int slot = 0; slot < companion.getInventory().m_6643_(); slot++) {
			ItemStack stack = companion.getInventory().m_8020_(slot);
			if (!stack.m_41619_()) {
				sb.append(stack.m_41613_()).append("x ")
						.append(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))
						.append(", ");
			}
		}
		log("Inventory snapshot (%s): %s", phase, sb.toString());
	}


	/**
	 * Attempts to remove 'amountNeeded' of the result item from all collection + dumping chests.
	 * If found, removes them and returns the amount removed.
	 */
	private int takeFoodFromStorage(CompanionPlayer companion, Chef.ChefOrder order, int amountNeeded) {
		ItemStack target = order.recipe.getResult();

		// Collect storage chest positions (collection + dumping)
		Set<BlockPos> chests = new HashSet<>();
		chests.addAll(companion.getCollectionContainerPositions());
		chests.addAll(companion.getDumpingContainerPositions());

		// The set makes a position listed as both collection and dumping appear once. Only the
		// first matching slot is used, so one call takes at most one stack: if 5 are needed and
		// the slot holds 3, it takes 3 and returns 3.
		for (BlockPos pos : chests) {
			BlockEntity be = companion.m_9236_().m_7702_(pos);
			if (be instanceof Container) {
				// Cast the BlockEntity to Container safely.
				Container container = (Container) be;
				BlockState chestState = companion.m_9236_().m_8055_(be.m_58899_());
				BlockPos activeChest = be.m_58899_();

				// Check for a double chest.
				if (be instanceof ChestBlockEntity chestBE) {
					ChestType type = chestState.m_61143_(ChestBlock.f_51479_);
					if (type != ChestType.SINGLE) {
						Direction dir = ChestBlock.m_51584_(chestState);
						BlockPos otherPos = activeChest.m_121945_(dir);

						// Safely re-query for the other chest block entity.
						BlockEntity otherBE = companion.m_9236_().m_7702_(otherPos);

						// Check if the other BlockEntity is also a ChestBlockEntity.
						if (otherBE instanceof ChestBlockEntity otherChestBE) {
							// Order the two halves by position.
							boolean thisIsTop = activeChest.compareTo(otherPos) < 0;
							// Both halves are wrapped in one container, ordered by BlockPos
							// comparison, so the slot order is the same whichever half was listed.
							container = thisIsTop
									? new DoubleChestContainer(chestBE, otherChestBE)
									: new DoubleChestContainer(otherChestBE, chestBE);
						}
					}
				}

				// Find the item and take it from the container.
				for (int i = 0; i < container.m_6643_(); i++) {
					ItemStack stack = container.m_8020_(i);

					if (ItemStack.m_150942_(stack, target)) {
						int amountTaken = Math.min(amountNeeded, stack.m_41613_());
						stack.m_41774_(amountTaken);

						if (stack.m_41619_()) {
							container.m_6836_(i, ItemStack.f_41583_);
						}

						log("Removed %d x %s from chest", amountTaken, target.m_41786_().getString());
						container.m_6596_();
						return amountTaken;
					}
				}
			}
		}

		log("Could not find food in storage: %s", target.m_41786_().getString());
		return 0; // none found
	}





	/**
	 * Only players are counted; any other guest gives 0.
	 */
	private int getGuestFoodCount(LivingEntity guest, ItemStack target) {
		if (guest instanceof Player player) {
			int count = 0;
			for (ItemStack stack : player.m_150109_().f_35974_) {
				if (ItemStack.m_150942_(stack, target)) count += stack.m_41613_();
			}
			return count;
		}
		return 0;
	}

	private void giveFoodToGuest(LivingEntity guest, ItemStack food, int amount) {
		if (guest instanceof Player player) {
			// Works on a copy so the recipe's result stack is not changed. The copy's count is set
			// to the amount taken.
			ItemStack stack = food.m_41777_();
			stack.m_41764_(amount);
			if (!player.m_150109_().m_36054_(stack)) {
				player.m_36176_(stack, false);
			}
			player.m_150109_().m_6596_();
		} else if (guest instanceof CompanionPlayer companion) {
			ItemStack stack = food.m_41777_();
			stack.m_41764_(amount);
			// When food slot 0 holds fewer than 5, its old stack moves to the main inventory and
			// the served stack takes slot 0. Example: 4 old items move out and slot 0 becomes the
			// 2 served. Otherwise the food goes to the main inventory only if it fits.
			if (companion.getFoodInventory().m_8020_(0).m_41613_() < 5) {
				ItemStack oldStack = companion.getFoodInventory().m_8020_(0);
				companion.getInventory().m_19173_(oldStack);
				companion.getFoodInventory().m_6836_(0, stack);
				companion.getFoodInventory().m_6596_();
				companion.getInventory().m_6596_();
			} else if (companion.getInventory().m_19183_(stack)) {
				companion.getInventory().m_19173_(stack);
				companion.getInventory().m_6596_();
			}
		}
	}

	/**
	 * An unknown guest or order counts as 0 served.
	 */
	private int getServedCount(LivingEntity guest, Chef.ChefOrder order) {
		return servedOrders.getOrDefault(guest.m_20148_(), new HashMap<>())
				.getOrDefault(order.customName, 0);
	}


}
