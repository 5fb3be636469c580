/*
 * Runs a loom-style menu with two input slots, five output slots and 36 player inventory slots, 43
 * in all, with the outputs rebuilt from the inputs. Any change to the input container calls
 * m_6199_, which fills each output slot with one painting block from the registrar list. The
 * painting is picked by scrollOffset plus the slot's position, and the stack holds as many as both
 * inputs allow. Taking an output shrinks both inputs by the amount taken and rebuilds the outputs.
 * Button clicks move scrollOffset, which a DataSlot keeps synced.
 */
package com.ixmevex.ccm.blocks;

import com.ixmevex.ccm.registers.MenuRegistry;
import com.ixmevex.ccm.registers.MuseumPaintingRegistrar;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

/**
 * Logic for the Painting Loom GUI:
 * - Slot 0 holds Carpets
 * - Slot 1 holds Gold Nuggets
 * - A scrollable area of 5 visible slots holds the crafted output.
 */
public class PaintingLoomMenu extends AbstractContainerMenu {
    private static final int INPUT_CARPET_SLOT = 0;
    private static final int INPUT_NUGGET_SLOT = 1;
    private static final int OUTPUT_SLOT_START = 2;
    public static final int VISIBLE_SLOTS = 5;

    /**
     * Overriding the change hook so that it calls m_6199_ makes every edit to the inputs rebuild
     * the output slots.
     */
    private final Container inputContainer = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            PaintingLoomMenu.this.m_6199_(this);
        }
    };
    private final Container outputContainer = new SimpleContainer(VISIBLE_SLOTS);
    /**
     * The order of this list sets painting indices: output slot i shows entry scrollOffset + i.
     */
    private final List<RegistryObject<Block>> paintingOptions = MuseumPaintingRegistrar.getAllPaintingBlocks();
    private int scrollOffset = 0;

    public PaintingLoomMenu(int containerId, Inventory playerInventory) {
        super(MenuRegistry.PAINTING_LOOM_MENU.get(), containerId);

        // Keep the scroll offset in sync with the client via a DataSlot
        this.m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return scrollOffset;
            }

            @Override
            public void m_6422_(int value) {
                scrollOffset = value;
            }
        });

        // Input Slots
        this.m_38897_(new Slot(inputContainer, INPUT_CARPET_SLOT, 20, 33) {
            @Override
            public boolean m_5857_(@NotNull ItemStack pStack) {
                // Only the item tested here may be placed in the carpet slot; the nugget slot
                // below applies the same kind of filter with its own item.
                return pStack.m_150930_(Items.f_42487_);
            }
        });
        this.m_38897_(new Slot(inputContainer, INPUT_NUGGET_SLOT, 20, 63) {
            @Override
            public boolean m_5857_(@NotNull ItemStack pStack) {
                return pStack.m_150930_(Items.f_42417_);
            }
        });

        // Output Slots
        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            // Output slots sit in one row at x = 70, 90, 110, 130, 150, and they take menu indices
            // 2 to 6.
            this.m_38897_(new Slot(outputContainer, i, 70 + i * 20, 33) {
                @Override
                public boolean m_5857_(@NotNull ItemStack pStack) {
                    // Outputs can only be taken, never inserted, so players cannot put items into
                    // the output container.
                    return false;
                }

                @Override
                public boolean m_8010_(@NotNull Player pPlayer) {
                    return !m_7993_().m_41619_();
                }

                @Override
                public void m_142406_(@NotNull Player pPlayer, @NotNull ItemStack pStack) {
                    // Each painting taken costs one of each input; taking 3 removes 3 carpets and
                    // 3 nuggets, then m_6199_ recomputes the smaller remaining count.
                    int taken = pStack.m_41613_();
                    if (taken > 0) {
                        PaintingLoomMenu.this.inputContainer.m_7407_(INPUT_CARPET_SLOT, taken);
                        PaintingLoomMenu.this.inputContainer.m_7407_(INPUT_NUGGET_SLOT, taken);
                        PaintingLoomMenu.this.m_6199_(PaintingLoomMenu.this.inputContainer);
                    }
                    super.m_142406_(pPlayer, pStack);
                }
            });
        }

        // Player Inventory
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Container indices 9 to 35 are the three main rows, which become menu slots 7 to
                // 33; the hotbar below uses indices 0 to 8 as menu slots 34 to 42.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }

        // Fills the outputs once at construction, in case the inputs already hold items.
        this.m_6199_(inputContainer);
    }

    @Override
    public void m_6199_(@NotNull Container pContainer) {
        ItemStack carpetStack = this.inputContainer.m_8020_(INPUT_CARPET_SLOT);
        ItemStack nuggetStack = this.inputContainer.m_8020_(INPUT_NUGGET_SLOT);

        // The output count is limited by the scarcer input; for example, 10 carpets and 3 nuggets
        // give 3, and an empty slot gives 0, which clears every output.
        int maxCraftable = Math.min(carpetStack.m_41613_(), nuggetStack.m_41613_());

        // For each visible slot, offset by scroll position to find the right painting
        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            // With scrollOffset 2, slot 4 shows painting 6. Indices past the end of the list leave
            // that slot empty.
            int paintingIndex = scrollOffset + i;

            if (maxCraftable > 0 && paintingIndex < paintingOptions.size()) {
                // Caps the stack at 64 even if both inputs hold more.
                int outputStackSize = Math.min(maxCraftable, 64);
                this.outputContainer.m_6836_(i, new ItemStack(paintingOptions.get(paintingIndex).get(), outputStackSize));
            } else {
                this.outputContainer.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // Handles scroll button input from the client.
    // Button ID = scroll direction: 0 = up, 1 = down.
    @Override
    public boolean m_6366_(@NotNull Player pPlayer, int pId) {
        // With 12 paintings the largest offset is 7, so the last five paintings fill the row;
        // fewer than 5 paintings give 0.
        int maxOffset = getMaxScrollOffset();

        if (pId == 0 && scrollOffset > 0) {
            scrollOffset--;
        } else if (pId == 1 && scrollOffset < maxOffset) {
            scrollOffset++;
        } else {
            // An unknown id, or scrolling past either end, returns false and leaves the outputs
            // unchanged.
            return false;
        }

        m_6199_(inputContainer);
        return true;
    }

    // Returns the current scroll position (synced to client via DataSlot)
    public int getScrollOffset() {
        return scrollOffset;
    }

    // Returns the maximum allowed scroll offset
    public int getMaxScrollOffset() {
        return Math.max(0, paintingOptions.size() - VISIBLE_SLOTS);
    }

    // Logic for Shift-Clicking items
    // Loom slots -> Player Inventory
    // Player Inventory -> Input Slots (Carpet/Nugget)
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player pPlayer, int pIndex) {
        ItemStack copyOfSourceStack = ItemStack.f_41583_;
        Slot sourceSlot = this.f_38839_.get(pIndex);

        if (sourceSlot != null && sourceSlot.m_6657_()) {
            ItemStack sourceStack = sourceSlot.m_7993_();
            copyOfSourceStack = sourceStack.m_41777_();

            // 7 is the two input slots plus the five output slots, so 7 up to 43 covers all player
            // slots.
            int playerInvStart = 7;
            int playerInvEnd = playerInvStart + 36;

            if (pIndex < playerInvStart) {
                // Moving items OUT of the Loom
                boolean isOutputSlot = pIndex >= OUTPUT_SLOT_START;
                int beforeCount = sourceStack.m_41613_();

                // Passing true fills the player range from its last slot backwards.
                if (!this.m_38903_(sourceStack, playerInvStart, playerInvEnd, true)) {
                    return ItemStack.f_41583_;
                }

                // moveItemStackTo shrinks sourceStack by however many it actually moved.
                // Report only that amount to onTake so resources aren't consumed for items that stay in the Loom.
                if (isOutputSlot) {
                    // If an output holds 10 but only 4 fit in the inventory, movedCount is 4;
                    // m_142406_ consumes 4 of each input, and the returned copy is reduced to 4.
                    int movedCount = beforeCount - sourceStack.m_41613_();
                    if (movedCount <= 0) {
                        return ItemStack.f_41583_;
                    }
                    ItemStack stackForOnTake = copyOfSourceStack.m_41777_();
                    stackForOnTake.m_41764_(movedCount);
                    sourceSlot.m_142406_(pPlayer, stackForOnTake);
                    copyOfSourceStack.m_41764_(movedCount);
                }
            } else {
                // Moving items INTO the Loom
                if (sourceStack.m_150930_(Items.f_42487_)) {
                    if (!this.m_38903_(sourceStack, INPUT_CARPET_SLOT, INPUT_CARPET_SLOT + 1, false)) {
                        return ItemStack.f_41583_;
                    }
                } else if (sourceStack.m_150930_(Items.f_42417_)) {
                    if (!this.m_38903_(sourceStack, INPUT_NUGGET_SLOT, INPUT_NUGGET_SLOT + 1, false)) {
                        return ItemStack.f_41583_;
                    }
                } else {
                    return ItemStack.f_41583_;
                }
            }

            // An emptied source slot is set to f_41583_; otherwise it is told its stack changed.
            if (sourceStack.m_41619_()) {
                sourceSlot.m_5852_(ItemStack.f_41583_);
            } else {
                sourceSlot.m_6654_();
            }
        }

        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(@NotNull Player pPlayer) {
        // The menu reports itself usable by every player at all times.
        return true;
    }

    @Override
    public void m_6877_(@NotNull Player pPlayer) {
        super.m_6877_(pPlayer);
        // After the base close handling, passes the input container and the closing player to
        // m_150411_. The outputs are not passed, because they are only derived from the inputs.
        this.m_150411_(pPlayer, this.inputContainer);
    }
}
