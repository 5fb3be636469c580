// Stand-in for Minecraft's ServerGamePacketListenerImpl (the host): only the members this mod calls.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    /** connection: this listener stands for it */
    public final Object f_9742_ = this;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /**
     * send(packet): where this process's client plays as this player, a title or subtitle reaches the client's
     * Gui; the other packets have no client part here.
     */
    public void m_9829_(Packet<?> packet) {
        if (player != SimpleChannel.clientPlayer) return;
        if (packet instanceof ClientboundSetTitleTextPacket title) Minecraft.m_91087_().f_91065_.setTitle(title.text);
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) Minecraft.m_91087_().f_91065_.setSubtitle(subtitle.text);
    }

    /** teleport(x, y, z, yRot, xRot) */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        // Only moves the player; Minecraft also sends its client the new position to confirm.
        player.m_7678_(x, y, z, yRot, xRot);
    }
}
