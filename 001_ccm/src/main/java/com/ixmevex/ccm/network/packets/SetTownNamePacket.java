/*
 * A client request that stores a town name under the "TownName" tag key of the stack from the
 * sender's m_21205_. It does so only when m_41619_ is false for that stack and its item is a
 * TownKey. On success the player gets a message echoing the name; otherwise nothing changes and no
 * message is sent.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.items.TownKey;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SetTownNamePacket
{
    private final String townName;

    public SetTownNamePacket(String townName) {
        this.townName = townName;
    }

    public static void encode(SetTownNamePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.townName);
    }

    public static SetTownNamePacket decode(FriendlyByteBuf buf) {
        // 32767 is passed to m_130136_ when reading, while encode writes with m_130070_ and no
        // such argument.
        String name = buf.m_130136_(32767);
        return new SetTownNamePacket(name);
    }

    public static void handle(SetTownNamePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack stack = player.m_21205_();
            // The instanceof check accepts TownKey and any subclass, unlike SetJobPacket, which
            // compares against one registered item.
            if (!stack.m_41619_() && stack.m_41720_() instanceof TownKey) {
                CompoundTag tag = stack.m_41784_();
                // The name is stored exactly as received, so an empty string is stored too.
                tag.m_128359_("TownName", msg.townName);
                player.m_213846_(Component.m_237113_("Town name set to '" + msg.townName + "'"));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
