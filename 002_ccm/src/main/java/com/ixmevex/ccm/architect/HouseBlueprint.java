package com.ixmevex.ccm.architect;

import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.zones.PlotSize;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only view over the NBT of a blank blueprint item: two opposite corners of the
 * house's box, a "forward" marker just outside one of its walls, and the plot type.
 * The static writers change the item's NBT; {@link #fromStack} reads it back.
 */
public final class HouseBlueprint {
    private static final String TAG_CORNER1 = "Corner1";
    private static final String TAG_CORNER2 = "Corner2";
    private static final String TAG_FORWARD = "Forward";
    private static final String TAG_TYPE = "PlotType";

    @Nullable private final BlockPos corner1;
    @Nullable private final BlockPos corner2;
    @Nullable private final BlockPos forward;
    private final PlotType type;

    private HouseBlueprint(@Nullable BlockPos corner1, @Nullable BlockPos corner2, @Nullable BlockPos forward, PlotType type) {
        this.corner1 = corner1;
        this.corner2 = corner2;
        this.forward = forward;
        this.type = type;
    }

    // -------------------------------------------------------------------------
    // Item NBT
    // -------------------------------------------------------------------------

    public static HouseBlueprint fromStack(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? fromTag(new CompoundTag()) : fromTag(tag);
    }

    /** Reads a blueprint from a tag written by {@link #toTag} (or from the item's own tag). */
    public static HouseBlueprint fromTag(CompoundTag tag) {
        return new HouseBlueprint(readPos(tag, TAG_CORNER1), readPos(tag, TAG_CORNER2), readPos(tag, TAG_FORWARD), readType(tag));
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        if (corner1 != null) tag.m_128365_(TAG_CORNER1, NbtUtils.m_129224_(corner1));
        if (corner2 != null) tag.m_128365_(TAG_CORNER2, NbtUtils.m_129224_(corner2));
        if (forward != null) tag.m_128365_(TAG_FORWARD, NbtUtils.m_129224_(forward));
        tag.m_128359_(TAG_TYPE, type.name());
        return tag;
    }

    public static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(TAG_CORNER1);
        tag.m_128473_(TAG_CORNER2);
        tag.m_128473_(TAG_FORWARD);
        tag.m_128473_(TAG_TYPE);
    }

    public static void writeCorner1(ItemStack stack, BlockPos pos) {
        stack.m_41784_().m_128365_(TAG_CORNER1, NbtUtils.m_129224_(pos));
    }

    public static void writeCorner2(ItemStack stack, BlockPos pos) {
        stack.m_41784_().m_128365_(TAG_CORNER2, NbtUtils.m_129224_(pos));
    }

    public static void writeForward(ItemStack stack, BlockPos pos) {
        stack.m_41784_().m_128365_(TAG_FORWARD, NbtUtils.m_129224_(pos));
    }

    /** Switches the item to the next plot type and returns it. */
    public static PlotType cycleType(ItemStack stack) {
        PlotType[] types = PlotType.values();
        PlotType next = types[(fromStack(stack).type.ordinal() + 1) % types.length];
        stack.m_41784_().m_128359_(TAG_TYPE, next.name());
        return next;
    }

    @Nullable
    private static BlockPos readPos(CompoundTag tag, String key) {
        return tag.m_128441_(key) ? NbtUtils.m_129239_(tag.m_128469_(key)) : null;
    }

    private static PlotType readType(CompoundTag tag) {
        if (!tag.m_128441_(TAG_TYPE)) return PlotType.RESIDENTIAL;
        try {
            return PlotType.valueOf(tag.m_128461_(TAG_TYPE));
        } catch (IllegalArgumentException e) {
            return PlotType.RESIDENTIAL;
        }
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    @Nullable public BlockPos corner1() { return corner1; }
    @Nullable public BlockPos corner2() { return corner2; }
    @Nullable public BlockPos forward() { return forward; }
    public PlotType type()              { return type; }

    public boolean hasCorners() { return corner1 != null && corner2 != null; }
    public boolean isComplete() { return hasCorners() && forward != null; }
    /** Complete, and the forward marker gives a facing. */
    public boolean isValid()    { return computeFacing().isPresent(); }

    // -------------------------------------------------------------------------
    // Geometry
    // -------------------------------------------------------------------------

    public BlockPos minCorner() {
        return new BlockPos(Math.min(corner1.m_123341_(), corner2.m_123341_()),
                Math.min(corner1.m_123342_(), corner2.m_123342_()),
                Math.min(corner1.m_123343_(), corner2.m_123343_()));
    }

    public BlockPos maxCorner() {
        return new BlockPos(Math.max(corner1.m_123341_(), corner2.m_123341_()),
                Math.max(corner1.m_123342_(), corner2.m_123342_()),
                Math.max(corner1.m_123343_(), corner2.m_123343_()));
    }

    /** Width of the house along X, corners included (0 while a corner is unset). */
    public int footprintSizeX() {
        return hasCorners() ? Math.abs(corner1.m_123341_() - corner2.m_123341_()) + 1 : 0;
    }

    /** Depth of the house along Z, corners included (0 while a corner is unset). */
    public int footprintSizeZ() {
        return hasCorners() ? Math.abs(corner1.m_123343_() - corner2.m_123343_()) + 1 : 0;
    }

    /**
     * The side the house's front faces: the wall the forward marker sticks out past.
     * Empty if the blueprint is incomplete, or the marker is inside the footprint or
     * diagonal from it (past two walls at once).
     */
    public Optional<Direction> computeFacing() {
        if (!isComplete()) return Optional.empty();
        BlockPos min = minCorner();
        BlockPos max = maxCorner();
        int x = forward.m_123341_();
        int z = forward.m_123343_();
        boolean withinX = x >= min.m_123341_() && x <= max.m_123341_();
        boolean withinZ = z >= min.m_123343_() && z <= max.m_123343_();
        if (withinX == withinZ) return Optional.empty();
        if (!withinX) return Optional.of(x < min.m_123341_() ? Direction.WEST : Direction.EAST);
        return Optional.of(z < min.m_123343_() ? Direction.NORTH : Direction.SOUTH);
    }

    /** The standard plot size of a square footprint, if it is one (8/16/32/64). */
    public Optional<PlotSize> matchingPlotSize() {
        if (!hasCorners() || footprintSizeX() != footprintSizeZ()) return Optional.empty();
        return PlotSize.fromSize(footprintSizeX());
    }

    /** One line describing the blueprint, for copying out of the chat. */
    public String toDebugSnippet() {
        return "type=" + type.name()
                + " corner1=" + posString(corner1)
                + " corner2=" + posString(corner2)
                + " forward=" + posString(forward)
                + " facing=" + computeFacing().map(Enum::name).orElse("INVALID")
                + " size=" + footprintSizeX() + "x" + footprintSizeZ();
    }

    private static String posString(@Nullable BlockPos pos) {
        return pos == null ? "unset" : pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }
}
