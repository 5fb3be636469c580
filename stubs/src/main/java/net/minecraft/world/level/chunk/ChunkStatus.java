// Stand-in for Minecraft's ChunkStatus (the host): only the members this mod calls.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
