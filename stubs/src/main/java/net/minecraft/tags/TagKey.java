// Stand-in for Minecraft's TagKey (the host): only the members this mod calls.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * A named tag of one registry. What a tag holds is the game's data (its data packs list members by name); here
 * BlockTags and ItemTags list the vanilla members among the blocks and items the stand-ins register.
 */
public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create(registry, location) */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** The tag, holding the "minecraft:" entries of those names. */
    static <T> TagKey<T> holding(TagKey<T> tag, String... names) {
        Set<ResourceLocation> members = new HashSet<>();
        for (String name : names) members.add(new ResourceLocation("minecraft", name));
        MEMBERS.put(tag, members);
        return tag;
    }

    /** Whether the registry entry is one of the tag's members. */
    public boolean contains(T value) {
        return MEMBERS.getOrDefault(this, Set.of()).contains(ForgeRegistry.of(registry).getKey(value));
    }

    /** The tag's members, in registry order. */
    public List<T> members() {
        return ForgeRegistry.of(registry).m_123024_().filter(this::contains).toList();
    }

    @Override
    public boolean equals(Object o) { return o instanceof TagKey<?> t && t.registry == registry && t.location.equals(location); }

    @Override
    public int hashCode() { return Objects.hash(registry, location); }

    @Override
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
