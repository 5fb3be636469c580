/*
 * Plays a track the client already has cached, with no new transfer: if the hash is cached, it
 * starts a DirectOggPlayer at the companion entity's position from startTick and makes it the
 * active player. Its wire layout and playback steps match PacketCustomMusicEnd, except that no
 * acknowledgement is sent back.
 */
package com.ixmevex.ccm.network.packets.music;

import com.ixmevex.ccm.music.CustomMusicClientCache;
import com.ixmevex.ccm.music.DirectOggPlayer;

import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record PacketPlayCachedCustomMusic(String hash, int companionId, int startTick) {
    public static void encode(PacketPlayCachedCustomMusic msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash);
        buf.writeInt(msg.companionId);
        buf.writeInt(msg.startTick);
    }

    public static PacketPlayCachedCustomMusic decode(FriendlyByteBuf buf) {
        return new PacketPlayCachedCustomMusic(buf.m_130277_(), buf.readInt(), buf.readInt());
    }

    public static void handle(PacketPlayCachedCustomMusic msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // An unknown hash is silently ignored; the client neither plays anything nor reports
            // the miss.
            if (!CustomMusicClientCache.hasCached(msg.hash)) return;
            Path file = CustomMusicClientCache.getCachedFile(msg.hash);

            Entity entity = Minecraft.m_91087_().f_91073_ != null
                    ? Minecraft.m_91087_().f_91073_.m_6815_(msg.companionId)
                    : null;
            // No client level or no entity for the companion id means nothing is played.
            if (entity == null) return;

            DirectOggPlayer player = new DirectOggPlayer();
            player.setPosition(
                    (float) entity.m_20185_(),  // Minecraft X
                    (float) entity.m_20186_(),  // Minecraft Y
                    (float) entity.m_20189_()   // Minecraft Z
            );

            try {
                player.playFromFile(file.toFile(), 1f, msg.startTick);
            } catch (Exception e) {
                e.printStackTrace();
                // On a playback error the new player is not made active, so the player that was
                // active before stays in place.
                return;
            }
            DirectOggPlayer.setActivePlayer(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
