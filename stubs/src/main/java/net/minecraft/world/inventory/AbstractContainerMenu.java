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

    /** removed(player): the menu was closed */
    public void m_6877_(Player player) {}

    /** broadcastChanges(): would send changed slots to the client */
    public void m_38946_() {}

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
