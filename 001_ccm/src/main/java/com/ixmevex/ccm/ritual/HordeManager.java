/*
 * Runs a five-wave horde challenge for each player and then grants a reward. startHorde stores a
 * HordeData and a WaveSpawner under the player's UUID in two static maps, then spawns wave 1.
 * spawnWave asks the spawner for entities and records their UUIDs as the wave's enemies. Waves
 * advance from two paths: tick, which prunes enemies that no longer resolve or fail m_6084_, and
 * onEnemyKilled, which removes one id. Once the data reports cleared, either path spawns the next
 * wave or, after wave 5, drops the player's entries and calls RewardDragonChampion.
 */
package com.ixmevex.ccm.ritual;

import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public class HordeManager {

    /**
     * Keyed by player UUID. hasActiveHorde checks for a key here, so a second startHorde for the
     * same player is refused until this entry is removed.
     */
    private static final Map<UUID, HordeData> activeHordes = new HashMap<>();
    /**
     * Spawners are keyed the same way. An entry can be missing while the horde still runs, because
     * onEnemyKilled removes it on each clear, so spawnWave rebuilds one from the stored spawn
     * position.
     */
    private static final Map<UUID, WaveSpawner> activeSpawners = new HashMap<>();

    /**
     * When true, log writes every message to standard output with a fixed prefix.
     */
    private static boolean debugEnabled = true;

    private static void log(String message) {
        if (debugEnabled) {
            System.out.println("[CCM-HordeManager] " + message);
        }
    }

    /**
     * Advances hordes first and then ticks spawners. An explicit iterator lets entries be removed
     * mid-loop without a ConcurrentModificationException. spawnWave, called inside the loop, only
     * reads activeHordes, so it does not disturb the iteration.
     */
    public static void tick(ServerLevel level) {
        Iterator<Map.Entry<UUID, HordeData>> iterator = activeHordes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, HordeData> entry = iterator.next();
            UUID playerId = entry.getKey();
            HordeData data = entry.getValue();

            ServerPlayer player = (ServerPlayer) level.m_46003_(playerId);
            if (player == null) {
                // Player not found in this level: drop the horde
                iterator.remove();
                continue;
            }

            // Cleanup dead enemies
            data.getAliveEnemies().removeIf(enemyId -> {
                // An id is pruned when level.m_8791_ finds no entity for it or when m_6084_ on
                // that entity is false.
                Entity e = level.m_8791_(enemyId);
                return e == null || !e.m_6084_();
            });

            // If all enemies cleared, move to next wave or finish
            if (data.isCleared()) {
                // Waves run from 1 to 5: clearing wave 4 gives nextWave 5, which spawns, and
                // clearing wave 5 gives 6, which ends the horde.
                int nextWave = data.getCurrentWave() + 1;
                if (nextWave <= 5) {
                    data.setCurrentWave(nextWave);
                    spawnWave(player, nextWave);
                } else {
                    // End horde
                    iterator.remove();
                    // The spawner is removed along with the horde so the loop below stops ticking
                    // it.
                    activeSpawners.remove(playerId);
                    player.m_5661_(Component.m_237113_("Dragon defeated! You have been recognized as a lord by four villagers!."), true);
                    RewardDragonChampion(player);
                }
            }
        }

        // Tick active spawners
        for (WaveSpawner spawner : activeSpawners.values()) {
            // This runs after the horde loop, so a spawner created by spawnWave above is ticked in
            // the same call.
            spawner.tick();
        }
    }

    /**
     * The player's UUID keys both maps. The spawner is created before spawnWave runs, so spawnWave
     * finds and reuses it instead of building another.
     */
    public static void startHorde(ServerPlayer player, BlockPos spawnPos) {
        if (hasActiveHorde(player)) {
            log("Player " + player.m_7755_().getString() + " tried to start a new horde but one is active.");
            return;
        }
        log("Starting new horde for player " + player.m_7755_().getString() + " at " + spawnPos);
        // HordeData receives the player id, the values 1 and 0, and the spawn position that
        // spawnWave later uses to rebuild a spawner.
        HordeData data = new HordeData(player.m_20148_(), 1, 0, spawnPos);
        activeHordes.put(player.m_20148_(), data);

        WaveSpawner spawner = new WaveSpawner((ServerLevel) player.m_9236_(), player, spawnPos);
        activeSpawners.put(player.m_20148_(), spawner);

        spawnWave(player, 1);
    }

    /**
     * Replaces the tracked enemies rather than appending to them: the set is cleared, refilled
     * with the UUID of each entity the spawner returned, and the count is set to that list's size.
     * With no horde data it logs and returns without spawning anything.
     */
    private static void spawnWave(ServerPlayer player, int wave) {
        log("Spawning wave " + wave + " for player " + player.m_7755_().getString());
        ServerLevel level = (ServerLevel) player.m_9236_();
        HordeData data = activeHordes.get(player.m_20148_());
        if (data == null) {
            log("No horde data found for player " + player.m_7755_().getString());
            return;
        }

        WaveSpawner spawner = activeSpawners.get(player.m_20148_());
        if (spawner == null) {
            spawner = new WaveSpawner(level, player, data.getSpawnPos());
            activeSpawners.put(player.m_20148_(), spawner);
        }

        List<Entity> spawned = spawner.spawnWave(wave);
        data.clearEnemies();
        for (Entity e : spawned) {
            data.addEnemy(e.m_20148_());
        }
        data.setEnemyCount(spawned.size());
        log("Spawned " + spawned.size() + " entities for wave " + wave);
    }

    /**
     * Does nothing when the player has no horde. Unlike tick, it removes the spawner on every
     * clear, so the following spawnWave builds a fresh one from the stored spawn position.
     */
    public static void onEnemyKilled(ServerPlayer player, UUID enemyId) {
        HordeData data = activeHordes.get(player.m_20148_());
        if (data == null) return;

        log("Enemy " + enemyId + " killed in player " + player.m_7755_().getString() + "'s horde.");
        data.removeEnemy(enemyId);

        if (data.isCleared()) {
            // Clear active spawner for this wave
            activeSpawners.remove(player.m_20148_());

            // Start next wave
            int nextWave = data.getCurrentWave() + 1;
            if (nextWave <= 5) {
                log("Wave cleared for player " + player.m_7755_().getString() + ". Starting wave " + nextWave);
                data.setCurrentWave(nextWave);
                spawnWave(player, nextWave);
            } else {
                log("Horde complete for player " + player.m_7755_().getString());
                activeHordes.remove(player.m_20148_());
                activeSpawners.remove(player.m_20148_());
                player.m_5661_(Component.m_237113_("Ritual complete! You are now the Founder."), true);
                RewardDragonChampion(player);
            }
        }
    }

    public static HordeData getHordeData(ServerPlayer player) {
        return activeHordes.get(player.m_20148_());
    }

    public static boolean hasActiveHorde(ServerPlayer player) {
        return activeHordes.containsKey(player.m_20148_());
    }

    /**
     * Heals the player, applies three effects, gives a fixed set of items and launches five
     * fireworks around the player. Every stack goes through giveOrDrop, so a full inventory still
     * yields each item on the ground.
     */
    public static void RewardDragonChampion(ServerPlayer player) {
        // 1. Heal player (10 hearts = 20 health points)
        player.m_5634_(20.0F);

        // 2. Apply effects for 30 seconds (600 ticks).
        int duration = 600;
        // Amplifier 3 gives level IV of each effect, since amplifiers count from 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, duration, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19595_, duration, 3));

        ServerLevel level = (ServerLevel) player.m_9236_();
        // A single Random supplies all five firework positions.
        Random random = new Random();

        // 3. Give Items
        // Helper method ensures items are added to inventory or dropped if full.
        giveOrDrop(player, new ItemStack(Items.f_42601_, 4));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.royal_sword.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.royal_scepter.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.royal_apple.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.town_key.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.town_map.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.lordhall_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.empty_scroll.get(), 64));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.hangout_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.home_foodledger_scroll.get(), 4));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.home_scroll.get(), 4));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.job_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.patrol_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.delivery_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.delivery_order_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.collector_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.arena_scroll.get(), 1));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.area_scroll.get(), 2));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.control_scroll.get(), 2));
        giveOrDrop(player, new ItemStack((ItemLike) ItemRegistry.tournament_invite_letter.get(), 2));

        // Each name becomes its own nameTag stack, named through m_41714_, so four separate single
        // tags are handed out.
        String[] beginnerNames = {"Wystan", "Leland", "Esmond", "Valora"};
        for (String name : beginnerNames) {
            ItemStack nameTag = new ItemStack(Items.f_42656_);
            nameTag.m_41714_(Component.m_237113_(name));
            giveOrDrop(player, nameTag);
        }

        // 4. Spawn Fireworks
        for (int i = 0; i < 5; i++) {
            ItemStack fireworkStack = createRandomFirework();
            // Each rocket spawns 1 block above the player with x and z offsets in [-2.5, 2.5). For
            // example, a nextDouble of 0.9 gives (0.9 - 0.5) * 5 = 2.0.
            FireworkRocketEntity firework = new FireworkRocketEntity(level,
                    player.m_20185_() + (random.nextDouble() - 0.5) * 5,
                    player.m_20186_() + 1,
                    player.m_20189_() + (random.nextDouble() - 0.5) * 5,
                    fireworkStack);
            level.m_7967_(firework);
        }
    }

    /**
     * Helper method to handle inventory overflow by dropping items on the floor.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // m_36356_ reports whether the stack went into the inventory. Only when it returns false
        // is the stack spawned as an ItemEntity half a block above the player's feet.
        boolean added = player.m_36356_(stack);
        if (!added) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            ItemEntity entity = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), stack);
            level.m_7967_(entity);
        }
    }

    /**
     * Builds the item tag by hand: a Fireworks compound holding an Explosions list and a Flight
     * byte, attached to the stack with m_41751_.
     */
    private static ItemStack createRandomFirework() {
        ItemStack firework = new ItemStack(Items.f_42688_);
        CompoundTag fireworksTag = new CompoundTag();
        ListTag explosionsList = new ListTag();

        Random rand = new Random();
        // 1 + nextInt(3) yields 1 to 3 explosions, and each explosion gets 1 to 4 colors by the
        // same pattern.
        int explosionCount = 1 + rand.nextInt(3);
        for (int i = 0; i < explosionCount; i++) {
            CompoundTag explosion = new CompoundTag();
            int[] colors = new int[1 + rand.nextInt(4)];
            for (int c = 0; c < colors.length; c++) {
                colors[c] = getRandomFireworkColor(rand);
            }
            explosion.m_128385_("Colors", colors);
            // Flicker and Trail are each written only on a coin flip and are otherwise absent from
            // the tag.
            if (rand.nextBoolean()) explosion.m_128379_("Flicker", true);
            if (rand.nextBoolean()) explosion.m_128379_("Trail", true);
            // Type is a random byte from 0 to 4.
            explosion.m_128344_("Type", (byte) rand.nextInt(5));
            explosionsList.add(explosion);
        }
        fireworksTag.m_128365_("Explosions", explosionsList);
        // Flight is 1 or 2.
        fireworksTag.m_128344_("Flight", (byte) (1 + rand.nextInt(2)));

        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Fireworks", fireworksTag);
        firework.m_41751_(tag);
        return firework;
    }

    /**
     * Picks uniformly from nine fixed RGB values; the array is rebuilt on each call.
     */
    private static int getRandomFireworkColor(Random rand) {
        int[] colors = {
                0xF44242, 0x42F45E, 0x4286F4, 0xF4E542,
                0xF47FF4, 0x42F4F0, 0xFFFFFF, 0xF47F42,
                0x6A42F4
        };
        return colors[rand.nextInt(colors.length)];
    }
}
