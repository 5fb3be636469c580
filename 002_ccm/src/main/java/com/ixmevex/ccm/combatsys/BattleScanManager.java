/*
 * Picks attack targets for companion units on the server. getTargets runs a cached cone scan along
 * the owner's look direction. getSharedScanResult lets units in a formation reuse a recent scan by
 * a nearby ally, scans for itself only when no ally qualifies, and then picks the closest live
 * target, preferring one with a clear shot. Both scan paths use canAttackModeFilter to skip
 * players, companions, protected mounts and mobs the attack mode excludes. Shared results are
 * keyed by scanner UUID and timed by an internal counter that tick() must advance once per server
 * tick; tick() also evicts stale entries.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionAttackHandler;
import com.ixmevex.ccm.companion.CompanionAttackWhitelist;
import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BattleScanManager {
    /**
     * Server tick of the last getTargets scan. It and cachedTargets are static and not keyed by
     * commander, so within the window every caller gets the last scan, whoever triggered it.
     */
    private static long lastScanTick = -1;
    private static List<LivingEntity> cachedTargets = Collections.emptyList();
    /**
     * cos 60° = 0.5, so the getTargets cone keeps entities within 60° of the look direction, 120°
     * wide in all.
     */
    private static final double CONE_ANGLE_COS = Math.cos(Math.toRadians(60));
    private static final int SCAN_RANGE = 500;
    /**
     * Internal counter advanced only by tick(). It is separate from the server tick that
     * getTargets reads, and it times the shared scan maps.
     */
    private static long currentTick = 0;


    // Map each scanner to their last scan result
    private static final Map<UUID, List<LivingEntity>> sharedScanResults = new HashMap<>();
    /**
     * The currentTick at which each unit last scanned for itself. Eviction treats its key set as
     * the master list for sharedScanResults.
     */
    private static final Map<UUID, Long> lastScanTickNew = new HashMap<>();
    private static final int SCAN_INTERVAL_TICKS = 40; // 2 seconds at 20 ticks/sec
    /**
     * Compared against squared distances, so 900 means an ally within 30 blocks.
     */
    private static final double CLUSTER_RADIUS_SQ = 30 * 30; // 30 blocks squared
    private static final int DEFAULT_SCAN_RADIUS = 30;
    private static final int STALE_CLEANUP_INTERVAL = 1200; // every 60 seconds
    /**
     * An entry is evicted once it is older than 40 + 80 = 120 ticks.
     */
    private static final int STALE_GRACE_TICKS = 80;        // 4 seconds unloaded tolerance

    public static void tick() {
        currentTick += 1L;
        // Runs on every 1200th call, for example at counter values 1200 and 2400.
        if (currentTick % STALE_CLEANUP_INTERVAL == 0L) {
            evictStaleScans();
        }
    }

    // Drop scan results that have not been refreshed within the interval plus grace period
    private static void evictStaleScans() {
        // Example: at a cleanup on tick 1200, an entry stamped 1000 is 200 ticks old, which
        // exceeds 120, so it is removed; one stamped 1100 is 100 ticks old and stays.
        lastScanTickNew.entrySet().removeIf(entry -> currentTick - entry.getValue().longValue() > SCAN_INTERVAL_TICKS + STALE_GRACE_TICKS);
        // This must run after the timestamp pass, so that results whose timestamps were just
        // dropped go with them.
        sharedScanResults.keySet().retainAll(lastScanTickNew.keySet());
    }

    // ==== Scan at most once per 100 ticks and return the cached result otherwise ====
    public static List<LivingEntity> getTargets(CompanionPlayer commander, ServerLevel world) {
        long tick = world.m_7654_().m_129921_();
        // Example: if the last scan was at tick 500, the next scan happens at tick 600 or later,
        // which gives one scan per 100 ticks.
        if (tick > lastScanTick + 99L) {
            lastScanTick = tick;
            cachedTargets = scanOnce(commander);
            System.out.println("scanned for targets (tick > 100 t s lastScanTick");
        }
        return cachedTargets;
    }


    
    // ==== The scan code ====
    private static List<LivingEntity> scanOnce(CompanionPlayer soldier) {
        // scan along the owner's line of sight, starting at the owner's eyes
        Vec3 pos = soldier.getOwner().m_20182_().m_82520_(0, soldier.getOwner().m_20192_(), 0);
        Vec3 look = soldier.getOwner().m_20154_();
        Player commander = soldier.getOwner();
        // The end point is 500 blocks along the look vector. The box spans eye to end point and is
        // inflated 5 blocks on every side, which makes it a broad query that the cone test then
        // narrows.
        Vec3 far = pos.m_82549_(look.m_82490_(SCAN_RANGE));
        AABB box = new AABB(pos, far).m_82400_(5);
        // Only entities passing the alive check are returned by the query.
        List<LivingEntity> found = commander.m_9236_().m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        CompanionAttackWhitelist.AttackMode mode = soldier.getAttackMode();
        return found.stream()
                .filter(e -> {
                    if (e == commander) return false; // Never target the player
                    if (!canAttackModeFilter(mode, soldier, e)) return false;
                    // This is the unit vector from the owner's eye to the target's eye height. Its
                    // dot product with a unit look vector is the cosine of the angle between them,
                    // so a result of at least 0.5 means within 60°.
                    Vec3 to = e.m_20182_().m_82520_(0, e.m_20192_(), 0).m_82546_(pos).m_82541_();
                    return to.m_82526_(look) >= CONE_ANGLE_COS;
                })
                .collect(Collectors.toList());
    }



     // helper method to determine if mob is attackable, including animals. Hostile & Passive & Player
     private static boolean canAttackModeFilter(CompanionAttackWhitelist.AttackMode mode, CompanionPlayer commander, LivingEntity target) {
        // Never attack player, own companions, or mount
        if (target instanceof CompanionPlayer compTarget && compTarget.getOwnerUuid().equals(commander.getOwnerUuid())) return false;
        // Excludes the owner by UUID. This also covers owners that are not a Player instance.
        if (target.m_20148_().equals(commander.getOwnerUuid())) return false;
        // Companions of every owner are excluded, not just this owner's.
        if (target instanceof CompanionPlayer) return false;
        if (target instanceof Player) return false;
        // Exclusion checks come before the mode switch, so even ATTACK_ALL never picks these
        // entities.
        if (isProtectedMount(target, commander)) return false;
        // Proceed with mode logic
        return switch (mode) {
            case ATTACK_ALL -> true;
            case ATTACK_MONSTERS_ONLY -> isMonster(target.m_6095_());
            case ATTACK_MONSTERS_AND_ANIMALS -> isMonster(target.m_6095_()) || isAnimal(target.m_6095_());
            // Any other mode targets nothing.
            default -> false;
        };
    }
    
    private static boolean isMonster(EntityType<?> type) {
        return type.m_20674_() == MobCategory.MONSTER;
    }
    
    private static boolean isAnimal(EntityType<?> type) {
        // The CREATURE category is what counts as an animal here.
        return type.m_20674_() == MobCategory.CREATURE;
    }

    /**
     * Protects three cases: the owner's vehicle, the companion's own vehicle, and any entity
     * carrying a companion of the same owner.
     */
    private static boolean isProtectedMount(LivingEntity target, CompanionPlayer commander) {
    Entity owner = commander.getOwner();
    if (owner != null && target.equals(owner.m_20202_())) return true;
    if (target.equals(commander.m_20202_())) return true;
    for (Entity passenger : target.m_20197_()) {
        if (passenger instanceof CompanionPlayer comp && comp.getOwnerUuid().equals(commander.getOwnerUuid())) return true;
        }
        return false;
    }
                




    /**
     * Gets a shared scan result for a scanner unit.
     * If a nearby allied unit has scanned recently, use their result; otherwise, scan.
     * Targets with a clear line of sight are always preferred.
     * @param companion The unit requesting a scan.
     * @param formation All units in the current formation.
     * @return The closest valid target to attack, or null if none are found.
     */


    public static LivingEntity getSharedScanResult(CompanionPlayer companion, List<CompanionPlayer> formation) {
        // No direction is given, so the plain box scan around the unit is used, with a 30-block
        // radius.
        return getSharedScanResult(companion, formation, DEFAULT_SCAN_RADIUS, null);
    }

    public static LivingEntity getSharedScanResult(CompanionPlayer companion, List<CompanionPlayer> formation, int radius) {
        return getSharedScanResult(companion, formation, radius, null);
    }
    
    public static LivingEntity getSharedScanResult(CompanionPlayer companion, List<CompanionPlayer> formation, Vec3 forwardDirection) {
        return getSharedScanResult(companion, formation, DEFAULT_SCAN_RADIUS, forwardDirection);
    }

    

    public static LivingEntity getSharedScanResult(CompanionPlayer companion, List<CompanionPlayer> formation, int radius, Vec3 forwardDirection) {
        UUID id = companion.m_20148_();
        List<LivingEntity> candidatePool = null;
        
        if (formation != null) {
            for (CompanionPlayer other : formation) {
                UUID otherId = other.m_20148_();
                Long lastTick = lastScanTickNew.get(otherId);
                if (lastTick == null) continue;
                // Reuses an ally's pool if that ally scanned within 40 ticks and stands within 30
                // blocks. The first match in formation order wins, not the nearest ally. Example:
                // an ally scanned at 1000, it is now 1035, and the ally is 20 blocks away, so its
                // pool is used.
                if (currentTick - lastTick <= SCAN_INTERVAL_TICKS &&
                    companion.m_20280_(other) <= CLUSTER_RADIUS_SQ) {
                    candidatePool = sharedScanResults.get(otherId);
                    break;
                }
            }
        }

        // Only a unit's own scans are stored. A reused pool is not saved under this id, so its age
        // stays tied to the original scanner.
        if (candidatePool == null) {
            candidatePool = (forwardDirection != null)
                ? scanConeAheadAll(companion, radius, forwardDirection)
                : scanCloseAheadAll(companion, radius);
            sharedScanResults.put(id, candidatePool);
            lastScanTickNew.put(id, currentTick);
        }

        LivingEntity bestLOS = null;
        LivingEntity bestNoLOS = null;
        double bestLOSDist = Double.MAX_VALUE;
        double bestNoLOSDist = Double.MAX_VALUE;

        // A pool may be up to 40 ticks old, so entities that died since the scan are skipped here.
        // All distances are squared.
        for (LivingEntity candidate : candidatePool) {
            if (!candidate.m_6084_()) continue;
            double dist = candidate.m_20280_(companion);
            if (CompanionAttackHandler.hasCustomLineOfSight(companion, candidate)) {
                // A candidate in sight but with a blocked arrow path is dropped entirely. It does
                // not fall back to the no-sight group.
                if (CompanionAttackHandler.isArrowPathClear(companion, candidate) && dist < bestLOSDist) {
                    bestLOSDist = dist;
                    bestLOS = candidate;
                }
            } else {
                if (dist < bestNoLOSDist) {
                    bestNoLOSDist = dist;
                    bestNoLOS = candidate;
                }
            }
        }
        // The nearest no-sight target is returned only when no candidate has both sight and a
        // clear arrow path. If neither group has a candidate, null is returned.
        return bestLOS != null ? bestLOS : bestNoLOS;
    }


    public static List<LivingEntity> scanCloseAheadAll(CompanionPlayer companion, double radius) {
    
    // Inflating the bounding box by radius covers every direction and height, despite the method's
    // name.
    AABB box = companion.m_20191_().m_82400_(radius);
        // Copied into a new ArrayList, so the stored pool is separate from the list the query
        // returned.
        return new ArrayList<>(companion.m_9236_().m_6443_(
            LivingEntity.class, box,
            e -> e.m_6084_() &&
            canAttackModeFilter(companion.getAttackMode(), companion, e) &&
            !e.equals(companion) &&
            !e.equals(companion.getOwner())));
    }

    public static List<LivingEntity> scanConeAheadAll(CompanionPlayer companion, double radius, Vec3 forwardDirection) {
        Vec3 forward = forwardDirection.m_82541_();
        // cos 100° ≈ -0.17, so the horizontal cone reaches 100° to each side, about 200° in all.
        // COS_V is cos 67.5° ≈ 0.38.
        final double COS_H = Math.cos(Math.toRadians(100.0));
        final double COS_V = Math.cos(Math.toRadians(135 / 2.0));   // half of 135°
        Vec3 forwardFlat = new Vec3(forward.f_82479_, 0, forward.f_82481_).m_82541_();
        Vec3 origin = companion.m_20182_();
        Vec3 back = new Vec3(-forwardFlat.f_82479_, 0, -forwardFlat.f_82481_);
        // Box reach: inflating by radius and shifting back 10 puts the front edge at radius minus
        // 10 ahead. Inflating by 10 more gives radius ahead and radius plus 20 behind.
        AABB box = companion.m_20191_()
                .m_82400_(radius)
                .m_82383_(back.m_82490_(10))
                .m_82400_(10.0); // Allow for slight overage due to back offset
        return new ArrayList<>(companion.m_9236_().m_6443_(
            LivingEntity.class, box,
            e -> {
                if (!e.m_6084_()) return false;
                if (e.equals(companion) || e.equals(companion.getOwner())) return false;
                if (!canAttackModeFilter(companion.getAttackMode(), companion, e)) return false;

                Vec3 toEntity = e.m_20182_().m_82546_(origin);
                double dist = toEntity.m_82553_();
                // Rejects an entity at exactly the unit's position, where no direction can be
                // formed.
                if (dist == 0) return false;
                Vec3 toFlat = new Vec3(toEntity.f_82479_, 0, toEntity.f_82481_);
                double flatLen = toFlat.m_82553_();
                // When an entity is straight above or below, flatLen is 0 and the yaw test is
                // skipped. The elevation cosine then comes out as 0 and is rejected below.
                if (flatLen > 0) {
                double cosYaw = toFlat.m_82526_(forwardFlat) / flatLen;
                    if (cosYaw < COS_H) return false;
                }
                double deltaY = toEntity.f_82480_;
                // Example: a horizontal distance of 10 with a height of 5 gives 10/√125 ≈ 0.89,
                // which is kept. A height of 30 gives 10/√1000 ≈ 0.32, which is below 0.38 and
                // rejected.
                double elevationCos = flatLen / Math.sqrt(flatLen*flatLen + deltaY*deltaY);
                    if (elevationCos < COS_V) return false;
                Vec3 toFlat2 = new Vec3(toEntity.f_82479_, 0, toEntity.f_82481_);
                // Entities behind the soldier are only kept when they are close
                double cosYaw = (flatLen > 0) ? toFlat2.m_82526_(forwardFlat) / flatLen : 1.0;
                // A negative cosine means more than 90° off forward. With the 100° cutoff above,
                // entities between 90° and 100° are kept only within 20 blocks of 3D distance.
                if (cosYaw < 0.0 && dist > 20.0) return false;
                return true;
            }
        ));
    }

    /**
     * Removes only this unit's own stored result and timestamp.
     */
    public static void clearScanCache(UUID id) {
    sharedScanResults.remove(id);
    lastScanTickNew.remove(id);
    }
}
