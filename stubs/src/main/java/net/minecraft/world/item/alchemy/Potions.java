// Stand-in for Minecraft's Potions (the host): only the members this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

/** Vanilla potion kinds, by "minecraft:<name>" (the SRG field name where the mod does not show which it is). */
public class Potions {
    private static final Map<String, Potion> BY_NAME = new LinkedHashMap<>();

    /** EMPTY: what a stack without a potion holds */
    static final Potion EMPTY = register("empty");
    public static final Potion f_43581_ = register("f_43581_");
    /** WATER */
    public static final Potion f_43599_ = register("water");
    public static final Potion f_43623_ = register("f_43623_");

    private static Potion register(String name) {
        Potion potion = new Potion("minecraft:" + name);
        BY_NAME.put(potion.name, potion);
        return potion;
    }

    /** The potion of a name, or EMPTY. */
    static Potion byName(String name) { return BY_NAME.getOrDefault(name.contains(":") ? name : "minecraft:" + name, EMPTY); }
}
