// Stand-in for Minecraft's BoneMealItem (the host): bone meal grows the crop it is used on (no line of the mod names it).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * useOn(context): on a crop short of its last age, the server grows it by 2 to 5 ages (at most to the last)
     * and one bone meal is used up; anything else: PASS.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof CropBlock crop) || crop.m_52307_(state)) return InteractionResult.PASS;
        if (!level.f_46443_) {
            int age = Math.min(7, state.m_61143_(BlockStateProperties.f_61409_) + 2 + level.f_46441_.m_188503_(4));
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61409_, age), 2);
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
