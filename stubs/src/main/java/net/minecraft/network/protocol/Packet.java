// Stand-in for Minecraft's Packet (the host): only the members this mod calls.
package net.minecraft.network.protocol;

/** A message to the other side, handled by a listener of type T (no network here). */
public interface Packet<T> {
}
