package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Makes the companion return to their designated lord hall.
 */
public class SummonedByLordAction extends PrioritizedGoal {

    /**
     * Companion whose lord hall position drives every check; shouldStart and shouldContinue read
     * the hall from this field rather than from the mob passed in.
     */
    private final CompanionPlayer companion;
    private static final double STAY_RADIUS = 3;
    /**
     * Amount the companion's bounding box is inflated on every side when searching for the owner
     * at the hall.
     */
    private static final double PLAYER_REQ_PRESENCE_RADIUS = 5;
    private final double speed;

    /**
     * Set once the owner is seen near the companion at the hall, after which in-range ticks skip
     * the owner search; start and stop reset it.
     */
    private boolean arrivedToLordHall = false;

    //NAV
    private final CompanionNavigator navigator;

    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
    }

    public SummonedByLordAction(int priority, CompanionPlayer companion, double speed) {
        super(priority);
        this.companion = companion;
        this.speed = speed;
        // Navigator built from the companion's level and the given speed, used only by tick to
        // path toward the hall.
        this.navigator =  new CompanionNavigator(companion.m_9236_(), speed);
    }

    /**
     * Should start if a lord hall position is assigned.
     */
    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            // If HallPos, just keep it active.
            log("ShouldStart accepted");
            BlockPos hallPos = companion.getLordHallPos();
            return hallPos != null;
        }
        return false;
    }

    // Continue as long as a lord hall position is assigned
    @Override
    public boolean shouldContinue(Mob mob) {
        // The arrival flag does not end the goal, so it keeps running for as long as
        // getLordHallPos returns non-null.
        if (!(mob instanceof CompanionPlayer)) {return false;}
        BlockPos hallPos = companion.getLordHallPos();
        return hallPos != null;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            BlockPos hallPos = comp.getLordHallPos();
            // With no hall, stop resets the flag and halts navigation, but the method still goes
            // on to clear the flag again.
            if (hallPos == null) {log("Start denied. No HallPos assigned."); stop(mob);}

            arrivedToLordHall = false;
            log("Start accepted");
        }
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            BlockPos hallPos = comp.getLordHallPos();
            if (hallPos == null) {log("Tick denied. No HallPos"); return;}

            // Will override all other ACTIVE actions in priority, so requestMove must be checked
            if (!this.requestMove(comp)) {
                // When the move request is refused, this tick does neither pathing nor owner
                // detection.
                log("Tick denied. Was not allowed requestMove");
                return;
            }

            double distSqr = comp.m_20238_(Vec3.m_82512_(hallPos));

            // Compares squared values to avoid a square root, so the limit is 3 blocks: at 4
            // blocks away distSqr is 16, which exceeds 9, and the companion keeps pathing.
            if (distSqr > 3 * 3) {
                log("Moving to Lords hall. Current pos: " + comp.m_20097_() + " distance to hall (distSqr): " + distSqr);
                navigator.advancedMoveTo(companion, hallPos);
            }
            else { // Stop all other navigation below if hallPos is achieved
                comp.m_21573_().m_26573_();
                if (arrivedToLordHall) {
                    log("Has already arrivedToLordHall. Staying put until it's resolved");
                    return;
                }
                log("Already at Lords hall. Stopping all other navigation beneath priority 1");

                // Must detect player in order to stop acting as summon
                List<Player> players = comp.m_9236_().m_45976_(Player.class, comp.m_20191_()
                        .m_82400_(PLAYER_REQ_PRESENCE_RADIUS));

                // Only a player whose UUID matches the companion's owner marks arrival; other
                // nearby players are ignored.
                for (Player player : players) {
                    if (player.m_20148_().equals(comp.getOwnerUuid())) {
                        arrivedToLordHall = true;
                        log("arrivedToLordHall updated: true");
                        return;
                    }
                }
            }

        }
    }

    @Override
    public void stop(Mob mob) {
        // Clearing the flag means the next start searches for the owner again.
        this.arrivedToLordHall = false;
        companion.m_21573_().m_26573_();
        log("Stop called");
    }
}
