// Stand-in for Minecraft's Skeleton (the host): only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Skeleton extends Monster implements RangedAttackMob {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack(target, power): no arrow flies in the stand-in */
    @Override
    public void m_6504_(LivingEntity target, float power) {}
}
