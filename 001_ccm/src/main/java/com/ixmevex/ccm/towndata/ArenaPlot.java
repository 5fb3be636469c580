/*
 * Models an arena plot in a town. Beyond the base plot's box, type and color, it holds exactly
 * four melee spawns, exactly two joust spawns, at least one spectator spot with an occupied flag,
 * and stable and lobby boxes. The constructor checks and trims the spawn and spectator lists, then
 * marks every spectator spot unoccupied. toNBT writes the base fields plus these extras under
 * fixed keys, and fromNBT reads them back through the same constructor before restoring the saved
 * occupancy and UUID. The "PlotType" string it writes is what TownPlot.fromNBT matches to send
 * loading here.
 */
package com.ixmevex.ccm.towndata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.AABB;

public class ArenaPlot extends TownPlot {
	/**
	 * Declared again in this class, so methods here read this field while inherited TownPlot
	 * methods such as contains read the base one; the constructor assigns the same box to both.
	 */
	public AABB area;

    public static final String TYPE = "arena";
    public static final int COLOR_RGB = 0xFFFF0000;

	public List<BlockPos> meleeSpawns;
	public List<BlockPos> joustSpawns;
	/**
	 * Maps each spectator position to whether it is taken; duplicate positions in the input list
	 * collapse to one entry.
	 */
	public Map<BlockPos, Boolean> spectatorSpots; 
    public AABB stableArea;
    public AABB lobbyArea;

	public ArenaPlot(AABB area, 
                     List<BlockPos> meleeSpawns, 
                     List<BlockPos> joustSpawns,
                     AABB stableArea, 
                     AABB lobbyArea, 
                     List<BlockPos> spectatorSpotList) {
        super(area, TYPE, COLOR_RGB);
		this.area = area;
        // The base constructor has already assigned a random UUID; fromNBT overwrites this one
        // when the saved tag carries a UUID.
        this.uuid = UUID.randomUUID();

        // Min and max are equal, so these lists end up exactly four and two long. A shorter list
        // throws and a longer one is cut to its first entries, e.g. six melee spawns keep indexes
        // 0 to 3.
        this.meleeSpawns = validateListSize(meleeSpawns, 4, 4, "melee spawn points");
        this.joustSpawns = validateListSize(joustSpawns, 2, 2, "jousting spawn points");

        // There is no upper limit, so only an empty list is rejected. This check also runs when
        // loading, so a saved arena with no spectator spots makes fromNBT throw.
        List<BlockPos> validatedSpots = validateListSize(spectatorSpotList, 1, Integer.MAX_VALUE, "spectator spots");
        this.spectatorSpots = new HashMap<>();
        for (BlockPos pos : validatedSpots) {
            spectatorSpots.put(pos, false); 
        }

        this.stableArea = stableArea;
        this.lobbyArea = lobbyArea;
	}

    @Override
    public boolean overlapsXZ(AABB other) {
        // Inclusive on both ends, so boxes that only touch along an X or Z face count as
        // overlapping; the Y extent is ignored.
        return other.f_82291_ >= this.area.f_82288_ &&
            other.f_82288_ <= this.area.f_82291_ &&
            other.f_82293_ >= this.area.f_82290_ &&
            other.f_82290_ <= this.area.f_82293_;
    }

	public void setMeleeSpawns(List<BlockPos> spawns) {
        // Keeps the constructor's four-entry rule, which the Melee0 to Melee3 keys in toNBT and
        // fromNBT depend on.
        if (spawns.size() != 4) throw new IllegalArgumentException("Need exactly 4 melee spawn points");
        this.meleeSpawns = spawns;
    }

    public void setJoustSpawns(List<BlockPos> spawns) {
        if (spawns.size() != 2) throw new IllegalArgumentException("Need exactly 2 jousting spawn points");
        this.joustSpawns = spawns;
    }

    public void setStableArea(AABB stableArea) { this.stableArea = stableArea; }
    public void setLobbyArea(AABB lobbyArea) { this.lobbyArea = lobbyArea; }

    /**
     * Only replaces the values of existing keys, which is not a structural change to the HashMap,
     * so writing while iterating its key set does not throw ConcurrentModificationException.
     */
    public void clearAllSpectatorSpots() {
        for (BlockPos pos : spectatorSpots.keySet()) {
            spectatorSpots.put(pos, false);
        }
    }

    private static <T> List<T> validateListSize(List<T> input, int minSize, int maxSize, String what) {
        if (input.size() < minSize) {
            throw new IllegalArgumentException(
                "ArenaPlot requires at least " + minSize + " " + what + ", but got " + input.size()
            );
        }
        // subList returns a view backed by the caller's list, so later changes to that list show
        // through in the stored field.
        return input.subList(0, Math.min(input.size(), maxSize));
    }

