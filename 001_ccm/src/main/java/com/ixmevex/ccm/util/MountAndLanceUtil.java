package com.ixmevex.ccm.util;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.EditCouchAction;
import com.ixmevex.ccm.modgoals.Regular.LancePointAtEnemyAction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MountAndLanceUtil {
	
	public static int getSkillRiding(CompanionPlayer comp) {return comp.getSkill_riding();}
	public static void setSkillRiding(CompanionPlayer comp, int value) {comp.setSkill_riding(value);}
	
	public static int getSkillLancing(CompanionPlayer comp) {return comp.getSkill_lancing();}
	public static void setSkillLancing(CompanionPlayer comp, int value) {comp.setSkill_lancing(value);}
	
    /**
     * Strikes with a lance in a box in front of the rider, hitting all living entities in it, with a chance to knock them off.
     *
     * @param horse           The horse the rider is riding
     * @param rider           The companion using the lance
     * @param ridingSkill     The rider's equitation skill (out of 250)
     * @param lancingSkill    The rider's lancing skill
     * @param lanceStack      The lance item being used
     * @return a list of LivingEntity that were hit and still alive after the hit
     */
    public static List<LivingEntity> doLanceHit(AbstractHorse horse, CompanionPlayer rider, int ridingSkill, int lancingSkill, ItemStack lanceStack) {
        List<LivingEntity> hitEntities = new ArrayList<>();
        if (horse == null || rider == null || lanceStack.m_41619_()) return hitEntities;

        // Calculate speed and damage
        double velocity = calculateVelocity(horse, ridingSkill);
        double damage = calculateLanceDamageFromSpeed(velocity, lanceStack, lancingSkill);

        // Calculate a rectangular area in front of the player to check for targets.
        Vec3 riderPos = rider.m_20182_().m_82520_(0.0, rider.m_20192_(), 0.0);
        Vec3 lookVec = rider.m_20154_().m_82541_();
        double lanceReach = 6.0;
        double lanceWidth = 1.5;

        // Start and end points for the rectangle
        Vec3 boxStart = riderPos;
        Vec3 boxEnd = riderPos.m_82549_(lookVec.m_82490_(lanceReach));

        // Bounding box
        AABB hitBox = new AABB(boxStart, boxEnd)
        		.m_82377_(lanceWidth, 1.0, lanceWidth);

        Level level = rider.m_9236_();
        List<LivingEntity> targets = level.m_6443_(
        		LivingEntity.class, 
        		hitBox,
        		e -> e != rider && e != horse && e.m_6084_() && e.m_6087_());

        // Use the mob attack damage type for lance hit
        Holder<DamageType> mobAttackType = level.m_9598_()
        		.m_175515_(Registries.f_268580_)
        		.m_246971_(DamageTypes.f_268566_);
        DamageSource damageSource = new DamageSource(mobAttackType, rider);

        for (LivingEntity target : targets) {
            // Check if hit
            boolean damaged = target.m_6469_(damageSource, (float) damage);
            if (damaged) {
                // Only keep targets that survived the hit
                if (target.m_6084_()) {
                    hitEntities.add(target);
                }
                // Calculate knockoff chance based on velocity and skill
                double knockOffChance = 0.0;
                if (target instanceof Mob) {
                    // Mobs get a high chance
                    knockOffChance = 0.5;
                } else if (target instanceof CompanionPlayer compTarget) {
                    // No knockoff at high riding skill
                    double baseChance = 0.1;
                    if (ridingSkill >= 200) {
                    	knockOffChance = 0.0;
                    }
                    else {
                    	knockOffChance = baseChance * (1.0 - (double)ridingSkill / 200.0);
                    }
                } else if (target instanceof Player playerTarget) {
                    knockOffChance = calculatePlayerKnockOffChance(playerTarget, velocity);
                }

                if (knockOffChance > 0.0 && Math.random() < knockOffChance) {
                    knockOffEntity(target, lookVec, velocity, damageSource);
                }
            }
        }
        return hitEntities;
    }
    
    
    /**
     * Gets base velocity of a generic horse in blocks/second
     * @param horse the horse
     */
    public static double getBaseVelocity(AbstractHorse horse) {
        // Get speed from the movement speed attribute
        double baseSpeed = horse.m_21133_(Attributes.f_22279_);

        // Scale the attribute value to blocks per second
        return baseSpeed * 42.16 / 3.0;
    }


    /**
     * Calculates real-world velocity in blocks/second, based on horse base and rider skill.
     */
    public static double calculateVelocity(AbstractHorse horse, int ridingSkill) {
        double baseVelocity = getBaseVelocity(horse);
        double skillMultiplier = 1.0 + (double) ridingSkill / 250.0 * 0.5;
        return baseVelocity * skillMultiplier;
    }
    
    /**
     * Lance damage based on velocity (m/s), lance tier, enchantment, and lancing skill.
     */
    public static double calculateLanceDamageFromSpeed(double baseVelocity, ItemStack lanceStack, int lancingSkill) {
        double baseDamage = baseVelocity * 2.0;

        // Lance tier multiplier (diamond:iron:gold)
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(lanceStack.m_41720_());
        double tierMultiplier = 1.0;
        if (id != null) {
            if (id.m_135815_().contains("diamond")) tierMultiplier = 1.5;
            else if (id.m_135815_().contains("iron")) tierMultiplier = 1.2;
            else if (id.m_135815_().contains("gold")) tierMultiplier = 1.1;
            // else, tier=1 (default)
        }
        baseDamage *= tierMultiplier;

        // Sharpness enchant, vanilla mechanic friendly
        int sharpnessLevel = EnchantmentHelper.m_44843_(Enchantments.f_44977_, lanceStack);
        baseDamage += sharpnessLevel * 1.25;

        // Flat lancing skill bonus, every 25 skill adds 0.5 damage
        int skillBonusHearts = (lancingSkill / 25) * 1;
        baseDamage += skillBonusHearts * 0.5;

        return baseDamage;
    }
    
    private static double calculatePlayerKnockOffChance(Player player, double velocity) {
        // Players are assumed to have a fixed riding skill
        int playerRidingSkill = 25;
        double maxVelocity = 10.0;
        double baseChance = Math.min(velocity / maxVelocity, 1.0);
        int maxSkill = 200;
        double skillFactor = Math.min((double) playerRidingSkill / maxSkill, 1.0);
        double chance = baseChance * (1.0 - skillFactor);
        return Math.min(chance, 0.7);
    }
    
    /**
     * Knocks off a living entity, applying some motion and damage based on the provided velocity.
     *
     * @param target          The entity to knock off
     * @param knockbackDirection The direction vector for knockback
     * @param velocity        The relative velocity for knockback strength
     * @param damageSource    The damage source for applying damage on dismount
     */
    public static void knockOffEntity(LivingEntity target, Vec3 knockbackDirection, double velocity, DamageSource damageSource) {
        // Check if target is riding anything and dismount
        if (target.m_20159_()) {
            target.m_8127_();
        }

        // Knockback force: scale by velocity, but cap it
        double knockbackStrength = Math.min(velocity * 0.5, 3.0);
        Vec3 knockbackVec = knockbackDirection.m_82541_().m_82490_(knockbackStrength).m_82520_(0.0, 0.5, 0.0);

        // Apply knockback to the entity
        target.m_20256_(knockbackVec);

        // Apply overrun damage based on velocity
        float overrunDamage = (float) (velocity * 1.5);
        target.m_6469_(damageSource, overrunDamage);
    }
    
    public static BlockPos generateRunAwayPos(Level level, BlockPos origin, LivingEntity target, double runAwayDist) {
        if (target == null) return null;
        Vec3 toTarget = target.m_20182_().m_82492_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        double distSq = origin.m_123331_(target.m_20183_());
        Vec3 dir = distSq > 0 ? toTarget : Vec3.f_82478_;
        Vec3 back = dir.m_82541_().m_82490_(-runAwayDist);

        int candX = (int)Math.round(origin.m_123341_() + back.f_82479_);
        int candZ = (int)Math.round(origin.m_123343_() + back.f_82481_);
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, candX, candZ);
        return new BlockPos(candX, surfaceY, candZ);
    }
    
    public static boolean isEpicLance(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        return id != null && id.m_135827_().equals("magistuarmory") && id.m_135815_().endsWith("_chivalrylance");
    }
    
    public static boolean isCouched(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128451_("raised") == 0;
    }
    
    /** Gets the comp's LancePointAtEnemyAction, or registers a new one. */
    public static LancePointAtEnemyAction ensureLanceAction(CompanionPlayer comp) {
        for (ITickGoal g : MobTickManager.getGoals(comp)) {
            if (g instanceof LancePointAtEnemyAction l) return l;
        }
        LancePointAtEnemyAction lance = new LancePointAtEnemyAction(0);
        // Remove any previous, as a safety
        MobTickManager.getGoals(comp).removeIf(g -> g instanceof LancePointAtEnemyAction);
        MobTickManager.register(comp, lance);
        return lance;
    }

    private static void setLanceCouchState(CompanionPlayer comp, boolean couched) {
        ItemStack stack = comp.m_21205_();
        if (couched && !isCouched(stack)) {
            MobTickManager.register(comp, new EditCouchAction(0, true));
        } else if (!couched && isCouched(stack)) {
            MobTickManager.register(comp, new EditCouchAction(0, false));
        } else {
            MobTickManager.getGoals(comp).removeIf(g -> g instanceof EditCouchAction);
        }
    }

    public static void ensureLanceIsCouched(CompanionPlayer comp) {
        setLanceCouchState(comp, true);
        
    }

    public static void ensureLanceIsUnCouched(CompanionPlayer comp) {
        setLanceCouchState(comp, false);
    }
}
