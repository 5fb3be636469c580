/*
 * Describes a construction zone that holds a target house type, a facing direction and two
 * progress flags. The constructor builds the plot the zone will become through plotFromNameType.
 * toNBT and fromNBT save and restore all of this through a CompoundTag, and fromNBT falls back to
 * NORTH and RESIDENTIAL when the stored values don't resolve. setMayStartBuild keeps the flags
 * paired, so allowing the build turns flattening off.
 */
package com.ixmevex.ccm.towndata;

import com.ixmevex.ccm.towndata.GUI.plots.PlotType;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

public class ConstructionZonePlot extends TownPlot {
    public AABB area;
    public static final String TYPE = "construction zone";
    public static final int COLOR_RGB = 0xFFF28C28; // orange
    private TownPlot willBuildType = null;
    public Direction forward;
    public PlotType houseType;
    private boolean mayStartBuild = false;
    /**
     * With these defaults a new zone may flatten but not build, and fromNBT keeps them when the
     * matching keys are absent.
     */
    private boolean mayStartFlattenTerrain = true;

    public ConstructionZonePlot(AABB area, Direction forward, PlotType houseType) {
        super(area, TYPE, COLOR_RGB);
        // This is set before plotFromNameType runs, because that method reads this field to size
        // the future plot.
        this.area = area;
        this.forward = forward;
        this.houseType = houseType;
        this.willBuildType = plotFromNameType(houseType);
    }


    /**
     * TAVERN and RESIDENTIAL become plain TownPlots with a label and this zone's colorRGB,
     * FOUNTAIN and PARK use their own classes, and any other value becomes a Residential TownPlot;
     * a null houseType makes the switch throw NullPointerException.
     */
    public TownPlot plotFromNameType(PlotType houseType) {
        return switch (houseType) {
            case RESIDENTIAL -> new TownPlot(area, "Residential", colorRGB);
            case FOUNTAIN -> new FountainPlot(area);
            case PARK -> new ParkPlot(area);
            case TAVERN      -> new TownPlot(area, "Tavern", colorRGB);
            default -> new TownPlot(area, "Residential", colorRGB);
        };
    }
    @Override
    public boolean overlapsXZ(AABB other) {
        // Strict comparisons mean boxes that only share an edge do not overlap: if this area spans
        // X 0 to 10 and other spans X 10 to 20, then 10 < 10 fails and the result is false. Y is
        // ignored.
        return other.f_82291_ > area.f_82288_ && other.f_82288_ < area.f_82291_ &&
                other.f_82293_ > area.f_82290_ && other.f_82290_ < area.f_82293_;
    }


    public void setMayStartBuild(boolean input) {
        mayStartBuild = input;
        // This keeps the two flags opposite: true leaves flattening false, and false turns
        // flattening back on.
        mayStartFlattenTerrain = !mayStartBuild;
    }

    // NBT helpers for AABB
    private static CompoundTag writeAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        // The six bounds go under fixed keys that readAABB reads back, so renaming one breaks
        // loading of saved zones.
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
        System.out.println("Saving " + this.getClass().getName());
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Area", writeAABB(area));
        tag.m_128359_("Type", TYPE);
        tag.m_128405_("Color", COLOR_RGB);
        tag.m_128362_("UUID", uuid);
        // The direction and house type are saved by name so that fromNBT can look them up again.
        tag.m_128359_("Forward", forward.m_122433_());
        tag.m_128359_("HouseType", houseType.name());
        tag.m_128379_("mayStartBuild", mayStartBuild);
        tag.m_128379_("mayStartFlattenTerrain", mayStartFlattenTerrain);
        // Plot class identifier
        tag.m_128359_("PlotType", "ConstructionZonePlot");
        return tag;
    }

    // Static loader
    public static ConstructionZonePlot fromNBT(CompoundTag tag) {
        AABB area = readAABB(tag.m_128469_("Area"));
        Direction forward;
        forward = Direction.m_122402_(tag.m_128461_("Forward"));
        // If the stored name resolves to null, the zone faces NORTH.
        if (forward==null) forward=Direction.NORTH;
        PlotType houseType;
        try {
            // An unknown enum name throws IllegalArgumentException, which is caught below and
            // replaced by RESIDENTIAL.
            houseType = PlotType.valueOf(tag.m_128461_("HouseType"));
        } catch (IllegalArgumentException e) {
            houseType = PlotType.RESIDENTIAL;
        }
        ConstructionZonePlot plot = new ConstructionZonePlot(area, forward, houseType);
        // The saved id replaces the id the constructor left only when the check on the UUID key
        // passes.
        if (tag.m_128403_("UUID")) {
            plot.uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("mayStartBuild")) {
            // The flags are set directly rather than through setMayStartBuild, so both saved
            // values come back exactly as stored.
            plot.mayStartBuild = tag.m_128471_("mayStartBuild");
        }
        if (tag.m_128441_("mayStartFlattenTerrain")) {
            plot.mayStartFlattenTerrain = tag.m_128471_("mayStartFlattenTerrain");
        }

        return plot;
    }

    public boolean mayStartBuild() {
        return mayStartBuild;
    }

    public boolean mayStartFlatten() {
        return mayStartFlattenTerrain;
    }
}
