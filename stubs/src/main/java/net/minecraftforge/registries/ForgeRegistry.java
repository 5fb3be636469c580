// Stand-in for Forge's ForgeRegistry (the host): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/** Serves both ForgeRegistries (IForgeRegistry) and BuiltInRegistries / RegistryAccess (Registry). */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> ALL = new ConcurrentHashMap<>();

    private final ResourceKey<Registry<V>> registryKey;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The registry of that key (made empty on first use). */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    /** Adds an entry; a name can be taken once. */
    public synchronized void register(ResourceLocation name, V value) {
        // Only the name is checked here, so the same value registered under a second name just
        // moves its reverse mapping to that name, while Forge's registry also rejects an object
        // registered twice.
        if (byName.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + registryKey);
        byName.put(name, value);
        byValue.put(value, name);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return registryKey; }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public V getValue(ResourceLocation key) { return byName.get(key); }

    @Override
    public boolean containsKey(ResourceLocation key) { return byName.containsKey(key); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byName.values()); }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> entries = new LinkedHashSet<>();
        byName.forEach((name, value) -> entries.add(Map.entry(ResourceKey.m_135785_(registryKey, name), value)));
        return entries;
    }

    @Override
    public ResourceLocation m_7981_(V value) { return getKey(value); }

    @Override
    public V m_7745_(ResourceLocation location) { return getValue(location); }

    @Override
    public Stream<V> m_123024_() { return byName.values().stream(); }

    @Override
    public HolderGetter<V> m_255303_() { return this; }

    @Override
    public Holder<V> m_246971_(ResourceKey<V> key) { return new Holder.Reference<>(key, byName.get(key.m_135782_())); }

    @Override
    public String toString() { return "Registry[" + registryKey.m_135782_() + "]"; }
}
