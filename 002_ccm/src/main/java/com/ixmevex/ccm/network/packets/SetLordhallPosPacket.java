/*
 * Lets the owner of a companion set its lord hall position. encode writes the entity id and then
 * the position, and decode reads them back in the same order. handle runs on the game thread,
 * finds the entity through the sending player and checks that it is a CompanionPlayer owned by
 * that player. It then stores the position and sends the companion a confirmation message.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class SetLordhallPosPacket {
    private final int entityId;
    private final BlockPos pos;

    public SetLordhallPosPacket(int entityId, BlockPos pos) {
        this.entityId = entityId;
        this.pos = pos;
    }

    public static void encode(SetLordhallPosPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130064_(msg.pos);
    }

    public static SetLordhallPosPacket decode(FriendlyByteBuf buf) {
        return new SetLordhallPosPacket(buf.readInt(), buf.m_130135_());
    }

    /**
     * The work is deferred with enqueueWork because Forge network handlers do not run on the game
     * thread. The packet is marked handled right away, outside the queued work.
     */
    public static void handle(SetLordhallPosPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;

            Entity entity = player.m_9236_().m_6815_(msg.entityId);

            if (entity instanceof CompanionPlayer companion) {
                // Only the owning player's request is applied, by comparing UUIDs. Any other
                // sender, a missing sender or an id that is not a CompanionPlayer ends the work
                // with no reply.
                if (!companion.getOwnerUuid().equals(player.m_20148_()))
                    return;

                companion.setLordHallPos(msg.pos);
                companion.m_213846_(Component.m_237113_("Lord hall set: " + msg.pos));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
