// Stand-in for Forge's GenericEvent (the host): only the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** A listener declared for GenericEventType<X> hears only the events whose generic type is X. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) { this.type = type; }

    public Type getGenericType() { return type; }
}
