// Stand-in for Minecraft's VoxelShape (the host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block shape, kept as its bounding box; a null box is the empty shape. */
public class VoxelShape {
    private final AABB bounds;

    public VoxelShape(AABB bounds) { this.bounds = bounds; }

    /** isEmpty() */
    public boolean m_83281_() {
        return bounds == null || bounds.m_82362_() <= 0 || bounds.m_82376_() <= 0 || bounds.f_82293_ - bounds.f_82290_ <= 0;
    }

    /**
     * clip(from, to, pos): where the segment from..to first enters the shape placed at pos, on the face it
     * enters through; a segment that starts inside hits at its start; null where it does not touch the shape.
     */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (m_83281_()) return null;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        double[] min = {bounds.f_82288_ + pos.m_123341_(), bounds.f_82289_ + pos.m_123342_(), bounds.f_82290_ + pos.m_123343_()};
        double[] max = {bounds.f_82291_ + pos.m_123341_(), bounds.f_82292_ + pos.m_123342_(), bounds.f_82293_ + pos.m_123343_()};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        double enter = Double.NEGATIVE_INFINITY, leave = Double.POSITIVE_INFINITY;
        Direction face = Direction.UP;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return null;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis], t2 = (max[axis] - start[axis]) / delta[axis];
            if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
            if (t1 > enter) { enter = t1; face = delta[axis] > 0 ? faces[axis][0] : faces[axis][1]; }
            leave = Math.min(leave, t2);
        }
        if (enter > leave || leave < 0.0 || enter > 1.0) return null;
        if (enter < 0.0) return new BlockHitResult(from, face, pos, true);
        return new BlockHitResult(from.m_82549_(new Vec3(delta[0], delta[1], delta[2]).m_82490_(enter)), face, pos, false);
    }
}
