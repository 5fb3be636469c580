// Stand-in for Minecraft's EnumProperty (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    @SafeVarargs
    public EnumProperty(String name, T... values) {
        super(name);
        this.values = List.of(values);
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }
}
