/*
 * Finds living entities for a companion to attack. getTargets caches one cone scan per server
 * tick: scanOnce queries a box stretched from the owner's pos along look, then keeps entities that
 * pass canAttackModeFilter and lie inside the cone. scanCloseAhead instead takes the nearest
 * passing entity in a cube around the companion. Both paths share canAttackModeFilter, which
 * decides by the companion's attack mode and the target's MobCategory.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionAttackController;
import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BattleScanManager {

    /**
     * These are static, so one cache serves every caller: a second call in the same tick returns
     * the first list, even for another companion or world.
     */
    private static long lastScanTick = -1;
    private static List<LivingEntity> cachedTargets = Collections.emptyList();
    /**
     * cos 60° is 0.5, so an entity passes the cone test when its direction scores at least 0.5
     * against look.
     */
    private static final double CONE_ANGLE_COS = Math.cos(Math.toRadians(60)); // 60° cone
    private static final int SCAN_RANGE = 500; // blocks


    /**
     * world only supplies the tick number; the scan itself queries the owner's m_9236_(). Starting
     * lastScanTick at -1 makes the first call scan.
     */
    public static List<LivingEntity> getTargets(CompanionPlayer commander, ServerLevel world) {
        long tick = world.m_7654_().m_129921_();

        if (tick != lastScanTick) {
            lastScanTick = tick;
            cachedTargets = scanOnce(commander); // recompute only once per tick
        }

        return cachedTargets;
    }

    private static List<LivingEntity> scanOnce(CompanionPlayer soldier) {
        // pos is raised by m_20192_(), and each entity's point is raised the same way, so both
        // ends of the cone test are measured alike.
        Vec3 pos = soldier.getOwner().m_20182_().m_82520_(0, soldier.getOwner().m_20192_(), 0);
        Vec3 look = soldier.getOwner().m_20154_();
        Player commander = soldier.getOwner();

        // far sits SCAN_RANGE (500) steps of look ahead of pos; the box spanning both points only
        // bounds the query, and the cone test below does the selection.
        Vec3 far = pos.m_82549_(look.m_82490_(SCAN_RANGE));
        AABB box = new AABB(pos, far).m_82400_(5); // inflate to catch better if entities pass through cone lightly

        List<LivingEntity> found = commander.m_9236_()
                .m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);

        CompanionAttackController.AttackMode mode = soldier.getAttackMode();
        System.out.println("Running scanOnce. Mode is: " + mode);
        return found.stream()
                .filter(e -> {
                    // The owner is dropped before the mode and cone checks run.
                    if (e == commander) return false;
                    if (!canAttackModeFilter(mode, soldier, e)) return false;
                    // to is the unit direction from pos to the entity's raised point; it must
                    // reach CONE_ANGLE_COS against look to stay.
                    Vec3 to = e.m_20182_().m_82520_(0, e.m_20192_(), 0).m_82546_(pos).m_82541_();
                    return to.m_82526_(look) >= CONE_ANGLE_COS;
                })
                .collect(Collectors.toList());
    }
    /**
     * The commander parameter is the companion whose owner and mode apply. The owner, any
     * CompanionPlayer and any Player are rejected whatever the mode; only then does the mode
     * decide.
     */
    private static boolean canAttackModeFilter(CompanionAttackController.AttackMode mode, CompanionPlayer commander, LivingEntity target) {
        //never attack yourself or the commander
        if(target instanceof CompanionPlayer) {
            CompanionPlayer cp = (CompanionPlayer) target;
            if(cp.getOwner().equals(commander.getOwner())) return false;
        }
        if(target.equals(commander.getOwner())) return false;
        if(target instanceof CompanionPlayer) return false;
        if(target instanceof Player) return false;
        // Example: in ATTACK_MONSTERS_ONLY a CREATURE-category entity returns false, while
        // ATTACK_MONSTERS_AND_ANIMALS keeps it; any mode not listed rejects everything.
        switch (mode) {
            case ATTACK_ALL: return true;
            case ATTACK_MONSTERS_ONLY: return isMonster(target.m_6095_());
            case ATTACK_MONSTERS_AND_ANIMALS: return isMonster(target.m_6095_()) || isAnimal(target.m_6095_());
            default: return false;
        }
    }

    private static boolean isMonster(EntityType<?> type) {
        return type.m_20674_() == MobCategory.MONSTER;
    }

    private static boolean isAnimal(EntityType<?> type) {
        return type.m_20674_() == MobCategory.CREATURE;
    }

    /**
     * Looks in a cube of radius 30, 60 blocks per side, around the companion; there is no facing
     * check, so entities behind it count too.
     */
    public static LivingEntity scanCloseAhead(CompanionPlayer companion) {
        double radius = 30.0;
        Level world = companion.m_9236_();
        Vec3 center = companion.m_20182_();

        List<LivingEntity> candidates = world.m_6443_(
                LivingEntity.class,
                new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                        center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius),
                e -> e.m_6084_()
                        && canAttackModeFilter(companion.getAttackMode(), companion, e)
                        && !e.equals(companion)
                        && !e.equals(companion.getOwner())
        );

        // Null when nothing passes; otherwise a stable sort by ascending m_20280_ against the
        // companion leaves the smallest at index 0, with ties kept in query order.
        if (candidates.isEmpty()) return null;

        // find closest target
        candidates.sort((a, b) -> Double.compare(a.m_20280_(companion), b.m_20280_(companion)));
        return candidates.get(0);
    }

    }
