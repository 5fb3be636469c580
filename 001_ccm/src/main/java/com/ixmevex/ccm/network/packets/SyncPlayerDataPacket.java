/*
 * A server-to-client copy of player data. The whole state travels as one CompoundTag, and on the
 * client it is handed to deserializeNBT on the local player's PLAYER_DATA_CAP capability. handle
 * defers that call through enqueueWork.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * As a record, the tag is the packet's only state, and decode just wraps the tag read back with
 * m_130260_.
 */
public record SyncPlayerDataPacket(CompoundTag data) {
    public static void encode(SyncPlayerDataPacket pkt, FriendlyByteBuf buf)
    {
        buf.m_130079_(pkt.data);
    }

    public static SyncPlayerDataPacket decode(FriendlyByteBuf buf)
    {
        return new SyncPlayerDataPacket(buf.m_130260_());
    }

    public static void handle(SyncPlayerDataPacket pkt, Supplier<NetworkEvent.Context> ctx)
    {
        ctx.get().enqueueWork(() ->
        {
            Minecraft mc = Minecraft.m_91087_();

            // If f_91074_ is null the tag is dropped, and nothing keeps it for a later attempt.
            if (mc.f_91074_ != null)
            {
                // ifPresent skips the call when the capability is absent. The cast to IPlayerData
                // is what gives access to deserializeNBT here.
                mc.f_91074_.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> ((IPlayerData) cap).deserializeNBT(pkt.data));
            }

        });
        ctx.get().setPacketHandled(true);
    }
}
