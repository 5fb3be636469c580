// Stand-in for Forge's RegisterEvent (the host): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The registry phase, one event per registry. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Posts the registry phase on the mod bus: blocks, then items, then every other registry the mod fills. */
    public static void postAll(IEventBus modBus) {
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>();
        order.add(Registries.f_256747_);
        order.add(Registries.f_256913_);
        synchronized (DeferredRegister.USED_KEYS) {
            order.addAll(DeferredRegister.USED_KEYS);
        }
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(order);
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
    }
}
