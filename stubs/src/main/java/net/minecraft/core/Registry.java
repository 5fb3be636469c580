// Stand-in for Minecraft's Registry (the host): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.stream.Stream;

/** Implemented by net.minecraftforge.registries.ForgeRegistry, which holds the entries. */
public interface Registry<T> extends HolderGetter<T> {
    /** getKey(value): null when the value is not registered. */
    ResourceLocation m_7981_(T value);

    /** get(location): null when absent. */
    T m_7745_(ResourceLocation location);

    /** stream() */
    Stream<T> m_123024_();

    /** asLookup() */
    HolderGetter<T> m_255303_();

    /** getHolderOrThrow(key) */
    Holder<T> m_246971_(ResourceKey<T> key);
}
