/*
 * Keeps one shared registry, keyed by town UUID, of running tournaments and feasts, and drives
 * them from the server tick. tick turns world time into a day number and a morning window, raises
 * a new-day signal once per day, passes it to every tournament and feast, and drops those that
 * have ended. Every tenth tick it walks each level's towns and sends tournament HUD packets to
 * players inside each town box, or empty ones to players without a tournament or who have left.
 * Loading rebuilds tournaments only for towns that have an arena plot.
 */
package com.ixmevex.ccm.jousting;

import com.ixmevex.ccm.network.ModNetworking;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

public class FeastAndTournamentTracker {
    /**
     * One eager instance, so every caller of getInstance shares these maps and day flags.
     */
    private static final FeastAndTournamentTracker FT_instance = new FeastAndTournamentTracker();

    public static FeastAndTournamentTracker getInstance() {
        return FT_instance;
    }


    private final Map<UUID, Tournament> activeTournaments = new HashMap<>();
    private final Map<UUID, Feast> activeFeasts = new HashMap<>();
    private long lastKnownDay = -1;
    private static final long TICKS_PER_DAY = 24000L;
    private static final long MORNING_START = 0L;
    private static final long MORNING_END = 2000L;
    /**
     * Set on the first morning tick of a day and reset when the day number changes, so the new-day
     * signal fires at most once per day.
     */
    private boolean triggeredToday = false;

    /**
     * Raised with each new-day signal and lowered by the first player who receives the start-time
     * message, so at most one player gets it per signal.
     */
    private boolean shouldSendTourneyStartTimeMsg = false;

    public void tick(MinecraftServer server, long worldTime) {
        // Example: worldTime 50000 gives day 2 and time of day 2000, which still counts as morning
        // because both bounds are inclusive.
        long currentDay = worldTime / TICKS_PER_DAY;
        long timeOfDay = worldTime % TICKS_PER_DAY;
        boolean isMorning = timeOfDay >= MORNING_START && timeOfDay <= MORNING_END;

        // If the first tick seen on a day is past time 2000, the morning window is already over
        // and no new-day signal fires until the next day.
        if (currentDay != lastKnownDay) {
            lastKnownDay = currentDay;
            triggeredToday = false;
        }

        boolean isNewDay = isMorning && !triggeredToday;

        if (isNewDay) {
            triggeredToday = true;
            shouldSendTourneyStartTimeMsg = true;
        }


        // Ended entries are collected first and removed after the loop, since removing from a
        // HashMap while iterating its entry set throws ConcurrentModificationException.
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, Tournament> entry : activeTournaments.entrySet()) {
            Tournament t = entry.getValue();
            t.tick(isNewDay,0L);
            if (t.hasEnded()) {
                toRemove.add(entry.getKey());
            }
        }
        for (UUID id : toRemove) {
            activeTournaments.remove(id);
        }

        List<UUID> feastToRemove = new ArrayList<>();
        for (Map.Entry<UUID, Feast> entry : activeFeasts.entrySet()) {
            Feast f = entry.getValue();
            f.tick(isNewDay);
            if (f.hasEnded()) {
                feastToRemove.add(entry.getKey());
            }
        }
        for (UUID id : feastToRemove) {
            activeFeasts.remove(id);
        }

