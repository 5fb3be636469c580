// Stand-in for Minecraft's Direction (the host): only the members this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public enum Direction {
    DOWN("down", Axis.Y, 0, -1, 0),
    UP("up", Axis.Y, 0, 1, 0),
    NORTH("north", Axis.Z, 0, 0, -1),
    SOUTH("south", Axis.Z, 0, 0, 1),
    WEST("west", Axis.X, -1, 0, 0),
    EAST("east", Axis.X, 1, 0, 0);

    /** CODEC: the direction's name */
    public static final Codec<Direction> f_175356_ = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Direction d) {
            return DataResult.success(ops.createString(d.name));
        }
        @Override public <T> DataResult<Direction> parse(DynamicOps<T> ops, T input) {
            Direction d = m_122402_(ops.getStringValue(input));
            return d == null ? DataResult.error("Unknown direction: " + input) : DataResult.success(d);
        }
    };

    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(String name, Axis axis, int x, int y, int z) {
        this.name = name;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    /** byName(String): null when unknown */
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** getName() */
    public String m_122433_() { return name; }

    /** getAxis() */
    public Axis m_122434_() { return axis; }

    /** getNormal() */
    public Vec3i m_122436_() { return normal; }

    /** getStepX() */
    public int m_122429_() { return normal.x; }
    /** getStepY() */
    public int m_122430_() { return normal.y; }
    /** getStepZ() */
    public int m_122431_() { return normal.z; }

    /** getOpposite() */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** getClockWise(): turns around the Y axis */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise(): turns around the Y axis */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X, Y, Z;

        /** isVertical() */
        public boolean m_122478_() { return this == Y; }
    }
}
