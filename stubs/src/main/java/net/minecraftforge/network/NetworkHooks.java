// Stand-in for Forge's NetworkHooks (the host): only the members this mod calls.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;

import java.util.function.Consumer;

public class NetworkHooks {
    /** A screen the mod asked to open: for whom, the menu's provider, and the extra data written for the client. */
    public record OpenedScreen(ServerPlayer player, MenuProvider provider, FriendlyByteBuf extraData) {}

    /** The last screen opened (the start reads it; no GUI runs here). */
    public static OpenedScreen lastOpened;

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> {});
    }

    private static int containerCounter;

    /** The server side of opening: the provider's menu becomes the player's open menu (none made: nothing opens). */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        AbstractContainerMenu menu = provider.m_7208_(++containerCounter, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        lastOpened = new OpenedScreen(player, provider, buf);
    }

    /** No connection carries packets here: nothing to send. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return null;
    }
}
