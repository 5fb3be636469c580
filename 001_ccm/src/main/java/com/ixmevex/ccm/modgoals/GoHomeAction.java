/*
 * Drives a CompanionPlayer back to its stored home position. Once it is near home, it can also
 * walk to a free bed there, and while m_5803_ is true it may produce a child. shouldStart caches
 * homePos and a path. tick reuses that path, falls back to moving straight at home, and picks a
 * bed through findFirstBestBed. tryReproduce checks beds, spouse proximity and the child limits of
 * both partners, then records the child on each parent and spawns it beside this one. A
 * per-instance flag allows at most one successful child between resets in start.
 */
package com.ixmevex.ccm.modgoals;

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

	private BlockPos homePos;
	private Path path;
	/**
	 * When false, reaching home only halts navigation; when true, tick also looks for a bed, but
	 * only while requestUseHands allows it.
	 */
	public boolean shouldTrySleep = false;
	private double speed = 0.6D;
	/**
	 * Set after a successful tryReproduce and cleared only by start when m_5803_ is false, so this
	 * goal instance produces at most one child per such stretch.
	 */
	private boolean hasReproducedThisNight = false;
	private static final boolean DEBUG = false;
	/**
	 * Prints through printf with a trailing newline; with DEBUG false nothing is printed, though
	 * callers still build their message strings first.
	 */
	private static void log(String fmt, Object... args) { if (DEBUG) System.out.printf((fmt) + "%n", args); }

	public GoHomeAction(int priority, double speed, boolean shouldTrySleep) {
		super(priority);
		this.speed = speed;
		this.shouldTrySleep = shouldTrySleep;

	}

	@Override
	public boolean shouldStart(Mob mob) {

		if (mob instanceof CompanionPlayer) {
			CompanionPlayer companion = (CompanionPlayer) mob;
			// homePos is re-read from the companion on every check, so a changed or cleared home
			// takes effect here; a null home keeps the goal from starting.
			this.homePos = companion.getHomePos();
			if (homePos == null)
				return false;

			// Already within 2 of home, so there is nothing for this goal to do.
			if (companion.m_20183_().m_123314_(homePos, 2D))
				return false;

			GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();
			// The path is built once here and reused by tick; a null result means no route was
			// found, and the goal does not start.
			this.path = navigation.m_7864_(homePos, 0);
			return this.path != null;
		}
		return false;
	}

	@Override
	public boolean shouldContinue(Mob mob) {

		if (mob instanceof CompanionPlayer) {
			CompanionPlayer companion = (CompanionPlayer) mob;
			if (this.homePos == null)
				return false;
			GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();
			// The goal ends when the current navigation finishes or when the companion gets within
			// 2 of home, whichever comes first.
			boolean notDone = !navigation.m_26571_();
			boolean farFromHome = !companion.m_20183_().m_123314_(this.homePos, 2D);
			return notDone && farFromHome;
		}
		return false;
	}

	@Override
	public void start(Mob mob) {
		if (mob instanceof CompanionPlayer) {
			CompanionPlayer companion = (CompanionPlayer) mob;
			// Starting while m_5803_ is false opens a new stretch in which one more child may be
			// produced.
			if (!companion.m_5803_()) {
				this.hasReproducedThisNight = false;
			}
		}
	}

	@Override
	public void stop(Mob mob) {
		if (mob instanceof CompanionPlayer) {
			CompanionPlayer companion = (CompanionPlayer) mob;
	        GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();
			// Halts this goal's navigation, the same call tick makes when the companion simply
			// stays at home.
			navigation.m_26573_();
		}
	}

	@Override
	public void tick(Mob mob) {
		if (mob instanceof CompanionPlayer) {
			CompanionPlayer companion = (CompanionPlayer) mob;
			GroundPathNavigation navigation = (GroundPathNavigation) companion.m_21573_();

			log("Tick - Current Pos: " + companion.m_20183_());
			log("HomePos: " + this.homePos);

			// Both permissions are asked on every tick. A refused move returns before anything
			// else, while a refused hand use only skips bed handling.
			boolean allowedToClick = this.requestUseHands(mob);
			boolean allowedToMove = this.requestMove(mob);

			log("allowedToClick: " + allowedToClick);
			log("allowedToMove: " + allowedToMove);

			if (!allowedToMove) {
				return;
			}

			// While m_5803_ is true the companion never moves. Each such tick has a 0.01 chance of
			// trying to reproduce, about one attempt per 100 ticks, until one attempt succeeds.
			if (companion.m_5803_()) {
				if (!this.hasReproducedThisNight) {
					double chance = 0.01D;
					if (companion.m_217043_().m_188500_() < chance) {
						if (tryReproduce(companion)) {
							this.hasReproducedThisNight = true;
						}
					}
				}
				return;
			}

			// The 6 radius is wider than the 2 used by shouldStart and shouldContinue, so this
			// branch runs while the goal is still active and the companion is closing in.
			if (companion.m_20183_().m_123314_(homePos, 6D)) {
				log("Companion has arrived home.");

				if (shouldTrySleep && allowedToClick) {
				    
				    log("shouldTrySleep=true, searching for nearest unoccupied bed...");

				    // Bed positions are refreshed on every tick before the search.
				    companion.updateHomeBedPositions(companion.m_9236_());
				    
				    BlockPos bedToUse = findFirstBestBed(companion);
				    log("bedToUse: " + bedToUse);
				    
				    if (bedToUse == null) return;
				    
				    log("Moving to bedToUse at: " + bedToUse);
				    // Movement toward the bed is re-issued each tick; the bed is only claimed once
				    // the companion is close enough.
				    navigation.m_26519_(bedToUse.m_123341_(), bedToUse.m_123342_(), bedToUse.m_123343_(), this.speed); 

					BlockState selectedBedState;
					// distSqr below 9 means within 3 blocks. For example, offsets of (2,0,2) give
					// 8 and qualify, while (3,0,0) gives 9 and does not.
					double distSqr = bedToUse.m_123331_(companion.m_20097_());
					if (distSqr < 9D) {
						selectedBedState = companion.m_9236_().m_8055_(bedToUse);

						if (selectedBedState.m_61143_(BedBlock.f_49441_)) {
							return;
						}

						// Only reached for an unoccupied bed within 3 blocks.
						companion.m_5802_(bedToUse);
					}
				} else {
					log("shouldTrySleep=false, companion is just staying at home.");
					navigation.m_26573_();
				}
			} else {
				// Follows the path cached by shouldStart; if no path is held, the direct move aims
				// at the block centre, adding 0.5 on x and z.
				if (this.path != null) {
					log("Navigating to home...");
					navigation.m_26536_(this.path, this.speed);
				} else if (this.homePos != null) {
					log("No path found. Moving directly to home position.");
					navigation.m_26519_(homePos.m_123341_() + 0.5D, homePos.m_123342_(), homePos.m_123343_() + 0.5D,
							this.speed);
				}
			}
		}
	}

	/**
	 * Returns the first list entry whose block is a BedBlock head part that is not occupied, taken
	 * in list order with no distance comparison. Returns null if the list is null or empty or no
	 * entry qualifies. Foot halves are skipped, so each bed is judged once, by its head position.
	 */
	private BlockPos findFirstBestBed(CompanionPlayer companion) {
		if (companion.getHomeBedPositions() == null) {
			log("getHomeBedPositions is null.");
			return null;
		} else if (companion.getHomeBedPositions().isEmpty()) {
			log("getHomeBedPositions is empty.");
			return null;
		} else {
			log("companion.getHomeBedPositions() not null or empty");
		}

		BlockPos bestBed = null;

		BlockPos companionPosition = companion.m_20183_();
		List<BlockPos> listAllHomeBeds = companion.getHomeBedPositions();
		log("listAllHomeBeds: " + listAllHomeBeds);
		log("Checking beds: " + listAllHomeBeds.size());

		BlockState selectedBedState;
		for (BlockPos bedPos : listAllHomeBeds) {
			selectedBedState = companion.m_9236_().m_8055_(bedPos);
			log("Checking bed at " + bedPos + " - Block: " + selectedBedState.m_60734_());
			if (!(selectedBedState.m_60734_() instanceof BedBlock)) {
				log("Not a bed block. Skipping.");
				continue;
			}
			if (selectedBedState.m_61143_(BedBlock.f_49440_) != BedPart.HEAD) {
				log("Not head part of bed. Skipping.");
				continue;
			}

			if (!selectedBedState.m_61143_(BedBlock.f_49441_)) {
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

	private boolean tryReproduce(CompanionPlayer companion) {
		// Needs more beds than family members: 3 beds with 2 members pass, while 2 beds with 2
		// members do not.
		int numBeds = companion.getHomeBedPositions().size();
		int familyCount = companion.getFamilyMembers();

		if (numBeds <= familyCount) {
			log("Not enough beds for a new family member.");
			return false;
		}

		UUID spouseUUID = companion.getSpouse();
		if (spouseUUID == null) {
			log("No spouse set, cannot reproduce.");
			return false;
		}

		// The spouse counts as nearby only if an entity whose m_20148_ equals spouseUUID lies in
		// the box m_82400_(5.0D) builds from the companion's m_20191_.
		List<Entity> nearbyEntities = companion.m_9236_().m_6249_(companion,
				companion.m_20191_().m_82400_(5.0D),
				entity -> entity.m_20148_().equals(spouseUUID));

		if (nearbyEntities.isEmpty()) {
			log("Spouse is not nearby, cannot reproduce.");
			return false;
		}

		// The spouse object comes from getSpouseEntity, not from the nearby entity found above.
		CompanionPlayer spouse = companion.getSpouseEntity();

		// Both partners must be under their own child limit. These checks run before anything is
		// recorded, so a refusal leaves both parents unchanged.
		if (companion.getCurrentChildren() >= companion.getMaxChildren()) {
			log("Companion has reached max children limit.");
			return false;
		}
		if (spouse.getCurrentChildren() >= spouse.getMaxChildren()) {
			log("Spouse has reached max children limit.");
			return false;
		}

		UUID newChildUUID = UUID.randomUUID();

		// The same UUID is stored on both parents and given to the spawned child through m_20084_,
		// tying the family records to that entity.
		companion.addChild(newChildUUID);
		companion.setFamilyMembers(familyCount + 1);

		spouse.addChild(newChildUUID);
		spouse.setFamilyMembers(spouse.getFamilyMembers() + 1);

		// The child copies lord hall, owner, home plot and home position from this companion, but
		// only where they are set. Its beds are refreshed only when a home plot was copied.
		CompanionPlayer child = new CompanionPlayer(EntityTypeRegistry.COMPANION_PLAYER.get(), companion.m_9236_());

		child.m_20084_(newChildUUID);

		child.m_6593_(Component.m_237113_("Baby of " + companion.m_7755_().getString()));
		child.m_146762_(-24000); // Simulate baby

		if (companion.getLordHallPos() != null) {
			child.setLordHallPos(companion.getLordHallPos());
		}

		if (companion.getOwnerUuid() != null) {
			child.setOwnerUuid(companion.getOwnerUuid());
		}

		if (companion.getHomePlot() != null) {
			child.setHomePlot(companion.getHomePlot());
			child.updateHomeBedPositions(companion.m_9236_());
		}

		if (companion.getHomePos() != null) {
			child.setHomePos(companion.getHomePos());
		}

		BlockPos parentPos = companion.m_20183_();
		// Each horizontal offset is m_188503_(3) - 1, so if that call yields 0, 1 or 2 the child
		// lands within one block of the parent on x and z. Its height is what m_6924_ reports for
		// that column.
		BlockPos spawnPos = parentPos.m_7918_(
				companion.m_217043_().m_188503_(3) - 1,
				0,
				companion.m_217043_().m_188503_(3) - 1);

		int y = companion.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnPos.m_123341_(),
				spawnPos.m_123343_());
		child.m_6034_(spawnPos.m_123341_() + 0.5D, y, spawnPos.m_123343_() + 0.5D);

		// The child is added through m_7967_ only on a ServerLevel; the parent records above are
		// made either way.
		if (companion.m_9236_() instanceof ServerLevel serverLevel) {
			serverLevel.m_7967_(child);
			log("New baby companion spawned at " + spawnPos + " with UUID: " + newChildUUID);
		}

		log("Reproduction successful! New child added with UUID: " + newChildUUID);
		return true;
	}

}
