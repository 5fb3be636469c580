// Stand-in for Minecraft's Slot (the host): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view on one index of a container. */
public class Slot {
    final Container container;
    private final int slot;
    private final int x;
    private final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** mayPlace(stack) */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** mayPickup(player) */
    public boolean m_8010_(Player player) { return true; }

    /** getItem() */
    public ItemStack m_7993_() { return container.m_8020_(slot); }

    /** hasItem() */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    /** set(stack) */
    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged() */
    public void m_6654_() { container.m_6596_(); }

    /** onTake(player, stack) */
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }

    /** Forge: getSlotIndex(): the index in the container */
    public int getSlotIndex() { return slot; }

    /** The most this slot holds of a stack. */
    int maxStackSize(ItemStack stack) { return Math.min(container.m_6893_(), stack.m_41741_()); }
}
