/*
 * Asks the server to add a recipe order to the scroll the sender holds. The recipe name is written
 * with m_130070_ and the amount as an int, and decode reads them back in that order with m_130277_
 * and readInt. handle queues the work and adds the order through FoodOrderScroll.addOrderToScroll
 * only when the stack from m_21205_ has a FoodOrderScroll item.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.FoodOrderScroll;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class FoodOrderPacket {
    private final String recipeName;
    private final int amount;

    public FoodOrderPacket(String recipeName, int amount) {
        this.recipeName = recipeName;
        this.amount = amount;
    }

    public static void encode(FoodOrderPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.recipeName);
        buf.writeInt(msg.amount);
    }

    public static FoodOrderPacket decode(FriendlyByteBuf buf) {
        return new FoodOrderPacket(buf.m_130277_(), buf.readInt());
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                ItemStack scrollStack = player.m_21205_();  // Assumes the held item is the scroll
                if (scrollStack.m_41720_() instanceof FoodOrderScroll) {
                    FoodOrderScroll.addOrderToScroll(scrollStack, recipeName, amount);
                }
            }
        });
        // The true result is returned once the work is queued, before the order has been applied.
        return true;
    }
}
