/*
 * Drives an EnderDragon at a player in two modes, tracked by flyingPast and flyPastTicks. In
 * approach mode each tick sends the dragon along direction at speed 1.8 and turns it toward the
 * player. Within 10 blocks it applies knockbackVec to the player and switches to fly-past mode for
 * a tick budget. Fly-past keeps the current heading until the budget runs out, and then approach
 * resumes. Both modes call igniteSurroundings every tick, and m_8036_ re-selects targetPlayer,
 * which m_8037_ then reads.
 */
package com.ixmevex.ccm.ritual;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class AggressiveFlyToPlayerGoal extends Goal {

    private final EnderDragon dragon;
    private Player targetPlayer;
    private boolean flyingPast = false;
    private int flyPastTicks = 0;

    public AggressiveFlyToPlayerGoal(EnderDragon dragon) {
        this.dragon = dragon;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        Level level = dragon.m_9236_();
        // targetPlayer is overwritten on every check, within a range of 1000.0, so the player
        // being chased can change between activations.
        targetPlayer = level.m_45930_(dragon, 1000.0D);
        return targetPlayer != null && targetPlayer.m_6084_();
    }

    @Override
    public void m_8056_() {
        flyingPast = false;
        flyPastTicks = 0;
    }

    @Override
    public void m_8041_() {
        targetPlayer = null;
        flyingPast = false;
        flyPastTicks = 0;
    }

    @Override
    public void m_8037_() {
        // Without a live target, the mode is reset, so a later target always starts in approach
        // mode.
        if (targetPlayer == null || !targetPlayer.m_6084_()) {
            flyingPast = false;
            flyPastTicks = 0;
            return;
        }

        Vec3 dragonPos = dragon.m_20182_();
        Vec3 playerPos = targetPlayer.m_20182_();

        if (!flyingPast) {
            Vec3 direction = playerPos.m_82546_(dragonPos).m_82541_();
            double speed = 1.8D;
            dragon.m_20256_(direction.m_82490_(speed));

            faceTarget(playerPos, dragonPos);

            double distance = dragonPos.m_82554_(playerPos);
            if (distance < 10.0D) {
                Vec3 knockbackDir = direction.m_82490_(-1).m_82541_();
                // The reversed direction gets a vertical 2.0 added and is rescaled to length 2.0,
                // so the push always points away from the dragon and upward.
                Vec3 knockbackVec = knockbackDir.m_82520_(0, 2.0, 0).m_82541_().m_82490_(2.0D);
                targetPlayer.m_20256_(knockbackVec);
                targetPlayer.m_20254_(5);

                // Start flying past mode
                flyingPast = true;
                // The budget is 100 plus m_188503_(100), added onto the fixed 100-tick base.
                flyPastTicks = 100 + dragon.m_217043_().m_188503_(100);
            }
            igniteSurroundings();
        } else {
            // Keep flying along the current heading
            Vec3 velocity = dragon.m_20184_();
            double speed = 1.8D;

            // A near-zero velocity would give no usable heading, so the code falls back to a fixed
            // (1, 0, 0).
            Vec3 forward = velocity.m_82556_() < 0.01D ? new Vec3(1, 0, 0) : velocity.m_82541_();

            dragon.m_20256_(forward.m_82490_(speed));
            // The dragon faces a point one step ahead along forward, which keeps its rotation
            // matched to its heading.
            faceTarget(dragon.m_20182_().m_82549_(forward), dragon.m_20182_());

            igniteSurroundings();

            flyPastTicks--;
            if (flyPastTicks <= 0) {
                flyingPast = false;
            }
        }
    }

    private void igniteSurroundings() {
        int radius = 5;
        int heightAbove = 20;
        BlockPos dragonBlockPos = dragon.m_20183_();

        // The scan covers 11 × 11 × 21 = 2541 positions every tick, only at and above the dragon's
        // block.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy <= heightAbove; dy++) {
                    BlockPos pos = dragonBlockPos.m_7918_(dx, dy, dz);

                    if (dragon.m_9236_().m_8055_(pos).m_60795_() && dragon.m_9236_().m_8055_(pos.m_7495_()).m_280296_()) {
                        dragon.m_9236_().m_46597_(pos, Blocks.f_50083_.m_49966_());
                    }
                }
            }
        }
    }

    private void faceTarget(Vec3 target, Vec3 source) {
        double dx = target.m_7096_() - source.m_7096_();
        double dz = target.m_7094_() - source.m_7094_();
        double dy = target.m_7098_() - source.m_7098_();

        double distanceXZ = Math.sqrt(dx * dx + dz * dz);

        // Example: dx = 0 and dz = 1 give atan2 = 90°, so yaw = 0; dy = 1 with distanceXZ = 1
        // gives pitch = −45.
        float yaw = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
        float pitch = (float)-(Math.atan2(dy, distanceXZ) * (180D / Math.PI));

        // Smooth interpolation for rotation
        dragon.f_20885_ = updateRotation(dragon.f_20885_, yaw, 10.0F);
        dragon.f_20883_ = dragon.f_20885_;
        dragon.m_146926_(updateRotation(dragon.m_146909_(), pitch, 10.0F));
    }

    /**
     * Example: current 170 and target −170 give a difference of −340, which wraps to 20 and is
     * clamped to 10, giving 180.
     */
    private float updateRotation(float current, float target, float maxChange) {
        float diff = wrapDegrees(target - current);
        if (diff > maxChange) diff = maxChange;
        if (diff < -maxChange) diff = -maxChange;
        return current + diff;
    }

    private float wrapDegrees(float angle) {
        // Java's % keeps the sign, so the result lies in (−360, 360) before the two corrections
        // bring it into [−180, 180).
        angle %= 360.0F;
        if (angle >= 180.0F) angle -= 360.0F;
        if (angle < -180.0F) angle += 360.0F;
        return angle;
    }
}
