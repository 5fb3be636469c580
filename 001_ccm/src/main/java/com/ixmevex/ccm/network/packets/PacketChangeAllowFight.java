/*
 * A client request that sets a companion's allowed-to-fight flag. It carries an entity id and a
 * boolean; the server looks the id up in the sender's level and applies the flag only when the
 * entity found is a CompanionPlayer.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PacketChangeAllowFight
{
    /**
     * This is an entity id that the handler resolves against the sender's level only.
     */
    private final int entityId;
    private final boolean allowed;

    public PacketChangeAllowFight(int entityId, boolean allowed) {
        this.entityId = entityId;
        this.allowed = allowed;
    }

    public static void encode(PacketChangeAllowFight pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
        // The boolean is written after the int, which is the order decode reads them back.
        buf.writeBoolean(pkt.allowed);
    }

    public static PacketChangeAllowFight decode(FriendlyByteBuf buf) {
        return new PacketChangeAllowFight(buf.readInt(), buf.readBoolean());
    }

    public static void handle(PacketChangeAllowFight pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();

            if (player == null)
                return;

            // The handler runs on the server, so the sender's m_9236_ level is cast to ServerLevel
            // before the id lookup.
            ServerLevel world = (ServerLevel) player.m_9236_();
            Entity entity = world.m_6815_(pkt.entityId);

            // Ids that resolve to no entity, or to an entity that is not a companion, change
            // nothing and send no reply.
            if (entity instanceof CompanionPlayer companion)
            {
                companion.setAllowedToFight(pkt.allowed);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
