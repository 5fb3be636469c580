/*
 * Holds one player's horde state: wave counters, the starting enemy count, a fixed spawn position
 * and the UUIDs of enemies still alive. Callers record spawns with addEnemy and deaths with
 * removeEnemy. removeEnemy is the only place the kill count grows, and isCleared reports when no
 * enemy remains.
 */
package com.ixmevex.ccm.ritual;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class HordeData {
    private final UUID playerId;
    private int wave;
    private int totalWaves;
    private int originalEnemyCount;
    private int enemiesKilled;
    private final Set<UUID> aliveEnemies = new HashSet<>();
    private final BlockPos spawnPosition;

    public HordeData(UUID playerId, int wave, int totalWaves, int originalEnemyCount, BlockPos spawnPosition) {
        this.playerId = playerId;
        this.wave = wave;
        this.totalWaves = totalWaves;
        this.originalEnemyCount = originalEnemyCount;
        this.spawnPosition = spawnPosition;

    }
    /**
     * Defaults totalWaves to 5.
     */
    public HordeData(UUID playerId, int wave, int originalEnemyCount, BlockPos spawnPosition) {
        this(playerId, wave, 5, originalEnemyCount, spawnPosition);
    }

    public void addEnemy(UUID enemyId) {
        aliveEnemies.add(enemyId);
    }
    public void removeEnemy(UUID enemyId) {
        // Kills are counted only for a UUID still in the set, so a repeated or unknown id adds
        // nothing.
        if (aliveEnemies.remove(enemyId)) enemiesKilled++;
    }
    /**
     * Empties the set without counting kills.
     */
    public void clearEnemies() {
        aliveEnemies.clear();
    }
    public boolean isCleared() {
        // Also true before any enemy is added.
        return aliveEnemies.isEmpty();
    }
    public int getCurrentWave() { return wave; }
    public void setCurrentWave(int wave) {
        this.wave = wave;
    }
    public int getTotalWaves() {
        return totalWaves;
    }
    public void setTotalWaves(int totalWaves) { this.totalWaves = totalWaves; }
    public int getOriginalEnemyCount() {
        return originalEnemyCount;
    }
    public void setEnemyCount(int count) {
        originalEnemyCount = count;
    }
    public int getAliveCount() {
        return aliveEnemies.size();
    }
    public int getEnemiesKilled() {
        return enemiesKilled;
    }
    public BlockPos getSpawnPos() {
        return spawnPosition;

    }
    public UUID getPlayerId() { return playerId; }
    /**
     * Returns the live set, so removals made through it do not count as kills.
     */
    public Set<UUID> getAliveEnemies() {
        return aliveEnemies;
    }
}
