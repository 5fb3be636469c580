/*
 * Builds the container menu that links a companion's separate containers (main grid, order scroll,
 * armor, hands, food, water) with the player's inventory, recording each group's menu index range
 * as slots are added in a fixed order. Those ranges drive m_7648_, which sends companion stacks to
 * the player range and routes player stacks to a matching companion slot before falling back to
 * the main grid. m_38946_ copies the hand and armor containers onto the companion's equipment
 * after the super call, and updateSoldierType re-derives a soldier's unit type from its gear and
 * mount.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.companion.CompanionAttackHandler;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.MenuRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;

import org.jetbrains.annotations.NotNull;

public class CompanionInventoryMenu extends AbstractContainerMenu {

    /**
     * Entity whose containers back every companion-side slot; the screen also reads it through
     * getCompanion for hunger, thirst and health.
     */
    private final CompanionPlayer companion;

    // ===== slot index ranges =====
    private final int MAIN_START;   // 0–26
    /**
     * Every *_END value is exclusive, one past the group's last index, so ranges are tested as
     * start <= index < end; MAIN_END ends up 27.
     */
    private final int MAIN_END;

    /**
     * Within this range the order is head, chest, legs, feet, and both m_7648_ and m_38946_ depend
     * on that order.
     */
    private final int ARMOR_START;  // 28–31
    private final int ARMOR_END;

    private final int HAND_START;    // 32–33
    private final int HAND_END;

    /**
     * The scroll range covers a single slot, index 27.
     */
    private final int SCROLL_START;
    private final int SCROLL_END;

    /**
     * FOOD_SLOT and WATER_SLOT are single indices, 34 and 35, so they are compared with == rather
     * than as a range.
     */
    private final int FOOD_SLOT;
    private final int WATER_SLOT;

    private final int PLAYER_INV_START; // 36
    /**
     * Exclusive end of 27 backpack slots plus 9 hotbar slots starting at 36, so PLAYER_INV_END is
     * 72.
     */
    private final int PLAYER_INV_END;

    /**
     * Panel-relative positions of the food and water slots; the screen recomputes the same values
     * when it draws their backgrounds.
     */
    private int foodSlotX;
    private int foodSlotY;
    private int waterSlotX;
    private int waterSlotY;

    public CompanionInventoryMenu(int id, Inventory playerInv, CompanionPlayer companion) {
        super(MenuRegistry.COMPANION_MENU.get(), id);
        this.companion = companion;

        // Running menu index, bumped once per slot added, so each group's start and end fields
        // capture exactly the indices its slots occupy; adding or reordering slots shifts every
        // later range.
        int index = 0;

        // ===== Companion main inventory (27) =====
        MAIN_START = index;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container index col + row * 9 covers 0–26 row by row, and positions use an
                // 18-pixel pitch from (8, 17); for example, row 1, col 2 sits at (44, 35).
                this.m_38897_(new Slot(companion.getInventory(), col + row * 9, 8 + col * 18, 17 + row * 18));
                index++;
            }
        }
        MAIN_END = index;

        // Scroll slot (1)
        SCROLL_START = index;
        for (int i = 0; i < 1; i++) {
            final int slotIndex = i;
            final int x = 180;
            final int y = 17 + i * 18;
            // The loop runs once: the lone OrderSlot uses order-container index 0 at (180, 17), to
            // the right of the main grid.
            this.m_38897_(new OrderSlot(companion, companion.getOrderInventory(), slotIndex, x, y));
            index++;
        }
        SCROLL_END = index;

        // ===== Armor (4) =====
        ARMOR_START = index;

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                // idx walks 0–3 across the 2x2 block: 0 at (180, 106) head, 1 at (198, 106) chest,
                // 2 at (180, 124) legs, 3 at (198, 124) feet.
                int idx = col + row * 2;
                int x = 180 + col * 18;
                int y = 106 + row * 18;

                switch (idx) {
                    case 0 -> {
                        // Each case accepts only an ArmorItem whose m_40402_ matches that
                        // position's EquipmentSlot, so armor container index i only holds the i-th
                        // of head, chest, legs, feet.
                        this.m_38897_(new RestrictedSlot(
                                companion.getArmorInventory(),
                                idx, x, y,
                                stack -> {
                                    Item item = stack.m_41720_();
                                    return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.HEAD;
                                }
                        ));
                        index++;
                    }
                    case 1 -> {
                        this.m_38897_(new RestrictedSlot(
                                companion.getArmorInventory(),
                                idx, x, y,
                                stack -> {
                                    Item item = stack.m_41720_();
                                    return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.CHEST;
                                }
                        ));
                        index++;
                    }
                    case 2 -> {
                        this.m_38897_(new RestrictedSlot(
                                companion.getArmorInventory(),
                                idx, x, y,
                                stack -> {
                                    Item item = stack.m_41720_();
                                    return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.LEGS;
                                }
                        ));
                        index++;
                    }
                    case 3 -> {
                        this.m_38897_(new RestrictedSlot(
                                companion.getArmorInventory(),
                                idx, x, y,
                                stack -> {
                                    Item item = stack.m_41720_();
                                    return item instanceof ArmorItem armorItem && armorItem.m_40402_() == EquipmentSlot.FEET;
                                }
                        ));
                        index++;
                    }
                }
            }
        }

        ARMOR_END = index;

        // ===== Hands (2) =====
        HAND_START = index;
        for (int i = 0; i < 2; i++) {
            final int idx = i;
            final int x = 180 + i * 18;
            final int y = 142;

            // Hand container index 0 lands at (180, 142) and index 1 at (198, 142); m_38946_
            // treats 0 as main hand and 1 as offhand. These slots have no item filter.
            this.m_38897_(new Slot(companion.getHandInventory(), idx, x, y));

            index++;
        }

        HAND_END = index;

        // ===== Food / Water =====
        int slotSize = 16;
        int pad = 2;

        // With 16-pixel slots and 2 pixels of padding, food sits at x = 8 - 16 - 2 = -10 and water
        // at -10 + 18 = 8, both at y = -18, above the panel's top edge.
        foodSlotX = 8 - slotSize - pad;    // above and left of main inv slot 0
        waterSlotX = foodSlotX + slotSize + pad;  // next to food slot
        foodSlotY = -slotSize - pad;
        waterSlotY = foodSlotY;

        FOOD_SLOT = index;
        this.m_38897_(new RestrictedSlot(companion.getFoodInventory(), 0, foodSlotX, foodSlotY, ItemStack::m_41614_));
        index++;

        WATER_SLOT = index;
        // The water filter admits only Items.f_42589_ stacks whose potion is Potions.f_43599_;
        // m_7648_ repeats the same test before routing here.
        this.m_38897_(new RestrictedSlot(
                        companion.getWaterInventory(),
                        0, waterSlotX, waterSlotY,
                        stack ->
                                stack.m_41720_() == Items.f_42589_ &&
                                        PotionUtils.m_43579_(stack) == Potions.f_43599_
                )
        );
        index++;

        // ===== Player inventory =====
        PLAYER_INV_START = index;

        // Main player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player container indices 9–35 fill the three rows at y 84, 102 and 120, giving
                // menu indices 36–62.
                this.m_38897_(new Slot(playerInv,
                        col + row * 9 + 9,
                        8 + col * 18,
                        84 + row * 18));
                index++;
            }
        }

        // Hotbar
        for (int slot = 0; slot < 9; slot++) {
            // Hotbar container indices 0–8 come last, at y 142, becoming menu indices 63–71.
            this.m_38897_(new Slot(playerInv, slot, 8 + slot * 18, 142));
            index++;
        }

        PLAYER_INV_END = index;
    }

    // Client-side constructor
    public CompanionInventoryMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        // Resolves the companion from an int entity id read from the buffer through the player's
        // level and casts it. The sending side must therefore write that id first, and the entity
        // must be a CompanionPlayer present on the client.
        this(id, playerInv, (CompanionPlayer) playerInv.f_35978_.m_9236_().m_6815_(buf.readInt()));
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // The menu stays valid only while companion.m_6084_() holds and the player's m_20280_ to
        // the companion stays below 64.0.
        return companion.m_6084_() && player.m_20280_(companion) < 64.0;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        Slot sourceSlot = this.f_38839_.get(index);
        // Returns the empty stack when the slot is null or m_6657_ reports nothing to move.
        if (sourceSlot == null || !sourceSlot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack sourceStack = sourceSlot.m_7993_();
        // The live sourceStack is what m_38903_ works on and what the emptiness check after
        // routing inspects; copy keeps the pre-move stack for the return value.
        ItemStack copy = sourceStack.m_41777_();
        Item item = sourceStack.m_41720_();

        boolean moved = false;

        // === FROM companion slots → player ===
        if (index >= MAIN_START && index < MAIN_END ||
                index >= SCROLL_START && index < SCROLL_END ||
                index >= ARMOR_START && index < ARMOR_END ||
                index >= HAND_START && index < HAND_END ||
                index == FOOD_SLOT || index == WATER_SLOT) {

            // Any companion group (main, scroll, armor, hands, food, water) sends its stack only
            // to the player range 36–71.
            moved = this.m_38903_(sourceStack, PLAYER_INV_START, PLAYER_INV_END, false);
        }

        // === FROM player → companion ===
        else {
            if (item instanceof ArmorItem armorItem) {
                // Picks the single armor slot for the piece's m_266204_ type, relying on the head,
                // chest, legs, feet order set in the constructor; if that slot is occupied, moved
                // stays false.
                int armorSlot = switch (armorItem.m_266204_()) {
                    case HELMET -> ARMOR_START;
                    case CHESTPLATE -> ARMOR_START + 1;
                    case LEGGINGS -> ARMOR_START + 2;
                    case BOOTS -> ARMOR_START + 3;
                };

                if (!this.f_38839_.get(armorSlot).m_6657_()) {
                    moved = this.m_38903_(sourceStack, armorSlot, armorSlot + 1, false);
                }
            } else if (item instanceof SwordItem || item instanceof BowItem || item instanceof CrossbowItem
                    || item instanceof AxeItem || item instanceof ShovelItem || item instanceof PickaxeItem || item instanceof HoeItem) {
                // Weapons and tools try the first hand slot, then the second; if both are
                // occupied, the stack falls through to the main grid.
                if (!this.f_38839_.get(HAND_START).m_6657_()) {
                    moved = this.m_38903_(sourceStack, HAND_START, HAND_START + 1, false);
                } else if (!this.f_38839_.get(HAND_START + 1).m_6657_()) {
                    moved = this.m_38903_(sourceStack, HAND_START + 1, HAND_START + 2, false);
                }
                System.out.println("Noted weapon moved, updated soldier type");
                // Runs whether or not the weapon actually moved.
                updateSoldierType(companion);
            } else if (item instanceof ShieldItem) {
                // Shields try the second hand slot first, then the first, the reverse of the
                // weapon order.
                if (!this.f_38839_.get(HAND_START + 1).m_6657_()) {
                    moved = this.m_38903_(sourceStack, HAND_START + 1, HAND_START + 2, false);
                } else if (!this.f_38839_.get(HAND_START).m_6657_()) {
                    moved = this.m_38903_(sourceStack, HAND_START, HAND_START + 1, false);
                }
            } else if (isOrderScroll(item)) {
                // Takes the first free scroll slot that accepts the stack; the chat message is
                // sent only on the side where the level's f_46443_ is set.
                for (int i = SCROLL_START; i < SCROLL_END; i++) {
                    if (!this.f_38839_.get(i).m_6657_()) {
                        moved = this.m_38903_(sourceStack, i, i + 1, false);
                        if (player.m_9236_().f_46443_) {
                            player.m_5661_(Component.m_237113_("Done! You can now remove the scroll!"), false);
                        }
                        if (moved) break;
                    }
                }
            } else if (item.m_41472_()) {
                // Items whose m_41472_ is true go to the food slot only when it is empty.
                if (!this.f_38839_.get(FOOD_SLOT).m_6657_()) {
                    moved = this.m_38903_(sourceStack, FOOD_SLOT, FOOD_SLOT + 1, false);
                }
            } else if (item == Items.f_42589_
                    && PotionUtils.m_43579_(sourceStack) == Potions.f_43599_
                    && !this.f_38839_.get(WATER_SLOT).m_6657_()) {
                moved = this.m_38903_(sourceStack, WATER_SLOT, WATER_SLOT + 1, false);
            }

            // fallback → main inventory
            if (!moved) {
                // Every routed case that did not move lands here; for example, a helmet with the
                // head slot filled goes into main indices 0–26.
                moved = this.m_38903_(sourceStack, MAIN_START, MAIN_END, false);
            }
        }

        // Returning the empty stack signals that nothing moved.
        if (!moved) return ItemStack.f_41583_;

        // update slots
        if (sourceStack.m_41619_()) sourceSlot.m_5852_(ItemStack.f_41583_);
        else sourceSlot.m_6654_();

        // m_142406_ receives whatever remains of sourceStack, after the slot update.
        sourceSlot.m_142406_(player, sourceStack);
        return copy;
    }

    private boolean isOrderScroll(Item item) {
        // Membership in OrderSlot.allowedOrderItems decides whether a stack is routed to the
        // scroll slot.
        return OrderSlot.allowedOrderItems.contains(item);
    }

    @Override
    public void m_38946_() {
        // Super runs first; then the hand and armor containers are pushed onto the companion's
        // equipment, so changes made through slots show on the entity.
        super.m_38946_();

        SimpleContainer handInv = companion.getHandInventory();

        for (int i = 0; i < handInv.m_6643_(); i++) {
            // Hand index 0 maps to MAINHAND, and any later index maps to OFFHAND.
            EquipmentSlot slot = i == 0 ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            ItemStack stack = handInv.m_8020_(i);

            // m_8061_ is called only when m_41728_ says the equipped and container stacks differ,
            // so unchanged slots are not reset on every call.
            if (!ItemStack.m_41728_(companion.m_6844_(slot), stack)) {
                companion.m_8061_(slot, stack);
            }
        }

        // The array order must match the armor container indices, and the loop assumes the
        // container has at most four slots.
        EquipmentSlot[] armorSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        SimpleContainer armorInv = companion.getArmorInventory();

        for (int i = 0; i < armorInv.m_6643_(); i++) {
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

    /**
     * Public and static, taking the companion as a parameter; it does nothing unless the
     * companion's job name equals "soldier" ignoring case.
     */
    public static void updateSoldierType(CompanionPlayer companion) {
        if (!companion.getJob().getJobName().equalsIgnoreCase("soldier")) return;

        // The archer check comes first: a non-null m_20202_ gives HORSE_ARCHERS, otherwise
        // ARCHERS.
        if (CompanionAttackHandler.isArcher(companion)) {
            if (companion.m_20202_() != null) {
                companion.setUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
            } else {
                companion.setUnitType(CombatMenuManager.UnitType.ARCHERS);
            }
            return;
        }

        boolean isMounted = companion.m_20202_() != null;
        boolean hasLance = CompanionAttackHandler.hasEpicLance(companion);

        // Non-archers become CAVALRY if mounted or if hasEpicLance is true, else INFANTRY; for
        // example, a mounted companion with a sword becomes CAVALRY.
        if (isMounted || hasLance) {
            companion.setUnitType(CombatMenuManager.UnitType.CAVALRY);
        } else {
            companion.setUnitType(CombatMenuManager.UnitType.INFANTRY);
        }
    }
}
