// Stand-in for Minecraft's Rarity (the host): only the members this mod calls.
package net.minecraft.world.item;

/**
 * Carries no text colour, unlike Minecraft's Rarity.
 */
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
