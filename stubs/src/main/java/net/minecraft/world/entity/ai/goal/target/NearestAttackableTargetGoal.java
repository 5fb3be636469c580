// Stand-in for Minecraft's NearestAttackableTargetGoal (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private final Predicate<LivingEntity> targetPredicate;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> targetPredicate) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.targetPredicate = targetPredicate;
    }

    @Override
    public boolean m_8036_() { return false; }
}
