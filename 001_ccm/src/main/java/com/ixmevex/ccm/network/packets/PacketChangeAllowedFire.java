/*
 * Works like the fight toggle but for the allowed-to-fire flag. encode writes the entity id and
 * then the boolean, and decode reads them back in that order. The server handler resolves the id
 * in the sender's level and calls setAllowedToFire when the entity is a CompanionPlayer.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PacketChangeAllowedFire
{
    private final int entityId;
    private final boolean allowed;

    public PacketChangeAllowedFire(int entityId, boolean allowed) {
        this.entityId = entityId;
        this.allowed = allowed;
    }

    // encoder
    public static void encode(PacketChangeAllowedFire pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
        buf.writeBoolean(pkt.allowed);
    }

    // decoder
    public static PacketChangeAllowedFire decode(FriendlyByteBuf buf) {
        return new PacketChangeAllowedFire(buf.readInt(), buf.readBoolean());
    }

    // handler
    public static void handle(PacketChangeAllowedFire msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means no player connection delivered the packet, so there is no level
            // to search.
            if (player == null) return;
            ServerLevel world = (ServerLevel) player.m_9236_();
            // Only the sender's own level is searched with m_6815_, so an id from any other level
            // does not match.
            Entity entity = world.m_6815_(msg.entityId);
            if (entity instanceof CompanionPlayer companion) {
                companion.setAllowedToFire(msg.allowed);
            }
        });
        // The packet is marked handled outside the queued task, before the flag change actually
        // runs.
        ctx.get().setPacketHandled(true);
    }
}
