// Stand-in for Minecraft's SynchedEntityData (the host): only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/** An entity's synched fields: defined with a default, then read and set (no network here). */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId(Class, EntityDataSerializer): ids count on from the superclasses' */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, c -> {
            for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass())
                if (NEXT_ID.containsKey(s)) return NEXT_ID.get(s);
            return 0;
        });
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define(accessor, default) */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key);
        values.put(key, value);
    }

    /** get(accessor) */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown entity data key " + key);
        return (T) values.get(key);
    }

    /** set(accessor, value): tells the entity when the value changed */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown entity data key " + key);
        if (!Objects.equals(values.put(key, value), value)) entity.m_7350_(key);
    }
}
