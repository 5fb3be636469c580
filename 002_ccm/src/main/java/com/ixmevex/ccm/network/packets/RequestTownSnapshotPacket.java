/*
 * The request carries no data, so encode writes nothing and decode just builds a new instance. On
 * the server, handle gets TownData for the sender's level, finds the town at the sender's m_20183_
 * position, converts each plot to a ClientPlotData and sends the result back on
 * ModNetworking.CHANNEL.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.towndata.GUI.plots.ClientPlotData;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client -> Server request packet.
 * Asks the server for a snapshot of the town the sending player stands in.
 *
 * The server responds with a {@link TownSnapshotPacket}.
 */
public class RequestTownSnapshotPacket {

    public static void encode(RequestTownSnapshotPacket msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RequestTownSnapshotPacket decode(FriendlyByteBuf buf) {
        return new RequestTownSnapshotPacket();
    }

    public static void handle(RequestTownSnapshotPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();

        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A missing sender ends the work before any town lookup.
            if (player == null) return;

            TownData townData = TownData.get(player.m_284548_());
            Town town = townData.getTownAt(player.m_20183_());

            // Outside any town the player gets a message through m_5661_, with true as its second
            // argument, and no snapshot is sent.
            if (town == null) {
                player.m_5661_(Component.m_237113_("§cYou aren't inside a town."), true);
                return;
            }

            // Each plot is cast to TownPlot to reach area, whose fields are rounded with
            // Math.round and cast to int; for example 12.6 becomes 13 and -3.5 becomes -3.
            // plot.type is passed on as it is.
            List<ClientPlotData> clientPlots = town.getPlots().stream()
                    .map(plot -> new ClientPlotData(
                            (int) Math.round(((TownPlot) plot).area.f_82288_),
                            (int) Math.round(((TownPlot) plot).area.f_82290_),
                            (int)Math.round(((TownPlot) plot).area.f_82291_),
                            (int)Math.round(((TownPlot) plot).area.f_82293_),
                            (int)Math.round(((TownPlot) plot).area.f_82289_),
                            plot.type
                    )).toList();

            // The reply goes to this player only, through PacketDistributor.PLAYER, and carries
            // the town's uuid, name, population, treasury and the converted plot list.
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new TownSnapshotPacket(
                            town.uuid,
                            town.name,
                            town.getPopulation(),
                            town.getTreasury(),
                            clientPlots));
        });

        ctx.setPacketHandled(true);
    }
}
