/*
 * Moves the active music source on the client to new coordinates. Unlike the record packets, this
 * class decodes through a constructor that reads the entity id and three doubles in the same order
 * encode writes them.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.DirectOggPlayer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PacketUpdateCustomMusicPosition {

    private final int bardEntityId;
    /**
     * Target world coordinates, kept as doubles on the wire and narrowed only when applied.
     */
    private final double x, y, z;

    public PacketUpdateCustomMusicPosition(int bardEntityId, double x, double y, double z) {
        this.bardEntityId = bardEntityId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads must follow encode's order: an int, then x, y and z as doubles.
     */
    public PacketUpdateCustomMusicPosition(FriendlyByteBuf buf) {
        this.bardEntityId = buf.readInt();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(bardEntityId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public static void handle(PacketUpdateCustomMusicPosition msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Client side handler
            Minecraft mc = Minecraft.m_91087_();
            // Nothing happens if no client level is loaded or the bard entity id does not resolve,
            // even though the coordinates come from the packet itself.
            if (mc.f_91073_ == null)  return;
            Entity entity = mc.f_91073_.m_6815_(msg.bardEntityId);
            if (entity == null) return;
            DirectOggPlayer player = DirectOggPlayer.getActivePlayer();
            if (player != null) {
                // The doubles are narrowed to float, so very large coordinates lose precision; for
                // example, 16777217.0 becomes 16777216.
                player.updatePosition(
                        (float) msg.x,
                        (float) msg.y,
                        (float) msg.z
                );
            }
        });
        ctx.get().setPacketHandled(true);
    }


}
