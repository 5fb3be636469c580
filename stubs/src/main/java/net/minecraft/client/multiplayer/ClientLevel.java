// Stand-in for Minecraft's ClientLevel (the host): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's copy of a level. In a single-player game it shows the integrated server's world: its blocks,
 * block entities, entities and clock are those of the server's level of the same dimension (none: its own).
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /**
     * Minecraft's client level keeps its own copy, updated by packets.
     */
    @Override
    protected Level world() {
        ServerLevel server = ServerLifecycleHooks.currentServer == null ? null : ServerLifecycleHooks.currentServer.m_129880_(m_46472_());
        return server == null ? this : server;
    }
}
