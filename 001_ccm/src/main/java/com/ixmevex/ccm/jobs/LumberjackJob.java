/*
 * Runs a companion's daily lumberjack routine on the server, choosing each tick between work,
 * leisure and a night routine from the level's time modulo 24000. Work first makes sure an axe is
 * in the main hand and the companion has reached its work area, then steps a stage machine: find
 * and chop the nearest log column, gather the drops, replant a matching sapling, and search again,
 * ending the day when no tree is left. Every behaviour is a goal registered with MobTickManager;
 * before registering, the code checks whether a goal of that class already exists and usually
 * clears the mundane goals first, so one mundane task runs at a time. At night the companion picks
 * up nearby drops, delivers its non-food items and heads home to sleep. The progress flags, stage
 * and target log are written by saveToNBT and restored by loadFromNBT.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Idling.ChatWithOtherCompanion;
import com.ixmevex.ccm.modgoals.Idling.InspectNearbyBlock;
import com.ixmevex.ccm.modgoals.Idling.LookAroundAction;
import com.ixmevex.ccm.modgoals.Idling.PaceAroundSpot;
import com.ixmevex.ccm.modgoals.Regular.ChopTreeAction;
import com.ixmevex.ccm.modgoals.Regular.CollectDropsAction;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.modgoals.Regular.PickupItemAction;
import com.ixmevex.ccm.modgoals.Regular.PlantSaplingAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Progress lives in this object's fields rather than in the goals, and the tick methods read these
 * flags each tick to decide which goal to register or replace.
 */
public class LumberjackJob implements CompanionJob {

    //workflow
    private final BlockPos lastSeenPos = null;
    private final int samePosTicks = 0;
    
    /**
     * Counts idle actions started so far; doTickLeisure takes it modulo 4 to pick the next one in
     * the rotation.
     */
    private int cycleIndex = 0;
    /**
     * The idle goal most recently registered by doTickLeisure, kept so it can be unregistered once
     * it reports finished and before its successor is added.
     */
    private IdleAction currentIdleAction = null;

    /**
     * The log block currently targeted for chopping; while non-null, searchNextTree keeps working
     * on it instead of searching. It is cleared when the chop finishes, at night, and whenever the
     * axe or work-area checks are not yet satisfied.
     */
    private BlockPos lastTreePos = null;
    
    /**
     * Matches any item whose class is AxeItem or a subclass; used both to fetch an axe from
     * containers and to equip one from the inventory.
     */
    Predicate<Item> acceptedAxes = item -> item instanceof AxeItem;

    /**
     * Stages of one chopping cycle, handled in declaration order by doTickWork.
     */
    private enum LumberjackState {
        NONE,
        SEARCH_AND_CHOP,
        COLLECTING_DROPS,
        PLANTING_SAPLING,
        DEPOSIT_ITEMS
    }
    
    /**
     * Saved by enum name, so renaming a constant makes older saves fall back to NONE in
     * loadFromNBT.
     */
    LumberjackState workStage = LumberjackState.NONE;
	    
    //Completion states
    boolean startedWorking = false;
	/**
	 * Latches to true once an axe is seen in the main hand or equipped; only the night reset
	 * clears it.
	 */
	boolean hasEquippedAxe = false;
	/**
	 * Latches once the companion is close enough to the work area start; cleared only by the night
	 * reset.
	 */
	boolean reachedWorkArea = false;
    boolean collectionCompleted = false;
    boolean deliveryCompleted = false;
	/**
	 * Chooses between doTickWork and doTickLeisure; set by the afternoon and night blocks, by
	 * running out of trees or deposited items, and cleared only in the early-morning reset.
	 */
	boolean doneForTheDay = false;
    
	/**
	 * Limits goComplain to one successful petition per day; cleared in the early-morning reset.
	 */
	boolean alreadyComplainedToday = false;
	/**
	 * Night steps latch these two flags so that doTickSleep moves on to its next step and does not
	 * repeat the earlier one.
	 */
	boolean hasCheckedLeftovers_night = false;
	boolean hasDroppedOffItems_night = false;

	//Fixed values
    private final boolean DEBUG_DISABLE_LEISURE = false;
    
    
    /**
     * Compile-time switch for log; with false, no formatting or printing happens.
     */
    private static final boolean DEBUG = false;
    
