// Stand-in for Minecraft's ChunkAccess (the host): only the members this mod calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
