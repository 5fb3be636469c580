// Stand-in for Minecraft's MinecraftServer (the host): only the members this mod calls.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server: its levels by dimension (the first one added is the overworld), players, tick count. Work runs at once. */
public class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final PlayerList playerList = new PlayerList();
    public int tickCount;
    /** The world's folder, where a save writes (set by whoever starts the server; none: nothing is written). */
    public File worldDirectory;

    /** getLevel(dimension): null when the server has no such level. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return m_129880_(dimension); }

    /** overworld() */
    public ServerLevel m_129783_() { return levels.values().stream().findFirst().orElse(null); }

    public ServerLevel overworld() { return m_129783_(); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    /** getTickCount() */
    public int m_129921_() { return tickCount; }

    /** getPlayerList() */
    public PlayerList m_6846_() { return playerList; }

    /** tell(task): run now. */
    public void m_6937_(TickTask task) { task.run(); }

    /**
     * Runs at once from any thread; Minecraft queues work that comes from another thread.
     */
    public void execute(Runnable work) { work.run(); }
}
