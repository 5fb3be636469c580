// Stand-in for Minecraft's MobEffect (the host): only the members this mod calls.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

public class MobEffect {
    private static final Map<Integer, MobEffect> BY_ID = new HashMap<>();

    private final int id;
    private final String name;

    public MobEffect(int id, String name) {
        this.id = id;
        this.name = name;
        BY_ID.put(id, this);
    }

    int id() { return id; }

    static MobEffect byId(int id) { return BY_ID.get(id); }

    @Override
    public String toString() { return "effect.minecraft." + name; }
}
