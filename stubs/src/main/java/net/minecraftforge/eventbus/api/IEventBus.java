// Stand-in for Forge's IEventBus (the host): only the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** The working bus is net.minecraftforge.eventbus.EventBus. */
public interface IEventBus {

    /** An instance: its non-static @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Delivers the event to every matching listener in priority order; true when it ends canceled. */
    boolean post(Event event);
}
