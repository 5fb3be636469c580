/*
 * A client-to-server request that adds one planned game type, sent as an int ordinal, for the
 * sending player through TournamentPlanningMenu.appendPlannedGameTypeToStack. The packet only
 * carries the number; how that number is interpreted is up to that method.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.GUI.TournamentPlanningMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketAddTourneyDay
{
    /**
     * The ordinal is written and read as a plain int and passed on unchanged.
     */
    private final int gametypeOrdinal;

    public PacketAddTourneyDay(int gametypeOrdinal)
    {
        this.gametypeOrdinal = gametypeOrdinal;
    }

    public static void encode(PacketAddTourneyDay pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.gametypeOrdinal);
    }

    public static PacketAddTourneyDay decode(FriendlyByteBuf buf) {
        return new PacketAddTourneyDay(buf.readInt());
    }

    public static void handle(PacketAddTourneyDay pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Without a sending player there is no one whose plan could be extended, so the
            // request is dropped.
            if (sender == null)
                return;

            TournamentPlanningMenu.appendPlannedGameTypeToStack(
                    sender,
                    pkt.gametypeOrdinal
            );
        });
        ctx.setPacketHandled(true);
    }
}
