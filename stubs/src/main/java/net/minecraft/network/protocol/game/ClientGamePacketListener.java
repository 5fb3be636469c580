// Stand-in for Minecraft's ClientGamePacketListener (the host): only the members this mod calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
