/*
 * Defines the base plot record: an axis-aligned box, a type string, a color int and a UUID, with
 * point containment, an X/Z overlap test, and NBT save and load. toNBT stamps the concrete class's
 * simple name under "PlotType". The static fromNBT reads that name back to dispatch to the
 * matching subclass loader, or builds a plain TownPlot when none matches. Subclasses such as
 * ArenaPlot override toNBT and overlapsXZ while reusing the fields set here.
 */
package com.ixmevex.ccm.towndata;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

public class TownPlot {
	public AABB area;
    public String type;
    public int colorRGB;
    public UUID uuid;

    /**
     * Used to create new plots, each of which gets a fresh random UUID.
     */
    public TownPlot(AABB area, String type, int colorRGB) {
        this.area = area;
        this.type = type;
        this.colorRGB = colorRGB;
        this.uuid = UUID.randomUUID();
    }

    /**
     * Called only by fromNBT, so a loaded plot keeps the UUID it was saved with.
     */
    private TownPlot(AABB area, String type, int colorRGB, UUID uuid) {
        this.area = area;
        this.type = type;
        this.colorRGB = colorRGB;
        this.uuid = uuid;
    }

    /**
     * Tests the block's integer coordinates, its minimum corner, against the box.
     */
    public boolean contains(BlockPos pos) {
        return area.m_82393_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * The same inclusive X/Z test as in ArenaPlot: touching faces count and height is ignored.
     */
    public boolean overlapsXZ(AABB other) {
        return other.f_82291_ >= this.area.f_82288_ &&
            other.f_82288_ <= this.area.f_82291_ &&
            other.f_82293_ >= this.area.f_82290_ &&
            other.f_82290_ <= this.area.f_82293_;
    }

    public CompoundTag toNBT() {
        System.out.println("Saving TownPlot of type: " + this.getClass().getSimpleName());

        CompoundTag tag = new CompoundTag();
        // Save type so we can later know which class to use when loading
        tag.m_128359_("PlotType", this.getClass().getSimpleName());
        tag.m_128365_("Area", writeAABB(this.area));
        tag.m_128359_("Type", this.type);
        tag.m_128405_("Color", this.colorRGB);
		tag.m_128362_("UUID", this.uuid);
        return tag;
    }

    public static TownPlot fromNBT(CompoundTag tag) {
        // A missing "PlotType" key becomes the empty string, which matches none of the class names
        // below and allows the arena heuristic.
        String plotType = tag.m_128441_("PlotType") ? tag.m_128461_("PlotType") : "";
        System.out.println("Loading plot of type: '" + plotType + "'");
        if ("ArenaPlot".equals(plotType)) {
            return ArenaPlot.fromNBT(tag);
        }
        if ("ConstructionZonePlot".equals(plotType)) return ConstructionZonePlot.fromNBT(tag);
        if ("FountainPlot".equals(plotType)) return FountainPlot.fromNBT(tag);
        if ("ParkPlot".equals(plotType)) return ParkPlot.fromNBT(tag);

        // Tags with no PlotType but a Type of "arena" are still loaded as arenas, e.g. a tag
        // holding Type "arena" and the arena keys goes to ArenaPlot.fromNBT rather than the plain
        // fallback.
        if (plotType.isEmpty() && "arena".equals(tag.m_128461_("Type"))) {
            System.out.println("Heuristic: Treating missing PlotType but arena Type as ArenaPlot");
            return ArenaPlot.fromNBT(tag);
        }

        System.out.println("Fallback to TownPlot");
        // Any other PlotType, including an unknown class name, ends up here, and only the base
        // fields are read back.
        AABB area = readAABB(tag.m_128469_("Area"));
        String type = tag.m_128461_("Type");
        int color = tag.m_128451_("Color");
        // Takes the saved UUID and passes it through the private constructor rather than
        // generating a new one.
        UUID uuid = tag.m_128342_("UUID");
        return new TownPlot(area, type, color, uuid);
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

}
