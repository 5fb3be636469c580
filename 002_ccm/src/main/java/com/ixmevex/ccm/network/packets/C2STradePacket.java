/*
 * Carries one trade index from the client to the server; encode writes it as a single int and
 * decode reads it back, so both must keep that order. On the server, handle runs the trade on the
 * work queue, passing the sender's open CraftyMerchantMenu to CraftyMerchantHandler.attemptTrade.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.towndata.trading.CraftyMerchantHandler;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2STradePacket {
    private final int tradeIndex;

    public C2STradePacket(int tradeIndex) {
        this.tradeIndex = tradeIndex;
    }

    public static void encode(C2STradePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.tradeIndex);
    }

    public static C2STradePacket decode(FriendlyByteBuf buf) {
        return new C2STradePacket(buf.readInt());
    }

    public static void handle(C2STradePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before enqueueWork and captured by the task, so the queued work acts
        // for the player who sent this packet.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            // A null sender, or an f_36096_ that is not a CraftyMerchantMenu, makes the packet do
            // nothing.
            if (player != null && player.f_36096_ instanceof CraftyMerchantMenu menu) {
                CraftyMerchantHandler.attemptTrade(player, menu, msg.tradeIndex);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
