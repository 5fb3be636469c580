package com.ixmevex.ccm.architect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Snapshot of the block states inside a blueprint's box, stored relative to the box's
 * min corner (x fastest, then z, then y), together with the side the house's front faced
 * when it was captured. {@link #rotateTo} reads it turned to face another side.
 */
public final class HouseSchematic {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final BlockState[] states;
    private final Direction facing;

    private HouseSchematic(int sizeX, int sizeY, int sizeZ, BlockState[] states, Direction facing) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.states = states;
        this.facing = facing;
    }

    /**
     * Blocks are laid out x fastest, then z, then y. For example, with sizeX 5 and sizeZ 4, the
     * block at (x 2, y 1, z 3) sits at (1*4+3)*5+2 = 37.
     */
    private int index(int x, int y, int z) {
        return (y * sizeZ + z) * sizeX + x;
    }

    /** Copies every block inside the blueprint's box (corners included) out of the level. */
    public static HouseSchematic capture(Level level, HouseBlueprint blueprint) {
        BlockPos min = blueprint.minCorner();
        BlockPos max = blueprint.maxCorner();
        // Both corners are inside the box, hence the +1: corners at x 3 and x 7 give a size of 5.
        int sizeX = max.m_123341_() - min.m_123341_() + 1;
        int sizeY = max.m_123342_() - min.m_123342_() + 1;
        int sizeZ = max.m_123343_() - min.m_123343_() + 1;
        BlockState[] states = new BlockState[sizeX * sizeY * sizeZ];
        // The schematic is built before the array is filled because index() needs its sizes. The
        // loop then writes into the same array the schematic holds.
        HouseSchematic schematic = new HouseSchematic(sizeX, sizeY, sizeZ, states,
                blueprint.computeFacing().orElse(Direction.NORTH));
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    states[schematic.index(x, y, z)] = level.m_8055_(min.m_7918_(x, y, z));
                }
            }
        }
        return schematic;
    }

    // -------------------------------------------------------------------------
    // NBT: a palette of block states plus one palette index per block
    // -------------------------------------------------------------------------

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("SizeX", sizeX);
        tag.m_128405_("SizeY", sizeY);
        tag.m_128405_("SizeZ", sizeZ);
        tag.m_128359_("Facing", facing.m_122433_());

        // Each distinct state enters the palette once, numbered in the order it is first met, and
        // every block stores that number.
        Map<BlockState, Integer> paletteIndex = new HashMap<>();
        ListTag palette = new ListTag();
        int[] blocks = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            BlockState state = states[i];
            Integer idx = paletteIndex.get(state);
            if (idx == null) {
                idx = palette.size();
                paletteIndex.put(state, idx);
                palette.add(NbtUtils.m_129202_(state));
            }
            blocks[i] = idx;
        }
        tag.m_128365_("Palette", palette);
        tag.m_128385_("Blocks", blocks);
        return tag;
    }

    public static Optional<HouseSchematic> fromTag(CompoundTag tag) {
        int sizeX = tag.m_128451_("SizeX");
        int sizeY = tag.m_128451_("SizeY");
        int sizeZ = tag.m_128451_("SizeZ");
        int[] blocks = tag.m_128465_("Blocks");
        // A missing size reads as 0, so a tag without sizes is rejected here. So is one whose
        // block count does not match the box.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0 || blocks.length != sizeX * sizeY * sizeZ) {
            return Optional.empty();
        }

        // Type 10 asks for compound entries only.
        ListTag paletteTag = tag.m_128437_("Palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(i)));
        }

        BlockState[] states = new BlockState[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            // One out-of-range palette number rejects the whole tag; no block is patched with a
            // default.
            if (blocks[i] < 0 || blocks[i] >= palette.size()) return Optional.empty();
            states[i] = palette.get(blocks[i]);
        }

        Direction facing = Direction.m_122402_(tag.m_128461_("Facing"));
        // A missing or unknown facing falls back to north, the same default capture uses.
        if (facing == null) facing = Direction.NORTH;
        return Optional.of(new HouseSchematic(sizeX, sizeY, sizeZ, states, facing));
    }

    // -------------------------------------------------------------------------
    // Rotation
    // -------------------------------------------------------------------------

    /** A view of the house turned (about Y) so that its front faces {@code target}. */
    public RotatedView rotateTo(Direction target) {
        int from = quarter(facing);
        int to = quarter(target);
        // Turns are counted clockwise. Facing south (2) to target east (1) gives (1-2+4)%4 = 3.
        // The +4 keeps the result non-negative. Up or down on either side means no turn.
        int turns = (from < 0 || to < 0) ? 0 : (to - from + 4) % 4;
        return new RotatedView(turns);
    }

    /** Horizontal directions in clockwise order seen from above; -1 for up/down. */
    private static int quarter(Direction direction) {
        return switch (direction) {
            case NORTH -> 0;
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> -1;
        };
    }

    /**
     * The schematic turned clockwise by {@code turns} quarter turns, with its own
     * coordinates starting at 0 on every axis (the min corner of the turned box).
     */
    public final class RotatedView {
        private final int turns;

        private RotatedView(int turns) {
            this.turns = turns;
        }

        /**
         * An odd number of turns swaps the X and Z extents.
         */
        public int sizeX() { return turns % 2 == 0 ? sizeX : sizeZ; }
        public int sizeY() { return sizeY; }
        public int sizeZ() { return turns % 2 == 0 ? sizeZ : sizeX; }

        /** The captured state at these turned coordinates (air outside the box). */
        public BlockState stateAt(int x, int y, int z) {
            // sizeY is the outer field, since turning about Y never changes height.
            if (x < 0 || y < 0 || z < 0 || x >= sizeX() || y >= sizeY || z >= sizeZ()) {
                return Blocks.f_50016_.m_49966_();
            }
            // Map back to the captured (unturned) coordinates
            int srcX;
            int srcZ;
            switch (turns) {
                // With turns 1 and sizeZ 4, turned (x 0, z 0) reads the source block at (0, 3).
                case 1 -> { srcX = z;             srcZ = sizeZ - 1 - x; }
                case 2 -> { srcX = sizeX - 1 - x; srcZ = sizeZ - 1 - z; }
                case 3 -> { srcX = sizeX - 1 - z; srcZ = x; }
                default -> { srcX = x;            srcZ = z; }
            }
            // Each state is also rotated, so direction-bearing blocks turn along with their
            // positions. Three clockwise turns equal one counterclockwise turn.
            Rotation rotation = switch (turns) {
                case 1 -> Rotation.CLOCKWISE_90;
                case 2 -> Rotation.CLOCKWISE_180;
                case 3 -> Rotation.COUNTERCLOCKWISE_90;
                default -> Rotation.NONE;
            };
            return states[index(srcX, y, srcZ)].m_60717_(rotation);
        }
    }
}
