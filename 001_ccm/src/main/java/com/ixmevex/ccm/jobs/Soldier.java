/*
 * Schedules a soldier companion according to its Soldier_State. BATTLE_READY returns without
 * touching any goals. DEFAULT works from the early-morning reset until the afternoon window,
 * relaxes for the rest of the day and sleeps at night. NOCTURNAL wakes early in the afternoon
 * window, sleeps in late morning and calls the work routine at night. Work means patrolling when
 * the main hand holds an item, or petitioning the owner for a weapon when it does not. Each goal
 * is registered only when none of its type is present, after clearing mundane goals.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.PatrolAction;
import com.ixmevex.ccm.modgoals.Regular.SummonedByLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import net.minecraft.nbt.CompoundTag;

public class Soldier implements CompanionJob {
    /**
     * Blocks doTickWorkDay while set. DEFAULT sets it in the afternoon and night windows and
     * clears it in early morning; NOCTURNAL clears it from 6000 to 8999 and sets it from 9000 to
     * 11999.
     */
    boolean doneForTheDay = false;
    boolean startedWorking = false;

    private final boolean DEBUG_DISABLE_LEISURE = false;

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf(fmt + "%n", args);
    }

    @Override
    public void tick(CompanionPlayer companion) {
        CompanionPlayer.Soldier_State currentState = companion.getCurrentState();

        //For now, if they're BATTLE_READY there's nothing the soldiers can do except wait until the lord makes them DEFAULT or NOCTURNAL
        if (companion.getCurrentState() == CompanionPlayer.Soldier_State.BATTLE_READY) {
            return;
        }

        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000L < 3000L;
        boolean isDay = companion.m_9236_().m_46468_() % 24000L < 12000L;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;

        boolean isAfternoon = timeOfDay >= 6000L && timeOfDay < 12000L;
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000L;
        // Late morning (9000–11999) lies inside the afternoon window, so NOCTURNAL's wake-up test
        // covers 6000–8999 only.
        boolean isLateMorning = timeOfDay >= 9000L && timeOfDay < 12000L;


        if (currentState == CompanionPlayer.Soldier_State.BATTLE_READY) {
            boolean hasAction = MobTickManager.contains(companion, goal -> {
                if (goal instanceof SummonedByLordAction) {
                    return true;
                }
                return false;
            });

            if (!hasAction) {
                SummonedByLordAction action = new SummonedByLordAction(0, companion, 0.7);
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log(action + " registered");
            }

            return; //No more work here
        } else if (currentState == CompanionPlayer.Soldier_State.DEFAULT) {
            //We do the following:
            //1. If it's evening, it sleeps
            //2. If it's morning, it works until evening time
            //3. If it's afternoon, then it does leisure

            if (isEarlyMorning && !startedWorking) {
                if (companion.m_5803_()) {
                    MobTickManager.clearMundaneGoals(companion);
                    companion.m_5796_();
                }

                doneForTheDay = false;
            }

            // In DEFAULT at 4000, doneForTheDay is still false, so the work routine runs; from
            // 6000 the afternoon block sets it and leisure takes over.
            if (doneForTheDay) {
                if (!isNight) {
                    log("Running doTickLeisure");
                    doTickLeisure(companion);
                }
            } else {

                doTickWorkDay(companion);

            }

            if (isAfternoon) {
                log("doneForTheDay, running doTickLeisure");

                // The afternoon block runs after the work-or-leisure choice, so on the first
                // afternoon tick leisure replaces the work goal within the same tick.
                startedWorking = false;
                doneForTheDay = true;
                doTickLeisure(companion);
            }

            if (isNight) {
                log("isNight--> doTickSleep");
                doneForTheDay = true;
                startedWorking = false;
                doTickSleep(companion);
            }
        } else if (currentState == CompanionPlayer.Soldier_State.NOCTURNAL) {
            // In NOCTURNAL at 7000, this wakes the companion and clears doneForTheDay; at 10000
            // the late-morning block sets it again and registers GoHomeAction. Outside these
            // windows and the night window, whatever goals are already registered keep running.
            if (isAfternoon && !isLateMorning) {
                //If it's afternoon, wake them up and let them just do whatever
                if (companion.m_5803_()) {
                    MobTickManager.clearMundaneGoals(companion);
                    companion.m_5796_();
                }

                doneForTheDay = false;
            }

            if (isNight) {
                // doTickWorkDay returns immediately whenever doneForTheDay is set.
                doTickWorkDay(companion);
            }


            if (isLateMorning) {
                log("isLateMorning--> doTickSleep");
                doneForTheDay = true;
                startedWorking = false;
                doTickSleep(companion);
            }
        }
    }

    /**
     * The empty-hand check and the patrol check each return, so a tick registers at most one of
     * the two goals. Both goals use priority 0 and clear mundane goals before registering.
     */
    public void doTickWorkDay(CompanionPlayer companion) {
        if (doneForTheDay) {
            return;
        }

        //We're awake
        if (companion.m_5803_()) {
            companion.m_5796_(); // Wake up
        }

        //Quick check if they have a mainhand item in the first place
        if (companion.m_21205_() == null || companion.m_21205_().m_41619_()) {
            // The weapon petition is registered without consulting any daily complaint flag, so it
            // is re-registered on any work tick where none is present.
            boolean hasComplainAction = MobTickManager.contains(companion, goal -> {
                if (goal instanceof GoPetitionLordAction) {
                    return true;
                }
                return false;
            });

            if (!hasComplainAction) {
                GoPetitionLordAction action = new GoPetitionLordAction(0, companion, 0.7, "My lord, I have no weapon. Please put equipment on me, at least a mainhand weapon.");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log(action + " registered");
            }

            return;
        }

        //Soldier has an equiped weapon, it can patrol
        if (companion.m_21205_() != null && !companion.m_21205_().m_41619_()) {
            boolean hasAction = MobTickManager.contains(companion, goal -> {
                if (goal instanceof PatrolAction) {
                    return true;
                }
                return false;
            });

            if (!hasAction) {
                // Registered only while the main hand holds a non-empty stack.
                PatrolAction action = new PatrolAction(0, 0.7);
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log(action + " registered");
            }

            return;
        }
    }

    public void doTickLeisure(CompanionPlayer companion) {
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof UpdatedGoChillAction) {
                return true;
            }

            return false;
        });

        if (!alreadyRegistered) {
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
            return;
        }
    }


    public void doTickSleep(CompanionPlayer companion) {
        // Unlike the other jobs, there is no home or lord-hall check, so GoHomeAction is
        // registered even without a home.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoHomeAction) {
                return true;
            }

            return false;
        });

        if (!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
            return;
        }
    }

    @Override
    public String getJobName() {
        return "soldier";
    }

    @Override
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        // Only these two flags are saved; the state itself is read from the companion through
        // getCurrentState.
        tag.m_128379_("DoneForTheDay", doneForTheDay);
        tag.m_128379_("StartedWorking", startedWorking);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        doneForTheDay = tag.m_128471_("DoneForTheDay");
        startedWorking = tag.m_128471_("StartedWorking");

    }
}
