/*
 * Computes mounted lance charges for companions and players. The horse's speed attribute and the
 * riding skill give a velocity, and the lance item's registry path gives a weight. With sharpness
 * and lancing skill these set the damage and a knock-off probability for each living entity in a
 * box ahead of the rider. Player skills live in a capability, and each change made through the
 * setters is sent to that player's client; companion skills are read from CompanionPlayer
 * directly. Player charges roll small skill gains per damaged target, while companion charges
 * instead roll whether the rider itself falls off. Smaller helpers pick a surface flee position
 * and drive the lance couch state through tick goals registered with MobTickManager.
 */
package com.ixmevex.ccm.util;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.EditCouchAction;
import com.ixmevex.ccm.modgoals.Regular.LancePointAtEnemyAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class MountAndLanceUtil {

    private static final boolean DEBUG_MODE = true;

    /**
     * Shared generator for the skill-gain rolls only; the knock-off and dismount rolls use
     * Math.random instead.
     */
    private static final Random RANDOM = new Random();

    /**
     * Writes unconditionally to standard output with a fixed prefix, so every charge produces
     * several console lines per target.
     */
    private static void Log(String message) {
        System.out.println("[MountAndLanceUtil] " + message);
    }

    // CompanionPlayer skills
    public static int getCPSkillRiding(CompanionPlayer comp) { return comp.getSkill_riding(); }
    /**
     * Companion skills are plain values on the entity, so unlike the player setters nothing is
     * synchronised here.
     */
    public static void setCPSkillRiding(CompanionPlayer comp, int value) { comp.setSkill_riding(value); }
    public static int getCPSkillLancing(CompanionPlayer comp) { return comp.getSkill_lancing(); }
    public static void setCPSkillLancing(CompanionPlayer comp, int value) { comp.setSkill_lancing(value); }

    // Player skills
    public static int getPlayerSkillRiding(Player player) {
        // Returns 0 when the player has no data capability, so such players fight as if completely
        // unskilled.
        return player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .map(IPlayerData::getSkillRiding)
                .orElse(0);
    }

    /**
     * Does nothing if the capability is absent. Otherwise it serialises the whole data object, not
     * just the riding value, and sends it to this player only.
     */
    public static void setPlayerSkillRiding(Player player, int new_value) {
        player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(data -> {
            data.setSkillRiding(new_value);

            // Server → Client synchronisieren
            CompoundTag syncTag = data.serializeNBT();
            // The supplier casts player to ServerPlayer, so callers pass a server-side player
            // here.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new SyncPlayerDataPacket(syncTag));
        });
    }

    /**
     * Same fallback as the riding getter: a missing capability reads as skill 0.
     */
    public static int getPlayerSkillLancing(Player player) {
        return player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .map(IPlayerData::getSkillLancing)
                .orElse(0);
    }

    /**
     * Mirror of setPlayerSkillRiding for the lancing value; the full serialised data is sent each
     * time.
     */
    public static void setPlayerSkillLancing(Player player, int new_value) {
        player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(data -> {
            data.setSkillLancing(new_value);

            // Server → Client synchronisieren
            CompoundTag syncTag = data.serializeNBT();
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new SyncPlayerDataPacket(syncTag));
        });
    }

    /**
     * Resolves one companion charge. It returns only the targets that took the base damage and
     * were still alive afterwards. Note that ridingSkill and lancingSkill set velocity and damage,
     * but the knock-off roll reads the rider's own stored lancing skill.
     */
    public static List<LivingEntity> doLanceHit(AbstractHorse horse, CompanionPlayer rider, int ridingSkill, int lancingSkill, ItemStack lanceStack) {
        Log("Starting doLanceHit for rider: " + rider.m_7755_().getString());
        List<LivingEntity> hitEntities = new ArrayList<>();
        // The log call above already dereferences rider, so a null rider fails there before this
        // check is reached.
        if (horse == null || rider == null || lanceStack.m_41619_()) {
            Log("Lance hit check failed: Horse, rider, or lance stack is null or empty.");
            return hitEntities;
        }

        double velocity = calculateVelocity(horse, ridingSkill);
        // Every lance starts at 4.5 and is scaled by the material factor, e.g. an iron path gives
        // 4.5 * 1.8 = 8.1.
        double baseWeight = 4.5;
        double lanceWeight = adjustWeightByTier(lanceStack, baseWeight);
        System.out.println("Initial lanceweight: " + lanceWeight);

        double damage = calculateLanceDamageFromSpeed(lanceWeight, velocity, lanceStack, lancingSkill);
        Log("Calculated lance velocity: " + String.format("%.2f", velocity) + " and base damage: " + String.format("%.2f", damage));

        // The hit box starts at the rider position offset upward by rider.m_20192_() and runs
        // along the normalised look direction.
        Vec3 riderPos = rider.m_20182_().m_82520_(0, rider.m_20192_(), 0);
        Vec3 lookVec = rider.m_20154_().m_82541_();

        // Companion reach is 10 blocks, compared with 6 for player charges.
        double lanceReach = 10.0;
        double lanceWidth = 1.5;

        Vec3 boxStart = riderPos;
        Vec3 boxEnd = riderPos.m_82549_(lookVec.m_82490_(lanceReach));
        // The box spans start to end and is then grown with lanceWidth for x and z and 1.0 for y.
        // A diagonal look therefore sweeps a wide rectangle, not a thin line.
        AABB hitBox = new AABB(boxStart, boxEnd).m_82377_(lanceWidth, 1.0, lanceWidth);

        Log("Searching for entities in AABB from " + boxStart + " to " + boxEnd);
        Level level = rider.m_9236_();

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                hitBox,
                e -> e != rider && e != horse && e.m_6084_() && e.m_6087_()
        );

        Log("Found " + targets.size() + " potential targets.");
        // One damage source, tied to the rider, is built once and reused for the base hit and any
        // overrun hit on every target.
        DamageSource damageSource = level.m_269111_().m_269333_(rider);
        for (LivingEntity target : targets) {
            Log("Processing target: " + target.m_7755_().getString());

            // Apply base damage first
            boolean damaged = target.m_6469_(damageSource, (float) damage);
            Log("Applied " + String.format("%.2f", damage) + " damage to target: " + target.m_7755_().getString() + ". Damage successful: " + damaged);

            // Knock-off is still rolled for targets killed by the base hit; they are only left out
            // of the returned list.
            if (damaged) {
                // Only add to hitEntities list if the target took the base damage and survived
                if (target.m_6084_()) {
                    hitEntities.add(target);
                    Log("Target is still alive, adding to hit entities list.");
                }

                double knockOffChance = 0.0;
                if (target instanceof CompanionPlayer) {
                    CompanionPlayer targetComp = (CompanionPlayer) target;
                    // Only the target's riding skill reduces the chance; CompanionPlayer targets
                    // use their field, players their capability, and any other entity counts as
                    // skill 0.
                    knockOffChance = calculateKnockOffChance(rider.getSkill_lancing(), targetComp.getSkill_riding(), velocity, lanceWeight);
                } else if (target instanceof Player)  {
                    Player targetPlayer = (Player) target;
                    knockOffChance = calculateKnockOffChance(rider.getSkill_lancing(), getPlayerSkillRiding(targetPlayer), velocity, lanceWeight);
                } else {
                    knockOffChance = calculateKnockOffChance(rider.getSkill_lancing(), 0, velocity, lanceWeight);
                }

                Log("Target knock-off chance for " + target.m_7755_().getString() + ": " + String.format("%.2f", knockOffChance * 100) + "%");

                // The > 0 test also filters out the zero or negative chances that very high
                // defender riding skill produces.
                if (knockOffChance > 0 && Math.random() < knockOffChance) {
                    Log("Knock-off successful for target: " + target.m_7755_().getString() + ".");
                    knockOffEntity(target, lookVec, velocity, damageSource);
                } else {
                    Log("Knock-off failed for target: " + target.m_7755_().getString() + ".");
                }
            }
        }

        // Only allow an attacker dismount if the charge hit a target
        if (!hitEntities.isEmpty()) {
            // Despite the method name, it is the attacking rider that may be unseated, and it is
            // rolled at most once per charge.
            calculateAndApplyDefenderDismount(rider, lancingSkill, lookVec, velocity);
        }

        Log("doLanceHit finished. " + hitEntities.size() + " entities were successfully hit.");
        return hitEntities;
    }

    /**
     * Player counterpart of doLanceHit, with a 6-block reach and no attacker dismount roll.
     * Knock-off uses the player's current capability lancing skill, and since skills can rise
     * inside the loop, later targets in the same charge may see a higher value.
     */
    public static List<LivingEntity> doPlayerPerformsLanceHit(Player player, AbstractHorse horse, ItemStack lanceStack, int ridingSkill, int lancingSkill) {
        Log("Starting player-initiated lance hit for player: " + player.m_7755_().getString());
        List<LivingEntity> hitEntities = new ArrayList<>();

        System.out.println("player lance skill: " + getPlayerSkillLancing(player));
        System.out.println("player riding skill: " + getPlayerSkillRiding(player));

        // Unlike doLanceHit, player is not null-checked; it was already dereferenced by the log
        // and skill reads above.
        if (horse == null || lanceStack.m_41619_()) {
            Log("Player lance hit check failed: Player is not mounted on a horse or lance stack is empty.");
            return hitEntities;
        }

        double velocity = calculateVelocity(horse, ridingSkill);
        double baseWeight = 4.5;
        double lanceWeight = adjustWeightByTier(lanceStack, baseWeight);
        double damage = calculateLanceDamageFromSpeed(lanceWeight, velocity, lanceStack, lancingSkill);

        Vec3 playerPos = player.m_20182_().m_82520_(0, player.m_20192_(), 0);
        Vec3 lookVec = player.m_20154_().m_82541_();

        double lanceReach = 6.0;
        double lanceWidth = 1.5;

        Vec3 boxStart = playerPos;
        Vec3 boxEnd = playerPos.m_82549_(lookVec.m_82490_(lanceReach));
        AABB hitBox = new AABB(boxStart, boxEnd).m_82377_(lanceWidth, 1.0, lanceWidth);

        Level level = player.m_9236_();

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                hitBox,
                e -> e != player && e != horse && e.m_6084_() && e.m_6087_()
        );

        DamageSource damageSource = level.m_269111_().m_269333_(player);

        for (LivingEntity target : targets) {
            boolean damaged = target.m_6469_(damageSource, (float) damage);
            Log("Player applied " + String.format("%.2f", damage) + " damage to target: " + target.m_7755_().getString() + ". Damage successful: " + damaged);

            if (damaged) {
                // Only add to hitEntities list if the target took the base damage and survived
                if (target.m_6084_()) {
                    hitEntities.add(target);
                }

                double knockOffChance = 0.0;
                if (target instanceof CompanionPlayer) {
                    CompanionPlayer targetComp = (CompanionPlayer) target;
                    System.out.println("companion lance skill: " + targetComp.getSkill_lancing());
                    System.out.println("companion riding skill: " + targetComp.getSkill_riding());
                    knockOffChance = calculateKnockOffChance(getPlayerSkillLancing(player), targetComp.getSkill_riding(), velocity, lanceWeight);
                } else if (target instanceof Player)  {
                    Player targetPlayer = (Player) target;
                    knockOffChance = calculateKnockOffChance(getPlayerSkillLancing(player), getPlayerSkillRiding(targetPlayer), velocity, lanceWeight);
                } else {
                    knockOffChance = calculateKnockOffChance(getPlayerSkillLancing(player), 0, velocity, lanceWeight);
                }

                Log("Target knock-off chance for " + target.m_7755_().getString() + ": " + String.format("%.2f", knockOffChance * 100) + "%");

                if (knockOffChance > 0 && Math.random() < knockOffChance) {
                    Log("Knock-off successful for target: " + target.m_7755_().getString() + ".");
                    knockOffEntity(target, lookVec, velocity, damageSource);

                    // On a knock-off the lancing gain is likely (0.9) and riding 0.5. A failed
                    // roll instead favours riding (0.4) over lancing (0.1). Each damaged target
                    // rolls again, so hitting three targets can raise a skill by up to 30.
                    tryIncreaseLancingSkill(player, 0.9);
                    tryIncreaseRidingSkill(player, 0.5);
                } else {
                    tryIncreaseRidingSkill(player, 0.4);
                    tryIncreaseLancingSkill(player, 0.1);
                }
            }
        }
        return hitEntities;
    }

    /**
     * Each success adds exactly 10, with no upper bound, and is sent to the client through
     * setPlayerSkillRiding.
     */
    public static void tryIncreaseRidingSkill(Player player, double chance) {
        if (RANDOM.nextDouble() < chance) {
            int currentRidingSkill = getPlayerSkillRiding(player);
            setPlayerSkillRiding(player, currentRidingSkill + 10);
            Log("Riding skill increased for player: " + player.m_7755_().getString() + " to " + (currentRidingSkill + 10));
        }
    }

    /**
     * Same +10 step for lancing, read then written through the capability.
     */
    public static void tryIncreaseLancingSkill(Player player, double chance) {
        if (RANDOM.nextDouble() < chance) {
            int currentLancingSkill = getPlayerSkillLancing(player);
            setPlayerSkillLancing(player, currentLancingSkill + 10);
            Log("Lancing skill increased for player: " + player.m_7755_().getString() + " to " + (currentLancingSkill + 10));
        }
    }

    /**
     * Scales the horse's speed attribute into the velocity unit used by the damage formulas, e.g.
     * an attribute of 0.3 gives 0.3 * 42.16 / 3 = 4.216.
     */
    public static double getBaseVelocity(AbstractHorse horse) {
        double baseSpeed = horse.m_21133_(Attributes.f_22279_);
        return baseSpeed * 42.16 / 3.0;
    }

    /**
     * The skill multiplier grows linearly and has no cap: skill 100 gives 1.2, skill 500 gives
     * 2.0. A 0.3-speed horse at skill 250 gives 4.216 * 1.5 = 6.324.
     */
    public static double calculateVelocity(AbstractHorse horse, int ridingSkill) {
        double baseVelocity = getBaseVelocity(horse);

        // A riding skill of 250 grants 50% more speed.
        double skillMultiplier = 1.0 + (ridingSkill / 250.0) * 0.5;

        return baseVelocity * skillMultiplier;
    }

    /**
     * Worked example: weight 8.1 at velocity 6.324 gives energy of about 162, so 13.5 base damage.
     * Sharpness II adds 5 and skill 60 adds 2, for 20.5 in total. Because damage grows with the
     * square of velocity, riding skill affects it strongly.
     */
    public static double calculateLanceDamageFromSpeed(double lanceWeight, double baseVelocity, ItemStack lanceStack, int lancingSkill) {
        // E_kin = 0.5 * m * v^2, where m is mass and v is velocity
        double kineticEnergy = 0.5 * lanceWeight * baseVelocity * baseVelocity;

        // Convert energy to damage using a simple scaling factor
        double baseDamage = kineticEnergy / 12.0;

        // Sharpness
        int sharpnessLevel = EnchantmentHelper.m_44843_(Enchantments.f_44977_, lanceStack);
        baseDamage += sharpnessLevel * 2.5;

        // Lancing Skill adds one damage point per 25 skill points
        int skillBonusHearts = lancingSkill / 25;
        baseDamage += skillBonusHearts * 1.0;

        System.out.println("[calculateLanceDamageFromSpeed] Final damage from lance: " + baseDamage);
        return baseDamage;
    }

    /**
     * The checks run in order and the first substring match wins, so a path containing both
     * "diamond" and "iron" gets 2.2. A path matching none of them keeps the base weight of 4.5.
     */
    private static double adjustWeightByTier(ItemStack lanceStack, double baseWeight) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(lanceStack.m_41720_());
        if (id != null) {
            String path = id.m_135815_();
            if (path.contains("netherite")) return baseWeight * 2.7;
            if (path.contains("diamond")) return baseWeight * 2.2;
            if (path.contains("steel")) return baseWeight * 2.0;
            if (path.contains("silver")) return baseWeight * 1.9;
            if (path.contains("iron")) return baseWeight * 1.8;
            if (path.contains("bronze")) return baseWeight * 1.7;
            if (path.contains("copper")) return baseWeight * 1.6;
            if (path.contains("tin")) return baseWeight * 1.5;
            if (path.contains("golden")) return baseWeight * 1.4;
            if (path.contains("stone")) return baseWeight * 1.3;
            if (path.contains("wood")) return baseWeight * 1.2;
        }
        return baseWeight;
    }

    /**
     * Only runs when attacker.m_20159_() is true; the chance falls linearly with skill and scales
     * with velocity up to 10. Example: velocity 6.324 and skill 100 give 0.05 * 0.6324 * 0.6,
     * about 1.9%.
     */
    public static void calculateAndApplyDefenderDismount(LivingEntity attacker, int lancingSkill, Vec3 lookVec, double velocity) {
        if (attacker.m_20159_()) {
            double dismountChance = 0.0;

            // This branch keeps the chance at zero for skill 250 and above, where the formula
            // would otherwise turn negative.
            if (lancingSkill >= 250) {
                dismountChance = 0.0;
            } else {
                // The max chance without skill is 5%, and it decreases to 0% at 250 skill.
                double baseChance = 0.05;
                double velocityFactor = Math.min(velocity / 10.0, 1.0);
                double skillFactor = lancingSkill / 250.0;

                dismountChance = baseChance * velocityFactor * (1.0 - skillFactor);
            }

            Log("Attacker dismount chance for " + attacker.m_7755_().getString() + ": " + String.format("%.2f", dismountChance * 100) + "% (Lancing Skill: " + lancingSkill + ")");

            // Roll for the dismount chance
            if (Math.random() < dismountChance) {
                Log("Dismounting attacker due to successful chance roll.");
                // Dismount the attacker
                attacker.m_8127_();
                // The unseated attacker is pushed one unit backwards against the look direction,
                // with a 0.2 upward lift.
                Vec3 knockbackVec = lookVec.m_82541_().m_82490_(-1.0).m_82520_(0, 0.2, 0);
                attacker.m_20256_(knockbackVec);
            } else {
                Log("Attacker dismount chance roll failed.");
            }
        }
    }

    /**
     * Example: weight 8.1 at velocity 6.324 gives energy of about 162, and tanh(1.08) is about
     * 0.793. Attacker skill 100 makes that x1.2 and defender riding 50 makes it x0.95, giving
     * about 0.904. Only the top is clamped; a defender riding skill of 1000 or more gives zero or
     * negative.
     */
    private static double calculateKnockOffChance(int attackerSkill, int targetRidingSkill, double velocity, double lanceWeight) {
        double kineticEnergy = 0.5 * lanceWeight * velocity * velocity;
        System.out.println("[calculateKnockOffChance] kineticEnergy: " + kineticEnergy);

        // tanh keeps the energy term below 1, so extra speed gives diminishing returns; attacker
        // skill can still push the product above 1 before the clamp.
        double energyFactor = Math.tanh(kineticEnergy / 150.0);
        System.out.println("[calculateKnockOffChance] energyFactor: " + energyFactor);

        double attackerFactor = 1.0 + (attackerSkill / 50.0) * 0.1;
        System.out.println("[calculateKnockOffChance] attackerFactor: " + attackerFactor);

        double defenderReduction = (targetRidingSkill / 50.0) * 0.05;
        System.out.println("[calculateKnockOffChance] defenderReduction: " + defenderReduction);

        double chance = energyFactor * attackerFactor * (1.0 - defenderReduction);
        System.out.println("[calculateKnockOffChance] finalChance before clamp: " + chance);
        return Math.min(chance, 1.0);
    }

    /**
     * Besides the push, this applies a second hit on top of the base damage, e.g. velocity 6.324
     * adds 9.486 overrun damage.
     */
    public static void knockOffEntity(LivingEntity target, Vec3 knockbackDirection, double velocity, DamageSource damageSource) {
        if (target.m_20159_()) target.m_8127_(); // Dismount if applicable

        // The push is capped at 3.0, so any velocity of 6 or more gives the same strength; 4.216
        // gives 2.108. A 0.5 upward component is always added.
        double knockbackStrength = Math.min(velocity * 0.5, 3.0);
        Vec3 knockbackVec = knockbackDirection.m_82541_().m_82490_(knockbackStrength).m_82520_(0, 0.5, 0);
        target.m_20256_(knockbackVec);
        float overrunDamage = (float) (velocity * 1.5);
        target.m_6469_(damageSource, overrunDamage);
    }

    /**
     * Returns a surface block runAwayDist away from origin, directly opposite the target, or null
     * when there is no target. Example: origin (0,64,0), target at (3,64,4) and distance 10 give
     * the column (-6,-8).
     */
    public static BlockPos generateRunAwayPos(Level level, BlockPos origin, LivingEntity target, double runAwayDist) {
        if (target == null) {
            return null;
        }
        // The direction uses the target's exact position, but the zero test below compares block
        // positions. A target in the same block as origin therefore takes the Vec3.f_82478_
        // fallback.
        Vec3 toTarget = target.m_20182_().m_82492_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        double distSq = origin.m_123331_(target.m_20183_());
        Vec3 dir = (distSq > 0) ? toTarget : Vec3.f_82478_;
        // The vertical offset is part of the normalisation, so a height difference shortens the
        // horizontal flee distance.
        Vec3 back = dir.m_82541_().m_82490_(-runAwayDist);

        int candX = (int)Math.round(origin.m_123341_() + back.f_82479_);
        int candZ = (int)Math.round(origin.m_123343_() + back.f_82481_);
        // The Y from the input is discarded; the WORLD_SURFACE heightmap at the rounded column
        // supplies the height.
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, candX, candZ);
        return new BlockPos(candX, surfaceY, candZ);
    }

    /** Check fast via registry name if the item is a Chivalry Lance */
    public static boolean isEpicLance(ItemStack stack) {
        // Matches only items of one specific mod namespace whose path ends in "_chivalrylance", so
        // any lance tier in that family qualifies.
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return false;

        return id != null
                && id.m_135827_().equals("magistuarmory") // Mod-ID
                && id.m_135815_().endsWith("_chivalrylance");  // alle Lanzentypen
    }

    /** Is lance "lowered"? (raised == 0). If the tag is missing -> assume uncouched. */
    public static boolean isCouched(ItemStack stack) {
        // A stack with no tag counts as uncouched, so a fresh lance must first be lowered through
        // EditCouchAction.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128451_("raised") == 0;
    }

    /** Gets or creates a LancePointAtEnemyAction in comp and return it */
    public static LancePointAtEnemyAction ensureLanceAction(CompanionPlayer comp) {
        // exists already?
        for (ITickGoal g : MobTickManager.getGoals(comp)) {
            // Returns the first registered lance goal, so repeated calls reuse one instance
            // instead of stacking them.
            if (g instanceof LancePointAtEnemyAction l) {
                return l;
            }
        }
        // create one new if its not available
        LancePointAtEnemyAction lance = new LancePointAtEnemyAction(0);
        // Clears any leftover lance goals before registering the new one, which keeps at most one
        // such goal after this path.
        MobTickManager.getGoals(comp)
                .removeIf(g -> g instanceof LancePointAtEnemyAction); // clean up, in case someone left junk behind
        MobTickManager.register(comp, lance);
        return lance;
    }

    /** Sets the lance into the given couch state if not already. */
    private static void setLanceCouchState(CompanionPlayer comp, boolean couched) {
        // Reads the state from comp.m_21205_(), so the lance must be in that slot for the
        // comparison to mean anything.
        ItemStack stack = comp.m_21205_();
        if (couched && !isCouched(stack)) {
            // The state is not changed here; a tick goal is queued that raises or lowers the lance
            // on a later tick.
            MobTickManager.register(comp, new EditCouchAction(0, true));
        } else if (!couched && isCouched(stack)) {
            MobTickManager.register(comp, new EditCouchAction(0, false));
        } else {
            // State is already correct, just clean up any stray goals.
            MobTickManager.getGoals(comp).removeIf(g -> g instanceof EditCouchAction);
        }
    }
    /**
     * Thin wrappers so callers state intent; both go through the same compare-then-queue logic.
     */
    public static void ensureLanceIsCouched(CompanionPlayer comp) {
        setLanceCouchState(comp, true);
    }
    public static void ensureLanceIsUnCouched(CompanionPlayer comp) {
        setLanceCouchState(comp, false);
    }

}
