/*
 * Steers a CompanionPlayer back to its stored home position and, once near, scans the house plot
 * for bed heads, claims one by a floor-aware distance against the other companions in the plot,
 * walks to it and sleeps. While asleep it may spawn a baby companion with a sleeping spouse.
 * shouldStart and shouldContinue gate the goal on distance to homePos, and start resets the
 * per-run flags. Tick works as a small state machine driven by justArrived and chosenBed. The scan
 * results (availableBeds, baseY, chosenBed) live on the goal instance and persist between runs.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.world.NameLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class GoHomeAction extends PrioritizedGoal {
    /**
     * Refreshed from the companion on every shouldStart; while it is null, the goal neither
     * starts, continues nor acts in tick.
     */
    private BlockPos homePos;
    /**
     * When true, tick claims and walks to a bed, and stop only halts navigation once the companion
     * is already asleep.
     */
    public boolean shouldTrySleep = false;
    private double speed = 0.6;

    /**
     * Cleared in start and set after a successful tryReproduce, so at most one child comes from
     * each run of this goal.
     */
    private boolean hasReproducedThisNight = false;
    private SmartNavigator smartNavigator;

    private static final boolean DEBUG = false; // toggle if needed

    private static void log(String fmt, Object... args) {
        if (!DEBUG) return;
        System.out.printf(fmt + "%n", args);
    }

    /**
     * Head position of the claimed bed; null means no claim yet, and tick retries the claim while
     * availableBeds is non-empty.
     */
    private BlockPos chosenBed = null;
    private List<BlockPos> availableBeds = new ArrayList<>();
    /**
     * False means the travel phase; set by the arrival scan within 6 blocks of home, and cleared
     * again when the chosen bed vanishes or becomes occupied, which reruns the scan.
     */
    private boolean justArrived = false;

    /**
     * Floor zero for the floor-aware distance in tick.
     */
    int baseY = 10; // fallback, will be set from house AABB
    /**
     * Written by the bed scan; tryReproduce counts beds through its own local of the same name
     * instead.
     */
    int numBeds = 0;

    public GoHomeAction(int priority, double speed, boolean shouldTrySleep) {
        super(priority);
        this.speed = speed;
        this.shouldTrySleep = shouldTrySleep;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Mobs other than CompanionPlayer never start this goal; a companion starts only with a
        // home set and when not within 2 blocks of it.
        if (mob instanceof CompanionPlayer companion) {
            homePos = companion.getHomePos();

            if (homePos == null) {
                return false;
            }

            if(companion.m_20183_().m_123314_(homePos, 2.0))
                return false;

            return true;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            if (homePos == null)
                return false;

            // The same 2-block test as shouldStart, so the goal keeps running between the 6-block
            // arrival radius used in tick and the 2-block stop radius.
            return !(companion.m_20183_().m_123314_(homePos, 2.0));
        }
        return false;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            hasReproducedThisNight = false;
            justArrived = false;
            smartNavigator = companion.getSmartNavigator();
            // Discards travel commands queued before this goal took over, so the travelTo calls in
            // tick start from an empty queue.
            smartNavigator.clearOldCommands();
            log("Start accepted");
        }else return;
    }

    @Override
    public void stop(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            // With sleeping enabled, a companion that is not yet asleep keeps its current
            // navigation when the goal stops.
            if(shouldTrySleep){
                if (!companion.m_5803_()) {
                    return;
                }
            }
            
            companion.m_21573_().m_26573_();
            log("Stop called");
        } else return;
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            if (homePos == null) { log("Tick denied. No homePos"); return;}

            // A false result from the base class skips the whole tick, including the sleep and
            // reproduction handling below.
            if (!requestMove(companion)) { log("Tick denied. Was not allowed requestMove"); return; }// Not allowed to navigate
            // Road and advanced travel are re-enabled on every permitted tick.
            smartNavigator.disallowRoadTravel(false);
            smartNavigator.disallowAdvancedTravel(false);

            // While sleeping, occasionally try to reproduce
            if (companion.m_5803_()) {
                if (hasReproducedThisNight) return;

                // At 1% per tick, on average about 100 sleeping ticks pass before a roll succeeds,
                // and a failed tryReproduce lets later ticks roll again.
                double chance = 0.01; // 1% chance per goal tick

                if (companion.m_217043_().m_188500_() < chance) {
                    if (tryReproduce(companion)) {
                        hasReproducedThisNight = true; // only once per night
                    }
                }
                return; // stop everything else while sleeping
            }
            

            // The scan runs once per arrival, guarded by justArrived, and uses a wider 6-block
            // radius than the 2-block stop test.
            if(companion.m_20183_().m_123314_(homePos, 6.0) && !justArrived){
                justArrived = true;
 
                log("Companion has arrived home.");

                AABB houseAABB = companion.getHomePlot();
                // justArrived is already true here, so with no plot the scan is not retried and
                // availableBeds keeps its previous contents.
                if (houseAABB == null) return;

                // Record ground level and expand upward
                baseY = (int) houseAABB.f_82289_;
                // Example: a plot spanning y 64 to 70 gives a height of 6, so searchHeight becomes
                // 10 and the scan covers y 64 to 74.
                int houseHeight = (int) Math.round(houseAABB.f_82292_ - houseAABB.f_82289_);
                int searchHeight = Math.max(houseHeight, 10);

                AABB searchVolume = new AABB(
                        houseAABB.f_82288_,
                        houseAABB.f_82289_,
                        houseAABB.f_82290_,
                        houseAABB.f_82291_,
                        houseAABB.f_82289_ + searchHeight,
                        houseAABB.f_82293_
                );

                availableBeds = new ArrayList<>();
                BlockPos min = BlockPos.m_274561_(searchVolume.f_82288_, searchVolume.f_82289_, searchVolume.f_82290_);
                // Both corners are floored to block positions, and betweenClosed includes the max
                // corner.
                BlockPos max = BlockPos.m_274561_(searchVolume.f_82291_, searchVolume.f_82292_, searchVolume.f_82293_);

                // Reads every block in the volume, so a 10 by 10 by 10 plot costs 1000 block-state
                // lookups on the arrival tick.
                BlockPos.m_121990_(min, max).forEach(pos -> {
                    BlockState state = companion.m_9236_().m_8055_(pos);
                    if (state.m_60734_() instanceof BedBlock &&
                            state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                        // Only the head half is kept, so each bed appears once; the iterated
                        // position is a reused mutable object, so an immutable copy is stored.
                        availableBeds.add(pos.m_7949_()); // store list of head blocks
                    }
                });

                numBeds = availableBeds.size();

                log("Found " + availableBeds.size() + " bed(s) in house.");
            }

            if(justArrived){

                if (shouldTrySleep) {

                    // The claim computation runs only while nothing is claimed and beds were
                    // found; every other case falls to the walk-and-sleep branch.
                    if (!availableBeds.isEmpty() && chosenBed == null) {
                        log("shouldTrySleep=true, searching for nearest unoccupied bed...");

                        final int FLOOR_HEIGHT = 4; // assume 4 blocks per floor

                        AABB houseAABB = companion.getHomePlot();
                        // Other companions are gathered from the plot box with its top raised to
                        // at least 10 blocks above the floor, matching the scan height, and the
                        // companion itself is excluded.
                        List<CompanionPlayer> nearbyCompanions = companion.m_9236_()
                                .m_6443_(CompanionPlayer.class,
                                        houseAABB.m_165893_(Math.max(houseAABB.f_82292_, houseAABB.f_82289_ + 10)),
                                        c -> c != companion);

                        // Distance function that prioritizes same-floor beds
                        BiFunction<LivingEntity, BlockPos, Double> floorAwareDist = (entity, bedPos) -> {
                            // Integer division truncates toward zero. With baseY 64, an entity at
                            // y 69 is on floor 1 and a bed at y 65 on floor 0, so the result gains
                            // a 1000 penalty. A position at y 62 also lands on floor 0.
                            int entityFloor = (entity.m_20183_().m_123342_() - baseY) / FLOOR_HEIGHT;
                            int bedFloor = (bedPos.m_123342_() - baseY) / FLOOR_HEIGHT;
                            double dx = entity.m_20183_().m_123341_() - bedPos.m_123341_();
                            double dz = entity.m_20183_().m_123343_() - bedPos.m_123343_();
                            double horizontalDist = Math.sqrt(dx*dx + dz*dz);
                            // One floor of difference outweighs any horizontal gap under 1000
                            // blocks, so a same-floor bed wins over a nearer one on another floor.
                            double floorPenalty = Math.abs(entityFloor - bedFloor) * 1000; // huge penalty for other floors
                            return horizontalDist + floorPenalty;
                        };

                        // Assign each bed to the closest entity
                        Map<BlockPos, LivingEntity> bedClaims = new HashMap<>();

                        List<LivingEntity> allCompetitors = new ArrayList<>(nearbyCompanions);

                        for (BlockPos bed : availableBeds) {
                            LivingEntity closest = null;
                            // This companion's own distance is the baseline, so closest stays null
                            // unless some rival is strictly better.
                            double closestDist = floorAwareDist.apply(companion, bed);
                            LivingEntity tied = null;

                            for (LivingEntity c : allCompetitors) {
                                double d = floorAwareDist.apply(c, bed);
                                // A rival must be closer by more than 0.001 to take the lead;
                                // within that tolerance it only becomes a tie, and only the last
                                // tied rival is remembered.
                                if (d < closestDist - 1e-3) {
                                    closestDist = d;
                                    closest = c;
                                    tied = null;
                                } else if (Math.abs(d - closestDist) <= 1e-3) {
                                    tied = c; // potential tie
                                }
                            }

                            if (closest == null) {
                                // tie-breaker using bed position + UUIDs
                                if (tied != null) {
                                    // XOR is symmetric in the two UUIDs, so both tied companions
                                    // derive the same seed, and therefore the same coin flip, for
                                    // this bed.
                                    long seed = bed.m_121878_()
                                            ^ companion.m_20148_().getLeastSignificantBits()
                                            ^ tied.m_20148_().getLeastSignificantBits();
                                    Random rnd = new Random(seed);
                                    if (!rnd.nextBoolean()) closest = tied;
                                }
                                // Reached when no competitor was more than 0.001 closer, and the
                                // bed is recorded for this companion.
                                bedClaims.put(bed, companion);
                                continue;
                            }

                            bedClaims.put(bed, closest);
                        }

                        // Filter beds assigned to this companion, sort by floor-aware distance
                        List<BlockPos> myBeds = bedClaims.entrySet().stream()
                                .filter(e -> e.getValue() == companion)
                                .map(Map.Entry::getKey)
                                .sorted(Comparator.comparingDouble(bedPos -> floorAwareDist.apply(companion, bedPos)))
                                .toList();

                        if (!myBeds.isEmpty()) {
                            chosenBed = myBeds.get(0);
                            log("Companion claimed bed at: " + chosenBed);
                            log("Available beds in total: " + availableBeds);
                            log("Num of contestors: " + allCompetitors.size());
                            log("All contestors: " + allCompetitors);
                        } else {
                            log("No uncontested bed available for this companion.");
                            chosenBed = null; // no bed to claim
                        }
                    } else {
                        // A null here means either no beds were found or no bed was claimed;
                        // returning keeps the companion where it is until the next tick.
                        if (chosenBed == null) {
                            return;
                        }
                        
                        // check if bed is taken
                        BlockState selectedBedState = companion.m_9236_().m_8055_(chosenBed);
                        // A bed that was broken or is now marked occupied clears both the claim
                        // and justArrived, so the next tick within 6 blocks rescans the house.
                        if (!(selectedBedState.m_60734_() instanceof BedBlock) || selectedBedState.m_61143_(BedBlock.f_49441_)) {
                            log("Reset bed selection");
                            chosenBed = null;
                            justArrived = false; // <- This will re-init search (Also searches for new beds for new housing)
                            return;
                        }
                        
                        double distSqr = chosenBed.m_123331_(companion.m_20097_());

                        // The distance is squared, so 4 means within 2 blocks of the bed.
                        // Navigation and queued commands are cleared before sleeping so no pending
                        // move pulls the companion away.
                        if (distSqr < 4) {
                            companion.m_21573_().m_26573_(); // stop moving
                            smartNavigator.clearOldCommands();
                            companion.m_5802_(chosenBed);
                        }else{
                            smartNavigator.travelTo(companion, chosenBed.m_252807_(), 0.0);
                        }
                    }
                } else {
                    // not sleeping, just stay near home
                    log("shouldTrySleep=false, companion is just staying at home.");
                }

            }else if(!justArrived && homePos != null){
                // Go home
                smartNavigator.travelTo(companion, homePos.m_252807_(), 1.0);
            }
        } else return;
    }

    
    /**
     * Checks run in order: spouse set, spare bed, spouse entity present, spouse asleep, within 3
     * blocks, and both parents below their child limits; the first failure returns false. On
     * success the parents are updated and a baby companion is spawned beside them.
     */
    private boolean tryReproduce(CompanionPlayer companion) {
        // The count comes from the companion's stored home bed list, not from the arrival scan.
        int numBeds = companion.getHomeBedPositions().size(); // Use beds instead of houseSize

        // Get how many family members this companion currently has
        int familyCount = companion.getFamilyMembers();

        // Get spouse UUID
        UUID spouseUUID = companion.getSpouse();
        if (spouseUUID == null) {
            log("No spouse set, cannot reproduce.");
            return false;
        }

        // More beds than family members are needed; 3 beds with 3 members refuses, and 4 beds
        // allows a fourth member.
        if(numBeds <= familyCount) {
            log("Not enough beds for a new family member.");
            return false;
        }

        // Get spouse companion entity
        CompanionPlayer spouse = companion.getSpouseEntity();
        if (spouse == null) {
            return false;
        }

        // Spouse must also be sleeping
        if (!spouse.m_5803_()) {
            return false;
        }

        double spouseDistance = companion.m_20270_(spouse);
        double MAX_SPOUSE_DISTANCE = 3.0;

        // The 3-block limit is inclusive; only a distance greater than 3.0 fails.
        if (spouseDistance > MAX_SPOUSE_DISTANCE) {
            return false;
        }

        // --- CHECK LIFETIME CHILD LIMITS ---
        if (companion.getCurrentChildren() >= companion.getMaxChildren()) {
            log("Companion has reached max children limit.");
            return false;
        }

        if (spouse.getCurrentChildren() >= spouse.getMaxChildren()) {
            log("Spouse has reached max children limit.");
            return false;
        }

        // --- SPAWN NEW COMPANION CHILD ---

        // 1. Generate a new random UUID for the child
        UUID newChildUUID = UUID.randomUUID();

        // 2. Add this new child to both parents' child lists
        companion.addChild(newChildUUID);
        // Both parents' child lists and family counts change before the entity is created, and
        // whether or not the spawn step below runs.
        companion.setFamilyMembers(familyCount + 1); // Increment alive family count

        spouse.addChild(newChildUUID);
        spouse.setFamilyMembers(spouse.getFamilyMembers() + 1); // Increment spouse's count too

        // 3. Create the new child companion
        CompanionPlayer child = new CompanionPlayer(EntityTypeRegistry.COMPANION_PLAYER.get(), companion.m_9236_());
        // The child takes the UUID already stored in both parents' child lists, which links it to
        // them.
        child.m_20084_(newChildUUID); // Set UUID
        
        String randomName = NameLoader.getRandomName();

        // Set display name
        child.m_6593_(Component.m_237113_(randomName));

        child.m_20340_(true);
        // A negative age marks a baby; -24000 ticks is one full in-game day before it reaches
        // adulthood.
        child.m_146762_(-24000); // start as a baby

        if(companion.getLordHallPos() != null){
            child.setLordHallPos(companion.getLordHallPos());
        }

        if(companion.getOwnerUuid() != null){
            child.setOwnerUuid(companion.getOwnerUuid());
        }

        // The plot is copied before updateHomeBedPositions, so the child's bed list is derived
        // from the parent's plot.
        if(companion.getHomePlot() != null){
            child.setHomePlot(companion.getHomePlot());
            child.updateHomeBedPositions(companion.m_9236_());
        }
        if(companion.getHomePos() != null){
            child.setHomePos(companion.getHomePos());
        }

        // 4. Position near the parent
        BlockPos parentPos = companion.m_20183_();
        // nextInt(3) - 1 yields -1, 0 or 1 on each axis, so the child lands in one of the 9
        // columns around and including the parent's.
        BlockPos spawnPos = parentPos.m_7918_(companion.m_217043_().m_188503_(3) - 1, 0, companion.m_217043_().m_188503_(3) - 1);
        // Y is the highest motion-blocking, non-leaf block in that column, so indoors this can be
        // the top of the roof.
        int y = companion.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnPos.m_123341_(), spawnPos.m_123343_());

        // The 0.5 offsets centre the child in the chosen block column.
        child.m_6034_(spawnPos.m_123341_() + 0.5, y, spawnPos.m_123343_() + 0.5);
        
        // 5. Spawn the child into the world
        if (companion.m_9236_() instanceof ServerLevel serverLevel) {
            // Outside a ServerLevel the child is never added to the world, yet the method still
            // returns true.
            serverLevel.m_7967_(child);
            log("New baby companion spawned at " + spawnPos + " with UUID: " + newChildUUID);
        }

        log("Reproduction successful! New child added with UUID: " + newChildUUID);
        return true;
    }

}
