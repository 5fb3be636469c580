/*
 * Holds one town's state (name, XZ boundary box, dimension, optional lord and list of plots) and
 * converts it to and from an NBT compound. toNBT and fromNBT mirror each other key for key, with
 * the private AABB helpers storing the box as six doubles. Plot lookups scan the plots list in
 * order, and the two add methods reject a new plot that overlaps an existing one before appending
 * it. The plots list is shared, public and mutable, so all overlap rules only hold when changes go
 * through these methods.
 */
package com.ixmevex.ccm.towndata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Town {
    public String name;
    public AABB boundary;
    /**
     * Insertion order matters: lookups return the first matching plot, so if plots overlap,
     * earlier ones win.
     */
    public List<TownPlot> plots = new ArrayList<>();
    /**
     * A null lord means none is set; toNBT then omits the "Lord" key and fromNBT leaves the field
     * null.
     */
    public UUID lord = null;
    public final ResourceKey<Level> dimension;
    public final UUID uuid;

    public Town(String name, AABB boundary, ResourceKey<Level> dimension) {
        this.name = name;
        this.boundary = boundary;
        this.dimension = dimension;
        // New towns get a random identity; the four-argument constructor exists so a loaded town
        // keeps its stored one.
        this.uuid = UUID.randomUUID();
    }

    // When loading a town from NBT
    public Town(String name, AABB boundary, ResourceKey<Level> dimension, UUID uuid) {
        this.name = name;
        this.boundary = boundary;
        this.dimension = dimension;
        this.uuid = uuid;
    }

    /**
     * The plots are written in list order, and fromNBT reads them back in that order, so lookup
     * priority survives a save.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", this.name);
        tag.m_128365_("Boundary", writeAABB(this.boundary));
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128362_("UUID", this.uuid);

        ListTag plotsList = new ListTag();
        for (TownPlot plot : this.plots) {
            plotsList.add(plot.toNBT());
        }
        tag.m_128365_("Plots", plotsList);

        if (this.lord != null) {
            tag.m_128362_("Lord", lord);
        }
        return tag;
    }

    public static Town fromNBT(CompoundTag tag) {
        String name = tag.m_128461_("Name");
        AABB boundary = readAABB(tag.m_128469_("Boundary"));
        
        String dimensionStr = tag.m_128461_("Dimension");
        ResourceKey<Level> dimension = null;
        if (!dimensionStr.isEmpty()) {
            dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimensionStr));
        } else {
            // Default to overworld
            dimension = Level.f_46428_; 
        }
        // A tag without "UUID" gets a fresh random id on every load, so it stays stable only after
        // the town is saved again.
        UUID uuid = tag.m_128403_("UUID") ? tag.m_128342_("UUID") : UUID.randomUUID(); 

        Town town = new Town(name, boundary, dimension, uuid);
        if (tag.m_128403_("Lord")) {
            town.lord = tag.m_128342_("Lord");
        }

        ListTag plotsList = tag.m_128437_("Plots", 10); // 10 = CompoundTag type
        for (Tag t : plotsList) {
            town.plots.add(TownPlot.fromNBT((CompoundTag) t));
        }

        return town;
    }

    // --- AABB helpers ---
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

    /**
     * Argument order must match the six keys written by writeAABB: three minimums then three
     * maximums.
     */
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

    public boolean hasPlotAt(BlockPos pos) {
        return getPlotAt(pos) != null;
    }

    /**
     * Returns the first plot whose contains accepts pos, or null when no plot matches or the list
     * is empty.
     */
    public TownPlot getPlotAt(BlockPos pos) {
        for (TownPlot plot : plots) {
            if (plot.contains(pos)) {
                return plot;
            }
        }
        return null;
    }

    /**
     * Checks overlap with the AABB's own test against each existing plot; unlike
     * addInternalMethodWholePlot, it does not require the area to touch the town boundary.
     */
    public boolean addInternalMethodPlot(AABB area, String type, int colorRGB) {
        for (TownPlot plot : plots) {
            if (plot.area.m_82381_(area)) {
                return false;
            }
        }
        TownPlot newPlot = new TownPlot(area, type, colorRGB);
        plots.add(newPlot);
        return true;
    }

    /**
     * Removes only the first plot with a matching uuid and stops; a duplicate uuid further on
     * stays.
     */
    public boolean removeInternalMethodPlot(UUID plotUuid) {
        Iterator<TownPlot> iterator = plots.iterator();
        while (iterator.hasNext()) {
            TownPlot plot = (TownPlot) iterator.next();
            if (plot.uuid.equals(plotUuid)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }


    /**
     * Both checks compare X and Z only, so plots stacked at different heights in the same column
     * still count as overlapping.
     */
    public boolean addInternalMethodWholePlot(TownPlot plotToAdd) {
        AABB plotArea = plotToAdd.area;

        boolean intersectsBoundaryXZ = intersectsXZ(this.boundary, plotArea);

        // 1. Check if the plot intersects the town's boundary on the X/Z plane
        if (!intersectsBoundaryXZ) {
            System.out.println("Plot does not intersect town boundary in X/Z. Town: " + this.name + " | Plot: " + plotArea);
            return false;
        }

        // 2. Check if the plot intersects with any existing plots on X/Z
        for (TownPlot existingPlot : this.plots) {
            if (intersectsXZ(existingPlot.area, plotArea)) {
                System.out.println("Plot intersects existing plot. Town: " + this.name + " | Existing: " + existingPlot.area + " | New: " + plotArea);
                return false;
            }
        }

        // 3. Add the plot to the town's list of plots
        this.plots.add(plotToAdd);
        System.out.println("Successfully added plot to town '" + this.name + "'. Plot: " + plotArea);
        return true;
    }

    /**
     * Uses strict comparisons, so boxes that only share an edge do not intersect: a.maxX 10 and
     * b.minX 10 gives 10 > 10, false.
     */
    private boolean intersectsXZ(AABB a, AABB b) {
        return a.f_82291_ > b.f_82288_ && a.f_82288_ < b.f_82291_ &&
               a.f_82293_ > b.f_82290_ && a.f_82290_ < b.f_82293_;
    }

    /**
     * Returns the live list, not a copy; anything added through it skips the overlap and boundary
     * checks.
     */
    public List<TownPlot> getPlots() {
        return plots;
    }

    // Remove a plot at a given position (if any)
    public boolean removePlotAt(BlockPos pos) {
        // Unlike removeInternalMethodPlot, this removes every plot containing pos, not just the
        // first.
        return plots.removeIf(plot -> plot.contains(pos));
    }

    public void setLord(UUID newLord) {
        this.lord = newLord;
    }

    public UUID getLord() {
        return this.lord;
    }

    /**
     * Rounds the box outward to whole blocks and returns the four corners at the floor of minY, in
     * order around the edge; minX 0.5 and maxX 15.2 give corners at x 0 and 16.
     */
    public List<BlockPos> getBoundary() {
        List<BlockPos> boundaryPoints = new ArrayList<>();
        // this uses the minX and minZ and maxX and maxZ for defining the selection
        int minX = (int) Math.floor(this.boundary.f_82288_);
        int minZ = (int) Math.floor(this.boundary.f_82290_);
        int maxX = (int) Math.ceil(this.boundary.f_82291_);
        int maxZ = (int) Math.ceil(this.boundary.f_82293_);
        int y = (int) Math.floor(this.boundary.f_82289_);

        boundaryPoints.add(new BlockPos(minX, y, minZ));
        boundaryPoints.add(new BlockPos(maxX, y, minZ));
        boundaryPoints.add(new BlockPos(maxX, y, maxZ));
        boundaryPoints.add(new BlockPos(minX, y, maxZ));

        return boundaryPoints;
    }

    public String getName() {
        return this.name;
    }

}
