/*
 * Sends a chosen HomeFoodLedgerScroll mode as its enum ordinal. On the server, the handler applies
 * that mode to the stack from the sender's m_21205_ and then shows the mode to that player. If
 * there is no sender, or the held item is not that scroll, the handler does nothing.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.HomeFoodLedgerScroll;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;

public class CycleScrollModePacket
{
    /**
     * This is an index into HomeFoodLedgerScroll.Mode.values(), so it depends on the order in
     * which Mode declares its constants; reordering them changes which mode a given number
     * selects.
     */
    private final int modeOrdinal;

    public CycleScrollModePacket(int modeOrdinal) {
        this.modeOrdinal = modeOrdinal;
    }

    public static void encode(CycleScrollModePacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.modeOrdinal);
    }

    public static CycleScrollModePacket decode(FriendlyByteBuf buf) {
        int ord = buf.readInt();
        return new CycleScrollModePacket(ord);
    }

    public static void handle(CycleScrollModePacket pkt, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctxSupplier) {
        var ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // getSender is null when no player connection sent the packet, so there is no held
            // stack to change.
            if (player == null) return;

            Item item = player.m_21205_().m_41720_();
            if (item instanceof HomeFoodLedgerScroll scroll) {
                // The same stack from m_21205_ is read twice, once to check the item type and once
                // to pass to setMode.
                HomeFoodLedgerScroll.Mode mode = HomeFoodLedgerScroll.Mode.values()[pkt.modeOrdinal];
                scroll.setMode(player.m_21205_(), mode);
                // The text is built by string concatenation, so it shows the mode's toString
                // result after "Mode: ".
                player.m_5661_(Component.m_237113_("Mode: " + mode), true);
            }
        });
        ctx.setPacketHandled(true);
    }
}
