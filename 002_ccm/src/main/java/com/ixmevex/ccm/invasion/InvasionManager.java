/*
 * Runs each town's invasion cycle from saved state. A town waits for its scheduled day and for
 * night, then spawns a horde sized by HordeComposition near the outer end of its roads and marks
 * the invasion active. While the invasion is active, the clock is held at night, and the end check
 * drops tracked UUIDs that appear in destroyedMobs. When the tracked set is empty, the invasion
 * ends and a new day is rolled. Each state change is followed by markDirty so InvasionSavedData
 * keeps it.
 */
package com.ixmevex.ccm.invasion;

import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class InvasionManager {

    // Spawn ring radius (horizontal blocks around the horde spawn center)
    private static final double SPAWN_RADIUS_MIN = 24.0;
    /**
     * Each mob is placed at a random angle and a radius between 24 and 40 blocks from the spawn
     * center. That center lies 50 blocks out from a road node.
     */
    private static final double SPAWN_RADIUS_MAX = 40.0;

    // Tracked mobs killed or discarded (InvasionEventHandler), until their town's check drops them
    static final Set<UUID> destroyedMobs = new HashSet<>();

    /**
     * Called every server tick per town. Handles scheduling, spawning, and resolution.
     */
    public static void tick(ServerLevel level, Town town) {
        // Peace mode: disable the invasion system entirely. Skip all processing,
        // including in-flight invasions. No hordes scheduled, triggered, or continued.
        if (HordeConfig.PEACE_MODE.get()) return;

        UUID townId = town.uuid;
        // Whole days elapsed at 24000 ticks per day, so a game time of 50000 gives day 2.
        long worldDays = level.m_46468_() / 24000L;

        InvasionSavedData data = InvasionSavedData.get(level);
        InvasionSavedData.TownInvasionState state = data.getOrCreate(townId);

        // While an invasion is active the schedule is ignored; night is forced and the tracked set
        // is checked on every tick.
        if (state.active) {
            enforceNight(level, state);
            checkForInvasionEnd(level, town, state, data);
        } else {
            // Gate triggering on night: once the scheduled day arrives, wait for dusk before spawning.
            boolean isNight = level.m_46462_();
            // If the scheduled day arrives during daylight, this test repeats every tick, so the
            // invasion starts on the first night tick on or after that day.
            if (worldDays >= state.nextInvasionDay && isNight) {
                startInvasion(level, town, state, data);
            }
        }
    }

    private static void startInvasion(ServerLevel level, Town town, InvasionSavedData.TownInvasionState state, InvasionSavedData data) {
        int population = town.getPopulation();
        int maxSize = HordeConfig.MAX_HORDE_SIZE.get();
        HordeComposition comp = HordeComposition.compute(population, maxSize);

        // A population under 20 gives NONE. A cap of 0 with no skeletons also gives an empty
        // horde, since zombies = min(50, 0) = 0.
        if (comp.isEmpty()) {
            // Nothing to spawn. Reschedule rather than deadlock the scheduler.
            state.nextInvasionDay = InvasionSavedData.rollNextInvasionDay(level.m_46468_() / 24000L);
            data.markDirty(town.uuid);
            return;
        }

        town.getRoads();
        town.boundary.m_82399_();
        BlockPos spawnCenter = getHordeSpawnCenter(
                town.getRoads(),
                town.boundary.m_82399_(),
                level,
                50
        );
        // With no road nodes there is no center. The state is left as it is and not rescheduled,
        // so the attempt repeats next tick.
        if (spawnCenter == null) return;

        // Clearing first drops any UUIDs left from an earlier horde before the new mobs are
        // recorded.
        state.trackedMobs.clear();
        spawnMobs(level, spawnCenter, comp, state);

        state.active = true;
        // 18000 is the time of day that enforceNight restores, added to the start of the current
        // day.
        state.lockedNightTime = 18000L;
        enforceNight(level, state);
        data.markDirty(town.uuid);
    }

    /**
     * Spawns the computed horde around the given center.
     */
    private static void spawnMobs(ServerLevel level, BlockPos center, HordeComposition comp, InvasionSavedData.TownInvasionState state) {
        // Zombies spawn before skeletons, and each mob gets its own random ring position.
        for (int i = 0; i < comp.zombies(); i++) {
            spawnOne(level, center, EntityType.f_20501_, state);
        }
        for (int i = 0; i < comp.skeletons(); i++) {
            spawnOne(level, center, EntityType.f_20524_, state);
        }
    }

    private static <T extends Mob> void spawnOne(ServerLevel level, BlockPos center, EntityType<T> type, InvasionSavedData.TownInvasionState state) {
        Vec3 pos = randomRingPosition(level, center);
        T mob = type.m_20615_(level);
        // A null mob is skipped without being tracked, so the horde can end up smaller than
        // computed.
        if (mob == null) return;

        mob.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.EVENT, null, null);
        level.m_7967_(mob);
        // Removal of this UUID from the tracked set is what later lets the invasion end.
        state.trackedMobs.add(mob.m_20148_());
    }

    private static Vec3 randomRingPosition(ServerLevel level, BlockPos center) {
        double angle = Math.random() * Math.PI * 2;
        double radius = SPAWN_RADIUS_MIN + Math.random() * (SPAWN_RADIUS_MAX - SPAWN_RADIUS_MIN);
        double x = center.m_123341_() + Math.cos(angle) * radius;
        double z = center.m_123343_() + Math.sin(angle) * radius;
        // Height comes from the motion-blocking heightmap at the floored column; for example, x =
        // -3.4 samples column -4.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        return new Vec3(x, y, z);
    }

    private static void enforceNight(ServerLevel level, InvasionSavedData.TownInvasionState state) {
        long gt = level.m_46468_();
        long dayTime = gt % 24000L;
        // Day times from 13000 to 23000 count as night and are left running. Outside that band the
        // clock jumps to 18000 of the same day: game time 49000 (day time 1000) becomes 48000 +
        // 18000 = 66000.
        if (dayTime < 13000L || dayTime > 23000L) {
            long offset = (gt / 24000L) * 24000L;
            level.m_8615_(offset + state.lockedNightTime);
        }
    }

    /**
     * Invasion ends when every tracked mob UUID is gone (killed or despawned).
     */
    private static void checkForInvasionEnd(ServerLevel level, Town town, InvasionSavedData.TownInvasionState state, InvasionSavedData data) {
        // destroyedMobs::remove both tests and deletes, so each destroyed UUID is consumed by the
        // first town that tracks it and does not pile up in the shared set.
        if (state.trackedMobs.removeIf(destroyedMobs::remove)) data.markDirty(town.uuid);

        // An empty set ends the invasion. Mobs unloaded with their chunk stay tracked and keep it
        // running.
        if (state.trackedMobs.isEmpty()) {
            state.active = false;
            long days = level.m_46468_() / 24000L;
            // The next day is rolled from the day the horde is cleared, not from the day it
            // started.
            state.nextInvasionDay = InvasionSavedData.rollNextInvasionDay(days);
            data.markDirty(town.uuid);
        }
    }

    /**
     * Finds the road node that is furthest from the town center,
     * then picks a point 'distance' blocks from it, perpendicular to the road on a random side.
     */
    private static BlockPos getHordeSpawnCenter(List<Road> roads, Vec3 townCenter, ServerLevel level, int distance) {
        Road furthestRoad = null;
        int furthestNodeIndex = -1;
        // Starting below zero lets the first node win even at distance zero. On ties, the earlier
        // node is kept.
        double maxDistSq = -1;

        for (Road road : roads) {
            List<BlockPos> nodes = road.roadNodes;
            for (int i = 0; i < nodes.size(); i++) {
                BlockPos node = nodes.get(i);
                double dSq = node.m_203198_(townCenter.f_82479_, townCenter.f_82480_, townCenter.f_82481_);
                if (dSq > maxDistSq) {
                    maxDistSq = dSq;
                    furthestRoad = road;
                    furthestNodeIndex = i;
                }
            }
        }

        // Null when there are no roads or no road has any nodes.
        if (furthestRoad == null) return null;

        List<BlockPos> nodes = furthestRoad.roadNodes;
        BlockPos currentNode = nodes.get(furthestNodeIndex);
        // At either end of a road, the missing neighbour is replaced by the node itself, so the
        // direction comes from a single segment. A one-node road gives dx = dz = 0 and falls
        // through to SOUTH.
        BlockPos prevNode = furthestNodeIndex > 0 ? nodes.get(furthestNodeIndex - 1) : currentNode;
        BlockPos nextNode = furthestNodeIndex < nodes.size() - 1 ? nodes.get(furthestNodeIndex + 1) : currentNode;

        // Only signs are kept (-1, 0 or 1), so a diagonal segment has equal magnitudes and
        // resolves to north or south.
        int dx = Integer.compare(nextNode.m_123341_(), prevNode.m_123341_());
        int dz = Integer.compare(nextNode.m_123343_(), prevNode.m_123343_());

        Direction roadDir;
        if (Math.abs(dx) > Math.abs(dz)) {
            roadDir = dx >= 0 ? Direction.EAST : Direction.WEST;
        } else {
            roadDir = dz >= 0 ? Direction.SOUTH : Direction.NORTH;
        }

        // A random boolean chooses between the two directions derived from roadDir.
        Direction spawnDir = level.f_46441_.m_188499_()
                ? roadDir.m_122427_()
                : roadDir.m_122428_();

        // The result keeps the node's height; each mob's actual height is set later by
        // randomRingPosition.
        return currentNode.m_5484_(spawnDir, distance);
    }
}
