// Stand-in for Minecraft's ProfilerFiller (the host): only the members this mod calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
