// Stand-in for Minecraft's SaplingBlock (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SaplingBlock extends Block {
    public SaplingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** canSurvive(state, level, pos): on dirt (the dirt tag) or farmland */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_204336_(BlockTags.f_144274_) || below.m_60713_(Blocks.f_50093_);
    }
}
