package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.NavigationGoal;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.ParkPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * Walks a companion between hangout spots in its town and loiters at each for a random time. While
 * loitering it may pair up unmarried companions standing nearby.
 */
public class UpdatedGoChillAction extends PrioritizedGoal implements NavigationGoal {

	private double speed;
	private BlockPos targetHangout = null;
	/**
	 * Ticks spent loitering at the current target. It is only counted after arrival.
	 */
	private int chillTime = 0;
	/**
	 * Set when a target is picked and cleared on arrival, so at most one new target is picked per
	 * stay.
	 */
	private boolean hasGenRandomTarget = false;
	private boolean arrivedAtTarget = false;
	private final double maxArrivalSpreadHangout = 5;
	/**
	 * Loiter length in ticks. Start sets 1200, and arrival replaces it with a random value.
	 */
	private double timeToStay = 100;
	private static final double SPOUSE_CHANCE_PER_SECOND = 1.0;
	@SuppressWarnings("unused")
	private int priority;
	private SmartNavigator smartNavigator;
	List<BlockPos> hangouts = null;
	
    private static final boolean DEBUG = false;

    private static void log(String fmt, Object...args) {
        if (DEBUG) {
            System.out.println("[UpdatedGoChillAction] " + String.format(fmt, args));
        }
    }

	/**
	 * Goal: go to hangout spots in town and idle around them
	 * 
	 * @param priority Priority of the goal
	 * @param speed    The speed the goal should move at
	 */
	public UpdatedGoChillAction(int priority, double speed) {
		super(priority);
		this.speed = speed;
		this.priority = priority;
	}

	/**
	 * Set only once a town is found, so the plot scan runs at most once per goal instance. A
	 * companion outside any town retries on every call.
	 */
	boolean testedCheckingLeisurePlaces = false;

	@Override
	public boolean shouldStart(Mob mob) {
		if (mob instanceof CompanionPlayer companion) {

			this.hangouts = companion.getHangoutSpots(); //Should be empty most of the time except for reload

			if (hangouts.isEmpty() && !testedCheckingLeisurePlaces) {
				// Fill hangouts with possible places
				// Let's get the plot the companion is in and look for areas
				BlockPos compPos = companion.m_20183_();

				if (!(companion.m_9236_() instanceof ServerLevel serverLevel)) {
					return false;
				}

				// Get plots
				Town town = TownData.get(serverLevel).getTownAt(compPos);
				if (town == null)
					return false;
				testedCheckingLeisurePlaces = true;

				List<TownPlot> plots = town.getPlots();

				for (TownPlot plot : plots) {

					if (plot instanceof ArenaPlot arena) {

						// The first arena with spectator spots adds one random spot and ends the
						// scan, so plots after it are not examined.
						List<BlockPos> spots = new ArrayList<>(arena.spectatorSpots.keySet());
						if (!spots.isEmpty()) {
							BlockPos spot = spots.get(serverLevel.f_46441_.m_188503_(spots.size()));
							hangouts.add(spot);
							break;
						}
					}

					if (plot instanceof ParkPlot park) {
						// Each park adds at most one spot, and only while fewer than five spots
						// are held.
						if (hangouts.size() < 5) {
							AABB box = park.area;
							int minX = (int) box.f_82288_;
							int maxX = (int) box.f_82291_;
							int minZ = (int) box.f_82290_;
							int maxZ = (int) box.f_82293_;
							int centerY = (int) box.f_82289_;

							BlockPos candidate = findParkHangoutSpot(serverLevel, minX, maxX, minZ, maxZ, centerY);
							if (candidate != null) {
								hangouts.add(candidate);
							}
						}
					}

				}
				log("Start of chillaction, hangouts: " + hangouts);

			}


			if (hangouts.isEmpty()) { //Failsafe to prevent crashing. If it passes this, it MUST
											// have hangouts.
				return false;
			}

			// A target survives stop and start, so a resumed goal heads back to the same spot
			// instead of picking again.
			if (targetHangout == null) {
				targetHangout = hangouts.get(companion.m_217043_().m_188503_(hangouts.size()));
				hasGenRandomTarget = true;
				arrivedAtTarget = false;
				log("targetHangout, new target: " + targetHangout);
			}

			return true;
		}
		return false;
	}

