/*
 * Client-to-server request naming a block position; the server answers only the sending player
 * with a GateHitPacket carrying the gate's current blocks and health. encode and decode carry just
 * the position, and handle runs the lookup on the server thread through enqueueWork.
 */
package com.ixmevex.ccm.gates;

import com.ixmevex.ccm.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class GateHealthRequestPacket {
    public final BlockPos pos;
    public GateHealthRequestPacket(BlockPos pos) { this.pos = pos; }

    public static void encode(GateHealthRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }
    public static GateHealthRequestPacket decode(FriendlyByteBuf buf) {
        return new GateHealthRequestPacket(buf.m_130135_());
    }

    public static void handle(GateHealthRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            GateSavedData data = GateSavedData.get(level);
            // The position can be any block of either layout, since getGateAt matches both maps.
            GateData gate = data.getGateAt(msg.pos);

            // Unknown positions and unconfigured gates get no reply at all.
            if (gate == null || !gate.isFullyConfigured()) return;

            // Отправляем обратно текущее состояние с данными здоровья
            List<BlockPos> active = gate.isOpen()
                    ? new ArrayList<>(gate.getOpenPositions())
                    : new ArrayList<>(gate.getClosedPositions());

            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new GateHitPacket(gate.getCentroid(), false, active,
                            gate.getHealth(), gate.getMaxHealth()));
        });
        ctx.get().setPacketHandled(true);
    }
}
