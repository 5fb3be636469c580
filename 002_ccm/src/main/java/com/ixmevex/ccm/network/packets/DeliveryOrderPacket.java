package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.DeliveryOrderScroll;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the delivery order scroll's screens chose an entry (type and amount), or reset the scroll in that hand. */
public class DeliveryOrderPacket {
    private final InteractionHand hand;
    private final String selectedType;
    private final int amount;
    private final boolean reset;

    public DeliveryOrderPacket(InteractionHand hand, String selectedType, int amount, boolean reset) {
        this.hand = hand;
        this.selectedType = selectedType;
        this.amount = amount;
        this.reset = reset;
    }

    public static void encode(DeliveryOrderPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.hand);
        buf.m_130070_(msg.selectedType);
        buf.writeInt(msg.amount);
        buf.writeBoolean(msg.reset);
    }

    public static DeliveryOrderPacket decode(FriendlyByteBuf buf) {
        return new DeliveryOrderPacket(buf.m_130066_(InteractionHand.class), buf.m_130277_(), buf.readInt(), buf.readBoolean());
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                ItemStack stack = player.m_21120_(hand);
                if (stack.m_41720_() instanceof DeliveryOrderScroll) {
                    if (reset) {
                        DeliveryOrderScroll.clearEntries(stack);
                        System.out.println("[DEBUG] Delivery order reset from GUI button");
                    } else {
                        String entry = selectedType + " x" + amount;
                        List<String> currentEntries = DeliveryOrderScroll.getEntriesFromStack(stack);
                        // Remove any entries with the same item type prefix
                        currentEntries.removeIf(e -> e.startsWith(selectedType + " x"));

                        currentEntries.add(entry); // Add new entry
                        DeliveryOrderScroll.saveEntriesToStack(stack, currentEntries);
                        System.out.println("[DEBUG] Added to scroll NBT: " + entry);
                    }
                }
            }
        });
        return true;
    }
}
