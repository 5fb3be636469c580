// Stand-in for Minecraft's EnchantmentHelper (the host): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** getItemEnchantmentLevel(enchantment, stack): no stack carries enchantments here */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) { return 0; }
}
