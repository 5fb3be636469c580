/*
 * Client-to-server notice that a track, named by its hash, is now cached on the client; on the
 * server thread the handler passes the sender's UUID and the hash to CustomMusicSender.markCached.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.CustomMusicSender;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PacketCustomMusicCacheAck(String hash) {

    public static void encode(PacketCustomMusicCacheAck msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash);
    }

    public static PacketCustomMusicCacheAck decode(FriendlyByteBuf buf) {
        return new PacketCustomMusicCacheAck(buf.m_130277_());
    }

    public static void handle(PacketCustomMusicCacheAck msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A null sender leaves no player to record the cache against, so the notice is
            // dropped.
            if (sender != null) {
                CustomMusicSender.markCached(sender.m_20148_(), msg.hash);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
