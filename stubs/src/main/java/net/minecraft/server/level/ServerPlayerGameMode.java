// Stand-in for Minecraft's ServerPlayerGameMode (the host): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** getGameModeForPlayer() */
    public GameType m_9290_() { return gameModeForPlayer; }

    /** destroyBlock(pos): the player breaks the block: Forge's BreakEvent (canceled: it stays), else it is removed and drops. */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        if (level.m_8055_(pos).m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos))) return false;
        return level.m_46953_(pos, true, player);
    }
}
