// Stand-in for Minecraft's ResourceManager (the host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface ResourceManager {
    /** getResource(location) */
    Optional<Resource> m_213713_(ResourceLocation location);

    /** listResources(path, filter): the files under path in every namespace, by location. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
