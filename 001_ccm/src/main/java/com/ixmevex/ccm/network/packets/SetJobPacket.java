/*
 * A client request that writes a job name into the tag of the stack from the sender's m_21205_,
 * when that item is the registered job_scroll, and then tells the player whether it worked. The
 * name travels as one string and is stored under the "job" key exactly as received.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SetJobPacket
{
    private final String jobName;

    public SetJobPacket(String jobName) {
        this.jobName = jobName;
    }

    public static void encode(SetJobPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.jobName);
    }

    public static SetJobPacket decode(FriendlyByteBuf buf) {
        // 32767 is passed to m_130136_ on the read side, while encode writes with m_130070_ and no
        // such argument.
        return new SetJobPacket(buf.m_130136_(32767));
    }

    // ServerSide
    public static void handle(SetJobPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack heldItem = player.m_21205_();
            // The item is compared by identity with the job_scroll registry entry, so any other
            // item gets the error message instead.
            if (heldItem != null && heldItem.m_41720_() == ItemRegistry.job_scroll.get()) {
                CompoundTag nbt = heldItem.m_41784_();
                // The stored value is the client's string exactly as sent, including an empty one.
                nbt.m_128359_("job", pkt.jobName);

                player.m_213846_(net.minecraft.network.chat.Component.m_237113_("JobScroll updated with job: " + pkt.jobName));
            } else {
                // Both outcomes send the player a message, whereas SetTownNamePacket stays silent
                // when the wrong item is held.
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_("You must hold a JobScroll item to set a job."));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
