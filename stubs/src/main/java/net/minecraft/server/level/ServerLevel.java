// Stand-in for Minecraft's ServerLevel (the host): only the members this mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;

/** The server side of a plain world: its server, its saved data, and a settable clock. The overworld is flat. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** The entities each player tracks: those within their type's tracking range at the last tick. */
    private Map<Player, Set<Entity>> tracked = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(() -> server.worldDirectory == null ? null
                : new File(dimension == Level.f_46428_ ? server.worldDirectory : new File(server.worldDirectory, dimension.m_135782_().m_135815_()), "data"));
    }

    /** The overworld is a flat world: grass at y 63, dirt below it to y 60, stone below that; air above. */
    @Override
    protected BlockState generated(BlockPos pos) {
        if (m_46472_() != Level.f_46428_ || pos.m_123342_() > 63 || pos.m_123342_() < m_141937_()) return super.generated(pos);
        int y = pos.m_123342_();
        return (y == 63 ? Blocks.f_50440_ : y >= 60 ? Blocks.f_50493_ : Blocks.f_50069_).m_49966_();
    }

    /** getServer() */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage() */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** setDayTime(time) */
    public void m_8615_(long time) {
        this.dayTime = time;
    }

    /**
     * tick(hasTimeLeft): the clock moves on a tick; each entity in the level that rides nothing ticks, then its
     * passengers ride (tickPassenger); then the players' tracking is updated
     */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || e.m_20159_()) continue;
            e.m_8119_();
            tickPassengers(e);
        }
        updateTracking();
    }

    /** tickPassenger: each passenger still on the vehicle has its riding tick, then its own passengers ride */
    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.m_20197_()) {
            if (passenger.m_213877_() || passenger.m_20202_() != vehicle) continue;
            passenger.m_6083_();
            tickPassengers(passenger);
        }
    }

    /**
     * The game's chunk map, in its plainest form: a player tracks each entity of the level within the entity's
     * type's tracking range (its chunks, horizontally); a player who no longer does (farther apart, the entity
     * gone, or the player gone) stops tracking it: Forge's PlayerEvent.StopTracking.
     */
    private void updateTracking() {
        Map<Player, Set<Entity>> now = new HashMap<>();
        for (Player player : m_6907_()) {
            Set<Entity> seen = new HashSet<>();
            for (Entity e : entities) {
                if (e == player || e.m_213877_()) continue;
                double range = e.m_6095_().m_20681_() * 16.0, dx = e.m_20185_() - player.m_20185_(), dz = e.m_20189_() - player.m_20189_();
                if (dx * dx + dz * dz <= range * range) seen.add(e);
            }
            now.put(player, seen);
        }
        Map<Player, Set<Entity>> before = tracked;
        tracked = now;
        before.forEach((player, seen) -> {
            for (Entity e : seen) {
                if (!now.getOrDefault(player, Set.of()).contains(e)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, e));
            }
        });
    }

    /** save(progress, flush, skipSave): Forge's LevelEvent.Save, then the saved data is written; returns the names written. */
    public List<String> m_8643_(Object progress, boolean flush, boolean skipSave) {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(this));
        return skipSave ? List.of() : dataStorage.m_78151_();
    }

    /** getEntities(type, predicate) */
    public <T extends Entity> List<? extends T> m_143280_(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_6095_() != type || e.m_213877_()) continue;
            @SuppressWarnings("unchecked") T t = (T) e;
            if (predicate.test(t)) out.add(t);
        }
        return out;
    }

    /** getEntity(uuid) */
    public Entity m_8791_(UUID uuid) {
        for (Entity e : entities) if (e.m_20148_().equals(uuid) && !e.m_213877_()) return e;
        return null;
    }
}
