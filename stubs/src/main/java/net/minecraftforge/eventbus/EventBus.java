// Stand-in for Forge's EventBus (the host): only the members this mod calls.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.jodah.typetools.TypeResolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * register(Object) takes an instance's non-static @SubscribeEvent methods, register(Class) a class's
 * static ones, each for its parameter's event type; a target already registered is not taken again.
 * addListener(Consumer) takes the lambda's event type as Forge does: TypeResolver reads it from the lambda.
 * A listener for GenericEvent<X> hears only those of generic type X. A canceled event reaches no further listener.
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, Class<?> type, Type genericType, Consumer<Object> call) {}

    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = new HashSet<>();

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // Methods with the wrong parameter count, a parameter that is not an Event, or the
            // wrong static-ness are skipped silently in this stub; Forge throws
            // IllegalArgumentException for each of these.
            if (sub == null || m.getParameterCount() != 1 || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (!Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            Type generic = null;
            if (m.getGenericParameterTypes()[0] instanceof ParameterizedType p && !(p.getActualTypeArguments()[0] instanceof WildcardType)) {
                generic = p.getActualTypeArguments()[0];
                if (generic instanceof ParameterizedType gp) generic = gp.getRawType();
            }
            listeners.add(new Listener(sub.priority(), m.getParameterTypes()[0], generic, e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error err) throw err;
            throw new RuntimeException(c);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Failed to resolve consumer event type: " + listener);
        listeners.add(new Listener(EventPriority.NORMAL, type, null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> order = new ArrayList<>(listeners);
        order.sort(Comparator.comparing(Listener::priority));
        for (Listener l : order) {
            // A canceled event stops before every later listener, including those marked
            // receiveCanceled, which Forge still calls.
            if (event.isCanceled()) break;
            if (l.type().isInstance(event) && genericMatches(l, event)) l.call().accept(event);
        }
        // The flag is returned as set; Forge returns true only for an event that is also
        // cancelable.
        return event.isCanceled();
    }

    private static boolean genericMatches(Listener l, Event event) {
        return l.genericType() == null || !(event instanceof GenericEvent<?> g) || l.genericType().equals(g.getGenericType());
    }
}
