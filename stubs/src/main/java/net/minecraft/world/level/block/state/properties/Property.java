// Stand-in for Minecraft's Property (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    /** getName() */
    public String m_61708_() {
        return name;
    }

    /** The values a state may hold for this property; the first is the default. */
    public abstract Collection<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
