// Stand-in for Minecraft's VoxelShape (the host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block shape, kept as its bounding box; a null box is the empty shape. */
public class VoxelShape {
    private final AABB bounds;

    public VoxelShape(AABB bounds) { this.bounds = bounds; }

    /** isEmpty() */
    public boolean m_83281_() {
        return bounds == null || bounds.m_82362_() <= 0 || bounds.m_82376_() <= 0 || bounds.f_82293_ - bounds.f_82290_ <= 0;
    }
}
