/*
 * Runs a multi-day arena tournament that a caller advances once per server tick, with a catch-up
 * count of skipped ticks. Each day follows the same path: a countdown, then a lobby scan that
 * gathers players, companions and horses, then a scheduled game. The game is either a four-round
 * all-versus-all melee or a single-elimination jousting bracket. tick picks the phase from shared
 * flags and counters and routes into tickAllVsAll or tickJoust. Outside event hooks (onEntityHit,
 * onEntityDismounted, checkEntityHealth) update per-fighter stats and eliminate fighters, writing
 * into the same roundWinners and fighter lists that the tick path reads when a round or match
 * ends. Per-day prize stacks and the day schedule are kept as data, handed to the day's winner,
 * and saved to and loaded from NBT with the day counters.
 */
package com.ixmevex.ccm.jousting;

import com.mojang.datafixers.util.Pair;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Jousting.FightAllVsAll;
import com.ixmevex.ccm.modgoals.Jousting.JoustCharge;
import com.ixmevex.ccm.towndata.ArenaPlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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
 * One instance serves one arena plot; the tick path, the public hooks and the setters all read and
 * write the same fields below, so the meaning of each list depends on which game type is running
 * today.
 */
public class Tournament {

    /* ====================================
     * Setup Values for Tournament
     * ==================================== */

    private final int default_time_to_begin = 2400; // 2 min
    private final int default_jousting_round_time = 1200; // 1 min
    private final int default_melee_round_time = 900; // 45 s

    /**
     * Decremented by handleNewDay at each new day; getCurrentTournamentDay turns it into a 1-based
     * day index, and addGameType uses it as the cap on scheduled games.
     */
    private int daysRemainingTotal = 3; // default, overwrite
    private int ticksUntilBegin = default_time_to_begin;
    /**
     * Daily play budget; resetDayTimers sets it to 9600 ticks when a day's game starts, and
     * handleNewDay sets it to 0 while waiting for that start.
     */
    private int ticksRemainingToday = 8 * 1200; // 8 min for example
    /**
     * Per-round timer for a melee round, or per-match timer for one joust; unlike the daily
     * budget, it drops by exactly one per tick whatever skippedTicks is.
     */
    private int ticksLeftThisRound = default_melee_round_time; // 45 s round length
    /**
     * Day number (1-based, as returned by getCurrentTournamentDay) mapped to that day's prize
     * stacks; the add methods store copies, so later changes to the caller's stacks do not reach
     * these.
     */
    private final Map<Integer, List<ItemStack>> TodaysPrices = new HashMap<>();
    /**
     * Day number mapped to game type, filled by addGameType into the lowest free day; any day
     * without an entry is played as ALL_VS_ALL.
     */
    private final Map<Integer, TourneyGameTypes> TourneyGameSchedule = new HashMap<>();
    /**
     * Zero-based index of the running round; both game types increment it when a round closes, and
     * endCurrentGame puts it back to 0.
     */
    private int currentRound = 0;
    /**
     * Round limit: 4 for melee, and for jousting the bracket depth computed in
     * startGameForCurrentDay.
     */
    private int numRounds = 4;
    /**
     * True while a melee round or a single joust match is running; when it is false, the next tick
     * sets up the next round or match.
     */
    private boolean roundStarted = false;
    /**
     * gameStarted and gameActive are set together when a game starts and cleared together by
     * endCurrentGame and tournamentConcluded.
     */
    private boolean gameStarted = false;
    private boolean gameActive = false;
    /**
     * Once set, this blocks the countdown and any restart until handleNewDay clears it on a later
     * day.
     */
    private boolean doneForTheDay = false;
    /**
     * In melee, the fighters that carry into the next round. In jousting, its first entry is the
     * winner of the running match, added by checkEntityHealth when the opponent loses.
     */
    private List<LivingEntity> roundWinners = new ArrayList<>();
    /**
     * Rebuilt from the lobby scan at each day start; isParticipant and calculateActiveFighters
     * read it.
     */
    private final List<LivingEntity> allParticipants = new ArrayList<>();
    /**
     * The fighters picked for the current melee round by calculateActiveFighters.
     */
    private List<LivingEntity> currentFighters = new ArrayList<>();
    /**
     * Melee fighters actually placed in the arena this round. Eliminations shrink it, and its size
     * and team spread decide the round outcome.
     */
    private List<LivingEntity> activeFighters = new ArrayList<>();
    /**
     * Team index 0 to 3 for each placed melee fighter; the same index picks the fighter's spawn in
     * meleeSpawnPos.
     */
    private final Map<LivingEntity, Integer> fighterTeams = new HashMap<>();
    /**
     * Pool of horses for jousting. Each match takes two from the front and puts them back at the
     * end when the match is over.
     */
    private List<Horse> stableHorses = new ArrayList<>();
    private final List<LivingEntity> initialParticipants = new ArrayList<>(); // the 16 (or fewer) chosen for the whole tournament
    /**
     * Pairs for the current bracket round. A pair whose second entry is null marks a lone
     * remaining knight.
     */
    private final List<Pair<LivingEntity, LivingEntity>> queuedRoundMatches = new ArrayList<>(); // current round's Q
    private final List<LivingEntity> queuedNextTier = new ArrayList<>(); // winners for the *next* round
    /**
     * The match being run, or about to run; the hook methods read it to find a knight's opponent.
     */
    private Pair<LivingEntity, LivingEntity> upNext;
    /**
     * The two horses lent to the running match, which must be returned to the stable when the
     * match ends or a knight loses.
     */
    private Horse lastHorse1;
    private Horse lastHorse2;
    /**
     * Position in queuedRoundMatches; once it reaches the size of that list, the bracket moves to
     * the next round.
     */
    private int currentMatchIndex = 0;

    public enum TourneyGameTypes { ALL_VS_ALL, JOUSTING };

    /**
     * Arena geometry from the plot. meleeSpawnPos is indexed by team, so it needs up to four
     * entries; joustSpawnPos uses indices 0 and 1.
     */
    private final Level world;
    private final AABB lobbyArea;
    private final AABB stableArea;
    private final List<BlockPos> meleeSpawnPos;
    private final List<BlockPos> joustSpawnPos;

    /* ===========================================
     * Tournament Running
     * =========================================== */

    public Tournament(Level world, ArenaPlot arenaPlot) {
        // The fields hold the plot's own box and list references rather than copies, so later
        // changes to those plot lists are seen here.
        this.world = world;
        this.lobbyArea = arenaPlot.lobbyArea;
        this.stableArea = arenaPlot.stableArea;
        this.meleeSpawnPos = arenaPlot.meleeSpawns;
        this.joustSpawnPos = arenaPlot.joustSpawns;
    }

    /**
     * Set when a day's game starts or finishes and cleared only by handleNewDay; it guards the
     * first start branch in tick.
     */
    boolean ranOnceToday = false; // to prevent multiple default starts in one day


