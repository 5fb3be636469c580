/*
 * Holds a CompanionPlayer at a fixed block while fighting whatever
 * BattleScanManager.scanCloseAhead reports in front of it. start builds a CompanionNavigator and
 * sends the companion toward targetPos. On each call, tick raises an off-hand shield and scans. If
 * it finds a target, it stops navigation and attacks: melee within 3 blocks, or bow or crossbow
 * within 30. If it finds nothing, it walks back to targetPos. Melee pacing lives in
 * attackCooldown, counted down per tick, while ranged pacing compares the level's m_46467_ value
 * with nextAllowedShootTime.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionNavigator;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.util.MountAndLanceUtil;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PositionAction extends PrioritizedGoal {
	/**
	 * The block the companion returns to whenever the scan finds no target; fixed for the life of
	 * this goal.
	 */
	private final BlockPos targetPos;
    /**
     * Compared against a squared distance, so 1.0 means within one block; below it navigation is
     * stopped instead of re-issued.
     */
    private static final double THRESHOLD_SQ = 1.0; // Squared distance threshold.
    private final double speed;
    /**
     * Created only in start and shared with tick; while it is null, tick never re-issues movement
     * toward targetPos.
     */
    private CompanionNavigator navigator;
    private final boolean holdPositionWithShield;

    		/**
    		 * Melee cooldown in ticks when the main hand is empty or has no attack-speed
    		 * attribute; also the starting value in getCooldownTicks.
    		 */
    		private static final int DEFAULT_COOLDOWN = 20;
    	    /**
    	     * Ticks left before doMeleeAttack may strike again; tick lowers it by one per call and
    	     * doMeleeAttack resets it after each hit.
    	     */
    	    private int attackCooldown = 0;

    	    public PositionAction(int priority, BlockPos targetPos, double speed) {
    	        this(priority, targetPos, speed, false);
    	    }

    	    // Alternative constructor that also takes the shield flag.
    	    public PositionAction(int priority, BlockPos targetPos, double speed, boolean holdPositionWithShield) {
    	        super(priority);
    	        this.targetPos = targetPos;
    	        this.speed = speed;
    	        this.holdPositionWithShield = holdPositionWithShield;
    	    }

    	    @Override
    	    public boolean shouldStart(Mob entity) {
    	        return (entity instanceof CompanionPlayer);
    	    }

    	    /**
    	     * Same test as shouldStart, so for a companion the goal never finishes on its own and
    	     * holds position until stopped from outside.
    	     */
    	    @Override
    	    public boolean shouldContinue(Mob entity) {
    	        // Always continue unless the entity becomes invalid.
    	        return (entity instanceof CompanionPlayer);
    	    }

    	    @Override
    	    public void start(Mob entity) {
    	        if (entity instanceof CompanionPlayer companion) {
    	            // A fresh navigator per start, bound to the entity's current m_9236_ level and
    	            // this goal's speed; tick reuses it for every later move.
    	            navigator = new CompanionNavigator(entity.m_9236_(), speed);
    	            navigator.advancedMoveTo(companion, targetPos);
    	        }
    	    }

    	    @Override
    	    public void stop(Mob entity) {
    	        // Stop navigation when the goal stops.
    	        entity.m_21573_().m_26573_();
    	    }

    	    @Override
    	    public void tick(Mob mob) {
    	        if (mob instanceof CompanionPlayer companion) {
    	            // Count down the melee cooldown.
    	            if (attackCooldown > 0) {
    	                // Counting down here rather than inside doMeleeAttack lets the cooldown
    	                // run out even on ticks with no target in reach.
    	                attackCooldown--;
    	            }

    	            // Re-issued every tick while the off hand holds a ShieldItem and m_6117_ or
    	            // m_7655_ don't already report the off hand, so the shield goes up again after
    	            // an attack releases it.
    	            if ((companion.m_21206_().m_41720_() instanceof ShieldItem) &&
    	            		(!companion.m_6117_() || companion.m_7655_() != InteractionHand.OFF_HAND)) {
    	                companion.m_6672_(InteractionHand.OFF_HAND);
    	            }

    	         // Scan for an enemy in front.
    	            LivingEntity target = BattleScanManager.scanCloseAhead(companion);
    	            
    	            if (target != null) {
    	            	// Stored on the mob because doMeleeAttack and doRangedAttack read the
    	            	// target back through m_5448_ instead of taking it as a parameter.
    	            	mob.m_6710_(target);
    	                // Compute distance to target.
    	                double dist = companion.m_20270_(target);
    	                // Anything in the main hand that is not a BowItem or CrossbowItem counts
    	                // as melee, including an empty hand.
    	                if (!(mob.m_21205_().m_41720_() instanceof BowItem) && !(mob.m_21205_().m_41720_() instanceof CrossbowItem)) {
    	                	// Use melee if weapon is enabled to melee attack
    	                	// If target is within 3 Blocks distance you can also attack
    	                	if(dist <= 3) {
    	                		// Example: a target at 2.5 blocks is struck, subject to
    	                		// attackCooldown; at 3.5 blocks the companion just stands, since
    	                		// navigation is stopped in both branches.
    	                		doMeleeAttack(companion);
    	                		mob.m_21573_().m_26573_(); // No Movement while attacking
    	                	}
    	                	else mob.m_21573_().m_26573_();	
                    	}
    	                else {
    	                	
    	                	    // Example: at 25 blocks doRangedAttack runs its own cooldown and
    	                	    // sight checks; beyond 30 the companion only turns to face the
    	                	    // target.
    	                	    if (dist <= 30.0) {
    	                	        doRangedAttack(companion);
    	                	    }
    	                	
    	                	mob.m_21573_().m_26573_(); // stop movement if you shoot
    	                }
                        
                     // Make the mob look at the target.
                        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
                        
    	            } else {
    	            	mob.m_21573_().m_26573_(); //standby pos
    	                // No enemy scanned, move to target position.
    	                mob.m_21563_().m_24946_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
    	                double distSq;
    	                // When m_20159_ holds and m_20202_ returns an entity, distance is taken
    	                // from that entity's block position instead of the companion's own.
    	                if (mob.m_20159_() && mob.m_20202_() != null) {
    	                    // Compute distance from the mount to the target.
    	                    distSq = mob.m_20202_().m_20183_().m_203198_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
    	                } else {
    	                    // Compute distance from the mob to the target.
    	                    distSq = companion.m_20183_().m_203198_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
    	                }
    	                // Below the threshold the companion is held still; otherwise the shared
    	                // navigator is asked again on every tick.
    	                if (distSq < THRESHOLD_SQ) {
    	                    mob.m_21573_().m_26573_();
    	                } else {
    	                    if (navigator != null) {
    	            			navigator.advancedMoveToChooseBuffer(companion, targetPos,0.0);
    	            		}
    	                }
    	            }
    	            
    	        }
    	    }

    	    /**
    	     * Damages the m_5448_ target directly through m_6469_, then sets attackCooldown from
    	     * the held weapon. It does nothing when there is no target or attackCooldown is still
    	     * above zero.
    	     */
    	    public void doMeleeAttack(CompanionPlayer mob) {
    	    	LivingEntity target = mob.m_5448_();

    	        if (target == null) {
    	        	System.out.println("No target to attack, skipping melee attack.");
    	            return;
    	        }
    	        System.out.println("doMeleeAttack called with attackCooldown = " + attackCooldown);

    	        if (attackCooldown > 0) {
    	            return;
    	        }
    	        
    	     // If the offhand is in use (e.g. blocking with a shield), release it.
    	        if (mob.m_6117_() && mob.m_7655_() == InteractionHand.OFF_HAND) {
    	            // Only an off-hand use is released; a main-hand use is left as it is, and tick
    	            // raises the shield again on its next call.
    	            mob.m_5810_();
    	            ;
    	        }
    	        
    	     // Force main hand usage.
    	        mob.m_6674_(InteractionHand.MAIN_HAND);
    	        
    	        DamageSources sources = mob.m_9236_().m_269111_();
    	        // The damage source names the companion itself, passed to m_269333_, as its
    	        // origin.
    	        DamageSource attackSource = sources.m_269333_(mob);

    	        // Perform the attack
    	        if( mob.m_21205_() == null) {
    	        	return;
    	        }
    	        AttributeInstance attackDamage = mob.m_21051_(Attributes.f_22281_);
    	        // Example: with an item in hand and the attribute reading 7.0, the hit deals 7.0;
    	        // an empty main hand or a missing attribute deals 1.0.
    	        float damage = (mob.m_21205_().m_41619_() || attackDamage == null) ? 1.0f : (float) attackDamage.m_22135_(); // 1 damage in Hand, attack damage if Weapon
    	        Objects.requireNonNull(mob.m_5448_()).m_6469_(attackSource, damage);
    	        System.out.println("Calculated damage: " + damage); 
    	        // Determine cooldown based on the item in hand
    	        int cd = DEFAULT_COOLDOWN;
    	        ItemStack weapon = mob.m_21205_();
    	        // Example with attack speed 1.6: a sword gives 30/1.6 = 18.75, cast to 18 ticks;
    	        // any other held item gives 40/1.6 = 25. At speed 4.0 a sword gives 7.5, raised to
    	        // the floor of 10.
    	        if (!weapon.m_41619_() && mob.m_21051_(Attributes.f_22283_) != null) {
    	        	 double speed = Objects.requireNonNull(mob.m_21051_(Attributes.f_22283_)).m_22135_();
    	            
    	            if (isInfantryWeapon(weapon)) {
    	            	cd = (int) Math.max(10, 30 / speed); // Adjust weapon attack Speed to modifiers
        	        } else {
        	        	cd = (int) Math.max(5, 40 / speed); // Adjust weapon attack Speed to modifiers
        	        }
    	            
    	            
    	        }

    	        // Set only after a hit lands, so an early return leaves the running countdown
    	        // untouched.
    	        attackCooldown = cd;

    	    }
    	    
    	    
    
    	    /**
    	     * The m_46467_ time before which doRangedAttack refuses to fire; its starting value of
    	     * 0 lets the first shot go at once.
    	     */
    	    private long nextAllowedShootTime = 0; 
    	    
    	    private long lastShotTime = 0;
    	    /**
    	     * Fires one Arrow at the m_5448_ target only if every gate passes: isAllowedToFire,
    	     * the shot clock, hasCustomLineOfSight, a held bow or crossbow, and no CompanionPlayer
    	     * near the flight line. A crossbow shot also needs an arrow in the inventory.
    	     */
    	    public void doRangedAttack(CompanionPlayer companion) {
    	    	
    	    	
    	    	if(companion.isAllowedToFire() == false) {
    	    		System.out.println("Not allowed to fire");
    	    		return;
    	    	}
    	    	if (companion.m_9236_().m_46467_() < nextAllowedShootTime) {
    	            return;
    	        }
    	    	
    	    	LivingEntity currentTarget = companion.m_5448_();
    	    	if (currentTarget == null) return;

    	    	// Check if there is a valid line of sight
    	    	if (!hasCustomLineOfSight(companion, currentTarget)) {
    	    	    return; // No line of sight -> don't shoot
    	    	}
    	    	
    	    	// Confirm that the mob still holds a valid ranged weapon.
    	        ItemStack weapon = getEquippedRangedWeapon(companion);
    	        // With no bow or crossbow in either hand, the target is cleared, so a later attack
    	        // depends on a fresh scan in tick.
    	        if (weapon.m_41619_()) {
    	        	System.out.println("Lost ranged weapon, stopping shoot action");
    	            // If not, clear the target and do nothing.
    	            companion.m_6710_(null);
    	            return;
    	        }
    	        
    	        // With the fixed skill values in getCooldownTicks, this is 10 ticks for a bow and
    	        // 20 for a crossbow.
    	        int cooldown = getCooldownTicks(weapon,companion);
    	
    	        
    	        long currentTime = companion.m_9236_().m_46467_();

    	     // Print time since last shot (if not first)
    	        if (lastShotTime > 0) {
    	            long delta = currentTime - lastShotTime;
    	            System.out.println("Time since last arrow: " + delta + " ticks (" + (delta / 20.0) + " seconds)");
    	        }

    	        lastShotTime = currentTime;
    	        
    	        // The cooldown is booked here, before the friendly-in-line and arrow checks, so a
    	        // shot aborted below still waits the full cooldown before retrying.
    	        nextAllowedShootTime = currentTime + cooldown;
    	    	
    	    	    // Friendly depellution - check line between shooter and target
    	    	if (companion.m_9236_() instanceof ServerLevel serverLevel) {

    	    		Vec3 start = companion.m_146892_();
    	    	    Vec3 end = currentTarget.m_146892_();
    	    	    Vec3 dir = end.m_82546_(start).m_82541_();

    	    	    // The search box spans both eye positions and is grown by 1.0 on every side;
    	    	    // only mobs touching it are tested against the line.
    	    	    AABB rayBox = new AABB(start, end).m_82400_(1.0);

    	    	    List<Mob> allMobs = serverLevel.m_6443_(
    	    	        Mob.class,
    	    	        rayBox,
    	    	        e -> e != companion && e != currentTarget
    	    	    );

    	    	    for (Mob other : allMobs) {
    	    	        // This check aborts for any CompanionPlayer whose eye lies within one
    	    	        // block (squared distance below 1.0) of the line through both eyes,
    	    	        // including companions that hasCustomLineOfSight skips.
    	    	        if (other instanceof CompanionPlayer) {
    	    	            Vec3 otherEye = other.m_146892_();
    	    	            Vec3 closestPoint = closestPointOnLine(start, dir, otherEye);
    	    	            double distSqr = closestPoint.m_82557_(otherEye);

    	    	            if (distSqr < 1.0) {
    	    	                System.out.printf("Aborting arrow shot: %s in line of fire\n", other.m_7755_().getString());
    	    	                return; // friendly in line of fire
    	    	            }
    	    	        }
    	    	    }

    	        // If its a crossbow, consume an arrow from the inventory
    	        if (weapon.m_41720_() instanceof CrossbowItem) {
    	        // Only crossbows take ammunition; a bow shot spawns its Arrow without touching the
    	        // inventory.
    	        ItemStack arrowStack = consumeArrow(companion);
    	        if (arrowStack.m_41619_()) {
    	        	System.out.println("No arrows to shoot!");
    	            return;
    	        }
    	        }

    	    		if ((companion.m_6117_() && companion.m_7655_() == InteractionHand.OFF_HAND)) {
    	    		    companion.m_5810_();;
    	    		}
    	    	    // Create actual arrow entity
    	    	    Arrow arrow = new Arrow(serverLevel, companion);
    	    	 // Set the shooter as owner
    	    	    arrow.m_5602_(companion);
    	    	    // The arrow starts at the companion's eye and is aimed along dir, the
    	    	    // eye-to-eye direction computed above.
    	    	    arrow.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
    	    	    float velocity = 1.0F; // 1.0 = max power
    	    	    arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, velocity * 3.0F, 1.0F);
    	    	    arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;

    	    	    serverLevel.m_7967_(arrow);
    	    	    companion.m_6674_(companion.m_7655_());

    	    	    System.out.printf("Shot arrow at: %s (Cooldown %d ticks)\n", currentTarget.m_7755_().getString(), cooldown);
    	    	    // The skill roll runs only after an arrow is actually spawned, never on an
    	    	    // aborted shot.
    	    	    rollDiceIncreaseSkill(companion);
    	    	}
    	    }
    	    
    	    /**
    	     * Selects the 30/speed melee cooldown in doMeleeAttack. Swords, axes, pickaxes and
    	     * shovels qualify, but a stack accepted by MountAndLanceUtil.isEpicLance never does,
    	     * whatever its item type.
    	     */
    	    private boolean isInfantryWeapon(ItemStack stack) {
    	        if (stack.m_41619_()) return false;

    	        // Exclude epic lances
    	        if (MountAndLanceUtil.isEpicLance(stack)) return false;

    	        Item item = stack.m_41720_();

    	        return item instanceof SwordItem ||
    	               item instanceof AxeItem ||
    	               item instanceof PickaxeItem ||
    	               item instanceof ShovelItem;
    	    }
    	    
    	    /**
    	     * Returns false when a collider block lies between the two eye positions. It also
    	     * returns false when a living entity, other than the pair and not excused by
    	     * isAllowedEntityToIgnore, has its eye within one block of the line.
    	     */
    	    public static boolean hasCustomLineOfSight(Mob attacker, LivingEntity target) {
    	        Level level = attacker.m_9236_();

    	        Vec3 start = attacker.m_146892_();
    	        Vec3 end = target.m_146892_();

    	        // Block check
    	        BlockHitResult blockHit = level.m_45547_(new ClipContext(
    	                start, end,
    	                ClipContext.Block.COLLIDER,
    	                ClipContext.Fluid.NONE,
    	                attacker
    	        ));

    	        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
    	            // A block hit blocks the view only if it lies nearer than the target's eye; a
    	            // hit at or past that distance still counts as a clear view.
    	            double blockDist = blockHit.m_82450_().m_82554_(start);
    	            double targetDist = end.m_82554_(start);
    	            if (blockDist < targetDist) {
    	                return false;
    	            }
    	        }

    	        // Entity Check (Friendly Fire Block)
    	        Vec3 direction = end.m_82546_(start).m_82541_();
    	        double maxDistance = start.m_82554_(end);

    	        // A narrower box than the 1.0 growth in doRangedAttack's friendly check, so fewer
    	        // entities are tested here.
    	        AABB box = new AABB(start, end).m_82400_(0.5); // Raytrace-Box

    	        // Get LivingEntities in line
    	        List<LivingEntity> entitiesInWay = level.m_6443_(
    	                LivingEntity.class,
    	                box,
    	                e -> e != attacker && e != target && e.m_6084_()
    	        );

    	        for (LivingEntity entity : entitiesInWay) {
    	            // The shooter's own companions and its owner are skipped, so they never block
    	            // this check, though doRangedAttack's later friendly check may still abort.
    	            if (isAllowedEntityToIgnore(entity,(CompanionPlayer) attacker)) continue;
    	            Vec3 entityEye = entity.m_146892_();

    	            // Nearest point on the line from attacker to target
    	            Vec3 closestPoint = closestPointOnLine(start, direction, entityEye);

    	            double distSqr = closestPoint.m_82557_(entityEye);

    	            // Example: with the target 10 blocks away, an entity whose eye is 0.8 off the
    	            // line (squared 0.64) and 5 blocks along it blocks the view.
    	            if (distSqr < 1.0 && start.m_82554_(closestPoint) < maxDistance) {
    	                return false;
    	            }
    	        }


    	        return true;
    	    }

    	    /**
    	     * True for a CompanionPlayer whose getOwner equals the attacker, and for the entity
    	     * that is the attacker's own getOwner.
    	     */
    	    private static boolean isAllowedEntityToIgnore(LivingEntity entity, CompanionPlayer attacker) {
    	    	
    	    	// If friendly CompanionPlayer
    	    	if(entity instanceof CompanionPlayer companion && companion.getOwner().equals(attacker)) return true;
    	    	// If p2p companion (aka client player)
    	    	if(entity.equals(attacker.getOwner())) return true;

    	    	
		return false;
			
    	    	
		}

		/**
    	     * Returns the nearest point on the line (start, direction) to the given point.
    	     */
    	    private static Vec3 closestPointOnLine(Vec3 origin, Vec3 direction, Vec3 point) {
    	        Vec3 toPoint = point.m_82546_(origin);
    	        // Example: origin (0,0,0), direction (1,0,0) and point (3,2,0) give t = 3 and the
    	        // point (3,0,0); t counts blocks only when direction has length one.
    	        double t = toPoint.m_82526_(direction); // dot product
    	        return origin.m_82549_(direction.m_82490_(t)); // always 3D
    	    }
    	    
    	    

    		/**
    		 * The main hand wins when both hands hold a bow or crossbow; ItemStack.f_41583_ comes
    		 * back when neither does, and doRangedAttack detects it through m_41619_.
    		 */
    		private ItemStack getEquippedRangedWeapon(Mob mob) {
    	        ItemStack main = mob.m_21205_();
    	        if (isRanged(main.m_41720_())) return main;

    	        ItemStack off = mob.m_21206_();
    	        if (isRanged(off.m_41720_())) return off;

    	        return ItemStack.f_41583_;
    	    }

    	    private boolean isRanged(Item item) {
    	        return item instanceof BowItem || item instanceof CrossbowItem;
    	    }
    	    
    	    /**
    	     * Takes one arrow from the first slot holding an ArrowItem and writes the shrunk stack
    	     * back to that slot. Returns ItemStack.f_41583_ when no slot has arrows or the mob is
    	     * not a CompanionPlayer.
    	     */
    	    private ItemStack consumeArrow(Mob mob) {
    	        if (mob instanceof CompanionPlayer companion) {
    	            for (int i = 0; i < companion.getInventory().m_6643_(); ++i) {
    	                ItemStack stack = companion.getInventory().m_8020_(i);
    	                if (!stack.m_41619_() && stack.m_41720_() instanceof ArrowItem) {
    	                	ItemStack consumedArrow = stack.m_41620_(1); // consume 1 arrow
    	                    companion.getInventory().m_6836_(i, stack); // update inventory
    	                    return consumedArrow;
    	                }
    	            }
    	            return ItemStack.f_41583_;
    	        }

    	        return ItemStack.f_41583_;
    	    }
    	    
    	    
    	    private int getCooldownTicks(ItemStack stack, CompanionPlayer companionPlayer) {
    	        int drawTime = DEFAULT_COOLDOWN;

    	        // Fixed skill values
    	        double archerySkill = 275.0;
    	        double crossbowSkill = 275.0;

    	        if (stack.m_41720_() instanceof BowItem) {
    	        	
    	        	if (archerySkill >= 250) {
    	                drawTime = 10;
    	            } else if (archerySkill <= 0) {
    	                drawTime = 200;
    	            } else {
    	                double progress = archerySkill / 250;
    	                // Convex growth: use power function (x^1.5 gives curve)
    	                drawTime = (int) Math.round(200 - (190 * Math.pow(progress, 1.5)));
    	            }
    	        	return drawTime;

    	        } else if (stack.m_41720_() instanceof CrossbowItem) {
    	        	
    	        	if (crossbowSkill >= 250) {
    	                drawTime = 20;
    	            } else if (crossbowSkill <= 0) {
    	                drawTime = 400;
    	            } else {
    	                double progress = crossbowSkill / 250;
    	                // Convex growth: use power function (x^1.5 gives curve)
    	                drawTime = (int) Math.round(400 - (380 * Math.pow(progress, 1.5)));
    	            }
    	        	
    	        	return drawTime;
    	        }
    	        
    	        // Reached only for stacks that are neither bow nor crossbow, where drawTime is
    	        // still DEFAULT_COOLDOWN, so the result is 20.
    	        drawTime = Math.max(drawTime, 5);
    	        return drawTime;
    	    }
    	    
    	    
    	    /**
    	     * Only the main-hand item picks the skill, so a bow in the off hand can fire through
    	     * doRangedAttack but never raises a skill here.
    	     */
    	    public void rollDiceIncreaseSkill(CompanionPlayer companion) {
    	        ItemStack mainHand = companion.m_21205_();

    	        boolean isBow = isBow(mainHand);
    	        boolean isCrossbow = isCrossbow(mainHand);

    	        // Only proceed if using a ranged weapon
    	        if (!isBow && !isCrossbow) return;
    	        // Determine which skill to use
    	        int skill ;

    	        if (isBow) {
    	            skill = companion.getSkill_archery();
    	        } else {
    	            skill = companion.getSkill_crossbow();
    	        }
    	        // Define probability based on current skill level
    	        double chance;
    	        // Example: a crossbow skill of 150 falls in the middle tier, giving a 10% chance
    	        // per shot of rising to 151.
    	        if (skill < 100) {
    	            chance = 0.20; // 20%
    	        } else if (skill < 200) {
    	            chance = 0.10; // 10%
    	        } else {
    	            chance = 0.01; // 1%
    	        }

    	        // Roll the dice
    	        if (Math.random() < chance) {
    	            if (isBow) {
    	                companion.setSkill_archery(companion.getSkill_archery() + 1);
    	                System.out.println("Bow skill increased to: " + companion.getSkill_archery());
    	            } else {
    	            	companion.setSkill_crossbow(companion.getSkill_crossbow() + 1);
    	                System.out.println("Crossbow skill increased to: " + companion.getSkill_crossbow());
    	            }
    	        }
    	    }

    	 // Checks if the item is a bow
    	    private boolean isBow(ItemStack stack) {
    	        return stack != null && stack.m_41720_() instanceof BowItem;
    	    }

    	 // Checks if the item is a crossbow
    	    private boolean isCrossbow(ItemStack stack) {
    	        return stack != null && stack.m_41720_() instanceof CrossbowItem;
    	    }
    	    
    	   
    	    
    	    
}
