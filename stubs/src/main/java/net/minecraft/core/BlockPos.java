// Stand-in for Minecraft's BlockPos (the host): only the members this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    /** CODEC: an int array [x, y, z] */
    public static final Codec<BlockPos> f_121852_ = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockPos pos) {
            return DataResult.success(ops.createIntList(new int[]{pos.x, pos.y, pos.z}));
        }
        @Override public <T> DataResult<BlockPos> parse(DynamicOps<T> ops, T input) {
            int[] a = ops.getIntList(input);
            if (a == null || a.length != 3) return DataResult.error("Not a block position: " + input);
            return DataResult.success(new BlockPos(a[0], a[1], a[2]));
        }
    };

    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }


    /** containing(Position) */
    public static BlockPos m_274446_(Vec3 v) {
        return new BlockPos((int) Math.floor(v.f_82479_), (int) Math.floor(v.f_82480_), (int) Math.floor(v.f_82481_));
    }

    /** containing(double, double, double) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** asLong() */
    public long m_121878_() {
        return ((x & XZ_MASK) << (XZ_BITS + Y_BITS)) | ((z & XZ_MASK) << Y_BITS) | (y & Y_MASK);
    }

    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** offset(int, int, int) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    /** subtract(Vec3i) */
    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.x, -v.y, -v.z); }

    /** above() */
    public BlockPos m_7494_() { return m_6630_(1); }
    /** above(int) */
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below() */
    public BlockPos m_7495_() { return m_6625_(1); }
    /** below(int) */
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    /** north() */
    public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
    /** south() */
    public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
    /** west() */
    public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
    /** east() */
    public BlockPos m_122029_() { return m_7918_(1, 0, 0); }

    /** relative(Direction) */
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }

    /** relative(Direction, int) */
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    /** immutable() */
    public BlockPos m_7949_() { return this; }

    /** getCenter() */
    public Vec3 m_252807_() { return Vec3.m_82512_(this); }

    /** betweenClosed(BlockPos, BlockPos): every position of the box, each a new BlockPos */
    public static Iterable<BlockPos> m_121990_(BlockPos a, BlockPos b) {
        return m_121886_(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    /** betweenClosed(minX, minY, minZ, maxX, maxY, maxZ) */
    public static Iterable<BlockPos> m_121886_(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Builds every position up front, with y outermost, then z, then x. Minecraft's
        // betweenClosed is lazy and varies x fastest, then y, then z. It also hands back one
        // reused mutable cursor, so its callers must copy any position they keep.
        List<BlockPos> out = new ArrayList<>();
        for (int y = y1; y <= y2; y++)
            for (int z = z1; z <= z2; z++)
                for (int x = x1; x <= x2; x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        /** move(int, int, int) */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            x += dx;
            y += dy;
            z += dz;
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

        @Override
        public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
