/*
 * Sends a FeastHUDInfo as two ints, dayNumber then daysLeft, and decode reads them in the same
 * order to rebuild it. On the receiving side, handle stores the info in
 * ClientFeastInfo.currentHUDInfo on the work queue.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.partytime.ClientFeastInfo;
import com.ixmevex.ccm.partytime.FeastHUDInfo;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FeastHUDPacket(FeastHUDInfo info) {
    public static FeastHUDPacket decode(FriendlyByteBuf buf) {
        int dayNumber = buf.readInt();
        int daysLeft = buf.readInt();
        return new FeastHUDPacket(new FeastHUDInfo(dayNumber, daysLeft));
    }

    public static void encode(FeastHUDPacket packet, FriendlyByteBuf buf) {
        FeastHUDInfo info = packet.info;
        buf.writeInt(info.dayNumber());
        buf.writeInt(info.daysLeft());
    }

    public static void handle(FeastHUDPacket packet, Supplier<NetworkEvent.Context> context) {
        // Each packet overwrites the stored value, so the last one received wins.
        context.get().enqueueWork(() -> ClientFeastInfo.currentHUDInfo = packet.info());
        context.get().setPacketHandled(true);
    }
}
