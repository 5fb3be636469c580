// Stand-in for Minecraft's ClientboundSetTitleTextPacket (the host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows a title on a client's screen. */
public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    public final Component text;

    public ClientboundSetTitleTextPacket(Component text) { this.text = text; }
}
