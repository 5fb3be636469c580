/*
 * Drives a melee attack on the mob's target. start caches the companion's SmartNavigator, which
 * moveToTarget needs, and resets the cooldown. Each server tick counts the cooldown down, asks to
 * walk toward the target, and then calls strikeTarget. strikeTarget swings the main hand and
 * applies damage when the target is within 3.5 blocks and the cooldown is zero. A hit resets the
 * cooldown to 20 ticks, so hits land at most once every 20 ticks.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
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

public class AttackWithRegWeapon extends PrioritizedGoal
{
    private static final double STRIKE_RANGE = 3.5D;
    private static final int ATTACK_COOLDOWN_TICKS = 20;

    /**
     * Drops by one each tick before strikeTarget runs. The 20th tick after a hit brings it to 0
     * and allows the next hit on that same tick.
     */
    private int cooldown; // ticks left until the next attack

    private double speed;
    private SmartNavigator navigator;

    public AttackWithRegWeapon(int priority, double speed)
    {
        super(priority);
        this.speed = speed;
    }

    @Override
    public boolean shouldStart(Mob mob)
    {
        // shouldContinue reuses this check, so the goal ends as soon as the target is gone or the
        // main-hand item passes m_41614_.
        return mob.m_5448_() != null && !mob.m_21205_().m_41614_();
    }

    @Override
    public boolean shouldContinue(Mob mob)
    {
        return shouldStart(mob);
    }

    @Override
    public void start(Mob mob)
    {
        if (!(mob instanceof CompanionPlayer companionPlayer))
        {
            return;
        }
        this.navigator = companionPlayer.getSmartNavigator();
        this.cooldown = 0;
    }

    @Override
    public void stop(Mob mob)
    {
        cooldown = 0;
    }

    @SuppressWarnings("resource")
    @Override
    public void tick(Mob mob)
    {
        if (!(mob.m_9236_() instanceof ServerLevel)) // Prevent from running on the client-side
        {
            return;
        }

        LivingEntity target = mob.m_5448_();
        // A dead or missing target skips the whole tick, including the cooldown countdown.
        if (target == null || !target.m_6084_())
        {
            return;
        }

        if (cooldown > 0)
        {
            cooldown = Math.max(0, cooldown - 1);
        }

        // Both branches make the same call, so riding makes no difference to movement.
        if (mob.m_20159_() && mob.m_20202_() instanceof Mob mount)
        {
            moveToTarget((CompanionPlayer)mob, target, SmartNavigator.getPerSecondSpeed(mob));
        }
        else
        {
            moveToTarget((CompanionPlayer)mob, target, SmartNavigator.getPerSecondSpeed(mob));
        }

        strikeTarget(mob, target);
    }

    private void moveToTarget(CompanionPlayer mob, LivingEntity target, double speed)
    {
        // The mob moves only when requestMove grants it, but tick still attempts the strike either
        // way.
        if (!requestMove(mob))
        {
            return;
        }
        navigator.travelTo(mob, target.m_20182_(), 0.0D);
    }

    private void strikeTarget(Mob mob, LivingEntity target)
    {
        // This is a squared distance, so it is compared against STRIKE_RANGE squared, which is
        // 12.25.
        double distance = mob.m_20280_(target);
        if (distance > (STRIKE_RANGE * STRIKE_RANGE) || cooldown > 0)
        {
            return;
        }

        ItemStack mainHand = mob.m_21205_();
        if (mainHand.m_41619_())
        {
            return;
        }

        AttributeInstance attackDamageAttr = mob.m_21051_(Attributes.f_22281_);
        // Without an attack-damage attribute the base is 1.0. For example, a base of 1.0 plus a
        // tier value of 3.0 gives 4.0 damage. Non-tiered items add nothing.
        double baseAttackDamage = attackDamageAttr != null ? attackDamageAttr.m_22135_() : 1.0D;

        double itemDamage = 0.0D;
        Item item = mainHand.m_41720_();
        if (item instanceof TieredItem tiered)
        {
            // Approximate how vanillas melee damage looks
            itemDamage = tiered.m_43314_().m_6631_();
        }

        //TODO: figure out sharpness and other enchantment scalings to be more accurate
        double totalDamage = baseAttackDamage + itemDamage;

        mob.m_6674_(InteractionHand.MAIN_HAND);
        
        // The damage type is looked up by key in the level's registry access, and the mob is named
        // as the source.
        Holder<DamageType> mobAttackType = mob.m_9236_()
                .m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(DamageTypes.f_268566_);

        target.m_6469_(new DamageSource(mobAttackType, mob), (float) totalDamage);
        cooldown = ATTACK_COOLDOWN_TICKS;
    }
}
