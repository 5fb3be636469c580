/*
 * Spawns numbered waves of mobs around a center position in a server level, and keeps a small
 * tick-driven queue for follow-up spawns. spawnWave picks one spawner per wave number. Each
 * spawner creates entities, places them, adds them to the world and, except for the boss, attaches
 * a PursueEnemySiegeGoal. Queued spawns fire only as the owner calls tick, and the mobs they
 * create are not returned to any caller.
 */
package com.ixmevex.ccm.ritual;

import com.ixmevex.ccm.registers.EntityTypeRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class WaveSpawner {

    private final ServerLevel world;
    private final Player player;
    private final BlockPos centerPos;

    /**
     * With a null player every message is printed; otherwise printing depends on the f_46443_ flag
     * of player.m_9236_().
     */
    private void log(String message) {
        if (player != null && player.m_9236_().f_46443_) {
            return;  // На стороне клиента ничего не выводим
        }
        System.out.println("[CCM-WaveSpawner] " + message);
    }

    public WaveSpawner(ServerLevel world, Player player, BlockPos centerPos) {
        this.world = world;
        this.player = player;
        this.centerPos = centerPos;
    }

    // ========================
    // Основной метод спавна волны
    // ========================
    public List<Entity> spawnWave(int wave) {
        // Only entities created right away are returned. Wave 3 yields 10 creepers, although 10
        // more creepers and 50 zombies follow through the queue. Wave numbers outside 1 to 5 give
        // an empty list.
        log("Starting wave " + wave);
        List<Entity> spawned = new ArrayList<>();

        switch (wave) {
            case 1 -> spawned.addAll(spawnZombies(50));
            case 2 -> spawned.addAll(spawnSkeletons(50));
            case 3 -> spawned.addAll(spawnCreeperSequence());
            case 4 -> spawned.addAll(spawnAngryLlamas());
            case 5 -> spawned.addAll(spawnEnderDragonBoss());
            default -> log("Unknown wave: " + wave);
        }

        log("Wave " + wave + " spawned " + spawned.size() + " mobs.");
        return spawned;
    }

    // ========================
    // Конкретные спавны
    // ========================
    private List<Entity> spawnZombies(int count) {
        List<Entity> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Zombie mob = new Zombie(EntityType.f_20501_, world);
            Vec3 pos = randomNearby(centerPos);
            mob.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
            mob.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
            world.m_7967_(mob);
            addPursueEnemySiegeGoal(mob);
            list.add(mob);
        }
        return list;
    }

    private List<Entity> spawnSkeletons(int count) {
        List<Entity> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Skeleton mob = new Skeleton(EntityType.f_20524_, world);
            Vec3 pos = randomNearby(centerPos);
            mob.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            world.m_7967_(mob);
            addPursueEnemySiegeGoal(mob);
            list.add(mob);
        }
        return list;
    }

    private List<Entity> spawnCreepers(int count) {
        List<Entity> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Creeper mob = new Creeper(EntityType.f_20558_, world);
            Vec3 pos = randomNearby(centerPos);
            mob.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            world.m_7967_(mob);
            addPursueEnemySiegeGoal(mob);
            list.add(mob);
        }
        return list;
    }

    private List<Entity> spawnCreeperSequence() {
        List<Entity> spawned = new ArrayList<>();

        spawned.addAll(spawnCreepers(10));
        // Delays are relative to currentTick: scheduled at tick 0, the creepers are due at 400 and
        // the zombies at 600. The lists these calls return are dropped.
        schedule(() -> spawnCreepers(10), 400);
        schedule(() -> spawnZombies(50), 600);

        return spawned;
    }

    private List<Entity> spawnAngryLlamas() {
        List<Entity> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Llama llama = new Llama(EntityType.f_20466_, world);
            Vec3 pos = randomNearby(centerPos);
            llama.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // A new Random is made for each llama and picks a uniform index from 0 to
            // values().length - 1.
            Random rand = new Random();
            llama.m_28464_(Llama.Variant.values()[rand.nextInt(Llama.Variant.values().length)]);
            llama.m_6710_(player); // Атакуют игрока
            world.m_7967_(llama);
            addPursueEnemySiegeGoal(llama);
            list.add(llama);
        }
        return list;
    }

    private List<Entity> spawnEnderDragonBoss() {
        List<Entity> list = new ArrayList<>();
        EnderDragon mob = new RedDragonEntity(EntityTypeRegistry.RED_DRAGON.get(), world);
        // The boss is placed from centerPos through m_6630_(10) and m_252807_ rather than
        // randomNearby, and gets no siege goal.
        Vec3 pos = centerPos.m_6630_(10).m_252807_();
        mob.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        world.m_7967_(mob);
        list.add(mob);

        return list;
    }

    // ========================
    // Вспомогательные методы
    // ========================
    private Vec3 randomNearby(BlockPos center) {
        // Up to 10 random columns are tried. nextInt(30) - 15 gives offsets from -15 to 14, so a
        // draw of 0 maps to -15 and a draw of 29 maps to 14. A column is accepted when the block
        // under its MOTION_BLOCKING heightmap top passes m_280296_.
        Random rand = new Random();
        int radius = 15;

        for (int attempts = 0; attempts < 10; attempts++) {
            int dx = rand.nextInt(radius * 2) - radius;
            int dz = rand.nextInt(radius * 2) - radius;
            BlockPos pos = center.m_7918_(dx, 0, dz);

            BlockPos topPos = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, pos);
            BlockState below = world.m_8055_(topPos.m_7495_());

            if (below.m_280296_()) {
                return new Vec3(topPos.m_123341_() + 0.5, topPos.m_123342_(), topPos.m_123343_() + 0.5);
            }
        }

        // If all 10 columns are rejected, the mob goes one block above center, without any ground
        // check.
        return new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5);
    }

    private void message(String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }

    // ========================
    // Поддержка отложенных спавнов
    // ========================
    private static class ScheduledTask {
        Runnable task;
        /**
         * This is an absolute value of currentTick, not a delay.
         */
        long executeTick;

        ScheduledTask(Runnable task, long executeTick) {
            this.task = task;
            this.executeTick = executeTick;
        }
    }

    private final List<ScheduledTask> scheduledTasks = new ArrayList<>();
    /**
     * Counts tick() calls on this instance, starting at 0, not world time.
     */
    private long currentTick = 0;

    /**
     * Turns a relative delay into an absolute tick: at currentTick 100, a delay of 400 gives
     * executeTick 500.
     */
    private void schedule(Runnable task, int delayTicks) {
        scheduledTasks.add(new ScheduledTask(task, currentTick + delayTicks));
    }

    public void tick() {
        // The counter is incremented before checking, so a task queued at tick 0 with delay 400
        // runs during the 400th call. Due tasks run in insertion order and are removed, so each
        // runs once.
        currentTick++;
        Iterator<ScheduledTask> iterator = scheduledTasks.iterator();

        while (iterator.hasNext()) {
            ScheduledTask scheduled = iterator.next();
            if (scheduled.executeTick <= currentTick) {
                System.out.println("Ran a scheduled task : " + scheduled.task);
                scheduled.task.run();
                iterator.remove();
            }
        }
    }

    private void addPursueEnemySiegeGoal(Mob mob) {
        // Registers a new PursueEnemySiegeGoal on mob.f_21345_, with 2 as the first argument to
        // m_25352_.
        mob.f_21345_.m_25352_(2, new PursueEnemySiegeGoal(mob));
    }
}
