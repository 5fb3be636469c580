/*
 * Runs a one-off horde challenge per player. startHorde finds ground about 20 blocks ahead of the
 * player and forces midnight. It then spawns up to 5 mounted and 45 foot zombies aimed at that
 * player and stores them in a session keyed by the player's UUID. onServerTick must be called
 * every server tick: it advances each session's counter, keeps the night and the targeting going,
 * and decides the outcome. A session closes through endHorde, which restores the saved time and,
 * on a win, sets a persistent flag and hands out the reward kit, or through cancelHorde, which
 * only cleans up.
 */
package com.ixmevex.ccm.ritual;

import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

/**
 * Sessions live in the instance map, so startHorde and onServerTick must be called on the same
 * instance for a started horde ever to be checked or ended.
 */
public class CupHordeManager {

    // ── Horde definition ─────────────────────────────────────────────
    private static final int TOTAL_ZOMBIES    = 50;
    private static final int MOUNTED_ZOMBIES  = 5;   // riding skeleton horses
    private static final int SPAWN_RADIUS     = 20;  // blocks from player
    /**
     * Re-targeting and the win/loss checks run only when the session tick is a multiple of 40, so
     * outcomes are decided on ticks 40, 80, 120 and so on.
     */
    private static final int CHECK_INTERVAL_TICKS  = 40;
    /**
     * Used with a 0.9 ratio in onServerTick: from tick 400 on, a check that finds 45 of 50 zombies
     * dead already counts as a win.
     */
    private static final int DEBUG_TIMEOUT_TICKS   = 20 * 20; // 20s in ticks
    private static final double KILL_THRESHOLD     = 0.8;

    // Active horde sessions: player UUID -> session data
    private final Map<UUID, HordeSession> activeSessions = new HashMap<>();

    // ── Session data ─────────────────────────────────────────────────
    private static class HordeSession {
        /**
         * savedDayTime is the clock value from before the forced midnight, and both endHorde and
         * cancelHorde write it back. tick counts server ticks since the session was stored,
         * starting from 0.
         */
        final ServerPlayer player;
        final List<Zombie> horde;
        final long savedDayTime;
        final Object modOwner;
        final ServerLevel level;
        int tick = 0;

        HordeSession(ServerPlayer player, List<Zombie> horde, long savedDayTime, Object modOwner, ServerLevel level) {
            this.player = player;
            this.horde = horde;
            this.savedDayTime = savedDayTime;
            this.modOwner = modOwner;
            this.level = level;
        }
    }

    /**
     * This key is written only after a won horde. startHorde refuses any player who carries it
     * unless that player is in creative mode, so creative players can repeat the challenge.
     */
    private static final String TAG_STARTER_KIT = "ccm_already_got_starterkit";
    private static boolean hasReceivedStarterKit(ServerPlayer player) {
        return player.getPersistentData().m_128471_(TAG_STARTER_KIT);
    }

    private static void markStarterKitReceived(ServerPlayer player) {
        player.getPersistentData().m_128379_(TAG_STARTER_KIT, true);
    }

    // ── Start the horde ───────────────────────────────────────────────
    public void startHorde(ServerLevel level, ServerPlayer player, Object modOwner) {

        // Already has kit?
        if (hasReceivedStarterKit(player) && player.f_8941_.m_9290_() != GameType.CREATIVE) {
            player.m_213846_(Component.m_237113_("§cYou have already gotten a town starter kit"));
            return;
        }

        // Already hunting?
        UUID uid = player.m_20148_();
        // A second start while a session runs is refused. Replacing the map entry instead would
        // leave the first horde's zombies untracked and its saved time lost.
        if (activeSessions.containsKey(uid)) {
            player.m_213846_(Component.m_237113_("§cA horde is already hunting you!"));
            return;
        }

        // ── Find the zombie spawn origin ──────────────────────────────
        Vec3 spawnOrigin = findSpawnOrigin(level, player);
        BlockPos originBlock = BlockPos.m_274446_(spawnOrigin);
        level.m_46749_(originBlock);

        // ── Set time to midnight ──────────────────────────────────────
        long savedDayTime = level.m_46468_();

        // The time read just above is kept in the session so the end or cancel path can restore
        // it.
        level.m_8615_(18000L); // midnight


        // ── Spawn horde ───────────────────────────────────────────────
        List<Zombie> horde = new ArrayList<>();

        // Mounted group first
        for (int i = 0; i < MOUNTED_ZOMBIES; i++) {
            // Riders scatter within 8 blocks of the origin and foot zombies within 12. If no
            // ground is found within 30 blocks up or down, the raw scattered point at the origin's
            // height is used.
            Vec3 pos = scatter(level, spawnOrigin, 8);
            BlockPos bp = BlockPos.m_274446_(pos);
            Vec3 ground = findGround(level, bp);
            if (ground == null) ground = pos;

            // The horse is spawned even if the rider then fails. A rider is mounted only when both
            // exist, and a null rider is left out, so the horde can hold fewer than 50 zombies.
            SkeletonHorse horse = spawnSkeletonHorse(level, ground);
            Zombie rider = spawnZombie(level, ground, player, true);
            if (horse != null && rider != null) rider.m_7998_(horse, true);
            if (rider != null) horde.add(rider);
        }

        // Remaining zombies on foot
        for (int i = 0; i < TOTAL_ZOMBIES - MOUNTED_ZOMBIES; i++) {
            Vec3 pos = scatter(level, spawnOrigin, 12);
            BlockPos bp = BlockPos.m_274446_(pos);
            Vec3 ground = findGround(level, bp);
            if (ground == null) ground = pos;

            Zombie z = spawnZombie(level, ground, player, false);

            if (z != null) horde.add(z);
        }

        // ── Store session; checks run in onServerTick() ───────────────
        HordeSession session = new HordeSession(player, horde, savedDayTime, modOwner, level);
        // The session is stored only after every spawn attempt, so the tick handler never sees a
        // half-built horde.
        activeSessions.put(uid, session);
    }

