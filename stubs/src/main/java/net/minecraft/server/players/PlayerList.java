// Stand-in for Minecraft's PlayerList (the host): only the members this mod calls.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The players online, by UUID (the start adds its player). */
public class PlayerList {
    public final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    /** getPlayer(uuid): null when that player is not online. */
    public ServerPlayer m_11259_(UUID uuid) { return players.get(uuid); }

    /** getPlayerByName(name): the online player of that name, ignoring case; null when none. */
    public ServerPlayer m_11255_(String name) {
        return players.values().stream().filter(p -> p.m_7755_().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