    private static CompoundTag writeAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("minX", box.f_82288_);
        tag.m_128347_("minY", box.f_82289_);
        tag.m_128347_("minZ", box.f_82290_);
        tag.m_128347_("maxX", box.f_82291_);
        tag.m_128347_("maxY", box.f_82292_);
        tag.m_128347_("maxZ", box.f_82293_);
        return tag;
    }

    private static AABB readAABB(CompoundTag tag) {
        return new AABB(
            tag.m_128459_("minX"),
            tag.m_128459_("minY"),
            tag.m_128459_("minZ"),
            tag.m_128459_("maxX"),
            tag.m_128459_("maxY"),
            tag.m_128459_("maxZ")
        );
    }

	@Override
	public CompoundTag toNBT() {
        System.out.println("Saving ArenaPlot");

        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Area", writeAABB(this.area));
        tag.m_128359_("Type", TYPE);
        tag.m_128405_("Color", COLOR_RGB);
        tag.m_128362_("UUID", this.uuid);

		// identifies the plot class 
		tag.m_128359_("PlotType", "ArenaPlot");

		// Spawns are stored as packed long positions under indexed keys, Melee0 to Melee3 and
		// Joust0 to Joust1, matching the fixed counts that fromNBT reads back.
		for (int i = 0; i < this.meleeSpawns.size(); i++) {
			tag.m_128356_("Melee" + i, this.meleeSpawns.get(i).m_121878_());
		}

		for (int i = 0; i < this.joustSpawns.size(); i++) {
			tag.m_128356_("Joust" + i, this.joustSpawns.get(i).m_121878_());
		}

        ListTag spectatorsList = new ListTag();
        // Each spot becomes its own compound holding the packed position and the occupied flag, so
        // occupancy survives a save and load.
        for (Map.Entry<BlockPos, Boolean> entry : spectatorSpots.entrySet()) {
            CompoundTag spotTag = new CompoundTag();
            spotTag.m_128356_("Pos", entry.getKey().m_121878_());
            spotTag.m_128379_("Occupied", entry.getValue());
            spectatorsList.add(spotTag);
        }
        tag.m_128365_("SpectatorSpots", spectatorsList);

        tag.m_128365_("Stable", writeAABB(this.stableArea));
		tag.m_128365_("Lobby", writeAABB(this.lobbyArea));

		return tag;
    }

	public static ArenaPlot fromNBT(CompoundTag tag) {
        AABB area = readAABB(tag.m_128469_("Area"));

        List<BlockPos> meleeSpawns = new ArrayList<>();
		// Reads exactly four and two entries, the sizes the constructor and setters enforce.
		for (int i = 0; i < 4; i++) {
			meleeSpawns.add(BlockPos.m_122022_(tag.m_128454_("Melee" + i)));
		}
		List<BlockPos> joustSpawns = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			joustSpawns.add(BlockPos.m_122022_(tag.m_128454_("Joust" + i)));
		}
        AABB stableArea = readAABB(tag.m_128469_("Stable"));
		AABB lobbyArea = readAABB(tag.m_128469_("Lobby"));

        Map<BlockPos, Boolean> spotsMap = new HashMap<>();
        List<BlockPos> loadedSpots = new ArrayList<>();

        // 10 is the NBT compound tag type id, so only compound entries come back, which is what
        // lets the cast below hold.
        ListTag listTag = tag.m_128437_("SpectatorSpots", 10);
        for (Tag t : listTag) {
            CompoundTag spotTag = (CompoundTag) t;
            BlockPos pos = BlockPos.m_122022_(spotTag.m_128454_("Pos"));
            boolean occupied = spotTag.m_128471_("Occupied");
            
            loadedSpots.add(pos);
            spotsMap.put(pos, occupied);
        }

        // Passing loadedSpots through the constructor reruns the size checks, but the map it
        // builds has every spot unoccupied.
        ArenaPlot plot = new ArenaPlot(
            area, 
            meleeSpawns, 
            joustSpawns, 
            stableArea, 
            lobbyArea, 
            loadedSpots
        );
        
        // Replaces that all-false map with the saved flags, so spots marked occupied at save time
        // stay occupied.
        plot.spectatorSpots = spotsMap;
        // Tags without a UUID keep the random one from the constructor.
        if (tag.m_128403_("UUID")) {
            plot.uuid = tag.m_128342_("UUID");
        }

        return plot;
    }

}
