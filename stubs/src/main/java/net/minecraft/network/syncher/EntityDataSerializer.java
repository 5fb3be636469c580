// Stand-in for Minecraft's EntityDataSerializer (the host): only the members this mod calls.
package net.minecraft.network.syncher;

/** The kind of value a synched entity field holds. */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) { this.name = name; }

    @Override
    public String toString() { return "EntityDataSerializer[" + name + "]"; }
}
