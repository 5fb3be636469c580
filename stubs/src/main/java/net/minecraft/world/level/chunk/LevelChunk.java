// Stand-in for Minecraft's LevelChunk (the host): only the members this mod calls.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
