// Stand-in for Forge's EntityAttributeCreationEvent (the host): only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the attributes of the mod's living entity types, which Forge then keeps as the types' default attributes. */
public class EntityAttributeCreationEvent extends Event {
    private static final Map<EntityType<?>, AttributeSupplier> GIVEN = new HashMap<>();
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (attributes.containsKey(entity)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        attributes.put(entity, map);
        GIVEN.put(entity, map);
    }

    /** The attributes given to the type, or null (Forge's ForgeHooks.getAttributesView(), read by a new living entity). */
    public static AttributeSupplier given(EntityType<?> type) { return GIVEN.get(type); }
}
