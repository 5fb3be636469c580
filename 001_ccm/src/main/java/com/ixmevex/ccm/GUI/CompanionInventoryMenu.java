/*
 * Builds the container menu that lets a player see and edit a companion's several inventories next
 * to their own. The first constructor adds slots in a fixed order: 27 main, 5 order, 4 armor, 2
 * hand, one food, one water, then the player's 36. It records each block's index range in final
 * fields. The quick-move override uses those ranges to route a stack between companion and player.
 * The sync override copies the hand and armor containers onto the companion's equipment each time
 * it runs. The buffer constructor rebuilds the menu from an entity id read from the packet.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;

import org.jetbrains.annotations.NotNull;

/**
 * A slot's menu index is its position in registration order, so the range fields stay correct only
 * while the constructor adds slots in exactly this sequence.
 */
public class CompanionInventoryMenu extends AbstractContainerMenu {
    private final CompanionPlayer companion;

    /**
     * Start values are inclusive and end values exclusive: MAIN is 0 to 27, SCROLL 27 to 32, ARMOR
     * 32 to 36, HAND 36 to 38, FOOD is 38, WATER is 39, and the player range is 40 to 76.
     */
    private final int MAIN_START, MAIN_END;
    private final int ARMOR_START, ARMOR_END;
    private final int HAND_START, HAND_END;
    private final int SCROLL_START, SCROLL_END;
    private final int FOOD_SLOT, WATER_SLOT;
    private final int PLAYER_INV_START, PLAYER_INV_END;

    private int foodSlotX, foodSlotY, waterSlotX, waterSlotY;