    /**
     * The new-day reset runs first, so a day change and its countdown can begin in the same call.
     * While ticksUntilBegin is above 0 and the day is not done, only the countdown advances. After
     * that, one branch runs: the first start of the day, a tick of the running game, a restart, or
     * the conclusion once days run out. When a day's game ends with doneForTheDay set, none of
     * these branches apply until the next new day, so tick does nothing in between.
     */
    public void tick(boolean isNewDay, long skippedTicks) {
        if (isNewDay) {
            handleNewDay();
        }

        if (ticksUntilBegin > 0 && !doneForTheDay) {
            // Countdown phase before today's event begins
            tickCountdownToStart(skippedTicks);
            return;
        }

        // Start today's game if not started yet (ticksUntilBegin == 0 means time to start)
        if (ticksUntilBegin == 0 && !gameStarted && !ranOnceToday) {
            // First start of the day; ranOnceToday keeps this branch from firing again until
            // handleNewDay clears it.
            startGameForCurrentDay();
        } else if (gameActive) {
            tickOngoingGame(skippedTicks);
            // When the game ends during this tick (timeout, champion, draw or abort), the call
            // stops here rather than falling into the conclusion branch.
            if (!gameActive) { // game may have just ended today
                return;
            }
        } else if (!doneForTheDay && daysRemainingTotal > 0 && ticksUntilBegin == 0) {
            // Starts the day's game again when no game is active, the day is not marked done and
            // days remain, even though ranOnceToday is already set.
            System.out.println("Ran startGameForCurrentDay");
            startGameForCurrentDay();
        } else if (daysRemainingTotal <= 0) {
            System.out.println("Ran tournamentConcluded");
            // Runs on every tick once no days remain; it only sets flags, so repeating it changes
            // nothing further.
            tournamentConcluded();
        }
    }

    /**
     * Example: starting from 3, the first new day leaves 2, which getCurrentTournamentDay reports
     * as day 2. When the count reaches 0, the tournament concludes instead; doneForTheDay then
     * keeps the freshly reset countdown from running.
     */
    private void handleNewDay() {
        System.out.println("[Tournament] ★ handleNewDay() triggered — resetting for new day.");
        ticksUntilBegin = default_time_to_begin;
        daysRemainingTotal--;
        System.out.println("[Tournament] Days remaining after decrement: " + daysRemainingTotal);
        ranOnceToday = false;
        // reset day
        if (daysRemainingTotal > 0) {
            doneForTheDay = false;
            gameStarted = false;
            gameActive = false;
            // Set to zero until startGameForCurrentDay calls resetDayTimers, so
            // getTicksRemainingToday reads 0 during the countdown.
            ticksRemainingToday = 0;
        } else {
            System.out.println("[Tournament] No days left of tournament, concluding.");
            tournamentConcluded();
        }
    }

    private void resetDayTimers() {
        // 8 × 1200 = 9600 ticks, which is eight minutes at 20 ticks per second.
        ticksRemainingToday = 8 * 1200;
    }

    private void tickCountdownToStart(long skippedTicks) {
        // A skipped-tick count of 0 or below still counts as one tick, so the countdown always
        // moves. A large catch-up, such as 3000 with 2400 left, is clamped to 0 and not allowed to
        // go negative.
        int decrement = (int) Math.max(1, skippedTicks);
        int prevTicks = ticksUntilBegin;
        ticksUntilBegin -= decrement;
        if (ticksUntilBegin < 0) ticksUntilBegin = 0;
    }

    /**
     * Sets up one day's game: it starts the daily budget, collects everyone in the lobby and the
     * available horses, marks the game as running, and for a jousting day builds the first bracket
     * round. The first round or match is set up by the tick path, not here.
     */
    private void startGameForCurrentDay() {
        resetDayTimers();
        ranOnceToday = true;

        // With daysRemainingTotal at 3 this is day 1, and at 1 it is day 3. This day index keys
        // both the schedule and the prize table.
        int currentDay = getCurrentTournamentDay(); // 1-based

        // === initialize the arena and participants ===
        System.out.println("LobbyArea: " + lobbyArea);
        // Cleared first, so the participants are exactly whoever stands in the grown lobby box at
        // this moment.
        allParticipants.clear();
        AABB scanArea = lobbyArea.m_82363_(1, 5, 1); // 1 block X/Z, 5 block Y
        allParticipants.addAll(world.m_6443_(LivingEntity.class, scanArea, e ->
                (e instanceof Player || e instanceof CompanionPlayer) && !e.m_5833_() // not spectators
        ));

        System.out.println("[Tournament] Found " + allParticipants.size() + " participants in the lobby.");

        // Horses come from the stable box plus any horse a participant is riding, and the contains
        // check keeps a stabled, ridden horse from being added twice.
        stableHorses = findHorsesInArea(world, stableArea);
        addMountedHorsesFromParticipants(allParticipants);

        System.out.println("[Tournament] Collected " + stableHorses.size() + " horses for jousting.");

        // These flags are set before the game type is chosen, so the next tick routes into
        // tickOngoingGame whichever type runs today.
        gameActive = true;
        gameStarted = true;

        // === check game type for day ===
        TourneyGameTypes gameToday = getGameTypeForDay(currentDay);
        if (gameToday == TourneyGameTypes.JOUSTING) {
            // --- Start jousting logic ---
            fighterTeams.clear();

            // 1) build R1 queue from chosen initialParticipants + NPCs
            initJoustQueue();

            // 2) numRounds = number of rounds needed to reach a single champion
            numRounds = 32 - Integer.numberOfLeadingZeros(initialParticipants.size() - 1);

            // numRounds above is the rounded-up base-2 log of the bracket size, replacing the
            // rounded-down value from initJoustQueue. For 16 knights it is 32 − nlz(15) = 32 − 28
            // = 4; for 12 it is 4; for 5 it is 32 − nlz(4) = 3; for 1 it is 32 − nlz(0) = 0.
            System.out.println("[Tournament] Joust queue size = " + queuedRoundMatches.size()
                    + ", numRounds = " + numRounds);
            // Round 1 isn’t “started” until the first match actually runs
        } else {
            // Melee days always run four rounds.
            numRounds = 4;
        }
    }

    /**
     * The total is fixed at 3 here, so a saved daysRemainingTotal above 3 gives a day index below
     * 1, which matches no schedule or prize key.
     */
    private int getCurrentTournamentDay() {
        // How many days total do we have?
        int totalDays = 3; // change if dynamic
        return totalDays - daysRemainingTotal + 1; // 1-based
    }

    /**
     * The daily budget drops by the catch-up amount, but each mode's own timers drop by one per
     * call. A timeout ends the day through endCurrentGame without going through any prize path.
     */
    private void tickOngoingGame(long skippedTicks) {
        int decrement = (int) Math.max(1, skippedTicks);
        ticksRemainingToday -= decrement;

        if (ticksRemainingToday <= 0) {
            System.out.println("[Tournament] Today's match ended due to timeout.");
            doneForTheDay = true;
            endCurrentGame();
            return;
        }

        // The mode is looked up again on every tick from the schedule, using the day index derived
        // from daysRemainingTotal.
        TourneyGameTypes mode = getGameTypeForCurrentDay();
        if (mode == TourneyGameTypes.JOUSTING) {
            tickJoust(skippedTicks);
        } else { // ALL_VS_ALL
            tickAllVsAll(skippedTicks);
        }
    }

