package com.ixmevex.ccm.architect;

import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.zones.PlotSize;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * One house design stored in a portfolio (or a blueprint file): its plot type and size,
 * the blueprint it was drawn with, and the captured blocks.
 */
public record PortfolioEntry(PlotType type, PlotSize plotSize, HouseBlueprint blueprint, HouseSchematic schematic) {

    /** The side the house's front faces, as drawn on its blueprint. */
    public Optional<Direction> facing() {
        return blueprint.computeFacing();
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Type", type.name());
        tag.m_128405_("PlotSize", plotSize.size());
        tag.m_128365_("Blueprint", blueprint.toTag());
        tag.m_128365_("Schematic", schematic.toTag());
        return tag;
    }

    /** Empty if the tag is not a complete, readable entry. */
    public static Optional<PortfolioEntry> fromTag(CompoundTag tag) {
        PlotType type;
        try {
            type = PlotType.valueOf(tag.m_128461_("Type"));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        Optional<PlotSize> plotSize = PlotSize.fromSize(tag.m_128451_("PlotSize"));
        if (plotSize.isEmpty() || !tag.m_128441_("Blueprint") || !tag.m_128441_("Schematic")) {
            return Optional.empty();
        }
        HouseBlueprint blueprint = HouseBlueprint.fromTag(tag.m_128469_("Blueprint"));
        return HouseSchematic.fromTag(tag.m_128469_("Schematic"))
                .map(schematic -> new PortfolioEntry(type, plotSize.get(), blueprint, schematic));
    }
}
