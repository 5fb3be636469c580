/*
 * Pushes a treasury balance from the server to the client as a single long. On the client, handle
 * reads the current screen from Minecraft's f_91080_ field and, when it is a CraftyMerchantScreen,
 * passes the balance to setTreasuryBalance on that screen's menu.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.towndata.trading.CraftyMerchantMenu;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncTreasuryPacket {
    private final long balance;

    public S2CSyncTreasuryPacket(long balance) {
        this.balance = balance;
    }

    public static void encode(S2CSyncTreasuryPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.balance);
    }

    public static S2CSyncTreasuryPacket decode(FriendlyByteBuf buf) {
        return new S2CSyncTreasuryPacket(buf.readLong());
    }

    public static void handle(S2CSyncTreasuryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Client-side: update the client's copy of the treasury balance
            Screen currentScreen = Minecraft.m_91087_().f_91080_;
            // If another screen is open, or none, the balance is dropped and not kept for later.
            if (currentScreen instanceof CraftyMerchantScreen screen) {
                ((CraftyMerchantMenu)screen.m_6262_()).setTreasuryBalance(msg.balance);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
