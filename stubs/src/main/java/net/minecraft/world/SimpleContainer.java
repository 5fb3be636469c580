// Stand-in for Minecraft's SimpleContainer (the host): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A container backed by a fixed list of stacks. */
public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return size; }

    @Override public boolean m_7983_() {
        for (ItemStack stack : items) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack taken = slot >= 0 && slot < size && amount > 0 ? items.get(slot).m_41620_(amount) : ItemStack.f_41583_;
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    @Override public ItemStack m_8016_(int slot) {
        ItemStack stack = items.get(slot);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * Marking the container changed does nothing in this stub, unlike Minecraft's SimpleContainer,
     * which notifies every listener registered on it.
     */
    @Override public void m_6596_() {}

    @Override public boolean m_6542_(Player player) { return true; }

    @Override public void m_6211_() {
        items.clear();
        m_6596_();
    }

    /** addItem(stack): merges into matching stacks, then empty slots; returns what did not fit */
    public ItemStack m_19173_(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack here = m_8020_(i);
            if (ItemStack.m_150942_(here, rest)) {
                int move = Math.min(rest.m_41613_(), Math.min(m_6893_(), here.m_41741_()) - here.m_41613_());
                if (move > 0) {
                    here.m_41769_(move);
                    rest.m_41774_(move);
                    m_6596_();
                }
            }
        }
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (m_8020_(i).m_41619_()) m_6836_(i, rest.m_41620_(Math.min(m_6893_(), rest.m_41741_())));
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    /** removeItemType(item, amount): takes up to that many of the item from the slots, last slot first; returns them */
    public ItemStack m_19170_(Item item, int amount) {
        ItemStack taken = new ItemStack(item, 0);
        for (int i = size - 1; i >= 0 && taken.m_41613_() < amount; i--) {
            ItemStack here = m_8020_(i);
            if (here.m_150930_(item)) {
                int move = Math.min(here.m_41613_(), amount - taken.m_41613_());
                here.m_41774_(move);
                taken.m_41769_(move);
                if (here.m_41619_()) m_6836_(i, ItemStack.f_41583_);
            }
        }
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    /** canAddItem(stack) */
    public boolean m_19183_(ItemStack stack) {
        for (ItemStack here : items) {
            if (here.m_41619_()) return true;
            if (ItemStack.m_150942_(here, stack) && here.m_41613_() < here.m_41741_()) return true;
        }
        return false;
    }
}
