/*
 * Runs a multi-day tournament on an arena plot, advanced by an outside caller through tick, which
 * handles new days, counts down to each day's start and then drives that day's game. At the start
 * of a day it snapshots the players and companions in the lobby and the horses in the stable, and
 * the per-day schedule picks either a team melee of up to four groups or a knockout joust bracket.
 * The event hooks onEntityHit, onEntityDismounted and checkEntityHealth write hits and
 * eliminations into state the tick methods read: activeFighters, roundWinners, upNext and the
 * per-UUID FighterStats. Winners get that day's prize stacks, and the schedule, prize lists and
 * day timers round-trip through NBT.
 */
package com.ixmevex.ccm.partytime;

import com.mojang.datafixers.util.Pair;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Jousting.FightAllVsAll;
import com.ixmevex.ccm.modgoals.Jousting.JoustCharge;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.util.MountAndLanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps all state in instance fields shared between the tick path and the event hooks, so both
 * sides must run on the same thread and against the same instance.
 */
public class Tournament {

    // These are the default times, can be changed by some of the methods to set custom times.
    private final int default_time_to_begin = 2400; // ~2 minutes
    /**
     * Time limit for one joust match at 20 ticks per second; it is reloaded into
     * ticksLeftThisRound each time a new pair is mounted.
     */
    private final int default_jousting_round_time = 1200; // ~1 minute
    /**
     * Length of one melee round; it is reloaded into ticksLeftThisRound at each round start and
     * counted down by one per call, not by skipped ticks.
     */
    private final int default_melee_round_time = 900; // ~45seconds


    /**
     * Days still to run: set from the schedule size, lowered by handleNewDay, and used by
     * getCurrentTournamentDay to work out which schedule day is today.
     */
    public int daysRemainingTotal = 0;
    /**
     * Countdown before the day's game starts; it is clamped at zero, and after the last melee
     * round it is set to Integer.MAX_VALUE until handleNewDay reloads 2400.
     */
    private int ticksUntilBegin = default_time_to_begin;
    /**
     * Day-long limit of 9600 ticks, eight minutes at 20 ticks per second, reloaded by
     * resetDayTimers; reaching zero ends the game and marks the day done.
     */
    private int ticksRemainingToday = 9600;
    /**
     * One timer shared by melee rounds and joust matches; handleJoustingRoundEnd sets it to 1 so
     * that the next tick closes the match.
     */
    private int ticksLeftThisRound = default_melee_round_time;

    // Maps to hold prices and game schedules
    private final Map<Integer, List<ItemStack>> TodaysPrices = new HashMap<>();
    /**
     * Maps a day number to its game type; getGameTypeForDay treats any day missing from the map as
     * ALL_VS_ALL.
     */
    public final Map<Integer, TourneyGameTypes> TourneyGameSchedule = new HashMap<>();

    public enum TourneyGameTypes {
        ALL_VS_ALL,
        JOUSTING,
    }

    /**
     * Why a pair of riders is sent back to their spawns; each value only selects the action-bar
     * text shown in triggerJoustReset.
     */
    public enum JoustResetReason {
        HIT_LANDED,
        REACHED_LANE_END,
        CROSSED_MID_LINE
    }

    // Game state tracking
    private int currentRound = 0;
    /**
     * Round cap: set back to 4 for melee and derived from the bracket size for jousting;
     * isFinalRound compares currentRound against numRounds - 1.
     */
    private int numRounds = 4;
    /**
     * True while a melee round or a single joust match is in progress.
     */
    private boolean roundStarted = false;
    /**
     * gameStarted makes startGame ignore repeat calls, while gameActive decides whether tick
     * advances the running game.
     */
    private boolean gameStarted = false;
    private boolean gameActive = false;
    /**
     * Set when the day's game has ended, which also stops the start countdown in tick until
     * handleNewDay clears it.
     */
    private boolean doneForTheDay = false;
    /**
     * Raised once per new day; startGameForCurrentDay works from a local of the same name computed
     * from the schedule instead.
     */
    private int currentDay = 1;
    /**
     * Fighters who go on to the next melee round; in jousting it holds the winner named for the
     * current match, which the match timeout reads.
     */
    public List<LivingEntity> roundWinners = new ArrayList<>();
    /**
     * Snapshot of the lobby taken at the start of the day; isParticipant checks against it and the
     * first joust bracket is built from it.
     */
    private final List<LivingEntity> allParticipants = new ArrayList<>();
    /**
     * Fighters picked for the current melee round by calculateActiveFighters.
     */
    private List<LivingEntity> currentFighters = new ArrayList<>();
    /**
     * Fighters still standing in the current melee round; checkEntityHealth removes eliminated
     * ones and checkForWinnerOrDraw reads what remains.
     */
    private List<LivingEntity> activeFighters = new ArrayList<>();


    /**
     * Melee team index from 0 to 3 for each fighter, filled by teleportInFighters and used to spot
     * when only one team is left.
     */
    private final Map<LivingEntity, Integer> fighterTeams = new HashMap<>();

    // Data for melee / joust
    private List<Horse> stableHorses = new ArrayList<>();
    /**
     * The first joust round's entrants, with real players first and at most 16 in total.
     */
    private final List<LivingEntity> initialParticipants = new ArrayList<>();
    /**
     * Pairings for the current joust round, taken in order through currentMatchIndex.
     */
    private final List<Pair<LivingEntity, LivingEntity>> queuedRoundMatches = new ArrayList<>();
    /**
     * Match winners and bye entrants collected for the next joust round.
     */
    private final List<LivingEntity> queuedNextTier = new ArrayList<>();

    /**
     * The pair currently mounted or about to be; a null second entry marks a lone finalist.
     */
    private Pair<LivingEntity, LivingEntity> upNext;
    /**
     * Horses taken from the front of stableHorses for the current match.
     */
    private Horse lastHorse1;
    private Horse lastHorse2;
    private int currentMatchIndex = 0;

    /**
     * Pause between charges: 60 ticks, which is three seconds at 20 ticks per second.
     */
    private static final int JOUST_WAIT_TICKS = 60;

    /**
     * While true, tickJoust only counts down the pause and updates the action bar.
     */
    private boolean joustWaiting = false;
    private int joustWaitTicksRemaining = 0;

    /**
     * Spawns of the current match, kept so triggerJoustReset can return each rider to their own
     * side.
     */
    private BlockPos p1JoustSpawn;
    private BlockPos p2JoustSpawn;

    private final Level world;
    public final AABB lobbyArea;           // Area where fighters spawn and are detected
    private final AABB stableArea;         // Area to detect/deploy horses from
    /**
     * Indexed by melee team number, and team indices reach 3, so four entries are read when four
     * teams are formed.
     */
    private final List<BlockPos> meleeSpawnPos;
    /**
     * Only entries 0 and 1 are read, one for each side of the joust lane.
     */
    private final List<BlockPos> joustSpawnPos;


    /**
     * Only copies the plot's areas and spawn lists; daysRemainingTotal stays 0 until the schedule
     * is counted or loaded.
     */
    public Tournament(Level world, ArenaPlot arenaPlot) {

        this.world = world;
        this.lobbyArea = arenaPlot.lobbyArea;
        this.stableArea = arenaPlot.stableArea;
        this.meleeSpawnPos = arenaPlot.meleeSpawns;
        this.joustSpawnPos = arenaPlot.joustSpawns;


    }

    /**
     * Limits the first-start branch of tick to once per day; handleNewDay clears it.
     */
    boolean ranOnceToday = false;
    /**
     * Advances the tournament by one call. skippedTicks lets a caller catch up after a time skip:
     * every countdown subtracts at least 1, so 0 still moves the clock one tick and 500 moves it
     * by 500. The new-day reset runs first, so the countdown it reloads starts draining in the
     * same call.
     */
    public void tick(boolean isNewDay, long skippedTicks) {
        if (isNewDay) {
            handleNewDay();
        }

        // 1) Still waiting to start?
        if (ticksUntilBegin > 0 && !doneForTheDay) {
            // While the countdown runs nothing else happens; a day already marked done skips the
            // countdown and falls through to the later branches.
            tickCountdownToStart(skippedTicks);
            return;
        }

        // 2) Time to start for the first time?
        if (ticksUntilBegin == 0 && !gameStarted && !ranOnceToday) {
            // The first start of the day needs the countdown at exactly zero, no game started and
            // no earlier start today.
            startGameForCurrentDay();
        }

        // 3) Game is active right now
        else if (gameActive) {

            tickOngoingGame(skippedTicks);

            if (!gameActive) return; // game just ended, exit early
        }

        // 4) Sometimes we run startGameForCurrentDay again
        else if (!doneForTheDay && daysRemainingTotal > 0 && ticksUntilBegin == 0) {
            System.out.println("Ran startGameForCurrentDay");
            // Reached when no game is active and the day is not done, but the first-start branch
            // was passed over because gameStarted or ranOnceToday was already set.
            startGameForCurrentDay();
        }

        // 5) Tournament completely over
        else if (daysRemainingTotal <= 0) {
            // Runs on every call that reaches this branch once no days remain.
            System.out.println("Ran tournamentConcluded");
            tournamentConcluded();
        }
    }

