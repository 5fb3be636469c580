// Stand-in for Minecraft's EntityDataAccessor (the host): only the members this mod calls.
package net.minecraft.network.syncher;

/** The id and kind of one synched entity field. */
public final class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() { return "<entity data: " + id + " " + serializer + ">"; }
}
