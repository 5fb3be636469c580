/*
 * Menu for the carpet loom: a carpet and nuggets in two input slots become any registered carpet,
 * shown in five scrollable output slots. Every input change, take and scroll re-runs the
 * slotsChanged override, which refills each visible output from the input counts and scrollOffset.
 * Taking from an output charges one carpet and one nugget per item. The scroll offset is held in a
 * data slot so the client screen can read it, while clickMenuButton changes it.
 */
package com.ixmevex.ccm.blocks;

import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.MenuRegistry;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class CarpetLoomMenu extends AbstractContainerMenu {
    /**
     * Slot indices follow the order the constructor adds them: 0 input carpet, 1 nugget, 2 to 6
     * outputs, 7 to 33 main inventory and 34 to 42 hotbar; quickMoveStack relies on this order.
     */
    private static final int INPUT_CARPET_SLOT = 0;
    private static final int INPUT_NUGGET_SLOT = 1;
    private static final int OUTPUT_SLOT_START = 2;
    public static final int VISIBLE_SLOTS = 5;

    /**
     * Overriding setChanged makes any change to the inputs, including ones made by slot clicks,
     * refresh the outputs straight away.
     */
    private final Container inputContainer = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            CarpetLoomMenu.this.m_6199_(this);
        }
    };
    /**
     * Holds only previews derived from the inputs, so it is rebuilt rather than kept, and nothing
     * in it is returned to the player on close.
     */
    private final Container outputContainer = new SimpleContainer(VISIBLE_SLOTS);
    private final List<RegistryObject<Block>> carpetOptions;
    /**
     * Index into carpetOptions of the carpet in the first output slot, kept between 0 and
     * getMaxScrollOffset() by clickMenuButton.
     */
    private int scrollOffset = 0;

    public CarpetLoomMenu(int containerId, Inventory playerInventory) {
        super((MenuType) MenuRegistry.CARPET_LOOM_MENU.get(), containerId);
        this.carpetOptions = BlockRegistrar.getAllCarpets();

        // Syncs scrollOffset to the client so the screen can enable or disable its scroll buttons.
        m_38895_(new DataSlot() {
            @Override public int m_6501_() { return scrollOffset; }
            @Override public void m_6422_(int value) { scrollOffset = value; }
        });

        m_38897_(new Slot(inputContainer, INPUT_CARPET_SLOT, 20, 33) {
            @Override
            public boolean m_5857_(@NotNull ItemStack stack) {
                return stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof CarpetBlock;
            }
        });

        m_38897_(new Slot(inputContainer, INPUT_NUGGET_SLOT, 20, 63) {
            @Override
            public boolean m_5857_(@NotNull ItemStack stack) {
                return stack.m_150930_(Items.f_42587_);
            }
        });

        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            // Output slots sit 20 pixels apart from x 70; nothing can be placed in them, and they
            // can be picked up only while they show a result.
            m_38897_(new Slot(outputContainer, i, 70 + i * 20, 33) {
                @Override
                public boolean m_5857_(@NotNull ItemStack stack) {
                    return false;
                }

                @Override
                public boolean m_8010_(@NotNull Player player) {
                    return !m_7993_().m_41619_();
                }

                @Override
                public void m_142406_(@NotNull Player player, @NotNull ItemStack stack) {
                    // Each crafted carpet consumes one input carpet and one nugget
                    int amount = stack.m_41613_();
                    if (amount > 0) {
                        inputContainer.m_7407_(INPUT_CARPET_SLOT, amount);
                        inputContainer.m_7407_(INPUT_NUGGET_SLOT, amount);
                        // Recomputes the outputs from the reduced inputs: with 5 carpets and 3
                        // nuggets, taking 2 leaves 3 and 1, so every output slot then shows 1.
                        CarpetLoomMenu.this.m_6199_(inputContainer);
                    }
                    super.m_142406_(player, stack);
                }
            });
        }

        int playerInvStartY = 84;
        int hotbarY = 142;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9 to 35 are the three main rows and 0 to 8 the hotbar, laid
                // out 18 pixels apart.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, playerInvStartY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, hotbarY));
        }

        // Fills the outputs once at open; with empty inputs this clears them all.
        m_6199_(inputContainer);
    }

    @Override
    public void m_6199_(@NotNull Container container) {
        int carpetCount = inputContainer.m_8020_(INPUT_CARPET_SLOT).m_41613_();
        int nuggetCount = inputContainer.m_8020_(INPUT_NUGGET_SLOT).m_41613_();
        int craftable = Math.min(carpetCount, nuggetCount);

        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            int carpetIndex = scrollOffset + i;
            if (craftable > 0 && carpetIndex < carpetOptions.size()) {
                // Capped at 64 even when both inputs hold more.
                int count = Math.min(craftable, 64);
                outputContainer.m_6836_(i, new ItemStack((ItemLike) carpetOptions.get(carpetIndex).get(), count));
            } else {
                outputContainer.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public boolean m_6366_(@NotNull Player player, int id) {
        int max = getMaxScrollOffset();
        if (id == 0 && scrollOffset > 0) {
            scrollOffset--;
        } else if (id == 1 && scrollOffset < max) {
            scrollOffset++;
        } else {
            return false;
        }
        m_6199_(inputContainer);
        return true;
    }

    public int getScrollOffset() { return scrollOffset; }

    /**
     * Zero when there are five or fewer carpet options, so no scrolling is possible.
     */
    public int getMaxScrollOffset() { return Math.max(0, carpetOptions.size() - VISIBLE_SLOTS); }

    @Override
    @NotNull
    public ItemStack m_7648_(@NotNull Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = (Slot) f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return result;
        }
        ItemStack stackInSlot = slot.m_7993_();
        result = stackInSlot.m_41777_();

        int playerInvStart = OUTPUT_SLOT_START + 5;
        int playerInvEnd = playerInvStart + 36;

        if (index < playerInvStart) {
            boolean isOutputSlot = index >= OUTPUT_SLOT_START;
            int beforeCount = stackInSlot.m_41613_();
            // moveItemStackTo shrinks stackInSlot by what it placed and returns false when nothing
            // fit.
            if (!m_38903_(stackInSlot, playerInvStart, playerInvEnd, true)) return ItemStack.f_41583_;
            if (isOutputSlot) {
                // Only the amount actually moved is charged against the inputs
                int moved = beforeCount - stackInSlot.m_41613_();
                // Example: an output showing 5 with room for only 3 moves 3, charges 3 of each
                // input through onTake, and reports a stack of 3 as moved.
                if (moved <= 0) return ItemStack.f_41583_;
                ItemStack taken = result.m_41777_();
                taken.m_41764_(moved);
                slot.m_142406_(player, taken);
                result.m_41764_(moved);
            }
        } else {
            if (stackInSlot.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof CarpetBlock) {
                if (!m_38903_(stackInSlot, INPUT_CARPET_SLOT, INPUT_CARPET_SLOT + 1, false)) return ItemStack.f_41583_;
            } else if (stackInSlot.m_150930_(Items.f_42587_)) {
                if (!m_38903_(stackInSlot, INPUT_NUGGET_SLOT, INPUT_NUGGET_SLOT + 1, false)) return ItemStack.f_41583_;
            } else {
                return ItemStack.f_41583_;
            }
        }

        // Clears an emptied slot or marks a partly moved one as changed.
        if (stackInSlot.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return result;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) { return true; }

    @Override
    public void m_6877_(@NotNull Player player) {
        // Returns what is left in the input slots to the player on close; outputs are not returned
        // because they were never paid for.
        super.m_6877_(player);
        m_150411_(player, inputContainer);
    }
}