    /**
     * Drives the melee rounds. When no round is running, it picks fighters, places them and starts
     * a 900-tick timer, and it also ends the round at once if one team or one fighter is left.
     * While a round runs, it counts the timer down, then clears companion goals, advances
     * currentRound and lets checkForWinnerOrDraw decide between a champion, a draw and another
     * round.
     */
    private void tickAllVsAll(long skippedTicks) {
        int decrement = (int) Math.max(1, skippedTicks);

        // When the daily budget is spent, companion fighters lose their goals before the game is
        // ended with no prize.
        if (ticksRemainingToday <= 0) {
            System.out.println("[Tournament] Today's match ended due to timeout. No prizes awarded.");

            for (LivingEntity fighter : activeFighters) {
                if (fighter instanceof CompanionPlayer comp) {
                    MobTickManager.clearGoals(comp);
                }
            }

            doneForTheDay = true;
            endCurrentGame();
            return;
        }

        // Start new round if none is active
        if (!roundStarted) {
            System.out.println("[DEBUG] No round currently running. Checking if new round can start...");
            // After round index numRounds − 1 has closed, the day is over. MAX_VALUE keeps
            // ticksUntilBegin away from 0, which both start branches in tick require, until
            // handleNewDay resets it.
            if (currentRound >= numRounds) {
                System.out.println("[Tournament] All rounds completed.");
                // Lock tournament for the day
                ticksUntilBegin = Integer.MAX_VALUE;
                doneForTheDay = true;
                endCurrentGame();
                return;
            }

            // Prepare round
            currentFighters = calculateActiveFighters();
            // Every selected fighter starts as a winner. checkEntityHealth removes those knocked
            // out during the round, and teleportInFighters appends the extras that did not fit
            // into a team.
            roundWinners = new ArrayList<>(currentFighters); // will adjust if they die
            ticksLeftThisRound = default_melee_round_time;
            roundStarted = true;
            System.out.println("[DEBUG] Round " + (currentRound + 1) + " started. Duration: " + ticksLeftThisRound + " ticks.");
            System.out.println("TourneyGameSchedule today's game: " + TourneyGameSchedule.get(getCurrentTournamentDay()));

            // Team assignment and activeFighters are rebuilt inside this call, so the team count
            // below describes this round's arena.
            teleportInFighters(currentFighters, TourneyGameSchedule.get(getCurrentTournamentDay()));

            // End early if only one team is left
            long teamsLeft = activeFighters.stream()
                    .map(fighterTeams::get)
                    .distinct()
                    .count();

            // With four or fewer fighters, each one is its own team, so a single team means a
            // single fighter. With 8 fighters there are 2 per team across 4 teams, and the round
            // runs. An empty activeFighters gives a count of 0 and does not end the round here.
            if (teamsLeft == 1) {
                System.out.println("[Tournament] Only one team left! Ending round early.");
                roundWinners = new ArrayList<>(activeFighters);
                roundStarted = false;
                currentRound++;
                return;
            }

            // Remove dead or beaten fighters
            activeFighters.removeIf(e -> e.m_21224_() || e.m_21223_() <= 3.0F);

            // Fighters already dead, or at 3 health or less, are dropped before this check; a lone
            // survivor wins the day's prize outright, without waiting out the round.
            if (activeFighters.size() == 1) {
                System.out.println("[Tournament] Only one fighter left: " + activeFighters.get(0));
                awardPrizeTo(activeFighters.get(0));
                doneForTheDay = true;
                endCurrentGame();
                return;
            }
        } else {
            // Round in progress
            ticksLeftThisRound--;

            // A round lasts 900 calls of this branch, so with skippedTicks it can run longer in
            // game time than 45 seconds.
            if (ticksLeftThisRound <= 0) {
                System.out.println("[DEBUG] Round " + (currentRound + 1) + " ended.");

                // Clear goals for all fighters (participants of this round that are companions)
                for (LivingEntity fighter : activeFighters) {
                    if (fighter instanceof CompanionPlayer comp) {
                        MobTickManager.clearGoals(comp);
                    }
                }

                roundStarted = false;
                currentRound++;
                // currentRound is advanced before this check, so the final test compares the index
                // of the next round with numRounds − 1. Example: when round index 2 closes,
                // currentRound becomes 3, which is ≥ 4 − 1, so a sole survivor is crowned.
                checkForWinnerOrDraw();
                roundStarted = false;
            }
        }
    }

    /**
     * Only ALL_VS_ALL placement is handled; for any other type the call does nothing. The fighters
     * placed here become activeFighters with team indices, and any that do not fit into four equal
     * teams are passed to the next round.
     */
    public void teleportInFighters(List<LivingEntity> toTeleport, TourneyGameTypes activeGameType) {
        System.out.println("Ran teleportInFighters");

        if (activeGameType == TourneyGameTypes.ALL_VS_ALL) {
            int total = toTeleport.size();

            // how many to actually teleport
            int usable = total <= 4 ? total : (total / 4) * 4;

            fighterTeams.clear();
            activeFighters.clear();

            // Example with usable = 8: perTeam = 2, so indices 0–7 map to teams 0,0,1,1,2,2,3,3.
            // Because usable is a multiple of 4 above 4, i / perTeam stays between 0 and 3.
            int perTeam = usable <= 4 ? 1 : usable / 4;

            for (int i = 0; i < usable; i++) {
                LivingEntity e = toTeleport.get(i);
                int team = usable <= 4 ? i : (i / perTeam);

                fighterTeams.put(e, team);
                activeFighters.add(e);

                // respawn + damaged wood sword
                BlockPos spawn = meleeSpawnPos.get(team);
                e.m_6021_(spawn.m_123341_(), spawn.m_123342_() + 1, spawn.m_123343_());
                System.out.println("  Teleported " + e + " → team " + team + " at " + spawn);

                // Companions get the melee fight goal if they lack one, and an empty-handed
                // companion is given the damaged wooden sword. Players are not armed here.
                if (e instanceof CompanionPlayer comp) {
                    // ensure the fight goal is injected
                    ensureMeleeFightAction(comp);

                    ItemStack mainHand = e.m_21205_();
                    if (mainHand.m_41619_()) {
                        ItemStack woodenSword = new ItemStack(Items.f_42420_);
                        woodenSword.m_41721_(woodenSword.m_41776_() - 10);
                        e.m_21008_(InteractionHand.MAIN_HAND, woodenSword);
                    }
                }
            }

            // any leftover (counts not divisible by 4) “win in advance” into the next round
            if (usable < total) {
                // The overflow is taken from the end of the incoming order. The contains check
                // avoids a double entry, because tickAllVsAll has already seeded roundWinners with
                // every selected fighter.
                List<LivingEntity> excess = toTeleport.subList(usable, total);
                for (LivingEntity carried : excess) {
                    if (!roundWinners.contains(carried)) {
                        roundWinners.add(carried);
                    }
                }
                System.out.println("  Carried over " + excess.size()
                        + " excess to next round: " + excess);
            }
        }
    }


