/*
 * Drives the daily routine of a companion without a job, using the value of m_46468_ modulo 24000
 * as the time of day. Outside the night window, tick keeps an UpdatedGoChillAction registered
 * through MobTickManager. Inside it, doTickSleep keeps a GoHomeAction registered, or, when there
 * is no home but a lord hall is set, goComplain keeps a GoPetitionLordAction that is dropped once
 * the owner is near. The three daily flags and the cycle index are written by saveToNBT and read
 * back by loadFromNBT.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

public class Jobless implements CompanionJob {

    /**
     * Set true on every night tick, and set false in the early-morning window only when m_5803_
     * returns true.
     */
    boolean doneForTheDay = false;
    /**
     * Cleared on every night tick; the early-morning reset block runs only while this is false.
     */
    boolean startedDayActivities = false;
    boolean hasCheckedStorage = false;
    /**
     * Static, so this single value is shared by every Jobless instance even though it is saved and
     * loaded per instance.
     */
    private static int cycleIndex = 0;
    private static IdleAction currentIdleAction = null;

    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        // Prints only when DEBUG is true, adding the "[CCM] " prefix and the platform line
        // separator to the format.
        if (DEBUG) System.out.printf("[CCM] " + fmt + System.lineSeparator(), args);
    }

    @Override
    public void tick(CompanionPlayer companion) {
        // Returns without changing anything when f_46443_ is set on the object that m_9236_
        // returns.
        if (companion.m_9236_().f_46443_) return;

        // The time of day falls in 0 to 23999; for example, 25500 gives 1500, which counts as both
        // early morning and day.
        boolean isEarlyMorning = (companion.m_9236_().m_46468_() % 24000L) < 3000L;
        boolean isDay = (companion.m_9236_().m_46468_() % 24000L) < 12000L;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;
        boolean isAfternoon = timeOfDay >= 6000L && timeOfDay < 12000L;
        // Night runs from 13000 to 22999, so 12000 to 12999 and 23000 upward are not night and
        // still take the leisure branch.
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000;

        // Reset daily flags
        if (isEarlyMorning && !this.startedDayActivities) {
            // Mundane goals are cleared, m_5796_ is called and doneForTheDay is reset only when
            // m_5803_ returns true.
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
                doneForTheDay = false;
            }
        }

        // Normal activities during the day
        if (!isNight) {
            // Runs on every non-night tick; doTickLeisure itself checks whether a chill goal
            // already exists, so goals are not stacked.
            doTickLeisure(companion);
        } else if(isNight) {
            log("isNight--> doTickSleep");
            // These flags are reset on each night tick, not once per night.
            doneForTheDay = true;
            startedDayActivities = false;
            hasCheckedStorage = false;
            doTickSleep(companion);
        }
    }

    public static void doTickLeisure(CompanionPlayer companion) {
        // Looks for any registered UpdatedGoChillAction; only when none is found are mundane goals
        // cleared and a new one registered with arguments 2 and 0.5.
        boolean alreadyChilling = MobTickManager.contains(companion, (goal) -> {
            if (goal instanceof UpdatedGoChillAction) {
                return true;
            }
            return false;
        });

        log(" MobTickManager.contains action: " + alreadyChilling);
        if(!alreadyChilling) {
            log("Added new chill action");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.5));
        }
    }

    /**
     * Registers a {@link GoHomeAction} goal that navigates the companion to its
     * assigned home position.
     *
     * Called every tick during the night from {@link #tick(CompanionPlayer)}.
     * If the companion has no home position but a lord hall is set, a petition
     * is sent to the lord via {@link GoPetitionLordAction} instead. Without a
     * home position nothing else happens. Otherwise, unless a
     * {@link GoHomeAction} is already registered, mundane goals are cleared
     * before registering the new goal.
     *
     * @param companion the jobless companion that should go to sleep
     *
     * @see GoHomeAction
     * @see #startedDayActivities
     * @see #doneForTheDay
     */
    public void doTickSleep(CompanionPlayer companion) {
        if(companion.getHomePos() == null && companion.getLordHallPos() != null) {
            this.goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        } else if(companion.getHomePos() == null) {
            return;
        }

        boolean alreadyRegistered = MobTickManager.contains(companion, (goal) -> {
            if (goal instanceof GoHomeAction goHomeAction) {
                return true;
            }
            return false;
        });

        if(!alreadyRegistered) {
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.5, true));
        }
    }

    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        log("Jobless going to complain");
        // Register petition goal
        boolean alreadyRegistered = MobTickManager.contains(companion, (goal) -> {
            if (goal instanceof GoPetitionLordAction complainAction) {
                return true;
            }
            return false;
        });
        if(!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }

        Predicate<ITickGoal> isComplainAction = (goal) -> (goal instanceof GoPetitionLordAction);

        if (companion.getOwner() != null) {
            // Owner close by: drop the complaint
            double distance = companion.m_20270_(companion.getOwner());
            // Within 4.25 of the owner, every GoPetitionLordAction is cleared. Because doTickSleep
            // calls this method on each night tick while there is no home, the petition is
            // registered again on the next tick and cleared again for as long as the owner stays
            // that close.
            if(distance <= 4.25) {
                MobTickManager.clearTypeByPredicate(companion, isComplainAction);
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    @Override
    public String getJobName() {
        return "jobless";
    }

    @Override
    public CompoundTag saveToNBT() {
        // Writes the three flags as booleans and cycleIndex as an int, under the same keys that
        // loadFromNBT reads back.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("DoneForTheDay", this.doneForTheDay);
        tag.m_128379_("StartedDayActivities", this.startedDayActivities);
        tag.m_128379_("HasCheckedStorage", this.hasCheckedStorage);
        tag.m_128405_("CycleIndex", this.cycleIndex);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        this.doneForTheDay = tag.m_128471_("DoneForTheDay");
        this.startedDayActivities = tag.m_128471_("StartedDayActivities");
        this.hasCheckedStorage = tag.m_128471_("HasCheckedStorage");
        this.cycleIndex = tag.m_128451_("CycleIndex");

        // currentIdleAction is never saved, so it is reset to null on every load.
        this.currentIdleAction = null;
    }
}
