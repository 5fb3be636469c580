// Stand-in for Minecraft's BedBlock (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

public class BedBlock extends HorizontalDirectionalBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = new EnumProperty<>("part", BedPart.FOOT, BedPart.HEAD);
    /** OCCUPIED */
    public static final BooleanProperty f_49441_ = new BooleanProperty("occupied");

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** getStateForPlacement(context): the foot, the bed along the player's look; none where the head has no room */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_();
        if (!context.m_43725_().m_8055_(context.m_8083_().m_121945_(facing)).m_247087_()) return null;
        return m_49966_().m_61124_(f_54117_, facing).m_61124_(f_49440_, BedPart.FOOT);
    }

    /** setPlacedBy(level, pos, state, placer, stack): the head goes in front of the foot */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
    }

    /**
     * use(state, level, pos, player, hand, hit): on the server's side, a sleep attempt in the bed's head: Forge's
     * PlayerSleepInBedEvent, whose result refuses it; else the player sleeps there.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.CONSUME;
        BlockPos head = state.m_61143_(f_49440_) == BedPart.HEAD ? pos : pos.m_121945_(state.m_61143_(f_54117_));
        if (!level.m_8055_(head).m_60713_(this)) return InteractionResult.CONSUME;
        PlayerSleepInBedEvent attempt = new PlayerSleepInBedEvent(player);
        MinecraftForge.EVENT_BUS.post(attempt);
        if (attempt.getResultStatus() == null) player.m_5802_(head);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_, f_49441_);
    }
}
