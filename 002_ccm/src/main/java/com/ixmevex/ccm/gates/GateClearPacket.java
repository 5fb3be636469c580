/*
 * Carries a removed gate's block positions to the client. encode writes them as a length-prefixed
 * list, decode reads them back in the same order, and handle queues the clearing.
 */
package com.ixmevex.ccm.gates;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: a gate was removed, clear its block positions on the client.
 */
public class GateClearPacket {

    public final List<BlockPos> positions;

    public GateClearPacket(List<BlockPos> positions) {
        this.positions = positions;
    }

    public static void encode(GateClearPacket msg, FriendlyByteBuf buf) {
        // decode must read the same format: a length, then that many positions.
        buf.m_236828_(msg.positions, (writer, p) -> writer.m_130064_(p));
    }

    public static GateClearPacket decode(FriendlyByteBuf buf) {
        return new GateClearPacket(buf.m_236845_(reader -> reader.m_130135_()));
    }

    public static void handle(GateClearPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued to the main thread rather than run on the network thread, since it
        // changes the client level.
        ctx.enqueueWork(() -> ClientGateHandler.onGateClear(msg));
        ctx.setPacketHandled(true);
    }
}
