/*
 * Stores the layout of one painting tile: the picture's width and height in tiles, and this tile's
 * column and row within it. setLayout stores the values and pushes them to clients. They are
 * written to and read from NBT under four keys, and the same tag serves as the client update tag
 * and packet. MuseumPaintingBlock reads them to find the sibling tiles to remove.
 */
package com.ixmevex.ccm.blocks;

import com.ixmevex.ccm.registers.BlockEntityRegistrar;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MuseumPaintingBlockEntity extends BlockEntity {
  /**
   * Defaults describe a lone 1x1 tile at its own top-left corner.
   */
  private int width = 1;
  private int height = 1;
  private int tileX = 0;
  private int tileY = 0;

  public MuseumPaintingBlockEntity(BlockPos pos, BlockState state) {
    super((BlockEntityType) BlockEntityRegistrar.MUSEUM_PAINTING_BE.get(), pos, state);
  }

  public void setLayout(int width, int height, int tileX, int tileY) {
    this.width = width;
    this.height = height;
    this.tileX = tileX;
    this.tileY = tileY;
    // Marks the block entity for saving, then sends a block update so clients receive the new
    // layout through the update packet.
    m_6596_();
    if (this.f_58857_ != null) {
      this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
    }
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getTileX() {
    return tileX;
  }

  public int getTileY() {
    return tileY;
  }

  @Override
  protected void m_183515_(@NotNull CompoundTag tag) {
    super.m_183515_(tag);
    tag.m_128405_("Width", width);
    tag.m_128405_("Height", height);
    tag.m_128405_("TileX", tileX);
    tag.m_128405_("TileY", tileY);
  }

  @Override
  public void m_142466_(@NotNull CompoundTag tag) {
    super.m_142466_(tag);
    // A missing key reads as 0, so a tag without the layout gives a 0x0 picture, and the removal
    // loop in MuseumPaintingBlock then visits no tiles.
    width = tag.m_128451_("Width");
    height = tag.m_128451_("Height");
    tileX = tag.m_128451_("TileX");
    tileY = tag.m_128451_("TileY");
  }

  @Override
  @NotNull
  public CompoundTag m_5995_() {
    CompoundTag tag = super.m_5995_();
    // Adds the layout to the tag clients receive when the chunk loads.
    m_183515_(tag);
    return tag;
  }

  @Nullable
  @Override
  public Packet<ClientGamePacketListener> m_58483_() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }
}
