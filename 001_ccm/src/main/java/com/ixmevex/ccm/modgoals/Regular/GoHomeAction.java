/*
 * Moves a companion mob back to its stored home position and, if configured, into a free bed
 * there; while m_5803_ reports true it instead rolls a small per-tick chance of producing a child
 * with its spouse. shouldStart caches homePos and a path, shouldContinue keeps the goal running
 * while navigation is unfinished and the mob is beyond 2 blocks of home, and tick chooses between
 * that rolling, seeking a bed and travelling. Bed choice scans the companion's home bed list,
 * which is refreshed each tick once home. Reproduction updates both parents' child lists and
 * family counts before adding the new entity to a ServerLevel.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.registers.EntityTypeRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;

public class GoHomeAction extends PrioritizedGoal {

    /**
     * Read from the companion in shouldStart and reused by shouldContinue and tick until the next
     * shouldStart; shouldContinue returns false when it is null.
     */
    private BlockPos homePos;
    /**
     * Built once in shouldStart toward homePos and handed to navigation again on each tick spent
     * more than 6 blocks from home.
     */
    private Path path;
    /**
     * Public so it can be changed after construction; when false, the companion's navigation is
     * stopped once within 6 blocks instead of seeking a bed.
     */
    public boolean shouldTrySleep = false;
    private double speed = 0.6;

    /**
     * Limits reproduction to one success per stretch in which m_5803_ stays true; start clears it
     * only when the goal begins with m_5803_ false, so a restart in that state keeps the flag.
     */
    private boolean hasReproducedThisNight = false;

    private static final boolean DEBUG = false;

    /**
     * Has an empty body, so every log call in this class builds its string and prints nothing;
     * DEBUG is not consulted.
     */
    private static void log(String fmt, Object... args) {}

    public GoHomeAction(int priority, double speed, boolean shouldTrySleep) {
        super(priority);
        this.speed = speed;
        this.shouldTrySleep = shouldTrySleep;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            this.homePos = companion.getHomePos();
            if (homePos == null) return false;
            // Refuses to start within 2 blocks of home; since tick treats anything within 6 blocks
            // as arrived, a companion 4 blocks away starts the goal and goes straight to the bed
            // or stop branch.
            if (companion.m_20183_().m_123314_(homePos, 2.0)) return false;

            GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();
            // Starting is refused when no path is returned, so the goal begins only with a
            // non-null path cached.
            this.path = navigation.m_7864_(homePos, 0);
            return path != null;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            if (homePos == null) return false;

            GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();
            boolean notDone = !navigation.m_26571_();
            boolean farFromHome = !companion.m_20183_().m_123314_(homePos, 2.0);
            // Both must hold: either navigation reporting m_26571_ or coming within 2 blocks ends
            // the goal, and stop then calls m_26573_.
            return notDone && farFromHome;
        }
        return false;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            // Reset the reproduction flag only when a new session starts awake
            if (!companion.m_5803_()) {
                hasReproducedThisNight = false;
            }
        }
    }

    @Override
    public void stop(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();
            navigation.m_26573_();
        }
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;

        GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();

        log("Tick - Current Pos: " + companion.m_20183_());
        log("HomePos: " + homePos);

        // Both requests are made every tick before any branch; only a refused move aborts the
        // tick, while a refused hand use only disables the bed-seeking branch.
        boolean allowedToClick = requestUseHands(mob);
        boolean allowedToMove = requestMove(mob);

        log("allowedToClick: " + allowedToClick);
        log("allowedToMove: " + allowedToMove);
        if (!allowedToMove) return;

        // If sleeping, skip navigation. Possibly attempt reproduction each tick until it succeeds.
        if (companion.m_5803_()) {
            // One reproduction per night (sleeping) session.
            if (!hasReproducedThisNight) {
                // Rolled once per tick, so with 0.01 an attempt happens on about one tick in a
                // hundred; a failed attempt leaves the flag false and rolling continues.
                double chance = 0.01;
                if (companion.m_217043_().m_188500_() < chance) {
                    if (tryReproduce(companion)) {
                        hasReproducedThisNight = true;
                    }
                }
            }
            // Returning here means no navigation call is made while m_5803_ reports true.
            return;
        }



        // Now handle moving home
        if (companion.m_20183_().m_123314_(homePos, 6.0)) {
            log("Companion has arrived home.");
            if (shouldTrySleep && allowedToClick) {
                log("shouldTrySleep=true, searching for nearest unoccupied bed...");

                // Refresh the list of home beds
                companion.updateHomeBedPositions(companion.m_9236_());
                // Uses the list just rebuilt, so beds added or removed since the last tick are
                // taken into account; with no free bed the tick simply ends.
                BlockPos bedToUse = findFirstBestBed(companion);
                log("bedToUse: " + bedToUse);

                if (bedToUse == null) return;

                log("Moving to bedToUse at: " + bedToUse);
                // Reissued every tick while home, aimed at the bed block's integer corner
                // coordinates.
                navigation.m_26519_(
                        bedToUse.m_123341_(),
                        bedToUse.m_123342_(),
                        bedToUse.m_123343_(),
                        speed
                );

                // Squared distance, so 9.0 means within 3 blocks; a bed 2 blocks away gives 4.0
                // and is used.
                double distSqr = bedToUse.m_123331_(companion.m_20097_());
                if (distSqr < 9.0) {
                    BlockState selectedBedState = companion.m_9236_().m_8055_(bedToUse);
                    // Reads the occupied property again right before m_5802_ and returns without
                    // it if the bed is taken.
                    if (selectedBedState.m_61143_(BedBlock.f_49441_)) {
                        return; // occupied
                    }
                    companion.m_5802_(bedToUse);
                }
            } else {
                log("shouldTrySleep=false, companion is just staying at home.");
                navigation.m_26573_();
            }
        } else if (path != null) {
            log("Navigating to home...");
            navigation.m_26536_(path, speed);
        } else if (homePos != null) {
            log("No path found. Moving directly to home position.");
            // Adds 0.5 on x and z to aim at the centre of the home block.
            navigation.m_26519_(
                    homePos.m_123341_() + 0.5,
                    homePos.m_123342_(),
                    homePos.m_123343_() + 0.5,
                    speed
            );
        }
    }

    /**
     * Returns the first entry, in list order and regardless of distance, that is a BedBlock, is
     * the HEAD part and is not occupied; a null list, an empty list or no match all give null.
     */
    private BlockPos findFirstBestBed(CompanionPlayer companion) {
        if (companion.getHomeBedPositions() == null) {
            log("getHomeBedPositions is null.");
            return null;
        }

        if (companion.getHomeBedPositions().isEmpty()) {
            log("getHomeBedPositions is empty.");
            return null;
        }

        log("companion.getHomeBedPositions() not null or empty");
        BlockPos bestBed = null;
        BlockPos companionPos = companion.m_20183_();
        List<BlockPos> listAllHomeBeds = companion.getHomeBedPositions();
        log("listAllHomeBeds: " + listAllHomeBeds);

        log("Checking beds: " + listAllHomeBeds.size());

        for (BlockPos bedPos : listAllHomeBeds) {
            BlockState selectedBedState = companion.m_9236_().m_8055_(bedPos);
            log("Checking bed at " + bedPos + " - Block: " + selectedBedState.m_60734_());

            if (!(selectedBedState.m_60734_() instanceof BedBlock)) {
                log("Not a bed block. Skipping.");
                continue;
            }

            // Only the head half qualifies, so a bed listed by both of its halves yields one
            // candidate.
            if (selectedBedState.m_61143_(BedBlock.f_49440_) != BedPart.HEAD) {
                log("Not head part of bed. Skipping.");
                continue;
            }

            // Check occupancy
            boolean occupied = selectedBedState.m_61143_(BedBlock.f_49441_);
            if (!occupied) {
                bestBed = bedPos;
                break;
            } else {
                log("Bed is occupied. Skipping.");
            }
        }


        if (bestBed != null) {
            log("Closest valid bed found at: " + bestBed);
        } else {
            log("No valid beds found.");
        }

        return bestBed;
    }


    /**
     * Each check that fails returns false before any state changes: the bed count must exceed the
     * family count, a spouse UUID must be set, an entity with that UUID must be within 5 blocks,
     * and both parents must be below their child limits. The new UUID is added to both parents and
     * both family counts rise by one only after all of these pass.
     */
    private boolean tryReproduce(CompanionPlayer companion) {
        int numBeds    = companion.getHomeBedPositions().size();
        int familyCount = companion.getFamilyMembers();
        // With 3 beds and 2 family members this passes and leaves 3 members, so later attempts
        // fail here until another bed is listed.
        if (numBeds <= familyCount) {
            log("Not enough beds for a new family member.");
            return false;
        }

        UUID spouseUUID = companion.getSpouse();
        if (spouseUUID == null) {
            log("No spouse set, cannot reproduce.");
            return false;
        }

        // Check spouse is nearby / within 5 blocks
        List<Entity> nearbyEntities = companion.m_9236_().m_6249_(
                companion,
                companion.m_20191_().m_82400_(5.0),
                e -> e.m_20148_().equals(spouseUUID)
        );
        if (nearbyEntities.isEmpty()) {
            log("Spouse is not nearby, cannot reproduce.");
            return false;
        }

        // Get spouse (should be the Mob found in nearbyEntities)
        CompanionPlayer spouse = companion.getSpouseEntity();

        // Check child limit
        if (companion.getCurrentChildren() >= companion.getMaxChildren()) {
            log("Companion has reached max children limit.");
            return false;
        }
        // The spouse checked here comes from getSpouseEntity, not from the nearby search, so its
        // limits are read from whatever that method returns.
        if (spouse.getCurrentChildren() >= spouse.getMaxChildren()) {
            log("Spouse has reached max children limit.");
            return false;
        }

        // Update UUID data
        UUID newChildUUID = UUID.randomUUID();
        // The same UUID is stored on both parents and set on the child below, which ties the three
        // together.
        companion.addChild(newChildUUID);
        companion.setFamilyMembers(familyCount + 1);

        spouse.addChild(newChildUUID);
        spouse.setFamilyMembers(spouse.getFamilyMembers() + 1);

        // Create a baby companion
        CompanionPlayer child = new CompanionPlayer(
                EntityTypeRegistry.COMPANION_PLAYER.get(),
                companion.m_9236_()
        );
        // Use the built-in method to set the UUID
        child.m_20084_(newChildUUID);
        child.m_6593_(Component.m_237113_("Baby of " + companion.m_7755_().getString()));
        child.m_146762_(-24000);

        // Copy settings from parent
        if (companion.getLordHallPos() != null) {
            child.setLordHallPos(companion.getLordHallPos());
        }
        if (companion.getOwnerUuid() != null) {
            child.setOwnerUuid(companion.getOwnerUuid());
        }
        if (companion.getHomePlot() != null) {
            child.setHomePlot(companion.getHomePlot());
            // The child's bed list is built from the copied home plot using the parent's level.
            child.updateHomeBedPositions(companion.m_9236_());
        }
        if (companion.getHomePos() != null) {
            child.setHomePos(companion.getHomePos());
        }

        // Position the baby
        BlockPos parentPos = companion.m_20183_();
        // The offsets on x and z come from m_188503_(3) minus 1 each, placing the child beside the
        // parent's block rather than on it.
        BlockPos spawnPos = parentPos.m_7918_(
                (companion.m_217043_().m_188503_(3) - 1),
                0,
                (companion.m_217043_().m_188503_(3) - 1)
        );
        // Height comes from the MOTION_BLOCKING_NO_LEAVES heightmap at the offset column, so the
        // parent's own y is not used.
        int y = companion.m_9236_().m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawnPos.m_123341_(),
                spawnPos.m_123343_()
        );
        child.m_6034_(
                spawnPos.m_123341_() + 0.5,
                y,
                spawnPos.m_123343_() + 0.5
        );

        // Add to level
        if (companion.m_9236_() instanceof ServerLevel serverLevel) {
            // Only a ServerLevel receives the child; on other levels the parents' child lists and
            // counts are still updated and true is still returned.
            serverLevel.m_7967_(child);
            log("New baby companion spawned at " + spawnPos + " with UUID: " + newChildUUID);
        }

        log("Reproduction successful! New child added with UUID: " + newChildUUID);
        return true;
    }


}
