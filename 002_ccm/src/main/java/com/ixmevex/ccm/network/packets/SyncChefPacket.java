/*
 * Carries one item stack and, on the receiving side's game thread, passes it to
 * FeastInviteLetter.updateItemNBTClient; encode and decode handle only that stack.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.FeastInviteLetter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SyncChefPacket {
    private final ItemStack letterStack;

    public SyncChefPacket(ItemStack letterStack) {
        this.letterStack = letterStack;
    }

    public static void encode(SyncChefPacket msg, FriendlyByteBuf buf) {
        buf.m_130055_(msg.letterStack);
    }

    public static SyncChefPacket decode(FriendlyByteBuf buf) {
        return new SyncChefPacket(buf.m_130267_());
    }

    /**
     * No sender or ownership check is made here; the stack is used exactly as decoded.
     */
    public static void handle(SyncChefPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            FeastInviteLetter.updateItemNBTClient(msg.letterStack);
        });
        ctx.get().setPacketHandled(true);
    }
}