    /**
     * Formats with String.format only when DEBUG is true, so with logging off calls cost only the
     * building of their arguments.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.println("[LumberjackJob] " + String.format(fmt, args));
        }
    }

    /**
     * Order matters: the morning reset runs before the work/leisure choice, and the afternoon and
     * night blocks run after it, so they override doneForTheDay for the following tick. The hunger
     * and thirst results are computed here but not acted on.
     */
    @Override
    public void tick(CompanionPlayer companion) {        


        //------------------------------------------
        // A) CHECK DAY/NIGHT => DELIVERY OR SLEEP
        //------------------------------------------
        
        if (companion.m_9236_().f_46443_) // on client
        	return;
        
        // Worked example: a time of 30500 gives 6500, so isDay and isAfternoon are true; 18000
        // gives isNight. Times 12000 to 12999 and 23000 to 23999 fall in neither the afternoon nor
        // the night block.
        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000L) < 3000;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000L) < 12000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;
        boolean isAfternoon = timeOfDay >= 6000 && timeOfDay < 12000;
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;

        
        // The morning reset runs on every early-morning tick while startedWorking is false, which
        // also re-clears doneForTheDay and the complaint flag on each such tick.
        if (isEarlyMorning && !startedWorking) {
	        if (companion.m_5803_()) { // wake up and drop any goals left over from the night
	            MobTickManager.clearMundaneGoals(companion);
	            companion.m_5796_();
	        }
	        
	        doneForTheDay = false;
	        alreadyComplainedToday = false;

			// If a new day though, reset all flags that would've been set up.
            if (!deliveryCompleted && companion.getInventory().m_7983_()) { // and has not dropped off items
                deliveryCompleted = true;
                collectionCompleted = false;

        		hasCheckedLeftovers_night = false;
        		hasDroppedOffItems_night = false;
            }
        }
        
        // Now after resetting all the flags and stuff ---- Execute actions based on that
        if (doneForTheDay) {
	        if (!isNight) {
	        	log("Running doTickLeisure");
	            doTickLeisure(companion);
	        }
        } else {
        	log("Running doTickWork");
            doTickWork(companion);
        }
        
        // From 6000 onward the working day is over regardless of progress; on the first afternoon
        // tick doTickWork may still run once above before this takes effect.
        if (isAfternoon) {
        	log("doneForTheDay, running doTickLeisure");
            doneForTheDay = true;
            doTickLeisure(companion);
        }
        
        // Clearing the axe, area, stage and target state makes the next morning start again from
        // the axe check and the walk to the work area.
        if (isNight) {
        	log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedWorking = false;
            lastTreePos = null;
            hasEquippedAxe = false;
            reachedWorkArea = false;
    		workStage = LumberjackState.NONE;
    		companion.setSaplingPlantPos(null);
    		
            doTickSleep(companion);
        }
        
        
        
        // Check thirst and hunger
	    boolean isThirsty = isThirsty(companion);
	    boolean isHungry = isHungry(companion);
	    
	    if (isThirsty || isHungry) {
	    	
	    }


        // Passes the callback that zeroes stepTime when the companion is judged stuck; the
        // threshold is 100 ticks.
        checkIfFrozen(companion, 100, lastSeenPos, samePosTicks,
        	        () -> {
        	            stepTime = 0;
        	        });
        
    }
    
    
    /**
     * Saved and restored with the job but otherwise only reset by the frozen-check callback.
     */
    private int stepTime = 0;
    /**
     * Each call advances the work routine by one step: container check, then axe, then work area,
     * then the current stage; a step that is not yet satisfied usually returns or leaves the later
     * steps untouched.
     */
    public void doTickWork(CompanionPlayer companion) {
    	

        // ------------------------------------------------------
        // STAGE 0: Block-work conditional to Collection-> dropoff process
        // ------------------------------------------------------
    	if (companion.getCollectionContainerPositions() == null || companion.getDumpingContainerPositions() == null) {
    		doneForTheDay = true;
            return;
    	}
    	
        // Only the main hand is checked; once an axe is seen, hasEquippedAxe stays true even if
        // the axe is later removed.
        ItemStack mainHand = companion.m_21205_();
        boolean axeInMainHand = mainHand.m_41720_() instanceof AxeItem;

        if (axeInMainHand) {
            hasEquippedAxe = true;
        }
        
        // Without an axe, any earlier target is dropped and the mundane goals are cleared on every
        // such tick before the fetch goal is checked.
        if (!hasEquippedAxe) {
            lastTreePos = null;
            
            MobTickManager.clearMundaneGoals(companion);
            
            if (companion.getCollectionContainerPositions().isEmpty() && companion.getDumpingContainerPositions() == null) {
            	goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- DROP OFF --- items. Please do so with the collection scroll.");
                return;
            }

    	    boolean hasAction = MobTickManager.getGoals(companion).stream()
    	    	    .anyMatch(g -> g instanceof CollectSpecificItemsAction);

    	    if (!hasAction) {
    	        MobTickManager.clearMundaneGoals(companion);
    	        // The fetch goal is added only if no CollectSpecificItemsAction exists, so later
    	        // ticks leave the running fetch in place.
    	        MobTickManager.register(companion, new CollectSpecificItemsAction(2, acceptedAxes, true, 0.5d));
    	        log("Assigned DeliverSpecificGoodsAction for axe");
    	    }
            
            // If an axe is carried but equipItem fails, a DeliverSpecificGoodsAction with both
            // tags null is registered once; later ticks find it and return early.
            if (companion.hasItem(acceptedAxes)) {
            	log("Axe already in inventory");
                if (companion.equipItem(acceptedAxes)) {
                    hasEquippedAxe = true;
                } else {
                	
                	boolean hasDumpAction = MobTickManager.contains(companion, goal -> goal instanceof DeliverSpecificGoodsAction);
                	
                	if (!hasDumpAction) {
                		DeliverSpecificGoodsAction action = new DeliverSpecificGoodsAction(2, null, null, 0.5, true);
        	            MobTickManager.clearMundaneGoals(companion);
        	            MobTickManager.register(companion, action);

                		log("DeliverSpecificGoodsAction registered");
                	}
                	else {
    	                DeliverSpecificGoodsAction current = MobTickManager.getGoals(companion).stream()
    	                        .filter(g -> g instanceof DeliverSpecificGoodsAction)
    	                        .map(g -> (DeliverSpecificGoodsAction) g)
    	                        .findFirst()
    	                        .orElse(null);
    	                
    	                log("current: " + current);
    	                if (current == null)
    	                	return;
    	                log("current getIfFinishedDelivery: " + current.getIfFinishedDelivery());
    	                if (current.getIfFinishedDelivery())
    	                	return;
                	}
                }
            }
        }

        if (hasEquippedAxe) {
            if (!reachedWorkArea) {
                lastTreePos = null;
                
                // A missing work area start triggers a petition to the owner and stops the work
                // step for this tick.
                BlockPos area = companion.getWorkingAreaStart();

                if (area == null) {
                	goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- DROP OFF --- items. Please do so with the collection scroll.");
                    return;
                }

                // A squared distance of 4.0 or less means within 2 blocks; for example, offsets of
                // 1 and 1 on two axes give 2.0, which counts as arrived.
                double distanceSq = companion.m_20183_().m_203193_(area.m_252807_());
                if (distanceSq <= 4.0) {
                    reachedWorkArea = true;
                } else {
                	boolean hasAction = MobTickManager.getGoals(companion).stream()
                    	    .anyMatch(g -> g instanceof GoToWorkAreaAction);

        	        if (!hasAction) {
                	    MobTickManager.clearMundaneGoals(companion);
        	            MobTickManager.register(companion, new GoToWorkAreaAction(2, area, 0.6));
                        log("Navigating to work area " + area);
        	        }
                	// A second closeness test on the companion's block position can also latch
                	// arrival while the walking goal is still active.
                	if (companion.m_20097_().m_123314_(area, 4.0)) {
                        log("Arrived at work area");
                        reachedWorkArea = true;
                    }
                }
            }
            
            if (reachedWorkArea) {
                
                // The stages are tested with separate ifs, so a stage changed by one handler can
                // be handled again in the same tick if it comes later in this list; for example
                // SEARCH_AND_CHOP moving to COLLECTING_DROPS runs collectDrops immediately, while
                // a return to SEARCH_AND_CHOP waits for the next tick.
                if (workStage == LumberjackState.NONE) {
                    log("workStage: " + workStage);
                	workStage = LumberjackState.SEARCH_AND_CHOP;
                }
            	
                if (workStage == LumberjackState.SEARCH_AND_CHOP) {
                    log("workStage: " + workStage);

                	searchNextTree(companion);
                }
                if (workStage == LumberjackState.COLLECTING_DROPS) {
                    log("workStage: " + workStage);

                	collectDrops(companion);
                }   
                if (workStage == LumberjackState.PLANTING_SAPLING) {
                    log("workStage: " + workStage);

                	plantSapling(companion);
                }    
                if (workStage == LumberjackState.DEPOSIT_ITEMS) {
                    log("workStage: " + workStage);

                	depositItems(companion);
                }    
                
            }
        }
    }
    
    /**
     * Registers the delivery goal once and ends the day only when the inventory is empty, so the
     * stage persists until then.
     */
    public void depositItems(CompanionPlayer companion) {
        // Only assign once

	    boolean hasAction = MobTickManager.getGoals(companion).stream()
    	    .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);

        if (!hasAction) {
            log("Assigned DeliverSpecificGoodsAction");
    	    MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new DeliverSpecificGoodsAction(2, null, null, 0.5, true));
        }

        if (companion.getInventory().m_7983_()) {
            doneForTheDay = true;
            log("Inventory empty, resting");
        }
    }


    /**
     * Drops are searched around the companion's current block, not the felled tree; the stage
     * stays here until that scan comes back empty, then moves on to planting.
     */
    public void collectDrops(CompanionPlayer companion) {
        List<ItemEntity> drops = scanGroundDrops(companion.m_9236_(), companion.m_20097_());

        if (drops.isEmpty()) {
            log("No drops found");
            workStage = LumberjackState.PLANTING_SAPLING;
        }
        else {
    	    boolean hasAction = MobTickManager.getGoals(companion).stream()
        	    .anyMatch(g -> g instanceof CollectDropsAction);

            if (!hasAction) {
                log("Assigned CollectDropsAction");
        	    MobTickManager.clearMundaneGoals(companion);
                // The collect goal is centred on the companion's position at the moment of
                // registration and is not moved on later ticks.
                MobTickManager.register(companion, new CollectDropsAction(2, companion.m_20097_(), 0.7d));
            }
        }
    }


    /**
     * Plants the sapling remembered from the chopped log at the saved plant position, lowered onto
     * ground, and returns to searching once the planting goal stops trying.
     */
    public void plantSapling(CompanionPlayer companion) {

        BlockPos addSaplingPos = companion.getSaplingPlantPos();
        
        // The goal state is read before anything is registered below, so a goal added on this tick
        // is first seen as present on the next tick.
        List<ITickGoal> goals = MobTickManager.getGoals(companion);
        boolean hasAction = goals.stream().anyMatch(g -> g instanceof PlantSaplingAction);
        boolean plantingInProgress = goals.stream()
            .filter(g -> g instanceof PlantSaplingAction)
            .map(g -> (PlantSaplingAction) g)
            .anyMatch(PlantSaplingAction::shouldKeepTrying);


        
    	if (addSaplingPos == null) {
            log("addSaplingPos was null: " + addSaplingPos);
    		workStage = LumberjackState.SEARCH_AND_CHOP;
    		return;
    	}
    	
    	// Walk down until the block below can hold the sapling
    	BlockPos groundPos = addSaplingPos;
    	Level level = companion.m_9236_();
    	
    	SaplingBlock sapling = companion.getLastSapling();
    	
    	// Without a known sapling type the cycle skips planting entirely and forgets both the
    	// plant position and the target.
    	if (sapling == null) {
    		log("sapling was null, moving on early from plant sapling state");
    		lastTreePos = null;
    		companion.setSaplingPlantPos(null);
    		workStage = LumberjackState.SEARCH_AND_CHOP;
    		return;
    	}
    	
    	
    	
        // Each step moves one block down and tests the sapling's default state for placement at
        // the block above the new position. Example: starting at y=70, a pass on the first step
        // sets groundPos to 69 and plants at 70; eight failures leave groundPos at 62 and plant at
        // 63.
        for (int i = 0; i < 8; i++) {
            BlockPos below = groundPos.m_7495_();
            if (sapling.m_49966_().m_60710_(level, below.m_7494_())) {
                // found terrain/dirt
            	groundPos = below;
                break;
            }
            groundPos = below;
        }
        
        BlockPos adjustedSaplingPos = groundPos.m_7494_(); // 1 above dirt/terrain

    	// Writing back only on change keeps the adjusted position so later ticks start their walk
    	// from it.
    	if (!adjustedSaplingPos.equals(addSaplingPos))
    		companion.setSaplingPlantPos(adjustedSaplingPos);

        
        BlockState state = companion.m_9236_().m_8055_(adjustedSaplingPos);
        boolean hasSapling = state.m_60734_() instanceof SaplingBlock;

        // A new planting goal is added only if the spot holds no sapling and no planting goal
        // exists yet.
        if (!hasSapling && !hasAction) {
            log("Assigned PlantSaplingAction");
    	    MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new PlantSaplingAction(2, adjustedSaplingPos, 0.6d));
            return;
        }

        // Completion is detected when a planting goal exists but none of them should keep trying;
        // the sapling type and position are then cleared for the next tree.
        if (!plantingInProgress && hasAction) {

    		log("Planting complete, returning to search_tree");
    		companion.setSaplingPlantPos(null);
    		companion.setLastSapling(null);
    		
    		MobTickManager.clearMundaneGoals(companion);
    		
    		workStage = LumberjackState.SEARCH_AND_CHOP;		
        }
        
    }


    /**
     * Drives one chop cycle: waits while chopping, moves to drop collection when the chop is done,
     * keeps or restores the goal for a remembered target, and otherwise searches the work area for
     * a new one.
     */
    public void searchNextTree(CompanionPlayer companion) {

        // Get the current ChopTreeAction from the MobTickManager
        ChopTreeAction chopAction = MobTickManager.getGoals(companion).stream()
                .filter(g -> g instanceof ChopTreeAction)
                .map(g -> (ChopTreeAction) g)
                .findFirst()
                .orElse(null);

        // If it's still chopping, skip logic
        boolean isChopping = chopAction != null && chopAction.getIfChopping();
        if (isChopping) {
            return;
        }

        // If we have a chopAction and it says we're done chopping:
        if (chopAction != null && chopAction.hasStarted() && chopAction.isDoneChopping() && lastTreePos != null) {
            log("Finished chopping tree at " + lastTreePos);
            workStage = LumberjackState.COLLECTING_DROPS;
            lastTreePos = null;
            return;
        }

        // With a remembered target but no ChopTreeAction present, a new one is registered for the
        // same position.
        if (lastTreePos != null) {

            // Re-register a fresh ChopTreeAction if not already present
            if (chopAction == null) {
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new ChopTreeAction(2, lastTreePos, 0.6));
                log("Assigned ChopTreeAction at " + lastTreePos);
            }

            // Inspect current block to determine which sapling matches
            BlockPos pos = lastTreePos;
            // The sapling type is recomputed from the target block on every tick while chopping; a
            // lookup that returns null keeps the previously stored sapling.
            Block blockAtPos = companion.m_9236_().m_8055_(pos).m_60734_();
            log("Block at position " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + " is: " + blockAtPos);

            SaplingBlock sapling = determineSaplingFromLog(blockAtPos);
            if (sapling != null) {
                companion.setLastSapling(sapling);
            }

            return;
        }
        // The search covers the whole work area bounding box and returns the topmost log of the
        // column nearest the companion.
        BlockPos tree = findNearestTreeBaseUsingHeightmap(
            companion.m_9236_(),
            companion, // Mob
            companion.getWorkingAreaBoundingBox()
        );
        
        log("(Nearest tree base) tree: " + tree);

        if (tree != null) {
            lastTreePos = tree;
            
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new ChopTreeAction(2, tree, 0.6));
            log("Assigned ChopTreeAction at " + tree);
            
            // The plant position is seeded with the log's position only if none is set;
            // plantSapling later walks it down to the ground.
            if (companion.getSaplingPlantPos() == null)
            	companion.setSaplingPlantPos(tree);
        } else {
            // No log anywhere in the area ends the work day and clears the mundane goals.
            log("No tree found");
            MobTickManager.clearMundaneGoals(companion);
            doneForTheDay = true;
        }
    }


    @Override
    public String getJobName() {
        return "lumberjack";
    }
    
    /**
     * Scans an axis-aligned cube of half-size radius around the companion; radius 5.0 gives a
     * 10-block cube. Only item entities not yet removed count.
     */
    public static boolean hasDroppedItemsNearby(CompanionPlayer companion, double radius) {

	    Vec3 pos = companion.m_20182_();
	    AABB scanBox = new AABB(
	        pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
	        pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius
	    );

	    return !companion.m_9236_()
	            .m_6443_(ItemEntity.class, scanBox, item -> !item.m_213877_()) // not removed
	            .isEmpty();
    }
    

    /**
     * Rules checked per non-empty stack: with a whitelist, only tagged stacks count; with neither
     * list, any stack counts; with only a blacklist, any untagged stack counts. The blacklist is
     * ignored whenever a whitelist is given.
     */
    public static boolean hasInventoryItems(CompanionPlayer companion, TagKey<Item> whitelistTag, TagKey<Item> blacklistTag) {
	    SimpleContainer inv = companion.getInventory();

        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                if (whitelistTag != null) {
                    if (stack.m_204117_(whitelistTag))
                        return true;
                } else {
                    if (blacklistTag == null)
                        return true; // anything goes really
                    if (!stack.m_204117_(blacklistTag))
                        return true;
                }
            }
        }

        return false;
    }
    
    /**
     * A missing Hunger key counts as not hungry; a value of 6 or less, for example 6, counts as
     * hungry.
     */
    public static boolean isHungry(CompanionPlayer companion) {
        CompoundTag tag = companion.getPersistentData();

        if (tag.m_128441_("Hunger")) {
            int hunger = tag.m_128451_("Hunger");
            return hunger <= 6;
        }

        return false;
    }

    /**
     * Same rule as isHungry for the Thirst key: missing means not thirsty, 6 or less means
     * thirsty.
     */
    public static boolean isThirsty(CompanionPlayer companion) {
        CompoundTag tag = companion.getPersistentData();

        if (tag.m_128441_("Thirst")) {
            int thirst = tag.m_128451_("Thirst");
            return thirst <= 6;
        }

        return false;
    }

    /**
     * Counts ticks spent within 0.5 of the last seen position while the navigation check returns
     * false; any move resets the count and the position. Past the threshold it re-enables the AI,
     * empties the goal selector's set, zeroes the count and runs onReset.
     */
    public static void checkIfFrozen(CompanionPlayer companion, int FROZEN_TICK_THRESHOLD, BlockPos lastSeenPos, int samePosTicks, Runnable onReset) {
    	BlockPos currentPos = companion.m_20183_();

        if (lastSeenPos != null && lastSeenPos.m_123314_(currentPos, 0.5) &&
                !companion.m_21573_().m_26572_()) {
            samePosTicks++;
        } else {
            samePosTicks = 0;
            lastSeenPos = currentPos;
        }

        if (samePosTicks > FROZEN_TICK_THRESHOLD) {
            companion.m_21557_(false); // make sure AI is enabled
            companion.f_21345_.m_148105_().clear(); // clear goal selector
            samePosTicks = 0;
            if (onReset != null) {
                onReset.run();
            }
        }
    }

    /**
     * Costs one block read per height level for every column in the area, for example 5 by 5
     * columns times 384 levels, so large areas are expensive.
     */
    public static BlockPos findNearestTreeBaseUsingHeightmap(Level world, Mob seeker, AABB area) {
        BlockPos seekerPos = seeker.m_20097_();
        double bestDistSq = Double.MAX_VALUE;
        BlockPos bestPos = null;

        // Min bounds are floored and max bounds ceiled, and the loops are inclusive; an area from
        // 0.2 to 3.7 on x scans columns 0 through 4.
        int minX = (int) Math.floor(area.f_82288_);
        int minZ = (int) Math.floor(area.f_82290_);
        int maxX = (int) Math.ceil(area.f_82291_);
        int maxZ = (int) Math.ceil(area.f_82293_);

        int globalTopY    = world.m_151558_();      // really high, e.g. 320
        int globalMinY    = world.m_141937_();      // bedrock, e.g. -64

        log("[findTree DEBUG] full\u2011range scan from Y=" + globalTopY + " down to Y=" + globalMinY);

        int sawLogs = 0;
        int sampleCols = 0;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // bail if chunk not loaded/generated
                ChunkAccess access = world.m_6522_(
                    x >> 4, z >> 4,
                    ChunkStatus.f_62326_,
                    false
                );
                // Columns whose chunk lookup does not return a LevelChunk are skipped rather than
                // read.
                if (!(access instanceof LevelChunk)) continue;

                // debug: show the first 3 columns we scan
                if (sampleCols < 3) {
                    log("[findTree DEBUG] col #" + sampleCols + " @ (" + x + "," + z + ") scanning Y[" + globalTopY + "\u2192" + globalMinY + "]");
                    sampleCols++;
                }

                // always scan from exactly the physical top to physical bottom
                for (int y = globalTopY; y >= globalMinY; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = world.m_8055_(pos);

                    // collect ALL log types in the dimension
                    if (!state.m_204336_(BlockTags.f_13106_)) {
                        continue;
                    }

                    sawLogs++;
                    // debug: show up to first 5 log hits
                    if (sawLogs <= 5) {
                        log("[findTree DEBUG] saw LOG #" + sawLogs + " at " + pos);
                    } else if (sawLogs == 6) {
                        log("[findTree DEBUG] \u2026and more logs beyond 5");
                    }

                    // pick nearest
                    double dx = pos.m_123341_() + 0.5 - seekerPos.m_123341_();
                    double dy = pos.m_123342_() + 0.5 - seekerPos.m_123342_();
                    double dz = pos.m_123343_() + 0.5 - seekerPos.m_123343_();
                    double distSq = dx*dx + dy*dy + dz*dz;

                    // Strict comparison keeps the first column found on a tie, which is the one
                    // with lower x, then lower z.
                    if (distSq < bestDistSq) {
                        bestDistSq = distSq;
                        bestPos = pos;
                    }
                    // Stopping at the first log from the top means only the highest log of each
                    // column is a candidate, not the trunk base.
                    break; // found this column's topmost log
                }
            }
        }

        log("[findTree DEBUG] total LOG blocks seen = " + sawLogs);
        return bestPos;
    }


    /**
     * The box spans 2 blocks each way horizontally and from the block's y up to y+1.5; centre
     * (10,64,-3) gives x 8 to 12, y 64 to 65.5, z -5 to -1. Every item entity inside is returned,
     * with no filter.
     */
    public static List<ItemEntity> scanGroundDrops(Level world, BlockPos center) {
        int range = 2;

        double minX = center.m_123341_() - range;
        double minY = center.m_123342_();
        double minZ = center.m_123343_() - range;
        double maxX = center.m_123341_() + range;
        double maxY = center.m_123342_() + 1.5;
        double maxZ = center.m_123343_() + range;
        AABB searchBox = new AABB(minX, minY, minZ, maxX, maxY, maxZ);

        return world.m_45976_(ItemEntity.class, searchBox);
    }


    /**
     * Maps a log to the sapling in the same namespace by replacing a trailing _log or _stem with
     * _sapling, so minecraft:birch_log gives minecraft:birch_sapling. Other names just get
     * _sapling appended, and results that are not SaplingBlocks return null.
     */
    public static SaplingBlock determineSaplingFromLog(Block logBlock) {
    	
        // The registry id is read through the client's level, so this returns null whenever that
        // level is absent.
        if (Minecraft.m_91087_().f_91073_ == null)
        	return null;
        
        Registry<Block> blockRegistry = Minecraft.m_91087_().f_91073_.m_9598_()
                .m_175515_(Registries.f_256747_);

        ResourceLocation logId = blockRegistry.m_7981_(logBlock);
        
        if (logId == null)
            return null;

        String namespace = logId.m_135827_();         // e.g., "ad_astra"
        String baseName = logId.m_135815_();          // e.g., "glacio_spruce_log"
        
        if (baseName.endsWith("_log")) {
            baseName = baseName.substring(0, baseName.length() - 4); // Remove "_log"
        } else if (baseName.endsWith("_stem")) {
            baseName = baseName.substring(0, baseName.length() - 5); // Remove "_stem"
        }

        // Same namespace, "<base>_sapling", e.g. "glacio_spruce_sapling"
        String saplingPath = baseName + "_sapling";
        ResourceLocation saplingId = new ResourceLocation(namespace, saplingPath);
        Block saplingBlock = ForgeRegistries.BLOCKS.getValue(saplingId);
        
        if (saplingBlock instanceof SaplingBlock sb) {
            return sb;
        }
        
        log("[SaplingLookup] Could not find sapling for log: " + logId + " \u2192 tried " + saplingId);
        return null;
    }


    /**
     * Three steps in order, each latched by a flag: pick up drops within 5 blocks, deliver
     * non-food items, then go home. The method returns while a step is pending so the later steps
     * wait.
     */
    public void doTickSleep(CompanionPlayer companion) {

        if (!hasCheckedLeftovers_night) {
            boolean anyItemsOnGround = hasDroppedItemsNearby(companion, 5.0);

            if (anyItemsOnGround) {
        	    boolean hasAction = MobTickManager.getGoals(companion).stream()
            	    .anyMatch(g -> g instanceof PickupItemAction);

                if (!hasAction) {
        	        MobTickManager.clearMundaneGoals(companion);
        	        MobTickManager.register(companion, new PickupItemAction(2, 0.5, 5.0));
                    log("Added PickupItemAction before returning home to sleep (1/3)");
                }
                return;
            }
            else {
            	hasCheckedLeftovers_night = true;
            }
        }
    	
        if (!hasDroppedOffItems_night) {
            // Food is passed as the blacklist, so everything except food is delivered and food
            // stays in the inventory.
            TagKey<Item> foodTag = TagKey.m_203882_(
                    Registries.f_256913_, new ResourceLocation("minecraft", "foods"));

            boolean hasNonFood = hasInventoryItems(companion, null, foodTag);
            if (hasNonFood) {
        	    boolean hasAction = MobTickManager.getGoals(companion).stream()
            	    .anyMatch(g -> g instanceof DeliverSpecificGoodsAction);

                if (!hasAction) {
        	        MobTickManager.clearMundaneGoals(companion);
        	        DeliverSpecificGoodsAction action = new DeliverSpecificGoodsAction(2, null, foodTag, 0.5, true);

        	        MobTickManager.register(companion, action);
                    log("Added DeliverSpecificGoodsGoal before returning home to sleep (2/3)");
                }
                return;
            }
            else {
            	hasDroppedOffItems_night = true;
            }
    	}
        
        // The complaint happens only when a lord hall is known but no home; with neither set, the
        // companion still gets a GoHomeAction.
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) {
        	goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        }
       
        // GoHomeAction is added once while the companion is not sleeping, replacing any other
        // mundane goal.
        if (!companion.m_5803_()) {
            // Check if already in MobTickManager
            boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
                if (goal instanceof GoHomeAction) {
                    return true;
                }
                return false;
            });

            if (!alreadyRegistered) {
                log("Added new GoHomeAction");
        	    MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new GoHomeAction(2, 0.6d, true));
            }
        }
    }
    
    
    /**
     * Complaints go through one GoPetitionLordAction at priority 1, which is not cleared by
     * clearMundaneGoals calls elsewhere in this class. The day's complaint counts as delivered
     * once the owner is within 4.25 blocks; with no owner the petition stays registered.
     */
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
    	if (alreadyComplainedToday)
    		return;
    	
        log("Deliveryman going to complain");

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });

        if (!alreadyRegistered) {
	        MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5d, complaint_reason));
        }
        
        if (companion.getOwner() == null)
        	return;

        double distance = companion.m_20270_(companion.getOwner());
        if (distance <= 4.25) {
            MobTickManager.clearHighPriorityGoals(companion);
            alreadyComplainedToday = true;
            log("Owner nearby \u2014 cancelling complaint.");
            return;
        }
    }

    /**
     * Keeps one UpdatedGoChillAction and, alongside it, one rotating idle action; a new idle
     * action is added only after the previous one reports finished.
     */
    public void doTickLeisure(CompanionPlayer companion) {

        boolean alreadyChilling = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
        log(" MobTickManager.contains action: " + alreadyChilling);

        if (!alreadyChilling) {
            log("Added new chill action");
    	    MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.5d));
        }

        // Only re-register if current idle action is null or expired
        if (currentIdleAction != null) {
            if (!currentIdleAction.getFinished()) {
                // Still running; let it finish naturally
                return;
            }
            else if (currentIdleAction.getFinished()) {
                MobTickManager.unregister(companion, currentIdleAction);
                log("After unregister on old goal, content of MobTickManager");
            }
        }
        
        // Rotate through the idle behaviours
        log("Just finished idle action: " + currentIdleAction);

        // Rotation follows cycleIndex modulo 4; an index of 5 gives case 1, PaceAroundSpot. Every
        // idle action uses priority 3 and the same 400 and 0.2 arguments.
        switch (cycleIndex % 4) {
            case 0 -> currentIdleAction = new LookAroundAction(3,  400, 0.2);
            case 1 -> currentIdleAction = new PaceAroundSpot(3,    400, 0.2);
            case 2 -> currentIdleAction = new InspectNearbyBlock(3,  400, 0.2);
            case 3 -> currentIdleAction = new ChatWithOtherCompanion(3,   400, 0.2);
        }

        MobTickManager.register(companion, currentIdleAction);
        cycleIndex++;
    }

	/**
	 * cycleIndex, currentIdleAction and the companion's sapling position and type are not part of
	 * this tag.
	 */
	@Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("StepTime", stepTime);
        
        // Stored in packed long form only when set; on load an absent key leaves the field at its
        // current value.
        if (lastTreePos != null)
            tag.m_128356_("LastTreePos", lastTreePos.m_121878_());

        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("hasEquippedAxe", hasEquippedAxe);
        tag.m_128379_("reachedWorkArea", reachedWorkArea);
        tag.m_128379_("collectionCompleted", collectionCompleted);
        tag.m_128379_("deliveryCompleted", deliveryCompleted);
        tag.m_128379_("alreadyComplainedToday", alreadyComplainedToday);

        tag.m_128379_("hasCheckedLeftovers_night", hasCheckedLeftovers_night);
        tag.m_128379_("hasDroppedOffItems_night", hasDroppedOffItems_night);
        
        tag.m_128359_("workStage", workStage.name());


        return tag;
    }

	/**
	 * The field order mirrors saveToNBT.
	 */
	@Override
    public void loadFromNBT(CompoundTag tag) {
        stepTime = tag.m_128451_("StepTime");

        if (tag.m_128441_("LastTreePos")) {
            lastTreePos = BlockPos.m_122022_(tag.m_128454_("LastTreePos"));
        }

        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        hasEquippedAxe = tag.m_128471_("hasEquippedAxe");
        reachedWorkArea = tag.m_128471_("reachedWorkArea");
        collectionCompleted = tag.m_128471_("collectionCompleted");
        deliveryCompleted = tag.m_128471_("deliveryCompleted");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");

        hasCheckedLeftovers_night = tag.m_128471_("hasCheckedLeftovers_night");
        hasDroppedOffItems_night = tag.m_128471_("hasDroppedOffItems_night");

        // A missing or unknown stage name falls back to NONE, so doTickWork restarts the cycle at
        // SEARCH_AND_CHOP.
        if (tag.m_128441_("workStage")) {
            try {
                workStage = LumberjackState.valueOf(tag.m_128461_("workStage"));
            } catch (IllegalArgumentException e) {
                // Fallback to NONE if the enum string was invalid
                workStage = LumberjackState.NONE;
            }
        } else {
            workStage = LumberjackState.NONE;
        }

        // Dropping the idle reference makes the next leisure tick register a fresh idle action.
        currentIdleAction = null;
    }
}
