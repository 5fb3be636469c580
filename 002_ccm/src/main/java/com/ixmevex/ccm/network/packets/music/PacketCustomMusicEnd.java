/*
 * Ends a music transfer on the client: finishes the cached file for the hash, plays it at the
 * companion entity's position from startTick, makes that player the active one and then
 * acknowledges the cache to the server. It follows a PacketCustomMusicStart and the
 * PacketCustomMusicChunk packets for the same hash.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.CustomMusicClientCache;
import com.ixmevex.ccm.music.DirectOggPlayer;
import com.ixmevex.ccm.network.ModNetworking;

import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record PacketCustomMusicEnd(String hash, int companionId, int startTick) {
    public static void encode(PacketCustomMusicEnd msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash);
        buf.writeInt(msg.companionId);
        buf.writeInt(msg.startTick);
    }

    public static PacketCustomMusicEnd decode(FriendlyByteBuf buf) {
        return new PacketCustomMusicEnd(buf.m_130277_(), buf.readInt(), buf.readInt());
    }

    public static void handle(PacketCustomMusicEnd msg,
                              Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Path file = CustomMusicClientCache.finish(msg.hash);
            // A null path from finish stops here, so nothing plays and no acknowledgement is sent.
            if (file == null) return;

            // Without a loaded client level, or when the companion id resolves to no entity, the
            // track is not played.
            Entity entity = Minecraft.m_91087_().f_91073_ != null
                    ? Minecraft.m_91087_().f_91073_.m_6815_(msg.companionId)
                    : null;
            if (entity == null) return;

            DirectOggPlayer player = new DirectOggPlayer();
            // The position is taken from the entity once, when playback starts;
            // PacketUpdateCustomMusicPosition can move the active player afterwards.
            player.setPosition(
                    (float) entity.m_20185_(),  // Minecraft X
                    (float) entity.m_20186_(),  // Minecraft Y
                    (float) entity.m_20189_()   // Minecraft Z
            );

            try {
                System.out.println("Would've tried playing the song now!");
                player.playFromFile(file.toFile(), 1f, msg.startTick);
            } catch (Exception e) {
                e.printStackTrace();
                // If playback throws, the method returns before the player becomes active and
                // before the ack, so the server is not told the track is cached.
                return;
            }
            DirectOggPlayer.setActivePlayer(player);
            // The acknowledgement goes out only after playback started and the player was made
            // active.
            ModNetworking.CHANNEL.sendToServer(
                    new PacketCustomMusicCacheAck(msg.hash())
            );
        });
        ctx.get().setPacketHandled(true);
    }

}
