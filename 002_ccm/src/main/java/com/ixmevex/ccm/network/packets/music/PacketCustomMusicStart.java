/*
 * Opens a music transfer on the client by passing the hash, expected chunk count and total size to
 * CustomMusicClientCache.startTransfer on the main thread.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.CustomMusicClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record PacketCustomMusicStart(String hash, String trackName, int totalChunks, long totalSize) {

    public static void encode(PacketCustomMusicStart msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash);
        buf.m_130070_(msg.trackName);
        // Fields are written in record order, and decode's argument list reads them back in that
        // order: two strings, an int, then a long.
        buf.writeInt(msg.totalChunks);
        buf.writeLong(msg.totalSize);
    }

    public static PacketCustomMusicStart decode(FriendlyByteBuf buf) {
        return new PacketCustomMusicStart(buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.readLong());
    }

    public static void handle(PacketCustomMusicStart msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> CustomMusicClientCache.startTransfer(msg.hash, msg.totalChunks, msg.totalSize));
        ctx.get().setPacketHandled(true);
    }
}
