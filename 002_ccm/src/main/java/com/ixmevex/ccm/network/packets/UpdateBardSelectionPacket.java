/*
 * Carries a bard's UUID and name from client to server and records them on the sender's held
 * FeastInviteLetter. encode writes the UUID before the name, and decode reads them in that same
 * order.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.FeastInviteLetter;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class UpdateBardSelectionPacket {
    private final UUID bardUUID;
    private final String bardName;

    public UpdateBardSelectionPacket(UUID bardUUID, String bardName) {
        this.bardUUID = bardUUID;
        this.bardName = bardName;
    }

    public static UpdateBardSelectionPacket decode(FriendlyByteBuf buf) {
        return new UpdateBardSelectionPacket(buf.m_130259_(), buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(bardUUID);
        buf.m_130070_(bardName);
    }

    public static void handle(UpdateBardSelectionPacket msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // With no sending player the queued task returns without writing anything.
            Player player = context.getSender();
            if (player == null) return;

            ItemStack heldItem = player.m_21205_();
            // Only a FeastInviteLetter in the main hand is changed; any other held item makes the
            // packet a no-op, and a repeated selection simply overwrites both keys.
            if (heldItem.m_41720_() instanceof FeastInviteLetter) {
                heldItem.m_41784_().m_128362_("BardUUID", msg.getBardUUID());
                heldItem.m_41784_().m_128359_("BardName", msg.getBardName());
            }
        });
        context.setPacketHandled(true);
    }

    public UUID getBardUUID() {
        return bardUUID;
    }

    public String getBardName() {
        return bardName;
    }
}
