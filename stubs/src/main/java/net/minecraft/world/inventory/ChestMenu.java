// Stand-in for Minecraft's ChestMenu (the host): the menu a chest opens (no line of the mod names it; ChestBlock's use opens it).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The chest's rows of slots, then the player's inventory (three rows, then the hotbar). */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        int top = (rows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + top));
        }
        for (int col = 0; col < 9; col++) m_38897_(new Slot(playerInventory, col, 8 + col * 18, 161 + top));
    }

    /** threeRows(containerId, playerInventory): the client's copy, over an empty container that the server's fills */
    public static ChestMenu threeRows(int containerId, Inventory playerInventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, new SimpleContainer(27), 3);
    }

    /** threeRows(containerId, playerInventory, container): the server's, over the chest's own slots */
    public static ChestMenu threeRows(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, container, 3);
    }

    /** quickMoveStack(player, index): from the chest into the inventory (from its end), or from the inventory into the chest */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        int chestEnd = containerRows * 9;
        boolean moved = index < chestEnd ? m_38903_(stack, chestEnd, f_38839_.size(), true) : m_38903_(stack, 0, chestEnd, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return before;
    }

    /** stillValid(player) */
    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }
}
