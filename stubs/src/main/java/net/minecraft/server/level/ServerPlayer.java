// Stand-in for Minecraft's ServerPlayer (the host): only the members this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.simple.SimpleChannel;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** serverLevel() */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** sendSystemMessage(message, overlay) */
    public void m_240418_(Component message, boolean overlay) { chat.accept(message); }
    /** nextContainerCounter(): the id of the next menu this player opens */
    public int m_9217_() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /**
     * openMenu(provider): the open menu closes and the provider's becomes the player's open menu; then the
     * open-screen packet reaches this process's client, where it plays as this player: its copy and screen open.
     */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        if (f_36096_ != null) m_6915_();
        AbstractContainerMenu menu = provider.m_7208_(m_9217_(), m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        if (this == SimpleChannel.clientPlayer) MenuScreens.create(menu.m_6772_(), Minecraft.m_91087_(), menu.f_38840_, provider.m_5446_());
        return OptionalInt.of(menu.f_38840_);
    }

    /**
     * tick(): first an open menu that is no longer valid for the player (stillValid) closes: the server's, then the
     * close message reaches this process's client, where it plays as this player (its copy and screen close)
     */
    @Override
    public void m_8119_() {
        if (f_36096_ != null && !f_36096_.m_6875_(this)) {
            m_6915_();
            if (this == SimpleChannel.clientPlayer) Minecraft.m_91087_().f_91074_.m_6915_();
        }
        super.m_8119_();
    }

    @Override
    public MinecraftServer m_20194_() { return server; }
    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
}
