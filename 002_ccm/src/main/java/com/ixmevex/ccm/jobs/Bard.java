/*
 * Runs a companion's bard job by splitting each tick on world time modulo 24000 into a day branch
 * and a night branch. By day it keeps a chill goal and a crowd-look goal registered and plays
 * music. At night it stops all audio and sends the companion home, or makes it complain to its
 * lord if it has no home. Ordinary songs are drawn from MusicLibrary by skill and difficulty, then
 * played through one DirectOggPlayer per nearby player and timed by songTick. Custom tracks are
 * instead pushed to each ServerPlayer within 30 blocks as packets. stopPlaying, nextSong and
 * startCustomTrack switch between the two modes and reset the shared maps and sets, and
 * pendingCustomStop holds the stop packets until the next tick. Only four booleans survive saving
 * to NBT.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Idling.CrowdLookAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.music.CustomMusicLibrary;
import com.ixmevex.ccm.music.CustomMusicSender;
import com.ixmevex.ccm.music.CustomMusicSettings;
import com.ixmevex.ccm.music.DirectOggPlayer;
import com.ixmevex.ccm.music.MusicLibrary;
import com.ixmevex.ccm.music.MusicPiece;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketPlayBardSong;
import com.ixmevex.ccm.network.packets.PacketStopBardSong;
import com.ixmevex.ccm.network.packets.music.PacketPlayCachedCustomMusic;
import com.ixmevex.ccm.network.packets.music.PacketStopCustomMusic;
import com.ixmevex.ccm.network.packets.music.PacketUpdateCustomMusicPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class Bard implements CompanionJob {
    /**
     * log prints only when DEBUG is true, so with this constant every log call does nothing.
     */
    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf(fmt + "%n", args);
    }

    boolean startedDayActivities = false; // used to detect when day has started to clear specifc tasks so they get reassigned once, and not every tick of day
    /**
     * Holds the CrowdLookAction registered by doTickLeisure, which is replaced whenever it is null
     * or reports finished.
     */
    private IdleAction currentSongAction = null;
    /**
     * A key into MusicLibrary.MUSIC_LIBRARY for the ordinary song. When it is null, the next
     * leisure tick picks a new song. playSong can also set it.
     */
    private String currentSongKey = null;
    private boolean isPlaying = false;
    /**
     * Lowercased by setSongDifficulty and read by matchesDifficulty, where any unrecognised value
     * behaves like "all".
     */
    private String selectedDifficulty = "all";
    /**
     * getPlayableSongs uses this key to leave out the song just played whenever other songs
     * qualify.
     */
    private String lastSongKey = null;

    private String customTrackName = null;
    /**
     * The wall-clock start of the custom track, from which a listener's start position is derived
     * at 50 ms per tick.
     */
    private long customTrackStartMillis = 0L;

    /**
     * Players who have already been sent the full custom track. They stay in this set when they
     * walk out of range, so coming back only needs a cached-play packet.
     */
    private final Set<UUID> notifiedForCustomTrack = new HashSet<>();
    private boolean playingCustomMusic = false;
    /**
     * Players currently told to play the custom track, which is always a subset of
     * notifiedForCustomTrack while the track runs.
     */
    private final Set<UUID> playersHearingCustomTrack = new HashSet<>();
    /**
     * Filled by stopPlaying and drained at the start of the next tick, so the stop packets go out
     * from tick instead of from the caller.
     */
    private final Set<UUID> pendingCustomStop = new HashSet<>();
    /**
     * Counts custom-music ticks without ever being reset. Only its value modulo 5 matters.
     */
    private int customMusicPositionTick = 0;
    private boolean allowedToPlay = true; // if bard is allowed to start singing songs


    /**
     * When false, doTickLeisure registers no chill goal and the companion keeps whatever goals
     * remain.
     */
    private boolean allowedToWalkFreely = true;

    public static Map<String, MusicPiece> getMusicLibrary() {
        return MusicLibrary.MUSIC_LIBRARY;
    }


    @Override
    public void tick(CompanionPlayer companion) {
        // Nothing runs when the level's f_46443_ flag is set, so all job logic below happens only
        // when it is false.
        if (companion.m_9236_().f_46443_) return;
        // Stop packets queued by stopPlaying are sent before any new music logic runs, to every
        // queued player still found as a ServerPlayer.
        for (UUID id : pendingCustomStop) {
            if (companion.m_9236_().m_46003_(id) instanceof ServerPlayer sp) {
                ModNetworking.sendToPlayer(new PacketStopCustomMusic(companion.m_19879_()), () -> sp);
            }
        }
        pendingCustomStop.clear();
        // Time is reduced to a 0–23999 day cycle. For example, a world time of 37000 gives 13000,
        // which counts as night (13000–22999), while 23500 or 12500 falls outside that range and
        // counts as day.
        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000 < 3000;
        boolean isDay = companion.m_9236_().m_46468_() % 24000 < 12000;
        long timeOfDay = companion.m_9236_().m_46468_() % 24000;
        boolean isAfternoon = timeOfDay >= 10000 && timeOfDay < 12000;
        boolean isNight = timeOfDay >= 13000 && timeOfDay < 23000;

        // Reassign all jobs at daybreak
        if (isEarlyMorning && !startedDayActivities && companion.m_5803_()) {
            MobTickManager.clearMundaneGoals(companion);
            companion.m_5796_();
            isPlaying = false;
        }

        // STATE: Day
        if(!isNight) { // day time
            doTickLeisure(companion);
        }

        // STATE: If it is nighttime: Head home to sleep
        else if (isNight) {
            log("isNight--> doTickSleep");
            startedDayActivities = false;
            doTickSleep(companion);
        }


    }

    /**
     * Ticks elapsed in the current ordinary song. It is reset to 0 on each new song and clamped to
     * the song's lengthTicks.
     */
    private long songTick = 0L;
    /**
     * Maps each listening player to the song key their DirectOggPlayer was started with, so a
     * changed key forces a new player.
     */
    private final Map<UUID, String> playersWithSongKey = new HashMap<>();
    private final Map<UUID, DirectOggPlayer> playersWithPlayer = new HashMap<>();
    /**
     * Goal upkeep runs first, then the listener position, then the crowd-look goal. After that it
     * stops if playing is not allowed, hands off to tickCustomMusic in custom mode, or else
     * advances the ordinary song for each nearby player.
     */
    public void doTickLeisure(CompanionPlayer companion) {
        // Add new go chill action
        if(!companion.get_isFeasting() && allowedToWalkFreely) {
            // Checking for an existing chill goal keeps the mundane goals from being cleared and
            // re-registered every tick.
            boolean alreadyChilling = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
            if (!alreadyChilling) {
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.5));
            }
        }
        // Update player listener position (the music plays through a client's sound device)
        LocalPlayer mcPlayer = FMLEnvironment.dist.isClient() ? Minecraft.m_91087_().f_91074_ : null;
        if (mcPlayer != null) DirectOggPlayer.updateListenerPosition(
            mcPlayer.m_20185_(), mcPlayer.m_20186_() + mcPlayer.m_20192_(), mcPlayer.m_20189_()
        );
        // Head towards audience
        if (currentSongAction == null || currentSongAction.getFinished()) {
            if (currentSongAction != null) {
                MobTickManager.unregister(companion, currentSongAction);
            }
            currentSongAction = new CrowdLookAction(3);
            MobTickManager.register(companion, currentSongAction);
        }
        // Bard starts playing music
        int bardSkill = companion.getSkill_bard();
        MusicPiece currentPiece = null;
        // When playing is not allowed, movement goals are still kept but no song is picked or
        // advanced.
        if (!allowedToPlay) return;
        if (playingCustomMusic) {
            tickCustomMusic(companion);
            return;
        }
        // With no current key, a random playable song is chosen from companion.m_217043_(). Its
        // map key is then found again by reference equality, and orElseThrow cannot fail because
        // the piece came from the same map's values.
        if (getCurrentSongKey() == null) {
            List<MusicPiece> playableSongs = getPlayableSongs(bardSkill, selectedDifficulty);
            if (!playableSongs.isEmpty()) {
                MusicPiece newPiece = playableSongs.get(
                    companion.m_217043_().m_188503_(playableSongs.size())
                );
                currentSongKey = MusicLibrary.MUSIC_LIBRARY.entrySet().stream()
                    .filter(entry -> entry.getValue() == newPiece)
                    .map(Map.Entry::getKey).findFirst().orElseThrow();
                lastSongKey = currentSongKey;
                currentPiece = newPiece;
                log("Picked new song: %s | Required skill: %d | Bard skill: %d",
                    currentSongKey, currentPiece.minSkillRequired, bardSkill);
            } else {
                log("No songs available for bard skill %d", bardSkill);
                currentSongKey = null;
            }
            // Starting a song clears every player's tracked audio, so each nearby player gets a
            // new DirectOggPlayer at songTick 0.
            songTick = 0L;
            playersWithSongKey.clear();
            playersWithPlayer.clear();
            notifiedForCustomTrack.clear();
            playersHearingCustomTrack.clear();
        } else {
            currentPiece = MusicLibrary.MUSIC_LIBRARY.get(currentSongKey);
        }

        // currentPiece is null when no song qualifies or the stored key is missing from the
        // library, and then nothing plays this tick.
        if (currentPiece == null) return;
        // Once the clamp holds songTick at lengthTicks, the song is over. Each tracked listener
        // found as a ServerPlayer has its DirectOggPlayer removed and stopped, and the next song
        // is chosen by the same rules as above.
        if (songTick >= currentPiece.lengthTicks) {
            for (UUID playerId : playersWithSongKey.keySet()) {
                Player p = companion.m_9236_().m_46003_(playerId);
                if (p instanceof ServerPlayer sp) {
                    DirectOggPlayer music = playersWithPlayer.remove(playerId);
                    if (music != null) {
                        music.stop();
                    }
                }
            }
            List<MusicPiece> playableSongs = getPlayableSongs(bardSkill, selectedDifficulty);
            if (!playableSongs.isEmpty()) {
                MusicPiece newPiece = playableSongs.get(
                    companion.m_217043_().m_188503_(playableSongs.size())
                );
                currentSongKey = MusicLibrary.MUSIC_LIBRARY.entrySet().stream()
                    .filter(entry -> entry.getValue() == newPiece)
                    .map(Map.Entry::getKey).findFirst().orElseThrow();
                lastSongKey = currentSongKey;
                currentPiece = newPiece;
                log("Picked new song: %s | Required skill: %d | Bard skill: %d",
                    currentSongKey, currentPiece.minSkillRequired, bardSkill);
            } else {
                log("No songs available for bard skill %d", bardSkill);
                currentSongKey = null;
                currentPiece = null;
            }
            songTick = 0L;
            playersWithSongKey.clear();
            playersWithPlayer.clear();
            notifiedForCustomTrack.clear();
            playersHearingCustomTrack.clear();
        }

        // Each player within 30 blocks either has their running player moved with the bard or gets
        // a new one. Players farther away are stopped and forgotten.
        for (Player player : companion.m_9236_().m_6907_()) { // Handles location between bard and players
            if (player.m_5833_() || !FMLEnvironment.dist.isClient()) continue; // Ignore spectators; a dedicated server has no sound device
            double distance = player.m_20270_(companion);
            boolean isNear = distance <= 30.0;
            String lastSong = playersWithSongKey.get(player.m_20148_());
            if (isNear) {
                DirectOggPlayer music = playersWithPlayer.get(player.m_20148_());
                // The existing player is reused only if it was started for the same song key.
                // Otherwise a new one replaces it.
                if (music != null && currentSongKey.equals(lastSong)) {
                    // Update position
                    music.updatePosition(
                        (float) companion.m_20185_(),
                        (float) companion.m_20186_(),
                        (float) companion.m_20189_()
                    );
                } else {
                    // Starts new music
                    music = new DirectOggPlayer();
                    music.setPosition(
                        (float) companion.m_20185_(),
                        (float) companion.m_20186_(),
                        (float) companion.m_20189_()
                    );
                    if (currentPiece == null) return;
                    ResourceLocation soundId = ResourceLocation.parse(currentPiece.soundId);
                    try {
                        // Starts playback at the current songTick, so a player walking into range
                        // mid-song joins at the same point as everyone else.
                        music.play(soundId, 1.0f, Math.round(songTick));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Recorded as the active player so that doTickSleep and stopPlaying can stop
                    // it through DirectOggPlayer.getActivePlayer.
                    DirectOggPlayer.setActivePlayer(music);
                    playersWithSongKey.put(player.m_20148_(), currentSongKey);
                    playersWithPlayer.put(player.m_20148_(), music);
                }
            } else {
                // Forgetting an out-of-range player means that coming back starts a fresh
                // DirectOggPlayer at the current songTick.
                if (lastSong != null) {
                    DirectOggPlayer music = playersWithPlayer.remove(player.m_20148_());
                    if (music != null) {
                        music.stop();
                    }
                    playersWithSongKey.remove(player.m_20148_());
                }
            }
        }
        // Update songTick
        songTick++;
        // The clamp makes the next call hit the end-of-song check. With lengthTicks 1200, songTick
        // reaches 1200 here, and the following tick sees 1200 >= 1200 and switches songs.
        if (songTick > currentPiece.lengthTicks) songTick = currentPiece.lengthTicks; // clamp to song length
        // Check to see if skill increases
        if (songTick == 400) {
            double chance = Math.max(0.9, 1.0 / (bardSkill + 1));
            if (companion.m_217043_().m_188500_() < chance) {
                companion.setSkill_bard(bardSkill + 1);
                log("Bard skill increased to " + (bardSkill + 1));
            }
        }
    }



    // Sends the chosen song to all tracking clients
    // If this is to be used for external custom music, make a seperate method for that
    public void playSong(CompanionPlayer companion, String songKey, int bardSkillLevel) {
        MusicPiece piece = MusicLibrary.MUSIC_LIBRARY.get(songKey);
        log("A bard started playing a song: " + songKey);

        // Detect if song should be played
        if (piece != null && bardSkillLevel >= piece.minSkillRequired) {
            // Sends request to play song to all surrounding clients
            ModNetworking.sendToTracking(
                companion,
                new PacketPlayBardSong(
                    companion.m_19879_(),
                    piece.soundId,
                    piece.lengthTicks
                )
            );

            currentSongKey = songKey;
            isPlaying = true;
        }
    }

    public void stopSong(CompanionPlayer companion) {
        // The stop packet is sent only if playSong had marked a song as playing.
        if (!isPlaying) return;

        ModNetworking.sendToTracking(companion, new PacketStopBardSong(companion.m_19879_()));
        isPlaying = false;
    }

    public void setAllowToWalkFreely(boolean value, Mob mob) {
        allowedToWalkFreely = value;
        // Clearing mundane goals drops any current chill goal at once. doTickLeisure re-adds it
        // only while the value is true.
        MobTickManager.clearMundaneGoals(mob);
    }

    public void changeSong(CompanionPlayer companion, String newSongKey, int bardSkillLevel) {
        // The stop comes before the play so that tracking clients get the stop packet for the old
        // song first.
        stopSong(companion);
        playSong(companion, newSongKey, bardSkillLevel);
    }

    // Initates tasks to be performed in "sleep" state
    public void doTickSleep(CompanionPlayer companion) {
        // Stops the bard's current playing song

        for (DirectOggPlayer player : playersWithPlayer.values()) {
            if (player != null) {
                player.stop();
            }
        }
        DirectOggPlayer activePlayer = DirectOggPlayer.getActivePlayer();
        if (activePlayer != null) {
            log("Stopping active Ogg player because bard is going to sleep");
            activePlayer.stop();
            DirectOggPlayer.setActivePlayer(null);
        }
        currentSongKey = null;
        songTick = 0L;
        playersWithSongKey.clear();
        playersWithPlayer.clear();
        notifiedForCustomTrack.clear();
        playersHearingCustomTrack.clear();
        // A companion with no home but a known lord hall petitions its lord instead of walking
        // home.
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) { // if it has no home
            goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        }

        if (companion.getHomePos() == null) {
            return; // no home, no lord, nowhere to complain
        }

        // GoHomeAction is registered only once. Mundane goals are cleared first so that chill or
        // crowd-look goals do not compete with it.
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoHomeAction goHomeAction) { //Checks if goal is GoHomeAction instance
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
     * The petition goal is added at most once while one is registered, and it is dropped again
     * whenever the owner is within 4.25 blocks.
     */
    public void goComplain(CompanionPlayer companion, String complaint_reason){
        log("going to complain");

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction complainAction) { //Checks if goal is GoPetitionLordAction instance
                return true;
            }
            return false;
        });

        if (!alreadyRegistered) {
            MobTickManager.register(companion, //if its not already complaining, add a complaint goal to the mob tick
                new GoPetitionLordAction(
                    1,
                    companion,
                    0.5,
                    complaint_reason));
        }

        if (companion.getOwner() != null) { // if the owner is nearby, cancel the complaint
            double distance = companion.m_20270_(companion.getOwner());
            // Clearing high-priority goals removes the petition. Because doTickSleep calls this
            // again on the next night tick, a new petition can be registered once the owner moves
            // away.
            if (distance <= 4.25){
                MobTickManager.clearHighPriorityGoals(companion); // clear the complaint and go chill etc...
                log("Owner nearby — cancelling complaint.");
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public String getCurrentSongKey() {
        return currentSongKey;
    }

    /** Stops all songs on the client and clears tracked state. */
    public void stopAllSongsOnClientLogout() {
        for (DirectOggPlayer player : playersWithPlayer.values()) {
            if (player != null) {
                player.stop();
            }
        }
        playersWithPlayer.clear();
        playersWithSongKey.clear();
        notifiedForCustomTrack.clear();
        playersHearingCustomTrack.clear();
        isPlaying = false;
    }

    // Get list of valid songs for current playing skill and difficulty
    private List<MusicPiece> getPlayableSongs(int bardSkill, String difficulty) {
        return MusicLibrary.MUSIC_LIBRARY.values().stream()
            .filter(piece -> bardSkill >= piece.minSkillRequired)
            .filter(piece -> matchesDifficulty(piece, difficulty))
            .filter(piece -> {
                String pieceKey = MusicLibrary.MUSIC_LIBRARY.entrySet().stream()
                    .filter(entry -> entry.getValue() == piece)
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse(null);
                // Avoid repeating the same song if alternatives exist
                List<MusicPiece> allValidSongs = MusicLibrary.MUSIC_LIBRARY.values().stream()
                    .filter(p -> bardSkill >= p.minSkillRequired && matchesDifficulty(p, difficulty))
                    .toList();
                return allValidSongs.size() == 1 || !pieceKey.equals(lastSongKey);
            })
            .toList();
    }

    /**
     * The ranges overlap at the ends: a requirement of 50 counts as both easy and intermediate,
     * and 100 counts as both intermediate and difficult.
     */
    private static boolean matchesDifficulty(MusicPiece piece, String difficulty) {
        switch (difficulty.toLowerCase()) {
            case "easy": return piece.minSkillRequired <= 50;
            case "intermediate": return piece.minSkillRequired >= 50 && piece.minSkillRequired <= 100;
            case "difficult": return piece.minSkillRequired >= 100;
            case "all":
            default: return true;
        }
    }

    public void setSongDifficulty(String difficulty) {
        this.selectedDifficulty = difficulty.toLowerCase();
        log("Set bard song difficulty to: " + selectedDifficulty);
    }


    ////////////////////////////
    //                        //
    // CUSTOM MUSIC INTERFACE //
    //                        //
    ////////////////////////////


    public void stopPlaying(boolean startAgainAfterStopping) {
        // Stops currently playing local audio
        for (DirectOggPlayer player : playersWithPlayer.values()) {
            if (player != null) {
                player.stop();
            }
        }
        DirectOggPlayer activePlayer = DirectOggPlayer.getActivePlayer();
        if (activePlayer != null) {
            activePlayer.stop();
            DirectOggPlayer.setActivePlayer(null);
        }

        // Custom Music Fields
        pendingCustomStop.addAll(playersHearingCustomTrack);
        this.customTrackName = null;
        this.playingCustomMusic = false;
        this.notifiedForCustomTrack.clear();
        this.playersHearingCustomTrack.clear();

        // Ordinary Music Fields + Stopping
        this.allowedToPlay = startAgainAfterStopping; // if they can play
        this.currentSongKey = null;
        this.songTick = 0L;
        playersWithSongKey.clear();
        playersWithPlayer.clear();

        log("Bard has stopped playing.");
    }


    // Advances to the next custom track or ordinary song, depending on what is playing
    public void nextSong() {
        log("Called nextsong");
        if (playingCustomMusic) {
            log("Playing nextCustomTrack");
            String nextTrack = pickNextCustomTrack();
            log("nexttrack name: " + nextTrack);
            stopPlaying(true); // stops custom music and resets all values
            if (nextTrack != null) {
                playingCustomMusic = true;
                customTrackName = nextTrack;
                customTrackStartMillis = System.currentTimeMillis();
                notifiedForCustomTrack.clear();
                playersHearingCustomTrack.clear();
            }
        }
        else { // is listening to ordinary music
            log("Playing next ordinary song");
            stopPlaying(true); // stops custom music and resets all values
            // Reset fields so tickLeisure/tickCustomMusic will pick and play the next ordinary song and pick the new custom track (if any)
            currentSongKey = null;
            songTick = 0L;
            playersWithSongKey.clear();
            playersWithPlayer.clear();
        }
    }

    private String pickNextCustomTrack() {
        log("ran to 1");
        // Copies the library's tracks into a list. A single track is returned even if it is the
        // current one.
        List<CustomMusicLibrary.Track> tracks = new ArrayList<>(CustomMusicLibrary.all());
        log("ran to 2");
        log("content of tracks: " + tracks);

        if (tracks.isEmpty()) return null;
        if (tracks.size() == 1) return tracks.get(0).name();
        Random rand = new Random();
        String next;
        // Draws at random until the name differs from the current customTrackName.
        do {
            next = tracks.get(rand.nextInt(tracks.size())).name();
        } while (next.equals(customTrackName));
        log("next: " + next);
        return next;
    }


    /**
     * Returns false without stopping anything when the name is not in CustomMusicLibrary.
     * Otherwise it stops everything, leaves playing allowed and starts the track at the current
     * wall-clock time.
     */
    public boolean startCustomTrack(String trackName) {
        Optional<CustomMusicLibrary.Track> trackOpt = CustomMusicLibrary.get(trackName);
        if (trackOpt.isEmpty()) return false;

        stopPlaying(true); // Stop ordinary music before continuing
        customTrackName = trackOpt.get().name();
        customTrackStartMillis = System.currentTimeMillis();
        notifiedForCustomTrack.clear();
        playersHearingCustomTrack.clear();
        playingCustomMusic = true;

        return true;
    }




    // Ticks custom music on the server side
    private void tickCustomMusic(CompanionPlayer companion) {
        if (customTrackName == null) return;
        // Only ticks on the server, and only if CustomMusicSettings allow it
        if (!(companion.m_9236_() instanceof ServerLevel sl)) return;
        if (!CustomMusicSettings.get(sl.m_7654_().m_129783_()).isEnabled()) return;
        var trackOpt = CustomMusicLibrary.get(customTrackName);
        if (trackOpt.isEmpty()) {
            customTrackName = null;
            return;
        }


        customMusicPositionTick++;
        boolean sendPositionThisTick = (customMusicPositionTick % 5 == 0); // every 250ms, if we keep the ticks every 5 number

        for (Player player : companion.m_9236_().m_6907_()) {
            if (player.m_5833_()) continue;
            if (!(player instanceof ServerPlayer sp)) continue;
            double distance = player.m_20270_(companion);
            boolean isNear = distance <= 30.0;
            boolean isHearing = playersHearingCustomTrack.contains(player.m_20148_());
            if (isNear) {
                if (!notifiedForCustomTrack.contains(player.m_20148_())) { // New player in range, then we send the full custom track and record that the player is notified about that song, and that the player is hearing it
                    // Elapsed wall time divided by 50 ms gives the start tick. For example, 7500
                    // ms after the start gives tick 150.
                    int startTick = (int) ((System.currentTimeMillis() - customTrackStartMillis) / 50); // tick position of song
                    CustomMusicSender.sendTrack(sp, trackOpt.get(), companion.m_19879_(), startTick);
                    notifiedForCustomTrack.add(player.m_20148_());
                    playersHearingCustomTrack.add(player.m_20148_());
                } else if (!isHearing) { // Player in range clears cache, playersnotified map still true, but we need to send client to start the song again
                    int startTick = (int) ((System.currentTimeMillis() - customTrackStartMillis) / 50); // tick position of song
                    // The track's sha256 lets the client replay the copy it already received
                    // instead of downloading the whole track again.
                    ModNetworking.sendToPlayer(
                        new PacketPlayCachedCustomMusic(
                            trackOpt.get().sha256(),
                            companion.m_19879_(),
                            startTick
                        ),
                        () -> sp
                    );
                    playersHearingCustomTrack.add(player.m_20148_());
                } else {
                    if (sendPositionThisTick) {
                        ModNetworking.sendToPlayer(

                            new PacketUpdateCustomMusicPosition(
                                companion.m_19879_(),
                                companion.m_20185_(), companion.m_20186_(), companion.m_20189_()
                            ),
                            () -> sp
                        );
                    }
                }
            } else {
                if (isHearing) { // Player previously had notified == true and also was in range, and out of range -> we tell client to stop the track
                    ModNetworking.sendToPlayer(
                        new PacketStopCustomMusic(companion.m_19879_()),
                        () -> sp
                    );
                    playersHearingCustomTrack.remove(player.m_20148_());
                }
                // We keep playersnotified map true, only playershearingcustommusic is removed.
            }
        }
    }


    @Override
    public String getJobName() {
        // This name identifies the job and must stay "bard".
        return "bard";
    }

    @Override
    public CompoundTag saveToNBT() {
        // Only these four flags are saved. Song keys, songTick, the custom track name and all
        // per-player sets start empty after a load.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("AllowedToPlay", this.allowedToPlay);
        tag.m_128379_("StartedDayActivities", this.startedDayActivities);
        tag.m_128379_("allowedToWalkFreely", this.allowedToWalkFreely);
        tag.m_128379_("playingCustomMusic", this.playingCustomMusic);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag, CompanionPlayer companion) {
        this.startedDayActivities = tag.m_128471_("StartedDayActivities");

        if (tag.m_128441_("AllowedToPlay")) {
            this.allowedToPlay = tag.m_128471_("AllowedToPlay");
        }
        if (tag.m_128441_("allowedToWalkFreely")) {
           this.allowedToWalkFreely = tag.m_128471_("allowedToWalkFreely");
        }
        if (tag.m_128441_("playingCustomMusic")) {
            // playingCustomMusic is restored only if a track name is already set. customTrackName
            // is never saved, so on a freshly loaded job this flag comes out false.
            this.playingCustomMusic = tag.m_128471_("playingCustomMusic") && this.customTrackName != null;
        }
    }
}
