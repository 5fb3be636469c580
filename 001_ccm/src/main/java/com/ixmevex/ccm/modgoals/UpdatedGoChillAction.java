/*
 * Sends a companion from one of its hangout spots to another, lingering at each for a random time,
 * swinging its hand once a second and possibly pairing it with a nearby unpaired companion.
 * targetHangout, arrivedAtTarget, chillTime, timeToStay and hasGenRandomTarget live on the goal,
 * and stop does not clear them, so a restarted goal resumes toward the same spot. Each tick first
 * pulls the companion to within 100 blocks of the spot, then either paths there with a random
 * spread until within 4 blocks, or counts chill ticks. Once timeToStay is passed, a new spot is
 * drawn and the walk starts over.
 */
package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.NavigationGoal;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;

public class UpdatedGoChillAction extends PrioritizedGoal implements NavigationGoal {
	
	private final double speed;
	private BlockPos targetHangout = null;
	/**
	 * Ticks spent in the arrived state; reset by start and by drawing a new spot, but not by
	 * arriving, so a stray and return keeps counting.
	 */
	private int chillTime = 0;
	/**
	 * Set when a spot is drawn and cleared on arrival; the leave check needs it false, so each
	 * arrival yields at most one new spot.
	 */
	private boolean hasGenRandomTarget = false;
	private boolean arrivedAtTarget = false;
	private final double maxArrivalSpreadHangout = 5.0;
	/**
	 * 100 until arrival, then 1200 plus nextInt(2400), so 1200 to 3599 ticks, which the logs show
	 * as 60 to about 180 seconds.
	 */
	private double timeToStay = 100;
	private static final double SPOUSE_CHANCE_PER_SECOND = 1.0;
	
    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[UpdatedGoChillAction] " + fmt + "%n", args);
        }
    }
	
	public UpdatedGoChillAction(int priority, double speed) {
		super(priority);
		this.speed = speed;
		}

	@Override
	public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer) {
            CompanionPlayer companion = (CompanionPlayer) mob;
		List<BlockPos> hangouts = companion.getHangoutSpots();
		
        // No spots means no start, so the index drawn below always has a non-empty list to pick
        // from.
        if (hangouts.isEmpty()) return false;

        // A spot drawn here survives across activations; a new one is drawn only while none is
        // held.
        if (targetHangout == null) {
            targetHangout = hangouts.get(mob.m_217043_().m_188503_(hangouts.size()));
            hasGenRandomTarget = true;
        		}

        // shouldStart also teleports as a side effect, on every call that has a spot.
        teleportMobWithinRange(companion, targetHangout);
        
        log("Shouldstart IS true for: " + companion.m_7770_());
		return true;
        }
        return false;
		}

	@Override
	public boolean shouldContinue(Mob mob) {
		if (!(mob instanceof CompanionPlayer)) {
			return false;
				}
		// targetHangout is never set back to null in this class, so once a spot exists the goal
		// keeps running until it is stopped from outside.
		if (targetHangout == null) {
            return false;
        }

        log("shouldContinue true: " + mob.m_7755_());
        return true;
	}
	
	@Override
	public void start(Mob mob) {
        log("Start called. TargetHangout: " + targetHangout);

        if (mob instanceof CompanionPlayer) {
            CompanionPlayer companion = (CompanionPlayer) mob;
        if (targetHangout != null) {
            chillTime = 0;
            arrivedAtTarget = false;
            timeToStay = 100;
            return;
        		}
    }

    }

	@Override
	public void tick (Mob mob) {
		if (mob instanceof CompanionPlayer) {
			CompanionPlayer companion = (CompanionPlayer) mob;
        if (targetHangout == null) return;
        teleportMobWithinRange(companion, targetHangout);
        // Compared as a squared distance: 16.0 and 400.0 stand for 4 and 20 blocks.
        double distanceSq = companion.m_20183_().m_203193_(targetHangout.m_252807_());
        
    if (!arrivedAtTarget) {
        if (distanceSq > 16.0) {
            // The 5-block spread can land outside the 4-block arrival radius; offsets of 4.5 and
            // 4.5 end about 6.4 blocks out, and the next idle tick draws fresh offsets.
            if (PrioritizedGoal.requestMove(mob)) {
                moveToWithSpreadIfIdle(companion, targetHangout, maxArrivalSpreadHangout, speed);
        }
    	} else {
            arrivedAtTarget = true;

                // Start chilling immediately upon arrival
            hasGenRandomTarget = false;
            timeToStay = 1200 + new Random().nextInt(2400);
            log("Arrived at hangout. Started chilling.");
            log("Will chill for (ticks): " + timeToStay);
            log("Will chill for (seconds): " + (timeToStay/20.0));
        }
    } else {
    //Spouse stuff
    tryAssignSpouse(companion, chillTime);
	
        if (distanceSq > 400.0) {
            log("Strayed too far from targetHangout");
            // Only arrival is reset: the companion walks back to the same spot, draws a new
            // timeToStay there and keeps its chillTime.
            arrivedAtTarget = false;
        }

        // The new spot is drawn from the whole list and may be the one just left.
        if (chillTime > timeToStay && !hasGenRandomTarget) {
            List<BlockPos> hangouts = companion.getHangoutSpots();
            targetHangout = hangouts.get(mob.m_217043_().m_188503_(hangouts.size()));
            hasGenRandomTarget = true;
            arrivedAtTarget = false;
            chillTime = 0;
            log("Stayed too long. Moving to next. TargetHangout: " + targetHangout);
        	}

        // Runs at chillTime 0, 20, 40 and so on, one second apart at 20 ticks per second; the
        // swing still needs requestUseHands.
        if (chillTime % 20 == 0) {
            log("chillTime (sec): " + (chillTime / 20));
            if (PrioritizedGoal.requestUseHands(mob)) {
                companion.m_6674_(InteractionHand.MAIN_HAND);
            	}
    		}
        chillTime++;
			}
	}
	}

	@Override 
	public void stop (Mob mob) {
		if (!(mob instanceof CompanionPlayer)) {
            return;
        }
        // Only navigation is halted; the target and counters stay for the next start.
        mob.m_21573_().m_26573_();
        log("Stop was called.");
	}
	
	/**
	 * Pulls a mob more than 100 blocks from the spot's centre back along the same line to exactly
	 * 100 blocks, then takes its height from the heightmap surface of that column. A mob 150
	 * blocks due east gets scale 100/150 and lands 100 blocks east at ground level.
	 */
	public static void teleportMobWithinRange(Mob mob, BlockPos targetHangout) {
        double dx = mob.m_20185_() - (targetHangout.m_123341_() + 0.5);
        double dy = mob.m_20186_() - targetHangout.m_123342_();
        double dz = mob.m_20189_() - (targetHangout.m_123343_() + 0.5);
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        if (dist > 100.0) {
            double scale = 100.0 / dist;
            double newX = targetHangout.m_123341_() + 0.5 + dx * scale;
            double newY = targetHangout.m_123342_() + dy * scale;
            double newZ = targetHangout.m_123343_() + 0.5 + dz * scale;

            ServerLevel level = (ServerLevel) mob.m_9236_();
            BlockPos teleportPos = new BlockPos((int)Math.round(newX), (int)Math.round(newY), (int)Math.round(newZ));
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, teleportPos.m_123341_(), teleportPos.m_123343_());

            mob.m_6021_(newX, surfaceY, newZ);
        }
    }
	
	/**
	 * Offsets are uniform in [-spread, spread) on x and z; nothing is issued unless m_26571_ holds
	 * on the navigation.
	 */
	public static void moveToWithSpreadIfIdle(Mob mob, BlockPos target, double maxArrivalSpread, double speed) {
	    if (mob.m_21573_().m_26571_()) {
	    	Random random = new Random();
	        double offsetX = random.nextDouble() * 2.0 * maxArrivalSpread - maxArrivalSpread;
	        double offsetZ = random.nextDouble() * 2.0 * maxArrivalSpread - maxArrivalSpread;

	        mob.m_21573_().m_26519_(target.m_123341_() + 0.5 + offsetX, 
	                                   target.m_123342_(), 
	                                   target.m_123343_() + 0.5 + offsetZ, 
	                                   speed);
	        
	        log("Tried moving towards-- ");
            log("Tried moving X: " + target.m_123341_() + "0.5" + offsetX);
            log("Tried moving Y: " + target.m_123342_());
            log("Tried moving Z: " + target.m_123343_() + "0.5" + offsetZ);
        }
    }

	/**
	 * Returns true only when a pair is formed. Both sides must have no spouse and fail the m_6162_
	 * check, and the candidate must lie in the companion's bounding box grown by 5 blocks.
	 */
	public boolean tryAssignSpouse(CompanionPlayer companion, int chillTime) {
	    if (companion.getSpouse() != null) return false;
	    if (companion.m_6162_()) return false;

	    List<CompanionPlayer> nearbyCompanions = companion.m_9236_().m_6443_(
	        CompanionPlayer.class,
	        companion.m_20191_().m_82400_(5.0),
	        other -> other != companion && other.getSpouse() == null && !other.m_6162_()
	    );

	    if (nearbyCompanions.isEmpty()) return false;

	    if (chillTime % (20) == 0) {
	        CompanionPlayer candidate = nearbyCompanions.get(companion.m_217043_().m_188503_(nearbyCompanions.size()));

	        if (companion.m_217043_().m_188500_() < SPOUSE_CHANCE_PER_SECOND) {
	            // Both sides are set so each sees the other as spouse, which also keeps either
	            // from being picked or pairing again.
	            companion.setSpouse(candidate.m_20148_());
	            candidate.setSpouse(companion.m_20148_());

	            System.out.println("Spouse assigned between " + companion.m_7755_().getString() + " and " + candidate.m_7755_().getString());
	            
	            // Homes merge so the pair shares one: a homeless partner adopts the other's plot
	            // and position, if both are homed the smaller m_20148_ value keeps its home, and
	            // if neither is homed nothing changes. Bed positions are refreshed after each
	            // adoption.
	            if (companion.getHomePos() == null && candidate.getHomePos() != null) {
	            	companion.setHomePlot(candidate.getHomePlot());
	                companion.setHomePos(candidate.getHomePos());
	                companion.updateHomeBedPositions(companion.m_9236_());
	            } else if (candidate.getHomePos() == null && companion.getHomePos() != null) {
	            	candidate.setHomePlot(companion.getHomePlot());
	                candidate.setHomePos(companion.getHomePos());
	                candidate.updateHomeBedPositions(candidate.m_9236_());
	            } else if (companion.getHomePos() != null && candidate.getHomePos() != null) {
	                // Both have home plots, choose one deterministically (e.g., UUID comparison)
	                int cmp = companion.m_20148_().compareTo(candidate.m_20148_());
	                if (cmp < 0) {
	                    // companion keeps home, candidate adopts it
	                	candidate.setHomePlot(companion.getHomePlot());
	                    candidate.setHomePos(companion.getHomePos());
	                    candidate.updateHomeBedPositions(candidate.m_9236_());
	                } else {
	                    // candidate keeps home, companion adopts it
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
}
