// Stand-in for Minecraft's Enchantments (the host): only the members this mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    /** SHARPNESS */
    public static final Enchantment f_44977_ = new Enchantment();
    /** BLOCK_EFFICIENCY */
    public static final Enchantment f_44984_ = new Enchantment();
}
