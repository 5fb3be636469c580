// Stand-in for Minecraft's NearestAttackableTargetGoal (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private final Predicate<LivingEntity> targetPredicate;
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> targetPredicate) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.targetPredicate = targetPredicate;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    /**
     * canUse(): the nearest live entity of its type within the mob's follow range that its predicate accepts (and,
     * where it must see it, that it sees)
     */
    @Override
    public boolean m_8036_() {
        double range = mob.m_21133_(Attributes.f_22277_);
        target = null;
        double nearest = range * range;
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0, range),
                e -> e != mob && e.m_6084_() && (targetPredicate == null || targetPredicate.test(e)) && (!mustSee || mob.m_142582_(e)))) {
            double d = mob.m_20280_(e);
            if (d <= nearest) {
                nearest = d;
                target = e;
            }
        }
        return target != null;
    }

    /** canContinueToUse(): the mob's target (or this goal's) lives and stays within its follow range */
    @Override
    public boolean m_8045_() {
        LivingEntity current = mob.m_5448_() != null ? mob.m_5448_() : target;
        double range = mob.m_21133_(Attributes.f_22277_);
        if (current == null || !current.m_6084_() || mob.m_20280_(current) > range * range) return false;
        mob.m_6710_(current);
        return true;
    }

    /** start() */
    @Override
    public void m_8056_() { mob.m_6710_(target); }

    /** stop() */
    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        target = null;
    }
}
