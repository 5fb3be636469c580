package com.ixmevex.ccm.companion;

import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SmartNavigator {

	// Toggle to show sampled paths for debugging.
    public static boolean SHOW_COMPANION_PATHS = false;
    // Enable debug logging
	private static final boolean ENABLE_DEBUG_LOG = false;
	private void log(String fmt, Object... args) {
		if (ENABLE_DEBUG_LOG) {
			System.out.printf("[SmartNavigator] " + fmt + "%n", args);
		}
	}
    // Entity this is attached to
    private final Mob mob;
    // Server world mob is in
    private final ServerLevel world;
    // Baseline travel speed
    private final double speed;

    /**
     * Requires a ServerLevel. Any other level throws IllegalArgumentException after the mob field
     * is set.
     */
    public SmartNavigator(Mob mob, double speed) {
      	// Ensure entity is in a server world before navigator is created
        this.mob = mob;
        if (mob.m_9236_() instanceof ServerLevel server) {
 			this.world = server;
			this.speed = speed;
		} else {
			// Fail loudly so creation problems are visible
			System.out.println("[SmartNavigator] Error, could not create new SmartNavigator!\n");
			throw new IllegalArgumentException("[SmartNavigator] Reason: World must be a ServerLevel");
		}
	}

	/**
	 * Tick housekeeping for the navigator:
	 *  - advance door-closure timers,
	 *  - continue incremental waypoint validation.
	 */
    public void tick() {
		handleDoorClosureTimers();
		tickWaypointValidation();
    }

    private int stuckTicks = 0;
	private boolean getUnstuckMode = false;
	private BlockPos unstuckStartPos = null;
	private int timerUnstuckMode = 0;
	private ArrayList<BlockPos> waypoints = new ArrayList<>();
    /**
     * Index 0 of waypoints is always the start position added by createWaypoints, so the first
     * real target is index 1.
     */
    public int currentNodeIdx = 1;

    public ArrayList<BlockPos> getWaypoints() {
    	return waypoints;
	}

    private boolean initLongTravel = false;
    private int ticksSinceWater = 0;
	boolean testedRoadTravel = false;
	private boolean inRoadTravel = false;

	private Town.RoadSnapResult startSnap = null;
	private Town.RoadSnapResult endSnap = null;

	// Waypoint validation state (incremental, performed across ticks)
	private int validationIndex = 0;
	private boolean validationInProgress = false;
	private CompanionPlayer validationCompanion = null;

	// Last known target position; used to detect target movement so we can cancel
	// in-progress road navigation and re-evaluate the route.
	private Vec3 lastKnownTarget = null;
	private static final double TARGET_MOVED_THRESHOLD_SQ = 1.0; // blocks^2

	// Set once the navigator is close to the target; disables road and unstuck handling.
	private boolean arrivedNearPlayer = false;
	/**
	 * clearOldCommands sets this to false, so road travel becomes possible after the first clear
	 * unless disallowRoadTravel(true) is called again.
	 */
	private boolean disallowRoadTravel = true; // Road travel is off by default

	// Squared distance (blocks) used to decide "arrived".
	private static final double ARRIVAL_DIST_SQ = 25.0;

	// Last target for short-distance travel to avoid re-issuing nav requests each tick.
	private Vec3 lastShortTravelTarget = null;
	private static final double SHORT_TRAVEL_REPLAN_SQ = 1.0; // 1 block squared

	// Tick counter, incremented once at the start of each `travelTo` call.
	private int currentTick = 0;

	/**
	 * Resets travel, road and stuck state and turns road travel on. lastKnownTarget, validation
	 * state and pending door closures are left as they are.
	 */
	public void clearOldCommands() {
		waypoints.clear();
		clearSampledPath();
		testedRoadTravel = false;
		inRoadTravel = false;
		startSnap = null;
		endSnap = null;
		currentNodeIdx = 1;
		lastShortTravelTarget = null;
		arrivedNearPlayer = false;
		disallowRoadTravel = false;
		stuckTicks = 0;
		getUnstuckMode = false;
		unstuckStartPos = null;
		timerUnstuckMode = 0;
		// Stop any existing pathing if mob is available
		if (mob instanceof Mob) {
			mob.m_21573_().m_26573_();
		}
	}

	/**
	 * Main travel entrypoint.
	 * This method coordinates several modes:
	 *  - short-distance direct movement (uses vanilla PathNavigation),
	 *  - long-distance waypoint-driven travel for far targets,
	 *  - road-based travel when possible (uses town road data),
	 *  - and an 'unstuck' mode to recover from getting blocked.
	 *
	 * Parameters:
	 * @param companion The companion performing movement.
	 * @param target    The world position to travel toward (usually player's position).
	 * @param buffer    Currently ignored in favour of local thresholds.
	 */
	public void travelTo(CompanionPlayer companion, Vec3 target, double buffer) {
		// Increment tick counter
		currentTick++;
		
		// Don't navigate while sleeping
		if (companion.m_5803_()) return;

		companion.setAllowedToReact(false); // Disable the companion from reacting while travelling
		
		// Set validation companion if not already set
		if (validationCompanion == null) {
			validationCompanion = companion;
		}

		// Determine if the entity is riding something. If riding and the mount is a Mob, use the mount's navigation
		boolean isRiding = companion.m_20159_() && companion.m_20202_() instanceof Mob;
		Mob movementMob = null;
		PathNavigation movementNav = null;
		Mob movementEntity;

		if (isRiding) {
			movementMob = (Mob) companion.m_20202_();
			movementNav = movementMob.m_21573_();
			movementEntity = movementMob; // the mount does the moving
		} else {
			movementNav = companion.m_21573_();
			movementEntity = companion;
		}
		double movementSpeed = getPerSecondSpeed(movementEntity);

		// No town at the target: treat as arrived near player
		Town town = TownData.get(world).getTownAt(BlockPos.m_274446_(target));
		// arrivedNearPlayer latches. Once true, it is only cleared by clearOldCommands or
		// disallowAdvancedTravel(false). While true, road travel and unstuck handling are skipped.
		if (town == null && !disallowRoadTravel) {
			arrivedNearPlayer = true;
		}
		if (disallowRoadTravel == false && arrivedNearPlayer == false && movementEntity.m_20238_(target) <= ARRIVAL_DIST_SQ) {
			arrivedNearPlayer = true;
		}
		if (!arrivedNearPlayer) {
			// If the target moved since we started road travel, abort and resume direct targeting
			if (lastKnownTarget != null && inRoadTravel) {
				double movedSq = target.m_82557_(lastKnownTarget);
				if (movedSq > TARGET_MOVED_THRESHOLD_SQ) {
					// Reset road travel state so we will re-evaluate road usage for the new target
					inRoadTravel = false;
					testedRoadTravel = false;
					currentRoadIndex = 0;
					roadPath = null;
					movementEntity.m_21573_().m_26573_();
					// Fall through to normal targeting logic below
				}
			}
		}
		// Update last known target for movement detection
		lastKnownTarget = target;

		// Let the mob open doors along its current path if enabled
		if (this.allowDoors && mob.m_21573_().m_26570_() != null && !mob.m_21573_().m_26570_().m_77392_()) {
			if (this.mob.f_19862_) this.findAndOpenDoorInFront(this.mob);
			this.sampleAheadAndOpenDoor(2.0, 4, this.mob);
		}
		double distanceSqrd = movementEntity.m_20238_(target);

		// Check if companion is stuck somewhere
		checkIfStuck();
		
		// If in cannot-find-path mode and we're not close enough, attempt movement corrections
		if (getUnstuckMode && !arrivedNearPlayer && !disallowRoadTravel) {
			timerUnstuckMode++;
			if (timerUnstuckMode > 2) {
				getUnstuckMode = false;
				timerUnstuckMode = 0;
				return;
			}

			if (unstuckStartPos == null) unstuckStartPos = mob.m_20097_();

			// Check if there's an object in front of the mob, and determine if it's jumpable
			BlockPos tooCloseBlock = mob.m_20183_().m_121945_(mob.m_6350_());
			boolean isObjectInFront = mob.m_9236_().m_8055_(tooCloseBlock).m_60795_() == false
					&& mob.m_9236_().m_8055_(tooCloseBlock.m_7494_()).m_60795_() == false; // 2 blocks tall
			boolean isInDeepWater = mob.m_20069_();

			// timerUnstuckMode has already been incremented, so the mode still ends after two
			// calls while in water.
			if (isInDeepWater) {
				// In water, no obstacle handling
				ticksSinceWater = 0;
				return;
			}

			// Tick up if not actively in water
			ticksSinceWater += 1;
			if (isObjectInFront && ticksSinceWater > 80) {
				tryCircleObject(movementNav, movementSpeed);
			} else if (isObjectInFront) {
				// Object is taller than one block, we need to go around
				tryCircleObject(movementNav, movementSpeed);
			} else {
				// Object is jumpable (1 block tall)
				// Check if we should jump (not jump into a hole)
				int holeDepth = 0;
				int maxCheckDepth = 3;
				BlockPos checkPos = tooCloseBlock.m_7495_();
				// Counts air blocks under the front block, up to 3. If y-1 and y-2 are air and y-3
				// is solid, holeDepth is 2 and the jump goes ahead.
				while (mob.m_9236_().m_8055_(checkPos.m_6625_(holeDepth)).m_60795_() && holeDepth < maxCheckDepth) {
					holeDepth++;
				}
				
				if (holeDepth < maxCheckDepth) {
					// No large hole ahead, safe to jump
					tryJumpObject(movementNav);
				}
			}

			if (unstuckStartPos == null) {
				// It's not stuck
				getUnstuckMode = false;
				timerUnstuckMode = 0;
				return;
			}

			// Distance is measured to the block centre; 1.5 blocks ends the mode.
			double distanceMoved = mob.m_20182_().m_82554_(unstuckStartPos.m_252807_());
			if (distanceMoved >= 1.5) { // We moved enough to consider it "not stuck"
				timerUnstuckMode = 0;
				getUnstuckMode = false;
				unstuckStartPos = null;
			}
			return;
		}

		// If road travel isn't disallowed, check for the possibility
		if (testedRoadTravel == false && arrivedNearPlayer == false && disallowRoadTravel == false) {
			boolean doesWorkOut = checkRoadTravelPossible(companion, target, movementSpeed);
			if (doesWorkOut) {
				log("Checked road travel!");
				return; // This func checks and if possible, attempt road travel
			}
		}
		
		// If road travel possible
		if (inRoadTravel && arrivedNearPlayer == false && disallowRoadTravel == false) {
			// Do road travel
			log("Contents of roadpath: " + roadPath.toString());
			doRoadTravel(companion, target, startSnap, endSnap, movementSpeed);
			log("Did road travel!");
			return;
		}
		
		// SHORT DISTANCE LOGIC
		if (distanceSqrd < 100*100 + 1) {
			// Ensure validation companion is set for other methods
			if (validationCompanion != null) validationCompanion = companion;
			doShortDistanceTravel(movementNav, target, distanceSqrd, buffer, movementSpeed, movementEntity);
		}
		// LONGER DISTANCE LOGIC
		else {
			// Ensure validation companion is set for other methods
			if (validationCompanion != null) validationCompanion = companion;
			// Math.round goes to the nearest integer: 10.6 becomes 11 and -10.6 becomes -11. This
			// differs from the flooring used elsewhere in this class.
			BlockPos targetBlockPos = new BlockPos(
	    		(int) Math.round(target.m_7096_()),
	    		(int) Math.round(target.m_7098_()),
	    		(int) Math.round(target.m_7094_())
	    	);
			doLongerDistanceTravel(movementNav, movementEntity.m_20097_(), targetBlockPos, distanceSqrd, companion, movementSpeed);
		}
	}

	private int currentRoadIndex = 0;
	private List<BlockPos> roadPath;
	public void doRoadTravel(CompanionPlayer companion, Vec3 target, Town.RoadSnapResult startSnap, Town.RoadSnapResult endSnap, double speed) {
		if (roadPath == null || roadPath.isEmpty()) {
			inRoadTravel = false;
			testedRoadTravel = true;
			return;
		}

		if (currentRoadIndex >= roadPath.size()) {
			// Arrived at end of road
			inRoadTravel = false;
			testedRoadTravel = true;
			return;
		}

		PathNavigation nav = companion.m_21573_();
		BlockPos nextNode = roadPath.get(currentRoadIndex);
		double nodeDistSqrd = companion.m_20097_().m_123331_(nextNode);

		// Skip to the next node if already close
		if (nodeDistSqrd <= 9.0) {
			currentRoadIndex++;
			if (currentRoadIndex >= roadPath.size()) {
				inRoadTravel = false;
				testedRoadTravel = true;
				return;
			}
			nextNode = roadPath.get(currentRoadIndex);
		}

		// Only issue a new move if navigation is done OR not already moving to this target
		if (nav.m_26571_() || nav.m_26567_() == null || !nav.m_26567_().m_123314_(nextNode, 2.0)) {
			companion.m_21566_().m_6849_(
				nextNode.m_123341_(), nextNode.m_123342_(), nextNode.m_123343_(), speed
			);
		}
	}

	public boolean checkRoadTravelPossible(CompanionPlayer companion, Vec3 target, double speed) {
		// Only test once - set immediately to catch failures
		testedRoadTravel = true;
		
		BlockPos start = companion.m_20097_();
		if (!(companion.m_9236_() instanceof ServerLevel level)) {
			return false;
		}

		TownData townData = TownData.get(level);
		Town town = townData.getTownAt(start);
		if (town == null) return false; // not in a town

		Town.RoadSnapResult startSnap = town.getNearestRoadSnap(start);
		Town.RoadSnapResult endSnap = town.getNearestRoadSnap(target);

		if (startSnap == null || endSnap == null) {
			return false;
		}

		BlockPos startNode = startSnap.nearestNode();
		BlockPos endNode = endSnap.nearestNode();

		if (startNode.equals(endNode)) {
			return false;
		}

		this.startSnap = startSnap;
		this.endSnap = endSnap;

		// Check if target is closer than the end road node
		double targetDistAq = companion.m_20238_(target);
		double extraBuff = 5.0;
		// Both sides are squared distances, so the 5.0 is added to a squared value. With the end
		// snap 10 blocks off the road (100), the target must be within about 10.25 blocks (sqrt
		// 105). Returning true here leaves inRoadTravel false, so the next call falls through to
		// normal travel because testedRoadTravel is already set.
		if (targetDistAq < endSnap.distanceSq() + extraBuff) {
			testedRoadTravel = true;
			return true;
		}

		// roadPath is assigned even when it is empty, and the method then returns false.
		roadPath = createFullRoadPath(town, startSnap, endSnap);
		if (roadPath.isEmpty()) {
			return false;
		}

		// Found a valid road path - initialize road travel
		currentRoadIndex = 0;
		inRoadTravel = true;

		// Start moving toward first node
		BlockPos firstNode = roadPath.get(0);
		companion.m_21566_().m_6849_(
			firstNode.m_123341_(), firstNode.m_123342_(), firstNode.m_123343_(), speed
		);

		return true;
	}

	private List<BlockPos> createFullRoadPath(Town town, Town.RoadSnapResult startSnap, Town.RoadSnapResult endSnap) {
		log("Creating FULL road path");
		List<BlockPos> finalPath = new ArrayList<>();
		Road startRoad = startSnap.road();
		Road endRoad = endSnap.road();

		if (startRoad == null || endRoad == null) {
			return finalPath;
		}

		// Same road, just walk within it
		if (startRoad == endRoad) {
			return createRoadPath(startRoad.roadNodes, startSnap.nearestNode(), endSnap.nearestNode());
		}

		// Find BFS road path
		List<Road> roadChain = findRoadPath(town, startRoad, endRoad);
		if (roadChain.isEmpty()) {
			log("No road connection found!");
			return finalPath; // No connection path.
		}

		BlockPos currentNode = startSnap.nearestNode();

		for (int i = 0; i < roadChain.size(); i++) {
			Road currentRoad = roadChain.get(i);
			BlockPos targetNode;
			
			if (i == roadChain.size() - 1) {
				// Last road, go to final snap node
				targetNode = endSnap.nearestNode();
			} else {
				// Go to the closest node that will connect two roads
				Road nextRoad = roadChain.get(i + 1);
				targetNode = findClosestConnectionNode(currentRoad, nextRoad);
			}

			// targetNode is only null when a road has no nodes. That road is skipped and
			// currentNode stays where it was.
			if (targetNode != null) {
				List<BlockPos> segment = createRoadPath(currentRoad.roadNodes, currentNode, targetNode);
				if (!finalPath.isEmpty() && !segment.isEmpty()) segment.remove(0); // drop the node shared with the previous segment
				finalPath.addAll(segment);
				currentNode = targetNode;
			}
		}

		return finalPath;
	}

	/**
	 * Compares X and Z only and returns a node of road a. Returns null when either road has no
	 * nodes.
	 */
	private BlockPos findClosestConnectionNode(Road a, Road b) {
		BlockPos best = null;
		double bestDist = Double.MAX_VALUE;
		for (BlockPos posA : a.roadNodes) {
			for (BlockPos posB : b.roadNodes) {
				int dx = posA.m_123341_() - posB.m_123341_();
				int dz = posA.m_123343_() - posB.m_123343_();
				double dist = dx * dx + dz * dz;
				if (dist < bestDist) {
					bestDist = dist;
					best = posA;
				}
			}
		}
		return best;
	}

	/**
	 * Breadth-first search over roadAdjacency. It returns the chain with the fewest roads,
	 * including both start and end, or an empty list if end is unreachable. Roads are marked
	 * visited when enqueued, so each road is queued at most once.
	 */
	private List<Road> findRoadPath(Town town, Road start, Road end) {
		Queue<List<Road>> queue = new LinkedList<>();
		Set<Road> visited = new HashSet<>();
		queue.add(new ArrayList<>(List.of(start)));
		visited.add(start);

		// The adjacency map is only built when there is more than one road and the map is empty.
		// With a single road, the search can only reach start.
		if (town.roads.size() > 1 && town.roadAdjacency.isEmpty()) {
			town.buildRoadAdjacency(); // lazy build
		}

		while (!queue.isEmpty()) {
			List<Road> path = queue.poll();
			Road last = path.get(path.size() - 1);
			if (last == end) return path;

			for (Road next : town.roadAdjacency.getOrDefault(last, List.of())) {
				if (!visited.contains(next)) {
					visited.add(next);
					List<Road> newPath = new ArrayList<>(path);
					newPath.add(next);
					queue.add(newPath);
				}
			}
		}
		return List.of(); // no path found
	}


	/**
	 * Returns the nodes between the indices nearest startNode and endNode, both ends included. The
	 * list runs backwards when the start comes later: indices 5 to 2 give nodes 5, 4, 3, 2. An
	 * empty node list yields an empty path.
	 */
	private List<BlockPos> createRoadPath(List<BlockPos> nodes, BlockPos startNode, BlockPos endNode) {
	    log("Creating a road path");
	    int startIndex = findClosestNodeIndex(nodes, startNode);
	    int endIndex = findClosestNodeIndex(nodes, endNode);

	    if (startIndex == -1 || endIndex == -1) {
			return List.of();
		}

	    List<BlockPos> path = new ArrayList<>();
	    if (startIndex <= endIndex) {
			for (int i = startIndex; i <= endIndex; i++) {
				path.add(nodes.get(i));
			}
		} else {
			for (int i = startIndex; i >= endIndex; i--) {
				path.add(nodes.get(i));
			}
		}
	    return path;
	}

	/**
	 * Ties keep the first index. -1 is only returned for an empty list.
	 */
	private int findClosestNodeIndex(List<BlockPos> nodes, BlockPos target) {
	    int bestIndex = -1;
	    double bestDist = Double.MAX_VALUE;

	    for (int i = 0; i < nodes.size(); i++) {
	        double dist = nodes.get(i).m_123331_(target);
	        if (dist < bestDist) {
	            bestDist = dist;
	            bestIndex = i;
	        }
	    }
	    return bestIndex;
	}

	public static void clearSampledPath() {
		sampledPath.clear();
	}

	public static List<BlockPos> getSampledPath() {
		return sampledPath;
	}

    // History of path nodes sampled by canWalk.
    public static List<BlockPos> sampledPath = new ArrayList<>();
    /**
     * Moves the companion to the centre of startPos and raises its follow range to 96 before
     * building the path, then restores both. The path is only built correctly while the companion
     * stands at startPos, so the order matters. Every node of a returned path is appended to the
     * shared static sampledPath, even when the path is partial.
     */
    public static boolean canWalk(CompanionPlayer companion, BlockPos startPos, BlockPos target) {
        // Save some stuff before we start pathing.
        Vec3 oldPos = companion.m_20182_();
        double oldRange = Objects.requireNonNull(companion.m_21051_(Attributes.f_22277_)).m_22115_();

        // Move entity to where we want it to be
        companion.m_6034_(startPos.m_123341_() + 0.5, startPos.m_123342_(), startPos.m_123343_() + 0.5);

        // Temporarily bump follow range
        Objects.requireNonNull(companion.m_21051_(Attributes.f_22277_)).m_22100_(96.0);

        // Create path
        Path path = companion.m_21573_().m_7864_(target, 0);

        // Add any path steps into the sampledPath
        if (path != null) {
            for (int i = 0; i < path.m_77398_(); i++) {
                Node p = path.m_77375_(i);
                BlockPos pos = new BlockPos(p.f_77271_, p.f_77272_, p.f_77273_);

                // Check if this path pos is the same as the last one
                if (sampledPath.isEmpty() || !sampledPath.get(sampledPath.size() - 1).equals(pos)) {
                    sampledPath.add(pos);
                }
            }
        }

        // Return it back to where it was
        companion.m_6034_(oldPos.f_82479_, oldPos.f_82480_, oldPos.f_82481_);
        Objects.requireNonNull(companion.m_21051_(Attributes.f_22277_)).m_22100_(oldRange);

        // Return true if a path exists and it is not partial
        return path != null && path.m_77403_();
    }
    
    /**
     * Each call with the value in speed at or below 0.00615 stops and recomputes navigation and
     * counts one slow call. After 400 consecutive slow calls while more than 8 blocks (64 squared)
     * away, it teleports the mob. The destination is the first surface column within 5 blocks that
     * has air on top of a solid block.
     */
    public void resetIfStuck(PathNavigation null_nav, double distanceSqrd) {
    	// Only check for low distance (no long-distances)
    	if (distanceSqrd >= 100*100 + 1) return;
        double speed = mob.m_20184_().m_82556_();
        // Low threshold so it does not reset too often
        if (speed <= 0.00615 && !arrivedNearPlayer) {
            stuckTicks++;
            log("Stuck!");
            
            null_nav.m_26573_();
            null_nav.m_26569_();
            // Give it 400 ticks
            if (stuckTicks >= 400 && distanceSqrd > 64.0) {
                Level world = mob.m_9236_();
                BlockPos pos = mob.m_20183_();
                
                search:
                for (int dx = -5; dx <= 5; dx++) {
                    for (int dz = -5; dz <= 5; dz++) {
                    	int y = world.m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_() + dx, pos.m_123343_() + dz);
						BlockPos p = new BlockPos(pos.m_123341_() + dx, y, pos.m_123343_() + dz);
                        
                        if (world.m_8055_(p).m_60795_() && world.m_8055_(p.m_7495_()).m_60804_(world, p.m_7495_())) {
                        	mob.m_6021_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
                            stuckTicks = 0;
                            break search;
                        }
                    }
                }
                // The counter resets even when no spot was found, so another attempt needs 400
                // more slow calls.
                stuckTicks = 0;
            }
        } else {
        	stuckTicks = 0;
        }
    }

	/**
	 * The buffer argument is always overwritten. The stop radius is 0.5 blocks (0.25 squared).
	 */
	public void doShortDistanceTravel(PathNavigation null_nav, Vec3 target, double distanceSqrd, double buffer, double speed, Mob movementMob) {
		buffer = 0.5; // Fixed buffer for distance checks

		if (distanceSqrd <= buffer*buffer && !arrivedNearPlayer) {
			null_nav.m_26573_();
			waypoints.clear();
			lastShortTravelTarget = null;
			return;
		}
		
		double effectiveSpeed = speed;
		// validationCompanion must be non-null here; travelTo sets it on its first call.
		if (validationCompanion.m_20202_() != null) { // If riding something, adjust speed based on slope
			effectiveSpeed = speed * getSlopeSpeedScale(movementMob, target, validationCompanion.m_9236_());
		}
		
		if (distanceSqrd > buffer*buffer) {
			
			Path currentPath = null_nav.m_26570_();
			// A new path is only requested when there is none, the current one is done, or the
			// target has moved more than 1 block since the last request.
			boolean targetMoved = (lastShortTravelTarget != null) && target.m_82557_(lastShortTravelTarget) > SHORT_TRAVEL_REPLAN_SQ;
			boolean needNewPath = (currentPath == null) || currentPath.m_77392_() || targetMoved;
			
			if (needNewPath) {
				BlockHitResult hit = validationCompanion.m_9236_().m_45547_(
						new ClipContext(
								movementMob.m_146892_(),							// from
								target,												// to
								ClipContext.Block.COLLIDER,
								ClipContext.Fluid.NONE,
								movementMob
						)
				);
				
				boolean clearLine = hit.m_6662_() == HitResult.Type.MISS;
				if (clearLine) {
					// Direct movement
					movementMob.m_21566_().m_6849_(
						target.m_7096_(), target.m_7098_(), target.m_7094_(), effectiveSpeed
					);
				} else { // Try pathfinding around
					currentPath = null_nav.m_26524_(target.f_82479_, target.f_82480_, target.f_82481_, 2);
					if (currentPath != null) {
						null_nav.m_26536_(currentPath, effectiveSpeed);
					}
				}
				lastShortTravelTarget = target; // cache target
			}

			// approachBuffer is 0.25 * 4 = 1.0 squared. Between 0.25 and 1.0, vehicle velocity is
			// scaled by distanceSqrd, with a floor of 0.3: a distanceSqrd of 0.6 scales by 0.6,
			// and 0.26 scales by 0.3.
			double approachBuffer = buffer*buffer*4.0;
			// Slow down as approaching target
			if (distanceSqrd < approachBuffer) {
				double speedScale = Math.max(0.3, distanceSqrd / approachBuffer);
				Entity vehicle = validationCompanion.m_20202_();
				if (vehicle != null) { // Slow down
					Vec3 vel = vehicle.m_20184_();
					vehicle.m_20256_(vel.m_82490_(speedScale));
				}
			}

			resetIfStuck(null_nav, distanceSqrd);

			Entity vehicle = validationCompanion.m_20202_();
			if (vehicle != null) { // Turn the vehicle towards where we are going
				Vec3 delta = vehicle.m_20184_();
				if (delta.m_165925_() > 0.001) {
					// Moving toward +Z gives 0 degrees, toward -X gives 90, and toward +X gives
					// -90.
					float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));

					vehicle.m_146922_(yaw);

					vehicle.m_5616_(yaw);
				}
			}
		}
	}

	public void doLongerDistanceTravel(PathNavigation null_nav, BlockPos yourPos, BlockPos target, double distanceSqrd, CompanionPlayer companion, double speed) {
		if (waypoints.isEmpty()) { // Populate first
			validationCompanion = companion; // set for canWalk calls
			createWaypoints(yourPos, target, distanceSqrd);
			sampledPath.clear();
			// Move to the first waypoint
			if (waypoints.size() > 1) {
				(companion.m_20202_() instanceof Mob mount ? mount : companion).m_21566_().m_6849_(
					waypoints.get(1).m_123341_(), waypoints.get(1).m_123342_(), waypoints.get(1).m_123343_(), speed
				);
			}
			// Start incremental waypoint validation (performed across ticks)
			validationIndex = 0;
			validationInProgress = true;
			validationCompanion = companion;
			sampledPath.clear();
			return; // Do not attempt to modify in same frame
		}
		
		// Progress validation across ticks
		if (validationInProgress) {
			tickWaypointValidation();
		}
		
		// A size of 1 means only the start was added, which happens below 125 blocks. At a
		// distance of 120, usable is 45, which is under one 50-block step, so the mob heads
		// straight for the target.
		if (waypoints.size() <= 1) {
			(companion.m_20202_() instanceof Mob mount ? mount : companion).m_21566_().m_6849_(target.m_123341_(), target.m_123342_(), target.m_123343_(), speed);
			return;
		}

		BlockPos currentNodePos = waypoints.get(currentNodeIdx);
		double nodeDistSqrdLeft = yourPos.m_123331_(currentNodePos);
		
		// Remove waypoint if we're close
		if (nodeDistSqrdLeft <= 36.0) {
			// Removing the entry shifts the next waypoint into currentNodeIdx. That is how travel
			// advances, since currentNodeIdx is never changed here and stays at 1. currentNodePos
			// still holds the removed waypoint for the rest of this call.
			waypoints.remove(currentNodeIdx);
		}

		// Only interact with PathNavigation if it is done or has no path
		if (null_nav.m_26571_() || null_nav.m_26570_() == null) {
			// Check if mob got stuck
			if (null_nav.m_26577_()) {
				log("Entity got stuck! Entering unstuck mode.");
				getUnstuckMode = true;
				null_nav.m_26573_();
				return;
			}
			
			// Use moveControl directly with the current waypoint
			(companion.m_20202_() instanceof Mob mount ? mount : companion).m_21566_().m_6849_(
				currentNodePos.m_123341_(), currentNodePos.m_123342_(), currentNodePos.m_123343_(), speed
			);
			
			resetIfStuck(null_nav, distanceSqrd);
		}
	}

    // Try to walk around an object in front
    public void tryCircleObject(PathNavigation nav, double movementSpeed) {
        log("Trying to circle object");
    	BlockPos blockPos = mob.m_20183_().m_121945_(mob.m_6350_());
		if (!mob.m_9236_().m_8055_(blockPos.m_6630_(1)).m_60795_()) {
            // If block is not jumpable
        	nav.m_26573_();

            // Step forward and to a random side of the look direction
            Vec3 forwardDir = mob.m_20154_().m_82541_();
            double side = mob.m_217043_().m_188499_()? 1.0 : -1.0;

            double moveX = forwardDir.f_82479_ * 2 - forwardDir.f_82481_ * side * 2;
            double moveY = 0.5;
            double moveZ = forwardDir.f_82481_ *2 + forwardDir.f_82479_ * side * 2;
            nav.m_26519_(
    			(mob.m_20185_() + moveX),
    			(mob.m_20186_() + moveY),
    			(mob.m_20189_() + moveZ),
    			movementSpeed);
		}
    }

    // Tries to jump up one block
    public void tryJumpObject(PathNavigation nav) {
		Vec3 motion = mob.m_20184_();
		Vec3 moveDir = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_).m_82541_();

		BlockPos blockPos = BlockPos.m_274561_(
			mob.m_20185_() + moveDir.f_82479_,
			mob.m_20186_(),
			mob.m_20189_() + moveDir.f_82481_
		);

		BlockState blockState = mob.m_9236_().m_8055_(blockPos);
		BlockState above = mob.m_9236_().m_8055_(blockPos.m_7494_());
		boolean isObstacle = !blockState.m_60795_() && !blockState.m_204336_(BlockTags.f_13035_);
		// Together the two flags accept any non-air block in front. The block above must be air or
		// carry the same tag.
		boolean canJumpOver = above.m_60795_() || above.m_204336_(BlockTags.f_13035_);
		boolean isLeafObstacle = blockState.m_204336_(BlockTags.f_13035_);

		if ((isObstacle || isLeafObstacle) && canJumpOver) {
			nav.m_26573_();
			mob.m_21569_().m_24901_();
			// Adds 0.2 times the horizontal motion direction to the current velocity.
			Vec3 forwardDir = moveDir;
			mob.m_20256_(mob.m_20184_().m_82549_(forwardDir.m_82490_(0.2)));
		}
    }

    private BlockPos lastPos = null;
	private long lastMovedTime = System.currentTimeMillis();

	/**
	 * Works on wall-clock time, not ticks. The mob's block must stay unchanged for 300 ms (about 6
	 * ticks at 20 TPS). The timer restarts on each trigger, so a stationary mob re-enters unstuck
	 * mode every 300 ms.
	 */
	public void checkIfStuck() {
		BlockPos currentPos = mob.m_20097_();

		if (lastPos != null && currentPos.equals(lastPos)) {
			if (System.currentTimeMillis() - lastMovedTime >= 300) { // 0.3 seconds
				this.getUnstuckMode = true;
				lastMovedTime = System.currentTimeMillis();
			}
		} else {
			lastPos = currentPos;
			lastMovedTime = System.currentTimeMillis();
		}
	}

	/**
	 * Appends to waypoints without clearing; the caller only invokes it when the list is empty.
	 * Points are laid every 50 blocks along the straight line and stop 75 blocks short of the
	 * target. At a distance of 300, usable is 225, giving points at 50, 100, 150 and 200 after the
	 * start.
	 */
	public void createWaypoints(BlockPos yourPos, BlockPos target, double distanceSqrd) {
		waypoints.add(yourPos);

		// Get the direction that the mob wants to go
		Vec3 targetDirection = Vec3.m_82512_(target).m_82546_(Vec3.m_82512_(yourPos)).m_82541_();

		// Stop 75 blocks short of the target.
		double usableDistance = Math.max(0.0, Math.sqrt(distanceSqrd) - 75.0);
		double nodeSize = 50.0;

		for (double i = nodeSize; i <= usableDistance; i += nodeSize) {
			Vec3 pos = Vec3.m_82512_(yourPos).m_82549_(targetDirection.m_82490_(i));

			// MOTION_BLOCKING_NO_LEAVES: skips leaves
			int y = world.m_6924_(
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					BlockPos.m_274446_(pos).m_123341_(),
					BlockPos.m_274446_(pos).m_123343_()
			);

			// The int cast truncates toward zero. For negative coordinates it differs from
			// flooring: -10.4 becomes -10, not -11.
			BlockPos wp = new BlockPos((int) pos.f_82479_, y, (int) pos.f_82481_);
			wp = getWalkablePos(world, wp);
			waypoints.add(wp);
		}
		log("Populated waypoints:");
		for (BlockPos waypoint : waypoints) log(String.valueOf(waypoint));
	}

	/**
	 * Try to locate a walkable position near pos:
	 * - empty feet + head space,
	 * - solid ground below
	 * Queries vertically downward from the starting position for a walkable spot.
	 */

	public static BlockPos getWalkablePos(Level level, BlockPos pos) {
		// Checks at most six heights, from pos.y down to pos.y - 5, and returns the first with two
		// air blocks over a solid one. If none matches, pos is returned unchanged. A null pos
		// starts the search at the origin and returns null on failure.
		BlockPos.MutableBlockPos check = pos == null
				? new BlockPos.MutableBlockPos()
				: new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());

		for (int i = 0; i < 6; i++) {
			BlockState feet = level.m_8055_(check);           // block at (x, y, z)
			BlockState head = level.m_8055_(check.m_7494_());   // block at (x, y+1, z)
			BlockState ground = level.m_8055_(check.m_7495_()); // block at (x, y-1, z)

			// Are both feet and head blocks open to walking? Is the block below solid?
			if (feet.m_60795_() && head.m_60795_() && ground.m_60804_(level, check.m_7495_())) {
				return check.m_7949_();
			}

			check.m_122184_(0, -1, 0);
		}

		return pos; // fallback
	}

	// -------------------------------------------------------------------------
	// Door helper fields & methods
	// -------------------------------------------------------------------------

	// keep track of doors we opened so we can close them after a while
	private static class OpenDoorRecord {
		final BlockPos pos;
		int ticksLeft;
		OpenDoorRecord(BlockPos pos, int ticks) { this.pos = pos; this.ticksLeft = ticks; }
	}

	/**
	 * A door opened again while its record is pending gets a second record. The older record still
	 * closes it when it expires.
	 */
	private final Deque<OpenDoorRecord> openedDoors = new ArrayDeque<>();

	// config
	private boolean allowDoors = true;          // enable door automation
	private boolean closeDoorsAfterPass = true; // close doors after the mob will have passed them
	private int openDoorCloseDelay = 40;        // ticks to keep door open before attempting to close (40 ticks = 2s)

	// Sample ahead along the look vector for doors and open the first closed one found.
	// Only used when allowDoors is true.
	private void sampleAheadAndOpenDoor(double maxDistance, int samples, Mob mob) {
		Vec3 look = mob.m_20154_();
		if (look == null) return;

		Vec3 start = mob.m_20182_().m_82520_(0.0, mob.m_20192_() * 0.5, 0.0); // sample at half eye height
		for (int i = 1; i <= samples; i++) {
			double t = (double) i / samples * maxDistance; // 0..maxDistance
			Vec3 samplePoint = start.m_82520_(look.f_82479_ * t, look.f_82480_ * t, look.f_82481_ * t);
			BlockPos bp = new BlockPos((int) Math.floor(samplePoint.f_82479_), (int) Math.floor(samplePoint.f_82480_), (int) Math.floor(samplePoint.f_82481_));
			// check block at the sample point
			if (isDoorAt(bp)) {
				if (!isDoorOpenAt(bp)) {
					openDoorAt(bp);
					if (closeDoorsAfterPass) openedDoors.add(new OpenDoorRecord(bp, openDoorCloseDelay));
				}
				return;
			}
			// check the block at the mob's feet height
			BlockPos bpFeet = new BlockPos((int) Math.floor(samplePoint.f_82479_), (int) Math.floor(mob.m_20186_()), (int) Math.floor(samplePoint.f_82481_));
			if (!bpFeet.equals(bp) && isDoorAt(bpFeet)) {
				if (!isDoorOpenAt(bpFeet)) {
					openDoorAt(bpFeet);
					if (closeDoorsAfterPass) openedDoors.add(new OpenDoorRecord(bpFeet, openDoorCloseDelay));
				}
				return;
			}
		}
	}

	// If collided (horizontal collision) try opening door directly in front
	private void findAndOpenDoorInFront(Mob mob) {
		Vec3 mot = mob.m_20184_();
		Vec3 forward;
		if (mot.m_82556_() > 1e-6) forward = mot.m_82541_();
		else forward = mob.m_20154_();
		if (forward == null) return;

		// sample two distances ahead
		for (double d : new double[] {0.6, 1.2}) {
			Vec3 pt = mob.m_20182_().m_82520_(forward.f_82479_ * d, 0.0, forward.f_82481_ * d);
			BlockPos pos = new BlockPos((int) Math.floor(pt.f_82479_), (int) Math.floor(mob.m_20186_()), (int) Math.floor(pt.f_82481_));
			// check same pos, pos above (head) and pos below (feet)
			if (isDoorAt(pos)) {
				if (!isDoorOpenAt(pos)) {
					openDoorAt(pos);
					if (closeDoorsAfterPass) openedDoors.add(new OpenDoorRecord(pos, openDoorCloseDelay));
				}
				return;
			}
			if (isDoorAt(pos.m_7494_())) {
				if (!isDoorOpenAt(pos.m_7494_())) {
					openDoorAt(pos.m_7494_());
					if (closeDoorsAfterPass) openedDoors.add(new OpenDoorRecord(pos.m_7494_(), openDoorCloseDelay));
				}
				return;
			}
			if (isDoorAt(pos.m_7495_())) {
				if (!isDoorOpenAt(pos.m_7495_())) {
					openDoorAt(pos.m_7495_());
					if (closeDoorsAfterPass) openedDoors.add(new OpenDoorRecord(pos.m_7495_(), openDoorCloseDelay));
				}
				return;
			}
		}
	}

	private boolean isDoorAt(BlockPos pos) {
		BlockState bs = world.m_8055_(pos);
		if (bs.m_60734_() instanceof DoorBlock) return true;
		if (bs.m_61138_(BlockStateProperties.f_61446_)) return true;
		return false;
	}

	/**
	 * When pos lacks the property, the block below is consulted instead.
	 */
	private boolean isDoorOpenAt(BlockPos pos) {
		BlockState bs = world.m_8055_(pos);
		if (bs.m_61138_(BlockStateProperties.f_61446_)) {
			return Boolean.TRUE.equals(bs.m_61143_(BlockStateProperties.f_61446_));
		}
		// fallback - check lower block for double door
		BlockState below = world.m_8055_(pos.m_7495_());
		if (below.m_61138_(BlockStateProperties.f_61446_)) {
			return Boolean.TRUE.equals(below.m_61143_(BlockStateProperties.f_61446_));
		}
		return false;
	}

	private void openDoorAt(BlockPos pos) {
		BlockState bs = world.m_8055_(pos);
		if (bs.m_61138_(BlockStateProperties.f_61446_)) {
			world.m_7731_(pos, bs.m_61124_(BlockStateProperties.f_61446_, true), 11);
		} else {
			BlockState below = world.m_8055_(pos.m_7495_());
			if (below.m_61138_(BlockStateProperties.f_61446_)) {
				world.m_7731_(pos.m_7495_(), below.m_61124_(BlockStateProperties.f_61446_, true), 11);
			}
		}
	}

	private void closeDoorAt(BlockPos pos) {
		BlockState bs = world.m_8055_(pos);
		if (bs.m_61138_(BlockStateProperties.f_61446_)) {
			world.m_7731_(pos, bs.m_61124_(BlockStateProperties.f_61446_, false), 11);
		} else {
			BlockState below = world.m_8055_(pos.m_7495_());
			if (below.m_61138_(BlockStateProperties.f_61446_)) {
				world.m_7731_(pos.m_7495_(), below.m_61124_(BlockStateProperties.f_61446_, false), 11);
			}
		}
	}

	// Called each tick — handle closure timers of doors we opened.
	private void handleDoorClosureTimers() {
		Iterator<OpenDoorRecord> it = openedDoors.iterator();
		while (it.hasNext()) {
			OpenDoorRecord rec = it.next();
			rec.ticksLeft--;
			if (rec.ticksLeft <= 0) {
				// close the door once its timer runs out
				closeDoorAt(rec.pos);
				it.remove();
			}
		}
	}
	
	// If incremental waypoint validation is in progress, advance one check per tick.
	private void tickWaypointValidation() {
		if (!validationInProgress || waypoints.size() < 2) {
			validationInProgress = false;
			return;
		}

		if (validationIndex >= waypoints.size() - 1) {
			validationInProgress = false;
			return;
		}

		BlockPos start = waypoints.get(validationIndex);
		BlockPos end = waypoints.get(validationIndex + 1);

		if (!canWalk(validationCompanion, start, end)) {
			replaceWaypoint(validationCompanion, validationIndex + 1);
		}
		validationIndex++;
	}

	/**
	 * Up to three candidates are tried, each shifted from the original by at least 10 blocks on X
	 * and on Z and placed with the same heightmap lookup as createWaypoints. The first one canWalk
	 * accepts from the previous waypoint replaces it. Otherwise the original stays.
	 */
	private void replaceWaypoint(CompanionPlayer companion, int index) {
		if (index <= 0 || index >= waypoints.size()) return;
		BlockPos prev = waypoints.get(index - 1);

		for (int attempt = 0; attempt < 3; attempt++) {
			int dx = (10 + companion.m_217043_().m_188503_(11)) * (companion.m_217043_().m_188499_() ? 1 : -1);
			int dz = (10 + companion.m_217043_().m_188503_(11)) * (companion.m_217043_().m_188499_() ? 1 : -1);
			BlockPos original = waypoints.get(index);
			int cx = original.m_123341_() + dx;
			int cz = original.m_123343_() + dz;
			int cy = companion.m_9236_().m_6924_(
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					cx,
					cz
			);
			BlockPos candidate = getWalkablePos(companion.m_9236_(), new BlockPos(cx, cy, cz));
			if (canWalk(companion, prev, candidate)) {
				waypoints.set(index, candidate);
				log("Replaced waypoint " + index + " with " + candidate);
				return;
			}
		}

		log("Waypoint " + index + " could not be replaced.");
	}

	// Save navigator state
	public void saveData(CompoundTag tag) {
		tag.m_128405_("sn_stuckTicks", this.stuckTicks);
		tag.m_128379_("sn_getUnstuckMode", this.getUnstuckMode);
		tag.m_128405_("sn_timerUnstuckMode", this.timerUnstuckMode);
		tag.m_128405_("sn_currentNodeIdx", this.currentNodeIdx);
		if (this.unstuckStartPos != null) {
			CompoundTag pos = new CompoundTag();
			pos.m_128405_("x", this.unstuckStartPos.m_123341_());
			pos.m_128405_("y", this.unstuckStartPos.m_123342_());
			pos.m_128405_("z", this.unstuckStartPos.m_123343_());
			tag.m_128365_("sn_unstuckStartPos", pos);
		}
		ListTag wpList = new ListTag();
		for (BlockPos pos : waypoints) {
			CompoundTag p = new CompoundTag();
			p.m_128405_("x", pos.m_123341_());
			p.m_128405_("y", pos.m_123342_());
			p.m_128405_("z", pos.m_123343_());
			wpList.add(p);
		}
		tag.m_128365_("sn_waypoints", wpList);
	}

	// Load navigator state
	public void loadData(CompoundTag tag) {
		this.stuckTicks = tag.m_128451_("sn_stuckTicks");
		this.getUnstuckMode = tag.m_128471_("sn_getUnstuckMode");
		this.timerUnstuckMode = tag.m_128451_("sn_timerUnstuckMode");
		// Absent keys load as 0 or false, so currentNodeIdx can become 0. If sn_unstuckStartPos is
		// absent, the current unstuckStartPos is kept.
		this.currentNodeIdx = tag.m_128451_("sn_currentNodeIdx");
		if (tag.m_128441_("sn_unstuckStartPos")) {
			CompoundTag pos = tag.m_128469_("sn_unstuckStartPos");
			this.unstuckStartPos = new BlockPos(pos.m_128451_("x"), pos.m_128451_("y"), pos.m_128451_("z"));
		}
		this.waypoints.clear();
		if (tag.m_128441_("sn_waypoints")) {
			ListTag wpList = tag.m_128437_("sn_waypoints", 10);
			for (int i = 0; i < wpList.size(); i++) {
				CompoundTag p = wpList.m_128728_(i);
				this.waypoints.add(new BlockPos(p.m_128451_("x"), p.m_128451_("y"), p.m_128451_("z")));
			}
		}
	}

	public void disallowAdvancedTravel(boolean value) {
		this.arrivedNearPlayer = value;
	}

	public void disallowRoadTravel(boolean value) {
		this.disallowRoadTravel = value;
	}
	// Method to determine speed scale when moving on slopes
	private double getSlopeSpeedScale(Entity mover, Vec3 target, Level level) {
		// Direction from mover to target
		Vec3 dir = target.m_82546_(mover.m_20182_()).m_82541_();
		double worstScale = 1.0; // Keep track of the worst speed scale for sloped terrain

		// Check 4, 8, 12 blocks ahead in the direction of movement
		for (double lookDist : new double[]{4, 8, 12}) {
			Vec3 samplePoint = mover.m_20182_().m_82549_(dir.m_82490_(lookDist)); // Where are we looking to go?
			BlockPos lookAhead = BlockPos.m_274446_(samplePoint);

			// Find the ground at this point by moving down until we hit a block
			BlockPos ground = lookAhead;
			int i = 0;
			// The ground search is bounded to 8 steps down, then 8 steps up, so it always ends
			// even over deep air.
			while (i < 8 && !level.m_8055_(ground.m_7495_()).m_280296_()) {
				ground = ground.m_7495_();
				i++;
			}

			// Move up until there is air on top of solid ground
			i = 0;
			while (i < 8 && !(level.m_8055_(ground).m_60795_() && level.m_8055_(ground.m_7495_()).m_280296_())) {
				ground = ground.m_7494_();
				i++;
			}

			// Height difference between mover and the ground ahead
			double deltaY = mover.m_20186_() - ground.m_123342_();
			double scale = 1.0; // Default speed scale
			
			// If deltaY is positive the ground ahead is lower, negative means it is higher
			if (deltaY > 1.5) {
				double leeway = 1.5;
				scale = Math.max(0.3, 1.0 - (double) (Math.abs(deltaY) - leeway) * 0.15); // Reduce speed by 15% per block beyond the leeway
			} else if (deltaY < -1.5) {
				double leeway = 1.5;
				scale = Math.max(0.4, 1.0 - (double) (Math.abs(deltaY) - leeway) * 0.15); // Reduce speed by 15% per block beyond the leeway
			}
			worstScale = Math.min(worstScale, scale);
		}
		return worstScale;
	}

	// Movement speed attribute converted to a per-second value
	public static double getPerSecondSpeed(Entity entity) {
		if (entity instanceof LivingEntity living) {
			return living.m_21133_(Attributes.f_22279_) * 20.0;
		}
		return 0.1;
	}
}
