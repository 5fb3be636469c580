/*
 * An idle goal that searches the area from mob.m_20191_().m_82400_(5) for another living entity
 * with the same m_6095_ as the mob, then keeps the mob looking at it and calls m_6674_ with
 * m_7655_ every 40 ticks. It keeps running while the partner passes m_6084_. finished turns true
 * once duration passes timeToLast, when the goal stops, or when no partner is found.
 */
package com.ixmevex.ccm.modgoals.Idling;

import com.ixmevex.ccm.modgoals.Basecode.IdleAction;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class ChatWithOtherCompanion extends PrioritizedGoal implements IdleAction {
    private boolean finished = false;
    private int duration = 0;
    private int timeToLast = 0;
    private LivingEntity partner = null;
    private double speed = 0.5;
    public ChatWithOtherCompanion(int priority, int timeToLast, double speed) {
        super(priority);
        this.timeToLast = timeToLast;
        this.speed = speed;
    }

    @Override
    public boolean getFinished() {return finished;}


    @Override
    public boolean shouldStart(Mob mob) {
        List<LivingEntity> nearby = mob.m_9236_().m_45971_(
                LivingEntity.class,
                TargetingConditions.m_148353_(),
                mob,
                mob.m_20191_().m_82400_(5)
        );

        for (LivingEntity entity : nearby) {
            // The first match in list order becomes the partner, and the mob itself is skipped.
            if (entity != mob && entity.m_6095_() == mob.m_6095_()) {
                partner = entity;
                return true;
            }
        }

        // Marks the goal finished even though it never started.
        finished = true;
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return partner != null && partner.m_6084_();
    }

    @Override
    public void start(Mob mob) {
        duration = 0;
        finished = false;
    }

    @Override
    public void stop(Mob mob) {
        finished = true;
        partner = null;
    }

    @Override
    public void tick(Mob mob) {
        if (partner == null) return;
        // Example: with timeToLast 100, finished turns true on the call where duration is 101, but
        // the goal keeps ticking until shouldContinue fails.
        if (duration > timeToLast)
            finished = true;
        duration++;
        if (!requestMove(mob)) return;
        mob.m_21563_().m_24960_(partner, 30.0F, 30.0F);
        // duration rises before requestMove is checked, so the first call lands on tick 40, and a
        // multiple of 40 is skipped if requestMove fails then.
        if (duration % 40 == 0) {
            mob.m_6674_(mob.m_7655_());
        }
    }
}
