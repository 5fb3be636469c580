// Stand-in for Minecraft's ServerPlayer (the host): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** serverLevel() */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** sendSystemMessage(message, overlay) */
    public void m_240418_(Component message, boolean overlay) { chat.accept(message); }
    @Override
    public MinecraftServer m_20194_() { return server; }
    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
}
