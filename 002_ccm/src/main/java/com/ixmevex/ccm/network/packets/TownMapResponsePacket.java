/*
 * Carries a town's map image from server to client and, once it arrives, copies it onto the map
 * item the player holds and opens the map screen. Fields travel in a fixed order: a presence flag
 * and then the name, a presence flag and then the UUID, width, height, the pixel array, the origin
 * and the dimension key. decode must read them back in exactly that order. handle defers all work
 * to the client main thread, where it updates the held stack's tag and then builds a TownMapScreen
 * from the whole packet.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.GUI.TownMapScreen;
import com.ixmevex.ccm.items.TownMapItem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public record TownMapResponsePacket(
        String townName,
        UUID townId,
        int width,
        int height,
        int[] pixels,
        BlockPos origin,
        ResourceKey<Level> dimensionKey
) {
    /* -----------------------------------------------------------
     *                    ENCODE / DECODE
     * ----------------------------------------------------------- */
    public static void encode(TownMapResponsePacket pkt, FriendlyByteBuf buf) {
        // Town name can be null
        buf.writeBoolean(pkt.townName != null);
        // The flag is written even when the name is absent so decode can tell whether a string
        // follows; dropping either write would shift every later field.
        if (pkt.townName != null) {
            buf.m_130070_(pkt.townName);
        }

        // Town UUID can be null
        buf.writeBoolean(pkt.townId != null);
        // The UUID is sent as its two 64-bit halves, most significant first, matching new
        // UUID(most, least) in decode.
        if (pkt.townId != null) {
            buf.writeLong(pkt.townId.getMostSignificantBits());
            buf.writeLong(pkt.townId.getLeastSignificantBits());
        }

        buf.writeInt(pkt.width);
        buf.writeInt(pkt.height);

        // VarInt array
        buf.m_130089_(pkt.pixels);

        // Origin (σαν BlockPos)
        buf.m_130064_(pkt.origin);

        // Dimension key
        buf.m_236858_(pkt.dimensionKey);
    }

    public static TownMapResponsePacket decode(FriendlyByteBuf buf) {
        String name = null;
        UUID id = null;

        if (buf.readBoolean()) {
            // The name is read only when its flag was true; otherwise it stays null, and handle
            // then leaves any stored TownName untouched.
            name = buf.m_130136_(32767);
        }
        if (buf.readBoolean()) {
            // Java evaluates constructor arguments left to right, so the first readLong is the
            // most significant half, in the same order encode wrote them.
            id = new UUID(buf.readLong(), buf.readLong());
        }

        int w            = buf.readInt();
        int h            = buf.readInt();
        int[] pix        = buf.m_130100_();
        BlockPos origin  = buf.m_130135_();
        ResourceKey<Level> dimensionKey =
                buf.m_236801_(Registries.f_256858_);

        return new TownMapResponsePacket(name, id, w, h, pix, origin, dimensionKey);
    }

    /* -----------------------------------------------------------
     *                       HANDLE  (client)
     * ----------------------------------------------------------- */
    public static void handle(TownMapResponsePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Task εκτελείται στο client main-thread
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;

            // The screen is opened whether or not there is a player or a held TownMapItem; only
            // the tag update depends on these checks.
            if (player != null) {
                ItemStack stack = player.m_21205_();
                if (stack.m_41720_() instanceof TownMapItem) {
                    // A null name or UUID leaves its key as it was, while size, pixels and the
                    // three origin values are always overwritten.
                    CompoundTag tag = stack.m_41784_();

                    // Store the received map data on the held map item
                    if (pkt.townName() != null) {
                        tag.m_128359_("TownName",  pkt.townName());
                    }
                    if (pkt.townId() != null) {
                        tag.m_128362_("TownUUID",  pkt.townId());
                    }
                    tag.m_128405_("MapWidth",  pkt.width());
                    tag.m_128405_("MapHeight", pkt.height());
                    tag.m_128385_("MapPixels", pkt.pixels());
                    tag.m_128405_("OriginX",   pkt.origin().m_123341_());
                    tag.m_128405_("OriginY",   pkt.origin().m_123342_());
                    tag.m_128405_("OriginZ",   pkt.origin().m_123343_());

                    // The tag is set back on the stack once every key has been written.
                    stack.m_41751_(tag);
                }
            }

            // Anoix GUI
            mc.m_91152_(new TownMapScreen(pkt));
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
