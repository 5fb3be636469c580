/*
 * Runs a child companion's daily schedule from the level's m_46468_() value taken modulo 24000.
 * Outside the night window, tick keeps one UpdatedGoChillAction queued in MobTickManager. Inside
 * it, tick queues a GoHomeAction, or a GoPetitionLordAction when no home is set but a lord hall
 * is. Each helper first asks MobTickManager for a goal of its type, so calling it again on later
 * ticks does not add a second one.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import net.minecraft.nbt.CompoundTag;

/*
Behavior:
- On wake-up: Stand still
- During the day: chills about
- At night: Child goes home, or petitions the lord if it has no home
*/

public class Child implements CompanionJob {

    /**
     * Day flags set and cleared by tick; saveToNBT writes an empty tag and loadFromNBT reads
     * nothing, so a reload starts them again at these initial values.
     */
    boolean doneForTheDay = false;
    boolean startedDayActivities = false;
    boolean hasCheckedStorage = false;

    private static final boolean DEBUG = false;

    /**
     * Prints only when DEBUG is true; with DEBUG false every call does nothing.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[Cropfarmer] " + fmt + "%n", args);
        }
    }

    @Override
    public void tick(CompanionPlayer companion) {
        // Returns at once when the level's f_46443_ flag is set, so goals are only managed when it
        // is false.
        if (companion.m_9236_().f_46443_)
            return;

        /* ===== Daily Activity: Reset ===== */
        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000 < 3000;
        boolean isDay = companion.m_9236_().m_46468_() % 24000 < 12000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 6000 && timeOfDay < 12000;
        // Worked example: an m_46468_() value of 37000 gives 13000, which is night (13000 to
        // 22999); 12000 to 12999 and 23000 to 23999 are neither night nor early morning, so the
        // leisure branch handles them.
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;
        
        // Before 3000, while startedDayActivities is false and m_5803_() reports true, mundane
        // goals are cleared before m_5796_() is called, so goals queued before it are dropped and
        // doneForTheDay is reset.
        if (isEarlyMorning) {
            if (!startedDayActivities) {
                if (companion.m_5803_()) {
                    MobTickManager.clearMundaneGoals(companion);
                    companion.m_5796_();
                    doneForTheDay = false;
                }
            }
        }

        if (!isNight) { 
            // Runs on every tick outside the night window, including the early-morning one.
            doTickLeisure(companion);
        } else if (isNight) {
            log("isNight--> doTickSleep");
            // The night branch resets the day flags on each night tick, so they hold these values
            // until the next morning.
            doneForTheDay = true;
            startedDayActivities = false;
            hasCheckedStorage = false;

            doTickSleep(companion);
        }
    }

    // Leisure day actions for child
    public void doTickLeisure(CompanionPlayer companion) {
        // The check keeps the chill goal from being re-created every tick; clearMundaneGoals runs
        // only when it is missing, dropping whatever mundane goal held the companion before.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal ->
            goal instanceof UpdatedGoChillAction chillAction
        );

        if (!alreadyRegistered) {
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
        }
        return;
    }   

    // Bed goal
    public void doTickSleep(CompanionPlayer companion) {

        // Only a missing home together with a known lord hall leads to a petition; otherwise the
        // method goes on to queue GoHomeAction.
        if((companion.getHomePos()==null) && (companion.getLordHallPos()!=null)) {
            goComplain(companion, "I don't know where mommy is... Can you help me find home? (Homeless Child)");
            return;
        }

        boolean alreadyRegistered = MobTickManager.contains(companion, goal ->
            goal instanceof GoHomeAction goHomeAction
        );

        if (!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.6, true)); 
        }
    }

    // Registers a GoPetitionLordAction carrying the complaint, unless one is already queued
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        // Mundane goals are cleared on every call, before the duplicate check, so each call drops
        // them even when the petition is already queued.
        MobTickManager.clearMundaneGoals(companion);
        log("Child going to complain");
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });

        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }
    }

    @Override
    public String getJobName() {
        return "child";
    }

    @Override
    public CompoundTag saveToNBT() {
        // Nothing is written, so none of the flags above is persisted.
        CompoundTag tag = new CompoundTag();
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
    }
}
