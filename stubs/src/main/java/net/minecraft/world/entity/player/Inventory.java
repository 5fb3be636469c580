// Stand-in for Minecraft's Inventory (the host): only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (0-8 the hotbar), then 4 armor (feet to head), then 1 offhand. */
public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, offhand);
    /** selected hotbar slot */
    int selected;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    ItemStack selectedItem() { return f_35974_.get(selected); }

    /** add(stack): merges into matching stacks, then empty main slots; shrinks the stack by what went in */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Minecraft's add first tops up the selected hotbar slot and then the offhand, and only
        // then the other main slots; this stub tops up the main slots from slot 0 and never fills
        // the offhand.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                if (moved > 0) {
                    slot.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
            }
        }
        return stack.m_41619_();
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    /** tick(): each stack's inventoryTick, its index within its compartment, selected where it is the selected index */
    public void m_36068_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, selected == i);
        }
    }

    @Override
    public int m_6643_() { return f_35974_.size() + armor.size() + offhand.size(); }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartment(i);
        return list == null ? ItemStack.f_41583_ : list.get(i[0]);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartment(i);
        if (list == null || list.get(i[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = list.get(i[0]).m_41620_(amount);
        if (list.get(i[0]).m_41619_()) list.set(i[0], ItemStack.f_41583_);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartment(i);
        if (list == null) return ItemStack.f_41583_;
        ItemStack old = list.get(i[0]);
        list.set(i[0], ItemStack.f_41583_);
        return old;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartment(i);
        if (list != null) list.set(i[0], stack);
    }

    /**
     * Only the owner counts here, while Minecraft's stillValid checks that the owner is not
     * removed and that the given player is within 8 blocks of it.
     */
    @Override
    public boolean m_6542_(Player player) { return player == f_35978_; }
}
