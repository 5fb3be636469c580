// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (the host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The fade-in, stay and fade-out ticks of a client's titles (nothing is drawn here, so they are not kept). */
public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}
}
