// Stand-in for Forge's MinecraftForge (the host): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's (FORGE) bus. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
