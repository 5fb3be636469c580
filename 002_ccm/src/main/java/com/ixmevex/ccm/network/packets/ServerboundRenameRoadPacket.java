/*
 * Carries a request to rename a town's road from the client to the server. decode reads the fields
 * in the order encode writes them, and handle applies the change later on the server's work queue.
 * The rename happens only for the town's lord and an existing road, and then townData is told of
 * it through m_77762_.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundRenameRoadPacket {
    private final UUID townId;
    private final UUID roadId;
    private final String newName;

    public ServerboundRenameRoadPacket(UUID townId, UUID roadId, String newName) {
        this.townId = townId;
        this.roadId = roadId;
        this.newName = newName;
    }

    /**
     * Reads town, then road, then name, matching encode; the 64 limit here must match the one
     * encode passes.
     */
    public static ServerboundRenameRoadPacket decode(FriendlyByteBuf buf) {
        UUID townId = buf.m_130259_();
        UUID roadId = buf.m_130259_();
        String newName = buf.m_130136_(64);
        return new ServerboundRenameRoadPacket(townId, roadId, newName);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(townId);
        buf.m_130077_(roadId);
        buf.m_130072_(newName, 64);
    }

    /**
     * Always returns true and marks the packet handled at once; the queued work then drops,
     * without reply, any request that fails a check.
     */
    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            ServerLevel level = sender.m_284548_();
            TownData townData = TownData.get(level);

            Town town = townData.getTownByUUID(townId);
            // A town that is not found, or a sender who is not its lord, leaves everything
            // unchanged.
            if (town == null || !sender.m_20148_().equals(town.getLord())) return;

            Road road = town.getRoadByUUID(roadId);
            if (road == null) return;

            road.name = newName;
            townData.m_77762_();
        });
        ctx.setPacketHandled(true);
        return true;
    }
}
