/*
 * Runs a companion's patrol: it picks one of the companion's patrol spots at random, walks there,
 * lingers a random time, then picks another spot. On arrival it also scans for a shared battle
 * target and fights it, with a bow or crossbow when one is held and in melee otherwise.
 * shouldStart picks the spot and may pull a distant companion to within 100 blocks of it. start
 * caches the attack handler and navigator, and tick then does nothing unless both are present. The
 * fields carry the patrol state from tick to tick, and stop leaves the chosen spot in place so a
 * restart resumes it.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionAttackHandler;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.NavigationGoal;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.levelgen.Heightmap;

public class PatrolAction extends PrioritizedGoal implements NavigationGoal {
	private final double speed;
	/**
	 * Set in shouldStart or after a stay ends, and never cleared by stop, so a restarted goal
	 * keeps heading to the same spot.
	 */
	private BlockPos targetPatrolSpot = null;
	private int chillTime = 0;
	/**
	 * Set when a fresh spot is drawn and cleared on arrival, so a stay ending in the arrival
	 * branch draws at most one new spot.
	 */
	private boolean hasGenRandomTarget = false;
	private boolean arrivedAtTarget = false;

	private final double maxArrivalSpreadHangout = 5.0; // Max spread distance
	private double timeToStay = 100.0; // Randomized Time they stay before moving again
	private static final double SPOUSE_CHANCE_PER_SECOND = 1.0; // chance per second (0..1)

	// Attack Vars
	CompanionAttackHandler attackHandler = null;
	SmartNavigator smartNavigator = null;
	private long lastAttackTick = -1;
	/**
	 * Counts only ticks spent arrived, and lastAttackTick is compared against it, not against
	 * world time.
	 */
	int currentTick = 0;

	private static final boolean DEBUG = false;
	private static final double SCAN_RADIUS = 30;

	private static void log(String fmt, Object... args) {
		if (DEBUG) {
			String txt = args.length > 0 ? String.format(fmt, args) : fmt;
			System.out.println("[PatrolAction] " + txt);
		}
	}

	public PatrolAction(int priority, double speed) {
		super(priority);
		this.speed = speed;
	}

	@Override
	public boolean shouldStart(Mob mob) {
		if (mob instanceof CompanionPlayer companion) {
			List<BlockPos> patrolSpots = companion.getPatrolSpots();
			if (patrolSpots.isEmpty()) {
				return false;
			}
			if (targetPatrolSpot == null) {
				// A uniform random index, e.g. 3 spots give index 0, 1 or 2.
				targetPatrolSpot = patrolSpots.get(mob.m_217043_().m_188503_(patrolSpots.size()));
				hasGenRandomTarget = true;
			}

			// This runs on every evaluation, not only once, so a companion that drifts more than
			// 100 blocks away is moved back each time the goal is checked.
			teleportMobWithinRange(companion, targetPatrolSpot);

			log("Shouldstart IS true for: " + companion.m_7770_());
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldContinue(Mob mob) {
		if (!(mob instanceof CompanionPlayer companion))
			return false;
		if (targetPatrolSpot == null || companion.getPatrolSpots().isEmpty())
			return false;

		log("shouldContinue true: " + mob.m_7755_());
		return true;
	}

	@Override
	public void start(Mob mob) {
		log("Start called. targetPatrolSpot: " + targetPatrolSpot);
		if (!(mob instanceof CompanionPlayer companion))
			return;
		if (targetPatrolSpot == null)
			return;

		attackHandler = companion.getAttackHandler();
		smartNavigator = companion.getSmartNavigator();
		// If either helper is missing, the chill counters are not reset and tick returns early
		// until a later start finds both.
		if (attackHandler == null || smartNavigator == null)
			return;

		chillTime = 0;
		arrivedAtTarget = false;
		timeToStay = 100.0;
	}

	@Override
	public void tick(Mob mob) {
		if (!(mob instanceof CompanionPlayer companion))
			return;
		if (targetPatrolSpot == null)
			return;

		if (attackHandler == null || smartNavigator == null)
			return;

		if (arrivedAtTarget) {
			// The scan only runs after arrival, so a companion that is still walking ignores
			// enemies here.
			LivingEntity target = BattleScanManager.getSharedScanResult(companion, null, (int) SCAN_RADIUS);
			boolean eyesPreoccupied = (target != null); // Start preoccupied if target exists

			if (companion.m_21206_().m_41720_() instanceof ShieldItem) {
				if (!companion.m_6117_()) {
					companion.m_6672_(InteractionHand.OFF_HAND); // Raise the offhand shield
				}
			} else if (companion.m_6117_()) {
				companion.m_5810_();
			}

			// Attack behavior
			currentTick++;
			if (target != null) {
				companion.setAllowedToReact(false);
				mob.m_6710_(target);
				double dist = companion.m_20270_(target);

				if (mob.m_21205_().m_41720_() instanceof BowItem
						|| mob.m_21205_().m_41720_() instanceof CrossbowItem) {
					if (dist <= SCAN_RADIUS && companion.isAllowedToFire()) {
						attackHandler.doRangedAttack(companion);
						if (attackHandler.justAttackedEnemy) {
							mob.m_21573_().m_26573_();
							lastAttackTick = currentTick;
						}
					}
				} else {
					// Melee waits until the target is within 3 blocks; ranged fire is allowed
					// anywhere inside the 30-block scan radius.
					if (dist <= 3.0D) {
						attackHandler.doMeleeAttack(companion);
						if (attackHandler.justAttackedEnemy) {
							mob.m_21573_().m_26573_();
							lastAttackTick = currentTick;
						}
					}
				}

				// Within 10 ticks of a hit the companion keeps facing the target and skips
				// movement. lastAttackTick starts at -1, so if no hit has landed yet, the first
				// nine counted ticks (currentTick - (-1) from 2 to 10) also pass this test.
				boolean justAttacked = (currentTick - lastAttackTick) <= 10;
				if (justAttacked) {
					double dx = target.m_20185_() - companion.m_20185_();
					double dz = target.m_20189_() - companion.m_20189_();
					// With atan2(-dx, dz), a target straight along +Z gives yaw 0 and one along +X
					// gives -90 degrees.
					companion.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
					companion.m_5616_(companion.m_146908_());
					eyesPreoccupied = true;
					// Returning here skips travelTo and the chillTime increment, so stays stretch
					// while combat is active.
					return;
				}
			}
		}

		smartNavigator.travelTo(companion, targetPatrolSpot.m_252807_(), 0);

		double distanceSq = companion.m_20183_().m_203193_(targetPatrolSpot.m_252807_());

		if (!arrivedAtTarget) {
			if (companion.m_21206_().m_41720_() instanceof ShieldItem) {
				if (companion.m_6117_()) {
					companion.m_5810_();
				}
			}

			// The squared distance is compared with 16, so arrival means within 4 blocks of the
			// spot's centre.
			if (distanceSq > 4 * 4) {
				// The random-offset move is only issued when the shared move request is granted.
				if (PrioritizedGoal.requestMove(mob)) {
					moveToWithSpreadIfIdle(companion, targetPatrolSpot, maxArrivalSpreadHangout,
							SmartNavigator.getPerSecondSpeed(mob));
				}
			} else {
				arrivedAtTarget = true;
				hasGenRandomTarget = false;
				// With 4 patrol spots the stay is drawn from 0 to 999 ticks, so more spots give
				// shorter stays.
				timeToStay = (new Random()).nextInt(4000 / (companion.getPatrolSpots().size()));
				log("Arrived at hangout. Started chilling.");
				log("Will chill for (ticks): " + timeToStay);
				log("Will chill for (seconds): " + timeToStay / 20);
			}
		} else {

			// 400 is 20 squared: past 20 blocks the companion counts as not arrived and walks
			// back, and chillTime keeps its value.
			if (distanceSq > 400) {
				log("Strayed too far from targetPatrolSpot");
				arrivedAtTarget = false;
			}

			// A new spot is drawn here and may be the same spot again, since the draw does not
			// exclude the current one.
			if (chillTime > timeToStay && !hasGenRandomTarget) {
				List<BlockPos> patrolSpots = companion.getPatrolSpots();
				targetPatrolSpot = patrolSpots.get(mob.m_217043_().m_188503_(patrolSpots.size()));
				hasGenRandomTarget = true;
				arrivedAtTarget = false;
				chillTime = 0;
				log("Stayed too long. Moving to next. targetPatrolSpot: " + targetPatrolSpot);
			}

			if (chillTime % 20 == 0) {
				log("chillTime (sec): " + chillTime / 20);
			}
			chillTime++;
		}
	}

	@Override
	public void stop(Mob mob) {
		if (!(mob instanceof CompanionPlayer))
			return;
		// Stop everything when goal is no longer active
		mob.m_21573_().m_26573_();
		log("Stop was called.");
	}

	public static void teleportMobWithinRange(Mob mob, BlockPos targetPatrolSpot) {
		// Compute the distance vector from the mob's current position to the block
		// position.
		double dx = mob.m_20185_() - (targetPatrolSpot.m_123341_() + 0.5);
		double dy = mob.m_20186_() - targetPatrolSpot.m_123342_();
		double dz = mob.m_20189_() - (targetPatrolSpot.m_123343_() + 0.5);
		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

		// If the distance is greater than 100 blocks, clamp the mob's position.
		if (dist > 100) {
			// For example, a mob 300 blocks out gives scale 1/3, which puts it exactly 100 blocks
			// from the spot along the same line.
			double scale = 100 / dist;
			// Teleport the mob to a position exactly 100 blocks away along the same
			// direction.
			double newX = targetPatrolSpot.m_123341_() + 0.5 + dx * scale;
			double newY = targetPatrolSpot.m_123342_() + dy * scale;
			double newZ = targetPatrolSpot.m_123343_() + 0.5 + dz * scale;

			// Use the world's heightmap (Heightmap.Types.MOTION_BLOCKING will generally
			// give you the top solid surface)
			ServerLevel level = (ServerLevel) mob.m_9236_();
			BlockPos teleportPos = new BlockPos((int) Math.round(newX), (int) Math.round(newY), (int) Math.round(newZ));
			// The heightmap lookup uses only the rounded X and Z, so newY matters only through
			// rounding and the surface height replaces it.
			int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, teleportPos.m_123341_(),
					teleportPos.m_123343_());
			// Adjust newY to be the surface (you may want to add an offset, e.g., +1.0 for
			// an entity's feet)

			mob.m_6021_(newX, surfaceY, newZ);
		}
	}

	public static void moveToWithSpreadIfIdle(Mob mob, BlockPos target, double maxArrivalSpread, double speed) {
		// Acts only when the first navigation check passes, so an ongoing path is never
		// overwritten.
		if (mob.m_21573_().m_26571_()) {
			Random random = new Random();
			// Each offset falls in [-spread, spread), e.g. [-5, 5) with the 5.0 used by tick,
			// which scatters companions around the spot instead of stacking them.
			double offsetX = random.nextDouble() * 2 * maxArrivalSpread - maxArrivalSpread;
			double offsetZ = random.nextDouble() * 2 * maxArrivalSpread - maxArrivalSpread;

			mob.m_21573_().m_26519_(target.m_123341_() + 0.5 + offsetX, target.m_123342_(),
					target.m_123343_() + 0.5 + offsetZ, SmartNavigator.getPerSecondSpeed(mob));
			log("Tried moving towards-- ");
			log("Tried moving X: " + target.m_123341_() + 0.5 + offsetX);
			log("Tried moving Y: " + target.m_123342_());
			log("Tried moving Z: " + target.m_123343_() + 0.5 + offsetZ);
		}
	}

	/**
	 * Only runs when the companion has no spouse and the check on the first line passes, and it
	 * looks only at unmarried companions within 5 blocks. Both sides get each other's UUID in one
	 * step.
	 */
	public boolean tryAssignSpouse(CompanionPlayer companion, int chillTime) {
		if (companion.getSpouse() != null)
			return false;
		if (companion.m_6162_())
			return false;

		// Check for nearby unmarried companions
		List<CompanionPlayer> nearbyCompanions = companion.m_9236_().m_6443_(
				CompanionPlayer.class,
				companion.m_20191_().m_82400_(5.0),
				other -> other != companion && other.getSpouse() == null);

		if (nearbyCompanions.isEmpty())
			return false;

		// chillTime must be a multiple of 20, so at 20 ticks per second the roll happens at most
		// once a second.
		if (chillTime % 20 == 0) { // Apply chance only once per second
			CompanionPlayer candidate = nearbyCompanions
					.get(companion.m_217043_().m_188503_(nearbyCompanions.size()));
			// The roll draws from [0, 1), so a chance of 1.0 always passes.
			if (companion.m_217043_().m_188500_() < SPOUSE_CHANCE_PER_SECOND) {
				// Marry them both
				companion.setSpouse(candidate.m_20148_());
				candidate.setSpouse(companion.m_20148_());
				System.out.println(
						"Spouse assigned between " + companion.m_7755_().getString() + " and "
								+ candidate.m_7755_().getString());

				// One copies the other's home if one has a home and the other doesn't
				if (companion.getHomePos() == null && candidate.getHomePos() != null) {
					companion.setHomePlot(candidate.getHomePlot());
					companion.setHomePos(candidate.getHomePos());
					companion.updateHomeBedPositions(companion.m_9236_());
				} else if (candidate.getHomePos() == null && companion.getHomePos() != null) {
					candidate.setHomePlot(companion.getHomePlot());
					candidate.setHomePos(companion.getHomePos());
					candidate.updateHomeBedPositions(candidate.m_9236_());
				} else if (companion.getHomePos() != null && candidate.getHomePos() != null) {
					// Both have homes - prioritize the one with smaller UUID to stay
					if (companion.m_20148_().compareTo(candidate.m_20148_()) < 0) {
						candidate.setHomePlot(companion.getHomePlot());
						candidate.setHomePos(companion.getHomePos());
						candidate.updateHomeBedPositions(candidate.m_9236_());
					} else {
						companion.setHomePlot(candidate.getHomePlot());
						companion.setHomePos(candidate.getHomePos());
						companion.updateHomeBedPositions(companion.m_9236_());
					}
				}

				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unused")
	private Monster findNearestMonster(Mob mob) {
		List<Monster> monsters = mob.m_9236_().m_45976_(Monster.class, mob.m_20191_().m_82400_(SCAN_RADIUS));
		if (monsters.isEmpty()) {
			return null;
		}
		// Sorting by squared distance gives the same order as true distance, and the nearest
		// monster ends up at index 0.
		monsters.sort(Comparator.comparingDouble(m -> m.m_20280_((Mob) mob)));
		return monsters.get(0);
	}
}