    /**
     * Runs one bracket match at a time. When the queue for the round is used up, it builds the
     * next round from the winners; otherwise it mounts the next pair, lets the match run for up to
     * 1200 ticks, and then settles it. Example with 5 knights: round 1 is (0 v 1) and (2 v 3),
     * with knight 4 on a bye; round 2 pairs the bye with the first winner and gives the second
     * winner a bye; round 3 is a single match; the next call finds one knight and hands it to
     * checkForKnightWinnerOrDraw.
     */
    private void tickJoust(long skippedTicks) {
        // 1) Fast-forward logic: if we’ve processed all matches in this round Q…
        if (currentMatchIndex >= queuedRoundMatches.size()) {
            // Next round participants:
            List<LivingEntity> nextRoundParticipants = new ArrayList<>(queuedNextTier);
            // The winners are copied before queuedNextTier is cleared, because buildJoustQueue
            // writes any new bye straight into queuedNextTier.
            queuedNextTier.clear();

            // Move to the next round
            currentMatchIndex = 0;
            roundStarted = false;
            currentRound++;

            // An empty tier ends the day as a draw. One knight is wrapped as a pair with a null
            // second entry, so checkForKnightWinnerOrDraw can read it.
            if (nextRoundParticipants.size() <= 1) {
                // Final winner or draw
                queuedRoundMatches.clear();
                if (!nextRoundParticipants.isEmpty()) {
                    // currentRound has already been incremented for this closing round. With 16
                    // knights, it reaches 4 after the final, and 4 ≥ numRounds − 1 = 3 crowns the
                    // champion.
                    queuedRoundMatches.add(new Pair<>(nextRoundParticipants.get(0), null));
                }
                checkForKnightWinnerOrDraw();
                return;
            }

            // Otherwise, build the next round’s match queue
            buildJoustQueue(nextRoundParticipants);
            System.out.println("[Tournament] Advancing to Round " + (currentRound + 1)
                    + ": " + queuedRoundMatches.size() + " matches.");
        }

        // 2) If we don’t have a current match chosen, grab the next one from our Q
        if (upNext == null) {
            // The pair is chosen only once per match, and it stays in upNext across ticks until
            // the match is settled.
            upNext = queuedRoundMatches.get(currentMatchIndex);
        }

        LivingEntity p1 = upNext.getFirst();
        LivingEntity p2 = upNext.getSecond();

        // 3) If no match is currently running, start it now
        if (!roundStarted) {
            // The whole day ends if fewer than two horses are in the pool when a match needs to
            // start; a draw or a champion is not declared.
            if (stableHorses.size() < 2) {
                System.out.println("[Tournament] ⚠ Not enough horses for joust! Aborting.");
                doneForTheDay = true;
                endCurrentGame();
                return;
            }

            // Pull two horses and reset them
            lastHorse1 = stableHorses.remove(0);
            lastHorse2 = stableHorses.remove(0);

            BlockPos s1 = joustSpawnPos.get(0);
            BlockPos s2 = joustSpawnPos.get(1);

            // p1 always starts at spawn 0 and p2 at spawn 1.
            clearAndMountHorse(p1, lastHorse1, s1);
            clearAndMountHorse(p2, lastHorse2, s2);

            // Set the live pairing
            upNext = new Pair<>(p1, p2);

            System.out.println("[Tournament] Joust match #" + (currentMatchIndex + 1)
                    + ": " + p1.m_7755_().getString() + " vs " + p2.m_7755_().getString());

            // Reset the round timer
            ticksLeftThisRound = default_jousting_round_time;
            roundStarted = true;

            // Give AI actions to any CompanionPlayer
            if (upNext.getFirst() instanceof CompanionPlayer comp1) {
                ensureJoustChargeAction(comp1);
            }
            if (upNext.getSecond() instanceof CompanionPlayer comp2) {
                ensureJoustChargeAction(comp2);
            }
        }

        // 4) Tick down the round timer
        ticksLeftThisRound--;

        // 5) When it reaches zero, declare winner/loser
        if (ticksLeftThisRound <= 0) {
            // The winner is the knight checkEntityHealth recorded. If neither knight lost before
            // the timer ran out, roundWinners is empty and p1, the first of the pair, advances.
            LivingEntity winner = roundWinners.isEmpty() ? p1 : roundWinners.get(0);
            LivingEntity loser  = winner == p1 ? p2 : p1;

            // Unmount and return horses to stable
            lastHorse1.m_20153_();
            lastHorse2.m_20153_();

            Vec3 stableC = stableArea.m_82399_();
            lastHorse1.m_6021_(stableC.f_82479_, stableC.f_82480_ + 1, stableC.f_82481_);
            lastHorse2.m_6021_(stableC.f_82479_, stableC.f_82480_ + 1, stableC.f_82481_);

            stableHorses.add(lastHorse1);
            stableHorses.add(lastHorse2);

            // Teleport both fighters back to lobby
            teleportToLobby(loser);
            teleportToLobby(winner);
            System.out.println("[Tournament] Returned loser " + loser.m_7755_().getString()
                    + " and winner " + winner.m_7755_().getString() + " to lobby.");

            // Heal them
            loser.m_5634_(20);
            winner.m_5634_(20);

            // Hit and dismount counts are zeroed for both knights, so a knight who advances starts
            // the next match clean.
            FighterStats stats_loser = getOrCreateStats(loser);
            FighterStats stats_winner = getOrCreateStats(winner);
            stats_loser.hits = 0;
            stats_loser.dismounts = 0;
            stats_winner.hits = 0;
            stats_winner.dismounts = 0;

            // Clear any CompanionPlayer goals
            if (loser instanceof CompanionPlayer comp) {
                MobTickManager.clearGoals(comp);
            }
            if (winner instanceof CompanionPlayer comp) {
                MobTickManager.clearGoals(comp);
            }

            // Winner advances to next round
            queuedNextTier.add(winner);

            // === Prepare for the next match in this Q ===
            upNext = null;
            // Clearing these lets the next call pick the next pair at the new index and mount it.
            roundWinners.clear();
            roundStarted = false;
            currentMatchIndex++;
        }
    }


    /**
     * Fills the bracket with up to 16 knights: players first, in lobby-scan order, then non-player
     * participants. Example: 3 players and 20 companions give 3 + 13. It then builds round 1. The
     * floor(log2(n)) it stores in numRounds (12 knights gives 3) is replaced right afterwards in
     * startGameForCurrentDay by the rounded-up value, 4.
     */
    private void initJoustQueue() {
        // Split into real players and NPC knights
        List<LivingEntity> real = allParticipants.stream()
                .filter(e -> e instanceof Player)
                .toList();
        List<LivingEntity> npcs = allParticipants.stream()
                .filter(e -> !(e instanceof Player))
                .toList();

        // Clear previous data
        initialParticipants.clear();
        // Add up to 16 from the real players:
        initialParticipants.addAll(real.subList(0, Math.min(real.size(), 16)));
        // If fewer than 16, fill the rest with NPCs:
        for (LivingEntity npc : npcs) {
            if (initialParticipants.size() >= 16) break;
            initialParticipants.add(npc);
        }

        // Clear out the old winners tier
        queuedNextTier.clear();

        // Build the first round’s Q
        buildJoustQueue(initialParticipants);

        // Number of actual rounds = log₂(initialParticipants.size())
        numRounds = (int) (Math.log(initialParticipants.size()) / Math.log(2));
    }

    /**
     * Resets the pairing state and pairs knights in order. With an odd count, the last one gets a
     * bye straight into queuedNextTier. Example with 7: knight 6 takes the bye, and the matches
     * are (0,1), (2,3), (4,5). The list passed in is copied, so removing the bye does not change
     * the caller's list.
     */
    private void buildJoustQueue(List<LivingEntity> participantsForThisRound) {
        // Reset pairing state & other trackers
        queuedRoundMatches.clear();
        upNext = null;
        currentMatchIndex = 0;

        // Copy so we can remove a “bye”
        List<LivingEntity> source = new ArrayList<>(participantsForThisRound);

        // If odd, the last knight automatically advances
        if (source.size() % 2 != 0) {
            LivingEntity bye = source.remove(source.size() - 1);
            queuedNextTier.add(bye);
            System.out.println("[Tournament] " + bye.m_7755_().getString()
                    + " advances automatically to next round.");
        }

        // Pair sequentially: (0 vs 1), (2 vs 3), etc.
        for (int i = 0; i < source.size(); i += 2) {
            queuedRoundMatches.add(
                    new Pair<>(source.get(i), source.get(i + 1))
            );
        }

        System.out.println("[Tournament] Built " + queuedRoundMatches.size()
                + " joust matches for this round.");
    }

