/*
 * Represents a park plot as an area box with a fixed type and colour, plus a UUID that identifies
 * it across saves. New plots get a random id from the public constructor. fromNBT restores the
 * saved id through the private constructor when one is present. Overlap testing uses only the X
 * and Z bounds.
 */
package com.ixmevex.ccm.towndata;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

public class ParkPlot extends TownPlot {
    public AABB area;
    public static final String TYPE = "park";
    public static final int COLOR_RGB = 0xFF8BC34A; // light green

    public ParkPlot(AABB area) {
        super(area, TYPE, COLOR_RGB);
        this.area = area;
        this.uuid = java.util.UUID.randomUUID();
    }

    /**
     * This constructor keeps a loaded id and is reached only from fromNBT.
     */
    private ParkPlot(AABB area, UUID uuid) {
        super(area, TYPE, COLOR_RGB);
        this.area = area;
        this.uuid = uuid;
    }


    @Override
    public boolean overlapsXZ(AABB other) {
        // Touching edges count as overlap: area X 0 to 10 against other X 10 to 20 passes 10 <=
        // 10, so with overlapping Z the result is true.
        return other.f_82291_ >= area.f_82288_ && other.f_82288_ <= area.f_82291_ &&
                other.f_82293_ >= area.f_82290_ && other.f_82290_ <= area.f_82293_;
    }

    // NBT helpers for AABB
    private static CompoundTag writeAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        // These keys pair with readAABB. The Y bounds are stored even though overlap ignores them.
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
        System.out.println("Saving ParkPlot");
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Area", writeAABB(area));
        tag.m_128359_("Type", TYPE);
        tag.m_128405_("Color", COLOR_RGB);
        tag.m_128362_("UUID", uuid);
        // Plot class identifier
        tag.m_128359_("PlotType", "ParkPlot");
        return tag;
    }

    // Static loader
    public static ParkPlot fromNBT(CompoundTag tag) {
        AABB area = readAABB(tag.m_128469_("Area"));
        // When the check on the UUID key fails, the public constructor supplies a fresh random id
        // instead.
        ParkPlot plot = tag.m_128403_("UUID") ? new ParkPlot(area, tag.m_128342_("UUID")) : new ParkPlot(area);
        return plot;
    }
}