    // -------------------------
// Day Logic and Game Control
// -------------------------

    private void handleNewDay() {
        // Reloads the countdown, spends one day and raises the day counter. Example: with 3 days
        // left it leaves 2, and for a schedule of days 1 to 3 getCurrentTournamentDay moves from 1
        // to 2. When no days are left it concludes the tournament instead of clearing the day
        // flags.
        System.out.println("[Tournament] ★ handleNewDay() triggered — resetting for new day.");
        ticksUntilBegin = default_time_to_begin;
        daysRemainingTotal--;
        currentDay++;
        System.out.println("[Tournament] Days remaining after decrement: " + daysRemainingTotal);
        ranOnceToday = false;

        if (daysRemainingTotal > 0) {
            doneForTheDay = false;
            gameStarted = false;
            gameActive = false;
            // Zeroed here; resetDayTimers restores the full 9600 only when the game actually
            // starts.
            ticksRemainingToday = 0;
        } else {
            System.out.println("[Tournament] No days left of tournament, concluding.");
            tournamentConcluded();
        }

        // Do NOT start game here — wait until correct tick skipping hits 0
    }

    private void resetDayTimers() {
        ticksRemainingToday = 9600;
    }

    private void tickCountdownToStart(long skippedTicks) {
        // Example: skippedTicks of 0 gives 1, and 300 gives 300.
        int decrement = (int) Math.max(1, skippedTicks);
        int prevTicks = ticksUntilBegin;
        ticksUntilBegin -= decrement;

        // Clamped so that the first-start branch in tick, which tests for exactly zero, can fire.
        if (ticksUntilBegin < 0) ticksUntilBegin = 0;
    }


    /**
     * Prepares one day's game: refills the day timer, snapshots the lobby, gathers horses, then
     * builds the joust bracket or resets the melee round cap. The melee fighters themselves are
     * picked and placed by tickAllVsAll on the following ticks.
     */
    private void startGameForCurrentDay() {
        resetDayTimers();

        ranOnceToday = true;

        // This local hides the currentDay field; the day used here is derived from the schedule
        // and daysRemainingTotal.
        int currentDay = getCurrentTournamentDay();

        System.out.println("LobbyArea: " + lobbyArea);

        // Grab all participants currently in lobby area
        allParticipants.clear();
        // Scan box derived from the lobby area with the offsets 1, 5 and 1; endCurrentGame scans
        // the same box.
        AABB scanArea = lobbyArea.m_82363_(1.0, 5.0, 1.0);
        allParticipants.addAll(world.m_6443_(
                LivingEntity.class,
                scanArea,
                e -> (e instanceof Player || e instanceof CompanionPlayer) && !e.m_5833_()
        ));

        System.out.println("[Tournament] Found " + allParticipants.size() + " participants in the lobby.");

        // Build stable horse list
        stableHorses = findHorsesInArea(this.world, stableArea);
        // Adds horses that entrants are already riding to the horses found in the stable, skipping
        // any already listed.
        addMountedHorsesFromParticipants(allParticipants);
        System.out.println("[Tournament] Collected " + stableHorses.size() + " horses for jousting.");

        // Start the appropriate game type
        gameActive = true;
        gameStarted = true;
        if (getGameTypeForDay(currentDay) == TourneyGameTypes.JOUSTING) {
            fighterTeams.clear();
            initJoustQueue();
            // Caps the rounds by bracket size. Example: 16 entrants give 8 matches and floor(log2
            // 16) = 4, so numRounds = min(4, 7) = 4; 4 entrants give 2 matches and log2 = 2, so
            // numRounds = min(2, 1) = 1.
            numRounds = Math.min(numRounds, queuedRoundMatches.size() - 1);
            System.out.println("[Tournament] Joust queue size = " + queuedRoundMatches.size() + ", numRounds = " + numRounds);
        } else {
            // Melee days always allow four rounds.
            numRounds = 4;
        }
    }

    /**
     * Maps the remaining-day counter onto a schedule day. Example: keys 1, 2 and 5 with
     * daysRemainingTotal at 3 give 5 - 3 + 1 = 3. An empty schedule gives 0, which
     * getGameTypeForDay turns into ALL_VS_ALL.
     */
    private int getCurrentTournamentDay() {
        if (TourneyGameSchedule.isEmpty()) return 0;
        int maxDay = Collections.max(TourneyGameSchedule.keySet());
        return maxDay - daysRemainingTotal + 1;
    }

    /**
     * Spends the day timer, at least one tick per call, before dispatching on the day's mode; a
     * timeout ends the game whatever state the round is in.
     */
    private void tickOngoingGame(long skippedTicks) {
        int decrement = (int) Math.max(1, skippedTicks);
        ticksRemainingToday -= decrement;

        // Day/Entire tourney end timer out.
        if (ticksRemainingToday <= 0) {
            System.out.println("[Tournament] Today's match ended due to timeout.");
            doneForTheDay = true;
            endCurrentGame();
            return;
        }
        TourneyGameTypes mode = getGameTypeForCurrentDay();
        if (mode == TourneyGameTypes.JOUSTING) {
            tickJoust(skippedTicks);
        } else {
            tickAllVsAll(skippedTicks);
        }
    }

    /**
     * Runs melee rounds as a small state machine. With no round running it either ends the day
     * after numRounds rounds or picks fighters and teleports them in; with a round running it
     * counts the round timer down and, at zero, closes the round.
     */
    private void tickAllVsAll(long skippedTicks) {
        int decrement = (int) Math.max(1, skippedTicks);

        // Day/entire tourney end timer out.
        if (ticksRemainingToday <= 0) {
            System.out.println("[Tournament] Today's match ended due to timeout. No prizes awarded.");

            // Remove game behavior/action from companions in activeFighters
            for (LivingEntity fighter : activeFighters) {
                if (fighter instanceof CompanionPlayer) {
                    MobTickManager.clearGoals((CompanionPlayer) fighter);
                }
            }

            doneForTheDay = true;
            endCurrentGame();
            return;
        }

        // When not in active round, we check if new round can start
        if (!roundStarted) {
            System.out.println("[DEBUG] No round currently running. Checking if new round can start...");

            // currentRound counts finished rounds, so with numRounds at 4 this fires after rounds
            // 0 to 3 are done.
            if (currentRound >= numRounds) {
                System.out.println("[Tournament] All rounds completed.");
                // Holds the countdown above zero while doneForTheDay is set, so tick neither
                // counts down nor restarts until handleNewDay reloads it.
                ticksUntilBegin = Integer.MAX_VALUE; // wait for a new tourney to start
                doneForTheDay = true;
                endCurrentGame();
                return;
            }

            // Every fighter picked here starts out as a possible winner; checkEntityHealth removes
            // the ones who are eliminated.
            currentFighters = calculateActiveFighters(); // Base case returns allParticipants, later returns just winners of the last round.

            // TODO: roundWinners might rely on code in checkForWinnerOrDraw(), check it to make sure round winners are final (only final winner and all losers in round, all winners advance).
            roundWinners = new ArrayList<>(currentFighters);

            // A fresh round gets the full melee length before fighters are placed.
            ticksLeftThisRound = default_melee_round_time;
            roundStarted = true;
            System.out.println("[DEBUG] Round " + (currentRound + 1) + " started. Duration: " + ticksLeftThisRound + " ticks.");
            System.out.println("TourneyGameSchedule today's game: " + TourneyGameSchedule.get(getCurrentTournamentDay()));
            // Fills fighterTeams and activeFighters, which the team check below reads.
            teleportInFighters(currentFighters, TourneyGameSchedule.get(getCurrentTournamentDay()));

            // Instant victory check if only active fighters are on one team
            long teamsLeft = activeFighters.stream()
                    .map(fighterTeams::get)
                    .distinct()
                    .count();

            // Counts distinct team indices among those still active; a single team left means
            // nobody in the round has an opponent.
            if (teamsLeft == 1) {
                System.out.println("[Tournament] Only one team left! Ending round early.");
                roundWinners = new ArrayList<>(activeFighters);
                roundStarted = false;
                currentRound++;
                return;
            }

            // remove dead and fighters 3hp or less from active fighters only
            activeFighters.removeIf(e -> e.m_21224_() || e.m_21223_() <= 3.0F);

            // Runs after fighters who are dead or at 3 health or less have been removed, so a lone
            // healthy survivor takes the prize at once.
            if (activeFighters.size() == 1) {
                System.out.println("[Tournament] Only one fighter left: " + activeFighters.get(0));
                awardPrizeTo(activeFighters.get(0));
                doneForTheDay = true;
                endCurrentGame();
                return;
            }

        } else {
            // Counts one tick per call, independent of skippedTicks.
            ticksLeftThisRound--;

            // (Round ended) Timer Out:
            if (ticksLeftThisRound <= 0) {
                System.out.println("[DEBUG] Round " + (currentRound + 1) + " ended.");

                // Remove active goals from ended round
                for (LivingEntity fighter : activeFighters) {
                    // Clears each companion's goals and uncouches an epic lance, so that no attack
                    // carries over into the next round.
                    if (fighter instanceof CompanionPlayer companionPlayer) {
                        MobTickManager.clearGoals(companionPlayer);
                        if (MountAndLanceUtil.isEpicLance(companionPlayer.m_21205_())) {
                            MountAndLanceUtil.ensureLanceIsUnCouched(companionPlayer);
                        }
                    }
                }

                // The round counter moves up before the winner check, so that check sees the round
                // just played as finished.
                roundStarted = false;
                currentRound++;

                checkForWinnerOrDraw();

                // End of round and the method above has already assigned roundWinners for the next round
                roundStarted = false;
                return;
            }
        }
    }

