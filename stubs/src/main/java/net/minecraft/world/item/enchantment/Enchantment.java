// Stand-in for Minecraft's Enchantment (the host): only the members this mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
