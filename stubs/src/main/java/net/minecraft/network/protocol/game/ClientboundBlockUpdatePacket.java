// Stand-in for Minecraft's ClientboundBlockUpdatePacket (the host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/** Tells a client the state of one block. */
public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    public final BlockPos pos;
    public final BlockState state;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }
}
