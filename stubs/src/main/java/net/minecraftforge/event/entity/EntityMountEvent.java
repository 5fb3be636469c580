// Stand-in for Forge's EntityMountEvent (the host): only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** The entity is the one mounting (or dismounting). */
public class EntityMountEvent extends EntityEvent {
    private final Entity entityBeingMounted;
    private final boolean isMounting;

    public EntityMountEvent(Entity entityMounting, Entity entityBeingMounted, boolean isMounting) {
        super(entityMounting);
        this.entityBeingMounted = entityBeingMounted;
        this.isMounting = isMounting;
    }

    public Entity getEntityMounting() { return getEntity(); }

    public Entity getEntityBeingMounted() { return entityBeingMounted; }

    public boolean isDismounting() { return !isMounting; }
}
