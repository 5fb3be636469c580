// Stand-in for Minecraft's EntityBlock (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** newBlockEntity(pos, state) */
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
