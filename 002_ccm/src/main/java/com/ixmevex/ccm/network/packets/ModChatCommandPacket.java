/*
 * Sends a command string from the client so CompanionCommandHandler.handleCommand can run it for
 * the sending player. The string is written with m_130070_ and read back with m_130136_, which is
 * given 32767 as its limit.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.world.CompanionCommandHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class ModChatCommandPacket {
    private final String command;

    public ModChatCommandPacket(String command) {
        this.command = command;
    }

    public static void encode(ModChatCommandPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.command);
    }

    public static ModChatCommandPacket decode(FriendlyByteBuf buf) {
        return new ModChatCommandPacket(buf.m_130136_(32767));
    }

    public static void handle(ModChatCommandPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Player player = ctx.get().getSender();
            // Only a ServerPlayer sender is passed on; a null sender fails the instanceof check,
            // so nothing runs.
            if (player instanceof ServerPlayer) {
                CompanionCommandHandler.handleCommand(pkt.command, player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
