// Stand-in for Minecraft's ClipContext (the host): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    final Vec3 from;
    final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    /** getBlockShape(state, level, pos): the shape the ray meets, by the context's kind of block shape. */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.OUTLINE ? state.m_60808_(level, pos) : state.m_60812_(level, pos);
    }

    public enum Block {
        /** the blocks' collision shapes */
        COLLIDER,
        /** the blocks' outlines, as the crosshair picks */
        OUTLINE
    }

    public enum Fluid {
        NONE
    }
}
