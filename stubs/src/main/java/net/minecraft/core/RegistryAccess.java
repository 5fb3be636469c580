// Stand-in for Minecraft's RegistryAccess (the host): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistry;

/** The game's registries, looked up by their key (one shared set in this process). */
public class RegistryAccess {
    /** registryOrThrow(key) */
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked")
        Registry<E> registry = (Registry<E>) ForgeRegistry.of((ResourceKey) key);
        return registry;
    }
}
