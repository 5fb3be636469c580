/*
 * Tells the client to stop bard music for an entity id, sent as a single int. On the client,
 * handle looks the entity up by id and, if it exists, calls m_120386_ with a null first argument
 * and SoundSource.RECORDS on the object returned by m_91106_.
 */
package com.ixmevex.ccm.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PacketStopBardSong {
    private final int entityId;

    public PacketStopBardSong(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(PacketStopBardSong msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static PacketStopBardSong decode(FriendlyByteBuf buf) {
        return new PacketStopBardSong(buf.readInt());
    }

    public static void handle(PacketStopBardSong msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Entity e = mc.f_91073_.m_6815_(msg.entityId);
            if (e != null) {
                // The entity is only checked for presence; it is not passed to m_120386_.
                mc.m_91106_().m_120386_(null, SoundSource.RECORDS);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
