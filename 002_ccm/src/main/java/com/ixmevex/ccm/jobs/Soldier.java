/*
 * Drives a soldier companion's daily routine by deciding which goal sits in MobTickManager on each
 * tick. tick applies combat setup while justAdded is set, may send the companion to its town's
 * tournament lobby, and otherwise picks work, leisure or sleep from its state and from the level
 * time modulo 24000. doTickWorkDay, doTickLeisure and doTickSleep each clear mundane goals and
 * register a goal only when none of that type is present, so repeated ticks do not stack goals.
 * doneForTheDay and startedWorking carry the routine across ticks and are saved to NBT along with
 * two other flags.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionAttackWhitelist;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.CompanionPlayer.Soldier_State;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.PatrolAction;
import com.ixmevex.ccm.modgoals.Regular.SummonedByLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class Soldier implements CompanionJob {

    /**
     * Marks the end of the work period, and doTickWorkDay returns at once while it holds. Early
     * morning clears it in DEFAULT, and afternoon clears it in NOCTURNAL.
     */
    boolean doneForTheDay = false;
    /**
     * The DEFAULT early-morning reset runs only while this is false, and entering leisure or sleep
     * clears it.
     */
    boolean startedWorking = false;

    /**
     * Fetched from the companion on the first tick and reused after that.
     */
    SmartNavigator navigator = null;

    /**
     * The first tick consumes this to apply combat settings. loadFromNBT restores its saved value,
     * so a job saved before its first tick applies them again after loading.
     */
    boolean justAdded = true;

    /**
     * When false, tick skips the whole tournament lookup.
     */
    public boolean allowedToJoinTourney = true;
    /**
     * Once the lobby is reached, stepping away from it no longer restarts travel. The flag resets
     * only when the town has no tournament.
     */
    boolean reachedTourneySite = false;

    /**
     * Counts calls to tick and only throttles debug logs to every 20th call; it is not saved.
     */
    private int currentTick = 0;

    /**
     * Recomputed on every tick that gets past the BATTLE_READY check, and null means no tournament
     * applies.
     */
    Tournament tournament = null;

    private final boolean DEBUG_DISABLE_LEISURE = false;
    private static final boolean DEBUG = false;

    /**
     * Prints only when DEBUG is true, adding a platform line separator after fmt.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[MobTickManager] " + fmt + "%n", args);
        }
    }

    @Override
    public void tick(CompanionPlayer companion) {
        currentTick++;

        if (navigator == null) {
            navigator = companion.getSmartNavigator();
        }

        // Enables firing and fighting against monsters only and sets BATTLE_READY, so the check
        // just below returns on this same tick.
        if (justAdded) {
            justAdded = false;
            companion.setAllowedToFire(true);
            companion.setAllowedToFight(true);
            companion.setAttackMode(CompanionAttackWhitelist.AttackMode.ATTACK_MONSTERS_ONLY);
            companion.setCurrentState(Soldier_State.BATTLE_READY);
        }

        // The state branches further down compare against this snapshot.
        Soldier_State currentState = companion.getCurrentState();

        if(companion.getCurrentState() == Soldier_State.BATTLE_READY) {
            return;
        }

        tournament = null;
        // Labeled so that a town without a tournament can break out and fall through to the daily
        // routine.
        tourney: if (allowedToJoinTourney) {
            FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
            if (tracker != null) {
                // Looks up the town at the companion's current position, and outside any town the
                // tournament logic is skipped.
                Town town = TownData
                    .get((ServerLevel) companion.m_9236_())
                    .getTownAt(companion.m_20183_());
                if (town != null) {
                    tournament = tracker.getTournamentForTown(town.uuid);
                    if (tournament == null) {
                        reachedTourneySite = false;
                        break tourney;
                    }

                    Vec3 lobbyCenter = tournament.lobbyArea.m_82399_();
                    Vec3 companionPos = companion.m_20182_();

                    double dx = companionPos.f_82479_ - lobbyCenter.f_82479_;
                    double dy = companionPos.f_82480_ - lobbyCenter.f_82480_;
                    double dz = companionPos.f_82481_ - lobbyCenter.f_82481_;
                    // Squared distance avoids a square root and is compared with 2.5 squared =
                    // 6.25. For example, an offset of (2, 0, 1) gives 5, so the companion counts
                    // as arrived.
                    double distanceSquared = dx * dx + dy * dy + dz * dz;

                    double allowedDistance = 2.5;
                    if (distanceSquared <= allowedDistance * allowedDistance) {
                        reachedTourneySite = true;
                        return; // he has arrived, skip the rest
                    } 
                    
                    else {
                        // Travel is issued only before arrival. Mundane goals are cleared first so
                        // routine goals do not compete, both disallow flags are set to false, and
                        // the 0.0 distance targets the lobby center itself.
                        if (!reachedTourneySite) {
                            MobTickManager.clearMundaneGoals(companion);
                            navigator.disallowAdvancedTravel(false);
                            navigator.disallowRoadTravel(false);
                            navigator.travelTo(companion, lobbyCenter, 0.0);
                        }

                        return; // until he arrives, skip the rest
                    }
                }
            }
        }

        if (tournament != null) {
            return; // quit here
        }

        // Windows on the time modulo 24000 are early morning 0–2999, late morning 9000–9999,
        // afternoon 10000–11999 and night 13000–22999. 12000–12999 and 23000–23999 fall in no
        // window, so at 12500 a DEFAULT soldier with doneForTheDay set keeps its leisure goal.
        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000 < 3000;
        boolean isDay = companion.m_9236_().m_46468_() % 24000 < 12000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 10000 && timeOfDay < 12000;
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;
        boolean isLateMorning = timeOfDay >= 9000 && timeOfDay < 10000;

        if (currentState == Soldier_State.BATTLE_READY) {
            boolean hasAction = MobTickManager.contains(companion, goal -> goal instanceof SummonedByLordAction);
            if (!hasAction) {
                SummonedByLordAction action = new SummonedByLordAction(0, companion, 0.7);
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log(action + " registered");
            }
            return;
        }

        if (currentState == Soldier_State.DEFAULT) {
            if (currentTick % 20 == 0) {
                log("ran to 1");
            }

            // In early morning the soldier is woken with goals cleared if m_5803_ holds, and
            // doneForTheDay is reset so work resumes on this same tick.
            if (isEarlyMorning && !startedWorking) {
                if (companion.m_5803_()) {
                    MobTickManager.clearMundaneGoals(companion);
                    companion.m_5796_();
                }

                doneForTheDay = false;
            }

            if (currentTick % 20 == 0) {
                log("ran to 2");
            }

            // Leisure is skipped at night because it would clear the GoHomeAction that the sleep
            // branch below registers, and the two would swap every tick.
            if (doneForTheDay) {
                if (!isNight) {
                    log("Running doTickLeisure");
                    doTickLeisure(companion);
                }
            } 

            else {
                doTickWorkDay(companion);
            }

            // At 10000 the work branch above has already run with doneForTheDay false. Setting the
            // flag here lets leisure replace the patrol, and later ticks skip work.
            if (isAfternoon) {
                log("doneForTheDay, running doTickLeisure");
                startedWorking = false;
                doneForTheDay = true;
                doTickLeisure(companion);
            }

            // Night sends the soldier home and keeps doneForTheDay set until the next
            // early-morning reset.
            if (isNight) {
                log("isNight--> doTickSleep");
                doneForTheDay = true;
                startedWorking = false;
                doTickSleep(companion);
            }
        }

        // NOCTURNAL shifts the routine: it resets in the afternoon, patrols through the night and
        // goes home from 9000 to 9999. Outside those windows it registers no new goal.
        if (currentState == Soldier_State.NOCTURNAL) {

            if (isAfternoon) {
                if (companion.m_5803_()) {
                    MobTickManager.clearMundaneGoals(companion);
                    companion.m_5796_();
                }

                doneForTheDay = false;
            }

            if (isNight) {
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
     * Handles daylight operation and nightly-operation both
     */
    public void doTickWorkDay(CompanionPlayer companion) {
        if (currentTick % 20 == 0) {
            log("ran dotickworkday");
        }
        // Once the work period ends, this is a no-op.
        if (doneForTheDay) {
            return;
        }

        if (companion.m_5803_()) {
            companion.m_5796_();
        }

        // With m_41619_ true on the main-hand item the soldier petitions instead and returns
        // early. A PatrolAction is registered only after that check passes.
        if (companion.m_21205_().m_41619_()) {
            boolean hasComplainAction = MobTickManager.contains(companion, goal -> goal instanceof GoPetitionLordAction);
            if (!hasComplainAction) {
                GoPetitionLordAction action = new GoPetitionLordAction(0, companion, 0.7,
                        "My lord, I have no weapon. Please put equipment on me, at least a mainhand weapon.");
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log(action + " registered"); 
            }

            return;
        }

        // day and nightly duties are the same
        boolean hasAction = MobTickManager.contains(companion, goal -> goal instanceof PatrolAction);
        // Registered only when absent, so one patrol keeps running across ticks instead of being
        // recreated.
        if (!hasAction) {
            PatrolAction action = new PatrolAction(0, 0.7);
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, action);
            log(action + " registered");
        }
    }

    /**
     * Handles the daytime behavior of "after job is complete"
     */
    public void doTickLeisure(CompanionPlayer companion) {
        // An existing chill goal is kept as it is, and DEBUG_DISABLE_LEISURE only blocks adding a
        // new one.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
        if (!alreadyRegistered) {
            if (DEBUG_DISABLE_LEISURE)
                return;
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
        }
    }

    /**
     * Sends the companion home to sleep
     */
    public void doTickSleep(CompanionPlayer companion) {
        // Registered once, so later night ticks find it present and leave it running.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);
        if (!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
        }
    }

    @Override
    public String getJobName() {
        return "soldier";
    };

    @Override
    public CompoundTag saveToNBT() {
        // Only these four flags are saved. navigator, tournament, reachedTourneySite and
        // currentTick are not written.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("DoneForTheDay", doneForTheDay);
        tag.m_128379_("StartedWorking", startedWorking);
        tag.m_128379_("allowedToJoinTourney", allowedToJoinTourney);
        tag.m_128379_("justAdded", justAdded);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        // Keys must match saveToNBT exactly, including their mixed capitalization, and the
        // companion parameter is not used.
        doneForTheDay = tag.m_128471_("DoneForTheDay");
        startedWorking = tag.m_128471_("StartedWorking");
        allowedToJoinTourney = tag.m_128471_("allowedToJoinTourney");
        justAdded = tag.m_128471_("justAdded");
    }
}
