/*
 * Shows, refreshes and opens a town map whose cached image lives in the item stack's tag under the
 * MapWidth, MapHeight, MapPixels and Origin keys. The tooltip method reports whether that cache
 * exists and its size. The per-tick method removes those keys when the holder meets the reload
 * gesture. On use, the client finds the town at the player's position through the in-process
 * server's TownData. It then either opens TownMapScreen from the cached pixels or sends a
 * TownMapRequestPacket.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.TownMapScreen;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.TownMapRequestPacket;
import com.ixmevex.ccm.network.packets.TownMapResponsePacket;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;

public class TownMapItem extends Item {

    public TownMapItem(Item.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level pLevel,
                        @NotNull List<Component> tooltip, @NotNull TooltipFlag pIsAdvanced) {
        tooltip.add(Component.m_237113_("Draws town borders and plots. Rename roads by shift+right-click").m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("Left-click + jump + ⇧ to force terrain reload").m_130940_(ChatFormatting.WHITE));

        if (!stack.m_41782_()) {
            tooltip.add(Component.m_237113_("§7No terrain data present"));
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        // All three keys must exist, so partial data, such as a width and height without pixels,
        // is reported as no cached map.
        if (!tag.m_128441_("MapWidth") || !tag.m_128441_("MapHeight") || !tag.m_128441_("MapPixels")) {
            tooltip.add(Component.m_237113_("§7No cached map data"));
            return;
        }

        int w = tag.m_128451_("MapWidth");
        int h = tag.m_128451_("MapHeight");
        int[] pix = tag.m_128465_("MapPixels");

        // Basic summary
        tooltip.add(Component.m_237113_(String.format("§7Cached map: %dx%d (%d pixels)", w, h, pix.length)));

        // If origin stored, show it (optional)
        if (tag.m_128441_("OriginX") && tag.m_128441_("OriginZ")) {
            // Only X and Z are needed for the tooltip, while the use handler also needs OriginY.
            int ox = tag.m_128451_("OriginX");
            int oz = tag.m_128451_("OriginZ");
            tooltip.add(Component.m_237113_(String.format("Origin: [%d, %d]", ox, oz)).m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public void m_6883_(@NotNull ItemStack stack, Level level, @NotNull Entity entity, int slot, boolean isSelected) {
        if (level.f_46443_) return;
        if (!(entity instanceof Player player) || !isSelected) return;

        CompoundTag tag = stack.m_41784_();

        boolean isShift = player.m_6144_();
        boolean isJumping = !player.m_20096_();
        // m_36403_(0.0f) must equal exactly 1, so a partly charged swing does not count.
        boolean isSwinging = player.f_20911_ && player.m_36403_(0.0f)==1;
        boolean clear = false;

        // All three conditions must hold in the same tick, and the stack must be the selected one,
        // as checked above.
        if (isShift && isJumping && isSwinging) {
            clear = true;
        }

        if (clear) {
            // Removing these keys makes both the tooltip and the use handler treat the map as
            // uncached, so the next use sends a new request; OriginY stays, but it is only read
            // together with OriginX and OriginZ.
            tag.m_128473_("MapPixels");
            tag.m_128473_("MapWidth");
            tag.m_128473_("MapHeight");
            tag.m_128473_("OriginX");
            tag.m_128473_("OriginZ");
            player.m_213846_(Component.m_237113_("Forced terrain reload").m_130940_(ChatFormatting.YELLOW));
        }
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        // When f_46443_ is false the call just returns the held stack, so all lookup and
        // networking below runs only in the client branch.
        if (!level.f_46443_) return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());

        // — client side —
        ItemStack stack = player.m_21120_(hand);
        CompoundTag nbt = stack.m_41783_();

        // grab the client player
        LocalPlayer lp = Minecraft.m_91087_().f_91074_;
        if (lp == null) return InteractionResultHolder.m_19100_(stack);

        // get the server TownData (only available with an integrated server)
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a server in the same process the use ends with m_19100_ and sends no request.
        if (server == null) return InteractionResultHolder.m_19100_(stack);
        ServerLevel serverLevel = server
                .m_129880_(Minecraft.m_91087_().f_91074_.m_9236_().m_46472_());

        if (serverLevel == null) return InteractionResultHolder.m_19100_(stack);
        TownData townData = TownData.get(serverLevel);
        Town town = townData.getTownAt(player.m_20097_());

        // If there is no town at the player's position, no screen opens and no request is sent.
        if (town == null) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // if map pixels are already cached → open immediately
        if (nbt != null && nbt.m_128441_("MapPixels")) {
            int w = nbt.m_128451_("MapWidth");
            int h = nbt.m_128451_("MapHeight");
            int[] pixels = nbt.m_128465_("MapPixels");

            int ox = 0, oy = 0, oz = 0;
            // The origin is used only if all three coordinates exist; with OriginX and OriginZ but
            // no OriginY it stays (0, 0, 0).
            if (nbt.m_128441_("OriginX") && nbt.m_128441_("OriginY") && nbt.m_128441_("OriginZ")) {
                ox = nbt.m_128451_("OriginX");
                oy = nbt.m_128451_("OriginY");
                oz = nbt.m_128451_("OriginZ");
            }
            BlockPos origin = new BlockPos(ox, oy, oz);

            // hand off to your screen
            TownMapResponsePacket data =
                    new TownMapResponsePacket(town.name, town.uuid, w, h, pixels, origin, town.dimension);

            TownMapScreen.open(data);
        }
        // otherwise ask the server
        else {
            ModNetworking.CHANNEL.sendToServer(
                    new TownMapRequestPacket(town.uuid, town.name, town.dimension)
            );
        }

        // Both branches end with m_19090_, unlike the m_19100_ returned on each early exit.
        return InteractionResultHolder.m_19090_(stack);
    }
}
