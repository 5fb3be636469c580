// Stand-in for Forge's FMLJavaModLoadingContext (the host): only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** Made by the start around the mod's event bus. */
public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public IEventBus getModEventBus() { return modEventBus; }

    /** No config file is read or written here: the spec's values answer their defaults. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {}
}