    /**
     * Splits melee entrants into up to four teams, teleports each to its team's spawn and arms
     * companions. Players are ordered before NPCs, so any excess is taken from NPCs first.
     * Example: 10 entrants give usable = 8 and perTeam = 2, so indices 0 and 1 form team 0 and so
     * on to team 3, and the last two carry over; 3 entrants give one team each. Other game types
     * are ignored.
     */
    public void teleportInFighters(List<LivingEntity> toTeleport, TourneyGameTypes activeGameType) {

        System.out.println("Ran teleportInFighters");
        if (activeGameType == TourneyGameTypes.ALL_VS_ALL) {
            List<LivingEntity> ordered = new ArrayList<>();
            ordered.addAll(toTeleport.stream().filter(e -> e instanceof Player).toList());
            ordered.addAll(toTeleport.stream().filter(e -> !(e instanceof Player)).toList());
            toTeleport = ordered;

            int total = toTeleport.size();
            // Up to four entrants all fight; above that the count is rounded down to a multiple of
            // four so that teams are even.
            int usable = (total <= 4) ? total : (total / 4) * 4;

            fighterTeams.clear();
            activeFighters.clear();

            // With four or fewer entrants each one is a team of one.
            int perTeam = usable <= 4 ? 1 : usable / 4;

            for (int i = 0; i < usable; i++) {
                LivingEntity e = toTeleport.get(i);

                int team;
                if (usable <= 4) {
                    team = i; // 1v1 or FFA
                } else {
                    // Stays within 0 to 3 because usable equals 4 * perTeam.
                    team = i / perTeam;
                }

                fighterTeams.put(e, team);
                activeFighters.add(e);

                BlockPos spawn = meleeSpawnPos.get(team);
                // Places the fighter one block above the spawn block.
                e.m_6021_(spawn.m_123341_(), spawn.m_123342_() + 1, spawn.m_123343_());

                System.out.println("  Teleported " + e + " → team " + team + " at " + spawn);

                // Combat Setup
                if (e instanceof CompanionPlayer) {
                    // Companions get the melee goal and, if their main hand is empty, a wooden
                    // sword.
                    ensureMeleeFightAction((CompanionPlayer) e);

                    ItemStack mainHand = e.m_21205_();
                    if (mainHand.m_41619_()) {
                        ItemStack woodenSword = new ItemStack(Items.f_42420_);
                        woodenSword.m_41721_(woodenSword.m_41776_() - 10);
                        e.m_21008_(InteractionHand.MAIN_HAND, woodenSword);
                    }
                }

            }

            // Carry over excess participants who can’t be matched into 4-teams this round
            if (usable < total) {
                // Entrants left over this round are kept in roundWinners, so
                // calculateActiveFighters offers them a place next round.
                List<LivingEntity> excess = toTeleport.subList(usable, total);

                for (LivingEntity extra : excess) {
                    if (!roundWinners.contains(extra)) roundWinners.add(extra); // carry over
                }

                System.out.println("  Carried over " + excess.size() + " excess to next round: " + excess);
            }
        }
    }


    /**
     * Runs the bracket one match at a time: the pause after a reset, round rollover once every
     * pairing is used, mounting the next pair, then the match timer. A match is closed only by
     * that timer; handleJoustingRoundEnd shortens it to one tick so the result is applied here.
     */
    private void tickJoust(long skippedTicks) {
        // Between-pass wait
        if (joustWaiting) {
            int decrement = (int) Math.max(1, skippedTicks);
            joustWaitTicksRemaining -= decrement;

            // Rounded up, so the bar reads 3 until 40 ticks remain; example: 45 ticks give
            // ceil(2.25) = 3.
            int secondsLeft = (int) Math.max(0, Math.ceil(joustWaitTicksRemaining / 20.0));
            if (upNext != null) {
                sendActionBar(upNext.getFirst(), "Charging again in " + secondsLeft + "...");
                sendActionBar(upNext.getSecond(), "Charging again in " + secondsLeft + "...");
            }

            if (joustWaitTicksRemaining <= 0) {
                joustWaiting = false;
                if (upNext != null) {
                    sendActionBar(upNext.getFirst(), "Charge!");
                    sendActionBar(upNext.getSecond(), "Charge!");
                }
            }
            return;
        }

        // If current round finished, advance to next round 
        if (currentMatchIndex >= queuedRoundMatches.size()) {

            // Collect winners of the round we just finished
            List<LivingEntity> nextRoundParticipants = new ArrayList<>(queuedNextTier);
            // The copy above survives this clear; buildJoustQueue below may put a new bye into the
            // emptied list.
            queuedNextTier.clear();

            // Reset for next round
            currentMatchIndex = 0;
            roundStarted = false;
            currentRound++;

            // With one entrant or none left the bracket ends: a lone entrant is stored as a pair
            // with a null second so checkForKnightWinnerOrDraw can read it, and an empty queue
            // counts as a draw.
            if (nextRoundParticipants.size() <= 1) {
                queuedRoundMatches.clear();
                if (!nextRoundParticipants.isEmpty()) {
                    queuedRoundMatches.add(new Pair<>(nextRoundParticipants.get(0), null));
                }
                checkForKnightWinnerOrDraw();
                return;
            }

            // Build next round matches
            buildJoustQueue(nextRoundParticipants);

            System.out.println("[Tournament] Advancing to Round " + (currentRound + 1) + ": " + queuedRoundMatches.size() + " matches.");
        }

        // Peek current match, spawn if needed
        if (upNext == null) {
            // upNext persists across calls, so the same pair is reused until the match index moves
            // on.
            upNext = queuedRoundMatches.get(currentMatchIndex);
        }

        LivingEntity p1 = upNext.getFirst();
        LivingEntity p2 = upNext.getSecond();

        if (!roundStarted) {
            // Each match takes two horses from the front of the list; teleportToLobby adds
            // returned horses back at the end.
            if (stableHorses.size() < 2) {
                System.out.println("[Tournament] ⚠ Not enough horses for joust! Aborting.");
                doneForTheDay = true;
                endCurrentGame();
                return;
            }

            // These two are the horses clearAndMountHorse sets up for this match.
            lastHorse1 = stableHorses.remove(0);
            lastHorse2 = stableHorses.remove(0);

            BlockPos s1 = joustSpawnPos.get(0);
            BlockPos s2 = joustSpawnPos.get(1);

            clearAndMountHorse(p1, lastHorse1, s1);
            clearAndMountHorse(p2, lastHorse2, s2);

            p1JoustSpawn = s1;
            p2JoustSpawn = s2;

            upNext = new Pair<>(p1, p2);

            System.out.println("[Tournament] Joust match #" + (currentMatchIndex + 1) + ": " + p1.m_7755_().getString() + " vs " + p2.m_7755_().getString());

            ticksLeftThisRound = default_jousting_round_time;
            roundStarted = true;

            // Companions get the charge goal; players ride on their own.
            if (upNext.getFirst() instanceof CompanionPlayer) {
                ensureJoustChargeAction((CompanionPlayer) upNext.getFirst());
            }
            if (upNext.getSecond() instanceof CompanionPlayer) {
                ensureJoustChargeAction((CompanionPlayer) upNext.getSecond());
            }
        }

        // Counts one tick per call, so skippedTicks does not shorten a match.
        ticksLeftThisRound--;
        // On timeout the winner is the one handleJoustingRoundEnd put into roundWinners; with
        // nobody there, p1 is taken.
        if (ticksLeftThisRound <= 0) {
            // Timed out; pick arbitrary/first winner if needed
            LivingEntity winner = roundWinners.isEmpty() ? p1 : roundWinners.get(0);
            LivingEntity loser = (winner == p1) ? p2 : p1;

            teleportToLobby(loser);
            teleportToLobby(winner);

            System.out.println("[Tournament] Returned loser " + loser.m_7755_().getString() + " and winner " + winner.m_7755_().getString() + " to lobby.");

            // Both fighters are healed and their hit and dismount counts zeroed before the next
            // pairing.
            loser.m_5634_(20.0f);
            winner.m_5634_(20.0f);

            FighterStats stats_loser = getOrCreateStats(loser);
            FighterStats stats_winner = getOrCreateStats(winner);
            stats_loser.hits = 0;
            stats_loser.dismounts = 0;
            stats_winner.hits = 0;
            stats_winner.dismounts = 0;

            if (loser instanceof CompanionPlayer) {
                MobTickManager.clearGoals((Mob) loser);
            }

            if (winner instanceof CompanionPlayer) {
                MobTickManager.clearGoals((Mob) winner);
            }

            // The winner waits in queuedNextTier until every pairing of this round has been
            // played.
            queuedNextTier.add(winner);

            // Clear to advance
            upNext = null;
            roundWinners.clear();
            roundStarted = false;
            // With upNext cleared and the index moved on, the next call picks the next pairing or
            // rolls the round over.
            currentMatchIndex++;
        }
    }