	@Override
	public boolean shouldContinue(Mob mob) {
		if (!(mob instanceof CompanionPlayer companion))
			return false;

		// There is no timeout here. The goal runs until another goal takes over or the target is
		// null.
		if (targetHangout == null)
			return false;


		return true; // Keep chilling forever or until something else preempts
	}

	@Override
	public void start(Mob mob) {
		log("Start called. TargetHangout: " + targetHangout);
		if (mob instanceof CompanionPlayer companion) {

			if (targetHangout == null)
				return;

			chillTime = 0;
			arrivedAtTarget = false;
			timeToStay = 1200; // 1 minute (20 ticks per second)

			smartNavigator = companion.getSmartNavigator();
			smartNavigator.disallowAdvancedTravel(false);
			smartNavigator.disallowRoadTravel(false);

			if (smartNavigator != null) {
				smartNavigator.clearOldCommands();
				log("called start chillaction, new target: " + targetHangout);
			} else {
				return;
			}
		}
	}

	@Override
	public void tick(Mob mob) {

		if (mob instanceof CompanionPlayer companion) {
			if (targetHangout == null)
				return;


			// On ticks where requestMove returns false nothing happens, so chillTime does not
			// advance either.
			if (!requestMove(companion))
				return;

			double distanceSq = companion.m_20183_().m_203193_(targetHangout.m_252807_());

			// Distances are squared: 64 is 8 blocks, 16 is 4 blocks and 400 is 20 blocks.
			if (distanceSq > 64) {
				log(">64 b^2 from target, going there: " + distanceSq);
				companion.setAllowedToReact(false);
				arrivedAtTarget = false;

				companion.getSmartNavigator().travelTo(companion, targetHangout.m_252807_(), 1D);

				return;

			}

			if (!arrivedAtTarget) {
				// Between 4 and 8 blocks out, the companion is sent to a scattered point near the
				// target rather than the exact spot.
				if (distanceSq > 16) {
					moveToWithSpreadIfIdle(companion, targetHangout, maxArrivalSpreadHangout,
							SmartNavigator.getPerSecondSpeed(mob));
				} else {
					smartNavigator.clearOldCommands();

					arrivedAtTarget = true;
					hasGenRandomTarget = false;
					chillTime = 0;
					// nextInt(2400) gives 0 to 2399, so the stay is 1200 to 3599 ticks, which is
					// 60 to just under 180 seconds.
					timeToStay = 1200 + (new Random()).nextInt(2400); // Stay around for at least a minute, at most
																						// 3.
					log("Arrived at hangout. Started chilling.");
					log("Will chill for (ticks): " + timeToStay);
					log("Will chill for (seconds): " + timeToStay / 20D);
				}
			} else {
				// Still loitering (arrivedAtTarget == true)
				tryAssignSpouse(companion, chillTime);
	
				// Clearing the flag sends it back through the approach steps on the next tick.
				// chillTime is reset again on the next arrival.
				if (distanceSq > 400) {
					// If strayed too far for some reason
					log("Strayed too far from targetHangout");
					arrivedAtTarget = false;
				}
	
				// The new target is drawn from the whole list and can be the same spot again.
				if (chillTime > timeToStay && !hasGenRandomTarget) {
					// Generate new target if enough time passed and stayed at target
					targetHangout = hangouts.get(mob.m_217043_().m_188503_(hangouts.size()));
					hasGenRandomTarget = true;
					arrivedAtTarget = false;
					log("Stayed too long. Moving to next. TargetHangout: " + targetHangout);
				}
	
				if (chillTime % 20 == 0) {
					log("chillTime (sec): " + chillTime / 20);
				}
	
				chillTime++; // Inc only if arrived
			}
		} 
	}

