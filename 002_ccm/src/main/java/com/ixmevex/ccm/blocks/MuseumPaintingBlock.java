/*
 * A wall-mounted painting block that may be one tile of a larger picture. Each instance carries
 * its own texture and text, the facing property gives the way the picture faces, and a
 * MuseumPaintingBlockEntity records the picture's size and this tile's place in it. Placement,
 * survival and neighbour updates all require a sturdy block behind the painting. When one tile is
 * removed, the removal hook uses that layout to clear the rest of the picture.
 */
package com.ixmevex.ccm.blocks;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MuseumPaintingBlock extends HorizontalDirectionalBlock implements EntityBlock {
  /**
   * One-pixel plates against the supporting wall: a north-facing painting has its wall to the
   * south, so its plate fills z 15 to 16. Only horizontal facings appear, which placement ensures.
   */
  private static final Map<Direction, VoxelShape> SHAPES = Map.of(
      Direction.NORTH, m_49796_(0, 0, 15, 16, 16, 16),
      Direction.SOUTH, m_49796_(0, 0, 0, 16, 16, 1),
      Direction.WEST,  m_49796_(15, 0, 0, 16, 16, 16),
      Direction.EAST,  m_49796_(0, 0, 0, 1, 16, 16)
  );

  /**
   * Display data given at construction, so each painting is a separate block instance.
   */
  private final ResourceLocation texture;
  private final Component title;
  private final Component museumName;
  private final Component tmsID;

  public MuseumPaintingBlock(BlockBehaviour.Properties properties, ResourceLocation texture, Component title, Component museumName, Component tmsID) {
    super(properties);
    this.texture = texture;
    this.title = title;
    this.museumName = museumName;
    this.tmsID = tmsID;
    // Default state faces north; placement replaces it with the clicked face.
    m_49959_(((BlockState) ((BlockState) this.f_49792_.m_61090_())
            .m_61124_(f_54117_, Direction.NORTH)));
  }

  public ResourceLocation getTexture() {
    return texture;
  }

  public Component getTitle() {
    return title;
  }

  public Component getMuseumName() {
    return museumName;
  }

  public Component getTMSID() {
    return tmsID;
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_54117_);
  }

  @Override
  @NotNull
  public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
    return SHAPES.get(state.m_61143_(f_54117_));
  }

  @Nullable
  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    Direction face = context.m_43719_();
    // Paintings can only be hung on walls
    if (face.m_122434_().m_122478_()) return null;
    // Facing is the clicked face, so the picture points away from the wall it was put on;
    // placement fails if that wall cannot hold it.
    BlockState state = m_49966_().m_61124_(f_54117_, face);
    return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
  }

  @Override
  @NotNull
  public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
    // Only an update from the supporting side can make the painting fall, and it then turns into
    // air.
    return direction == ((Direction) state.m_61143_(f_54117_)).m_122424_() && !state.m_60710_(level, pos)
        ? Blocks.f_50016_.m_49966_()
        : super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
  }

  @Override
  public boolean m_7898_(@NotNull BlockState state, @NotNull LevelReader level, @NotNull BlockPos pos) {
    Direction facing = state.m_61143_(f_54117_);
    // The support is the block behind the picture, and its face toward the painting must be
    // sturdy.
    BlockPos supportPos = pos.m_121945_(facing.m_122424_());
    return level.m_8055_(supportPos).m_60783_(level, supportPos, facing);
  }

  @Override
  @NotNull
  public PushReaction getPistonPushReaction(BlockState state) {
    // Pistons break the painting instead of moving it.
    return PushReaction.DESTROY;
  }

  @Override
  @NotNull
  public RenderShape m_7514_(@NotNull BlockState state) {
    // No block model is rendered for any state.
    return RenderShape.INVISIBLE;
  }

  @Override
  @NotNull
  public List<ItemStack> m_49635_(@NotNull BlockState state, LootParams.@NotNull Builder builder) {
    // Same fixed drop rule as CustomCarpetBlock: nothing for creative players, otherwise one of
    // this block.
    Entity entity = builder.m_287159_(LootContextParams.f_81455_);
    if (entity instanceof Player player && player.m_7500_()) {
      return Collections.emptyList();
    }
    return Collections.singletonList(new ItemStack(this));
  }

  @Nullable
  @Override
  public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
    return new MuseumPaintingBlockEntity(pos, state);
  }

  @Override
  public void m_6810_(BlockState state, @NotNull Level level, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
    // Breaking one tile of a multi-block painting removes all its other tiles
    if (state.m_60734_() != newState.m_60734_() && !level.f_46443_) {
      if (level.m_7702_(pos) instanceof MuseumPaintingBlockEntity be) {
        Direction facing = state.m_61143_(f_54117_);
        Direction.Axis facingAxis = facing.m_122434_();
        // depth is the coordinate along the facing axis, shared by all tiles; h runs along the
        // wall, tileX counts from the lowest h and tileY down from the top row. Example: a 3x2
        // picture facing north with tile (1,1) at x 10, y 64, z 5 gives hLeft 9 and yTop 65, so
        // the loops visit x 9 to 11 at y 65 and 64, all at z 5.
        int depth = facingAxis == Direction.Axis.Z ? pos.m_123343_() : pos.m_123341_();
        int hHere = facingAxis == Direction.Axis.Z ? pos.m_123341_() : pos.m_123343_();
        int hLeft = hHere - be.getTileX();
        int yTop = pos.m_123342_() + be.getTileY();
        for (int dx = 0; dx < be.getWidth(); dx++) {
          for (int dy = 0; dy < be.getHeight(); dy++) {
            int h = hLeft + dx;
            int y = yTop - dy;
            BlockPos siblingPos = facingAxis == Direction.Axis.Z
                ? new BlockPos(h, y, depth)
                : new BlockPos(depth, y, h);
            // The check skips the broken tile and tiles already gone, so the nested removals each
            // sibling triggers end once no tile is left. Siblings are removed without drops.
            if (!siblingPos.equals(pos) && level.m_8055_(siblingPos).m_60734_() == this) {
              level.m_7471_(siblingPos, false);
            }
          }
        }
      }
    }
    super.m_6810_(state, level, pos, newState, isMoving);
  }
}
