/*
 * Goal that sends a monster to the closest closed gate and strikes the gate's target entity until
 * the gate opens, is removed or the monster dies. canUse searches at most once every
 * SEARCH_INTERVAL calls and picks the gate block nearest the monster. tick walks there and, once
 * in range, hits every ATTACK_INTERVAL ticks. The chosen gate and block live in fields shared
 * between calls and are cleared in stop, which also removes a leftover target entity once the gate
 * no longer exists.
 */
package com.ixmevex.ccm.gates;

import com.ixmevex.ccm.registers.EntityTypeRegistry;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Makes a monster walk up to the nearest closed gate and hit it.
 * The hits land on a GateTargetEntity standing at the gate's centroid, which carries the damage into GateData.
 */
public class AttackGateGoal extends Goal {

    private static final double SEARCH_RADIUS = 16.0;
    /**
     * Squared so it compares directly with the squared distance to the centre of the nearest gate
     * block, which is 2.5 blocks.
     */
    private static final double ATTACK_RANGE_SQ = 2.5 * 2.5; // to the nearest gate block
    private static final int ATTACK_INTERVAL = 20;
    private static final int SEARCH_INTERVAL = 20;

    private final Monster monster;
    private GateData gate;
    private BlockPos gateBlock; // gate block nearest to the monster
    private int attackCooldown;
    private int searchCooldown;

    public AttackGateGoal(Monster monster) {
        this.monster = monster;
        // Claiming MOVE and LOOK keeps other goals that need movement or looking from running at
        // the same time.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Never runs client side. The pre-decrement throttles the search: the first call (0
        // becomes -1) searches at once, and after that the next search comes 20 calls later.
        if (monster.m_9236_().f_46443_ || --searchCooldown > 0) return false;
        searchCooldown = SEARCH_INTERVAL;

        GateData nearest = GateSavedData.get(monster.m_9236_()).findNearestGate(monster.m_20183_(), SEARCH_RADIUS);
        // Gates that are not fully configured or are already open are ignored, so the goal only
        // starts against a closed gate.
        if (nearest == null || !nearest.isFullyConfigured() || nearest.isOpen()) return false;

        BlockPos block = nearestBlock(nearest);
        // A target closer than the gate comes first
        LivingEntity target = monster.m_5448_();
        if (target != null && monster.m_20280_(target) < monster.m_20238_(Vec3.m_82512_(block))) return false;

        gate = nearest;
        gateBlock = block;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // The stored gate is compared by identity with whatever gate is now at the stored block,
        // so the goal ends once that gate is destroyed or replaced.
        return gate != null && monster.m_6084_() && !gate.isOpen()
                && GateSavedData.get(monster.m_9236_()).getGateAt(gateBlock) == gate;
    }

    @Override
    public void m_8056_() {
        attackCooldown = 0;
        moveToGate();
    }

    @Override
    public void m_8041_() {
        // Stops the current path so the monster doesn't keep walking to the gate after the goal
        // ends.
        monster.m_21573_().m_26573_();
        // A destroyed gate leaves its target entity behind: remove it
        if (gate != null && GateSavedData.get(monster.m_9236_()).getGateAt(gateBlock) == null) {
            targetsAt(gate.getCentroid()).forEach(Entity::m_146870_);
        }
        gate = null;
        gateBlock = null;
    }

    @Override
    public void m_8037_() {
        GateTargetEntity target = findOrSpawnTarget();
        if (target == null) return;
        monster.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // Out of range, the monster only re-paths when its current path is done, so an active path
        // isn't restarted every tick.
        if (monster.m_20238_(Vec3.m_82512_(gateBlock)) > ATTACK_RANGE_SQ) {
            if (monster.m_21573_().m_26571_()) moveToGate();
            return;
        }

        monster.m_21573_().m_26573_();
        // start set the cooldown to 0, so the first hit in range lands at once (0 becomes -1),
        // then again every ATTACK_INTERVAL ticks.
        if (--attackCooldown > 0) return;
        attackCooldown = ATTACK_INTERVAL;
        monster.m_6674_(InteractionHand.MAIN_HAND);
        monster.m_7327_(target);
    }

    private void moveToGate() {
        monster.m_21573_().m_26519_(gateBlock.m_123341_() + 0.5, gateBlock.m_123342_(), gateBlock.m_123343_() + 0.5, 1.0);
    }

    private BlockPos nearestBlock(GateData g) {
        // The centroid is the fallback when the gate has no closed positions.
        BlockPos best = g.getCentroid();
        double bestDistSq = Double.MAX_VALUE;
        for (BlockPos pos : g.getClosedPositions()) {
            double distSq = monster.m_20238_(Vec3.m_82512_(pos));
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = pos;
            }
        }
        return best;
    }

    private List<GateTargetEntity> targetsAt(BlockPos centroid) {
        // The box is the centroid block grown by 1 on every side, so an entity placed at the
        // centroid's centre is found.
        return monster.m_9236_().m_45976_(GateTargetEntity.class, new AABB(centroid).m_82400_(1.0));
    }

    /** The gate's target entity sits at its centroid (where GatePlacerEvents looks for it); spawn it if missing. */
    private GateTargetEntity findOrSpawnTarget() {
        BlockPos centroid = gate.getCentroid();
        List<GateTargetEntity> found = targetsAt(centroid);
        if (!found.isEmpty()) return found.get(0);

        Level level = monster.m_9236_();
        GateTargetEntity target = EntityTypeRegistry.GATE_TARGET.get().m_20615_(level);
        // If creation fails, this tick does nothing and the next tick tries again.
        if (target == null) return null;
        // The origin has to be a gate block: the centroid is used only when the gate contains it,
        // otherwise the nearest gate block is used.
        target.setGateOrigin(gate.containsPos(centroid) ? centroid : gateBlock);
        target.m_6034_(centroid.m_123341_() + 0.5, centroid.m_123342_(), centroid.m_123343_() + 0.5);
        // The new entity starts with the gate's current health, so its display stays in step with
        // the gate.
        target.syncHealth(gate.getHealth(), gate.getMaxHealth());
        level.m_7967_(target);
        return target;
    }
}
