/*
 * Carries an item stack and two day counts from the client so the server can start a feast. encode
 * is an instance method that writes the stack with m_130055_ and then the two ints, and decode
 * reads them in the same order with m_130267_ and readInt. On the server, handle passes the
 * decoded stack and both counts to FeastInviteLetter.launchFeast on the work queue.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.FeastInviteLetter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class LaunchFeastPacket {
    private final ItemStack feastInviteLetter;
    private final int daysToLaunch;
    private final int daysToLast;

    public LaunchFeastPacket(ItemStack feastInviteLetter, int daysToLaunch, int daysToLast) {
        this.feastInviteLetter = feastInviteLetter;
        this.daysToLaunch = daysToLaunch;
        this.daysToLast = daysToLast;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130055_(feastInviteLetter);
        buffer.writeInt(daysToLaunch);
        buffer.writeInt(daysToLast);
    }

    public static LaunchFeastPacket decode(FriendlyByteBuf buffer) {
        return new LaunchFeastPacket(
                buffer.m_130267_(),
                buffer.readInt(),
                buffer.readInt()
        );
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Process the server-side logic for launching the feast
            ServerPlayer player = context.getSender();
            // With no sender player nothing is launched, though the packet is still marked
            // handled.
            if (player != null) {
                FeastInviteLetter.launchFeast(player, feastInviteLetter, daysToLaunch, daysToLast);
            }
        });
        context.setPacketHandled(true);
    }
}
