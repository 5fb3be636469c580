/*
 * Places a painting as a rectangle of tiles over two uses on a wall. The first use checks the
 * block space in front of the clicked face and stores its coordinates and facing in the stack's
 * tag. The second use reads these back, checks that the new corner is on the same face and plane,
 * and checks every tile and the stack size. Only then does it place the blocks and give each block
 * entity the grid size and its tile index. Any failure on the second use clears the stored corner,
 * so the next use starts over from the first corner.
 */
package com.ixmevex.ccm.blocks;

import com.ixmevex.ccm.CCM_main;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

/**
 * The placeable painting item. Placement takes two right-clicks on the same wall:
 *
 * First click: sets one corner of the painting
 * Second click: sets the opposite corner and fills the whole rectangle between them
 */
public class MuseumPaintingItem extends BlockItem {
    /**
     * Tag keys on the item stack; their presence carries the pending corner from one use to the
     * next, and clearPending removes all five.
     */
    private static final String TAG_PENDING = "PendingCorner";
    private static final String TAG_X = "PendingX";
    private static final String TAG_Y = "PendingY";
    private static final String TAG_Z = "PendingZ";
    private static final String TAG_FACING = "PendingFacing";

    public MuseumPaintingItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    @NotNull
    public InteractionResult m_6225_(@NotNull UseOnContext context) {
        Block block = m_40614_();
        if (!(block instanceof MuseumPaintingBlock painting)) return super.m_6225_(context);

        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;

        Direction clickedFace = context.m_43719_();
        if (clickedFace.m_122434_().m_122478_()) return InteractionResult.FAIL;

        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41784_();

        // The pending flag chooses the step: it is absent on a fresh stack, set after a first
        // corner succeeds, and removed after any second attempt.
        if (!tag.m_128471_(TAG_PENDING)) {
            return handleFirstCorner(painting, level, player, context.m_8083_(), clickedFace, tag);
        } else {
            return handleSecondCorner(painting, level, player, stack, tag, clickedFace, context.m_8083_());
        }
    }

    // First corner: check the spot can hold a painting and remember it
    private InteractionResult handleFirstCorner(MuseumPaintingBlock painting, Level level, Player player, BlockPos clickedPos,
                                                Direction facing, CompoundTag tag) {
        // When f_46443_ is set, the method returns before touching the tag, so only the other side
        // records the corner.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The tile goes into the block next to the clicked face, not into the clicked block. That
        // space must pass m_247087_, and a painting facing this way must pass m_7898_ there.
        BlockPos placePos = clickedPos.m_121945_(facing);
        BlockState probe = painting.m_49966_().m_61124_(MuseumPaintingBlock.f_54117_, facing);
        if (!level.m_8055_(placePos).m_247087_() || !painting.m_7898_(probe, level, placePos)) {
            return InteractionResult.FAIL;
        }

        tag.m_128379_(TAG_PENDING, true);
        tag.m_128405_(TAG_X, placePos.m_123341_());
        tag.m_128405_(TAG_Y, placePos.m_123342_());
        tag.m_128405_(TAG_Z, placePos.m_123343_());
        tag.m_128359_(TAG_FACING, facing.m_122433_());
        player.m_5661_(Component.m_237113_("Corner set - right-click the opposite corner to finish."), true);
        return InteractionResult.CONSUME;
    }

