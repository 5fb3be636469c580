// Stand-in for Minecraft's BooleanProperty (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name);
    }

    @Override
    public Collection<Boolean> getPossibleValues() {
        return List.of(false, true);
    }
}
