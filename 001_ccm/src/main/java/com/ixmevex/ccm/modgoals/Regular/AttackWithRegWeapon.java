/*
 * Melee goal for a mob that has an m_5448_ target. Every server tick it steers a CompanionPlayer
 * toward the target through a CompanionNavigator made in start. It strikes when within
 * STRIKE_RANGE and off cooldown. Damage is computed directly from the attack-damage attribute plus
 * the held TieredItem's tier value, and is applied with a DamageTypes.f_268566_ source.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;

public class AttackWithRegWeapon extends PrioritizedGoal {
    /**
     * Compared with m_20280_ against this value squared, so the reach check uses 12.25.
     */
    private static final double STRIKE_RANGE = 3.5;
    private static final int ATTACK_COOLDOWN_TICKS = 20;

    private int cooldown = 0;
    private double speed;

    private CompanionNavigator navigator;

    public AttackWithRegWeapon(int priority, double speed) {
        super(priority);
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Runs while there is a target and the main-hand stack fails m_41614_. shouldContinue
        // reuses this same test.
        return mob.m_5448_() != null && !mob.m_21205_().m_41614_();
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return shouldStart(mob);
    }

    @Override
    public void start(Mob mob) {
        // A new navigator is built on each start, using the constructor's speed.
        navigator = new CompanionNavigator(mob.m_9236_(), speed);
        cooldown = 0;
    }

    @Override
    public void stop(Mob mob) {
        cooldown = 0;
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob.m_9236_() instanceof ServerLevel)) return;

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return;

        // Counts down once per tick that has a live target, never below 0.
        cooldown = Math.max(0, cooldown - 1);

        // When riding a Mob, the speed value comes from the mount's m_6113_ scaled by 42.16/3, so
        // 0.3 gives about 4.22. Otherwise it is the rider's own m_6113_ times 1.5.
        if(mob.m_20159_() && mob.m_20202_() instanceof Mob mount){
            moveToTarget((CompanionPlayer) mob, target, mount.m_6113_() * 42.16 / 3);
        }else{
            moveToTarget((CompanionPlayer) mob, target, mob.m_6113_() * 1.5);
        }
        strikeTarget(mob, target);
    }

    private void moveToTarget(CompanionPlayer mob, LivingEntity target, double speed) {
        // requestMove, from PrioritizedGoal, decides whether this goal may move the mob this tick.
        if(!requestMove(mob)) return;

        navigator.advancedMoveTo(mob, target.m_20097_());
    }

    private void strikeTarget(Mob mob, LivingEntity target) {
        double distance = mob.m_20280_(target);
        if (distance > STRIKE_RANGE * STRIKE_RANGE || cooldown > 0) return;

        ItemStack mainHand = mob.m_21205_();
        if (mainHand.m_41619_()) return;

        AttributeInstance attackDamageAttr = mob.m_21051_(Attributes.f_22281_);
        // Falls back to 1.0 when the mob has no such attribute. For example, 1.0 plus a tier value
        // of 3.0 deals 4.0.
        double baseAttackDamage = (attackDamageAttr != null) ? attackDamageAttr.m_22135_() : 1.0;

        double itemDamage = 0.0;
        Item item = mainHand.m_41720_();
        if (item instanceof TieredItem tiered) {
            itemDamage = tiered.m_43314_().m_6631_();
        }

        double totalDamage = baseAttackDamage + itemDamage;

        mob.m_6674_(InteractionHand.MAIN_HAND);

        Holder<DamageType> mobAttackType = mob.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(DamageTypes.f_268566_);

        target.m_6469_(new DamageSource(mobAttackType, mob), (float) totalDamage);

        // The next strike waits 20 ticks, counted down at the top of tick.
        cooldown = ATTACK_COOLDOWN_TICKS;
    }
}
