/*
 * Walks a companion to a fixed feast position while its town has a running feast. shouldStart
 * needs the feast tracker, a town at the mob's current block, a feast for that town's uuid, and
 * the companion's feasting flag. shouldContinue re-checks the tracker, town and feast on each
 * call, and ends once the feast reports it has ended. start and each tick issue navigation to
 * feastLocation, tick halts it when close, and stop clears the feasting flag.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.partytime.Feast;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

public class GoFeastingAction extends PrioritizedGoal {
    private final Mob mob;
    private final BlockPos feastLocation;

    /**
     * feastLocation may be null, in which case start and tick issue no movement.
     */
    public GoFeastingAction(Mob mob, BlockPos feastLocation, int priority) {
        super(priority);
        this.mob = mob;
        this.feastLocation = feastLocation;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
            if (tracker == null) return false;

            // The cast requires a ServerLevel, so calling this on any other level type throws
            // ClassCastException.
            Town town = TownData.get((ServerLevel) mob.m_9236_()).getTownAt(mob.m_20183_());
            if (town == null) return false;

            Feast feast = tracker.getFeastForTown(town.uuid);
            if (feast == null) return false;

            return companion.get_isFeasting();
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
            if (tracker == null) return false;

            Town town = TownData.get((ServerLevel) mob.m_9236_()).getTownAt(mob.m_20183_());
            if (town == null) return false;

            Feast feast = tracker.getFeastForTown(town.uuid);
            // Continuing depends on the feast alone, not on the feasting flag. The goal keeps
            // running until the feast ends or the mob is no longer inside a town.
            return feast != null && !feast.hasEnded();
        }
        return false;
    }

    @Override
    public void start(Mob mob) {
        System.out.println("Companion: " + mob.m_7755_().getString() + " target pos: " + feastLocation);
        if (feastLocation != null) {
            // Speed comes from SmartNavigator.getPerSecondSpeed for this mob.
            mob.m_21573_().m_26519_(feastLocation.m_123341_(), feastLocation.m_123342_(), feastLocation.m_123343_(), SmartNavigator.getPerSecondSpeed(mob));
        }
    }

    @Override
    public void stop(Mob mob) {
        if (mob instanceof CompanionPlayer) {
            ((CompanionPlayer)mob).set_isFeasting(false);
        }
        // Navigation is halted for every mob type; only CompanionPlayer also has its feasting flag
        // cleared.
        mob.m_21573_().m_26573_();
    }

    @Override
    public void tick(Mob mob) {
        if (feastLocation == null) return;

        // Ensure mob continues to navigate
        mob.m_21573_().m_26519_(feastLocation.m_123341_(), feastLocation.m_123342_(), feastLocation.m_123343_(), SmartNavigator.getPerSecondSpeed(mob));

        // Stop moving if close enough
        if (mob.m_20183_().m_123331_(feastLocation) < 4.0) {
            // Because the order is re-issued just above, a mob near the feast gets ordered and
            // halted again on each tick; close means under 4.0 on the m_123331_ measure.
            mob.m_21573_().m_26573_();
        }
    }

    public BlockPos getTargetPos() {
        return feastLocation;
    }
}
