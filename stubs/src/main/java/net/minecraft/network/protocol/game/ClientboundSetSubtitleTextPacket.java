// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (the host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows a subtitle on a client's screen. */
public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    public final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }
}
