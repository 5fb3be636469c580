// Stand-in for Forge's DeferredRegister (the host): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Entries named now and made later: register(bus) listens for the RegisterEvent of this registry
 * (RegisterEvent.postAll posts them), which makes every entry in order and adds it to the registry,
 * once: a later registry phase (another bus) leaves the entries as they are.
 */
public class DeferredRegister<T> {
    /** Registries that some DeferredRegister fills, in the order the registers were created. */
    static final Set<ResourceKey<? extends Registry<?>>> USED_KEYS = Collections.synchronizedSet(new LinkedHashSet<>());

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<RegistryObject<T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
        USED_KEYS.add(registryKey);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name), supplier);
        entries.add((RegistryObject<T>) obj);
        return obj;
    }

    public void register(IEventBus bus) {
        bus.register(new EventDispatcher());
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableList(entries); }

    public class EventDispatcher {
        @SubscribeEvent
        public void handleEvent(RegisterEvent event) {
            if (registered || !event.getRegistryKey().equals(registryKey)) return;
            registered = true;
            ForgeRegistry<T> registry = ForgeRegistry.of(registryKey);
            for (RegistryObject<T> obj : entries) registry.register(obj.getId(), obj.create());
        }
    }

    @Override
    public String toString() { return entries.toString(); }
}
