/*
 * Lets the client set the feasting flag on a CompanionPlayer entity chosen by id. The id is
 * written as an int and the flag as a boolean, and both are read back in that order. On the
 * server, handle finds the entity in the sender's level and calls set_isFeasting when it is a
 * CompanionPlayer.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class SetFeastingPacket {
    private final int entityId;
    private final boolean isFeasting;

    public SetFeastingPacket(int entityId, boolean isFeasting) {
        this.entityId = entityId;
        this.isFeasting = isFeasting;
    }

    // Serialize data into the buffer
    public static void encode(SetFeastingPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
        buf.writeBoolean(pkt.isFeasting);
    }

    // Deserialize data from the buffer
    public static SetFeastingPacket decode(FriendlyByteBuf buf) {
        return new SetFeastingPacket(buf.readInt(), buf.readBoolean());
    }

    // Handle the packet (server-side)
    public static void handle(SetFeastingPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // The result of m_9236_ is cast to ServerLevel before the entity is looked up by id
            // with m_6815_.
            ServerLevel world = (ServerLevel) player.m_9236_();
            Entity entity = world.m_6815_(msg.entityId);

            // An id that matches no entity, or an entity of another type, changes nothing.
            if (entity instanceof CompanionPlayer companion) {
                companion.set_isFeasting(msg.isFeasting);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
