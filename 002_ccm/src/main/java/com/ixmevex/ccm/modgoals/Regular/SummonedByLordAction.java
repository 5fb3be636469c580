/*
 * Sends a CompanionPlayer to the position returned by getLordHallPos and keeps it there. The goal
 * may start and continue only while that position is non-null. start resets the arrival flag and
 * calls clearOldCommands on the companion's SmartNavigator. While squared distance exceeds
 * STAY_RADIUS squared, each tick calls travelTo; once inside, it calls m_26573_ and searches
 * nearby players for the owner to set arrivedToLordHall. stop clears the flag and calls m_26573_
 * on the companion.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class SummonedByLordAction  extends PrioritizedGoal  {
    /**
     * Fixed at construction. shouldStart, shouldContinue, stop and the travelTo argument use this
     * field, while start and tick read the hall position and navigation from the mob argument.
     */
    private final CompanionPlayer companion;
    private static final double STAY_RADIUS = 3.0;
    private static final double PLAYER_REQ_PRESENCE_RADIUS = 5.0;
    private final double speed;
    /**
     * Once true, tick no longer searches for the owner. Only start and stop reset it to false.
     */
    private boolean arrivedToLordHall = false;
    private SmartNavigator navigator;

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
    }

    public SummonedByLordAction(int priority, CompanionPlayer companion, double speed) {
        super(priority);
        this.companion = companion;
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer comp){
            log("ShouldStart accepted");
            // Reads the hall position from the constructor's companion, not from the cast comp.
            BlockPos hallPos = companion.getLordHallPos();
            return hallPos != null;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (!(mob instanceof CompanionPlayer)) return false;
        BlockPos hallPos = companion.getLordHallPos();
        return hallPos != null;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {
            BlockPos hallPos = comp.getLordHallPos();
            if (hallPos == null) {
                log("Start denied. No HallPos assigned.");
                // stop resets the flag and calls m_26573_ on the companion field before start
                // returns.
                stop(mob);
                return;
            }
            this.arrivedToLordHall = false;
            this.navigator = comp.getSmartNavigator();
            // Without a SmartNavigator, start returns with navigator null and clearOldCommands
            // skipped.
            if (this.navigator == null) return;
            this.navigator.clearOldCommands();
            log("Start accepted");
        }
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer comp) {

            BlockPos hallPos = comp.getLordHallPos();
            if (hallPos == null) {
                log("Tick denied. No HallPos");
                return;
            }

            // When requestMove refuses, the tick ends before any distance check, movement or owner
            // search.
            if (!this.requestMove(comp)) {
                log("Tick denied. Was not allowed requestMove");
                return;
            }

            double distSqr = comp.m_20238_(Vec3.m_82512_(hallPos));
            // STAY_RADIUS squared is 9.0. A distSqr of 12.0 triggers travelTo toward
            // hallPos.m_252807_() with 1, while exactly 9.0 falls to the else branch.
            if (distSqr > STAY_RADIUS * STAY_RADIUS) {
                log("Moving to Lords hall. Current pos: " + comp.m_20097_() + " distance to hall (distSqr): " + distSqr);
                this.navigator.travelTo(this.companion, hallPos.m_252807_(), 1);
            } else {
                comp.m_21573_().m_26573_();
                if (this.arrivedToLordHall) {
                    log("Has already arrivedToLordHall. Staying put until it's resolved");
                }else {
                    log("Already at Lords hall. Stopping all other navigation beneath priority 1");
                    // Only players returned for the box widened by PLAYER_REQ_PRESENCE_RADIUS are
                    // checked. The first whose m_20148_ equals getOwnerUuid sets the flag and ends
                    // the tick; if none matches, the search repeats on later ticks.
                    List<Player> players = comp.m_9236_().m_45976_(Player.class, comp.m_20191_().m_82400_(PLAYER_REQ_PRESENCE_RADIUS));
                    for (Player player : players) {
                        if (player.m_20148_().equals(comp.getOwnerUuid())) {
                            this.arrivedToLordHall = true;
                            log("arrivedToLordHall updated: " + this.arrivedToLordHall);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void stop(Mob mob) {
        this.arrivedToLordHall = false;
        // Acts on the companion field rather than the mob passed in.
        this.companion.m_21573_().m_26573_();
        log("Stop called");
    }
}
