/*
 * Drives a companion through a queue of delivery chests and carries inventory items that match a
 * list of item requests into each chest. shouldStart captures the companion and declines when it
 * has no dumping container positions. start then copies those positions into the queue. tick walks
 * to the chest at the head of the queue, resolves it as a single or double chest, and moves
 * matching stacks in while keeping each request's per-chest and total limits. A chest leaves the
 * queue when it cannot be resolved, when an ordered delivery made progress there, when nothing
 * went in, or after a timeout. The action ends through stop when the queue empties or nothing in
 * the inventory matches a request.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.modgoals.Helpers.ItemRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class DeliverSpecificGoodsAction extends PrioritizedGoal {
	/**
	 * Optional tag filters read by shouldDump: an item must carry the whitelist tag when one is
	 * set, and must not carry the blacklist tag when one is set.
	 */
	private TagKey<Item> whitelistTag;
	private TagKey<Item> blacklistTag;
	private List<BlockPos> dropoffChest;
	private int currentChestIndex = 0;
	private int timeSpent;
	/**
	 * Set to true by stop and read through getIfFinishedDelivery.
	 */
	boolean finishedDelivery = false;
	private double speed;
	private final Map<Item, Integer> remainingOrders = new HashMap<>();
	private boolean ignoreDeliveryList;
	private static final boolean DEBUG = false;
    private CompanionPlayer companion;
    private SmartNavigator navigator;

    public int getCurrentChestIndex() {
		return currentChestIndex;
	}
  

	public boolean getIfFinishedDelivery() {
		return finishedDelivery;
	}

	private static void log(String fmt, Object... args) {
    }
	 /**
	  * Chests still to visit, in order; the head is the active chest and is removed when tick
	  * moves on from it.
	  */
	 private Queue<BlockPos> deliveryChests        = new LinkedList<>();
	    /**
	     * Requests are checked in list order at every chest, so earlier requests get first use of
	     * a chest's free slots.
	     */
	    private List<ItemRequest>    itemRequests         = new ArrayList<>();
		private List<ItemRequest>    allRequests;          // full priority list

	    private boolean              deliveredAllChests   = false;

	 /**
	  * Cached standing spot beside the active chest, searched once while travelling and cleared on
	  * arrival so the next chest gets its own.
	  */
	 private BlockPos frontChestPos = null; // Will store the actual standing position
	 /**
	  * Counts ticks at one chest while items keep going in; reset whenever the queue advances
	  * after progress or no progress.
	  */
	 private int waitTimeThisChest  = 0;
	 /**
	  * Running amount delivered per request across all chests, used to work out how much of each
	  * request's target is left.
	  */
	 private final Map<ItemRequest, Integer> totalDeliveredPerRequest = new LinkedHashMap<>();


	public boolean hasDeliveredAllChests() {
	        return deliveredAllChests;
	    }
	 /**
	  * itemRequests keeps the caller's list itself, while allRequests holds a separate copy of it.
	  */
	 public DeliverSpecificGoodsAction(int priority, List<ItemRequest> requests) {
		    super(priority);
		    this.itemRequests = requests;
		    this.allRequests = new ArrayList<>(itemRequests); // full priority list

		}
	 @Override
	 public boolean shouldStart(Mob mob) {
	     // The companion captured here is what tick, stop and the helpers use, so tick needs
	     // shouldStart to have accepted a CompanionPlayer first.
	     if (mob instanceof CompanionPlayer comp) {
	         this.companion = comp;
	         // Only proceed if there are delivery chests tagged
	         if (companion.getDumpingContainerPositions().isEmpty()) {
	         	log("shouldStart: no delivery chests found");
	             // With no chests registered the action counts as complete straight away.
	             deliveredAllChests = true;
	             return false;
	         }
	         return true;
	     }
	     return false;
	 }
	 
	 @Override
	 public boolean shouldContinue(Mob mob) {
	     return true;
	 }
	 
	 @Override
	 public void start(Mob mob) {
	     if (mob instanceof CompanionPlayer comp) {
			this.navigator = comp.getSmartNavigator();

			// Without a navigator the queue keeps its empty default, so tick returns at once on
			// every call.
			if(this.navigator == null ) { return;}
			navigator.clearOldCommands();
	         	 	
	         // Initialize the queue of chests to deliver to the companion's registered containers
	         this.deliveryChests = new LinkedList<>(comp.getDumpingContainerPositions());
	     }    
	 }



	 /**
	  * Stops delivering: cleans up state.
	  */
	 @Override
	 public void stop(Mob mob) {
		 log("stop: stopping delivery action");
		companion.m_21573_().m_26573_();
		finishedDelivery = true;
		dropoffChest = null;
	 }

	 /**
	  * Main driver: picks containers, goes there, dumps once, then repeats until empty or done.
	  */
	 @Override
	 public void tick(Mob mob) {
	 		// 1. Validation and initialization checks
	 		if (!(mob instanceof CompanionPlayer)) {
	 			return;
	 		}
	 	
	 		if (deliveryChests.isEmpty()) {
	 			return;
	 		}
	 		
	 		// requestMove comes from the base goal; while it returns false nothing else happens
	 		// this tick.
	 		if (!requestMove(companion)) {
	 			return;
	 		}
	 	
	 		// Checked before moving so the companion does not walk to a chest with nothing to
	 		// carry.
	 		if (hasNothingToDeliver()) {
	 			log("Nothing to deliver, stopping");
	 			deliveredAllChests = true;
	 			stop(companion);
	 			return;
	 		}
	 	
	 		// 2. Movement and positioning
	 		BlockPos activeChest = this.deliveryChests.element();
	 		 // Squared distance to the chest centre; above 9 means more than 3 blocks away, so the
	 		 // companion keeps travelling.
	 		 double distanceSqr = companion.m_20182_().m_82557_(Vec3.m_82512_(activeChest));

	 		    // 1) Far away: path to a nearby accessible standing pos (if known) else to the chest
	 		    if (distanceSqr > 9) {
	 			    if (frontChestPos == null) {
	 				    // Searched only once per chest; if no side passes isValidStandingPos, the
	 				    // companion paths to the chest block itself.
	 				    frontChestPos = findStandingPosNearChest(activeChest);
	 			    }
	 			    BlockPos movePos = frontChestPos != null ? frontChestPos : activeChest;
	 			    this.navigator.travelTo(this.companion, movePos.m_252807_(), 0.0);
	 			    return;
	 		    }
	 	
	 			
	 			Vec3 npcPos = companion.m_20182_();
	 			Vec3 chestCenter = activeChest.m_252807_();
	 			
	 			// Calculate horizontal distance (XZ plane)
	 			double dx = npcPos.f_82479_ - (double)chestCenter.f_82479_;
	 			double dz = npcPos.f_82481_ - (double)chestCenter.f_82481_;
	 			double horizontalDistanceSq = dx * dx + dz * dz;
	 			
	 			// Calculate vertical distance (Y axis)
	 			double verticalDistance = Math.abs(npcPos.f_82480_ - (double)chestCenter.f_82480_);
	 			
	 			// Check both horizontal AND vertical distance
	 			if (horizontalDistanceSq > 16.0 || verticalDistance > 10.0) {
	 				return; // Still not close enough
	 			}
	 	
	 			// 3. Item delivery to chest
	 			frontChestPos = null; // Reset for next chest
	 	
	 			// Stop movement
	 			companion.m_21573_().m_26573_();
				navigator.clearOldCommands();
	 			
	 			// Get the container reference
	 			Container destinationContainer = null;
	 			try {
	 				 // Get chest info
	 				Level level = companion.m_9236_();
	 				BlockState state = level.m_8055_(activeChest);
	 				BlockEntity blockEntity = level.m_7702_(activeChest);
	 				
	 					// A missing or non-chest block entity drops this position, and the next
	 					// tick heads for the next chest.
	 					if (!(blockEntity instanceof ChestBlockEntity)) {
	 						log("Not a chest at %s, skipping", activeChest);
	 						this.deliveryChests.remove();
	 						return;
	 					}
	 					
	 					ChestBlockEntity chest = (ChestBlockEntity)blockEntity;
	 					
	 					// The chest type property decides whether the block entity alone is the
	 					// target or must be paired with its other half.
	 					if (state.m_61143_((Property)ChestBlock.f_51479_) == ChestType.SINGLE) {
	 						// Single chest
	 						destinationContainer = chest;
	 					
	 					} else {
	 						// Double chest
	 						Direction facing = ChestBlock.m_51584_(state);
	 						BlockPos partnerPos = activeChest.m_121945_(facing);
	 				
	 						BlockEntity partner = level.m_7702_(partnerPos);
	 						
	 						if (partner instanceof ChestBlockEntity) {
	 							ChestBlockEntity partnerChest = (ChestBlockEntity)partner;
	 							// Ordering by position puts the lower position first whichever
	 							// half is active, so both halves give the same combined slot
	 							// order; if the partner is not a chest, destinationContainer stays
	 							// null.
	 							boolean isTopPart = activeChest.compareTo(partnerPos) < 0;
	 							destinationContainer = isTopPart ? new DoubleChestContainer(chest, partnerChest) : new DoubleChestContainer(partnerChest, chest);
	 						}
	 					}
	 				

	 				
	 			} catch (Exception e) {
	 				log("Exception resolving chest at %s: %s", activeChest, e);
					e.printStackTrace();
	 				// A failure while resolving drops the chest rather than retrying it every
	 				// tick.
	 				this.deliveryChests.remove();
	 				return;
	 			}

			boolean anyProgress = false;
			SimpleContainer inv = companion.getInventory();

			// Each request's limit at this chest is the smaller of perChestCount and what is left
			// of targetValue, and a targetValue of -1 means unlimited. Example: target 10, per
			// chest 4, already delivered 8 gives remainingTotal 2 and capThisChest 2.
			for (ItemRequest req : itemRequests) {
				boolean unlimited = (req.targetValue == -1);
				int alreadyDelivered = totalDeliveredPerRequest.getOrDefault(req, 0);
				int remainingTotal = unlimited ? Integer.MAX_VALUE : req.targetValue - alreadyDelivered;

				if (!unlimited && remainingTotal <= 0) continue; // this rule is done

				// per-chest cap = min(perChest, remainingTotal)
				int capThisChest = unlimited ? Integer.MAX_VALUE : Math.min(req.perChestCount, remainingTotal);
				int deliveredThisChest = 0;

				// Slots are scanned in order until the cap is met; empty stacks and stacks the
				// request's matcher rejects are passed over.
				for (int i = 0; i < inv.m_6643_() && deliveredThisChest < capThisChest; i++) {
					ItemStack stack = inv.m_8020_(i);
					if (stack.m_41619_() || !req.matcher.test(stack)) continue;

					// Never more than the cap still open: a stack of 20 with 2 left to give gives
					// canTake 2.
					int canTake = Math.min(stack.m_41613_(), capThisChest - deliveredThisChest);
					ItemStack give = stack.m_41620_(canTake);
					int giveCount = give.m_41613_();

				
					// With no resolved container, the amount taken goes back onto the stack, the
					// chest is dropped, and delivery ends if it was the last one.
					if(destinationContainer == null) {  
												System.out.println("error container was null"); 
												stack.m_41769_(give.m_41613_());
												this.deliveryChests.remove();
												if (this.deliveryChests.isEmpty()) { this.deliveredAllChests = true; stop(companion); }
												return;}
					
					
					// On success the whole giveCount counts as delivered; on failure only the part
					// tryAddToContainer merged counts, and the rest of give returns to the source
					// stack.
					if (tryAddToContainer(destinationContainer, give, companion)) {
						deliveredThisChest += giveCount;
						
						destinationContainer.m_6596_();
						anyProgress = true;
					} else {
						// couldn't fit; put back
						int merged = giveCount - give.m_41613_();
						if (merged > 0) {
							deliveredThisChest += merged;
							destinationContainer.m_6596_();
							anyProgress = true;
						}
						stack.m_41769_(give.m_41613_());
					}

					if (stack.m_41619_()) {
						inv.m_6836_(i, ItemStack.f_41583_);
					}
				}

				if (deliveredThisChest > 0) {
					// Totals add up across chests, so later visits see a smaller remainingTotal.
					totalDeliveredPerRequest.merge(req, deliveredThisChest, Integer::sum);
				}
			}
			// If its ordered delivery (some rule has perChest < target), leave after first progress.
			boolean isOrderedDelivery = itemRequests.stream().anyMatch(r -> r.perChestCount < r.targetValue);
			if (isOrderedDelivery && anyProgress) {
				System.out.println("removed this entry from delivery chests: " + deliveryChests.peek());
				this.deliveryChests.remove();
				waitTimeThisChest = 0;

				if (this.deliveryChests.isEmpty()) {
					log("All delivery chests visited, done");
					this.deliveredAllChests = true;
					stop(companion);
				}
				return;
			}

			// General case end-of-goal logic for mixed "first-fit" mode
			if (hasNothingToDeliver()) {
				log("All deliverable items deposited, done");
				this.deliveredAllChests = true;
				stop(companion);
				return;
			}

			// A visit that placed nothing means this chest took no more, so the queue moves on.
			if (!anyProgress) {
				System.out.println("no progress so removed deliverychests, before removal: " + deliveryChests);
				this.deliveryChests.remove(); // This chest is full or empty for deliverables
				System.out.println("no progress so removed deliverychests, after removal: " + deliveryChests);

				waitTimeThisChest = 0;
				if (this.deliveryChests.isEmpty()) {
					log("All delivery chests full or exhausted, stopping");
					this.deliveredAllChests = true;
					stop(companion);
				}
				return;
			}

			 // Reached only in first-fit mode when items went in and matching items remain; after
			 // more than 60 such ticks at one chest the queue moves on anyway.
			 waitTimeThisChest++;
	            if (waitTimeThisChest > 60) {
	                log("Timed out at chest, moving to next");
	                this.deliveryChests.remove();
	                waitTimeThisChest = 0;
	                if (this.deliveryChests.isEmpty()) {
	                    log("Timed out on last chest, stopping");
	                    this.deliveredAllChests = true;
	                    stop(companion);
	                }
	            }

	 	
	 	}

		private boolean inventoryHasMatchingItems(CompanionPlayer companion) {
			SimpleContainer inv = companion.getInventory();
			for (int i = 0; i < inv.m_6643_(); ++i) {
				ItemStack s = inv.m_8020_(i);
				if (!s.m_41619_() && shouldDump(s)) return true;
			}
			return false;
		}

	 /**
	  * With both tags null every stack passes; otherwise both set filters must agree.
	  */
	 private boolean shouldDump(ItemStack stack) {
		    if (this.whitelistTag == null && this.blacklistTag == null) return true;
		    if (this.whitelistTag != null && !stack.m_204117_(this.whitelistTag)) return false;
		    if (this.blacklistTag != null && stack.m_204117_(this.blacklistTag)) return false;
		    return true;
		}

	 /**
	  * Puts a copy of dumpItem into the first empty slot, or tops up stacks that pass both item
	  * comparisons up to their maximum size, shrinking dumpItem for each partial top-up. Returns
	  * true once all of it is placed; on false, dumpItem holds what is left, which the caller uses
	  * to count the merged part.
	  */
	 private boolean tryAddToContainer(Container targetContainer, ItemStack dumpItem, CompanionPlayer companion) {
		 // Try to add the item to the chest
			for (int i = 0; i < targetContainer.m_6643_(); ++i) {
				ItemStack targetStack = targetContainer.m_8020_(i);
				if (targetStack.m_41619_()) {
					companion.m_6674_(InteractionHand.MAIN_HAND);
					targetContainer.m_6836_(i, dumpItem.m_41777_());
					return true;
				} else if (ItemStack.m_41656_(targetStack, dumpItem)
						&& ItemStack.m_150942_(targetStack, dumpItem)) {
					// Example: maximum 64 holding 60 gives freeSpace 4, so a 10-item dumpItem
					// leaves 4 here and keeps 6 for later slots.
					int freeSpace = targetStack.m_41741_() - targetStack.m_41613_();
					if (freeSpace >= dumpItem.m_41613_()) {
						targetStack.m_41769_(dumpItem.m_41613_());
						return true;
					} else if (freeSpace > 0) {
						targetStack.m_41769_(freeSpace);
						dumpItem.m_41774_(freeSpace);
					}
				}
			}
			return dumpItem.m_41619_();
	 }

			// Checks the companion's SkillDelivery trait and computes the required dwell ticks.
			private int getRequiredDwellTicks() {
				int skillDelivery = this.companion.getSkillDelivery();
				// Clamped to 0..10, so dwell runs from 200 ticks at skill 0 down to 10 at skill
				// 10; skill 15 counts as 10 and -3 as 0.
				skillDelivery = Math.max(0, Math.min(10, skillDelivery));
				int dwellTicks = 200 - skillDelivery * 19;
				return dwellTicks;
			}
	 
	 /**
	  * Sets the tag filters, speed and ignoreDeliveryList with custom container mode off;
	  * itemRequests keeps its empty default list.
	  */
	 public DeliverSpecificGoodsAction(int priority, 
	            TagKey<Item> whitelistTag, 
	            TagKey<Item> blacklistTag, 
	            double speed, 
	            boolean ignoreDeliveryList) 
	 {
	        super(priority);
	        this.whitelistTag = whitelistTag;
	        this.blacklistTag = blacklistTag;
	        this.speed = speed;
	        this.ignoreDeliveryList = ignoreDeliveryList;
	        this.inCustomContainerMode = false;
	 } 
		boolean inCustomContainerMode = false;
	 /**
	  * Like the tag-filter constructor, but also stores the given drop-off chest list and turns
	  * custom container mode on.
	  */
	 public DeliverSpecificGoodsAction(int priority, 
	            TagKey<Item> whitelistTag, 
	            TagKey<Item> blacklistTag, 
	            double speed, 
	            boolean ignoreDeliveryList,
				 List<BlockPos> dropoffChest) 
	 {
	        super(priority);
	        this.whitelistTag = whitelistTag;
	        this.blacklistTag = blacklistTag;
	        this.speed = speed;
	        this.ignoreDeliveryList = ignoreDeliveryList;
	    	this.dropoffChest = dropoffChest;
			this.inCustomContainerMode = true;
	  } 	 
	 /**
	  * Tries the chest's facing direction first, then three directions derived from it; a block
	  * with no facing property gets north, south, east and west. Returns the first side that
	  * passes isValidStandingPos, or null when none does.
	  */
	 private BlockPos findStandingPosNearChest(BlockPos chestPos) {
		 Level level = this.companion.m_9236_();
		 BlockState chestState = level.m_8055_(chestPos);
		 Direction chestDir = null;
		 if (chestState.m_61138_((Property)BlockStateProperties.f_61374_)) {
			 chestDir = (Direction)chestState.m_61143_((Property)BlockStateProperties.f_61374_);
		 }
		 List<Direction> tryOrder = new ArrayList<>();
		 if (chestDir != null) {
			 tryOrder.add(chestDir);
			 tryOrder.add(chestDir.m_122427_());
			 tryOrder.add(chestDir.m_122428_());
			 tryOrder.add(chestDir.m_122424_());
		 } else {
			 tryOrder.addAll(List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
		 }
	
		 for(Direction dir : tryOrder) {
			 BlockPos standPos = chestPos.m_121945_(dir);
			 if (isValidStandingPos(level, standPos)) return standPos;
		 }
	
		 return null;
	 }
	
	 /**
	  * A foot position is usable when the block below passes the support check and the foot and
	  * head blocks both pass the open-space check.
	  */
	 private boolean isValidStandingPos(Level level, BlockPos foot) {
		 BlockPos below = foot.m_7495_();
		 BlockPos head  = foot.m_7494_();
		 boolean solidBelow   = level.m_8055_(below).m_60804_(level, below);
		 boolean passHere     = level.m_8055_(foot).m_60795_();
		 boolean passHead     = level.m_8055_(head).m_60795_();
		 return solidBelow && passHere && passHead;
	 }
	 /**
	  * True only when no non-empty stack matches any request's matcher; amounts already delivered
	  * are not considered, so items of finished requests still count as deliverable.
	  */
	 private boolean hasNothingToDeliver() {
	 	SimpleContainer inv = this.companion.getInventory();
	 	for (int i = 0; i < inv.m_6643_(); i++) {
	 		ItemStack stack = inv.m_8020_(i);
	 		if (!stack.m_41619_()) {
	 			for (ItemRequest req : itemRequests) {
	 				if (req.matcher.test(stack)) {
	 					return false; // There is at least one item to deliver
	 				}
	 			}
	 		}
	 	}
	 	return true;
	 }

}
