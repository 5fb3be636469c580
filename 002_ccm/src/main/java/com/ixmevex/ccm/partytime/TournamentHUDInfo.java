/*
 * Immutable snapshot of tournament progress used for HUD display. It covers match number,
 * remaining participants, winners, round and game phase flags, and countdown seconds, along with
 * the time it was sent. All fields are final and set once by the constructor.
 */
package com.ixmevex.ccm.partytime;

public class TournamentHUDInfo {
    public final boolean gameActive;
    public final int matchNumber;
    public final int participantsLeft;
    public final String lastWinner;
    public final String finalWinner;

    public final boolean gameFinished;
    public final long timeSent;
    public final int secondsLeft;

    public final boolean gameStarted;
    public final boolean doneForTheDay;
    public final boolean roundStarted;

    public final int secondsUntilStart;

    /**
     * Several adjacent parameters share a type, such as the booleans, ints and the two winner
     * strings. Callers must therefore keep this exact positional order, because a swap compiles
     * silently.
     */
    public TournamentHUDInfo(boolean gameActive, int matchNumber, int participantsLeft, String lastWinner, String finalWinner, boolean gameFinished, long timeSent, int secondsLeft, boolean gameStarted, boolean doneForTheDay, boolean roundStarted, int secondsUntilStart) {
        this.gameActive = gameActive;
        this.matchNumber = matchNumber;
        this.participantsLeft = participantsLeft;
        this.lastWinner = lastWinner;
        this.finalWinner = finalWinner;
        this.gameFinished = gameFinished;
        this.timeSent = timeSent;
        this.secondsLeft = secondsLeft;
        this.gameStarted = gameStarted;
        this.doneForTheDay = doneForTheDay;
        this.roundStarted = roundStarted;
        this.secondsUntilStart = secondsUntilStart;
    }
}
