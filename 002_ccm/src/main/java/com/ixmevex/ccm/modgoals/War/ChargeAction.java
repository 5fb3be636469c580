/*
 * Runs a companion's fighting each tick while this goal is active. start caches the companion's
 * attack handler and navigator. tick then takes a target from the shared formation scan, moves the
 * companion to a range set by its role, attacks, and turns it toward the enemy. Archers also have
 * a flee phase: a recent close hit, or an enemy within 10 blocks, opens a 200-tick window in which
 * the companion runs to ground about 20 blocks beyond the threat. The target, the flee state and
 * the last navigation block stay in fields between ticks, so tick depends on start having run
 * first.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionAttackHandler;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ChargeAction extends PrioritizedGoal {

    private CompanionPlayer thisComp;
    /**
     * Passed to the shared scan so that members of the same formation can agree on one target.
     */
    List<CompanionPlayer> formation = null;
    private CompanionAttackHandler attackHandler;
    /**
     * Used as the scan direction. When the companion is idle, its x and z are also subtracted from
     * the companion's position, so that step treats it as a world point to face.
     */
    private Vec3 formationForwardDir = null;
    private SmartNavigator navigator = null;
	private static final boolean DEBUG = false;
    /**
     * Prints only while DEBUG is true. The prefix is joined to the format with no space between
     * them.
     */
    private static void log(String fmt, Object... args) { if (DEBUG) java.lang.System.out.printf("[CompanionAI] [CHARGE]" + fmt + "%n", args); }
     
    public ChargeAction(int priority, CompanionPlayer companion, List<CompanionPlayer> formation, Vec3 formationForwardDir) {
        super(priority);
        this.thisComp = companion;
        this.formation = formation;
        this.formationForwardDir = formationForwardDir;
    }

    /**
     * Kept across ticks and rescanned only when it is null or reports not alive, so the companion
     * stays on one enemy until that enemy is gone.
     */
    private LivingEntity target = null;
    /**
     * The block last sent to the navigator, or null. The in-position branch stops the path only
     * when this is set, which avoids issuing a stop on every tick.
     */
    private net.minecraft.core.BlockPos currentNavigationTarget = null;

    // Constants for archer fleeing
    private static final double ARCHER_FLEE_TRIGGER_DIST = 10.0;     // <10 blocks = flee trigger
    private static final double ARCHER_SAFE_DIST = 20.0;            // Safe from melee if >20
    /**
     * Squared (100) so it can be compared directly with the squared entity distance.
     */
    private static final double ARCHER_FLEE_TRIGGER_SQ = ARCHER_FLEE_TRIGGER_DIST * ARCHER_FLEE_TRIGGER_DIST;
    /**
     * Game tick at which fleeing ends. Every new trigger pushes it to the current game time plus
     * FLEE_DURATION_TICKS.
     */
    private long fleeCooldownUntil = 0;
    private static final long FLEE_DURATION_TICKS = 200; // 10 seconds
    private LivingEntity fleeTarget = null; // The enemy we're fleeing from
    private Vec3 currentFleePos = null;    // Current flee destination

    // Lance logic variables
    private long lastAttackTick = -1; // When did we last attack anyone?
    private static final double LANCE_RANGE = 4.5;
    private static final double HITBOX_WIDTH = 0.75;
    private static final float MAX_DAMAGE = 6.0f;
    private static final int LANCE_COOLDOWN = 80; // 4 seconds

    @Override
    public boolean shouldStart(Mob mob) {
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return true;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companionPlayer) {
            this.attackHandler = companionPlayer.getAttackHandler();
            this.navigator = companionPlayer.getSmartNavigator();
            target = null;
            return;
        }
    }

    @Override
    public void stop(Mob mob) {
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            // Disallow road travel during combat
            companion.setAllowedToReact(false);
            // Re-applied on every tick, including the tick of the null-handler return just below.
            navigator.disallowRoadTravel(true);

            // With no attack handler the companion cannot fight, so the tick ends before any
            // scanning or movement.
            if (attackHandler == null) return;

            // --- SCANNING / SHARED TARGET ---
            if (target == null || !target.m_6084_()) {
                 // Scans with a range argument of 100 and the formation's forward point. A null
                 // result means no enemy, and the companion holds its position.
                 target = BattleScanManager.getSharedScanResult(companion, formation, 100, formationForwardDir);
                 if (target == null) {
                     // Panic shield block while idle
                      if (attackHandler.isPanicBlocking() && CompanionAttackHandler.hasShield(companion)) {
                         LivingEntity panicAttacker = attackHandler.getPanicAttacker();
                         if (panicAttacker != null && panicAttacker.m_6084_()) {
                             double dx = panicAttacker.m_20185_() - companion.m_20185_();
                             double dz = panicAttacker.m_20189_() - companion.m_20189_();
                             // atan2(-dx, dz) turns the offset into a yaw. For example, an
                             // attacker 5 blocks along +x gives atan2(-5, 0) = -90 degrees, and
                             // one 5 blocks along +z gives 0.
                             float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
                             companion.m_146922_(yaw);
                             companion.m_5616_(yaw);
                         }
                     } else {
                          // Face the formation's forward point
                          double dx = formationForwardDir.m_7096_() - companion.m_20185_();
                          double dz = formationForwardDir.m_7094_() - companion.m_20189_();
                          companion.m_146922_((float)Math.toDegrees(Math.atan2(-dx, dz)));
                          companion.m_5616_(companion.m_146908_());
                     }
                     // Without a target the companion stands still, and the recorded navigation
                     // block is cleared.
                     mob.m_21573_().m_26573_();
                     currentNavigationTarget = null;
                     return;
                 }
                 
                 // A real target ends panic blocking. Recording the target's block means the
                 // in-position branch will later stop any path that is still running.
                 attackHandler.clearPanicShield();
                 currentNavigationTarget = target.m_20097_();
            }

            // --- COMBAT LOOP ---
            mob.m_21563_().m_24950_(target.m_20182_().f_82479_, target.m_20182_().f_82480_ + target.m_20192_(), target.m_20182_().f_82481_, 30f, 30f);
            companion.m_6710_(target);

            // Plain distance, not squared, because the attack checks below compare it with 200 and
            // with the desired range.
            double dist = companion.m_20270_(target);
            
            // --- ARCHER FLEE LOGIC ---
            if (CompanionAttackHandler.isArcher(companion)) {
                long gameTime = companion.m_9236_().m_46467_();
                LivingEntity lastAttacker = companion.m_21188_();
                long lastHurtTime = companion.m_21213_();
                
                // 1. Check for melee attacker trigger (Recent hit)
                boolean freshHit = lastAttacker != null && lastAttacker.m_6084_() && !lastAttacker.equals(companion.getOwner()) 
                    && !(lastAttacker instanceof CompanionPlayer)
                    && (gameTime - lastHurtTime < 60) 
                    && likelyMeleeAttack(companion, lastAttacker);
                
                // 2. Check for close enemy trigger (Wandering / getting too close)
                boolean enemyTooClose = companion.m_20280_(target) <= ARCHER_FLEE_TRIGGER_SQ;
                
                // Each trigger restarts the window. For example, a trigger at game time 1000 keeps
                // the companion fleeing until 1200. A direct attacker takes priority over the
                // scanned target as the threat to flee from.
                if (freshHit || enemyTooClose) {
                    fleeCooldownUntil = gameTime + FLEE_DURATION_TICKS;
                    fleeTarget = freshHit ? lastAttacker : target;
                }

                // If in cooldown and have a target to flee from, ensure we are moving
                if (gameTime < fleeCooldownUntil && fleeTarget != null && fleeTarget.m_6084_()) {
                    // Recompute the flee destination when missing or every 15 ticks
                    if (currentFleePos == null || gameTime % 15 == 0) {
                        // 1. Calculate directions
                        Vec3 away = companion.m_20182_().m_82546_(fleeTarget.m_20182_()).m_82541_();
                        
                        // 2. Try finding a spot within +/- 40 degrees that has ground within 3 blocks
                        Vec3 fleePos = null;
                        // The straight-away direction is tried first, then 20 degrees to either
                        // side, then 40. The first angle with usable ground wins.
                        int[] anglesToTry = {0, -20, 20, -40, 40};
                        
                        for (int angle : anglesToTry) {
                            Vec3 rotatedDir = rotateY(away, angle);
                            // The destination is measured 20 blocks from the threat, not from the
                            // companion.
                            Vec3 desired = fleeTarget.m_20182_().m_82549_(rotatedDir.m_82490_(20.0));
                            net.minecraft.core.BlockPos desiredBlock = net.minecraft.core.BlockPos.m_274446_(desired);
                            net.minecraft.core.BlockPos groundBlock = findGround(companion.m_9236_(), desiredBlock);
                            
                            // findGround returns a block 0 to 10 below the desired one. This test
                            // keeps only drops of 3 or less, so the companion is not sent into a
                            // deep fall.
                            if (groundBlock != null && (desiredBlock.m_123342_() - groundBlock.m_123342_()) <= 3) {
                                fleePos = Vec3.m_82539_(groundBlock);
                                break;
                            }
                        }
                        
                        // 3. Fallback: Just use desired 20 blocks away if we can't find nice ground
                        Vec3 newFleePos = (fleePos != null) ? fleePos : fleeTarget.m_20182_().m_82549_(away.m_82490_(20.0));

                        // 4. STABILITY CHECK: Only update if the current goal is missing or far off
                        if (currentFleePos == null || currentFleePos.m_82557_(newFleePos) > 4.0) { // more than 2 blocks
                            currentFleePos = newFleePos;
                        }

                        navigator.travelTo(companion, currentFleePos, 0);
                        currentNavigationTarget = net.minecraft.core.BlockPos.m_274446_(currentFleePos);
                    }
                    
                    // Look towards the enemy threat while fleeing
                    double dx = fleeTarget.m_20185_() - companion.m_20185_();
                    double dz = fleeTarget.m_20189_() - companion.m_20189_();
                    companion.m_146922_((float)Math.toDegrees(Math.atan2(-dx, dz)));
                    companion.m_5616_(companion.m_146908_());
                }
                
                // If cooldown expired, stop fleeing
                if (gameTime >= fleeCooldownUntil) {
                    fleeTarget = null; 
                    currentFleePos = null;
                }
            }

            // Only do standard navigation/attack if NOT fleeing (archer flee logic)
            boolean isFleeing = CompanionAttackHandler.isArcher(companion) && fleeTarget != null && fleeTarget.m_6084_();

            if (!isFleeing) {
                double desiredRange = getDesiredRange(companion);
                double distSq = mob.m_20280_(target);
                
                // 1. Position Calculation: Only if we need to move
                net.minecraft.core.BlockPos desiredPos = calculateDesiredPosition(mob.m_20182_(), target.m_20182_(), distSq, desiredRange);
                
                // The stop is sent only when a navigation block is recorded, so a companion
                // already in position is not stopped again on every tick.
                if (desiredPos == null) {
                    // Already in a good spot (or no physical movement needed)
                    if (currentNavigationTarget != null) {
                        mob.m_21573_().m_26573_();
                        currentNavigationTarget = null;
                    }
                } else {
                    // 2. Movement check: Only issue a new path when beyond the desired range
                    if (distSq > desiredRange * desiredRange) {
                        navigator.travelTo(companion, desiredPos.m_252807_(), 1);
                        currentNavigationTarget = desiredPos;
                    }
                }
            }

            // --- ATTACK LOGIC ---
            if (CompanionAttackHandler.isArcher(companion)) {
                // Archers try a shot whenever the target is within 200 blocks, whether or not they
                // are fleeing.
                if (dist <= 200.0) { // Long range attack
                    attackHandler.doRangedAttack(companion);
                    // Set by the handler after a hit. Stopping the path then makes the companion
                    // attack from where it stands.
                    if (attackHandler.justAttackedEnemy) {
                        mob.m_21573_().m_26573_();
                    }
                }
            } else {
                // Melee / Infantry
                attackHandler.doShieldTick(companion);
                if (dist <= getDesiredRange(companion)) { // same range the companion positions itself at
                    attackHandler.doMeleeAttack(companion);
                    if (attackHandler.justAttackedEnemy) {
                        mob.m_21573_().m_26573_();
                    }
                }
            }

            // 5. Rotation (Look at Enemy)
            boolean panicBlocking = attackHandler.isPanicBlocking() && CompanionAttackHandler.hasShield(companion);
            
            if (!isFleeing && !panicBlocking) {
                double dx = target.m_20185_() - companion.m_20185_();
                double dz = target.m_20189_() - companion.m_20189_();
                companion.m_146922_((float)Math.toDegrees(Math.atan2(-dx, dz)));
                companion.m_5616_(companion.m_146908_());
            }
        }
    }

    /**
     * Returns the BlockPos where we want to be, or null if we are in a good spot.
     */
    private net.minecraft.core.BlockPos calculateDesiredPosition(Vec3 mobPos, Vec3 targetPos, double distSq, double attackRange) {
        double attackRangeSq = attackRange * attackRange;
        
        // RETREAT: Too close? Move away
        if (distSq < attackRangeSq * 0.5) {
            Vec3 awayDir = mobPos.m_82546_(targetPos).m_82541_();
            Vec3 retreatPos = mobPos.m_82549_(awayDir.m_82490_(attackRange * 1.1));
            return net.minecraft.core.BlockPos.m_274446_(retreatPos);
        } 
        
        // ADVACE: Too far? Move towards
        if (distSq > attackRangeSq) {
            Vec3 toTarget = targetPos.m_82546_(mobPos).m_82541_();
            Vec3 moveToPos = targetPos.m_82546_(toTarget.m_82490_(attackRange * 0.9));
            return net.minecraft.core.BlockPos.m_274446_(moveToPos);
        }
        
        return null; // In a good spot
    }

    private boolean isInfantryWeapon(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (isEpicLance(stack)) return false;
        Item item = stack.m_41720_();
        return item instanceof SwordItem
            || item instanceof AxeItem
            || item instanceof PickaxeItem
            || item instanceof ShovelItem;
    }


    private int lanceCooldown = 0;
    /**
     * Matches on the item's registry id: the namespace must be equal and the path must end with
     * the lance suffix.
     */
    private boolean isEpicLance(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        // Matches magistuarmory chivalry lances
        return id.m_135827_().equals("magistuarmory") && id.m_135815_().endsWith("_chivalrylance");
    }
    private boolean isRaised(ItemStack stack) {
        // An item with no tag, or with "raised" missing or not equal to 1, counts as lowered.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128451_("raised") == 1;
    }
    private boolean isCouchingLance(Mob mob) {
        ItemStack main = mob.m_21205_();
        return isEpicLance(main) && !isRaised(main);
    }
