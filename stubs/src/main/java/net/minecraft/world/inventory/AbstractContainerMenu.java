// Stand-in for Minecraft's AbstractContainerMenu (the host): only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The server/client model behind a container screen: its slots and its tracked ints. */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    @Nullable private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType(): the client builds its screen for this type (the start, as Forge's client does) */
    public MenuType<?> m_6772_() { return menuType; }

    /** addSlot(slot) */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** addDataSlot(dataSlot) */
    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    /** quickMoveStack(player, index): shift-click */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid(player) */
    public abstract boolean m_6875_(Player player);

    /** slotsChanged(container) */
    public void m_6199_(Container container) { m_38946_(); }

    /** clickMenuButton(player, id) */
    public boolean m_6366_(Player player, int id) { return false; }

    /** removed(player): the menu was closed; a stack still carried goes back to the player */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    /** getCarried(): the stack on the cursor */
    public ItemStack m_142621_() { return carried; }

    /**
     * clicked(slot, button, type, player), the left button: a shift-click moves the slot's stack over (quickMoveStack,
     * while it moves the same item); a click picks the slot's stack up, puts the carried one down (or as much of it
     * as fits on a stack of the same item), or swaps the two.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
            return;
        }
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                slot.m_5852_(carried.m_41620_(Math.min(carried.m_41613_(), slot.maxStackSize(carried))));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                carried = slot.container.m_7407_(slot.getSlotIndex(), inSlot.m_41613_());
                slot.m_142406_(player, carried);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    int move = Math.min(carried.m_41613_(), slot.maxStackSize(carried) - inSlot.m_41613_());
                    inSlot.m_41769_(move);
                    carried.m_41774_(move);
                } else if (carried.m_41613_() <= slot.maxStackSize(carried)) {
                    ItemStack put = carried;
                    carried = inSlot;
                    slot.m_5852_(put);
                }
            }
        }
        slot.m_6654_();
    }

    /** broadcastChanges(): would send changed slots to the client */
    public void m_38946_() {}

    /**
     * What the game's sync sends the client: its copy of this menu takes each data slot's value, each slot's stack
     * that differs, and the carried stack.
     */
    public void syncTo(AbstractContainerMenu copy) {
        for (int i = 0; i < dataSlots.size() && i < copy.dataSlots.size(); i++) copy.dataSlots.get(i).m_6422_(dataSlots.get(i).m_6501_());
        for (int i = 0; i < f_38839_.size() && i < copy.f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(now, copy.f_38839_.get(i).m_7993_())) copy.f_38839_.get(i).m_5852_(now.m_41777_());
        }
        copy.carried = carried.m_41777_();
    }

    /** clearContainer(player, container): gives the container's items back to the player */
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (stack.m_41619_()) continue;
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /**
     * moveItemStackTo(stack, start, end, reverse): moves the stack into slots [start, end),
     * first topping up matching stacks, then into the first empty slot that accepts it.
     * Returns whether anything moved; the stack's count is reduced by what moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.m_7993_();
                if (here.m_41619_() || !ItemStack.m_150942_(stack, here)) continue;
                int max = slot.maxStackSize(here);
                int move = Math.min(stack.m_41613_(), max - here.m_41613_());
                if (move > 0) {
                    here.m_41769_(move);
                    stack.m_41774_(move);
                    slot.m_6654_();
                    moved = true;
                }
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
            int move = Math.min(stack.m_41613_(), slot.maxStackSize(stack));
            slot.m_5852_(stack.m_41620_(move));
            moved = true;
            break;
        }
        return moved;
    }
}
