// Stand-in for Minecraft's Mob (the host): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    /** navigation */
    protected PathNavigation f_21344_;
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final LookControl lookControl = new LookControl(this);
    private final MoveControl moveControl = new MoveControl(this);
    private final JumpControl jumpControl = new JumpControl(this);
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean canPickUpLoot;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21344_ = new GroundPathNavigation(this, level);
        this.m_8099_();
    }

    /** createMobAttributes(): a mob follows within 16 blocks */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    /** registerGoals() */
    protected void m_8099_() {}
    /**
     * aiStep(): on the server, unless its AI is off, the mob's server AI step: its target and goal selectors tick,
     * then its navigation, then its move control; where it has moved to, it is on the ground if a block's collision
     * shape lies under its feet within a tick's fall (gravity, 0.08)
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (noAi || m_9236_().f_46443_) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        moveControl.m_8126_();
        Vec3 feet = m_20182_();
        onGround = m_9236_().m_45547_(new ClipContext(feet, feet.m_82520_(0.0, -0.08, 0.0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.BLOCK;
    }
    /** interact(player, hand): a mob answers a right-click with its mobInteract */
    @Override
    public final InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); }
    /** mobInteract(player, hand) */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** finalizeSpawn(level, difficulty, spawnType, groupData, tag) */
    public SpawnGroupData m_6518_(ServerLevel level, Object difficulty, MobSpawnType spawnType, SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    /** getNavigation() */
    public PathNavigation m_21573_() { return f_21344_; }
    /** getLookControl() */
    public LookControl m_21563_() { return lookControl; }
    /** getMoveControl() */
    public MoveControl m_21566_() { return moveControl; }
    /** getJumpControl() */
    public JumpControl m_21569_() { return jumpControl; }
    /** getMaxHeadXRot() */
    public int m_8132_() { return 40; }
    /** getMaxHeadYRot() */
    public int m_8085_() { return 75; }
    /** lookAt(entity, maxYRotIncrease, maxXRotIncrease): turns straight to the entity's eyes */
    public void m_21391_(Entity entity, float maxYRot, float maxXRot) {
        double dx = entity.m_20185_() - m_20185_();
        double dz = entity.m_20189_() - m_20189_();
        double dy = entity.m_20188_() - m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
    }

    /** getTarget() */
    public LivingEntity m_5448_() { return target; }
    /** setTarget(t) */
    public void m_6710_(LivingEntity target) { this.target = target; }
    /** doHurtTarget(e): hurts it by the attack damage attribute */
    public boolean m_7327_(Entity entity) {
        return entity.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** setPersistenceRequired() */
    public void m_21530_() { persistenceRequired = true; }
    /** removeWhenFarAway(distance) */
    public boolean m_6785_(double distanceToClosestPlayer) { return !persistenceRequired; }
    /** setNoAi(b) */
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    /** setCanPickUpLoot(b) */
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    /** setAggressive(b) */
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
