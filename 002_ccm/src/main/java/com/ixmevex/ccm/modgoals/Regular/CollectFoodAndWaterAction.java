/*
 * Supplies a companion with water and food from its town. start finds the town at the companion's
 * position through TownData and copies its grain storage positions and fountains. Each tick
 * handles water until alreadyGotWater is set, or until thirst is at least 18 with drinkable water
 * on hand. For water, the nearest fountain is approached, and once close, thirst is raised and a
 * bottle is stored. After that, food is handled: grain chests are queued nearest first and the
 * companion walks to the head. There it eats held and chest food, then refills food slot 0 up to
 * 5. stop clears companion, which ends shouldContinue.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.towndata.FountainPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/** 
 * priorities: 
 * - get water if thirsty
 * - get food if hungry
 * 
 **/

public class CollectFoodAndWaterAction extends PrioritizedGoal {

   
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[CollectFoodAndWaterAction] " + fmt + "%n", args);
        }
    }
    private static final boolean DEBUG = false;

    /**
     * Read only through the getters. The one-argument constructor leaves both flags false and
     * speed at 0.0.
     */
    private boolean collectFood; 
    private boolean collectWater;  

    public boolean shouldCollectFood() {
        return collectFood;
    } 

    public boolean shouldCollectWater() {
        return collectWater;
    }

    private static final Set<Item> EMPTY_WATER_CONTAINERS = new HashSet<>(Set.of(Items.f_42590_));

    private double speed; 
    private CompanionPlayer companion;

    /**
     * Grain chest positions copied by start. initFoodChestTargets sorts them into
     * chestsOrderedProximity. stop sets this list to null.
     */
    private List<BlockPos> foodContainers;
    /**
     * Loaded by start. When null or empty, tick refills it through scanForFountains. stop sets it
     * to null.
     */
    private List<FountainPlot> fountains;

    private SmartNavigator navigator;
    private int stage;
    private int currentIndex; // index container
    private int ticksHere = 0;
    private int stuckGuard = 0;


    public CollectFoodAndWaterAction(int priority, boolean collectFood, boolean collectWater, double speed) {
        super(priority);
        this.collectFood = collectFood; 
        this.collectWater = collectWater; 
        this.speed = speed;
    }

    public CollectFoodAndWaterAction(int priority){
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Accepts any CompanionPlayer without checking hunger or thirst. The need checks happen
        // inside tick.
        if (!(mob instanceof CompanionPlayer)) return false;
        companion = (CompanionPlayer) mob;
        return true;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            companion = comp; 
            // The water state is reset before any early return below, so each run asks for water
            // again even when no town is found.
            alreadyGotWater = false;
            waitTimeWater = 0;
            waitTimeGrain = 0;
            taggedFountain = null;

            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Each early return leaves foodContainers, fountains and navigator with whatever
            // values they held before.
            if(server == null)return;
            ServerLevel serverLevel = server.m_129880_(comp.m_9236_().m_46472_());
            
            if(serverLevel == null)return;
            TownData data = TownData.get(serverLevel);  
            Town town = data.getTownAt(comp.m_20097_());
            if(town == null)
                return;
            List<BlockPos> townFoodStorage = town.getGrainStorage();
            log("town grain storage: " + townFoodStorage);
            foodContainers = townFoodStorage; 
            fountains = town.getFountains();

            stage = 0; 
            currentIndex = 0; 
            stuckGuard = 0;
            ticksHere = 0;
            navigator = companion.getSmartNavigator();
            if(navigator == null) return;
            navigator.clearOldCommands();
        }
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Stays true until stop sets companion to null, so the run ends only through stop.
        if (!(mob instanceof CompanionPlayer) || companion == null) return false;
        
        return true;
    }

    // select closest target  
    BlockPos taggedGrainChest = null; 
    /**
     * The nearest fountain, chosen once per run; only start clears it.
     */
    FountainPlot taggedFountain = null; 
    /**
     * Once true, later ticks in this run skip the water branch, even if thirst falls again.
     */
    boolean alreadyGotWater = false;  

    /**
     * waitTimeWater counts ticks spent in the water branch. waitTimeGrain counts chest visits
     * inside the food loop. Only start resets the two counters.
     */
    int waitTimeWater = 0;
    int waitTimeGrain = 0; 
    /**
     * Starts at 0 and drops by one every tick, so the first scan can run at once; after a scan, at
     * least 600 ticks pass before the next one.
     */
    int fountainScanCooldown = 0;
    /**
     * Controls whether the companion still has to walk to taggedGrainChest before any chest is
     * touched.
     */
    boolean arrivedAtFirstChest = false;


    /**
     * The grain chests in ascending distance, with the head being the chest worked on.
     * initFoodChestTargets rebuilds it only when it is empty. Neither start nor stop clears it, so
     * a queue left from an earlier run is reused.
     */
    Queue<BlockPos> chestsOrderedProximity = new LinkedList<BlockPos>(); 

    @Override
    public void tick(Mob mob) {
        log("ran to 1");
        if (mob instanceof CompanionPlayer comp) {
            fountainScanCooldown--;

            // When requestMove returns false, nothing else happens this tick, including the water
            // timer.
            if(!requestMove(comp))return;
            log("ran to 2");
            int thirstFulfilment = comp.getThirst(); 
            
            // Water comes first: the food branch runs only after water was obtained or given up,
            // or when thirst is already at least 18 and drinkable water is carried.
            if(alreadyGotWater || (thirstFulfilment >= 18 && comp.hasAnyDrinkableWater(comp.getWaterInventory()))){
                // do food part 
                log("ran to 3b");
                int currentFoodCount = comp.getFoodInventory().m_8020_(0).m_41613_(); 
                log("DEBUG food: hunger=" + comp.getHunger() + " foodCount=" + currentFoodCount 
                    + " taggedChest=" + taggedGrainChest + " chestsSize=" + chestsOrderedProximity.size() 
                    + " arrived=" + arrivedAtFirstChest);
                // Food work runs only while hunger is below 20 and slot 0 of the food inventory
                // holds fewer than 5 items. Otherwise the tick does nothing, and the goal keeps
                // running.
                if(comp.getHunger() < 20 && currentFoodCount < 5){
                    if(taggedGrainChest == null || chestsOrderedProximity.isEmpty()){
                        initFoodChestTargets(comp); 
                        log("DEBUG: initFoodChestTargets called, result: " + taggedGrainChest + " chestsSize=" + chestsOrderedProximity.size());
                    }
                    log("ran to 4"); 
                    log("Ran to 5. taggedGrainChest: " + taggedGrainChest + " chestsSize=" + chestsOrderedProximity.size()); 
                    log("chestsOrderedProximity: " + chestsOrderedProximity); 
                     
                    // An empty queue, or no tagged chest, means the town has no reachable grain
                    // storage, so the tick waits.
                    if(chestsOrderedProximity == null || chestsOrderedProximity.isEmpty()) return;
                    if(taggedGrainChest == null){
                        log("DEBUG: No grain chest found, returning");
                        return;
                    }

                    // Navigate to chest before interacting (only once). Use squared distance to avoid sqrt.
                    if(!arrivedAtFirstChest){
                        // travelTo is called on every tick until arrival, at speed 2.
                        navigator.travelTo(comp, taggedGrainChest.m_252807_(), 2.f);
                        // Check if arrived using squared distance (avoids sqrt)
                        Vec3 chestCenter = taggedGrainChest.m_252807_();
                        Vec3 npcPos = comp.m_20182_();
                        double dx = npcPos.f_82479_ - chestCenter.f_82479_;
                        double dz = npcPos.f_82481_ - chestCenter.f_82481_;
                        double xzDistSqr = dx*dx + dz*dz;
                        double yDistChest = Math.abs(npcPos.f_82480_ - chestCenter.f_82480_);
                        
                        // Arrived if XZ distance < 4 AND Y distance < 10
                        if(xzDistSqr > 16 || yDistChest > 10.f){
                            // Example: offsets dx=3 and dz=3 give 18, which is above 16, so the
                            // companion keeps walking; offsets of 2 and 3 give 13 and count as
                            // arrived if the height gap is 10 or less.
                            return; // Still traveling, wait for next tick
                        }
                        arrivedAtFirstChest = true;
                    }

                    ItemStack heldFood = comp.getFoodInventory().m_8020_(0); 
                    // Food already in slot 0 is eaten before anything is taken from the chests.
                    if(!heldFood.m_41619_() && heldFood.m_41614_()){
                        // Eat the held food directly instead of trying to store it
                        while(comp.getHunger() < 20 && heldFood.m_41613_() > 0){
                            FoodProperties food = heldFood.m_41720_().getFoodProperties(heldFood, comp);
                            if(food == null)break;
                            // Each item eaten adds its m_38744_ value, capped at 20, until hunger
                            // reaches 20 or the stack runs out.
                            comp.increaseHunger(Math.min(20, food.m_38744_()));
                            heldFood.m_41774_(1); 
                        }
                        // The shrunk stack is written back into slot 0.
                        comp.getFoodInventory().m_6836_(0, heldFood); 
                    }

                    // Eat edible items directly from the nearest chest
                    if(comp.getHunger() < 20 && !chestsOrderedProximity.isEmpty()){
                        // Eats from the chest at the head of the queue, whether it is a single
                        // chest or both halves of a double chest.
                        BlockPos eatFromChest = chestsOrderedProximity.element(); 
                        try{
                            Level level = companion.m_9236_(); 
                            BlockState chestState = level.m_8055_(eatFromChest);
                            BlockEntity be = level.m_7702_(eatFromChest); 
                            if(be instanceof ChestBlockEntity chestBE) {
                                Container eatContainer = chestBE;
                                Direction dir;
                                ChestType type = chestState.m_61143_(ChestBlock.f_51479_);
                                // For a double chest, the other half sits in the direction given
                                // by ChestBlock.m_51584_. Both halves are wrapped only when that
                                // block also holds a ChestBlockEntity.
                                if(type != ChestType.SINGLE){
                                    dir = ChestBlock.m_51584_(chestState);
                                    BlockEntity otherBE = level.m_7702_(eatFromChest.m_121945_(dir));
                                    if(otherBE instanceof ChestBlockEntity otherChestBE){
                                        eatContainer = new DoubleChestContainer(chestBE, otherChestBE); 
                                    }
                                }
                                // Eat all edible items from this chest until NPC is full
                                for(int i = 0; i < eatContainer.m_6643_() && comp.getHunger() < 20; i++){
                                    // The loop ends early once hunger reaches 20, leaving the
                                    // remaining slots untouched.
                                    ItemStack chestStack = eatContainer.m_8020_(i);
                                    if(!chestStack.m_41619_() && chestStack.m_41614_()){
                                        FoodProperties food = chestStack.m_41720_().getFoodProperties(chestStack, comp);
                                        if(food != null){
                                            // Eat as much as possible from this stack
                                            while(comp.getHunger() < 20 && chestStack.m_41613_() > 0){
                                                comp.increaseHunger(Math.min(20, food.m_38744_()));
                                                chestStack.m_41774_(1);
                                            }
                                            // The reduced stack is written back, so the chest
                                            // keeps what was not eaten.
                                            eatContainer.m_6836_(i, chestStack); 
                                            eatContainer.m_6596_();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure here only skips eating; the refill loop below still runs.
                            System.out.println("Exception eating from chest: " + e);
                        }
                    }

                    // Check again after eating from chest
                    currentFoodCount = comp.getFoodInventory().m_8020_(0).m_41613_();
                    // The run ends only when both needs are met: hunger at 20 and at least 5 items
                    // in slot 0.
                    if(comp.getHunger() >= 20 && currentFoodCount >= 5){
                        stop(comp); // NPC is full and eating, stop
                        return;
                    }

                    // Each pass either takes food and continues, or removes the head chest. The
                    // loop ends when slot 0 reaches 5, the queue empties, or waitTimeGrain passes
                    // 1200.
                    while(comp.getFoodInventory().m_8020_(0).m_41613_() < 5 && !chestsOrderedProximity.isEmpty()){
                        // Current target chest
                        BlockPos goalChest = chestsOrderedProximity.element(); 
                        try{
                        // Open chest and transfer item 
                            Level level = companion.m_9236_(); 
                            BlockState chestState = level.m_8055_(goalChest);
                            BlockEntity be = level.m_7702_(goalChest); 
                            log("DEBUG chest: pos=" + goalChest + " be=" + be); 
                            if(be instanceof ChestBlockEntity chestBE) {
                                Container container = chestBE;
                                Direction dir;
                                ChestType type = chestState.m_61143_(ChestBlock.f_51479_);
                                // A missing second half falls back to the single half, so only its
                                // slots are searched.
                                if(type == ChestType.SINGLE){
                                    // single chest
                                    container = chestBE;
                                } else {
                                    // double chest: handle case where second half may not have a BE in the client world
                                    dir = ChestBlock.m_51584_(chestState);
                                    BlockPos otherPos = goalChest.m_121945_(dir);
                                    BlockEntity otherBE = level.m_7702_(otherPos);
                                    if(otherBE instanceof ChestBlockEntity otherChestBE){
                                        container = new DoubleChestContainer(chestBE, otherChestBE); 
                                    } else {
                                        container = chestBE;
                                    }
                                }
                                // iterate container 
                                log("DEBUG: Container size=" + container.m_6643_()); 
                                // Logging only; the loop changes nothing.
                                for(int i = 0; i < container.m_6643_(); i++){
                                    ItemStack s = container.m_8020_(i);
                                    if(!s.m_41619_()){
                                        log("  slot " + i + ": " + s.m_41720_() + " x" + s.m_41613_() + " edible=" + s.m_41614_());
                                    }
                                }
                                ItemStack currentFood = comp.getFoodInventory().m_8020_(0);
                                boolean tookAnything = false;

                                // If there's already food in NPC hand, refill that stack up to 5
                                if(!currentFood.m_41619_() && currentFood.m_41614_()){
                                    // First pass: this tops up the held stack only from chest
                                    // stacks that match it by ItemStack.m_150942_. Example: a held
                                    // count of 2 and a chest stack of 10 give needed=3 and take=3,
                                    // which leaves 5 held and 7 in the chest.
                                    for(int i = 0; i < container.m_6643_() && currentFood.m_41613_() < 5; i++){
                                        ItemStack chestStack = container.m_8020_(i); 
                                        if(!chestStack.m_41619_() && ItemStack.m_150942_(chestStack, currentFood)){
                                            int needed = 5 - currentFood.m_41613_();
                                            int take = Math.min(needed, chestStack.m_41613_()); 
                                            currentFood.m_41769_(take);
                                            chestStack.m_41774_(take); 
                                            container.m_6836_(i, chestStack);
                                            container.m_6596_();
                                            tookAnything = true;
                                            log("DEBUG: Pass1 took " + take + " of " + currentFood.m_41720_());
                                        }
                                    }
                                }

                                // If NPC hand still empty, take a single new food stack (up to 5)
                                if(comp.getFoodInventory().m_8020_(0).m_41619_()){
                                    // Second pass, for an empty slot 0: it takes from the first
                                    // chest stack that passes m_41614_, at most 5. Example: a
                                    // chest stack of 12 gives 5 to slot 0 and keeps 7.
                                    for(int i = 0; i < container.m_6643_(); i++){
                                        ItemStack chestStack = container.m_8020_(i); 
                                        if(!chestStack.m_41619_() && chestStack.m_41614_()){
                                            int canTake = Math.min(5, chestStack.m_41613_()); 
                                            ItemStack taken = chestStack.m_255036_(canTake); 
                                            chestStack.m_41774_(canTake);
                                            container.m_6836_(i, chestStack);
                                            container.m_6596_();
                                            comp.getFoodInventory().m_6836_(0, taken);
                                            tookAnything = true;
                                            log("DEBUG: Pass2 took " + canTake + " of " + taken.m_41720_());
                                            break;
                                        }
                                    }
                                }

                                // If a chest yields nothing, it is dropped from the queue. When
                                // another chest follows, it becomes the target and must be walked
                                // to again.
                                if(!tookAnything) {
                                    // chest empty for food, go to next
                                    log("DEBUG: Nothing taken from chest, moving to next");
                                    chestsOrderedProximity.remove(); 
                                    if (!chestsOrderedProximity.isEmpty()) {
                                        taggedGrainChest = chestsOrderedProximity.element();
                                        arrivedAtFirstChest = false;
                                    }
                                }

                                waitTimeGrain++;
                                // Overstaying
                                if(waitTimeGrain > 1200){
                                    // The guard counts visits across ticks and is reset only by
                                    // start, so long runs can hit it even while food keeps coming.
                                    this.stop(comp);
                                    return;
                                }
                                // A chest that gave food is tried again at once, because slot 0
                                // may still be below 5.
                                continue; // Continue the while loop
                            } else {
                                log("DEBUG: Not a chest BE, skipping: " + be);
                                // Positions that no longer hold a ChestBlockEntity are dropped
                                // from the queue, so the loop moves on.
                                chestsOrderedProximity.remove();
                            }

                        } catch (Exception e){
                            // Dropping the failing chest keeps the loop from retrying it forever.
                            System.out.println("Exception in food collect: " + e); 
                            e.printStackTrace(); 
                            chestsOrderedProximity.remove(); 
                        }
                    }
                }
                
            } else {
                // do water part 
                log("ran to 3a");
                // A rescan happens only when no fountains are known and the cooldown has run out.
                if((fountains == null || fountains.isEmpty()) && fountainScanCooldown <= 0){
                    fountainScanCooldown = 600; // Only scan every 30 seconds 
                    fountains = scanForFountains(companion);
                }
                
                // Picks the fountain with the smallest m_20238_ value to the centre of its area;
                // on ties, the earlier one in the list wins.
                if(taggedFountain == null){
                    // get closest fountain 
                    double nearestSqrDistSoFar = Integer.MAX_VALUE; 

                    // A null list, from a failed scan, makes the tick wait for the next scan.
                    if(fountains == null)return;
                    for(FountainPlot fountain : fountains){
                        double sqrDist = comp.m_20238_(fountain.area.m_82399_()); 
                        if(sqrDist < nearestSqrDistSoFar){
                            nearestSqrDistSoFar = sqrDist; 
                            taggedFountain = fountain; 
                        }
                    }
                } 

                if(taggedFountain == null) return; // No fountains found 

                // navigate to fountain 
                navigator.travelTo(comp, taggedFountain.area.m_82399_(), 2); 
                boolean waterCloseby = false; 
                // The companion counts as close when the m_20238_ value to the fountain centre is
                // below 25.
                if(comp.m_20238_(taggedFountain.area.m_82399_()) < 25){
                    waterCloseby = true;
                } 

                // fountain waitTime (water filling)
                if(waitTimeWater > 600){
                    // After more than 600 ticks in this branch, water is given up and food is
                    // handled on later ticks; this first fires on the 602nd water tick.
                    alreadyGotWater = true; 
                }
                waitTimeWater++;


                if(waterCloseby){
                    // Get full bottle for backpack 
                    comp.increaseThirst(20); 

                    // The bottle replaces whatever was in slot 0 of the water inventory.
                    ItemStack refilledBottle = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_);
                    comp.getWaterInventory().m_6836_(0, refilledBottle);

                    // Water is obtained!
                    alreadyGotWater = true;

                }
            }
        }
    }


    /**
     * Only the town lists and companion are cleared. Clearing companion makes shouldContinue
     * return false; the chest queue and tagged targets are kept.
     */
    @Override
    public void stop(Mob mob) {
        log("stop()");
        foodContainers = null;
        fountains = null;
        companion = null;
        }


    /**
     * Repeats the town lookup from start. It returns null when the level or the town is missing,
     * and tick treats null as "no fountains yet".
     */
    public List<FountainPlot> scanForFountains(CompanionPlayer companion) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ServerLevel serverLevel = server.m_129880_(companion.m_9236_().m_46472_());

            if(serverLevel == null)return null;
                TownData data = TownData.get(serverLevel); 
                Town town = data.getTownAt(companion.m_20097_()); 
                if(town == null)return null; 
                return town.getFountains(); 
    }

    /**
     * Builds the chest queue once per empty queue, sorted by the m_20238_ value to each chest's
     * centre, nearest first. The head becomes taggedGrainChest and must be walked to before use.
     */
    private void initFoodChestTargets(CompanionPlayer comp) {
        // Check if already initialized: chestsOrderedProximity should be built, but allow retry if empty
        if(!chestsOrderedProximity.isEmpty()) return; 
        log("init foodContainers: " + foodContainers); 
        // Null foodContainers, as after stop or a failed town lookup in start, leaves the queue
        // empty, so the food branch waits.
        if (foodContainers == null) return;
        
        // Build ordered proximity list, sorted by squared distance 
        chestsOrderedProximity = foodContainers.stream()
                .filter(pos -> !foodContainers.isEmpty())
                .sorted(Comparator.comparingDouble(pos ->
                        comp.m_20238_(pos.m_252807_())
                )).collect(Collectors.toCollection(LinkedList::new)); 
        log("init first chestsOrderedProximity: " + chestsOrderedProximity); 
    
        // Set first chest target so food processing can proceed
        if(!chestsOrderedProximity.isEmpty()){
            taggedGrainChest = chestsOrderedProximity.element();
            arrivedAtFirstChest = false;
            log("Is hungry! Going to get food at: " + taggedGrainChest);
        }
    }
    
}
