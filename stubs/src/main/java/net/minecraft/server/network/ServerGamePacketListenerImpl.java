// Stand-in for Minecraft's ServerGamePacketListenerImpl (the host): only the members this mod calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    /** connection: this listener stands for it */
    public final Object f_9742_ = this;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** send(packet): no client here */
    public void m_9829_(Packet<?> packet) {}

    /** teleport(x, y, z, yRot, xRot) */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
    }
}