    /**
     * Settles the end of a bracket. No knight means a draw. One knight is crowned once
     * currentRound has reached numRounds − 1; otherwise the knight is put into roundWinners and
     * the round is advanced. With two or more pairs it does nothing, and the matches keep running
     * on later ticks.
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
            // Example: with numRounds = 3, a lone knight found after currentRound has been raised
            // to 2 or more is the champion.
            if (currentRound >= numRounds - 1) {
                System.out.println("[Tournament] Champion: " + sole);
                lastWinner = sole.m_7755_().getString();
                awardPrizeTo(sole);
                doneForTheDay = true;
                ranOnceToday = true;
                endCurrentGame();
            } else {
                System.out.println("[Tournament] Only one knight left in Round "
                        + (currentRound + 1)
                        + ". Advancing to Round " + (currentRound + 2)
                        + ": " + sole);

                // Heal & clear
                if (upNext != null) {
                    if (upNext.getFirst() != null) {
                        upNext.getFirst().m_5634_(20);
                        FighterStats stats = getOrCreateStats(upNext.getFirst());
                        stats.hits = 0;
                        stats.dismounts = 0;
                    }
                    if (upNext.getSecond() != null){
                        upNext.getSecond().m_5634_(20);
                        FighterStats stats = getOrCreateStats(upNext.getSecond());
                        stats.hits = 0;
                        stats.dismounts = 0;
                    }

                }

                // Manually make sure sole knight gets promoted (double safety)
                roundWinners = new ArrayList<>();
                roundWinners.add(queuedRoundMatches.get(0).getFirst());
                roundStarted = false;
                currentRound++;
            }
            return;
        }

        // Otherwise we still have multiple knights in queuedRoundMatches:
        // continue to next tick → next matches will run.
    }

    /**
     * Picks the melee fighters for a round. Round 0 takes every participant. Later rounds start
     * from roundWinners and add back every real player who lost, but in the final round they stop
     * once two are picked and add non-players only if fewer than two are picked. Example: winners
     * [A, npcB] with players A, C and D give [A, npcB, C, D]; in the final round, winners [npcB]
     * give [npcB, C].
     */
    private List<LivingEntity> calculateActiveFighters() {
        System.out.println(String.format(
                "[DEBUG] calculateActiveFighters() start — round=%d",
                currentRound
        ));
        System.out.println("[DEBUG]   allParticipants: " + allParticipants);
        System.out.println("[DEBUG]   roundWinners   : " + roundWinners);

        List<LivingEntity> selected;

        if (currentRound != 0) {
            // Start with round winners
            selected = new ArrayList<>(roundWinners);
            System.out.println("[DEBUG]   after adding roundWinners: " + selected);

            // Fill back up with real players who lost
            List<LivingEntity> losingRealPlayers = getRealPlayersFrom(allParticipants);
            losingRealPlayers.removeAll(roundWinners);
            System.out.println("[DEBUG]   losingRealPlayers: " + losingRealPlayers);

            for (LivingEntity f : losingRealPlayers) {
                if (!selected.contains(f)) {
                    selected.add(f);
                }
                // The stop is checked after each addition, so the final round has exactly two
                // fighters once enough candidates exist.
                if (isFinalRound() && selected.size() >= 2) break;
            }
            System.out.println("[DEBUG]   after adding losingRealPlayers: " + selected);

            // Fill with NPCs in final round if necessary
            if (selected.size() < 2 && isFinalRound()) {
                for (LivingEntity npc : getNPCsFrom(allParticipants)) {
                    if (!selected.contains(npc)) {
                        selected.add(npc);
                    }
                    if (selected.size() >= 2) break;
                }
                System.out.println("[DEBUG]   after adding NPCs: " + selected);
            }
        } else {
            // First round: use all participants
            selected = new ArrayList<>(allParticipants);
            System.out.println("[DEBUG]   first round, returning all participants");
        }

        System.out.println("[DEBUG] calculateActiveFighters() returning: " + selected);
        return selected;
    }

    /**
     * With numRounds = 4, the final round is index 3.
     */
    private boolean isFinalRound() {
        return currentRound == numRounds - 1;
    }

