/*
 * Keeps the list of gates for one server level as saved world data under the name "wooden_gates",
 * so gates survive restarts. get fetches or creates the instance through the level's data storage,
 * and edits mark it dirty so the level writes it out. Lookups scan the list and return the first
 * match by block position, by missing configuration or by owner. removeGate clears a gate's blocks
 * and tells nearby clients through GateClearPacket, while removeGatesNear only drops gates from
 * the list and leaves their closed blocks standing. On load, gates that were never configured are
 * dropped.
 */
package com.ixmevex.ccm.gates;

import com.ixmevex.ccm.network.ModNetworking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class GateSavedData extends SavedData {

    private static final String NAME = "wooden_gates";
    private final List<GateData> gates = new ArrayList<>();

    /**
     * Only a ServerLevel has this storage, and any other Level throws, so callers must run on the
     * server side. The first call for a level creates an empty instance through the constructor.
     */
    public static GateSavedData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.m_8895_()
                    .m_164861_(GateSavedData::load, GateSavedData::new, NAME);
        }
        throw new IllegalStateException("Client side!");
    }

    // ─── CRUD ─────────────────────────────────────────────────────────────────

    public void addGate(GateData gate) {
        gates.add(gate);
        m_77762_();
    }

    @Nullable
    public GateData getGateAt(BlockPos pos) {
        // The first match wins, so if two gates share a position, the one added earlier is
        // returned.
        for (GateData g : gates) {
            if (g.containsPos(pos)) return g;
        }
        return null;
    }

    @Nullable
    public GateData getPendingGate() {
        // Returns the earliest-added unconfigured gate, whoever owns it.
        for (GateData g : gates) {
            if (!g.isFullyConfigured()) return g;
        }
        return null;
    }

    @Nullable
    public GateData getPendingGateForPlayer(UUID playerUUID) {
        for (GateData g : gates) {
            // A gate with no owner never matches, since equals against null is false.
            if (!g.isFullyConfigured() && playerUUID.equals(g.getOwnerUUID())) {
                return g;
            }
        }
        return null;
    }

    /** Удаляет все ворота, центроид которых находится в радиусе radius от center (а также ворота без позиций). Возвращает количество удалённых. */
    public int removeGatesNear(BlockPos center, double radius, Level level) {
        int count = 0;
        Iterator<GateData> it = gates.iterator();
        while (it.hasNext()) {
            GateData gate = it.next();
            // Центроид ворот — средняя точка закрытых позиций
            Set<BlockPos> positions = gate.getClosedPositions();
            if (positions.isEmpty()) { it.remove(); count++; continue; }

            // The averages are doubles, unlike getCentroid's truncated integers, so a gate at x 0
            // and 1 has a centroid x of 0.5 here.
            double avgX = positions.stream().mapToInt(Vec3i::m_123341_).average().orElse(0);
            double avgY = positions.stream().mapToInt(Vec3i::m_123342_).average().orElse(0);
            double avgZ = positions.stream().mapToInt(Vec3i::m_123343_).average().orElse(0);

            double dist = Math.sqrt(
                    Math.pow(avgX - center.m_123341_(), 2) +
                            Math.pow(avgY - center.m_123342_(), 2) +
                            Math.pow(avgZ - center.m_123343_(), 2)
            );

            // The bound is inclusive: with closed blocks at (0,64,0) and (1,64,0), a center of
            // (0,64,0) and a radius of 0.5, the distance is exactly 0.5, so the gate is removed.
            if (dist <= radius) {
                // An open gate is toggled shut so that its closed blocks are back in place; the
                // gate is then only dropped from the list, and its blocks stay in the world.
                if (gate.isOpen() && gate.isFullyConfigured()) gate.toggle(level);
                it.remove();
                count++;
            }
        }
        // Marks the data dirty only when something was removed.
        if (count > 0) m_77762_();
        return count;
    }

    public void removeGate(GateData gate, Level level) {

        // The list is updated first; the gate object still holds its maps, which the rest of the
        // method reads.
        gates.remove(gate);
        // Удаляем все блоки ворот из мира
        List<BlockPos> allPositions = new ArrayList<>();
        allPositions.addAll(gate.getClosedPositions());
        allPositions.addAll(gate.getOpenPositions());

        for (BlockPos pos : allPositions) {
            // Both layouts are cleared, so this works whether the gate was open or closed.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }

        // Clients within 128 blocks of the centroid in this dimension receive every cleared
        // position. getCentroid needs at least one closed position.
        if (level instanceof ServerLevel sl) {
            BlockPos centroid = gate.getCentroid();
            ModNetworking.CHANNEL.send(
                    PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                            centroid.m_123341_(), centroid.m_123342_(), centroid.m_123343_(),
                            128, sl.m_46472_())),
                    new GateClearPacket(allPositions));
        }
        m_77762_();
    }

    public GateData findNearestGate(BlockPos center, double radius) {
        GateData nearest = null;
        // Comparing squared distances avoids a square root, so the search bound is the squared
        // radius.
        double bestDistSq = radius * radius; // Начальная граница поиска

        for (GateData gate : gates) {
            Set<BlockPos> positions = gate.getClosedPositions();
            if (positions.isEmpty()) continue;

            double avgX = positions.stream().mapToInt(Vec3i::m_123341_).average().orElse(0);
            double avgY = positions.stream().mapToInt(Vec3i::m_123342_).average().orElse(0);
            double avgZ = positions.stream().mapToInt(Vec3i::m_123343_).average().orElse(0);

            double dx = avgX - center.m_123341_();
            double dy = avgY - center.m_123342_();
            double dz = avgZ - center.m_123343_();
            double distSq = dx * dx + dy * dy + dz * dz;

            // The comparison is strict, so a gate exactly at the radius is not returned, and on
            // ties the earlier gate stays. The result is null when no gate lies inside the bound.
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                nearest = gate;
            }
        }
        return nearest;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        ListTag list = new ListTag();
        for (GateData g : gates) list.add(g.save());
        tag.m_128365_("gates", list);
        return tag;
    }

    public static GateSavedData load(CompoundTag tag) {
        GateSavedData data = new GateSavedData();
        for (Tag t : tag.m_128437_("gates", 10)) {
            GateData gate = GateData.load((CompoundTag) t);
            // Добавляем только полностью настроенные ворота при загрузке
            // (недостроенные теряются при перезапуске сервера)
            if (gate.isFullyConfigured()) data.gates.add(gate);
        }
        return data;
    }
}
