/*
 * Runs each town's tournament and feast from a single shared instance and keeps players' HUDs in
 * step with them. tick is driven with the world time. It works out whether this is the first
 * morning tick of a new day and passes that flag to every active tournament and feast. It then
 * drops the ones that have ended and clears their HUDs. Every tenth tick it scans the towns of
 * every level and sends HUD packets to the players standing inside the bounding box of a town with
 * an active event. It also remembers which players were inside each town, so that players who walk
 * out get an empty HUD. The event maps and the day counter are saved to NBT and restored from it.
 * Loading needs each town's arena plot in order to rebuild its tournament.
 */
package com.ixmevex.ccm.partytime;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.FeastHUDPacket;
import com.ixmevex.ccm.network.packets.TournamentHUDPacket;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

public class FeastAndTournamentTracker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same maps and day flags.
     */
    private static final FeastAndTournamentTracker FT_instance = new FeastAndTournamentTracker();

    public static FeastAndTournamentTracker getInstance() {
        return FT_instance;
    }

    /**
     * Keyed by town UUID. Because registerTournament ignores a town that is already present, there
     * is at most one tournament per town; the same holds for feasts.
     */
    private final Map<UUID, Tournament> activeTournaments = new HashMap<>();
    private final Map<UUID, Feast> activeFeasts = new HashMap<>();

    /**
     * Starts at -1 so that the first tick with a day number of 0 or more counts as a day change.
     */
    private long lastKnownDay = -1;

    private static final long TICKS_PER_DAY = 24000L;
    /**
     * The morning window covers ticks 0 to 2000 of each 24000-tick day, both ends inclusive.
     */
    private static final long MORNING_START = 0L;
    private static final long MORNING_END = 2000L;

    /**
     * Set on the first morning tick and reset only when the day number changes, so isNewDay is
     * true at most once per day.
     */
    private boolean triggeredToday = false;

    /**
     * A one-shot flag. It is set on the new-day tick and consumed by the first tournament player
     * who reaches the message in updateTournamentHUDForTown, so only that one player is told the
     * start time that day.
     */
    private boolean shouldSendTourneyStartTimeMsg = false;

    public void tick(MinecraftServer server, long worldTime) {

        // For example, worldTime 48500 gives day 2 and time of day 500. That is inside the morning
        // window, so a new day fires if triggeredToday is still false. If the server first ticks
        // at time of day 5000, the window has already passed and nothing fires until the next
        // morning.
        long currentDay = worldTime / TICKS_PER_DAY;
        long timeOfDay = worldTime % TICKS_PER_DAY;
        boolean isMorning = timeOfDay >= MORNING_START && timeOfDay <= MORNING_END;

        if (currentDay != lastKnownDay) {
            lastKnownDay = currentDay;
            triggeredToday = false;
        }

        boolean isNewDay = isMorning && !triggeredToday;
        if (isNewDay) {
            triggeredToday = true;
            shouldSendTourneyStartTimeMsg = true;
        }

        // Ended IDs are gathered first and removed after the loop, because removing entries from a
        // HashMap while iterating over it would throw ConcurrentModificationException.
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, Tournament> entry : activeTournaments.entrySet()) {
            Tournament t = entry.getValue();

            t.tick(isNewDay, 0);

            if (t.hasEnded()) toRemove.add(entry.getKey());
        }

        for (UUID id : toRemove) {
            // HUDs are cleared before the entry is removed, while the town is still known to be
            // ending.
            clearTournamentHudsForTown(server.overworld(), id);
            activeTournaments.remove(id);
        }

        List<UUID> feastToRemove = new ArrayList<>();
        // Feasts are always ticked and ended in the overworld, whichever level their town is in.
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);

        for (Map.Entry<UUID, Feast> entry : activeFeasts.entrySet()) {
            Feast f = entry.getValue();
            f.tick(server.overworld(), isNewDay);

            if (f.hasEnded()) {
                feastToRemove.add(entry.getKey());
                // setFeastEnded runs on the same tick that hasEnded is first seen, just before the
                // feast leaves the map.
                f.setFeastEnded(overworld);
            }
        }

        for (UUID id : feastToRemove) {
            clearFeastHudsForTown(server.overworld(), id);
            activeFeasts.remove(id);
        }

        // HUD refresh runs only when worldTime is a multiple of 10. The morning window is 2001
        // ticks long, so a new-day message still gets a chance to be sent.
        if (worldTime % 10 == 0) {
            for (ServerLevel level : server.getAllLevels()) {

                TownData townData = TownData.get(level);

                Collection<Town> allTowns = townData.getAllTowns();

                for (Town town : allTowns) {

                    if (activeTournaments.containsKey(town.uuid)) {
                        // The town box is rebuilt from the boundary blocks on every refresh, so
                        // changes to a boundary take effect on the next update.
                        updateTournamentHUDForTown(level, getAABBFromBlockPosList(town.getBoundary()), town);
                    }
                    // update feast HUD
                    if (activeFeasts.containsKey(town.uuid)) {
                        updateFeastHUDForTown(level, getAABBFromBlockPosList(town.getBoundary()), town);
                    }

                }

            }
        }

    }

    /**
     * Sends an empty tournament HUD to each ServerPlayer in the given level.
     */
    public void clearTournamentHudsForTown(Level world, UUID townUUID) {

        System.out.println("clearTournamentHudsForTown called");

        // remove tourney hud
        List<Player> allPlayers = new ArrayList<>(world.players());

        for (Player player : allPlayers) {
            if (!(player instanceof ServerPlayer)) continue;
            clearTournamentHUD((ServerPlayer) player);
        }
    }

    public void clearFeastHudsForTown(Level world, UUID townUUID) {

        System.out.println("clearFeastHudsForTown called");

        // remove feast hud
        List<Player> allPlayers = new ArrayList<>(world.players());

        for (Player player : allPlayers) {
            if (!(player instanceof ServerPlayer)) continue;
            clearFeastHUD((ServerPlayer) player);
        }
    }

    /**
     * playersWithHUDByTown holds the players who were inside each town at its last update.
     * playersWithHUD is overwritten by whichever town was updated last.
     */
    private Set<UUID> playersWithHUD = new HashSet<>();
    private final Map<UUID, Set<UUID>> playersWithHUDByTown = new HashMap<>();

    /**
     * The inside test looks only at X and Z with inclusive bounds, so a player above or below the
     * town still counts. The Y range of the box is never checked.
     */
    public void updateTournamentHUDForTown(Level world, AABB townArea, Town town) {

        List<Player> playersInTown = world.players().stream()
                .filter(player -> {
                    double px = player.getX();
                    double pz = player.getZ();
                    return px >= townArea.minX && px <= townArea.maxX && pz >= townArea.minZ && pz <= townArea.maxZ;
                })
                .collect(Collectors.toList());

        Set<UUID> currentPlayers = playersInTown.stream()
                .map(Player::getUUID)
                .collect(Collectors.toSet());

        for (Player player : playersInTown) {
            if (!(player instanceof ServerPlayer)) continue;

            // The null branch only matters if this method is called for a town with no registered
            // tournament; tick only calls it for towns that are in the map.
            Tournament tournament = activeTournaments.get(town.uuid);

            if (tournament == null) {
                // clear hud
                clearTournamentHUD((ServerPlayer) player);
                continue;
            }

            syncTournamentHUD((ServerPlayer) player, tournament);

            // check if new day

            if (!shouldSendTourneyStartTimeMsg) continue;

            shouldSendTourneyStartTimeMsg = false;
            // getTicksUntilStart is turned into seconds at 20 ticks per second. For example, 1210
            // ticks gives 60.5, and Math.floor returns the double 60.0, so the message reads "60.0
            // seconds".
            player.sendSystemMessage(Component.literal("Today's tournament starts in " + Math.floor(tournament.getTicksUntilStart() / 20.0) + " seconds."));

        }

        // Players recorded last time but absent now have left the town. Both their tournament and
        // feast HUDs are cleared.
        Set<UUID> playersLeft = new HashSet<>(playersWithHUDByTown.getOrDefault(town.uuid, new HashSet<>()));
        playersLeft.removeAll(currentPlayers);

        for (UUID uuid : playersLeft) {
            // The lookup only finds players still in this level, so a player who changed dimension
            // gets no clear packet here.
            ServerPlayer player = (ServerPlayer) world.getPlayerByUUID(uuid);
            if (player != null) {
                clearTournamentHUD(player);
                clearFeastHUD(player);
            }
        }

        // The stored set is replaced, not merged, so the next update compares against exactly the
        // players seen this time.
        playersWithHUDByTown.put(town.uuid, currentPlayers);
        playersWithHUD = currentPlayers;
    }

    public void clearTournamentHUD(ServerPlayer player) {
        System.out.println("clearTournamentHUD called");

        // The empty state marks the game as finished and inactive, with -1 seconds until start and
        // the current wall-clock time.
        TournamentHUDInfo emptyInfo = new TournamentHUDInfo(
                false,
                0,
                0,
                "",
                "",
                true,
                System.currentTimeMillis(),
                0,
                false,
                false,
                false, // roundStarted
                -1
        );

        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TournamentHUDPacket(emptyInfo));
    }

    public void syncTournamentHUD(ServerPlayer player, Tournament tournament) {

        // The arguments must keep the constructor's order, because the game, round and winner
        // fields sit side by side and share types.
        TournamentHUDInfo info = new TournamentHUDInfo(
                tournament.isGameActive(),
                tournament.getMatchNumber(),
                tournament.getRemainingParticipantsCount(),
                tournament.getLastWinnerName(),
                tournament.getWinnerName(),
                tournament.isGameFinished(),
                System.currentTimeMillis(),
                tournament.getRoundSecondsLeft(),
                tournament.isGameStarted(),
                tournament.isDoneForTheDay(),
                tournament.isRoundStarted(), // roundStarted
                tournament.getSecondsUntilStart()
        );

        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TournamentHUDPacket(info));
    }

    private Set<UUID> playersWithFeastHUD = new HashSet<>();
    private final Map<UUID, Set<UUID>> playersWithFeastHUDByTown = new HashMap<>();

    /**
     * Follows the same steps as updateTournamentHUDForTown, but with feast data and its own set of
     * players per town; players who leave get only their feast HUD cleared.
     */
    public void updateFeastHUDForTown(Level world, AABB townArea, Town town) {
        List<Player> playersInTown = world.players().stream()
                .filter(player -> {
                    double px = player.getX();
                    double pz = player.getZ();
                    return px >= townArea.minX && px <= townArea.maxX
                            && pz >= townArea.minZ && pz <= townArea.maxZ;
                })
                .collect(Collectors.toList());

        Set<UUID> currentPlayers = playersInTown.stream()
                .map(Player::getUUID)
                .collect(Collectors.toSet());

        for (Player player : playersInTown) {
            if (!(player instanceof ServerPlayer)) continue;

            Feast feast = activeFeasts.get(town.uuid);
            if (feast != null) {
                syncFeastHUD((ServerPlayer) player, feast);
            } else {
                clearFeastHUD((ServerPlayer) player);
            }
        }

        // Clear HUD for players who left
        Set<UUID> playersLeft = new HashSet<>(playersWithFeastHUDByTown.getOrDefault(town.uuid, new HashSet<>()));
        playersLeft.removeAll(currentPlayers);

        for (UUID uuid : playersLeft) {
            ServerPlayer player = (ServerPlayer) world.getPlayerByUUID(uuid);
            if (player != null) {
                clearFeastHUD(player);
            }
        }

        playersWithFeastHUDByTown.put(town.uuid, currentPlayers);
        playersWithFeastHUD = currentPlayers;
    }

    public void clearFeastHUD(ServerPlayer player) {

        System.out.println("Sent clearFeastHUD");

        // A day number and days-left value of -1 make up the empty feast state.
        FeastHUDInfo emptyInfo = new FeastHUDInfo(
                -1,
                -1
        );
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FeastHUDPacket(emptyInfo));

    }

    public void syncFeastHUD(ServerPlayer player, Feast feast) {
        FeastHUDInfo info = new FeastHUDInfo(
                feast.getDayNumber(),
                feast.getDaysLeft()
        );
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FeastHUDPacket(info));
    }

    /**
     * A second registration for the same town is silently ignored; call removeTournament first to
     * replace a tournament.
     */
    public void registerTournament(UUID townId, Tournament t) {
        if (!activeTournaments.containsKey(townId)) {
            activeTournaments.put(townId, t);
        }
    }

    public Tournament getTournamentForTown(UUID townId) {
        return activeTournaments.get(townId);
    }

    public void registerFeast(UUID townId, Feast f) {
        if (!activeFeasts.containsKey(townId)) {
            activeFeasts.put(townId, f);
        }
    }

    public Feast getFeastForTown(UUID townId) {
        return activeFeasts.get(townId);
    }

    /**
     * Only the event maps are emptied. No HUD clear packets are sent, and the per-town player sets
     * and day flags stay as they are.
     */
    public void clearAll() {
        activeTournaments.clear();
        activeFeasts.clear();
    }

    public void removeTournament(UUID townId) {
        activeTournaments.remove(townId);
    }

    public void removeFeast(UUID townId) {
        activeFeasts.remove(townId);
    }

    /**
     * Writes the six box coordinates under the keys that deserializeAABB reads back.
     */
    private static CompoundTag serializeAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("minX", box.minX);
        tag.putDouble("minY", box.minY);
        tag.putDouble("minZ", box.minZ);
        tag.putDouble("maxX", box.maxX);
        tag.putDouble("maxY", box.maxY);
        tag.putDouble("maxZ", box.maxZ);
        return tag;
    }

    private static AABB deserializeAABB(CompoundTag tag) {
        return new AABB(
                tag.getDouble("minX"), tag.getDouble("minY"), tag.getDouble("minZ"),
                tag.getDouble("maxX"), tag.getDouble("maxY"), tag.getDouble("maxZ")
        );
    }

    /**
     * Each town becomes a compound holding TownId and the event's own NBT. triggeredToday and the
     * HUD player sets are not saved.
     */
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();

        // Tournaments
        ListTag tournamentsList = new ListTag();
        for (Map.Entry<UUID, Tournament> entry : activeTournaments.entrySet()) {
            CompoundTag tTag = new CompoundTag();
            tTag.putUUID("TownId", entry.getKey());
            tTag.put("Tournament", entry.getValue().saveToNBT());
            tournamentsList.add(tTag);
        }
        tag.put("Tournaments", tournamentsList);

        // Feasts
        ListTag feastsList = new ListTag();
        for (Map.Entry<UUID, Feast> entry : activeFeasts.entrySet()) {
            CompoundTag fTag = new CompoundTag();
            fTag.putUUID("TownId", entry.getKey());

            fTag.put("Feast", entry.getValue().saveToNBT());
            fTag.putBoolean("NobleOnly", entry.getValue().nobleOnly);
            fTag.putBoolean("WasTournamentBefore", entry.getValue().wasTournamentBefore);

            // Bard and chef entries are written only when the UUID is set, which is why
            // loadFromNBT checks for each key with contains.
            if (entry.getValue().bardUUID != null) {
                fTag.putUUID("BardUUID", entry.getValue().bardUUID);
                fTag.putString("BardName", entry.getValue().bardName);
            }

            if (entry.getValue().chefUUID != null) {
                fTag.putUUID("ChefUUID", entry.getValue().chefUUID);
                fTag.putString("ChefName", entry.getValue().chefName);
            }
            fTag.putInt("TicksRemaining", entry.getValue().ticksRemaining);
            fTag.putInt("FeastDuration", entry.getValue().feastDuration);
            fTag.putBoolean("DoneForTheDay", entry.getValue().doneForTheDay);
            fTag.putBoolean("FeastStarted", entry.getValue().feastStarted);
            fTag.putBoolean("FeastEnded", entry.getValue().feastEnded);

            feastsList.add(fTag);
        }
        tag.put("Feasts", feastsList);

        tag.putLong("LastKnownDay", this.lastKnownDay);

        return tag;
    }

    /**
     * The existing maps are emptied first, so loading replaces state rather than merging into it.
     * List type 10 is the compound tag ID.
     */
    public void loadFromNBT(CompoundTag tag, Level world, Map<UUID, ArenaPlot> townArenaPlots) {

        this.activeTournaments.clear();
        this.activeFeasts.clear();

        ListTag tournamentsList = tag.getList("Tournaments", 10);
        for (Tag t : tournamentsList) {
            CompoundTag tTag = (CompoundTag) t;
            UUID townId = tTag.getUUID("TownId");
            ArenaPlot arenaPlot = townArenaPlots.get(townId);
            // A saved tournament whose town has no entry in townArenaPlots is dropped, because a
            // Tournament cannot be built without its arena.
            if (arenaPlot == null) continue;

            Tournament tournament = new Tournament(world, arenaPlot);
            tournament.loadFromNBT(tTag.getCompound("Tournament"));
            activeTournaments.put(townId, tournament);
        }

        ListTag feastsList = tag.getList("Feasts", 10);
        for (Tag f : feastsList) {
            CompoundTag fTag = (CompoundTag) f;
            UUID townId = fTag.getUUID("TownId");

            // Names missing from the tag default to an empty string and UUIDs missing from it
            // default to null. Feasts are restored whether or not the town has an arena plot.
            Feast feast = new Feast(
                    fTag.getBoolean("NobleOnly"),
                    fTag.contains("BardUUID") ? fTag.getUUID("BardUUID") : null,
                    fTag.contains("BardName") ? fTag.getString("BardName") : "",
                    fTag.contains("ChefUUID") ? fTag.getUUID("ChefUUID") : null,
                    fTag.contains("ChefName") ? fTag.getString("ChefName") : "",
                    fTag.getBoolean("WasTournamentBefore")
            );

            feast.loadFromNBT(fTag.getCompound("Feast"));
            activeFeasts.put(townId, feast);
        }

        this.lastKnownDay = tag.getLong("LastKnownDay");

    }

    /**
     * Returns the first tournament that counts the entity as a participant, or null. If the entity
     * were in several tournaments, which one comes back depends on HashMap order.
     */
    public Tournament getTournamentForEntity(LivingEntity entity) {
        for (Tournament t : activeTournaments.values()) {
            if (t.isParticipant(entity)) {
                return t;
            }
        }
        return null;
    }


    /**
     * For example, blocks (0,64,0) and (9,70,4) give the box from (0,64,0) to (10,71,5). A null or
     * empty list gives a zero-size box at the origin, which the inclusive X/Z test matches only at
     * x=0, z=0.
     */
    public static AABB getAABBFromBlockPosList(List<BlockPos> positions) {
        if (positions == null || positions.isEmpty()) {
            return new AABB(0,0,0,0,0,0);
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;

        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (BlockPos pos : positions) {
            if (pos.getX() < minX) minX = pos.getX();
            if (pos.getY() < minY) minY = pos.getY();
            if (pos.getZ() < minZ) minZ = pos.getZ();

            if (pos.getX() > maxX) maxX = pos.getX();
            if (pos.getY() > maxY) maxY = pos.getY();
            if (pos.getZ() > maxZ) maxZ = pos.getZ();
        }

        return new AABB(
                minX, minY, minZ,
                maxX + 1, maxY + 1, maxZ + 1 // +1 so the box covers the whole of the outermost blocks
        );
    }



}
