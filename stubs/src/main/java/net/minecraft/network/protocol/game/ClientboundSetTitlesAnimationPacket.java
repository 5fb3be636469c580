// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (the host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The fade-in, stay and fade-out ticks of a client's titles. */
public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    public final int fadeIn;
    public final int stay;
    public final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }
}
