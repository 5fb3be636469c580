// Stand-in for Minecraft's Potion (the host): only the members this mod calls.
package net.minecraft.world.item.alchemy;

/** A potion kind, known by its registry name. */
public class Potion {
    /**
     * Only a name here. Minecraft's Potion also holds its effects.
     */
    final String name;

    Potion(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