    /**
     * The list returned is a fresh, mutable ArrayList, which calculateActiveFighters needs because
     * it calls removeAll on it.
     */
    private List<LivingEntity> getRealPlayersFrom(List<LivingEntity> list) {
        return list.stream()
                .filter(entity -> entity instanceof Player)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private List<LivingEntity> getNPCsFrom(List<LivingEntity> list) {
        return list.stream()
                .filter(entity -> !(entity instanceof Player))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Both dismount steps run before the horse is moved, so the fighter's previous mount and any
     * previous rider do not come along. The horse is placed one block above the spawn and healed
     * before the fighter is put on it.
     */
    private void clearAndMountHorse(LivingEntity livingEntity, Horse horse, BlockPos position) {
        if (livingEntity.m_20202_() != null) {
            livingEntity.m_8127_(); // Dismount the horse if riding
        }
        if (!horse.m_20197_().isEmpty()) {
            horse.m_20153_();
        }
        horse.m_6021_(position.m_123341_(), position.m_123342_() + 1, position.m_123343_());
        horse.m_21153_(horse.m_21233_()); // Heal horse to full
        livingEntity.m_7998_(horse, true); // Mount player entity into horse
    }

    /**
     * Clears the round state but leaves doneForTheDay and ranOnceToday, which callers set
     * themselves, as well as the bracket queues, team map and activeFighters. Companion goals are
     * cleared only for companions standing in the grown lobby box at this moment.
     */
    private void endCurrentGame() {
        gameActive = false;
        gameStarted = false;
        roundStarted = false;
        currentRound = 0;
        roundWinners.clear();
        currentFighters.clear();

        // Clear the goals of all companions currently in the lobby
        List<LivingEntity> toReset = new ArrayList<>(List.of());
        AABB scanArea = lobbyArea.m_82363_(1, 5, 1); // 1 block X/Z, 5 block Y
        toReset.addAll(world.m_6443_(LivingEntity.class, scanArea, e ->
                (e instanceof Player || e instanceof CompanionPlayer) && !e.m_5833_() // not spectators
        ));

        for (LivingEntity entity : toReset) {
            if (entity instanceof CompanionPlayer) {
                MobTickManager.clearGoals((CompanionPlayer) entity);
            }
        }
    }

    /**
     * Sets flags only; no prize is given here, and the stored state is not reset.
     */
    private void tournamentConcluded() {
        System.out.println("[Tournament] Tournament has concluded.");
        gameActive = false;
        gameStarted = false;
        doneForTheDay = true;
    }

    /**
     * Marks a game as started without scanning the lobby again, so it uses whatever
     * allParticipants held from the last scan. The type looked up here is only logged, and the
     * daily timers are left unchanged.
     */
    public void startGame(int day) {
        if (gameStarted) {
            System.out.println("[Tournament] Game already started today, ignoring repeated start call.");
            return;
        }

        TourneyGameTypes type = TourneyGameSchedule.getOrDefault(day, TourneyGameTypes.ALL_VS_ALL);
        stableHorses = findHorsesInArea(world, stableArea);
        addMountedHorsesFromParticipants(allParticipants);
        activeFighters = new ArrayList<>(allParticipants);
        gameStarted = true;
        gameActive = true;
        System.out.println("[Tournament] Starting day's game of type: " + type + " with " + allParticipants.size() + " participants and " + stableHorses.size() + " horses.");
    }

    private List<LivingEntity> findPlayersInArea(Level world, AABB area) {
        // Gives null when there is no world, and otherwise the Player instances among the entities
        // reported for the box as given, without growing it.
        if (world == null) return null;
        List<LivingEntity> players = new ArrayList<>();
        for (Entity entity : world.m_45933_(null, area)) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    private List<Horse> findHorsesInArea(Level world, AABB area) {
        // Only the height is grown; every Horse found is included, with no further test.
        AABB scanArea = area.m_82363_(0, 5, 0); // 0 block X/Z, 5 block Y
        return world.m_6443_(Horse.class, scanArea, horse -> true);
    }

    private void addMountedHorsesFromParticipants(List<LivingEntity> participants) {
        for (LivingEntity player : participants) {
            Entity mount = player.m_20202_();
            // The contains check stops a horse already in the pool from being added a second time.
            if (mount instanceof Horse horse && !stableHorses.contains(horse)) {
                stableHorses.add(horse);
                System.out.println("[Tournament] Added mounted horse for player " + player.m_7755_().getString());
            }
        }
    }

    public String getDebugState() {
        return "ticksUntilBegin=" + ticksUntilBegin
                + ", daysRemainingTotal=" + daysRemainingTotal
                + ", ticksRemainingToday=" + ticksRemainingToday
                + ", ticksLeftThisRound=" + ticksLeftThisRound;
    }

    public void addPricesForDay(int day, List<ItemStack> stacks) {
        // Calls add up; each stack passed in is appended as a copy to that day's list.
        List<ItemStack> list = TodaysPrices.computeIfAbsent(day, k -> new ArrayList<>());
        for (ItemStack stack : stacks) {
            list.add(stack.m_41777_()); // Store a copy
        }
    }

    public void addPriceForDay(int day, ItemStack stack) {
        TodaysPrices.computeIfAbsent(day, k -> new ArrayList<>()).add(stack.m_41777_());
    }

    public void addPriceForDay(int day, ItemLike itemLike) {
        addPriceForDay(day, new ItemStack(itemLike));
    }

    public void givePrizeTo(@Nullable ServerPlayer player, @Nullable CompanionPlayer companion, int day) {
        // A player is preferred when both are given, and passing neither does nothing. An empty
        // prize list still sends the win message.
        List<ItemStack> prizes = TodaysPrices.getOrDefault(day, Collections.emptyList());

        if (player != null) {
            for (ItemStack stack : prizes) {
                ItemStack prizeStack = stack.m_41777_(); // copy so we don't damage the original
                if (!player.m_150109_().m_36054_(prizeStack)) {
                    // Drop item at player's feet if inventory is full
                    player.m_36176_(prizeStack, false);
                }
            }

            player.m_213846_(Component.m_237113_("You have won the tournament!"));

        } else if (companion != null){
            for (ItemStack stack : prizes) {
                ItemStack prizeStack = stack.m_41777_();
                companion.getInventory().m_19173_(prizeStack); // Add to companion inventory
            }
            // The win message goes to the companion's owner, not to the companion.
            companion.getOwner().m_213846_(Component.m_237113_(companion + " has have won the tournament!"));
        }
    }


    public List<ItemStack> getPricesForDay(int day) {
        // For a day that has prizes, this returns the stored list itself, so changes made by
        // callers change the prizes. For other days it returns the immutable empty list, which
        // throws on add.
        return TodaysPrices.getOrDefault(day, Collections.emptyList());
    }

    public List<ItemStack> getPricesForToday() {
        return getPricesForDay(getCurrentTournamentDay());
    }

    public void printAllPrices() {
        System.out.println("[Tournament Prices]");
        for (Map.Entry<Integer, List<ItemStack>> entry : TodaysPrices.entrySet()) {
            int day = entry.getKey();
            List<ItemStack> itemStacks = entry.getValue();
            System.out.println("  Day " + day + ":");
            for (ItemStack stack : itemStacks) {
                // Prints each item's translation key with its stack size, for every day that has
                // prizes.
                String itemName = stack.m_41720_().m_5524_(); // Translation key of the item
                int count = stack.m_41613_(); // Stack size
                System.out.println("    - " + itemName + " x" + count);
            }
        }
    }

    /**
     * Fills the lowest free day from 1 to daysRemainingTotal. Example: with 3 days left and day 1
     * taken, the type goes to day 2. The cap is the number of days still remaining, so it shrinks
     * as the days pass.
     */
    public boolean addGameType(TourneyGameTypes gameType) {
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

        return false; // should not happen unless TourneyGameSchedule is malformed
    }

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

    /**
     * Saves only the three counters, the prize table and the schedule. Participants, flags,
     * bracket queues and fighter stats are not written.
     */
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();

        tag.m_128405_("TicksUntilBegin", ticksUntilBegin);
        tag.m_128405_("daysRemainingTotal", daysRemainingTotal);
        tag.m_128405_("TicksRemainingToday", ticksRemainingToday);

        // Serialize TodaysPrices
        CompoundTag pricesTag = new CompoundTag();
        for (Map.Entry<Integer, List<ItemStack>> entry : TodaysPrices.entrySet()) {
            ListTag list = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                CompoundTag itemTag = new CompoundTag();
                stack.m_41739_(itemTag);
                list.add(itemTag);
            }
            // Integer day keys are stored as their decimal strings, because compound keys are
            // strings.
            pricesTag.m_128365_(String.valueOf(entry.getKey()), list);
        }
        tag.m_128365_("Prices", pricesTag);

        // Serialize TourneyGameSchedule
        CompoundTag scheduleTag = new CompoundTag();
        for (Map.Entry<Integer, TourneyGameTypes> entry : TourneyGameSchedule.entrySet()) {
            scheduleTag.m_128359_(String.valueOf(entry.getKey()), entry.getValue().name());
        }
        tag.m_128365_("GameSchedule", scheduleTag);

        return tag;
    }

    /**
     * Restores what saveToNBT wrote and leaves the runtime flags and lists as they are. A day key
     * that is not a number makes Integer.parseInt throw, and a type name not in TourneyGameTypes
     * makes valueOf throw.
     */
    public void loadFromNBT(CompoundTag tag) {
        this.ticksUntilBegin = tag.m_128451_("TicksUntilBegin");
        this.daysRemainingTotal = tag.m_128451_("daysRemainingTotal");
        this.ticksRemainingToday = tag.m_128451_("TicksRemainingToday");

        // Load TodaysPrices
        TodaysPrices.clear();
        CompoundTag pricesTag = tag.m_128469_("Prices");
        for (String dayKey : pricesTag.m_128431_()) {
            // The list is read with the compound element type, which is what makes the cast below
            // match.
            ListTag list = pricesTag.m_128437_(dayKey, Tag.TAG_COMPOUND);
            List<ItemStack> dayPrices = new ArrayList<>();
            for (Tag t : list) {
                CompoundTag itemTag = (CompoundTag) t;
                ItemStack stack = ItemStack.m_41712_(itemTag);
                dayPrices.add(stack);
            }
            TodaysPrices.put(Integer.parseInt(dayKey), dayPrices);
        }

        // Load TourneyGameSchedule
        TourneyGameSchedule.clear();
        CompoundTag scheduleTag = tag.m_128469_("GameSchedule");
        for (String key : scheduleTag.m_128431_()) {
            TourneyGameTypes type = TourneyGameTypes.valueOf(scheduleTag.m_128461_(key));
            TourneyGameSchedule.put(Integer.parseInt(key), type);
        }
    }

    public boolean hasEnded(){
        // True only after the final day has concluded or finished, since both conditions must
        // hold.
        return daysRemainingTotal <= 0 && doneForTheDay;
    }

    /**
     * Gives every prize of the current day through givePrizeTo, then uses only the first stack for
     * the message and for equipping. A companion wears that first stack if it is armour; otherwise
     * the companion takes it in hand only when it is a sword and the companion holds the wooden
     * sword. Example: prizes [iron helmet, gold] are both handed over, and the helmet is worn.
     * With no prizes today, nothing is given.
     */
    private void awardPrizeTo(LivingEntity winner) {
        List<ItemStack> prizeStack = getPricesForToday();
        if (prizeStack.isEmpty()) {
            return;
        }

        ItemStack prize = prizeStack.get(0); // Just use the first item, or iterate if you want to give them all.

        // ServerPlayer is tested before CompanionPlayer, so an entity matching both follows the
        // player path.
        if (winner instanceof ServerPlayer player) {
            givePrizeTo(player, null, getCurrentTournamentDay());
            player.m_213846_(Component.m_237113_("You have won: " + prize.m_41611_().getString()));
        } else if (winner instanceof CompanionPlayer companion) {
            givePrizeTo(null, companion, getCurrentTournamentDay());
            // Equip the prize if it's a wearable item
            Item prizeItem = prize.m_41720_();

            if (prizeItem instanceof ArmorItem armor) {
                EquipmentSlot slot = armor.m_40402_();
                companion.getInventory().m_19170_(prizeItem, prize.m_41613_()); // the prize goes from the inventory to the slot,
                companion.getInventory().m_19173_(companion.m_6844_(slot)); // what was worn there into the inventory
                companion.m_8061_(slot, prize.m_41777_());
            } else {
                // Replace a held wooden sword with a weapon prize
                ItemStack heldItem = companion.m_21205_();
                if (heldItem.m_41720_() == Items.f_42420_) { // assuming wooden sword replacement logic
                    // Replace held item with prize
                    if (prizeItem instanceof SwordItem || isBetterWeapon(prizeItem)) {
                        companion.getInventory().m_19170_(prizeItem, prize.m_41613_());
                        companion.getInventory().m_19173_(heldItem);
                        companion.m_8061_(EquipmentSlot.MAINHAND, prize.m_41777_());
                    }
                }
            }
        }

        // The extra reward below goes only to a ServerPlayer or a CompanionPlayer; other winners
        // get nothing more.
        System.out.println("[TournamentManager] Awarded prize: " + prize + " to " + winner.m_7755_().getString());

        // Give the player an XP boost, or the companion some health
        if (winner instanceof ServerPlayer player) {
            player.m_6756_(50); // Give player 50 XP levels
            player.m_213846_(Component.m_237113_("You have also received 50 XP!"));
        } else if (winner instanceof CompanionPlayer companion) {
            companion.m_5634_(10); // Give companion some health as a stand-in for reward
        }
    }

    private boolean isBetterWeapon(Item item) {
        // True only for a sword whose tier reports a positive value from m_6604_.
        if (item instanceof SwordItem sword) {
            return sword.m_43314_().m_6604_() > 0;
        }
        return false;
    }

    /**
     * Runs after a melee round closes, with currentRound already raised. An empty arena is a draw,
     * and a sole fighter is either champion or passed on alone. When one team is left, its members
     * become the winners; with several teams left, roundWinners stays as checkEntityHealth left
     * it.
     */
    private void checkForWinnerOrDraw() {
        if (activeFighters.isEmpty()) {
            System.out.println("[Tournament] No fighters left. Declaring draw.");
            doneForTheDay = true;
            ranOnceToday = true;
            endCurrentGame();
            return;
        }

        if (activeFighters.size() == 1) {
            LivingEntity sole = activeFighters.get(0);
            if (currentRound >= numRounds - 1) {
                System.out.println("[Tournament] Champion: " + sole);
                lastWinner = sole.m_7755_().getString();
                awardPrizeTo(sole);
                doneForTheDay = true;
                ranOnceToday = true;
                endCurrentGame();
            } else {
                // Not yet the final round, so only this fighter is kept in roundWinners;
                // calculateActiveFighters will add the losing real players back for the next
                // round.
                System.out.println("[Tournament] Only one fighter left in Round "
                        + (currentRound + 1) + ". Advancing to Round " + (currentRound + 2) + ": " + sole);

                lastWinner = sole.m_7755_().getString();
                lastRoundWinner = sole.m_7755_().getString();

                // Continue the tournament by filling roundWinners for next round
                roundWinners = new ArrayList<>(activeFighters);
                roundStarted = false;
            }
            return;
        }

        // Team elimination logic
        long distinctTeams = activeFighters.stream()
                .map(fighterTeams::get)
                .distinct()
                .count();

        // Teammates who outlast every other team all carry into the next round.
        if (distinctTeams == 1) {
            System.out.println("[Tournament] Only one team left! Ending Round " + (currentRound + 1) + " early.");
            roundWinners = new ArrayList<>(activeFighters);
            roundStarted = false;
        }
    }

    /**
     * Stats are keyed by the entity's UUID and created on first use. Entries are not removed here;
     * they are only zeroed after a match or an elimination.
     */
    private final Map<UUID, FighterStats> fighterStatsMap = new HashMap<>();

    public static class FighterStats {
        public int hits = 0;
        public int dismounts = 0;
        public int maxHits = Integer.MAX_VALUE; // how many hits they can take
    }

    public FighterStats getOrCreateStats(LivingEntity entity) {
        // Always returns a live object, so callers can change its counters directly.
        return fighterStatsMap.computeIfAbsent(entity.m_20148_(), uuid -> new FighterStats());
    }

    /**
     * Only counts the hit; checkEntityHealth decides whether that count means a loss.
     */
    public void onEntityHit(LivingEntity entity) {
        FighterStats stats = getOrCreateStats(entity);
        stats.hits++;
    }

    public void onEntityDismounted(LivingEntity entity) {
        FighterStats stats = getOrCreateStats(entity);
        stats.dismounts++;
    }

    /**
     * Decides if a hit or dismounted entity is out. In melee, health of 9 or less eliminates the
     * fighter. In jousting, a knight loses at 3 hits, or at 1 dismount combined with exactly 1
     * hit. Examples: 3 hits and 0 dismounts loses; 1 hit and 1 dismount loses; 2 hits and 1
     * dismount does not, and a third hit decides. The loser is healed, its goals cleared and it is
     * sent to the lobby.
     */
    public void checkEntityHealth(LivingEntity entity, TourneyGameTypes tournamentGameType) {
        float health = entity.m_21223_();

        FighterStats stats = getOrCreateStats(entity);

        System.out.println("Entity, num hits: " + stats.hits);
        System.out.println("Entity, num dismounts: " + stats.dismounts);

        if (tournamentGameType == TourneyGameTypes.ALL_VS_ALL) {
            if (health <= 9) { // 4.5 hearts or below
                System.out.println("Detect HP was 3 or below, teleporting to lobby: " + entity.m_7755_());

                // Heal entity to full HP
                entity.m_5634_(20); // heal 20 HP (10 hearts)
                stats.hits = 0;
                stats.dismounts = 0;

                // Clear any AI goals if CompanionPlayer
                if (entity instanceof CompanionPlayer comp) {
                    MobTickManager.clearGoals(comp);
                }

                teleportToLobby(entity);

                // Removed from all three lists, so this fighter neither counts toward the
                // survivors nor carries into the next round.
                activeFighters.removeIf(e -> e.equals(entity));
                currentFighters.removeIf(e -> e.equals(entity));
                roundWinners.removeIf(e -> e.equals(entity));
            }
        } else if (tournamentGameType == TourneyGameTypes.JOUSTING){
            if (stats.hits >= 3 || (stats.dismounts >= 1 && stats.hits == 1)){
                System.out.println("Detect knight lost tourney. Hits " + stats.hits + " dismounted times: " + stats.dismounts);

                // Heal entity to full HP
                entity.m_5634_(20); // heal 20 HP (10 hearts)
                stats.hits = 0;
                stats.dismounts = 0;

                // Clear any AI goals if CompanionPlayer
                if (entity instanceof CompanionPlayer comp) {
                    MobTickManager.clearGoals(comp);
                }

                // The opponent is found in upNext. It is put into roundWinners at most once, which
                // tickJoust later reads as the winner.
                LivingEntity opponent = getOpponent(this.upNext, entity);

                if (opponent != null) {
                    if (!roundWinners.contains(opponent)) {
                        roundWinners.add(opponent);
                        lastWinner = opponent.m_7755_().getString();
                        lastRoundWinner = opponent.m_7755_().getString();
                        opponent.m_5634_(20); // heal 20 HP (10 hearts)
                        FighterStats stats_winner = getOrCreateStats(opponent);
                        stats_winner.hits = 0;
                        stats_winner.dismounts = 0;
                    }
                }

                activeFighters.removeIf(e -> e.equals(entity));
                currentFighters.removeIf(e -> e.equals(entity));
                roundWinners.removeIf(e -> e.equals(entity));

                // return the horses
                lastHorse1.m_20153_();
                lastHorse2.m_20153_();

                Vec3 stableC = stableArea.m_82399_();
                lastHorse1.m_6021_(stableC.f_82479_, stableC.f_82480_ + 1, stableC.f_82481_);
                lastHorse2.m_6021_(stableC.f_82479_, stableC.f_82480_ + 1, stableC.f_82481_);

                stableHorses.add(lastHorse1);
                stableHorses.add(lastHorse2);

                if(this.upNext != null){
                    if (upNext.getFirst() != null){
                        teleportToLobby((LivingEntity) upNext.getFirst());
                    }
                    if (upNext.getSecond() != null){
                        teleportToLobby((LivingEntity) upNext.getSecond());
                    }
                }

                // With the timer at 1, the next tickJoust call brings it to 0 and settles the
                // match, using the winner recorded above.
                this.ticksLeftThisRound = 1;
            }
        }
    }

    public LivingEntity getOpponent(Pair<LivingEntity, LivingEntity> match, LivingEntity known) {
        // Gives null when there is no match, when either side is empty, or when known is in
        // neither side.
        if (match == null) return null;
        if (match.getFirst() == null || match.getSecond() == null) return null;

        if (match.getFirst().equals(known)) {
            return match.getSecond();
        } else if (match.getSecond().equals(known)) {
            return match.getFirst();
        } else {
            return null; // known is neither
        }
    }


    public void teleportToLobby(LivingEntity entity) {
        // The entity is moved one block above the centre of the lobby box before its mount is
        // checked.
        Vec3 lobby = lobbyArea.m_82399_(); // Gets center of lobby as Vector3
        entity.m_6021_(lobby.f_82479_, lobby.f_82480_ + 1, lobby.f_82481_);
        System.out.println("Teleported back to lobby: " + entity);

        // If they are riding a horse, dismount and move the horse too
        Entity mount = entity.m_20202_();
        // A horse still being ridden is emptied, moved above the centre of the stable and added
        // back to the pool without a duplicate check.
        if (mount instanceof Horse horse) {
            horse.m_20153_(); // Eject entity

            // Return horse to stable
            Vec3 stable = stableArea.m_82399_();
            horse.m_6021_(stable.f_82479_, stable.f_82480_ + 1, stable.f_82481_);

            // Re-add horse to tracked stableHorses
            stableHorses.add(horse);
            System.out.println("Also returned horse: " + horse);
        }

    }

    public boolean isParticipant(LivingEntity entity) {
        // Membership in the most recent lobby scan, compared with equals.
        return allParticipants.contains(entity);
    }

    public TourneyGameTypes getGameTypeForDay(int day) {
        return TourneyGameSchedule.getOrDefault(day, TourneyGameTypes.ALL_VS_ALL); // Default if not set
    }

    public TourneyGameTypes getGameTypeForCurrentDay() {
        int today = getCurrentTournamentDay();
        return getGameTypeForDay(today);
    }

    private void ensureMeleeFightAction(CompanionPlayer comp) {
        // Only the class of the probe goal matters, so any FightAllVsAll already registered
        // counts, whatever its arguments. Otherwise all of the companion's goals are cleared and
        // one new goal is registered, at 1.5 times the value from comp.m_6113_().
        if (!checkHasAction(comp, new FightAllVsAll(1, comp.m_6113_() * 1.5))) {
            MobTickManager.clearGoals(comp);
            MobTickManager.register(comp, new FightAllVsAll(1, comp.m_6113_() * 1.5));
            System.out.println("Added FightAllVsAll");
            MobTickManager.printAllGoals();
        } else {
            System.out.println("Already found a FightAllVsAll");
        }
    }

    private void ensureJoustChargeAction(CompanionPlayer comp) {
        // Like the melee version: any JoustCharge already registered is kept, and otherwise every
        // goal is cleared and a new JoustCharge is added.
        if (!checkHasAction(comp, new JoustCharge(1))) {
            MobTickManager.clearGoals(comp);
            MobTickManager.register(comp, new JoustCharge(1));
            System.out.println("Added JoustCharge");
            MobTickManager.printAllGoals();
        } else {
            System.out.println("Already found a JoustCharge");
        }
    }

    private boolean checkHasAction(Mob mob, ITickGoal actionToCheck) {
        // Matches a registered goal of the probe's class or any subclass; the probe object itself
        // is not registered.
        return MobTickManager.contains(mob, goal -> actionToCheck.getClass().isInstance(goal));
    }

    public LivingEntity getCurrentOpponentFor(LivingEntity entity) {
        // Requires upNext to be set; tickJoust clears it between matches. The comparison is by
        // identity, and an entity in neither side gives null.
        if (upNext.getFirst() == entity) {
            return upNext.getSecond();
        } else if (upNext.getSecond() == entity) {
            return upNext.getFirst();
        }
        return null;
    }


    public int getMatchNumber() {
        // Returns the zero-based round index, not the position of the match within the round.
        return currentRound;
    }

    public int getRemainingParticipantsCount() {
        // For jousting, this counts the sides of upNext: 2 during a match, 1 for a lone final
        // knight, and −1 when no match is set. For melee, it is the number of fighters still in
        // the arena.
        if (getGameTypeForCurrentDay() == TourneyGameTypes.JOUSTING){
            if (upNext != null){
                int i = 0;
                if (upNext.getFirst() != null){
                    i++;
                }
                if (upNext.getSecond() != null) {
                    i++;
                }
                return i;
            }
            return -1;
        } else {
            return activeFighters.size();
        }
    }

    /**
     * Set by checkForWinnerOrDraw when a lone melee fighter moves on without being crowned, and by
     * checkEntityHealth for each joust match winner.
     */
    private String lastRoundWinner = "None";

    public String getLastWinnerName() {
        return lastRoundWinner; // tracked in checkForWinnerOrDraw() and checkEntityHealth()
    }

    /**
     * Set when a champion is crowned, and also after each joust match a knight loses, so during
     * jousting it names the latest match winner.
     */
    private String lastWinner = "None";

    public String getWinnerName() {
        return lastWinner;
    }

    public boolean isGameFinished() {
        // You might say the tournament ended if only 1 fighter remains and gameActive == false
        return !gameActive && queuedNextTier.size() == 1;
    }

    public int getRoundSecondsLeft() {
        // Whole seconds at 20 ticks per second, rounded down and never below 0. Example: 1199
        // ticks gives 59.
        return (int) Math.max(0, Math.floor(ticksLeftThisRound / 20.0));
    }

    public boolean isDoneForTheDay() {
        return doneForTheDay;
    }

    public boolean isRoundStarted() {
        return roundStarted;
    }

}
