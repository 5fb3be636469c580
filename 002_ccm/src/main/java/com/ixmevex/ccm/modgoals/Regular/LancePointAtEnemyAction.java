package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LancePointAtEnemyAction extends PrioritizedGoal {
	private LivingEntity target;
	private static final double LANCE_RANGE = 4.5; // Chivalry lance length
	private static final double HITBOX_WIDTH = 0.75; // Approximate lance width
	private static final float MAX_DAMAGE = 6.0F; // Max lance damage
	private static final int COOLDOWN_TICKS = 80; // Cooldown for 1 full swing time which is like 80 ticks
	private int cooldownTicks = 0; // Tracks remaining cooldown
	private boolean enableOwnerDamage = false;
	private static final boolean DEBUG = true;

	public boolean didLanceHitRecently() {
		return this.cooldownTicks > 0;
	}

	public LancePointAtEnemyAction(int priority) {
		super(priority);
	}

	public void setEnableOwnerDamage(boolean enable) {
		this.enableOwnerDamage = enable;
	}

	public void setLanceTarget(LivingEntity t) {
		target = t;
	}

	@Override
	public boolean shouldStart(Mob mob) {
		debugLog("shouldStart called");
		if (!isCouchingLance(mob)) {
			debugLog("shouldStart → not couching");
			return false;
		}
		target = findValidTarget(mob);
		debugLog("shouldStart → target=" + (target == null ? "none" : target.m_7755_().getString()));
		return target != null;
	}

	@Override
	public boolean shouldContinue(Mob mob) {
		debugLog("shouldContinue called");
		if (mob instanceof CompanionPlayer cp) {
			if (!isCouchingLance(mob)) {
				debugLog("shouldContinue → not couching");
				return false;
			}
			boolean cont = target != null && target.m_6084_()
					&& cp.getAttackTargetUUIDs().contains(target.m_20148_())
					&& mob.m_20270_(target) < 20.0F;
			debugLog("shouldContinue → " + cont);
			return cont;
		}
		debugLog("shouldContinue → not a CompanionPlayer");
		return false;
	}

	@Override
	public void start(Mob mob) {
		debugLog("start() called; pointing at " + target.m_7755_().getString());
		pointAtTarget(mob);
	}

	@Override
	public void stop(Mob mob) {
		debugLog("stop() called");
		target = null;
		cooldownTicks = 0;
	}

	@Override
	public void tick(Mob mob) {
		debugLog("tick() called; cooldown=" + cooldownTicks);
		if (target == null)
			return;
		// 3) Update look direction
		pointAtTarget(mob);

		if (cooldownTicks <= 0) {
			boolean hit = checkAndDamageEntityInFront(mob);
			debugLog("tick() → checkAndDamageEntityInFront returned " + hit);
			if (hit) {
				cooldownTicks = COOLDOWN_TICKS; // Set cooldown like a swing
				debugLog("tick() → HIT! cooldown set to " + cooldownTicks);
			}
		} else {
			cooldownTicks--;
		}
	}

	private void debugLog(String msg) {
		System.out.println("[LancePointAtEnemy] " + msg);
	}

	private void pointAtTarget(Mob mob) {
		// 2) Get eye-positions for look direction
		Vec3 targetEye = target.m_146892_();
		Vec3 mobEye = mob.m_146892_();
		double dx = targetEye.f_82479_ - mobEye.f_82479_;
		double dy = targetEye.f_82480_ - mobEye.f_82480_;
		double dz = targetEye.f_82481_ - mobEye.f_82481_;

		// 3) Compute yaw & pitch
		double dist = Math.sqrt(dx * dx + dz * dz);
		float yaw = (float) (Mth.m_14136_(dz, dx) * (180 / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(dy, dist) * (180 / Math.PI));

		mob.m_146922_(yaw); // body
		mob.m_5616_(yaw); // head
		mob.f_20883_ = yaw; // body yaw (just to be safe)
		mob.m_146926_(pitch); // head pitch
	}

	private LivingEntity findValidTarget(Mob mob) {
		if (mob instanceof CompanionPlayer cp) {

			// Get the list of attack target UUIDs
			List<UUID> attackTargetUUIDs = cp.getAttackTargetUUIDs();
			if (attackTargetUUIDs.isEmpty())
				return null;

			// Allow a horizontal range up to 20 blocks, vertical up to 10
			AABB scanBox = mob.m_20191_().m_82377_(20.0, 10.0, 20.0);

			// Collect all potential targets in the area
			List<LivingEntity> potentialTargets = mob.m_9236_().m_6443_(LivingEntity.class, scanBox,
					e -> attackTargetUUIDs.contains(e.m_20148_()) && e.m_6084_());

			// Find the one that is closest to the mob
			LivingEntity closest = potentialTargets.stream()
					.min(java.util.Comparator.comparingDouble(mob::m_20270_))
					.orElse(null);

			// Always set the companion's attack target to the scanned one
			LivingEntity previous = cp.m_5448_(); // currently set target
			if (previous != closest) {
				cp.m_6710_(closest);

				// Optional debug
				debugLog("Companion " + cp.m_7755_().getString() +
						" targeting: " + (closest != null ? closest.m_7755_().getString() : "none"));
			}

			return closest;
		}
		return null;
	}

	// Main Lance attack
	@SuppressWarnings("unused")
	private boolean checkAndDamageEntityInFront(Mob mob) {
		// 1. Get view + position
		Vec3 lookVec = mob.m_20154_().m_82541_();
		Vec3 start = mob.m_146892_();
		Vec3 end = start.m_82549_(lookVec.m_82490_(LANCE_RANGE)); // lance length

		// 2. Use raytrace or broad AABB
		AABB hitbox = new AABB(start, end).m_82400_(HITBOX_WIDTH);
		List<LivingEntity> entities = mob.m_9236_().m_6443_(
				LivingEntity.class,
				hitbox,
				e -> e != mob && e.m_6084_() && mob.m_142582_(e) &&
				// Exclude horses unless they are explicitly targeted
						(!(e instanceof AbstractHorse) || (mob instanceof CompanionPlayer cp2
								&& cp2.getAttackTargetUUIDs().contains(e.m_20148_()))) &&
						e != mob.m_20202_() // Excludes the entity the mob is currently riding
		);

		System.out.println("[DEBUG] Entities in hitbox: " + entities.size());

		for (LivingEntity e : entities) {
			// 3. Skip owner if configured to do so
			if (mob instanceof CompanionPlayer cp) {
				if (!enableOwnerDamage && cp.getOwner() == e) {
					continue;
				}
			}

			// Mount Speed
			Vec3 rawVel;
			if (mob.m_20202_() instanceof Mob hor) {
				rawVel = hor.m_20184_();
			} else {
				rawVel = mob.m_20184_();
			}
			double rawSpeed = rawVel.m_82553_();

			double attrSpeed = (mob.m_20202_() instanceof Mob horse
					? horse.m_21051_(Attributes.f_22279_)
					: mob.m_21051_(Attributes.f_22279_))
					.m_22115_();

			// Damage equation
			System.out.println("[DEBUG] rawSpeed=" + rawSpeed + ", attrSpeed=" + attrSpeed);
			float damage = (float) Math.min(MAX_DAMAGE, MAX_DAMAGE * attrSpeed * 4);
			System.out.println("[DEBUG] Lance hit: " + e.m_7755_().getString() + " dealing damage=" + damage);

			// Gib Damage
			e.m_6469_(mob.m_269291_().m_269333_(mob), damage);

			// Knockback effect
			Vec3 pushVec = e.m_20182_().m_82546_(mob.m_20182_())
					.m_82541_()
					.m_82490_(0.4); // adjust strength to your liking
			e.m_5997_(pushVec.f_82479_, 0.05, pushVec.f_82481_); // slight upward lift, tweak as needed

			return true; // only hit 1 entity per swing, fwiw
		}
		return false;
	}

	// Epic Lance alt name ver
	private boolean isEpicLance(ItemStack stack) {
		if (stack.m_41619_())
			return false;
		Item item = stack.m_41720_();
		ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);

		return id.m_135827_().equals("magistuarmory") && id.m_135815_().endsWith("_chivalrylance");
	}

	// "Raised" tag checker
	private boolean isRaised(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128451_("raised") == 1;
	}

	// Are we even couching a lance?
	private boolean isCouchingLance(Mob mob) {
		ItemStack main = mob.m_21205_();
		return isEpicLance(main) && !isRaised(main);
	}
}
