/*
 * Keeps a jobless companion in leisure whenever it is not night and sends it home at night
 * (13000–22999 of the 24000 cycle). During leisure it keeps an UpdatedGoChillAction registered and
 * adds one idle action on top. The idle actions rotate through four kinds via cycleIndex, and each
 * one is replaced only after it reports finished. At night the day flags are reset and
 * GoHomeAction is registered, or the companion petitions the owner when it has no home but a lord
 * hall exists. cycleIndex and the flags are saved to NBT; the running idle action is not.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Idling.ChatWithOtherCompanion;
import com.ixmevex.ccm.modgoals.Idling.InspectNearbyBlock;
import com.ixmevex.ccm.modgoals.Idling.LookAroundAction;
import com.ixmevex.ccm.modgoals.Idling.PaceAroundSpot;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import net.minecraft.nbt.CompoundTag;

public class Jobless implements CompanionJob {
    boolean doneForTheDay = false;
    boolean startedDayActivities = false;
    boolean hasCheckedStorage = false;

    /**
     * Selects the next idle action modulo 4 and is incremented after each one is registered; for
     * example, a value of 5 picks PaceAroundSpot.
     */
    private int cycleIndex = 0;
    /**
     * The idle action this job registered last. It is null before the first pick and after a load,
     * so doTickLeisure picks a new one on its next call.
     */
    private IdleAction currentIdleAction = null;

    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf(fmt + "%n", args);
    }

    @Override
    public void tick(CompanionPlayer companion) {
        if (companion.m_9236_().f_46443_) {
            return;
        }

        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000L < 3000L;
        boolean isDay = companion.m_9236_().m_46468_() % 24000L < 12000L;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;

        boolean isAfternoon = timeOfDay >= 6000L && timeOfDay < 12000L;
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000L;

        // Cleared mundane goals and the doneForTheDay reset happen only when the m_5803_ check
        // passes.
        if (isEarlyMorning && !startedDayActivities) {
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
                doneForTheDay = false;
            }
        }

        // Every tick outside the night window goes to leisure and returns; the else-if arm covers
        // the night window.
        if (!isNight) {
            doTickLeisure(companion);
            return;
        } else if (isNight) {
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedDayActivities = false;
            hasCheckedStorage = false;
            doTickSleep(companion);
        }
    }

    public void doTickLeisure(CompanionPlayer companion) {
        boolean alreadyChilling = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
        log(" MobTickManager.contains action: " + alreadyChilling);

        if (!alreadyChilling) {
            log("Added new chill action");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.5));
        }

        // While the current idle action is unfinished, the method returns here, so the rotation
        // advances only after it finishes.
        if (currentIdleAction != null) {
            if (!currentIdleAction.getFinished()) {
                // Keep doing the idle action until it's finished
                return;
            }

            //IdleAction just finished,
            if (currentIdleAction.getFinished()) {
                // Clear the existing one
                MobTickManager.unregister(companion, currentIdleAction);
                log("After unregister on old goal, content of MobTickManager");
            }
        }

        // Pick a new idle action to do
        {
            log("Just finished idle action: " + currentIdleAction);
            // Picks in the order LookAroundAction, PaceAroundSpot, InspectNearbyBlock,
            // ChatWithOtherCompanion, then repeats; because cycleIndex is saved, the rotation
            // resumes where it stopped after a reload.
            switch (cycleIndex % 4) {
                case 0 -> {
                    currentIdleAction = new LookAroundAction(3, 400, 0.2);
                }
                case 1 -> {
                    currentIdleAction = new PaceAroundSpot(3, 400, 0.2);
                }
                case 2 -> {
                    currentIdleAction = new InspectNearbyBlock(3, 400, 0.2);
                }
                case 3 -> {
                    currentIdleAction = new ChatWithOtherCompanion(3, 400, 0.2);
                }
            }

            // Register the new goal
            MobTickManager.register(companion, currentIdleAction);
            cycleIndex++;
        }
    }


    public void doTickSleep(CompanionPlayer companion) {
        // With no home and no lord hall, it returns without registering any goal.
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) {
            goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        } else if (companion.getHomePos() == null) {
            return; //No home, no problem
        }

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoHomeAction) {
                return true;
            }

            return false;
        });

        if (!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.5, true));
        }
    }

    /**
     * Unlike the deliveryman version, there is no once-per-day flag. After the owner comes within
     * 4.25 and the high-priority goals are cleared, the next night tick calls this again and
     * registers a new petition if the companion still has no home.
     */
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        log("Jobless going to complain");
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction) {
                return true;
            }
            return false;
        });

        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }

        if (companion.getOwner() != null)
            if (companion.m_20270_(companion.getOwner()) <= 4.25) {
                // Complaint was resolved
                MobTickManager.clearHighPriorityGoals(companion);
                log("Owner nearby \u2014 cancelling complaint.");
            }

    }

    @Override
    public String getJobName() {
        return "jobless";
    }

    @Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        // These keys are capitalised, unlike the deliveryman's, and must match loadFromNBT.
        tag.m_128379_("DoneForTheDay", doneForTheDay);
        tag.m_128379_("StartedDayActivities", startedDayActivities);
        tag.m_128379_("HasCheckedStorage", hasCheckedStorage);
        tag.m_128405_("CycleIndex", cycleIndex);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        doneForTheDay = tag.m_128471_("DoneForTheDay");
        startedDayActivities = tag.m_128471_("StartedDayActivities");
        hasCheckedStorage = tag.m_128471_("HasCheckedStorage");
        cycleIndex = tag.m_128451_("CycleIndex");

        // The active idle action isn't saved to NBT; it is reset on load
        currentIdleAction = null;
    }
}
