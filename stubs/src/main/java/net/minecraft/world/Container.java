// Stand-in for Minecraft's Container (the host): only the members this mod calls.
package net.minecraft.world;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A fixed row of item slots. Defaults are neutral (no slots); real containers override them. */
public interface Container {
    /** getContainerSize() */
    default int m_6643_() { return 0; }
    /** isEmpty() */
    default boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }
    /** getItem(slot) */
    default ItemStack m_8020_(int slot) { return ItemStack.f_41583_; }
    /** removeItem(slot, amount) */
    default ItemStack m_7407_(int slot, int amount) { return ItemStack.f_41583_; }
    /** removeItemNoUpdate(slot) */
    default ItemStack m_8016_(int slot) { return ItemStack.f_41583_; }
    /** setItem(slot, stack) */
    default void m_6836_(int slot, ItemStack stack) {}
    /** getMaxStackSize() */
    default int m_6893_() { return 64; }
    /** setChanged() */
    default void m_6596_() {}
    /** stillValid(player) */
    default boolean m_6542_(Player player) { return true; }
    /** clearContent() */
    default void m_6211_() {}
    /** hasAnyOf(items) */
    default boolean m_18949_(Set<Item> items) { return m_216874_(s -> !s.m_41619_() && items.contains(s.m_41720_())); }
    /** hasAnyMatching(predicate) */
    default boolean m_216874_(Predicate<ItemStack> predicate) {
        for (int i = 0; i < m_6643_(); i++) if (predicate.test(m_8020_(i))) return true;
        return false;
    }
}
