// Stand-in for Forge's ServerLifecycleHooks (the host): only the members this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ServerLifecycleHooks {
    /** Set by the start when its server starts. */
    public static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Called by the start as the server is about to start: the SERVER configs load from the world's serverconfig/. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        // Unlike Forge's hook, this leaves currentServer unset.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, server.worldDirectory.toPath().resolve("serverconfig"));
    }
}