    // ── Forge server tick ─────────────────────────────────────────────
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // An explicit iterator is used so that finished sessions can be dropped with iter.remove()
        // in mid-loop; removing through the map itself would break the iteration.
        Iterator<Map.Entry<UUID, HordeSession>> iter = activeSessions.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<UUID, HordeSession> entry = iter.next();
            HordeSession session = entry.getValue();
            session.tick++;

            // The player is looked up again from the session key on each tick, so a player who has
            // left yields null and ends the session below.
            ServerPlayer player = session.level.m_7654_().m_6846_().m_11259_(entry.getKey());

            // Cancel if player gone or difficulty is peaceful
            if (player == null || session.level.m_46791_() == Difficulty.PEACEFUL) {
                // Cancelling grants no reward and sets no flag, so the player may start again
                // later.
                cancelHorde(session, player, "§eHorde dispersed due to peaceful mode");
                iter.remove();
                continue;
            }

            // Keep time at midnight
            if (session.tick % 600 == 0) {
                // Every 600 ticks (30 seconds) the clock is pushed back to 18000, so normal time
                // passing never drifts far from midnight.
                session.level.m_8615_(18000L);
            }

            // Keep zombies targeting player
            if (session.tick % CHECK_INTERVAL_TICKS == 0) {
                for (Zombie z : session.horde) {
                    if (z.m_6084_()) {
                        z.m_6710_(player);
                    }
                }

                // The ratio divides by the horde's real size, not by 50. With 48 spawned, a 0.9
                // ratio needs 44 dead, since 43/48 is about 0.896.
                long dead = session.horde.stream().filter(z -> z.m_21224_()).count();
                double ratio = (double) dead / session.horde.size();

                boolean allDead = dead == session.horde.size();
                boolean timeoutWithMostDead = session.tick >= DEBUG_TIMEOUT_TICKS && ratio >= 0.9;

                if (allDead || timeoutWithMostDead) {
                    endHorde(session, player, true);
                    iter.remove();
                } else if (session.horde.stream().noneMatch(z -> z.m_6084_())) {
                    // The rest despawned or unloaded unslain: the horde has passed
                    endHorde(session, player, false);
                    iter.remove();
                }
            }
        }
    }

    // ── Spawn origin: ahead of player in the look direction ──────────
    private static Vec3 findSpawnOrigin(ServerLevel level, ServerPlayer player) {
        // The look vector is flattened to the horizontal plane and rescaled to 20 blocks, so
        // looking up or down does not shorten the distance.
        Vec3 look = player.m_20154_().m_82541_();

        Vec3 horizontal = new Vec3(look.f_82479_, 0, look.f_82481_)
                .m_82541_()
                .m_82490_(SPAWN_RADIUS);

        // Candidates are tried in order: straight ahead, then ±60°, then ±120°, then directly
        // behind. The first one with ground wins.
        Vec3[] candidates = {
                // exact direction
                player.m_20182_().m_82549_(horizontal),

                // side options (within 90°)
                player.m_20182_().m_82549_(horizontal.m_82524_((float) Math.toRadians(60))),
                player.m_20182_().m_82549_(horizontal.m_82524_((float) Math.toRadians(-60))),

                // wider angles
                player.m_20182_().m_82549_(horizontal.m_82524_((float) Math.toRadians(120))),
                player.m_20182_().m_82549_(horizontal.m_82524_((float) Math.toRadians(-120))),

                // fallback (behind player)
                player.m_20182_().m_82549_(horizontal.m_82524_((float) Math.toRadians(180)))
        };

        for (Vec3 c : candidates) {
            // Each candidate is searched from the player's own height rather than the candidate
            // point's, so the ground search is centred on the player's Y.
            BlockPos base = BlockPos.m_274561_(
                    c.f_82479_,
                    player.m_20182_().f_82480_,
                    c.f_82481_
            );

            level.m_46865_(base);

            Vec3 ground = findGround(level, base);
            if (ground != null) return ground;
        }

        // fallback: at least something near player
        BlockPos playerBase = BlockPos.m_274446_(player.m_20182_());
        level.m_46865_(playerBase);

        Vec3 ground = findGround(level, playerBase);
        // If even the player's column has no ground within range, the origin falls back to one
        // block above the player's position.
        return ground != null ? ground : player.m_20182_().m_82520_(0, 1, 0);
    }

    // Searches up and down from base for a solid block with two free blocks above it
    private static Vec3 findGround(ServerLevel level, BlockPos base) {
        // The search starts nearest and moves outward, trying upward before downward. From y=64 it
        // tests 64, 64, 65, 63, 66, 62 and so on, up to 94 and down to 34.
        for (int dy = 0; dy <= 30; dy++) {
            for (int sign : new int[]{1, -1}) {
                BlockPos check = base.m_7918_(0, dy * sign, 0);
                BlockPos above1 = check.m_7494_();
                BlockPos above2 = check.m_6630_(2);

                if (!level.m_8055_(check).m_60795_()
                        && level.m_8055_(above1).m_60795_()
                        && level.m_8055_(above2).m_60795_()) {
                    // The returned position is the first free block directly on top of the solid
                    // one.
                    return Vec3.m_82539_(above1);
                }
            }
        }
        return null;
    }

    // ── Scatter a position randomly within radius ────────────────────
    private static Vec3 scatter(ServerLevel level, Vec3 origin, int radius) {
        Random rng = new Random();
        // Offsets are uniform within a square, not a circle. With radius 8, dx and dz each fall in
        // [-8, 8), so corners reach about 11.3 blocks away. Y is left unchanged for findGround to
        // fix.
        double dx = (rng.nextDouble() * 2 - 1) * radius;
        double dz = (rng.nextDouble() * 2 - 1) * radius;
        Vec3 pos = origin.m_82520_(dx, 0, dz);
        BlockPos base = BlockPos.m_274446_(pos);
        level.m_46865_(base); // ensures chunk is loaded
        return pos;
    }

    // ── Spawn a single vanilla zombie ────────────────────────────────
    private static Zombie spawnZombie(ServerLevel level, Vec3 pos, ServerPlayer target, boolean isBoss) {
        try {
            Zombie zombie = new Zombie(EntityType.f_20501_, level);
            zombie.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);

            // 1. Force the zombie to drop all existing AI goals and just hunt the player
            zombie.f_21345_.m_262460_(goal -> true); // Removes existing movement/attack goals
            zombie.f_21346_.m_262460_(goal -> true); // Removes existing target goals

            // 2. Add custom goals manually
            zombie.f_21345_.m_25352_(1, new MeleeAttackGoal(zombie, 1.0D, false));
            zombie.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(zombie, 0.7D));
            zombie.f_21345_.m_25352_(3, new LookAtPlayerGoal(zombie, ServerPlayer.class, 8.0F));
            zombie.f_21345_.m_25352_(4, new RandomLookAroundGoal(zombie));

            // 3. This goal keeps the zombie targeting the player while the player is alive
            zombie.f_21346_.m_25352_(1, new Goal() {
                @Override
                public boolean m_8036_() { // Can use
                    if (target.m_6084_()) {
                        zombie.m_6710_(target);
                        return true;
                    }
                    return false;
                }
                public boolean m_8045_() { // Can continue
                    if (target.m_6084_()) {
                        zombie.m_6710_(target);
                        return true;
                    }
                    return false;
                }
                public boolean m_183429_() { return true; }
            });


            // Riders get 0.32 on the first attribute, where foot zombies get 0.26. Riders also get
            // 40.0 on a second attribute and a matching 40 passed to the zombie.
            if (isBoss) {
                Objects.requireNonNull(zombie.m_21051_(Attributes.f_22279_)).m_22100_(0.32);
                Objects.requireNonNull(zombie.m_21051_(Attributes.f_22276_)).m_22100_(40.0);
                zombie.m_21153_(40.0F);
            } else {
                Objects.requireNonNull(zombie.m_21051_(Attributes.f_22279_)).m_22100_(0.26);
            }

            zombie.m_21553_(false);
            level.m_7967_(zombie);
            zombie.m_6710_(target); // Finally tell it to start fighting
            return zombie;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Horses are not stored in the session's horde list, so the cleanup in endHorde and
     * cancelHorde leaves them in the world.
     */
    private static SkeletonHorse spawnSkeletonHorse(ServerLevel level, Vec3 pos) {
        SkeletonHorse horse = new SkeletonHorse(EntityType.f_20525_, level);
        horse.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        horse.m_30651_(false); // wild
        horse.m_30586_(null);
        level.m_7967_(horse);
        return horse;
    }

    // ── End horde ─────────────────────────────────────────────────────
    private static void endHorde(HordeSession session, ServerPlayer player, boolean playerWon) {
        // Clean up any surviving zombies
        session.horde.forEach(z -> { if (z.m_6084_()) z.m_146870_(); });

        // Restore time
        session.level.m_8615_(session.savedDayTime);

        if (playerWon) {
            // Title overlay
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("§6 HORDE DEFEATED")));
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("§eThe village is saved!")));
            // The flag is set before the reward. An exception inside RewardChampion is only
            // printed, so the kit still counts as received.
            markStarterKitReceived(player);
            try {
                RewardChampion(player);
            } catch (Exception ex){
                ex.printStackTrace();
            }

        } else {
            // A loss sets no flag, so the player may try again.
            player.m_213846_(Component.m_237113_("§cThe horde has passed... but the village remains unprotected."));
        }
    }

    /**
     * Same cleanup and time restore as endHorde, but with no reward. player may be null here, in
     * which case no message is sent.
     */
    private static void cancelHorde(HordeSession session, ServerPlayer player, String msg) {
        session.horde.forEach(z -> { if (z.m_6084_()) z.m_146870_(); });
        session.level.m_8615_(session.savedDayTime);
        if (player != null) player.m_213846_(Component.m_237113_(msg));
    }

    /**
     * Public and static, so it can be called without a session. It does not set the starter-kit
     * flag itself.
     */
    public static void RewardChampion(ServerPlayer player) {

        // 1. INSTANT FULL RECOVERY
        player.m_5634_(20.0F); 

        // 2. THE IMMORTAL EFFECTS (All Level 4 / Amplifier 3)
        int duration = 20 * 60 * 20; // 20 minutes
        // 20 × 60 × 20 gives 24000 ticks, which is 20 minutes at 20 ticks per second.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, duration, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19595_, duration, 3));

        // 3. STARTER KIT ITEMS
        ServerLevel level = (ServerLevel) player.m_9236_();
        Random rand = new Random();
        
        // Each stack is handed over separately and in this order, so with a nearly full inventory
        // the early items land in it and later ones are dropped on the ground.
        giveOrDrop(player, new ItemStack(Items.f_42601_, 4));
        giveOrDrop(player, new ItemStack(ItemRegistry.royal_sword.get(), 1)); // king sword
        giveOrDrop(player, new ItemStack(ItemRegistry.royal_scepter.get(), 1)); // king scepter
        giveOrDrop(player, new ItemStack(ItemRegistry.royal_apple.get(), 1)); // royal_apple
        giveOrDrop(player, new ItemStack(ItemRegistry.town_key.get(), 1)); // town key
        giveOrDrop(player, new ItemStack(ItemRegistry.town_map.get(), 1)); // town map
        giveOrDrop(player, new ItemStack(ItemRegistry.lordhall_scroll.get(), 1)); // lord’s hall scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.town_food_store_scroll.get(), 1)); // town food store scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.home_scroll.get(), 4)); // ×4 home scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.job_scroll.get(), 1)); // job scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.delivery_scroll.get(), 1)); // delivery scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.collector_scroll.get(), 1)); // collector scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.area_scroll.get(), 1)); // area_scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.control_scroll.get(), 2)); // ×2 control scroll
        giveOrDrop(player, new ItemStack(ItemRegistry.road_marker_item.get(), 1)); // road marker
        giveOrDrop(player, new ItemStack(ItemRegistry.manual_plot_assigner.get(), 1)); // manual plot assigner wand
        giveOrDrop(player, new ItemStack(ItemRegistry.wiki_book.get(), 1)); // wiki book
    }

    /**
     * Tries the inventory first. If the stack is not accepted, it is spawned as an item entity at
     * the player's position, raised by 0.5 on the vertical coordinate.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        boolean added = player.m_36356_(stack);
        if (!added) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            ItemEntity entity = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), stack);
            level.m_7967_(entity);
        }
    }



}
