// Stand-in for Forge's NetworkHooks (the host): only the members this mod calls.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.extensions.IForgeMenuType;

import java.util.function.Consumer;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> {});
    }

    /**
     * The server side of opening: the provider's menu becomes the player's open menu (none made: nothing opens).
     * Then the open-screen message reaches the client, in order with the other messages: where this process has
     * a client player, its menu is made from the extra data and its screen opened, as Forge's client does.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        AbstractContainerMenu menu = provider.m_7208_(player.m_9217_(), player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        openOnClient(menu, provider.m_5446_(), buf);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openOnClient(AbstractContainerMenu serverMenu, Component title, FriendlyByteBuf extraData) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer client = minecraft.f_91074_;
        if (client == null || !(serverMenu.m_6772_() instanceof IForgeMenuType<?> type)) return;
        MenuScreens.ScreenConstructor screens = MenuScreens.SCREENS.get(serverMenu.m_6772_());
        if (screens == null) return;
        AbstractContainerMenu clientMenu = (AbstractContainerMenu) type.create(serverMenu.f_38840_, client.m_150109_(), extraData);
        client.f_36096_ = clientMenu;
        minecraft.m_91152_(screens.m_96214_(clientMenu, client.m_150109_(), title));
    }

    /** No connection carries packets here: nothing to send. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return null;
    }
}
