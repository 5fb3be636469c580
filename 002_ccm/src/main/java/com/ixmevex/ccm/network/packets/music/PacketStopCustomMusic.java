/*
 * Tells the client to stop custom music: on the main thread the handler stops the current active
 * DirectOggPlayer and clears it.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.DirectOggPlayer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record PacketStopCustomMusic(int companionId) {

    public static void encode(PacketStopCustomMusic msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.companionId());
    }

    public static PacketStopCustomMusic decode(FriendlyByteBuf buf) {
        return new PacketStopCustomMusic(buf.readInt());
    }

    public static void handle(PacketStopCustomMusic msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DirectOggPlayer active = DirectOggPlayer.getActivePlayer();
            // With no active player the packet does nothing; clearing the reference after stopping
            // means a later stop or position update finds null and also does nothing.
            if (active != null) {
                active.stop();
                DirectOggPlayer.setActivePlayer(null);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
