// Stand-in for Minecraft's Entity (the host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED }

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean sprinting;
    private boolean swimming;
    private boolean invisible;
    private int remainingFireTicks;
    private float maxUpStep;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final List<ICapabilityProvider> capabilities;
    private boolean capabilitiesValid = true;

    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** tickCount */
    public int f_19797_;
    /** yRotO */
    public float f_19859_;
    /** noPhysics */
    public boolean f_19794_;
    /** horizontalCollision */
    public boolean f_19862_;
    /** hasImpulse */
    public boolean f_19864_;
    /** invulnerableTime */
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        this.capabilities = List.copyOf(event.getCapabilities().values());
    }

    /** defineSynchedData() */
    protected void m_8097_() {}
    /** readAdditionalSaveData(tag) */
    protected void m_7378_(CompoundTag tag) {}
    /** addAdditionalSaveData(tag) */
    protected void m_7380_(CompoundTag tag) {}
    /** onSyncedDataUpdated(key) */
    public void m_7350_(EntityDataAccessor<?> key) {}
    /** getAddEntityPacket() */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    /** tick() */
    public void m_8119_() { f_19797_++; }
    public void onAddedToWorld() {}

    /** saveWithoutId(tag) */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Saves flat X, Y, Z, YRot and XRot tags, while Minecraft saves Pos, Motion and Rotation
        // lists, so these tags do not match its format.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        // The name is written as plain text, where Minecraft writes it as JSON.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** getType() */
    public EntityType<?> m_6095_() { return type; }
    /** level() */
    public Level m_9236_() { return level; }
    public Level level() { return level; }
    /** getServer() */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    /** getId() */
    public int m_19879_() { return id; }
    /** setId(id): the client's copy of an entity takes the server's id */
    public void m_20234_(int id) { this.id = id; }
    /** Entities are the same entity when their ids are. */
    @Override
    public boolean equals(Object other) { return other instanceof Entity e && e.id == id; }
    @Override
    public int hashCode() { return id; }
    /** getUUID() */
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return uuid; }
    /** setUUID(uuid) */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    /** getScoreboardName() */
    public String m_6302_() { return uuid.toString(); }
    /** getEntityData() */
    public SynchedEntityData m_20088_() { return f_19804_; }
    /** getRandom() */
    public RandomSource m_217043_() { return f_19796_; }
    /** damageSources() */
    public DamageSources m_269291_() { return level.m_269111_(); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /** Forge: the capabilities attached when the entity was made (AttachCapabilitiesEvent) */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        if (!capabilitiesValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilities) {
            LazyOptional<T> found = provider.getCapability(cap, null);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    /** Forge: the capabilities answer again (a removed player's, while its data is copied to the respawned one) */
    public void reviveCaps() { capabilitiesValid = true; }
    /** Forge: the capabilities answer nothing any more, as once the entity is removed */
    public void invalidateCaps() { capabilitiesValid = false; }

    // position and movement
    /** getX() */
    public double m_20185_() { return x; }
    public double getX() { return x; }
    /** getY() */
    public double m_20186_() { return y; }
    /** getZ() */
    public double m_20189_() { return z; }
    public double getZ() { return z; }
    /** getBlockX() */
    public int m_146903_() { return (int) Math.floor(x); }
    /** getBlockZ() */
    public int m_146907_() { return (int) Math.floor(z); }
    /** position() */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition() */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** getOnPos() */
    public BlockPos m_20097_() { return BlockPos.m_274561_(x, y - 0.2, z); }
    /** setPos(x, y, z) */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** moveTo(pos) */
    public void m_20219_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }
    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    /** getEyeHeight() */
    public float m_20192_() { return bbHeight() * 0.85F; }
    /** getEyeY() */
    public double m_20188_() { return y + m_20192_(); }
    /** getEyePosition() */
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    private float bbWidth() { return type == null ? 0.6F : type.width(); }
    private float bbHeight() { return type == null ? 1.8F : type.height(); }
    /** getBoundingBox() */
    public AABB m_20191_() {
        double w = bbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + bbHeight(), z + w);
    }
    /** getDeltaMovement() */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement(v) */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    /** push(x, y, z) */
    public void m_5997_(double dx, double dy, double dz) { m_20256_(deltaMovement.m_82520_(dx, dy, dz)); }
    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    /** Whether the entity stands on the ground: a mob's as it moves (its aiStep), a player's as their input says (the start here). */
    public boolean onGround;
    /** onGround() */
    public boolean m_20096_() { return onGround; }
    /** setMaxUpStep(h) */
    public void m_274367_(float step) { this.maxUpStep = step; }

    // rotation
    /** getYRot() */
    public float m_146908_() { return yRot; }
    /** getXRot() */
    public float m_146909_() { return xRot; }
    /** setYRot(r) */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot(r) */
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /** turn(yRot, xRot): a mouse turn, as the player's look does */
    public void m_19884_(double dyRot, double dxRot) {
        m_146922_(yRot + (float) dyRot * 0.15F);
        m_146926_(Math.max(-90.0F, Math.min(90.0F, xRot + (float) dxRot * 0.15F)));
    }
    /** setYHeadRot(r) */
    public void m_5616_(float yHeadRot) {}
    /** setYBodyRot(r) */
    public void m_5618_(float yBodyRot) {}
    /** getLookAngle() */
    public Vec3 m_20154_() { return viewVector(xRot, yRot); }
    /** getForward() */
    public Vec3 m_20156_() { return viewVector(xRot, yRot); }
    /** getDirection() */
    public Direction m_6350_() {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return switch (i) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
    }
    private static Vec3 viewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        double c = Math.cos(p);
        return new Vec3(Math.sin(yw) * c, -Math.sin(p), Math.cos(yw) * c);
    }

    // distances
    /** distanceTo(e) */
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    /** distanceToSqr(e) */
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    /** distanceToSqr(v) */
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // riding
    /** getVehicle() */
    public Entity m_20202_() { return vehicle; }
    /** isPassenger() */
    public boolean m_20159_() { return vehicle != null; }
    /** isVehicle() */
    public boolean m_20160_() { return !passengers.isEmpty(); }
    /** getPassengers() */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    /** startRiding(vehicle, force): Forge's EntityMountEvent first (canceled: it does not mount) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // Unlike Minecraft, force is ignored, no ride checks run, and nothing stops an entity from
        // riding one that rides it.
        if (vehicle == null || vehicle == this || vehicle == this.vehicle) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, true))) return false;
        m_8127_();
        if (this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    /** stopRiding(): Forge's EntityMountEvent, dismounting, first (canceled: it stays on) */
    public void m_8127_() {
        if (vehicle != null && !MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, false))) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    /** rideTick(): a passenger's tick, which its level runs after its vehicle's: it ticks, then its vehicle places it */
    public void m_6083_() {
        // Unlike Minecraft, motion is not zeroed before the tick. Here tick itself counts
        // tickCount up, which Minecraft's level does instead.
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }
    /** positionRider(passenger): a passenger sits on its vehicle's back, at three quarters of the vehicle's height */
    public void m_7332_(Entity passenger) {
        // Minecraft also adds the rider's own riding offset to this height. Here a rider of a
        // 2.0-high vehicle at y 64 sits at 65.5.
        if (passengers.contains(passenger)) passenger.m_6034_(x, y + bbHeight() * 0.75, z);
    }
    /** ejectPassengers() */
    public void m_20153_() {
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }

    // life
    /** isAlive() */
    public boolean m_6084_() { return removalReason == null; }
    /** isRemoved() */
    public boolean m_213877_() { return removalReason != null; }
    /** getRemovalReason() */
    public RemovalReason m_146911_() { return removalReason; }
    /** remove(reason) */
    public void m_142687_(RemovalReason reason) {
        boolean leaves = removalReason == null && level != null && level.m_6815_(id) == this;
        if (removalReason == null) removalReason = reason;
        invalidateCaps();
        m_8127_();
        m_20153_();
        if (leaves) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
    }
    /** discard() */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** interact(player, hand): a right-click on the entity */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** hurt(source, amount) */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /** isInvulnerableTo(source) */
    public boolean m_6673_(DamageSource source) { return false; }
    /** isAlliedTo(e): no teams here */
    public boolean m_7307_(Entity other) { return false; }
    /** isPickable() */
    public boolean m_6087_() { return false; }
    /** isPushable() */
    public boolean m_6094_() { return false; }
    /** setSecondsOnFire(s) */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    /** spawnAtLocation(stack) */
    public ItemEntity m_19983_(ItemStack stack) {
        // Unlike Minecraft, this spawns on client levels too and sets no pick-up delay.
        if (stack.m_41619_() || level == null) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    // states
    /** Whether the player's sneak key is held (set by the player's input, the start here). */
    public boolean shiftKeyDown;
    /** isShiftKeyDown() */
    public boolean m_6144_() { return shiftKeyDown; }
    /** isSteppingCarefully() */
    public boolean m_20164_() { return shiftKeyDown; }
    /** isInWater(): the block where the entity is holds water */
    public boolean m_20069_() {
        // Only the block at the entity's position is checked, on each call, while Minecraft tracks
        // contact with water in the entity's tick.
        return level != null && level.m_8055_(m_20183_()).m_60819_().m_192917_(net.minecraft.world.level.material.Fluids.f_76193_);
    }
    /** isInWaterOrBubble() */
    public boolean m_20072_() { return m_20069_(); }
    /** setSprinting(b) */
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    /** setSwimming(b) */
    public void m_20282_(boolean swimming) { this.swimming = swimming; }
    /** setInvisible(b) */
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    /** isSpectator() */
    public boolean m_5833_() { return false; }
    /** playSound(sound, volume, pitch): no sound here */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    /** getSoundSource() */
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public boolean m_142066_() { return false; }

    // names and tags
    /** getName() */
    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type == null ? "entity" : type.m_147048_()); }
    /** getDisplayName() */
    public Component m_5446_() { return m_7755_(); }
    public Component getDisplayName() { return m_5446_(); }
    /** getCustomName() */
    public Component m_7770_() { return customName; }
    /** setCustomName(name) */
    public void m_6593_(Component name) { this.customName = name; }
    /** hasCustomName() */
    public boolean m_8077_() { return customName != null; }
    /** setCustomNameVisible(b) */
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    /** shouldShowName() */
    public boolean m_6052_() { return customNameVisible && customName != null; }
    /** sendSystemMessage(msg) */
    public void m_213846_(Component message) {}
    public void sendSystemMessage(Component message) { m_213846_(message); }
}