    /**
     * Seeds round one with up to 16 entrants, real players first and NPCs filling any remaining
     * places.
     */
    private void initJoustQueue() {
        List<LivingEntity> real = allParticipants.stream().filter(e -> e instanceof Player).toList();
        List<LivingEntity> npcs = allParticipants.stream().filter(e -> !(e instanceof Player)).toList();

        // Base case, round 1, everyone fights (real players first, up to 16 participants)
        initialParticipants.clear();
        initialParticipants.addAll(real.subList(0, Math.min(real.size(), 16)));
        for (LivingEntity npc : npcs) {
            if (initialParticipants.size() >= 16) break;
            initialParticipants.add(npc);
        }

        // Match into rounds
        queuedNextTier.clear();
        buildJoustQueue(initialParticipants);

        // Round count is floor(log2 n): 16 entrants give 4, 5 give 2 and a single entrant gives 0.
        numRounds = (int) (Math.log(initialParticipants.size()) / Math.log(2));
    }

    /**
     * Pairs entrants in list order, 0 with 1, 2 with 3 and so on, and resets upNext and the match
     * index. Example: 5 entrants give matches (0, 1) and (2, 3) with entrant 4 on a bye; the next
     * round then has 2 winners plus the bye, 3 entrants, which gives one match and another bye.
     */
    private void buildJoustQueue(List<LivingEntity> participantsForThisRound) {
        queuedRoundMatches.clear();
        upNext = null;
        currentMatchIndex = 0;

        List<LivingEntity> source = new ArrayList<>(participantsForThisRound);

        // With an odd count the last entrant goes straight to queuedNextTier, so the loop below
        // always has a partner at i + 1.
        if (source.size() % 2 != 0) {
            LivingEntity bye = source.remove(source.size() - 1);
            queuedNextTier.add(bye);
            System.out.println("[Tournament] " + bye.m_7755_().getString() + " advances automatically to next round.");
        }

        for (int i = 0; i < source.size(); i += 2) {
            queuedRoundMatches.add(new Pair<>(source.get(i), source.get(i + 1)));
        }

        System.out.println("[Tournament] Built " + queuedRoundMatches.size() + " joust matches for this round.");
    }

    /**
     * Decides what a bracket of one means: the champion once currentRound has reached numRounds -
     * 1, otherwise the survivor moves up a round after the last pair is healed. An empty queue is
     * a draw, and a queue with several pairings is left unchanged.
     */
    private void checkForKnightWinnerOrDraw() {
        if (queuedRoundMatches.isEmpty()) {
            System.out.println("[Tournament] No knights left. Declaring draw.");
            doneForTheDay = true;
            ranOnceToday = true;
            endCurrentGame();
            return;
        }

        if (queuedRoundMatches.size() == 1) {
            LivingEntity sole = queuedRoundMatches.get(0).getFirst();

            // tickJoust has already raised currentRound before calling here.
            if (currentRound >= numRounds - 1) {
                System.out.println("[Tournament] Champion: " + sole);
                lastWinner = sole.m_7755_().getString();
                awardPrizeTo(sole);
                doneForTheDay = true;
                ranOnceToday = true;

                System.out.println("Days left after today's game ended: " + daysRemainingTotal);
                System.out.println("TourneyGameSchedule: " + TourneyGameSchedule);

                endCurrentGame();
            } else {
                System.out.println("[Tournament] Only one knight left in Round " + (currentRound + 1) + ". Advancing to Round " + (currentRound + 2) + ": " + sole);

                // Heal and reset stats of the last match's fighters before the next round.
                if (upNext != null) {
                    if (upNext.getFirst() != null) {
                        upNext.getFirst().m_5634_(20.0F);

                        FighterStats stats = getOrCreateStats(upNext.getFirst());
                        stats.hits = 0;
                        stats.dismounts = 0;
                    }

                    if (upNext.getSecond() != null) {
                        upNext.getSecond().m_5634_(20.0F);

                        FighterStats stats = getOrCreateStats(upNext.getSecond());
                        stats.hits = 0;
                        stats.dismounts = 0;
                    }
                }

                // The survivor becomes the only entry in roundWinners, and currentRound moves up
                // once more.
                roundWinners = new ArrayList<>();
                roundWinners.add(queuedRoundMatches.get(0).getFirst());

                roundStarted = false;
                currentRound++;
            }

            return;
        }
    }


    /**
     * Picks the next melee round's entrants. Round 0 takes everyone; later rounds take
     * roundWinners plus every real player who lost, so eliminated players keep fighting while
     * eliminated NPCs stay out. In the final round no more losing players are added once two are
     * selected, and NPCs top the list up to two if fewer remain.
     */
    private List<LivingEntity> calculateActiveFighters() {
        System.out.println(String.format("[DEBUG] calculateActiveFighters() start — round=%d", currentRound));
        System.out.println("[DEBUG]   allParticipants: " + allParticipants);
        System.out.println("[DEBUG]   roundWinners   : " + roundWinners);

        List<LivingEntity> selected;

        // currentRound is zero only before the first round of a game, since endCurrentGame resets
        // it.
        if (currentRound != 0) {
            selected = new ArrayList<>(roundWinners);
            System.out.println("[DEBUG]   after adding roundWinners: " + selected);

            // getRealPlayersFrom returns a new list, so removing winners from it leaves
            // allParticipants untouched.
            List<LivingEntity> losingRealPlayers = getRealPlayersFrom(allParticipants);
            losingRealPlayers.removeAll(roundWinners);
            System.out.println("[DEBUG]   losingRealPlayers: " + losingRealPlayers);
            for (LivingEntity f : losingRealPlayers) {
                if (!selected.contains(f)) {
                    selected.add(f);
                }
                if (this.isFinalRound() && selected.size() >= 2) break;
            }
            System.out.println("[DEBUG]   after adding losingRealPlayers: " + selected);

            // NPCs are drawn from the whole lobby snapshot, so an NPC eliminated earlier can come
            // back to fill the final.
            if (selected.size() < 2 && this.isFinalRound()) {
                for (LivingEntity npc : getNPCsFrom(allParticipants)) {
                    if (!selected.contains(npc)) {
                        selected.add(npc);
                    }
                    if (selected.size() >= 2) break;
                }
                System.out.println("[DEBUG]   after adding NPCs: " + selected);
            }

        } else {
            selected = new ArrayList<>(allParticipants);
            System.out.println("[DEBUG]   first round, returning all participants");
        }

        System.out.println("[DEBUG] calculateActiveFighters() returning: " + selected);
        return selected;
    }

    /**
     * Example: with numRounds at 4, round index 3 is the final.
     */
    private boolean isFinalRound() {
        return currentRound == numRounds - 1;
    }

    /**
     * Both filters return new mutable lists, so callers may remove items from them.
     */
    private List<LivingEntity> getRealPlayersFrom(List<LivingEntity> list) {
        return list.stream().filter(entity -> entity instanceof Player).collect(Collectors.toCollection(ArrayList::new));
    }

    private List<LivingEntity> getNPCsFrom(List<LivingEntity> list) {
        return list.stream().filter(entity -> !(entity instanceof Player)).collect(Collectors.toCollection(ArrayList::new));
    }

    // -------------------------
// Helper Methods
// -------------------------

    private void clearAndMountHorse(LivingEntity livingEntity, Horse horse, BlockPos position) {
        // Frees both sides first: the rider leaves any current mount and the horse loses any
        // passengers, so the mount call below pairs exactly these two.
        if (livingEntity.m_20202_() != null) livingEntity.m_8127_();
        if (!horse.m_20197_().isEmpty()) horse.m_20153_();

        // The horse is placed one block above the spawn block before it is healed and mounted.
        horse.m_6021_(position.m_123341_(), position.m_123342_() + 1, position.m_123343_());
        horse.m_21153_(horse.m_21233_()); // fully heal

        livingEntity.m_7998_(horse, true);
    }


