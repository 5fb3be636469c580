/*
 * Keeps every town in SavedData, indexed both by name and by UUID, and writes them as a "Towns"
 * list. get fetches the instance through the level's data storage, passing load for stored data
 * and the constructor for a new one. Each mutating method keeps both maps in step and makes the
 * inherited m_77762_ call only when something actually changed. Plot changes are passed to the
 * owning Town, found by name or by scanning all towns.
 */
package com.ixmevex.ccm.towndata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public class TownData extends SavedData {
    public static final String DATA_NAME = "town_data";
    private final Map<String, Town> towns = new HashMap<>();
    /**
     * Must hold the same Town objects as towns; every add and remove updates both maps together.
     */
    private final Map<UUID, Town> townsByUUID = new HashMap<>();

    // Add a new town by name
    public void addTown(Town town) {
        // A town whose name is already present replaces the old one in towns, while the old town's
        // UUID entry stays in townsByUUID.
        towns.put(town.name, town);
        townsByUUID.put(town.uuid, town); 
        this.m_77762_();
    }

    // Remove a town by name
    public boolean removeTown(Town town) {
        if (towns.remove(town.name) != null) {
            townsByUUID.remove(town.uuid);
            this.m_77762_();
            return true;
        }
        return false;
    }

    // Get a town by name
    public Town getTown(String name) {
        return towns.get(name);
    }

    // Get all towns
    public Collection<Town> getAllTowns() {
        return towns.values();
    }

    // Save data to NBT
    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag compoundTag) {
        ListTag townList = new ListTag();
        for (Town town : towns.values()) {
            townList.add(town.toNBT());
        }
        compoundTag.m_128365_("Towns", townList);
        return compoundTag;
    }

    // Load data from NBT
    public static TownData load(CompoundTag compoundTag) {
        TownData data = new TownData();
        // Fills the maps directly without the m_77762_ call, so freshly loaded data is not treated
        // as changed.
        ListTag townList = compoundTag.m_128437_("Towns", 10);

        for (Tag t : townList) {
            Town town = Town.fromNBT((CompoundTag) t);
            data.towns.put(town.name, town); 
            data.townsByUUID.put(town.uuid, town); 
        }
        return data;
    }

    // Helper to get data from level
    public static TownData get(ServerLevel world) {
        return world.m_8895_().m_164861_(TownData::load, TownData::new, DATA_NAME);
    }

    public boolean removeTownByName(String name) {
        Town town = towns.get(name);
        if (town != null) {
            towns.remove(name);
            townsByUUID.remove(town.uuid);
            this.m_77762_();
            return true;
        }
        return false;
    }

    public boolean removeTownByUUID(UUID uuid) {
        // Scans the name map by value rather than reading townsByUUID, so the matching entry can
        // be removed through the iterator without a second lookup by name.
        for (Iterator<Map.Entry<String, Town>> it = towns.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Town> entry = it.next();
            if (entry.getValue().uuid.equals(uuid)) {
                it.remove();
                townsByUUID.remove(uuid);
                this.m_77762_();
                return true;
            }
        }
        return false;
    }

    // --- Manage plots --- 
    public boolean addPlot(String townName, AABB area, String type, int colorRGB) {
        Town t = getTown(townName);
        if (t == null) return false;

        boolean added = t.addInternalMethodPlot(area, type, colorRGB);
        if (added) this.m_77762_();
        return added;
    }

    public boolean addWholePlot(String townName, TownPlot plotToAdd) {
        Town town = getTown(townName);
        if (town == null) {
            return false;
        }

        boolean added = town.addInternalMethodWholePlot(plotToAdd);
        if (added) {
            this.m_77762_();
        }
        return added;
    }

    /**
     * Stops at the first town that removes the plot; towns are visited in the map's iteration
     * order.
     */
    public boolean removePlotByUUID(UUID plotUuid) {
        for (Town town : towns.values()) {
            boolean removed = town.removeInternalMethodPlot(plotUuid);
            if (removed) {
                this.m_77762_();
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Town getTownAt(BlockPos pos) {
        // Tests the block's centre, so block x 9 becomes 9.5 and counts as inside a boundary whose
        // maxX is 9.5, while block x 10 (10.5) does not.
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;

        for (Town town : towns.values()) {
            AABB bounds = town.boundary;
            // Both edges are inclusive, Y and dimension are not compared, and if boundaries
            // overlap the result depends on HashMap iteration order.
            if (x >= bounds.f_82288_ && x <= bounds.f_82291_ &&
                z >= bounds.f_82290_ && z <= bounds.f_82293_) {
                return town;
            }
        }
        return null; // No town found
    }

    @Nullable
    public Town getTownByUUID(UUID uuid) {
        return townsByUUID.get(uuid);
    }

}
