package com.ixmevex.ccm.walls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A single recorded wall position and its facing.
 *
 * @param pos    The recorded block position
 * @param facing The cardinal direction stored with the position
 */
public record WallPositionEntry(BlockPos pos, Direction facing) {

    /**
     * Snap a float yaw to the nearest of N/S/E/W.
     *
     * Minecraft yaw mapping:
     *   0   = South (+Z)
     *  90   = West  (-X)
     * 180   = North (-Z)
     * 270   = East  (+X)
     */
    public static Direction snapFacing(float yaw) {
        float y = yaw % 360;
        if (y < 0) y += 360;

        if      (y <  45 || y >= 315) return Direction.SOUTH;
        else if (y < 135)             return Direction.WEST;
        else if (y < 225)             return Direction.NORTH;
        else                          return Direction.EAST;
    }

    public static final Codec<WallPositionEntry> CODEC =
            RecordCodecBuilder.create(inst -> inst.group(
                    BlockPos.f_121852_.fieldOf("pos").forGetter(WallPositionEntry::pos),
                    Direction.f_175356_.fieldOf("facing").forGetter(WallPositionEntry::facing)
            ).apply(inst, WallPositionEntry::new));
}
