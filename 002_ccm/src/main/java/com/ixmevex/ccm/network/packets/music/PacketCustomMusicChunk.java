/*
 * One slice of a custom music file sent from server to client: the track hash, a chunk index and a
 * length-prefixed byte array, which the handler appends to CustomMusicClientCache on the main
 * thread.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.CustomMusicClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record PacketCustomMusicChunk(String hash, int index, byte[] data) {
    public static void encode(PacketCustomMusicChunk msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash);
        buf.writeInt(msg.index);
        buf.m_130130_(msg.data.length);
        buf.writeBytes(msg.data);
    }

    public static PacketCustomMusicChunk decode(FriendlyByteBuf buf) {
        String hash = buf.m_130277_();
        int index = buf.readInt();
        int len = buf.m_130242_();
        // The declared length is checked against the bytes left in the buffer before allocating,
        // so a negative or too-large length throws instead of creating the array; for example, len
        // 4096 with 100 readable bytes fails.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Chunk length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] data = new byte[len];
        buf.readBytes(data);
        return new PacketCustomMusicChunk(hash, index, data);
    }

    public static void handle(PacketCustomMusicChunk msg, Supplier<NetworkEvent.Context> ctx) {
        // Appending runs on the main thread, so chunks for one hash are added in the order their
        // packets are handled.
        ctx.get().enqueueWork(() -> CustomMusicClientCache.appendChunk(msg.hash, msg.data));
        ctx.get().setPacketHandled(true);
    }
}