/**
 * Bows scale from 200 ticks at skill 0 down to 10 ticks at 250, and crossbows from 400 to 20,
 * along a power-1.5 curve. For example, a bow at skill 62.5 gives progress 0.25, and 0.25^1.5 =
 * 0.125, so 200 - 23.75 rounds to 176. A crossbow at the same skill gives 400 - 47.5, which rounds
 * to 353. Any other item returns the default of 20.
 */
private int getCooldownTicks(ItemStack stack, CompanionPlayer companionPlayer) {
    int drawTime = 20; // Default starting time (1 second)
    double archerySkill = companionPlayer.getSkill_archery();
    double crossbowSkill = companionPlayer.getSkill_crossbow();

    // SCALE: 0 Skill = 10s / 20s | 250 Skill = 0.5s / 1.0s
    if (stack.m_41720_() instanceof BowItem) {
        if (archerySkill >= 250) drawTime = 10;
        else if (archerySkill <= 0) drawTime = 200;
        else {
            double progress = archerySkill / 250.0;
            drawTime = (int) Math.round(200 - (190 * Math.pow(progress, 1.5)));
        }
        return drawTime;
    } 
    if (stack.m_41720_() instanceof CrossbowItem) {
        if (crossbowSkill >= 250) drawTime = 20;
        else if (crossbowSkill <= 0) drawTime = 400;
        else {
            double progress = crossbowSkill / 250.0;
            drawTime = (int) Math.round(400 - (380 * Math.pow(progress, 1.5)));
        }
        return drawTime;
    }

    return Math.max(drawTime, 5);
}

    private boolean likelyMeleeAttack(CompanionPlayer companion, LivingEntity attacker) {
        // If the attacker is within 4 blocks (16 sq), it's likely melee combat
        return companion.m_20280_(attacker) <= 16.0;
    }

    /**
     * Rotates in the XZ plane and leaves y unchanged. For example, (0, 0, 1) turned by 90 degrees
     * becomes (-1, 0, 0).
     */
    private Vec3 rotateY(Vec3 vec, double degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        return new Vec3(
            vec.f_82479_ * cos - vec.f_82481_ * sin,
            vec.f_82480_,
            vec.f_82479_ * sin + vec.f_82481_ * cos
        );
    }

    /**
     * Starts at the given block itself (i = 0) and steps down one block at a time. It returns the
     * first air block that has a solid block beneath it, so a hit is never more than 10 blocks
     * below the start.
     */
    private net.minecraft.core.BlockPos findGround(Level level, net.minecraft.core.BlockPos from) {
        // Scan up to 10 blocks down for a spot with a solid block below and air at the spot
        for (int i = 0; i <= 10; i++) {
            net.minecraft.core.BlockPos checkUp = from.m_6625_(i);
            if (level.m_8055_(checkUp.m_7495_()).m_280296_() && level.m_8055_(checkUp).m_60795_()) {
                return checkUp;
            }
        }
        return null;
    }

    /**
     * Used both for positioning and as melee reach. A mount raises melee range from 3 to 5.
     */
    private double getDesiredRange(CompanionPlayer companion) {
        if (CompanionAttackHandler.isArcher(companion)) return 30.0; // Target engagement range
        if (companion.m_20202_() != null) return 5.0; // Mounted melee
        return 3.0; // Infantry melee
    }

}
