// Stand-in for Minecraft's IntegerProperty (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();

    public IntegerProperty(String name, int min, int max) {
        super(name);
        // No range check here; Minecraft rejects a negative min, or a max not above min.
        for (int i = min; i <= max; i++) values.add(i);
    }

    @Override
    public Collection<Integer> getPossibleValues() {
        return values;
    }
}