	@Override
	public void stop(Mob mob) {
		if (!(mob instanceof CompanionPlayer))
			return;
		mob.m_21573_().m_26573_();
		log("Stop was called.");
	}

	/**
	 * Offsets fall in [-maxArrivalSpread, maxArrivalSpread) on X and Z, and Y is kept. With a
	 * spread of 5, a target at x=10 gives 5.5 to 15.5 before the int cast.
	 */
	public static void moveToWithSpreadIfIdle(CompanionPlayer companion, BlockPos target, double maxArrivalSpread,
			double speed) {
		// When arriving, the companions usually stack up in the same spot. If this
		// method is used, MAYBE the companions will disperse better
		if (companion.m_21573_().m_26571_()) {
			Random random = new Random();
			double offsetX = random.nextDouble() * 2 * maxArrivalSpread - maxArrivalSpread;
			double offsetZ = random.nextDouble() * 2 * maxArrivalSpread - maxArrivalSpread;

			BlockPos randomPlace = new BlockPos((int) (target.m_123341_() + 0.5 + offsetX), target.m_123342_(),
					(int) (target.m_123343_() + 0.5 + offsetZ));

			companion.getSmartNavigator().travelTo(companion, randomPlace.m_252807_(), 1D);
			log("Tried moving towards-- " + randomPlace);
		}
	}