    /**
     * Resets round state for the next game and clears the goals of companions found in the lobby
     * scan box; doneForTheDay and ranOnceToday are left to the callers.
     */
    private void endCurrentGame() {
        gameActive = false;
        gameStarted = false;
        roundStarted = false;
        currentRound = 0;
        roundWinners.clear();
        currentFighters.clear();

        // Clear the goals of companions still in the lobby area.
        List<LivingEntity> toReset = new ArrayList<>(List.of());
        // The same scan box as startGameForCurrentDay, so fighters still in the arena keep their
        // goals here; they are cleared when they are sent back.
        AABB scanArea = lobbyArea.m_82363_(1.0, 5.0, 1.0);
        toReset.addAll(world.m_6443_(
                LivingEntity.class,
                scanArea,
                e -> (e instanceof Player || e instanceof CompanionPlayer) && !e.m_5833_()
        ));
        for (LivingEntity entity : toReset) {
            // Remove active goals from end of day
            if (entity instanceof CompanionPlayer) {
                MobTickManager.clearGoals((Mob) entity);
            }
        }
    }

    /**
     * Marks the whole tournament as over; hasEnded reports true once daysRemainingTotal is also
     * zero or below.
     */
    private void tournamentConcluded() {
        System.out.println("[Tournament] Tournament has concluded.");
        gameActive = false;
        gameStarted = false;
        doneForTheDay = true;
        // TODO: Add cleanup or announcements
    }

    // -------------------------
// Utility Methods
// -------------------------

    public void startGame(int day) {
        // Another way to start a game: it uses whatever is already in allParticipants and marks
        // all of them active without scanning the lobby. A repeat call while gameStarted is set
        // does nothing.
        if (gameStarted) {
            System.out.println("[Tournament] Game already started today, ignoring repeated start call.");
            return;
        }
        TourneyGameTypes type = TourneyGameSchedule.getOrDefault(day, TourneyGameTypes.ALL_VS_ALL);

        stableHorses = findHorsesInArea(this.world, stableArea);
        addMountedHorsesFromParticipants(allParticipants);

        activeFighters = new ArrayList<>(allParticipants);

        gameStarted = true;
        gameActive = true;

        System.out.println("[Tournament] Starting day's game of type: " + type + " with " + allParticipants.size() + " participants and " + stableHorses.size() + " horses.");
    }

    /**
     * Returns null for a null world, otherwise the Player entities inside the box.
     */
    private List<LivingEntity> findPlayersInArea(Level world, AABB area) {
        if (world == null) return null;

        List<LivingEntity> players = new ArrayList<>();
        for (Entity entity : world.m_45933_(null, area)) {
            if (entity instanceof Player player) {
                players.add((LivingEntity) player);
            }
        }
        return players;
    }

    /**
     * Every horse in the box derived from the stable area is returned, since the predicate accepts
     * all of them.
     */
    private List<Horse> findHorsesInArea(Level world, AABB area) {
        AABB scanArea = area.m_82363_(0.0, 5.0, 0.0);
        return world.m_6443_(Horse.class, scanArea, horse -> true);
    }

    /**
     * Adds horses that entrants are already riding, skipping any the stable scan found.
     */
    private void addMountedHorsesFromParticipants(List<LivingEntity> participants) {
        for (LivingEntity player : participants) {
            Entity mount = player.m_20202_();
            if (mount instanceof Horse horse && !stableHorses.contains(horse)) {
                stableHorses.add(horse);
                System.out.println("[Tournament] Added mounted horse for player " + player.m_7755_().getString());
            }
        }
    }

    /**
     * A one-line summary of the four timers for log output.
     */
    public String getDebugState() {
        return "ticksUntilBegin=" + ticksUntilBegin +
                ", daysRemainingTotal=" + daysRemainingTotal +
                ", ticksRemainingToday=" + ticksRemainingToday +
                ", ticksLeftThisRound=" + ticksLeftThisRound;
    }

    // -------------------------
// Prize Management
// -------------------------

    public void addPricesForDay(int day, List<ItemStack> stacks) {
        // Prize lists are kept per day and grow with each call; existing stacks for the day are
        // kept.
        List<ItemStack> list = TodaysPrices.computeIfAbsent(day, k -> new ArrayList<>());
        for (ItemStack stack : stacks) {
            list.add(stack.m_41777_()); // *defensive copy
        }
    }

    public void addPriceForDay(int day, ItemStack stack) {
        // The single-stack form of addPricesForDay, storing a copy.
        TodaysPrices.computeIfAbsent(day, k -> new ArrayList<>()).add(stack.m_41777_());
    }

    public void addPriceForDay(int day, ItemLike itemLike) {
        addPriceForDay(day, new ItemStack(itemLike));
    }

    /**
     * Hands every prize stack for the given day to a player, or to a companion when no player is
     * given; a non-null player takes priority. Each stack is copied, so the stored list stays
     * intact for saving or reuse. For a player, a stack the inventory call does not accept goes
     * through the second call instead.
     */
    public void givePrizeTo(@Nullable ServerPlayer player, @Nullable CompanionPlayer companion, int day) {
        // A day with no prizes still sends the win message.
        List<ItemStack> prizes = TodaysPrices.getOrDefault(day, Collections.emptyList());

        if (player != null) {
            for (ItemStack stack : prizes) {
                ItemStack prizeStack = stack.m_41777_();
                if (!player.m_150109_().m_36054_(prizeStack)) {
                    player.m_36176_(prizeStack, false);
                }
            }
            player.m_213846_(Component.m_237113_("You have won the tournament!"));
        } else if (companion != null) {
            for (ItemStack stack : prizes) {
                ItemStack prizeStack = stack.m_41777_();
                companion.getInventory().m_19173_(prizeStack);
            }
            companion.getOwner().m_213846_(Component.m_237113_(companion + " has have won the tournament!"));
        }
    }

    /**
     * Returns the stored list itself, or an immutable empty list for a day with no prizes.
     */
    public List<ItemStack> getPricesForDay(int day) {
        return TodaysPrices.getOrDefault(day, Collections.emptyList());
    }

    public List<ItemStack> getPricesForToday() {
        return getPricesForDay(getCurrentTournamentDay());
    }

    /**
     * Logs each day's prizes as an item name and count, one line per stack.
     */
    public void printAllPrices() {
        System.out.println("[Tournament Prices]");
        for (Map.Entry<Integer, List<ItemStack>> entry : TodaysPrices.entrySet()) {
            int day = entry.getKey();
            List<ItemStack> itemStacks = entry.getValue();
            System.out.println("  Day " + day + ":");
            for (ItemStack stack : itemStacks) {
                String itemName = stack.m_41720_().m_5524_();
                int count = stack.m_41613_();
                System.out.println("    - " + itemName + " x" + count);
            }
        }
    }

    // -------------------------
// Game Schedule Management
// -------------------------

