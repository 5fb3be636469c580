/*
 * Sends a summary of one town (UUID, name, population, coin balance and its plot list) from server
 * to client, where ClientTownGuiHandler.handleSnapshot receives it on the main thread. After the
 * town fields comes a count of plots, then each plot as five ints (minX, minZ, maxX, maxZ,
 * groundY) followed by its zone type.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.towndata.GUI.plots.ClientPlotData;
import com.ixmevex.ccm.towndata.GUI.plots.ClientTownGuiHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record TownSnapshotPacket(
        UUID townUuid,
        String townName,
        int population,
        long craftyCoins,
        List<ClientPlotData> plots
) {
    /* ===================== encode / decode ===================== */
    public static void encode(TownSnapshotPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.townUuid);
        buf.m_130070_(msg.townName);
        buf.writeInt(msg.population);
        buf.writeLong(msg.craftyCoins);

        // The count comes first so decode knows how many six-field plot records to read; an empty
        // list sends just a zero count.
        buf.m_130130_(msg.plots.size());
        for (ClientPlotData p : msg.plots) {
            buf.writeInt(p.minX);
            buf.writeInt(p.minZ);
            buf.writeInt(p.maxX);
            buf.writeInt(p.maxZ);
            buf.writeInt(p.groundY);
            buf.m_130070_(p.zoneType);
        }
    }

    public static TownSnapshotPacket decode(FriendlyByteBuf buf) {
        UUID   townUuid               = buf.m_130259_();
        String name                   = buf.m_130277_();
        int    pop                    = buf.readInt();
        long   coins                  = buf.readLong();

        int count = buf.m_130242_();
        // The list is presized to the decoded count; the argument order below must mirror encode's
        // write order, since each read consumes the next field.
        List<ClientPlotData> plots = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            plots.add(new ClientPlotData(
                    buf.readInt(), // minX
                    buf.readInt(), // minZ
                    buf.readInt(), // maxX
                    buf.readInt(), // maxZ
                    buf.readInt(), // groundY
                    buf.m_130277_() // zoneType
            ));
        }
        return new TownSnapshotPacket(townUuid, name, pop, coins, plots);
    }

    /* ===================== handle (client) ===================== */
    /** Invoked on the logical-client. */
    public static void handle(TownSnapshotPacket msg,
                              Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The snapshot is passed on from the main-thread queue rather than the network thread, so
        // the GUI handler runs in game-thread context.
        ctx.enqueueWork(() -> ClientTownGuiHandler.handleSnapshot(msg));
        ctx.setPacketHandled(true);
    }
}
