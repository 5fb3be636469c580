/*
 * Stores up to ten food orders in a scroll item's compound tag under FoodOrders, each a compound
 * with RecipeName, Amount and, once food has been crafted in, a BakedItem stack. On the server,
 * using the item refuses to go on while the list is full or its last entry has no BakedItem.
 * Otherwise it opens FoodOrderMenu with the result of stack.m_41777_() and passes the held stack
 * through the screen-open buffer. addOrderToScroll appends entries and getRecipeByIndex reads a
 * BakedItem back out. The tooltip, getOrders and getOrdersAsString each render the same list.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.FoodOrderMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FoodOrderScroll extends Item {
    /**
     * The same key also appears as the literal "FoodOrders" in m_7203_, addOrderToScroll and
     * getOrders, so changing it means changing all of those.
     */
    public static final String NBT_KEY_ORDERS = "FoodOrders";
    /**
     * Checked in m_7203_, while addOrderToScroll compares against the literal 10, so the two
     * limits must stay equal.
     */
    public static final int MAX_ORDERS = 10;

    public FoodOrderScroll(Properties properties) {
        super(properties);
    }

    /**
     * Returns the order's BakedItem, or ItemStack.f_41583_ when FoodOrders is absent or not a
     * list, the index is out of range, or that order has no BakedItem. For example, with three
     * orders, index 3 or -1 gives f_41583_.
     */
    public static ItemStack getRecipeByIndex(ItemStack scrollStack, int index) {
        CompoundTag nbt = scrollStack.m_41784_();

        // NBT type ids: 9 = list, 10 = compound
        if (nbt.m_128425_(NBT_KEY_ORDERS, 9)) {
            // Element type 10 is requested so each entry can be read with m_128728_ as a
            // CompoundTag.
            ListTag ordersTag = nbt.m_128437_(NBT_KEY_ORDERS, 10);
            if (index >= 0 && index < ordersTag.size()) {
                CompoundTag orderTag = ordersTag.m_128728_(index);
                if (orderTag.m_128441_("BakedItem")) {
                    return ItemStack.m_41712_(orderTag.m_128469_("BakedItem"));
                } else {
                    return ItemStack.f_41583_;
                }
            } else {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }
    }



    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // On the client the stack is handed back with m_19098_, so every check below and the
        // screen opening run only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19098_(stack);
        }

        CompoundTag nbt = stack.m_41784_();
        ListTag orders = nbt.m_128437_("FoodOrders", 10);
        int ordersCount = orders.size();
        // With MAX_ORDERS at 10, a scroll that already holds 10 orders is rejected here before any
        // screen opens.
        if (ordersCount >= MAX_ORDERS) {
            if (player instanceof ServerPlayer) {
                player.m_213846_(Component.m_237113_("This scroll is full!").m_130940_(ChatFormatting.RED));
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Only the newest entry is checked. Since addOrderToScroll appends entries without a
        // BakedItem, a scroll cannot start another order until the last one has its food item.
        if (ordersCount > 0) {
            CompoundTag lastOrder = orders.m_128728_(ordersCount - 1);
            if (!lastOrder.m_128441_("BakedItem")) {
                if (player instanceof ServerPlayer) {
                    player.m_213846_(
                            Component.m_237113_("The previous recipe is not yet completed! Craft the food item in first.")
                                    .m_130940_(ChatFormatting.RED)
                    );
                }
                return InteractionResultHolder.m_19100_(stack);
            }
        }
        if (player instanceof ServerPlayer serverPlayer) {

            // The menu is built from stack.m_41777_() rather than stack itself, and the buffer
            // lambda sends the held stack along with the open request.
            NetworkHooks.openScreen(
                    serverPlayer,
                    new SimpleMenuProvider(
                            (id, inv, p) -> new FoodOrderMenu(id, inv, stack.m_41777_()),

                            Component.m_237113_("Select name for your recipe, then select amount to make")
                    ),

                    buf -> buf.m_130055_(stack)
            );

            return InteractionResultHolder.m_19092_(stack, false);
        }

        // Reached only when the server-side player is not a ServerPlayer.
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Prints one line per order with its name, amount and BakedItem display name: green when a
     * BakedItem is set, red with NOT SELECTED when not. An empty list shows two usage hints
     * instead.
     */
    @Override
    public void m_7373_(
            @NotNull ItemStack stack,
            @Nullable Level level,
            @NotNull List<Component> tooltip,
            @NotNull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        CompoundTag nbt = stack.m_41784_();
        ListTag orders = nbt.m_128437_(NBT_KEY_ORDERS, 10);
        if (orders.isEmpty()) {
            tooltip.add(Component.m_237113_("No orders on this scroll. " +
                    "Name your dish anything, select amount, then craft food to be made into it it.")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_(
                    "The chef ensures the specific amount of each food exists in the delivery chest")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Current Orders:").m_130940_(ChatFormatting.GOLD));
            for (int i = 0; i < orders.size(); i++) {
                CompoundTag orderTag = orders.m_128728_(i);
                String recipeName = orderTag.m_128461_("RecipeName");
                int amount = orderTag.m_128451_("Amount");


                Component orderComponent;
                if (orderTag.m_128441_("BakedItem")) {

                    // The display name is rebuilt from the saved compound each time the tooltip is
                    // drawn.
                    ItemStack bakedItem = ItemStack.m_41712_(orderTag.m_128469_("BakedItem"));
                    String itemName = bakedItem.m_41611_().getString();
                    orderComponent = Component.m_237113_(" - \"" + recipeName + "\" x" + amount
                            + " | Based on: " + itemName).m_130940_(ChatFormatting.GREEN);
                } else {

                    orderComponent = Component.m_237113_(" - \"" + recipeName + "\" x" + amount
                            + " | Based on: NOT SELECTED").m_130940_(ChatFormatting.RED);
                }
                tooltip.add(orderComponent);
            }
        }
    }
    /**
     * Appends an order without a BakedItem, so m_7203_ then blocks further use until one is set.
     * At 10 entries nothing is stored, and a message goes to the client player from
     * Minecraft.m_91087_() if that field is non-null.
     */
    public static void addOrderToScroll(ItemStack scrollStack, String recipeName, int amount) {
        CompoundTag nbt = scrollStack.m_41784_();
        ListTag orders = nbt.m_128437_("FoodOrders", 10);

        CompoundTag newOrder = new CompoundTag();
        newOrder.m_128359_("RecipeName", recipeName);
        newOrder.m_128405_("Amount", amount);
        if (orders.size() < 10) {
            orders.add(newOrder);
            // Puts the list back under the key so the appended entry is held in the tag.
            nbt.m_128365_("FoodOrders", orders);
        } else {

            if(Minecraft.m_91087_().f_91074_!=null) Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("Max 10 recipes"));

        }
    }
    /**
     * Collects only RecipeName and Amount of each entry and ignores BakedItem. Returns an empty
     * list when FoodOrders is absent or not a list.
     */
    public static List<OrderEntry> getOrders(ItemStack stack) {
        List<OrderEntry> orders = new ArrayList<>();
        CompoundTag nbt = stack.m_41784_();
        if (nbt.m_128425_("FoodOrders", 9)) {
            ListTag ordersTag = nbt.m_128437_("FoodOrders", 10);
            for (Tag tag : ordersTag) {
                // The cast relies on the list having been requested with element type 10.
                CompoundTag orderTag = (CompoundTag) tag;
                String recipeName = orderTag.m_128461_("RecipeName");
                int amount = orderTag.m_128451_("Amount");
                orders.add(new OrderEntry(recipeName, amount));
            }
        }
        return orders;
    }
    /**
     * Unchangeable pair of one order's name and amount, as produced by getOrders.
     */
    public static class OrderEntry {
        public final String recipeName;
        public final int amount;

        public OrderEntry(String recipeName, int amount) {
            this.recipeName = recipeName;
            this.amount = amount;
        }
    }
    /**
     * Joins the orders as "name xamount" separated by commas, so Pie with 3 and Bread with 5 give
     * "Pie x3, Bread x5". With no orders it returns "No orders.".
     */
    public String getOrdersAsString(ItemStack stack) {
        List<OrderEntry> orders = getOrders(stack);
        if (orders.isEmpty()) {
            return "No orders.";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orders.size(); i++) {
            OrderEntry order = orders.get(i);
            sb.append(order.recipeName)
                    .append(" x")
                    .append(order.amount);
            if (i < orders.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