    // Second corner: validate the whole rectangle, then fill it
    private InteractionResult handleSecondCorner(MuseumPaintingBlock painting, Level level, Player player,
                                                 ItemStack stack, CompoundTag tag, Direction clickedFace, BlockPos clickedPos) {
        if (level.f_46443_) return InteractionResult.SUCCESS;

        Direction facing = Direction.m_122402_(tag.m_128461_(TAG_FACING));
        BlockPos first = new BlockPos(tag.m_128451_(TAG_X), tag.m_128451_(TAG_Y), tag.m_128451_(TAG_Z));
        BlockPos second = clickedPos.m_121945_(clickedFace);

        // Both uses must click faces pointing the same way; on a mismatch the first corner is
        // discarded.
        if (facing != clickedFace) {
            player.m_5661_(Component.m_237113_("Both corners must be on the same wall."), true);
            clearPending(tag);
            return InteractionResult.FAIL;
        }

        Direction.Axis facingAxis = facing.m_122434_();
        // Both tiles must share the coordinate along the facing axis, for example z = 5 for both
        // when facing NORTH.
        if (getCoord(first, facingAxis) != getCoord(second, facingAxis)) {
            player.m_5661_(Component.m_237113_("Both corners must be on the same wall plane."), true);
            clearPending(tag);
            return InteractionResult.FAIL;
        }

        // Example facing NORTH (axis Z): first (2, 64, 5) and second (4, 66, 5) give horizontal
        // axis X, hMin 2, hMax 4, vMin 64 and vMax 66. That makes width 3, height 3 and nine
        // positions at z = 5.
        Direction.Axis horizAxis = facingAxis == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z;
        int depth = getCoord(first, facingAxis);
        int hMin = Math.min(getCoord(first, horizAxis), getCoord(second, horizAxis));
        int hMax = Math.max(getCoord(first, horizAxis), getCoord(second, horizAxis));
        int vMin = Math.min(first.m_123342_(), second.m_123342_());
        int vMax = Math.max(first.m_123342_(), second.m_123342_());
        int width = hMax - hMin + 1;
        int height = vMax - vMin + 1;

        // Collect the positions and validate the whole grid before placing anything
        List<BlockPos> positions = new ArrayList<>();
        // Every position is checked before any block is set, so a single blocked tile leaves the
        // world unchanged.
        for (int h = hMin; h <= hMax; h++) {
            for (int v = vMin; v <= vMax; v++) {
                positions.add(buildPos(facingAxis, depth, h, v));
            }
        }
        BlockState candidate = painting.m_49966_().m_61124_(MuseumPaintingBlock.f_54117_, facing);
        for (BlockPos pos : positions) {
            if (!level.m_8055_(pos).m_247087_() || !painting.m_7898_(candidate, level, pos)) {
                player.m_5661_(Component.m_237113_("That area isn't clear - every tile needs open space with solid wall behind it."), true);
                clearPending(tag);
                return InteractionResult.FAIL;
            }
        }

        // Check supply, then deduct it
        int needed = positions.size();
        // This check is skipped when m_7500_ holds; in the example, the stack must hold at least 9
        // items.
        if (!player.m_7500_() && stack.m_41613_() < needed) {
            player.m_5661_(Component.m_237113_("Not enough paintings in this stack - need " + needed + "."), true);
            clearPending(tag);
            return InteractionResult.FAIL;
        }

        // Place the grid
        for (BlockPos pos : positions) {
            // tileX counts from the lowest horizontal coordinate and tileY from the top row,
            // matching the renderer's top-left UV origin. In the example, (2, 66, 5) gets tile (0,
            // 0) and (4, 64, 5) gets tile (2, 2).
            int tileX = getCoord(pos, horizAxis) - hMin;
            int tileY = vMax - pos.m_123342_();
            level.m_7731_(pos, candidate, 3);
            // The layout is written after the state is set; if no painting block entity is found
            // there, that tile's layout is skipped.
            if (level.m_7702_(pos) instanceof MuseumPaintingBlockEntity be) {
                be.setLayout(width, height, tileX, tileY);
            }
        }

        // Items are removed only after all tiles are placed. Clearing the pending corner makes the
        // next use start a new painting.
        if (!player.m_7500_()) stack.m_41774_(needed);
        clearPending(tag);
        player.m_5661_(Component.m_237113_("Placed a " + width + "x" + height + " painting."), true);
        return InteractionResult.CONSUME;
    }

    private static BlockPos buildPos(Direction.Axis facingAxis, int depth, int h, int v) {
        // The facing axis holds the depth. For axis Z the column coordinate is X, otherwise it is
        // Z, and Y is always the row.
        return facingAxis == Direction.Axis.Z
                ? new BlockPos(h, v, depth)
                : new BlockPos(depth, v, h);
    }

    private static int getCoord(BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.m_123341_();
            case Y -> pos.m_123342_();
            case Z -> pos.m_123343_();
        };
    }

    private static void clearPending(CompoundTag tag) {
        tag.m_128473_(TAG_PENDING);
        tag.m_128473_(TAG_X);
        tag.m_128473_(TAG_Y);
        tag.m_128473_(TAG_Z);
        tag.m_128473_(TAG_FACING);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltip, isAdvanced);
        // Adds the painting's title in yellow and its museum name in grey italics below the base
        // tooltip.
        if (m_40614_() instanceof MuseumPaintingBlock painting) {
            tooltip.add(painting.getTitle().m_6881_().m_130940_(ChatFormatting.YELLOW));
            tooltip.add(painting.getMuseumName().m_6881_().m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    @Override
    public void initializeClient(@NotNull Consumer<IClientItemExtensions> consumer) {
        // Routes this item's client rendering to the renderer held in CCM_main.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CCM_main.PAINTING_ITEM_RENDERER;
            }
        });
    }
}
