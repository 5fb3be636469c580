// Stand-in for Forge's ClientPlayerNetworkEvent (the host): the client's own side of joining and leaving a server.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {

    /** Posted on the client as it leaves the server, before the server sees the player go. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
