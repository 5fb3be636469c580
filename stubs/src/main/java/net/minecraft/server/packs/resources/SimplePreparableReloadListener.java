// Stand-in for Minecraft's SimplePreparableReloadListener (the host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** Reloaded in two steps: prepare reads, apply takes the result in. */
public abstract class SimplePreparableReloadListener<T> {
    /** prepare(manager, profiler) */
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    /** apply(prepared, manager, profiler) */
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /** A reload, both steps at once on this thread. */
    public void reload(ResourceManager manager) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        m_5787_(m_5944_(manager, profiler), manager, profiler);
    }
}
