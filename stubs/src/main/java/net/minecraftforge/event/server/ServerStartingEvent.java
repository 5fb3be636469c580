// Stand-in for Forge's ServerStartingEvent (the host): only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
}
