/*
 * Keeps a list of string entries in an item stack's tag under one key and shows them in the
 * stack's tooltip. When the branch condition in the use handler holds, a type selection screen
 * opens. Its callback opens an amount screen, and the chosen amount's callback sends the hand,
 * type and amount to the server with the flag false. A reset callback instead sends an empty type,
 * zero amount and the flag true. The static helpers build, read, overwrite and remove that same
 * list.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.DeliveryOrderAmountScreen;
import com.ixmevex.ccm.GUI.DeliveryOrderSelectionScreen;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.DeliveryOrderPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeliveryOrderScroll extends Item {

    /**
     * Tag key shared by the tooltip and all four static helpers, so they read and write the same
     * list.
     */
    public static final String NBT_KEY = "DeliveryOrderList";

    public DeliveryOrderScroll(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("⇧ + Right-click to first assign type. Do it again to assign amount it will drop off each (drops all if negative amount)").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Give to deliveryman for daily deliverance of the listed item to each intended chest").m_130940_(ChatFormatting.GRAY));

        List<String> entries = getEntriesFromStack(stack);
        if (!entries.isEmpty()) {
            // Caps the listed entries at five; for example, eight entries give five yellow lines
            // followed by "and 3 more...".
            int maxVisible = 5;
            int shown = 0;
            for (String type : entries) {
                if (shown >= maxVisible) break;
                tooltip.add(Component.m_237113_(" - " + type).m_130940_(ChatFormatting.YELLOW));
                shown++;
            }

            if (entries.size() > maxVisible) {
                int more = entries.size() - maxVisible;
                tooltip.add(Component.m_237113_("and " + more + " more...").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Neither screen sends anything itself; a packet goes out only after a type and then an
        // amount are chosen, or when reset is picked.
        if (level.f_46443_ && player.m_6144_()) {
            Minecraft.m_91087_().m_6937_(() -> {
                DeliveryOrderSelectionScreen.open(
                        selectedType -> {
                            // Show quantity entry screen next
                            DeliveryOrderAmountScreen.open(
                                    amount -> ModNetworking.sendToServer(new DeliveryOrderPacket(hand, selectedType, amount, false))
                            );
                        },
                        () -> ModNetworking.sendToServer(new DeliveryOrderPacket(hand, "", 0, true)) // Reset action
                );
            });
            // Returns here without calling the base handler, so this branch fully replaces the
            // default use behaviour.
            return InteractionResultHolder.m_19090_(stack);
        }

        return super.m_7203_(level, player, hand);
    }
    /**
     * Builds a new tag holding only the list, in the same layout that saveEntriesToStack writes,
     * without touching any stack.
     */
    public static CompoundTag entriesToCompoundTag(List<String> entries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (String entry : entries) {
            list.add(StringTag.m_129297_(entry));
        }
        tag.m_128365_(NBT_KEY, list);
        return tag;
    }

    /**
     * Returns a new empty list when the stack has no tag or no key. Editing the returned list does
     * not change the stack until it is saved back.
     */
    public static List<String> getEntriesFromStack(ItemStack stack) {
        List<String> entries = new ArrayList<>();
        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(NBT_KEY)) {
                // Reading with type id 8 lists only string elements under the key.
                ListTag list = tag.m_128437_(NBT_KEY, 8); // 8 = StringTag
                for (int i = 0; i < list.size(); i++) {
                    entries.add(list.m_128778_(i));
                }
            }
        }
        return entries;
    }

    /**
     * Replaces any previous list under the key wholesale; an empty input still stores an empty
     * list rather than removing the key.
     */
    public static void saveEntriesToStack(ItemStack stack, List<String> entries) {
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        for (String entry : entries) {
            list.add(StringTag.m_129297_(entry));
        }
        tag.m_128365_(NBT_KEY, list);
    }

    /**
     * Removes only this key and leaves the rest of the tag; a stack with no tag or no key is left
     * unchanged.
     */
    public static void clearEntries(ItemStack stack) {
        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(NBT_KEY)) {
                tag.m_128473_(NBT_KEY);
            }
        }
    }
}