        // Runs only on world times divisible by 10, so every tenth tick when tick is called once
        // per tick.
        if(worldTime%10==0) {
            for (ServerLevel level : server.m_129785_()) {
                TownData townData = TownData.get(level);
                Collection<Town> allTowns = townData.getAllTowns();

                for (Town town : allTowns) {
                    updateTournamentHUDForTown(level,getAABBFromBlockPosList(town.getBoundary()),town);
                }
            }
        }
    }


    private Set<UUID> playersWithHUD = new HashSet<>();
    private final Map<UUID, Set<UUID>> playersWithHUDByTown = new HashMap<>();

    /**
     * Picks the level's players whose X and Z fall inside the town box, ignoring Y, and sends each
     * one the town tournament's HUD state or an empty HUD. Players recorded for this town on the
     * previous call but absent now get an empty HUD, and the current set then replaces the record.
     */
    public void updateTournamentHUDForTown(Level world, AABB townArea, Town town) {

        List<Player> playersInTown = world.m_6907_().stream()
                .filter(player -> {
                    double px = player.m_20185_();
                    double pz = player.m_20189_();
                    // Bounds are inclusive, and getAABBFromBlockPosList already adds 1 to the max
                    // corner, so standing anywhere on the outermost blocks counts as inside.
                    return px >= townArea.f_82288_ && px <= townArea.f_82291_ &&
                            pz >= townArea.f_82290_ && pz <= townArea.f_82293_;
                })
                .collect(Collectors.toList());

        Set<UUID> currentPlayers = playersInTown.stream()
                .map(Entity::m_20148_)
                .collect(Collectors.toSet());

        for (Player player : playersInTown) {
            if (player instanceof ServerPlayer) {
                Tournament tournament = activeTournaments.get(town.uuid);
                // With no tournament for the town, every refresh resends an empty HUD to each of
                // its players.
                if (tournament == null) {
                    clearTournamentHUD((ServerPlayer) player);
                    continue;
                }

                syncTournamentHUD((ServerPlayer) player, tournament);

                // The flag is global, not per town, so the first player reached in any town with a
                // tournament gets the message; with no such player it stays raised.
                if (shouldSendTourneyStartTimeMsg) {
                    shouldSendTourneyStartTimeMsg = false;
                    // Example: 2410 ticks until start gives 120.5, floored to 120.0 and printed
                    // with the decimal because Math.floor returns a double.
                    player.m_213846_(Component.m_237113_("Today's tournament starts in " +
                            (Math.floor(((double)tournament.getTicksUntilStart()/20)))+ " seconds."));
                }
            }
        }


        Set<UUID> playersLeft = new HashSet<>(playersWithHUDByTown.getOrDefault(town.uuid, new HashSet<>()));
        playersLeft.removeAll(currentPlayers);

        for (UUID uuid : playersLeft) {

            // A null lookup result is skipped, so no packet is sent for that UUID.
            ServerPlayer player = (ServerPlayer) world.m_46003_(uuid);
            if (player != null) {
                clearTournamentHUD(player);
            }
        }

        playersWithHUDByTown.put(town.uuid, currentPlayers);
        playersWithHUD = currentPlayers;
    }




    /**
     * Sends an empty snapshot: inactive, zero counts, empty names, finished set, the other flags
     * false, stamped with the current wall-clock time.
     */
    public void clearTournamentHUD(ServerPlayer player) {
        TournamentHUDInfo emptyInfo = new TournamentHUDInfo(false, 0, 0, "", "", true,System.currentTimeMillis(),0,false,false,false);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TournamentHUDPacket(emptyInfo));
    }

    public void syncTournamentHUD(ServerPlayer player, Tournament tournament) {
        // Arguments are positional and several booleans sit side by side, so the getter order must
        // match the TournamentHUDInfo constructor or flags swap without a compile error.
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
                tournament.isRoundStarted()
        );


        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TournamentHUDPacket(info));
    }


    // --- Registration ---

    public void registerTournament(UUID townId, Tournament t) {
        // The first registration for a town wins; a later one is ignored until removeTournament
        // frees the key, and registerFeast follows the same rule.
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
     * Only the two maps are emptied; day tracking, the pending start-time flag and the per-town
     * HUD records keep their values.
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
     * Writes the six box bounds as doubles under minX to maxZ; deserializeAABB reads the same keys
     * back in constructor order.
     */
    private static CompoundTag serializeAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("minX", box.f_82288_);
        tag.m_128347_("minY", box.f_82289_);
        tag.m_128347_("minZ", box.f_82290_);
        tag.m_128347_("maxX", box.f_82291_);
        tag.m_128347_("maxY", box.f_82292_);
        tag.m_128347_("maxZ", box.f_82293_);
        return tag;
    }

    private static AABB deserializeAABB(CompoundTag tag) {
        return new AABB(
                tag.m_128459_("minX"),
                tag.m_128459_("minY"),
                tag.m_128459_("minZ"),
                tag.m_128459_("maxX"),
                tag.m_128459_("maxY"),
                tag.m_128459_("maxZ")
        );
    }

    // --- Save/Load for persistence ---

    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();

        // Save active tournaments as list, each with town UUID and serialized tournament data
        ListTag tournamentsList = new ListTag();
        for (Map.Entry<UUID, Tournament> entry : activeTournaments.entrySet()) {
            CompoundTag tTag = new CompoundTag();
            tTag.m_128362_("TownId", entry.getKey());
            tTag.m_128365_("Tournament", entry.getValue().saveToNBT());
            tournamentsList.add(tTag);
        }
        tag.m_128365_("Tournaments", tournamentsList);

        // Same for feasts
        ListTag feastsList = new ListTag();
        for (Map.Entry<UUID, Feast> entry : activeFeasts.entrySet()) {
            CompoundTag fTag = new CompoundTag();
            fTag.m_128362_("TownId", entry.getKey());
            fTag.m_128365_("Feast", entry.getValue().saveToNBT());
            feastsList.add(fTag);
        }
        tag.m_128365_("Feasts", feastsList);

        // triggeredToday is not written, so after loading it keeps whatever value the instance
        // already holds.
        tag.m_128356_("LastKnownDay", lastKnownDay);

        return tag;
    }

    public void loadFromNBT(CompoundTag tag, Level world, Map<UUID, ArenaPlot> townArenaPlots) {
        activeTournaments.clear();
        activeFeasts.clear();

        ListTag tournamentsList = tag.m_128437_("Tournaments", 10); // 10 = CompoundTag
        for (Tag t : tournamentsList) {
            // The cast relies on the list having been read with element type 10.
            CompoundTag tTag = (CompoundTag) t;
            UUID townId = tTag.m_128342_("TownId");
            // Find arena plot for town to create Tournament instance
            ArenaPlot arenaPlot = townArenaPlots.get(townId);
            if (arenaPlot == null) {
                // Skip towns whose arena plot no longer exists
                continue;
            }
            // The tournament is rebuilt from the level and arena plot before its saved state is
            // applied; towns skipped above are absent from the next save, while feasts need no
            // plot and come back for every saved town ID.
            Tournament tournament = new Tournament(world, arenaPlot);
            tournament.loadFromNBT(tTag.m_128469_("Tournament"));
            activeTournaments.put(townId, tournament);
        }

        ListTag feastsList = tag.m_128437_("Feasts", 10);
        for (Tag f : feastsList) {
            CompoundTag fTag = (CompoundTag) f;
            UUID townId = fTag.m_128342_("TownId");
            Feast feast = new Feast();
            feast.loadFromNBT(fTag.m_128469_("Feast"));
            activeFeasts.put(townId, feast);
        }

        lastKnownDay = tag.m_128454_("LastKnownDay");
    }

    /**
     * Returns the active tournament the given entity participates in, else null.
     */
    public Tournament getTournamentForEntity(LivingEntity entity) {
        // Linear scan in HashMap order, so if an entity is in more than one tournament, which one
        // is returned is not defined.
        for (Tournament t : activeTournaments.values()) {
            if (t.isParticipant(entity)) {
                return t;
            }
        }
        return null;
    }

    public static AABB getAABBFromBlockPosList(List<BlockPos> positions) {
        // A null or empty list yields a zero-size box at the origin, which the HUD check matches
        // only for players at exactly X 0, Z 0.
        if (positions == null || positions.isEmpty()) {
            return new AABB(0,0,0,0,0,0);
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        // Example: positions (0,64,0) and (15,70,-5) give minimums (0,64,-5) and maximums
        // (15,70,0), so the box runs from (0,64,-5) to (16,71,1).
        for (BlockPos pos : positions) {
            if (pos.m_123341_() < minX) minX = pos.m_123341_();
            if (pos.m_123342_() < minY) minY = pos.m_123342_();
            if (pos.m_123343_() < minZ) minZ = pos.m_123343_();

            if (pos.m_123341_() > maxX) maxX = pos.m_123341_();
            if (pos.m_123342_() > maxY) maxY = pos.m_123342_();
            if (pos.m_123343_() > maxZ) maxZ = pos.m_123343_();
        }

        // +1 on the max corner so the box covers the full blocks
        return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }
}
