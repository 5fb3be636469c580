// Stand-in for Minecraft's BlockEntity (the host): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    /** getBlockPos() */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    /** getBlockState() */
    public BlockState m_58900_() {
        return blockState;
    }

    /** setLevel(level): the level that holds this block entity. */
    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    /** setChanged(): nothing is saved here. */
    public void m_6596_() {
    }

    /** saveAdditional(tag) */
    protected void m_183515_(CompoundTag tag) {
    }

    /** load(tag) */
    public void m_142466_(CompoundTag tag) {
    }

    /** Forge's getCapability(cap): no capabilities are attached here. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return LazyOptional.empty();
    }

    /** getUpdateTag() */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** getUpdatePacket() */
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }
}
