/*
 * Drives a companion toward one fixed block position as a prioritized goal, stopping navigation
 * once it is within three blocks and recording arrival only when its owner stands nearby. The goal
 * is eligible while a target is set; start caches the companion's SmartNavigator and clears its
 * old commands, and tick then uses that cached navigator, so start must run before tick. saveToTag
 * and newFromTag round-trip the goal through a CompoundTag using matching keys.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.world.CompanionRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class GotoAction extends PrioritizedGoal {
    private CompanionPlayer companion;
    private static final double STAY_RADIUS = 3.0; // distance at which the target counts as reached
    private static final double PLAYER_REQ_PRESENCE_RADIUS = 5.0; //how close the owner must be for the arrival to count
    private double speed;
    private BlockPos targetPos = null;
    private SmartNavigator smartNavigator;
    /**
     * Set only in tick once the owner is found nearby. While true, tick returns early. start and
     * stop reset it.
     */
    private boolean arrivedToPos = false;
    private int priority;


    private static final boolean DEBUG = false;

    /**
     * Prints only when DEBUG is true and appends a newline; with DEBUG false nothing is printed.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[GotoAction] " + fmt + "%n", args);
    }

    public GotoAction(int priority, CompanionPlayer companion, BlockPos targetPos, double speed) {
        super(priority);
        this.companion = companion;
        this.speed = speed;
        this.targetPos = targetPos;
        this.priority = priority;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Non-companion mobs are rejected. There is no distance test here, so the goal stays
        // eligible even after arrival.
        if (!(mob instanceof CompanionPlayer companion)) return false;
        // Start only if a target position is assigned

        return targetPos!=null;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return false;
        // targetPos is never reassigned after the constructor, so the goal does not end by
        // reaching its target.
        return targetPos!=null;
    }

    @Override
    public void start(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;
        if (targetPos==null) {
            log("Start denied. No targetPos assigned.");
            stop(mob);
        }
        arrivedToPos = false;
        // Cached here because tick calls travelTo on this field.
        smartNavigator = companion.getSmartNavigator();
        smartNavigator.clearOldCommands();
        log("Start accepted");
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companion)) return;
        //Integrity check if there is nothing to do.
        if (targetPos==null) {
            log("Tick denied. No targetPos");
            stop(mob);
            return;
        }
        // The move is skipped for this tick whenever requestMove returns false.
        if (!requestMove(companion)) {
            log("Tick denied. Was not allowed requestMove");
            return;}

        //Avoid this if it's unnecessary.
        double distSqr = companion.m_20238_(Vec3.m_82512_(targetPos));
        // The squared distance is compared to 9 to avoid a square root. For example, 2 blocks away
        // gives 4, which counts as reached, while 4 blocks away gives 16, so the companion keeps
        // moving.
        if (!(distSqr > 3.0*3.0)) { //The destination is already fulfilled.
            // Navigation is stopped on every tick spent in range, so it does not drift away from
            // the target.
            companion.m_21573_().m_26573_();
            if (arrivedToPos) {
                log("Has already targetPos. Staying put until it's resolved");
                return;
            } else {
                log("Already at targetPos. Stopping all other navigation beneath priority 1");
                // Searches for players in the companion's bounding box grown by 5. Arrival counts
                // only if one of them has the owner's UUID; otherwise the flag stays false and the
                // search repeats on the next tick.
                List<Player> players = companion.m_9236_().m_45976_(Player.class, companion.m_20191_().m_82400_(PLAYER_REQ_PRESENCE_RADIUS));
                for (Player player : players) {
                    if (player.m_20148_().equals(companion.getOwnerUuid())) {
                        arrivedToPos = true;
                        log("arrivedToPos updated: true");
                        break;
                    }
                }
                return;
            }
        }




        //This will only stay until destination is fulfilled.

        log("Moving to: "+targetPos.m_123341_()+", "+targetPos.m_123342_()+" ,"+targetPos.m_123343_()+" . Current pos: "+companion.m_20097_()+" distance to target (distSqr): "+distSqr);

        // Reached only while out of range, so a new travel request is issued on each such tick,
        // with the companion field and a speed of 1.0.
        smartNavigator.travelTo(this.companion, targetPos.m_252807_(), 1.0D);





    }

    @Override
    public void stop(Mob mob) {
        arrivedToPos=false;
        // Acts on the companion field set in the constructor, not on the mob argument.
        companion.m_21573_().m_26573_();
        log("Stop called");
    }

    public static GotoAction newFromTag(CompoundTag tag) {


        // The companion is found again through the registry by the UUID that saveToTag stored, and
        // the key names match that method's.
        CompanionPlayer companion = CompanionRegistry.getByUUID(tag.m_128342_("companionUUID"));
        BlockPos targetPos = new BlockPos(tag.m_128451_("targetX"), tag.m_128451_("targetY"), tag.m_128451_("targetZ"));
        int priority = tag.m_128451_("priority");
        double speed = tag.m_128459_("speed");
        return new GotoAction(priority, companion, targetPos,speed);
    }

    @Override
    public void loadFromTag(CompoundTag tag) {}

    @Override
    public void saveToTag(CompoundTag tag) {
        tag.m_128405_("priority", priority);
        tag.m_128347_("speed", speed);
        tag.m_128405_("targetX", targetPos.m_123341_());
        tag.m_128405_("targetY", targetPos.m_123342_());
        tag.m_128405_("targetZ", targetPos.m_123343_());
        tag.m_128362_("companionUUID", companion.m_20148_());
    }
}
