// Stand-in for Minecraft's CropBlock (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.registries.ForgeRegistries;

public class CropBlock extends Block {
    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61409_);
    }

    /** getDrops: its seeds, and ripe, its produce (the item of the crop's own name: wheat) */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Vanilla takes crop drops from its loot table, which can add random extra seeds; this
        // stub gives exactly one seed, plus one produce when ripe.
        List<ItemStack> drops = new ArrayList<>(super.m_49635_(state, builder));
        Item produce = ForgeRegistries.ITEMS.getValue(ForgeRegistries.BLOCKS.getKey(this));
        if (m_52307_(state) && produce != null) drops.add(0, new ItemStack(produce));
        return drops;
    }

    /** canSurvive(state, level, pos): on farmland */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Vanilla also requires enough light or open sky above; this stub checks only for farmland
        // below.
        return level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50093_);
    }

    /** isMaxAge(state) */
    public boolean m_52307_(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61409_) >= 7;
    }
}