    public boolean addGameType(TourneyGameTypes gameType) {
        // Assigns the game type to the lowest free day from 1 to daysRemainingTotal. Example: with
        // 3 days and day 1 taken it lands on day 2; the result is false when no days are set or
        // all are filled.
        if (daysRemainingTotal <= 0) {
            System.out.println("[Tournament] Cannot add game, total days not set yet!");
            return false;
        }

        if (TourneyGameSchedule.size() >= daysRemainingTotal) {
            System.out.println("[Tournament] Cannot add more games than total days (" + daysRemainingTotal + ")");
            return false;
        }

        for (int day = 1; day <= daysRemainingTotal; day++) {
            if (!TourneyGameSchedule.containsKey(day)) {
                TourneyGameSchedule.put(day, gameType);
                System.out.println("[Tournament] Added game " + gameType + " to day " + day);
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites any game already on that day and leaves daysRemainingTotal unchanged;
     * updateDaysRemaining recounts it from the schedule.
     */
    public void addGameTypeForDay(int day, TourneyGameTypes gameType) {
        TourneyGameSchedule.put(day, gameType);
        System.out.println("[Tournament] Added " + gameType + " on day " + day);
    }

    /**
     * Counts scheduled days rather than taking the highest day number: days 1, 2 and 5 give 3.
     */
    public void updateDaysRemaining() {
        this.daysRemainingTotal = TourneyGameSchedule.size();
        System.out.println("Days remaining after update: " + daysRemainingTotal);
    }

    // -------------------------
// Getters and States
// -------------------------

    public boolean isGameActive() {
        return gameActive;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public int getTicksUntilStart() {
        return ticksUntilBegin;
    }

    public int getTicksRemainingToday() {
        return ticksRemainingToday;
    }

    public boolean isTournamentOverForToday() {
        return doneForTheDay;
    }

    // -------------------------
// NBT Serialization
// -------------------------

    public CompoundTag saveToNBT() {
        // Writes the three timers, the prizes as a compound of per-day item lists keyed by the day
        // number as text, and the schedule as day-to-enum-name strings. Round, fighter and horse
        // state are not written.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("TicksUntilBegin", ticksUntilBegin);
        tag.m_128405_("daysRemainingTotal", daysRemainingTotal);
        tag.m_128405_("TicksRemainingToday", ticksRemainingToday);

        CompoundTag pricesTag = new CompoundTag();
        for (Map.Entry<Integer, List<ItemStack>> entry : TodaysPrices.entrySet()) {
            ListTag list = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                CompoundTag itemTag = new CompoundTag();
                stack.m_41739_(itemTag);
                list.add(itemTag);
            }
            pricesTag.m_128365_(String.valueOf(entry.getKey()), list);
        }
        tag.m_128365_("Prices", pricesTag);

        CompoundTag scheduleTag = new CompoundTag();
        for (Map.Entry<Integer, TourneyGameTypes> entry : TourneyGameSchedule.entrySet()) {
            scheduleTag.m_128359_(String.valueOf(entry.getKey()), entry.getValue().name());
        }
        tag.m_128365_("GameSchedule", scheduleTag);

        return tag;
    }

    /**
     * Reverses saveToNBT, replacing the current prizes and schedule. Day keys go back through
     * Integer.parseInt, so a non-numeric key throws NumberFormatException, and an unknown game
     * type name makes valueOf throw IllegalArgumentException.
     */
    public void loadFromNBT(CompoundTag tag) {
        this.ticksUntilBegin = tag.m_128451_("TicksUntilBegin");
        this.daysRemainingTotal = tag.m_128451_("daysRemainingTotal");
        this.ticksRemainingToday = tag.m_128451_("TicksRemainingToday");

        TodaysPrices.clear();
        CompoundTag pricesTag = tag.m_128469_("Prices");
        for (String dayKey : pricesTag.m_128431_()) {
            // Type 10 is the NBT compound tag, which is how each item was written.
            ListTag list = pricesTag.m_128437_(dayKey, 10);
            List<ItemStack> dayPrices = new ArrayList<>();
            for (Tag t : list) {
                CompoundTag itemTag = (CompoundTag) t;
                ItemStack stack = ItemStack.m_41712_(itemTag);
                dayPrices.add(stack);
            }
            TodaysPrices.put(Integer.parseInt(dayKey), dayPrices);
        }

        TourneyGameSchedule.clear();
        CompoundTag scheduleTag = tag.m_128469_("GameSchedule");
        for (String key : scheduleTag.m_128431_()) {
            TourneyGameTypes type = TourneyGameTypes.valueOf(scheduleTag.m_128461_(key));
            TourneyGameSchedule.put(Integer.parseInt(key), type);
        }
    }

    /**
     * True once no days remain and the current day is marked done.
     */
    public boolean hasEnded() {
        return daysRemainingTotal <= 0 && doneForTheDay;
    }

    /**
     * Gives today's whole prize list through givePrizeTo, then uses only the first stack for the
     * announcement and, for companions, for equipping armor or replacing a wooden sword. Players
     * also get 50 experience, while companions are healed instead. With no prizes for today
     * nothing is given at all, not even the experience.
     */
    private void awardPrizeTo(LivingEntity winner) {
        List<ItemStack> prizeStack = getPricesForToday();
        if (prizeStack.isEmpty()) return;

        ItemStack prize = prizeStack.get(0); // Let's assume 1 prize

        if (winner instanceof ServerPlayer player) {
            givePrizeTo(player, null, getCurrentTournamentDay());
            player.m_213846_(Component.m_237113_("You have won: " + prize.m_41611_().getString()));
        } else if (winner instanceof  CompanionPlayer companion) {
            givePrizeTo(null, companion, getCurrentTournamentDay());

            // Equip armor prizes, or swap a wooden sword for a better weapon
            Item prizeItem = prize.m_41720_();

            if ((Object) prizeItem instanceof ArmorItem armor) {
                EquipmentSlot slot = armor.m_40402_();
                companion.getInventory().m_19170_(prizeItem, prize.m_41613_()); // the prize goes from the inventory to the slot,
                companion.getInventory().m_19173_(companion.m_6844_(slot)); // what was worn there into the inventory
                companion.m_8061_(slot, prize.m_41777_());
            } else {
                ItemStack heldItem = companion.m_21205_();
                // Together the two tests accept exactly sword prizes, and only while the companion
                // is holding a wooden sword.
                if (heldItem.m_41720_() == Items.f_42420_ && ((Object) prizeItem instanceof SwordItem || isBetterWeapon(prizeItem))) {
                    companion.getInventory().m_19170_(prizeItem, prize.m_41613_());
                    companion.getInventory().m_19173_(heldItem);
                    companion.m_8061_(EquipmentSlot.MAINHAND, prize.m_41777_());
                }
            }
        }

        System.out.println("[TournamentManager] Awarded prize: " + prize + " to " + winner.m_7755_().getString());

        // XP reward
        if (winner instanceof ServerPlayer player) {
            player.m_6756_(50); // Give 50 XP
            player.m_213846_(Component.m_237113_("You have also received 50 XP!"));
        } else if (winner instanceof CompanionPlayer companion) {
            // Heal the companion a bit instead
            companion.m_5634_(10.0F);
        }
    }

    // Simple helper
    private boolean isBetterWeapon(Item item) {
        // Non-swords give false, so this only filters sword prizes by the tier value read here.
        if ((Object) item instanceof SwordItem sword) {
            return sword.m_43314_().m_6604_() > 0; // Some damage
        }
        return false;
    }

    /**
     * Melee result check, which does nothing unless a round is running. Nobody left active is a
     * draw; a single survivor wins the day in the final round or moves up a round; several
     * survivors from one team end the round early as a group.
     */
    private void checkForWinnerOrDraw() {
        if (!roundStarted) return;

        // An empty list ends the day without a prize.
        if (activeFighters.isEmpty()) {
            System.out.println("[Tournament] No fighters left. Declaring draw.");
            doneForTheDay = true;
            ranOnceToday = true;
            endCurrentGame();
            return;
        }

        if (activeFighters.size() == 1) {
            LivingEntity sole = activeFighters.get(0);

            if (currentRound >= numRounds - 1) { // Winned the final round
                System.out.println("[Tournament] Champion: " + sole);
                lastWinner = sole.m_7755_().getString();
                awardPrizeTo(sole);
                doneForTheDay = true;
                ranOnceToday = true;
                endCurrentGame();
            } else {
                System.out.println("[Tournament] Only one fighter left in Round " + (currentRound + 1) + ". Advancing to Round " + (currentRound + 2) + ": " + sole);
                lastWinner = sole.m_7755_().getString();
                lastRoundWinner = sole.m_7755_().getString();
                roundWinners = new ArrayList<>(activeFighters);
                roundStarted = false;
                currentRound++;
            }
            return;
        }

        // Check for team-based domination (for All-vs-All only) Checks for if only 1 team remains in earlier rounds.
        long distinctTeams = activeFighters.stream()
                .map(fighterTeams::get)
                .distinct()
                .count();

        // Only team indices are compared here, so two survivors from the same team end the round
        // as joint winners.
        if (distinctTeams == 1) {
            System.out.println("[Tournament] Only one team left! Ending Round " + (currentRound + 1) + " early.");
            roundWinners = new ArrayList<>(activeFighters);
            roundStarted = false;
            currentRound++;
        }
    }

    /**
     * Per-fighter counters keyed by UUID; entries are zeroed and reused, but nothing removes them.
     */
    private final Map<UUID, FighterStats> fighterStatsMap = new HashMap<>();

    /**
     * Hit and dismount counts decide a joust loss in checkEntityHealth; invulnerabilityUntil is a
     * wall-clock time in milliseconds.
     */
    public static class FighterStats {
        public int hits = 0;
        public int dismounts = 0;
        public int maxHits = Integer.MAX_VALUE; // safety bound
        public long invulnerabilityUntil = 0;
    }

    public FighterStats getOrCreateStats(LivingEntity entity) {
        return fighterStatsMap.computeIfAbsent(entity.m_20148_(), uuid -> new FighterStats());
    }

    // Counts a hit; in jousting, heals rider and mount, grants both fighters a short invulnerability and resets the pass.
    public void onEntityHit(LivingEntity entity) {
        System.out.println("Registered onEntityHit");
        FighterStats stats = getOrCreateStats(entity);

        // Wall-clock milliseconds, so the debounce does not follow the server tick rate or skipped
        // ticks.
        long currentTime = System.currentTimeMillis();

        // Uses invulnerabilityUntil to have hits that were hit recently not count for the debounce
        if (currentTime < stats.invulnerabilityUntil) {
            System.out.println("Hit ignored. " + entity.m_7755_().getString() + " is currently invulnerable.");
            return; // Ignore this hit if still in invulnerable window from last hit landed or dismount
        }

        stats.hits++;

        // Melee hits are only counted here; checkEntityHealth decides eliminations from health
        // instead.
        if (getGameTypeForCurrentDay() == TourneyGameTypes.JOUSTING) {
            // Heal instantly
            entity.m_5634_(20.0f);
            // A rider on foot is healed and counted, but gets no invulnerability and no reset.
            if (entity.m_20202_() != null && entity.m_20202_() instanceof LivingEntity) {
                LivingEntity vehicle = (LivingEntity) entity.m_20202_(); // Horse
                System.out.println("Healing mount: " + vehicle.m_7755_().getString() + " for 20 HP.");
                vehicle.m_5634_(20.0f); // Mount healing also is balanced this way

                long invulnerabilityDurationMillis = 2000;
                stats.invulnerabilityUntil = currentTime + invulnerabilityDurationMillis;

                LivingEntity opponent = this.getOpponent(upNext, entity);
                // Duration is (2000 / 100) * 2 = 40 ticks at amplifier 4, and the same instance is
                // applied to both riders and both mounts.
                MobEffectInstance invulnerabilityEffect = new MobEffectInstance(
                        MobEffects.f_19606_, (int) ((invulnerabilityDurationMillis/100)*2), 4, true, false
                );
                entity.m_7292_(invulnerabilityEffect);
                vehicle.m_7292_(invulnerabilityEffect);

                FighterStats Opponentstats = getOrCreateStats(opponent);
                Opponentstats.invulnerabilityUntil = currentTime + invulnerabilityDurationMillis;

                opponent.m_7292_(invulnerabilityEffect);
                if (opponent.m_20202_() instanceof LivingEntity Opponentvehicle) {
                    Opponentvehicle.m_7292_(invulnerabilityEffect);
                }

                System.out.println("Granting 4 seconds of invulnerability to " + entity.m_7755_().getString());

                // A hit sends both riders back to their spawns for another pass.
                triggerJoustReset(entity, opponent, JoustResetReason.HIT_LANDED);
            }
        }
    }

    /**
     * A single dismount ends the current match in the opponent's favour at once, before the
     * invulnerability check below is reached.
     */
    public void onEntityDismounted(LivingEntity entity) {
        System.out.println("Saw onEntityDismounted");
        FighterStats stats = getOrCreateStats(entity);
        stats.dismounts++;

        // A dismount ends the round immediately, the opponent wins.
        LivingEntity opponent = getOpponent(upNext, entity);
        // The opponent is whoever shares upNext with the dismounted rider, or null outside the
        // current pair; handleJoustingRoundEnd accepts a null winner.
        handleJoustingRoundEnd(entity, opponent);

        long currentTime = System.currentTimeMillis();

        // Uses invulnerabilityUntil to have hits that were hit recently not count for the debounce
        if (currentTime < stats.invulnerabilityUntil) {
            System.out.println("(dismount) Hit ignored. " + entity.m_7755_().getString() + " is currently invulnerable.");
            return; // Ignore this hit if still in invulnerable window from last hit landed or dismount
        }
    }

    /**
     * Elimination check, called with the day's mode. In melee, a fighter at 9 health or less is
     * healed, reset, sent to the lobby and dropped from every round list before the winner check.
     * In jousting, 7 hits or a single dismount lose the current match.
     */
    public void checkEntityHealth(LivingEntity entity, TourneyGameTypes tournamentGameType) {
        float health = entity.m_21223_();
        FighterStats stats = getOrCreateStats(entity);

        System.out.println("(checkEntityHealth) Entity, num hits: " + stats.hits);
        System.out.println("(checkEntityHealth) Entity, num dismounts: " + stats.dismounts);

        if (tournamentGameType == TourneyGameTypes.ALL_VS_ALL) {
            if (health <= 9) {  // 4.5 hearts or less
                System.out.println("Detect HP was 9 or below, teleporting to lobby: " + entity.m_7755_());
                entity.m_5634_(20.0f);

                stats.hits = 0;
                stats.dismounts = 0;

                if (entity instanceof CompanionPlayer) {
                    MobTickManager.clearGoals((CompanionPlayer) entity);
                }

                teleportToLobby(entity);

                // The fighter is removed from all three lists, so neither calculateActiveFighters
                // nor the winner check brings them back this round.
                activeFighters.removeIf(e -> e.equals(entity));
                currentFighters.removeIf(e -> e.equals(entity));
                roundWinners.removeIf(e -> e.equals(entity));
                checkForWinnerOrDraw();
            }

        } else if (tournamentGameType == TourneyGameTypes.JOUSTING) {
            // Counts are zeroed when a match ends, so hits from earlier matches do not carry over.
            if (stats.hits >= 7 || stats.dismounts >= 1) { // if 7 hits or 1 dismount, knight loses.
                LivingEntity opponent = this.getOpponent(upNext, entity);
                handleJoustingRoundEnd(entity, opponent);
            }
        }
    }

    /**
     * Entities whose match end is already recorded; it stops a hit and a dismount, or events from
     * both fighters, from ending the same match twice.
     */
    private final Set<LivingEntity> roundEndedEntities = new HashSet<>();

    /**
     * Records a match result without closing it: the loser is healed and reset, the winner is sent
     * to the lobby and placed in roundWinners, and ticksLeftThisRound is set to 1 so the next
     * tickJoust runs its timeout branch, which reads that winner.
     */
    private void handleJoustingRoundEnd(LivingEntity loser, LivingEntity winner) {
        // Either already recorded? Skip entirely.
        if (loser != null && roundEndedEntities.contains(loser)) return;
        if (winner != null && roundEndedEntities.contains(winner)) return;

        if (loser != null) roundEndedEntities.add(loser);
        if (winner != null) roundEndedEntities.add(winner);

        // Cancels any pause so that tickJoust reaches the match timer on its next call.
        joustWaiting = false;
        joustWaitTicksRemaining = 0;

        // Runs once per round end, for both hit and dismount events
        System.out.println("Ending jousting round.");
        FighterStats loserStats = getOrCreateStats(loser);

        // Announce a dismount win when the loser was also hit
        if (loserStats.dismounts >= 1 && loserStats.hits >= 1) {
            if (loser instanceof Player loserPlayer) {
                loserPlayer.m_5661_(Component.m_237113_("Instant loss! Got knocked off horse!"), true);
            }
            if (winner instanceof Player winnerPlayer) {
                winnerPlayer.m_5661_(Component.m_237113_("DIRECT WIN! Opponent was dismounted!"), true);
            }
        }

        System.out.println("Detect knight lost tourney. Hits " + loserStats.hits + " dismounted times: " + loserStats.dismounts);

        loser.m_5634_(20.0f);
        loserStats.hits = 0;
        loserStats.dismounts = 0;

        if (loser instanceof CompanionPlayer) {
            MobTickManager.clearGoals((CompanionPlayer) loser);
        }

        if (winner != null) teleportToLobby(winner);

        // Both fighters leave every round list, and the winner is then added back as the only new
        // entry in roundWinners.
        activeFighters.removeIf(e -> e.equals(loser) || e.equals(winner));
        currentFighters.removeIf(e -> e.equals(loser) || e.equals(winner));
        roundWinners.removeIf(e -> e.equals(loser) || e.equals(winner));
        if (winner != null) roundWinners.add(winner);

        ticksLeftThisRound = 1; // forces healing and deleting action on next tick;

        // The clearing of roundEndedEntities is handed to the server's execute; with no server the
        // set keeps its entries.
        MinecraftServer server = loser.m_9236_().m_7654_();  // get server from entity
        if (server != null) {
            server.execute(roundEndedEntities::clear);
        }
    }

    // Determine if the fighters are currently upNext, if they are, return their opponent. Otherwise null.
    public LivingEntity getOpponent(Pair<LivingEntity, LivingEntity> match, LivingEntity known) {
        if (match == null) return null;
        // A lone finalist's pair has a null second entry, so it has no opponent.
        if (match.getFirst() == null || match.getSecond() == null) return null;

        if (match.getFirst().equals(known)) {
            return match.getSecond();
        } else if (match.getSecond().equals(known)) {
            return match.getFirst();
        } else {
            return null; // Known entity not in this match
        }
    }

    // Teleport both riders and their horses back to their spawns, then wait a fixed number of ticks before the next charge.
    public void triggerJoustReset(LivingEntity mover, LivingEntity other, JoustResetReason reason) {
        // If we're sitting in the wait window, ignore duplicate triggers.
        if (joustWaiting) return;

        // Only during active jousts and if we have a match queued
        if (!roundStarted || upNext == null) return;

        // If either entity already recorded as ending this bout, ignore trigger
        if (roundEndedEntities.contains(mover) || roundEndedEntities.contains(other)) {
            return;
        }

        // We know who is currently upNext
        LivingEntity p1 = upNext.getFirst();
        LivingEntity p2 = upNext.getSecond();
        // A pair holding a null, such as a lone finalist, gets no reset.
        if (p1 == null || p2 == null) return;

        // Check we are in proper match
        boolean isCurrentPair =
                (mover.equals(p1) && other.equals(p2)) ||
                        (mover.equals(p2) && other.equals(p1));

        if (!isCurrentPair) return;

        // Teleport riders back up
        String message = switch(reason) {
            case HIT_LANDED -> "Hit! Resetting for the next pass...";
            case REACHED_LANE_END -> "End of the lane — resetting for the next pass...";
            case CROSSED_MID_LINE -> "⚠ Do not cross the mid fence! Resetting...";
        };

        sendActionBar(p1, message);
        sendActionBar(p2, message);

        // Uses the spawns recorded when the match was mounted, so each rider returns to their own
        // side.
        teleportRiderAndMountToSpawn(p1, p1JoustSpawn);
        teleportRiderAndMountToSpawn(p2, p2JoustSpawn);

        // Wait window before the next charge
        joustWaiting = true;
        // tickJoust counts this down and does nothing else, the match timer included, until it
        // reaches zero.
        joustWaitTicksRemaining = JOUST_WAIT_TICKS;
    }

    /**
     * Moves a rider and any mount to the centre of the block above the spawn: the rider dismounts,
     * both are teleported, then the rider mounts again. A null spawn, as before any match has been
     * mounted, does nothing.
     */
    private void teleportRiderAndMountToSpawn(LivingEntity rider, BlockPos spawn) {
        if (spawn == null) return;

        Entity vehicle = rider.m_20202_();

        // The +0.5 offsets centre the rider on the block; example: spawn (10, 64, -3) gives (10.5,
        // 65, -2.5).
        double x = spawn.m_123341_() + 0.5;
        double y = spawn.m_123342_() + 1; // standing on block top
        double z = spawn.m_123343_() + 0.5;

        // Teleport mount + rider together
        if (vehicle != null) {
            rider.m_8127_();
            teleportEntitySafely(vehicle, x, y, z);
            teleportEntitySafely(rider, x, y, z);
            rider.m_7998_(vehicle, true);
        } else {
            // On foot
            teleportEntitySafely(rider, x, y, z);
        }
    }

    /**
     * Only players see the message; companions are skipped.
     */
    private void sendActionBar(LivingEntity entity, String message) {
        if (entity instanceof Player player) {
            player.m_5661_(Component.m_237113_(message), true);
        }
    }

    public boolean isJoustWaiting() {
        return joustWaiting;
    }

    /**
     * Uses the same rounding as the bar in tickJoust: 21 ticks give 2 seconds.
     */
    public int getJoustWaitSecondsLeft() {
        return (int) Math.max(0, Math.ceil(joustWaitTicksRemaining / 20.0));
    }

    /**
     * Sends an entity to the centre of the lobby box, one block up. A horse it is riding goes to
     * the centre of the stable box and back into stableHorses, so a later match can draw it.
     */
    public void teleportToLobby(LivingEntity entity) {
        Vec3 lobby = lobbyArea.m_82399_(); // center of lobbyArea

        Entity mount = entity.m_20202_();
        if (mount instanceof Horse horse) {
            entity.m_8127_(); // stop riding
            Vec3 stable = stableArea.m_82399_();

            horse.m_6021_(stable.f_82479_, stable.f_82480_ + 1.0, stable.f_82481_);

            // The check keeps a horse from being listed twice when it is returned again.
            if (!stableHorses.contains(horse)) {
                stableHorses.add(horse);
            }
            System.out.println("Also returned horse: " + horse);
        }

        // Teleport entity to lobby with proper sync
        teleportEntitySafely(entity, lobby.f_82479_, lobby.f_82480_ + 1.0, lobby.f_82481_);

        System.out.println("Teleported back to lobby: " + entity);
    }

    public boolean isParticipant(LivingEntity entity) {
        return allParticipants.contains(entity);
    }

    /**
     * Days with nothing scheduled default to melee.
     */
    public Tournament.TourneyGameTypes getGameTypeForDay(int day) {
        return TourneyGameSchedule.getOrDefault(day, Tournament.TourneyGameTypes.ALL_VS_ALL);
    }

    public Tournament.TourneyGameTypes getGameTypeForCurrentDay() {
        int today = getCurrentTournamentDay();
        return getGameTypeForDay(today);
    }

    /**
     * If the companion has no FightAllVsAll goal, its goals are cleared and a fresh one registered
     * with 1.5 times the value from m_6113_; a companion that already has one keeps its goals as
     * they are.
     */
    private void ensureMeleeFightAction(CompanionPlayer comp) {
        if (!checkHasAction(comp, new FightAllVsAll(1, comp.m_6113_()*1.5))) {
            MobTickManager.clearGoals(comp);
            MobTickManager.register(comp, new FightAllVsAll(1, comp.m_6113_()*1.5));
            // prints debug
            MobTickManager.printAllGoals();
        }
    }

    /**
     * Same pattern as ensureMeleeFightAction, for the JoustCharge goal.
     */
    private void ensureJoustChargeAction(CompanionPlayer comp) {
        if (!checkHasAction(comp, new JoustCharge(1))) {
            MobTickManager.clearGoals(comp);
            MobTickManager.register(comp, new JoustCharge(1));
            // prints debug
            MobTickManager.printAllGoals();
        }
    }

    // prevent multiple instances of the same action from being ticked
    private boolean checkHasAction(Mob mob, ITickGoal actionToCheck) {
        // Goals are matched by class only: the instance passed in is used just for getClass, so
        // its constructor arguments make no difference.
        return MobTickManager.contains(
                mob,
                goal -> actionToCheck.getClass().isInstance(goal)
        );
    }

    /**
     * Compares by reference, unlike getOpponent which uses equals, and expects upNext to be set.
     */
    public LivingEntity getCurrentOpponentFor(LivingEntity entity) {
        if (upNext.getFirst() == entity) return upNext.getSecond();
        if (upNext.getSecond() == entity) return upNext.getFirst();
        return null;
    }

    public int getMatchNumber() {
        return currentRound; // currentMatchIndex isn't correct, it just advances up
    }

    /**
     * In jousting it reports how many of the current pair are present, or -1 between matches; in
     * melee it reports the size of activeFighters.
     */
    public int getRemainingParticipantsCount() {
        if (getGameTypeForCurrentDay() == TourneyGameTypes.JOUSTING) {
            if (upNext != null) {
                // Count how many of the current upNext pair are non-null
                int i = 0;
                if (upNext.getFirst() != null) i++;
                if (upNext.getSecond() != null) i++;
                return i; // Should be 0, 1, or 2
            }
            return -1;
        }
        return activeFighters.size();
    }

    /**
     * Set only when a melee survivor moves up a round alone.
     */
    private String lastRoundWinner = "None";
    public String getLastWinnerName() {
        return lastRoundWinner;
    }

    /**
     * Set by both champion paths and by a melee survivor who moves up a round.
     */
    private String lastWinner = "None";
    public String getWinnerName() {
        return lastWinner;
    }

    /**
     * True after a game has ended with exactly one entry left in queuedNextTier.
     */
    public boolean isGameFinished() {
        // Game is no longer active and only 1 participant remains in queuedNextTier
        return !gameActive && queuedNextTier.size() == 1;
    }

    /**
     * Rounded down, unlike the joust pause: 39 ticks show 1 second.
     */
    public int getRoundSecondsLeft() {
        return (int) Math.max(0, Math.floor(ticksLeftThisRound / 20.0));
    }

    public boolean isDoneForTheDay() {
        return doneForTheDay;
    }

    public boolean isRoundStarted() {
        return roundStarted;
    }
    /**
     * Integer division: 2400 ticks show 120 seconds and 19 ticks show 0.
     */
    public int getSecondsUntilStart() {
        return ticksUntilBegin / 20;
    }

    /**
     * Only the size of the Schedule list, read as compound entries, is used; it becomes
     * daysRemainingTotal.
     */
    public void initializeFromSavedData(CompoundTag tag) {
        if (tag.m_128441_("Schedule")) {
            ListTag scheduleTag = tag.m_128437_("Schedule", 10);
            if (!scheduleTag.isEmpty()) {
                this.daysRemainingTotal = scheduleTag.size();
                System.out.println("[Tournament] Initializing with " + daysRemainingTotal + " days from schedule.");

                for (int i = 0; i < scheduleTag.size(); i++) {
                    CompoundTag entry = scheduleTag.m_128728_(i);
                    entry.m_128451_("day");
                    entry.m_128461_("gameType");
                }
            }
        }
    }

    /**
     * Server players are moved through the call on their f_8906_ field, passing the two angles
     * read from the entity; every other entity uses the plain teleport.
     */
    private void teleportEntitySafely(Entity entity, double x, double y, double z) {
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9774_(x, y, z, entity.m_146908_(), entity.m_146909_());
        } else {
            entity.m_6021_(x, y, z);
        }
    }

    public boolean isActiveFighter(LivingEntity entity) {
        return activeFighters.contains(entity);
    }

    /**
     * An order-insensitive equals check against upNext; false when no match is set.
     */
    public boolean isCurrentJoustMatch(LivingEntity a, LivingEntity b) {
        if (upNext == null) return false;

        LivingEntity p1 = upNext.getFirst();
        LivingEntity p2 = upNext.getSecond();

        // Safety: one of them might already be null if the match ended partially
        return (a.equals(p1) && b.equals(p2)) || (a.equals(p2) && b.equals(p1));
    }

}
