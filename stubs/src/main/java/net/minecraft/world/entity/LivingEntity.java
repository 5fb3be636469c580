// Stand-in for Minecraft's LivingEntity (the host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private InteractionHand usedItemHand;
    private int useItemRemaining;
    private int swingTime;
    private Optional<BlockPos> sleepingPos = Optional.empty();

    /** yBodyRot */
    public float f_20883_;
    /** yHeadRot */
    public float f_20885_;
    /** dead */
    protected boolean f_20890_;
    /** swinging */
    public boolean f_20911_;
    /** swingingArm */
    public InteractionHand f_20912_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    /** createLivingAttributes() */
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, Attributes.f_22276_.defaultValue())
                .m_22268_(Attributes.f_22278_, Attributes.f_22278_.defaultValue())
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue());
    }

    // attributes
    /**
     * getAttribute(a): made on first use, with the base value its type has (a vanilla type its own, a mod's type what
     * Forge's EntityAttributeCreationEvent gave it), else the attribute's default
     */
    public AttributeInstance m_21051_(Attribute attribute) {
        EntityType<?> type = m_6095_();
        AttributeSupplier given = type != null && type.attributes() != null ? type.attributes() : EntityAttributeCreationEvent.given(type);
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a,
                given != null && given.values().containsKey(a) ? given.values().get(a) : a.defaultValue()));
    }
    /** getAttributeValue(a) */
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }

    // health
    /** getHealth() */
    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    /** setHealth(h) */
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    /** getMaxHealth() */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /** heal(amount) */
    public void m_5634_(float amount) {
        if (health > 0.0F) m_21153_(health + amount);
    }
    /** isDeadOrDying() */
    public boolean m_21224_() { return health <= 0.0F; }
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    /** getArmorValue() */
    public int m_21230_() { return 0; }

    /**
     * hurt(source, amount): Forge's LivingAttackEvent first (canceled: no damage); then Forge's LivingHurtEvent,
     * whose amount (unless canceled) is taken off the health
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        if (m_213877_() || m_21224_() || m_6673_(source)) return false;
        if (source.m_7640_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return true;
        m_21153_(health - hurt.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }
    /** die(source): Forge's LivingDeathEvent (canceled: it does not die), its death loot, then (no ticks here: at once) removed as killed */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_ || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) return;
        f_20890_ = true;
        if (!m_9236_().f_46443_) m_7472_(source, 0, source.m_7640_() instanceof Player);
        m_142687_(RemovalReason.KILLED);
    }
    /** getLastHurtByMob() */
    public LivingEntity m_21188_() { return lastHurtByMob; }
    /** getLastHurtByMobTimestamp() */
    public int m_21213_() { return lastHurtByMobTimestamp; }
    /** knockback(strength, x, z) */
    public void m_147240_(double strength, double ratioX, double ratioZ) {}
    /** getHurtSound(source) */
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    /** dropCustomDeathLoot(source, looting, recentlyHit) */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    // effects
    /** addEffect(e) */
    public boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.m_19544_(), effect);
        return true;
    }
    /** hasEffect(e) */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    // equipment
    /** getItemBySlot(slot) */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot(slot, stack) */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /** getArmorSlots() */
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) armor.add(m_6844_(slot));
        return armor;
    }
    /** getMainHandItem() */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    /** getOffhandItem() */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /** getItemInHand(hand) */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    /** setItemInHand(hand, stack) */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    /** broadcastBreakEvent(slot) */
    public void m_21166_(EquipmentSlot slot) {}
    /** broadcastBreakEvent(hand) */
    public void m_21190_(InteractionHand hand) {}
    public void m_5834_() {}
    /** getMainArm() */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // using items and swinging
    /** isUsingItem() */
    public boolean m_6117_() { return usedItemHand != null; }
    /** getUsedItemHand() */
    public InteractionHand m_7655_() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }
    /** getUseItem() */
    public ItemStack m_21211_() { return usedItemHand == null ? ItemStack.f_41583_ : m_21120_(usedItemHand); }
    /** startUsingItem(hand): for the item's use duration (none: until it is stopped) */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        usedItemHand = hand;
        useItemRemaining = stack.m_41720_().useDuration(stack);
    }
    /**
     * The item in use, a tick on: it stops with its hand empty; at the end of its use duration it is finished
     * (completeUsingItem: the item's finishUsingItem, then Forge's LivingEntityUseItemEvent.Finish with the stack
     * as it was; the hand holds what finishing handed back).
     */
    private void updateUsingItem() {
        if (!m_6117_()) return;
        ItemStack stack = m_21211_();
        if (stack.m_41619_()) {
            m_5810_();
        } else if (useItemRemaining > 0 && --useItemRemaining == 0) {
            InteractionHand hand = usedItemHand;
            ItemStack before = stack.m_41777_();
            ItemStack result = stack.m_41720_().finishUsingItem(stack, m_9236_(), this);
            MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, before));
            if (result != stack) m_21008_(hand, result);
            m_5810_();
        }
    }
    /** stopUsingItem() */
    public void m_5810_() { usedItemHand = null; }
    /** swing(hand) */
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && stack.m_41720_().onEntitySwing(stack, this)) return; // Forge: the item may take the swing
        f_20911_ = true;
        f_20912_ = hand;
        swingTime = 0;
    }
    /** The arm's swing, a tick on: it ends after the swing's duration, 6 ticks (updateSwingTime). */
    private void updateSwingTime() {
        if (f_20911_ && ++swingTime >= 6) {
            f_20911_ = false;
            swingTime = 0;
        }
    }

    // rotation and movement
    /** stopRiding(): on the server, a rider that got off is set down where its vehicle stands (dismountVehicle) */
    @Override
    public void m_8127_() {
        Entity vehicle = m_20202_();
        super.m_8127_();
        if (vehicle != null && m_20202_() != vehicle && !m_9236_().f_46443_) m_6034_(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_());
    }
    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }
    @Override
    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }
    /** getSpeed(): the movement speed attribute */
    public float m_6113_() { return (float) m_21133_(Attributes.f_22279_); }
    /** aiStep(): the swing and the item in use go on */
    public void m_8107_() {
        updateSwingTime();
        updateUsingItem();
    }
    /** tick(): the entity's tick, then its aiStep */
    @Override
    public void m_8119_() {
        super.m_8119_();
        m_8107_();
    }
    /** hasLineOfSight(e): in the same level, within 128 blocks, and no block's collision shape between the eyes */
    public boolean m_142582_(Entity entity) {
        if (entity.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = entity.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // sleeping and age
    /** startSleeping(pos) */
    public void m_5802_(BlockPos pos) { sleepingPos = Optional.of(pos); }
    /** stopSleeping() */
    public void m_5796_() { sleepingPos = Optional.empty(); }
    /** isSleeping() */
    public boolean m_5803_() { return sleepingPos.isPresent(); }
    /** isBaby() */
    public boolean m_6162_() { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}
