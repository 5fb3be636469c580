// Stand-in for Minecraft's HolderGetter (the host): only the members this mod calls.
package net.minecraft.core;

/** What a registry's lookup is handed as (a Registry is its own lookup here). */
public interface HolderGetter<T> {
}
