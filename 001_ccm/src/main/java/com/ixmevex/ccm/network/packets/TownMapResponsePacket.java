/*
 * Carries a town's map data to the client. Encode and decode mirror each other field by field.
 * Handle then runs on the client's main thread: it copies the data onto the held town map item's
 * tag and opens the map screen. Name and id are optional, so each one is preceded by a presence
 * flag.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.GUI.TownMapScreen;
import com.ixmevex.ccm.items.TownMapItem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record TownMapResponsePacket(String townName, UUID townId, int width, int height, int[] pixels, BlockPos origin) {

    public static void encode(TownMapResponsePacket pkt, FriendlyByteBuf buf) {
        // The presence flag lets decode tell a missing name from a present one. Decode must read
        // the flags and fields in exactly this order, or every later field is misaligned.
        buf.writeBoolean(pkt.townName != null);
        if (pkt.townName != null) buf.m_130070_(pkt.townName);
        buf.writeBoolean(pkt.townId != null);
        if (pkt.townId != null) {
            buf.writeLong(pkt.townId.getMostSignificantBits());
            buf.writeLong(pkt.townId.getLeastSignificantBits());
        }
        buf.writeInt(pkt.width);
        buf.writeInt(pkt.height);
        buf.m_130089_(pkt.pixels);
        buf.m_130064_(pkt.origin);
    }

    public static TownMapResponsePacket decode(FriendlyByteBuf buf) {
        String name = null;
        UUID   id   = null;
        // The Short.MAX_VALUE cap limits how long a name decode will accept.
        if (buf.readBoolean()) { name = buf.m_130136_(Short.MAX_VALUE); }
        if (buf.readBoolean()) {
            id = new UUID(buf.readLong(), buf.readLong());
        }
        // Width and height travel separately from the pixel array and are stored as received.
        int   w      = buf.readInt();
        int   h      = buf.readInt();
        int[] pix    = buf.m_130100_();
        BlockPos origin = buf.m_130135_();
        return new TownMapResponsePacket(name, id, w, h, pix, origin);
    }

    public static void handle(TownMapResponsePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued so the tag edits and the screen change happen on the client's main
        // thread.
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            if (player != null) {
                ItemStack stack = player.m_21205_();
                // Only a held town map item receives the data. A missing name or id leaves any
                // value already stored under that key in place.
                if (stack.m_41720_() instanceof TownMapItem) {
                    CompoundTag tag = stack.m_41784_();
                    if (pkt.townName() != null) tag.m_128359_("TownName", pkt.townName());
                    if (pkt.townId()   != null) tag.m_128362_("TownUUID",   pkt.townId());
                    tag.m_128405_("MapWidth",  pkt.width());
                    tag.m_128405_("MapHeight", pkt.height());
                    tag.m_128385_("MapPixels", pkt.pixels());
                    tag.m_128405_("OriginX",   pkt.origin().m_123341_());
                    tag.m_128405_("OriginY",   pkt.origin().m_123342_());
                    tag.m_128405_("OriginZ",   pkt.origin().m_123343_());
                    stack.m_41751_(tag);
                }
            }
            // The screen is built from the packet itself, so it opens even when there is no player
            // or a different item is held.
            mc.m_91152_(new TownMapScreen(pkt));
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