    /**
     * Pairs this companion with a random unmarried, non-baby companion within 5 blocks. Returns
     * true only when a pair is made.
     */
    public boolean tryAssignSpouse(final CompanionPlayer companion, int chillTime) {
    	
        if (companion.getSpouse() != null) return false;
        if (companion.m_6162_()) return false; // no babies allowed!
        List<CompanionPlayer> nearbyCompanions = companion.m_9236_()
            .m_6443_(CompanionPlayer.class, companion.m_20191_().m_82400_(5), other -> other != companion && other.getSpouse() == null && !other.m_6162_());

        if (nearbyCompanions.isEmpty()) return false;
        
        // chillTime rises by one per loitering tick, so this check runs once every 20 ticks, that
        // is once a second.
        if (chillTime % 20 == 0) { //check passive chance to get a spouse
        	CompanionPlayer candidate = nearbyCompanions.get(companion.m_217043_().m_188503_(nearbyCompanions.size()));
        	// With the chance at 1.0 this test always passes, so any check that finds a candidate
        	// makes a pair.
        	if (companion.m_217043_().m_188500_() < SPOUSE_CHANCE_PER_SECOND) { 
	        	// Assign spouse
	            companion.setSpouse(candidate.m_20148_());
	            candidate.setSpouse(companion.m_20148_());
	            // After pairing, a partner without a home moves into the other's home. When both
	            // have homes, the one with the smaller UUID keeps theirs, so the outcome is the
	            // same whichever partner runs this. When neither has a home, nothing changes.
	            System.out.println("Spouse assigned between " + companion.m_7755_().getString() + " and " + candidate.m_7755_().getString());
	            
	            // Set household if one:
				// A partner without a home moves into the other's home
	            if (companion.getHomePos() == null && candidate.getHomePos() != null) {
	            	companion.setHomePlot(candidate.getHomePlot());
	            	companion.setHomePos(candidate.getHomePos());
					companion.updateHomeBedPositions(companion.m_9236_());

	            } else if (candidate.getHomePos() == null && companion.getHomePos() != null) {
	            	candidate.setHomePlot(companion.getHomePlot());
	            	candidate.setHomePos(companion.getHomePos());
					candidate.updateHomeBedPositions(candidate.m_9236_());

	            } else if (companion.getHomePos() != null && candidate.getHomePos() != null) {
	            	// Both have homes. Choose with fixed rule - first UUID sets the second's house to theirs.
	            	if (companion.m_20148_().compareTo(candidate.m_20148_()) < 0) {
	            	    // companion has smaller UUID - choose their house
	            	    candidate.setHomePlot(companion.getHomePlot());
	            	    candidate.setHomePos(companion.getHomePos());
						candidate.updateHomeBedPositions(candidate.m_9236_());

	            	} else {
	            	    // candidate has smaller UUID - choose their house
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


    /**
     * Samples up to 40 columns in the park box. Returns the first standing spot with two blocks of
     * air and a clear straight line to a park edge, or null if none qualifies.
     */
    private @Nullable BlockPos findParkHangoutSpot(ServerLevel level,
                                                   int minX, int maxX, int minZ, int maxZ,
                                                   int baseY) {
        // Try a handful of random spots inside the park AABB
        final int attempts = 40;
        final RandomSource rand = level.f_46441_;

        for (int i = 0; i < attempts; i++) {
            // The bound is kept at least 1 so a zero-width box still yields minX. Otherwise x
            // ranges from minX to maxX-1.
            int x = minX + rand.m_188503_(Math.max(1, maxX - minX));
            int z = minZ + rand.m_188503_(Math.max(1, maxZ - minZ));

            // Find the ground: first solid block from baseY downward
            BlockPos ground = findGroundAt(level, x, baseY, z);
            if (ground == null) continue;

            BlockPos feet = ground.m_7494_(); // one block above solid

            // Must be 2-high local air for a walkable person
            BlockPos head = feet.m_7494_();
            if (!level.m_8055_(feet).m_60795_() || !level.m_8055_(head).m_60795_()) continue;

            // Must be reachable to at least one edge of the park, horizontally,
            // without stepping into walls (we check that the entire straight-line path is air y=+1,+2)
            if (isBorderReachable(level, feet, minX, maxX, minZ, maxZ)) {
                return feet; // stand-on position
            }
        }
        return null;
    }
    @Nullable
    private BlockPos findGroundAt(ServerLevel level, int x, int startY, int z) {
        // Scans down from startY and returns the first position that passes the block check.
        // Returns null if the scan reaches the level bound without a match.
        for (int y = startY; y >= level.m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_8055_(pos).m_60804_(level, pos)) {
                return pos;
            }
        }
        return null;
    }    
    /**
     * Tries the four edges in turn, along the X or Z line through feet. The first clear line wins.
     */
    private boolean isBorderReachable(ServerLevel level, BlockPos feet,
            int minX, int maxX, int minZ, int maxZ) {
		int fx = feet.m_123341_(), fz = feet.m_123343_(), fy = feet.m_123342_();

		// try to walk to each border, requiring all intermediate blocks be 2-high air
		// north
		if (isWalkClear(level, fx, fy, minZ, fz, /*alongZ=*/true)) return true;
		// south
		if (isWalkClear(level, fx, fy, maxZ, fz, /*alongZ=*/true)) return true;
		// west
		if (isWalkClear(level, fz, fy, minX, fx, /*alongZ=*/false)) return true;
		// east
		if (isWalkClear(level, fz, fy, maxX, fx, /*alongZ=*/false)) return true;

		return false;
	}
    
    private boolean isWalkClear(ServerLevel level, int fixed, int y, int from, int to, boolean alongZ) {
        int step = from <= to ? 1 : -1;
        // Walks from the edge toward feet, leaving out feet itself, which the caller already
        // checked. If feet sits on the edge, from equals to and the line counts as clear. Example:
        // from 3 to 6 checks 3, 4 and 5.
        for (int c = from; c != to; c += step) {
            BlockPos feet = alongZ ? new BlockPos(fixed, y, c) : new BlockPos(c, y, fixed);
            BlockPos head = feet.m_7494_();
            if (!level.m_8055_(feet).m_60795_() || !level.m_8055_(head).m_60795_()) return false;
        }
        return true;
    }
    


	/**
	 * Only priority and speed are stored. Target, hangouts and timers start fresh after loading.
	 */
	@Override
	public void saveToTag(CompoundTag tag) {
		tag.m_128405_("priority", this.getPriority());
		tag.m_128347_("speed", this.speed);
	}

	@Override
	public void loadFromTag(CompoundTag tag) {
		this.priority = tag.m_128451_("priority");
		this.speed = tag.m_128459_("speed");
	}
}