    public CompanionInventoryMenu(int id, Inventory playerInv, CompanionPlayer companion) {
        // The registry entry is cast to a raw MenuType to satisfy the superclass constructor.
        super((MenuType) MenuRegistry.COMPANION_MENU.get(), id);
        this.companion = companion;

        // Companion's own inventory: 3 rows x 9 columns
        MAIN_START = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container index col + row * 9 covers 0 to 26, and the screen position steps 18
                // pixels per column from x 8 and per row from y 17. For example, row 1 col 2 is
                // index 11 at (44, 35).
                this.m_38897_(new Slot(companion.getInventory(), col + row * 9, 8 + col * 18, 17 + row * 18));
            }
        }
        MAIN_END = MAIN_START + 3 * 9;
        
        // Order scrolls: right side vertical (5 slots)
        SCROLL_START = MAIN_END;
        for (int i = 0; i < 5; i++) {
        	int curindex = i;
        	int x = 180;
        	int y = 17 + i * 18; // vertically aligned
        	// Order slots use indices 0 to 4 of the order container, stacked in a column at x 180
        	// from y 17 down to y 89.
        	this.m_38897_(new OrderSlot(companion, companion.getOrderInventory(), curindex, x, y));
        }
        SCROLL_END = SCROLL_START + 5;
        
        
     // Armor (2x2 grid below the order scrolls)
        ARMOR_START = SCROLL_END;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                int idx = col + row * 2;
                int x = 180 + col * 18;
                int y = 106 + row * 18;
                // idx 0 to 3 maps to head, chest, legs and feet, and each slot accepts only armor
                // whose equipment slot matches. This order must agree with the armor switch in the
                // quick-move code and the array in the sync method.
                switch (idx) {
                    case 0 -> this.m_38897_(new RestrictedSlot(companion.getArmorInventory(), idx, x, y, stack -> {
                        Item item = stack.m_41720_();
                        return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.HEAD;
                    }));
                    case 1 -> this.m_38897_(new RestrictedSlot(companion.getArmorInventory(), idx, x, y, stack -> {
                        Item item = stack.m_41720_();
                        return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.CHEST;
                    }));
                    case 2 -> this.m_38897_(new RestrictedSlot(companion.getArmorInventory(), idx, x, y, stack -> {
                        Item item = stack.m_41720_();
                        return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.LEGS;
                    }));
                    case 3 -> this.m_38897_(new RestrictedSlot(companion.getArmorInventory(), idx, x, y, stack -> {
                        Item item = stack.m_41720_();
                        return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.FEET;
                    }));
                }
            }
        }
        ARMOR_END = ARMOR_START + 4;
        
        // Hand slots (side by side, below armor)
        HAND_START = ARMOR_END;
        for (int i = 0; i < 2; i++) {
        	int idx = i;
            // Hand slot 0 is synced later as the main hand and slot 1 as the off hand.
            int x =180+i*18; 
            int y = 142;
            this.m_38897_(new Slot(companion.getHandInventory(), idx, x, y));
        }
        HAND_END = HAND_START + 2;

     // Food and water slots, side by side above the top-left corner
        int slotSize = 16;
        int pad = 2;
        // foodSlotX works out to 8 - 16 - 2 = -10, waterSlotX to -10 + 18 = 8, and both Y values
        // to -18, so the pair sits 18 pixels above the first main row.
        foodSlotX = 8 - slotSize - pad;
        waterSlotX = foodSlotX + slotSize + pad;
        foodSlotY = -slotSize - pad;
        waterSlotY = foodSlotY;
        FOOD_SLOT = HAND_END;
        // The water slot accepts only the item and potion pair that the quick-move water branch
        // also tests.
        this.m_38897_(new RestrictedSlot(companion.getFoodInventory(), 0, foodSlotX, foodSlotY, ItemStack::m_41614_));
        WATER_SLOT = FOOD_SLOT + 1;
        this.m_38897_(new RestrictedSlot(companion.getWaterInventory(), 0, waterSlotX, waterSlotY,
                stack -> stack.m_41720_() == Items.f_42589_ && PotionUtils.m_43579_(stack) == Potions.f_43599_));

        // Player inventory (bottom)
        PLAYER_INV_START = WATER_SLOT + 1;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player container indices 9 to 35 are added first and the hotbar 0 to 8 after
                // them. So menu index 40 is player slot 9, and menu index 67 is hotbar slot 0.
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int slot = 0; slot < 9; slot++) {
            this.m_38897_(new Slot(playerInv, slot, 8 + slot * 18, 142));
        }
        PLAYER_INV_END = PLAYER_INV_START + 36;
    }

    public CompanionInventoryMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        // Reads the entity id written by whoever opened the menu and casts the entity it resolves
        // to in the player's level to CompanionPlayer.
        this(id, playerInv, (CompanionPlayer) playerInv.f_35978_.m_9236_().m_6815_(buf.readInt()));
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // The menu stays open only while the companion passes its alive check and the player's
        // distance value to it is below 64.0.
        return companion.m_6084_() && player.m_20280_(companion) < 64.0;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        Slot sourceSlot = f_38839_.get(index);
        // An empty slot means nothing can move, so the empty stack is returned at once.
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        // The copy keeps the stack as it was before the move for the return value, since the move
        // calls below shrink sourceStack itself.
        ItemStack copy = sourceStack.m_41777_();
        Item item = sourceStack.m_41720_();
        boolean moved = false;

        // Companion slots -> player inventory
        if ((index >= MAIN_START && index < MAIN_END)
                || (index >= SCROLL_START && index < SCROLL_END)
                || (index >= ARMOR_START && index < ARMOR_END)
                || (index >= HAND_START && index < HAND_END)
                || index == FOOD_SLOT
                || index == WATER_SLOT) {
            // Any companion slot sends its stack into the player's 36 slots, searching forward
            // because the last argument is false.
            moved = m_38903_(sourceStack, PLAYER_INV_START, PLAYER_INV_END, false);
        } else {
            // Player inventory -> companion slots
            // Armor
            if (item instanceof ArmorItem armorItem) {
                // The fixed offsets rely on head, chest, legs and feet being added in that order
                // to the armor block.
                int armorSlot = switch (armorItem.m_266204_()) {
                    case HELMET -> ARMOR_START;
                    case CHESTPLATE -> ARMOR_START + 1;
                    case LEGGINGS -> ARMOR_START + 2;
                    case BOOTS -> ARMOR_START + 3;
                };
                // Only an empty target is tried, so worn armor is never stacked onto or replaced.
                // If the target is occupied, the item drops to the main-inventory fallback.
                if (!f_38839_.get(armorSlot).m_6657_()) {
                    moved = m_38903_(sourceStack, armorSlot, armorSlot + 1, false);
                }
            }
            // Weapons/shield
            else if (item instanceof SwordItem || item instanceof BowItem || item instanceof CrossbowItem) {
                // Weapons try the main hand first and then the off hand, while shields below try
                // the off hand first and then the main hand.
                if (!f_38839_.get(HAND_START).m_6657_()) {
                    moved = m_38903_(sourceStack, HAND_START, HAND_START + 1, false);
                } else if (!f_38839_.get(HAND_START + 1).m_6657_()) {
                    moved = m_38903_(sourceStack, HAND_START + 1, HAND_START + 2, false);
                }
            } else if (item instanceof ShieldItem) {
                if (!f_38839_.get(HAND_START + 1).m_6657_()) {
                    moved = m_38903_(sourceStack, HAND_START + 1, HAND_START + 2, false);
                } else if (!f_38839_.get(HAND_START).m_6657_()) {
                    moved = m_38903_(sourceStack, HAND_START, HAND_START + 1, false);
                }
            }
            // Order scrolls
            else if (isOrderScroll(item)) {
                // Fills the first empty order slot and stops after the first successful move.
                for (int i = SCROLL_START; i < SCROLL_END; i++) {
                    if (!f_38839_.get(i).m_6657_()) {
                        moved = m_38903_(sourceStack, i, i + 1, false);
                        if (moved) break;
                    }
                }
            }
            // Food
            else if (item.m_41472_()) {
                if (!f_38839_.get(FOOD_SLOT).m_6657_()) {
                    moved = m_38903_(sourceStack, FOOD_SLOT, FOOD_SLOT + 1, false);
                }
            }
            // Water: must be a potion
            else if (item == Items.f_42589_ && PotionUtils.m_43579_(sourceStack) == Potions.f_43599_) {
                if (!f_38839_.get(WATER_SLOT).m_6657_()) {
                    moved = m_38903_(sourceStack, WATER_SLOT, WATER_SLOT + 1, false);
                }
            }
            // Fallback if nothing matched
            if (!moved) {
                moved = m_38903_(sourceStack, MAIN_START, MAIN_END, false);
            }
        }

        // Returning empty tells the caller that nothing changed.
        if (!moved) return ItemStack.f_41583_;

        // A fully moved stack leaves the slot cleared, while a partial move only marks the slot as
        // changed.
        if (sourceStack.m_41619_()) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }

        // Runs the slot's take callback with whatever remains in the source stack.
        sourceSlot.m_142406_(player, sourceStack);
        return copy;
    }

    private boolean isOrderScroll(Item item) {
        // Delegates to the allowedOrderItems collection held statically by OrderSlot.
        return OrderSlot.allowedOrderItems.contains(item);
    }

    @Override
    public void m_38946_() {
        // The superclass runs first, and then the companion's equipment is brought in line with
        // the menu's containers.
        super.m_38946_();

        // --- Armor, hand and off-hand sync to entity ---
        SimpleContainer handInv = companion.getHandInventory();
        for (int i = 0; i < handInv.m_6643_(); i++) {
            // Index 0 is the main hand and every other index is the off hand.
            EquipmentSlot slot = (i == 0) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            ItemStack stack = handInv.m_8020_(i);
            // Equips only when the stacks differ, so unchanged slots cause no equipment update on
            // each sync.
            if (!ItemStack.m_41728_(companion.m_6844_(slot), stack)) {
                companion.m_8061_(slot, stack);
            }
        }
        EquipmentSlot[] armorSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        SimpleContainer armorInv = companion.getArmorInventory();
        for (int i = 0; i < armorInv.m_6643_(); i++) {
            // armorSlots has four entries, so this loop assumes the armor container has at most
            // four slots, in the order head, chest, legs, feet.
            EquipmentSlot slot = armorSlots[i];
            ItemStack stack = armorInv.m_8020_(i);
            if (!ItemStack.m_41728_(companion.m_6844_(slot), stack)) {
                companion.m_8061_(slot, stack);
            }
        }
    }

    public CompanionPlayer getCompanion() {
        return companion;
    }
}
