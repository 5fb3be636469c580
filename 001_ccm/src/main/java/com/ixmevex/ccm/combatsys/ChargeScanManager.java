/*
 * Collects the living entities in front of a commander within a view cone and caches them, so
 * calls for the same commander in the same tick share one scan. getTargets decides whether to
 * rescan, and scanOnce runs a box query followed by an angle filter.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ChargeScanManager {

    /**
     * These three fields are the cache key and value shared by all callers. The commander is
     * compared by identity, so alternating commanders within one tick rescan on every switch.
     */
    private static long lastScanTick = -1;
    private static List<LivingEntity> cachedTargets = Collections.emptyList();
    private static CompanionPlayer lastCommander = null;
    private static final double CONE_ANGLE_COS = Math.cos(Math.toRadians(60)); // 60° cone
    private static final int SCAN_RANGE = 500; // blocks

    public static List<LivingEntity> getTargets(CompanionPlayer commander, ServerLevel world) {
        long tick = world.m_7654_().m_129921_();

        if (tick != lastScanTick || commander != lastCommander) {
            lastScanTick = tick;
            lastCommander = commander;
            cachedTargets = scanOnce(commander); // recompute only once per tick per commander
        }

        return cachedTargets;
    }

    private static List<LivingEntity> scanOnce(CompanionPlayer commander) {
        Vec3 pos = commander.m_20182_().m_82520_(0, commander.m_20192_(), 0);
        Vec3 look = commander.m_20154_();

        Vec3 far = pos.m_82549_(look.m_82490_(SCAN_RANGE));
        // Only entities inside the box from the eye point to SCAN_RANGE along look, widened by 5
        // on each side, reach the cone test.
        AABB box = new AABB(pos, far).m_82400_(5); // inflate to catch better if entities pass through cone lightly

        List<LivingEntity> found = commander.m_9236_()
                .m_6443_(LivingEntity.class, box, e -> e.m_6084_());
        return found.stream()
                .filter(e -> {
                    // An entity is kept when the dot product of its eye-level direction with look
                    // is at least cos 60°, which is 0.5.
                    Vec3 to = e.m_20182_().m_82520_(0, e.m_20192_(), 0).m_82546_(pos).m_82541_();
                    return to.m_82526_(look) >= CONE_ANGLE_COS;
                })
                .collect(Collectors.toList());
    }
}
