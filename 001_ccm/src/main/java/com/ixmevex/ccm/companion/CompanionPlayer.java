package com.ixmevex.ccm.companion;

import com.ixmevex.ccm.GUI.CompanionInventoryMenu;
import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.jobs.Basecode.AcceptedJobs;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.jobs.Child;
import com.ixmevex.ccm.jobs.CropfarmerJob;
import com.ixmevex.ccm.jobs.DeliverymanJob;
import com.ixmevex.ccm.jobs.Jobless;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.CollectFoodAndWaterAction;
import com.ixmevex.ccm.modgoals.Regular.EatOrDrinkWaterAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.world.CompanionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends AgeableMob so the entity has a baby and an adult phase; the equipment accessors below
 * read and write HandInventory and ArmorInventory instead of the base class slots.
 */
public class CompanionPlayer extends AgeableMob
{
    // only some tick count for other behaviours like bobbing up and down for now
    private int tickCounter;
    private int followCheckCounter = 0;

    /**
     * Skin index 0 means no skin has been chosen yet; onAddedToWorld replaces 0 with a random
     * value from 1 to 30, and because the index is saved, a reloaded entity keeps its skin.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN_INDEX =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Boolean> DATA_IS_FOLLOWING =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);

    /**
     * Owner is kept as a string because an empty string is the no-owner marker; getOwnerUuid turns
     * empty or malformed text into null.
     */
    private static final EntityDataAccessor<String> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);

    /**
     * Holds a resource location as text; getStoredSkin falls back to the default player skin while
     * it is empty.
     */
    private static final EntityDataAccessor<String> DATA_STORED_SKIN =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);

    /**
     * General 27-slot inventory searched by hasItem and equipItem. Each container is saved under
     * its own NBT key, and loadSimpleContainer fills only as many slots as the container has, so
     * changing a size here changes what old saves can restore.
     */
    private final SimpleContainer inventory = new SimpleContainer(27);
    private final SimpleContainer OrderInventory = new SimpleContainer(5);

    /**
     * Slot 0 backs the main hand and slot 1 the off hand, both for the hand getters and for the
     * equipment-slot setter.
     */
    private final SimpleContainer HandInventory = new SimpleContainer(2);

    /**
     * Armor slots in the order head 0, chest 1, legs 2, feet 3, matching both m_6844_ and m_8061_.
     */
    final SimpleContainer ArmorInventory = new SimpleContainer(4);

    /**
     * Single-slot stores; GohomeFetchFoodOrWater and EatOrDrinkIfNeeded decide from these alone
     * whether to fetch, eat or drink.
     */
    private final SimpleContainer foodInventory = new SimpleContainer(1);

    private final SimpleContainer waterInventory = new SimpleContainer(1);

    /**
     * Two opposite corners of the job area; either may be null, and getWorkingAreaBoundingBox then
     * returns null.
     */
    private BlockPos workingAreaStart = null;
    private BlockPos workingAreaEnd = null;

    /**
     * Kept free of duplicates by addHangoutSpot; the getter hands out this live list.
     */
    private final List<BlockPos> hangoutSpots = new ArrayList<>();

    private final List<BlockPos> patrolSpots = new ArrayList<>();

    /**
     * Delivery containers; the scroll methods replace these lists completely, and the add methods
     * skip positions already present.
     */
    private final List<BlockPos> collectionContainerPositions = new ArrayList<>();
    private final List<BlockPos> dumpContainerPositions = new ArrayList<>();

    // Position of Lord's Hall, to petition may lord
    private BlockPos lordHallPos = null;

    /**
     * Job name string, default "Jobless"; evaluateJobAndUpdateGoals lower-cases the name of the
     * job object, so "Jobless" and "jobless" land in the same case there.
     */
    private static final EntityDataAccessor<String> DATA_JOB =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);

    private int jobRecheckCooldown = 200;

    /**
     * Created on demand from DATA_JOB by getJob; setJob and checkGrowthUpdate write both this
     * field and DATA_JOB so they stay in step.
     */
    private CompanionJob activeJob = null;

    private SaplingBlock lastSapling;
    private BlockPos saplingPlantPos;

    /**
     * Whole delivery order set as one compound tag; setDeliveryOrders replaces it and
     * clearDeliveryOrders installs an empty tag.
     */
    private static final EntityDataAccessor<CompoundTag> DELIVERY_ORDERS =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135042_);

    /**
     * Skill values start at 0; the setters cap delivery, crop farming and lumberjack at 10 and
     * archery, crossbow, riding and lancing at 300, with no lower bound.
     */
    private static final EntityDataAccessor<Integer> skill_deliveryman = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> skill_cropfarmer = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> skill_lumberjack = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> skill_archery = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> skill_crossbow = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> skill_riding = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> skill_lancing = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    /**
     * Home data: homePlot is the box that updateHomeBedPositions and updateHomeStoragePositions
     * scan, and the four position lists are what those scans and the food and water setters fill.
     */
    private BlockPos homePos = null;
    private final List<BlockPos> homeBedPositions = new ArrayList<>();
    private final List<BlockPos> homeStoragePositions = new ArrayList<>();
    private final List<BlockPos> homeFoodStoragePositions = new ArrayList<>();
    private final List<BlockPos> homeWaterStoragePositions = new ArrayList<>();
    private AABB homePlot = null;

    /**
     * Targets are held by UUID so they survive saving; resolveAttackTargets turns them back into
     * entities on demand.
     */
    private final List<UUID> attackTargetUUIDs = new ArrayList<>();

    /**
     * familyMembers, spouse and children are only stored and returned here; nothing in this class
     * derives one from the others.
     */
    private int familyMembers = 0;
    private UUID spouse = null;
    private final List<UUID> children = new ArrayList<>();

    /**
     * Counts successful addChild calls and is saved; removeChild and clearChildren leave it
     * unchanged, so the cap in addChild counts every child ever added unless setCurrentChildren
     * lowers it.
     */
    private int currentChildren = 0;

    /**
     * Upper bound checked by addChild against currentChildren.
     */
    private final int maxChildren = 6;

    // hunger scale between 0 and 20

    private static final EntityDataAccessor<Integer> hunger = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Both stats start at 20; increaseHunger, increaseThirst, decreaseHunger and decreaseThirst
     * clamp them to 0..20, while loading writes the saved value unclamped.
     */
    private static final EntityDataAccessor<Integer> thirst = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final int MAX_HUNGER = 20;
    private static final int MAX_THIRST = 20;
    /**
     * Ticks since the last drain step; saved and restored so a reload does not restart the 2400
     * and 4800 tick intervals.
     */
    private int hungerTickCounter = 0;
    private int thirstTickCounter = 0;

    /**
     * At 20 ticks per second, MIN_PETITION_COOLDOWN of 36000 ticks is 30 minutes; the cooldown
     * itself drops by one per server tick in customGlobalTick and its setter never stores a
     * negative value.
     */
    private int petitionLordCooldown = 0; // in ticks (e.g. 200 = 10 sec)
    public int MIN_PETITION_COOLDOWN = 36000;

    /**
     * Combat flags default to firing allowed, friendly fire off and fighting allowed; loading a
     * save that lacks these keys sets all three to false.
     */
    private static final EntityDataAccessor<Boolean> allowedToFire =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> allowFriendlyFire =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> allowedToFight =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);


    /**
     * Stores the enum ordinal; getCurrentState indexes Soldier_State.values() with it directly, so
     * reordering the enum changes what stored numbers mean.
     */
    private static final EntityDataAccessor<Integer> DATA_CURRENT_STATE =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    /**
     * Same ordinal scheme as DATA_CURRENT_STATE, read back by indexing
     * CombatMenuManager.UnitType.values().
     */
    private static final EntityDataAccessor<Integer> DATA_UNIT_TYPE =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);

    /**
     * Plain copies of state and unit type, saved under SoldierState and UnitType next to the
     * synced values; GohomeFetchFoodOrWater reads the synced state through getCurrentState, not
     * these fields.
     */
    protected Soldier_State currentState = Soldier_State.DEFAULT;
    protected CombatMenuManager.UnitType unitType = CombatMenuManager.UnitType.INFANTRY;

    /**
     * Attack mode ordinal, default ATTACK_MONSTERS_ONLY; getAttackMode clamps it into range before
     * indexing.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_MODE =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);


    /**
     * Each list tag holds entity type ids as string tags under TAG_KEY; the add and remove methods
     * rebuild a copy and set it back whole.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_WHITELIST_NBT = SynchedEntityData.m_135353_(CompanionPlayer.class,
            EntityDataSerializers.f_135042_);

    private static final EntityDataAccessor<CompoundTag> DATA_BLACKLIST_NBT = SynchedEntityData.m_135353_(CompanionPlayer.class,
            EntityDataSerializers.f_135042_);

    private static final EntityDataAccessor<Boolean> isNoble =
            SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);


    private static final boolean DEBUG = false;

    /**
     * Server-side tick count advanced at the end of customGlobalTick; updateHungerAndThirst uses
     * it to apply starvation effects once every 20 ticks. It is not saved.
     */
    int currentTick = 0;

    private static void printLog(String fmt, Object... args) {
    }

    /* ---------- # Main Methods Class ---------- # */

    public CompanionPlayer(EntityType<? extends CompanionPlayer> type, Level world) {
        super(type, world);
    }

    /**
     * Builds a fresh companion of the registered type and sets its age to -24000, which AgeableMob
     * treats as a baby that becomes an adult as the age counts up to zero, 24000 ticks or 20
     * minutes later. The partner argument does not affect the result.
     */
    @Nullable
    public CompanionPlayer getBreedOffspring(@NotNull ServerLevel serverLevel, @NotNull AgeableMob partner) {
        CompanionPlayer baby = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(serverLevel);
        if (baby != null) {
            baby.m_146762_(-24000); // baby
        }
        return baby;
    }

    /**
     * Registers the starting value of every synced accessor this class reads or writes; an
     * accessor read elsewhere must have its default defined here.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SKIN_INDEX, 0);
        this.f_19804_.m_135372_(DATA_IS_FOLLOWING, false);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, "");
        this.f_19804_.m_135372_(DATA_STORED_SKIN, "");
        this.f_19804_.m_135372_(DATA_JOB, "Jobless");
        this.f_19804_.m_135372_(hunger, 20);
        this.f_19804_.m_135372_(thirst, 20);
        this.f_19804_.m_135372_(skill_deliveryman, 0);
        this.f_19804_.m_135372_(skill_cropfarmer, 0);
        this.f_19804_.m_135372_(skill_lumberjack, 0);
        this.f_19804_.m_135372_(skill_archery, 0);
        this.f_19804_.m_135372_(skill_crossbow, 0);
        this.f_19804_.m_135372_(skill_riding, 0);
        this.f_19804_.m_135372_(skill_lancing, 0);
        this.f_19804_.m_135372_(DELIVERY_ORDERS, new CompoundTag());
        this.f_19804_.m_135372_(DATA_CURRENT_STATE, Soldier_State.DEFAULT.ordinal());
        this.f_19804_.m_135372_(DATA_UNIT_TYPE, CombatMenuManager.UnitType.INFANTRY.ordinal());
        this.f_19804_.m_135372_(allowedToFire, true);
        this.f_19804_.m_135372_(allowFriendlyFire, false);
        this.f_19804_.m_135372_(allowedToFight, true);
        this.f_19804_.m_135372_(DATA_ATTACK_MODE, CompanionAttackController.AttackMode.ATTACK_MONSTERS_ONLY.ordinal());
        this.f_19804_.m_135372_(DATA_WHITELIST_NBT, new CompoundTag());
        this.f_19804_.m_135372_(DATA_BLACKLIST_NBT, new CompoundTag());
        this.f_19804_.m_135372_(isNoble, false);
    }

    /**
     * Runs on both sides when the entity joins a level: picks a skin once, names an unnamed entity
     * "Companion", and on the server only adds it to CompanionRegistry, which m_142687_ undoes on
     * removal.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        if (this.getSkinIndex() == 0) {
            // The random value is raised by one so the result can never be 0, the unassigned
            // marker, and this branch runs at most once per entity.
            this.setSkinIndex(this.f_19796_.m_188503_(30) + 1);
        }

        if (!this.m_8077_()) {
            this.m_6593_(Component.m_237113_("Companion"));

        }

        this.m_20340_(true);

        if (!this.m_9236_().f_46443_) {
            CompanionRegistry.add(this);
        }

    }


    // Own Env variables

    public static AttributeSupplier.@NotNull Builder createAttributes() {
        // Base attributes for the type: 20 health, 0.5 speed, a 100-block follow range and 2
        // attack damage, plus the remaining values set as listed.
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20D)
                .m_22268_(Attributes.f_22279_, 0.5D)
                .m_22268_(Attributes.f_22277_, 100.0D) // Big Follow Range
                .m_22268_(Attributes.f_22281_, 2.0D)  // Kleiner Schaden
                .m_22268_(Attributes.f_22283_, 4.0)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22282_, 0.4D);
    }

    /**
     * Removal counterpart of onAddedToWorld: after the superclass handling, the server side drops
     * this entity from CompanionRegistry.
     */
    @Override
    public void m_142687_(@NotNull Entity.RemovalReason reason) {

        super.m_142687_(reason);

        if (!this.m_9236_().f_46443_) {
            CompanionRegistry.remove(this);
        }
    }


    /**
     * Per-tick driver for all companion behaviour; the work below runs only on the server.
     */
    public void customGlobalTick() {
        this.m_21557_(false);

        if (!this.m_9236_().f_46443_) {
            if (this.petitionLordCooldown > 0) this.petitionLordCooldown--;

            // Order matters: the eat and fetch checks see hunger and thirst after this tick's
            // drain, and every goal registered by the earlier steps is already in place when
            // MobTickManager.tickGoals runs at the end of the same tick.
            updateHungerAndThirst();


            EatOrDrinkIfNeeded();
            GohomeFetchFoodOrWater();
            evaluateJobAndUpdateGoals();
            checkGrowthUpdate();
            MobTickManager.tickGoals(this);


            currentTick++;
        }


    }

    /**
     * Chooses behaviour from the name of the job object returned by getJob, which may build it
     * from DATA_JOB on first use. Each named case ticks activeJob only when it is an instance of
     * the matching job class; any other name is printed as unknown.
     */
    public void evaluateJobAndUpdateGoals() {
        if (this.getJob() == null) return;

        String job = this.getJob().getJobName();

        switch (job.toLowerCase(Locale.ROOT)) {
            case "deliveryman" -> {
                if (activeJob instanceof DeliverymanJob deliverymanJob) {

                    deliverymanJob.tick(this); // Fortschritt
                    if (jobRecheckCooldown % 20 == 0) {
                    }
                } else {
                    if (jobRecheckCooldown % 20 == 0) {
                    }
                }

                if (jobRecheckCooldown % 20 == 0) {
                }
            }

            case "cropfarmer" -> {
                if (jobRecheckCooldown % 20 == 0) {
                }

                if (activeJob instanceof CropfarmerJob cropfarmerJob) {

                    cropfarmerJob.tick(this); // Fortschritt
                    if (jobRecheckCooldown % 20 == 0) {
                    }
                } else {
                    if (jobRecheckCooldown % 20 == 0) {
                    }
                }
            }

            case "jobless" -> {
                if (activeJob instanceof Jobless jobless) {
                    jobless.tick(this);
                }
            }

            case "lumberjack" -> {
                if (activeJob instanceof LumberjackJob lumberjackJob) {
                    lumberjackJob.tick(this);
                }
            }

            case "child" -> {
                if (activeJob instanceof Child child) {
                    child.tick(this);
                }
            }

            case "soldier" -> {
                if (activeJob instanceof Soldier soldierJob) {
                    soldierJob.tick(this);
                }
            }

            case "none" -> {
                // The "none" case keeps exactly one chill goal: it clears mundane goals and
                // registers a new UpdatedGoChillAction only when none is registered, so repeated
                // ticks do not stack duplicates.
                boolean alreadyChilling = MobTickManager.contains(this, goal -> goal instanceof UpdatedGoChillAction);

                if (!alreadyChilling) {
                    MobTickManager.clearMundaneGoals(this);
                    MobTickManager.register(this, new UpdatedGoChillAction(2, 0.5));
                }
            }

            default -> System.out.println("[Companion] Unknown job: " + job);
        }


    }


    /**
     * Supply logic for food and water: a Soldier that is MOBILIZED or BATTLE_READY skips all of
     * it. Otherwise it ends goals once supplies are stocked, petitions the lord when home storage
     * is missing, or registers collection goals.
     */
    private void GohomeFetchFoodOrWater() {
        if (this.activeJob != null && this.activeJob instanceof Soldier soldier) {
            if (this.getCurrentState() == Soldier_State.BATTLE_READY || this.getCurrentState() == Soldier_State.MOBILIZED) {
                return;
            }
        }

        SimpleContainer foodsInv = this.getFoodInventory();
        SimpleContainer waterInv = this.getWaterInventory();

        // Zähle Menge an Items in den Inventories
        int totalFood = 0;
        // Sums the counts of all food stacks; with one slot that is the size of its stack.
        // Example: 16 bread gives 16 > 10, so if a food-only collection goal is registered,
        // clearHighPriorityGoals is called; 10 or fewer leaves goals as they are.
        for (int i = 0; i < foodsInv.m_6643_(); i++) {
            ItemStack stack = foodsInv.m_8020_(i);
            if (!stack.m_41619_()) {
                totalFood += stack.m_41613_();
            }
        }

        if (totalFood > 10) {
            // Prüfe, ob ein CollectFoodAndWaterAction mit nur foodInventory=true aktiv ist
            boolean hasFoodOnlyGoal = MobTickManager.contains(this, goal ->
                    goal instanceof CollectFoodAndWaterAction action &&
                            action.shouldCollectFood() &&
                            !action.shouldCollectWater()
            );

            // Wenn ja, dann breche alle Goals mit höherer Priorität ab
            if (hasFoodOnlyGoal) {
                MobTickManager.clearHighPriorityGoals(this);

            }
        }


        // Only stacks that pass isDrinkableWater count, so a non-water item in the water slot
        // gives 0 and never ends a water-only goal.
        int totalWater = 0;
        for (int i = 0; i < waterInv.m_6643_(); i++) {
            ItemStack stack = waterInv.m_8020_(i);
            if (isDrinkableWater(stack)) {
                totalWater += stack.m_41613_();
            }
        }

        if (totalWater > 0) {
            // Gleiche Logik für Wasser, z.B. nur wenn nur Wasser gesucht wird

            boolean hasWaterOnlyGoal = MobTickManager.contains(this, goal ->
                    goal instanceof CollectFoodAndWaterAction action &&
                            !action.shouldCollectFood() &&
                            action.shouldCollectWater()
            );

            if (hasWaterOnlyGoal) {
                MobTickManager.clearHighPriorityGoals(this);
            }
        }
        // The petition path wins when either container is empty and either storage list is empty.
        // Example: food slot holds bread, water slot empty, water storages set but food storages
        // empty: petition, not a water goal. The early return means no collection goal is
        // registered on that tick.
        boolean missingFoodStorage = this.getHomeFoodStoragePositions().isEmpty();
        boolean missingWaterStorage = this.getHomeWaterStoragePositions().isEmpty();

        if ((foodsInv.m_7983_() || waterInv.m_7983_()) && (missingFoodStorage || missingWaterStorage)) {
            boolean hasPetition = MobTickManager.contains(this, goal -> goal instanceof GoPetitionLordAction);
            if (!hasPetition) {
                MobTickManager.register(this, new GoPetitionLordAction(1, this, 0.7,
                        "My lord, I have nowhere to get food or water at my home. Please fix this."
                ));
            }
            return;
        }

        // These two checks match any CollectFoodAndWaterAction that collects the resource,
        // including combined ones, so a combined goal blocks both new registrations below.
        boolean hasFoodGoal = MobTickManager.contains(this, goal ->
                goal instanceof CollectFoodAndWaterAction action &&
                        action.shouldCollectFood()
        );

        boolean hasWaterGoal = MobTickManager.contains(this, goal ->
                goal instanceof CollectFoodAndWaterAction action &&
                        action.shouldCollectWater()
        );

        // Registriere Food Goal nur einmal
        if (foodsInv.m_7983_() && !hasFoodGoal) {
            // When food is empty, one goal collects food and also water if the water slot is empty
            // too; the water-only branch below skips this case because it requires food to be
            // present.
            boolean needWater = waterInv.m_7983_();
            MobTickManager.register(this, new CollectFoodAndWaterAction(1, true, needWater, 0.65));

        }

        // Registriere Wasser Goal nur einmal
        if (!foodsInv.m_7983_() &&
                !hasAnyDrinkableWater(waterInv) &&
                !hasWaterGoal) {
            // Registered only while food is present and no stack in the water slot passes
            // isDrinkableWater, so an item that is not drinkable water still triggers collection.
            MobTickManager.register(this, new CollectFoodAndWaterAction(1, false, true, 0.65));

        }
    }

    private boolean hasAnyDrinkableWater(SimpleContainer waterInv) {
        for (int i = 0; i < waterInv.m_6643_(); i++) {
            ItemStack stack = waterInv.m_8020_(i);
            if (isDrinkableWater(stack)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Registers EatOrDrinkWaterAction when a need can be met from the food or water slot, but not
     * while a living attack target exists; then any such action is removed instead.
     */
    private void EatOrDrinkIfNeeded() {
        // Wenn ein Ziel existiert und noch lebt → nicht essen!
        if (this.m_5448_() != null && !this.m_5448_().m_21224_()) {
            // Stoppe EatOrDrinkWaterAction, falls sie laufen sollte
            MobTickManager.getGoals(this)
                    .removeIf(g -> g instanceof EatOrDrinkWaterAction);
            return;
        }

        // Thresholds on the 0..20 scale: hunger 9 counts as hungry, 10 does not; thirst 11 counts
        // as thirsty, 12 does not.
        boolean isHungry = this.getHunger() < 10;
        boolean isThirsty = this.getThirst() < 12;

        boolean hasFood = false;
        boolean hasDrink = false;

        // Hunger prüfen
        if (isHungry) {
            for (int i = 0; i < this.getFoodInventory().m_6643_(); i++) {
                if (!this.getFoodInventory().m_8020_(i).m_41619_()) {
                    hasFood = true;
                    break;
                }
            }
        }

        // Unlike the fetch logic, any non-empty water stack counts as a drink here, without the
        // isDrinkableWater check.
        if (isThirsty) {
            for (int i = 0; i < this.getWaterInventory().m_6643_(); i++) {
                if (!this.getWaterInventory().m_8020_(i).m_41619_()) {
                    hasDrink = true;
                    break;
                }
            }
        }

        // -> Hunger -> Registriere EatOrDrinkWaterAction wenn nötig + Nahrung vorhanden.
        if ((isHungry && hasFood) || (isThirsty && hasDrink)) {
            // One action serves both needs, so it is registered only if none exists; example:
            // hunger 8 with an apple in the food slot registers it, hunger 8 with an empty food
            // slot and full thirst does not.
            boolean hasEatOrDrinkAction = MobTickManager.contains(this, goal ->
                    goal instanceof EatOrDrinkWaterAction
            );

            if (!hasEatOrDrinkAction) {
                MobTickManager.register(this, new EatOrDrinkWaterAction(1));
            }
        }
    }


    /**
     * Drains one hunger point every 2400 ticks and one thirst point every 4800 ticks, so full
     * stats of 20 reach 0 after 48000 ticks for hunger and 96000 ticks for thirst, at 20 ticks per
     * second 40 and 80 minutes.
     */
    private void updateHungerAndThirst() {
        hungerTickCounter++;
        thirstTickCounter++;

        // Hunger verringern alle 2 Minuten (2400 Ticks)
        if (hungerTickCounter >= 2400) {
            decreaseHunger(1);
            hungerTickCounter = 0;
        }

        // Durst verringern alle 4 Minuten (4800 Ticks)
        if (thirstTickCounter >= 4800) {
            decreaseThirst(1);
            thirstTickCounter = 0;
        }

        // Checked once every 20 values of currentTick; each effect lasts 600 ticks and is added
        // only while it is absent, so it is refreshed roughly every 30 seconds while the stat
        // stays at 0 rather than restarted every tick.
        if (currentTick % 20 == 0) {
            if (this.getHunger() <= 0) {
                // Schlechte Effekte bei leberem Magen
                if (!this.m_21023_(MobEffects.f_19613_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600));
                }
                if (!this.m_21023_(MobEffects.f_19599_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 600));
                }
                if (!this.m_21023_(MobEffects.f_19597_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600));
                }
            }
            if (this.getThirst() <= 0) {
                // Schlechte Effekte bei leberem Wasser
                if (!this.m_21023_(MobEffects.f_19614_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
                }
            }

        }



    }


    @Override
    public void m_8119_() {
        super.m_8119_();
        tickCounter++;

        if (this.m_9236_().f_46443_) {
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        tickCounter++;
        // The sine of tickCounter times 0.1 swings between -2 and 2 over about 63 counter steps;
        // scaled by 0.05 it nudges the pitch by at most 0.1 per call, and because it is added to
        // the current pitch, successive nudges accumulate and swing back.
        float offset = (float) Math.sin(tickCounter * 0.1) * 2.0F;
        this.m_146926_(this.m_146909_() + offset * 0.05F); // Small pitch change
    }

    /**
     * Writes all state to NBT; m_7378_ reads the same keys back, with list positions stored as X,
     * Y, Z compounds and single positions as three separate int keys.
     */
    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("skinIndex", getSkinIndex());
        tag.m_128379_("IsFollowing", isFollowing());


        // Owner and stored skin are written only when present, so a missing key on load leaves the
        // synced defaults untouched.
        UUID owner = getOwnerUuid();
        if (owner != null) {
            tag.m_128362_("OwnerUUID", owner);
        }


        String skin = this.f_19804_.m_135370_(DATA_STORED_SKIN);
        if (!skin.isEmpty()) {
            tag.m_128359_("StoredSkin", skin);
        }

        // Save
        CompoundTag invTag = saveSimpleContainer(this.inventory);
        // Each container goes under its own key through saveSimpleContainer, so the six
        // inventories never mix slots.
        CompoundTag handInvTag = saveSimpleContainer(this.HandInventory);
        CompoundTag orderInvTag = saveSimpleContainer(this.OrderInventory);
        CompoundTag armorTag = saveSimpleContainer(this.ArmorInventory);
        CompoundTag foodTag = saveSimpleContainer(this.foodInventory);
        CompoundTag waterTag = saveSimpleContainer(this.waterInventory);

        tag.m_128365_("Inventory", invTag);
        tag.m_128365_("HandInventory", handInvTag);
        tag.m_128365_("OrderInventory", orderInvTag);
        tag.m_128365_("ArmorInventory", armorTag);
        tag.m_128365_("FoodInventory", foodTag);
        tag.m_128365_("WaterInventory", waterTag);

        // Save position of working area
        if (this.workingAreaStart != null) {
            // Each corner is three int keys written only when set; loading restores a corner only
            // if all three of its keys exist.
            tag.m_128405_("WorkingAreaStartX", this.workingAreaStart.m_123341_());
            tag.m_128405_("WorkingAreaStartY", this.workingAreaStart.m_123342_());
            tag.m_128405_("WorkingAreaStartZ", this.workingAreaStart.m_123343_());
        }
        if (this.workingAreaEnd != null) {
            tag.m_128405_("WorkingAreaEndX", this.workingAreaEnd.m_123341_());
            tag.m_128405_("WorkingAreaEndY", this.workingAreaEnd.m_123342_());
            tag.m_128405_("WorkingAreaEndZ", this.workingAreaEnd.m_123343_());
        }

        if (this.homePos != null) {
            tag.m_128405_("HomeX", this.homePos.m_123341_());
            tag.m_128405_("HomeY", this.homePos.m_123342_());
            tag.m_128405_("HomeZ", this.homePos.m_123343_());
        }

        // Save Hanging location
        ListTag hangoutList = new ListTag();
        // Hangout, collection, dump and patrol lists all use uppercase X, Y, Z keys, unlike the
        // lowercase keys the scroll methods read.
        for (BlockPos pos : this.hangoutSpots) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            hangoutList.add(posTag);
        }
        tag.m_128365_("HangoutSpots", hangoutList);

        // save containers for collection and deliveryman
        ListTag collectionList = new ListTag();
        for (BlockPos pos : this.collectionContainerPositions) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            collectionList.add(posTag);
        }
        tag.m_128365_("CollectionContainers", collectionList);

        ListTag dumpList = new ListTag();
        for (BlockPos pos : this.dumpContainerPositions) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            dumpList.add(posTag);
        }
        tag.m_128365_("DumpContainers", dumpList);

        if (this.lordHallPos != null) {
            tag.m_128405_("LordHallX", this.lordHallPos.m_123341_());
            tag.m_128405_("LordHallY", this.lordHallPos.m_123342_());
            tag.m_128405_("LordHallZ", this.lordHallPos.m_123343_());
        }

        // Save Job
        tag.m_128359_("Job", this.f_19804_.m_135370_(DATA_JOB));

        // With no job object a fresh Jobless is saved instead, so ActiveJob and PlayerJobData are
        // always present in the tag.
        if (activeJob != null) {
            tag.m_128359_("ActiveJob", activeJob.getJobName());

            CompoundTag jobData = activeJob.saveToNBT();
            tag.m_128365_("PlayerJobData", jobData);
        } else {
            CompanionJob jobless = new Jobless();
            tag.m_128359_("ActiveJob", jobless.getJobName());
            tag.m_128365_("PlayerJobData", jobless.saveToNBT());
        }

        // The sapling is stored by its block registry id; loading resolves it through
        // ForgeRegistries and keeps it only if that block is a SaplingBlock.
        if (lastSapling != null) {
            Registry<Block> blockRegistry = this.m_9236_().m_9598_().m_175515_(Registries.f_256747_);

            ResourceLocation id = blockRegistry.m_7981_(lastSapling);
            if (id != null) {
                tag.m_128359_("LastSapling", id.toString());
            }
        }

        if (saplingPlantPos != null) {
            tag.m_128405_("saplingX", saplingPlantPos.m_123341_());
            tag.m_128405_("saplingY", saplingPlantPos.m_123342_());
            tag.m_128405_("saplingZ", saplingPlantPos.m_123343_());
        }

        tag.m_128365_("HomeBeds", serializeBlockPosList(this.homeBedPositions));
        tag.m_128365_("HomeStorages", serializeBlockPosList(this.homeStoragePositions));
        tag.m_128365_("HomeFoodStorages", serializeBlockPosList(this.homeFoodStoragePositions));
        tag.m_128365_("HomeWaterStorages", serializeBlockPosList(this.homeWaterStoragePositions));

        // The plot is stored as six doubles, keeping any fractional bounds exactly.
        if (this.homePlot != null) {
            CompoundTag plotTag = new CompoundTag();
            plotTag.m_128347_("MinX", this.homePlot.f_82288_);
            plotTag.m_128347_("MinY", this.homePlot.f_82289_);
            plotTag.m_128347_("MinZ", this.homePlot.f_82290_);
            plotTag.m_128347_("MaxX", this.homePlot.f_82291_);
            plotTag.m_128347_("MaxY", this.homePlot.f_82292_);
            plotTag.m_128347_("MaxZ", this.homePlot.f_82293_);

            tag.m_128365_("HomePlot", plotTag);
        }


        // Speichern als NBT-Liste von UUIDs
        ListTag list = new ListTag();
        // Attack targets are saved as UUID tags, list type 11 on load, while children are saved as
        // plain strings, so the two lists use different formats.
        for (UUID uuid : this.attackTargetUUIDs) {
            list.add(NbtUtils.m_129226_(uuid));
        }

        tag.m_128365_("AttackTargets", list);
        tag.m_128405_("AttackMode", this.f_19804_.m_135370_(DATA_ATTACK_MODE));
        tag.m_128365_("AttackWhitelist", this.f_19804_.m_135370_(DATA_WHITELIST_NBT));
        tag.m_128365_("AttackBlacklist", this.f_19804_.m_135370_(DATA_BLACKLIST_NBT));

        tag.m_128405_("FamilyMembers", this.familyMembers);

        // The spouse UUID is written only when a spouse is set; load treats its absence as no
        // spouse.
        if (spouse != null) {
            tag.m_128362_("SpouseUUID", spouse);
        } else {
            tag.m_128473_("SpouseUUID");
        }

        ListTag childrenList = new ListTag();
        for (UUID childUUID : this.children) {
            childrenList.add(StringTag.m_129297_(childUUID.toString()));
        }
        tag.m_128365_("ChildrenUUIDs", childrenList);

        tag.m_128405_("CurrentChildren", this.currentChildren);

        tag.m_128405_("Hunger", this.getHunger());
        tag.m_128405_("Thirst", this.getThirst());

        tag.m_128365_("DeliveryOrders", this.getDeliveryOrders());

        tag.m_128405_("SkillDelivery", this.getSkillDelivery());
        tag.m_128405_("SkillCropfarmer", this.getSkillCropfarmer());
        tag.m_128405_("SkillLumberjack", this.getSkillLumberjack());
        tag.m_128405_("skill_archery", this.getSkill_archery());
        tag.m_128405_("skill_crossbow", this.getSkill_crossbow());
        tag.m_128405_("skill_riding", this.getSkill_riding());
        tag.m_128405_("skill_lancing", this.getSkill_lancing());

        tag.m_128405_("hungerTickCounter", this.hungerTickCounter);
        tag.m_128405_("thirstTickCounter", this.thirstTickCounter);

        tag.m_128405_("petitionLordCooldown", this.petitionLordCooldown);

        ListTag patrolList = new ListTag();
        for (BlockPos pos : this.patrolSpots) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            patrolList.add(posTag);
        }
        tag.m_128365_("PatrolSpots", patrolList);

        // State and unit type are written twice, once from the plain fields and once from the
        // synced data, both as enum names; loading uses valueOf, so renaming an enum constant
        // makes older saves fail to load.
        if (this.currentState != null) {
            tag.m_128359_("SoldierState", String.valueOf(currentState));
        }

        if (this.unitType != null) {
            tag.m_128359_("UnitType", String.valueOf(unitType));
        }

        tag.m_128359_("DATA_CURRENT_STATE", String.valueOf(getCurrentState()));

        tag.m_128359_("DATA_UNIT_TYPE", String.valueOf(getUnitType()));

        tag.m_128379_("AllowedToFire", this.isAllowedToFire());

        tag.m_128379_("AllowFriendlyFire", this.isAllowFriendlyFire());

        tag.m_128379_("AllowedToFight", this.isAllowedToFight());

        tag.m_128379_("isNoble", this.isNoble());


    }


    /**
     * Reads everything m_7380_ wrote. Optional keys are checked first, and the position lists are
     * cleared before reading so loading into a live entity replaces rather than appends.
     */
    @Override
    public void m_7378_(@NotNull CompoundTag tag) {

        // Read
        super.m_7378_(tag);
        this.setSkinIndex(tag.m_128451_("skinIndex"));
        this.setFollowing(tag.m_128471_("IsFollowing"));


        // The owner is replaced only when a UUID is present; otherwise the current synced owner
        // stays.
        if (tag.m_128403_("OwnerUUID")) {
            this.setOwnerUuid(tag.m_128342_("OwnerUUID"));

        }


        if (tag.m_128441_("StoredSkin")) {
            this.setStoredSkin(new ResourceLocation(tag.m_128461_("StoredSkin")));
        }

        // A missing container key leaves that container as it is; a present one overwrites every
        // slot, emptying slots absent from the tag.
        if (tag.m_128441_("Inventory")) {
            CompoundTag invTag = tag.m_128469_("Inventory");
            loadSimpleContainer(this.inventory, invTag);
        }

        if (tag.m_128441_("HandInventory")) {
            CompoundTag handInvTag = tag.m_128469_("HandInventory");
            loadSimpleContainer(this.HandInventory, handInvTag);
        }

        if (tag.m_128441_("OrderInventory")) {
            CompoundTag orderInvTag = tag.m_128469_("OrderInventory");
            loadSimpleContainer(this.OrderInventory, orderInvTag);
        }

        if (tag.m_128441_("ArmorInventory")) {
            CompoundTag armorTag = tag.m_128469_("ArmorInventory");
            loadSimpleContainer(this.ArmorInventory, armorTag);
        }

        if (tag.m_128441_("FoodInventory")) {
            CompoundTag foodTag = tag.m_128469_("FoodInventory");
            loadSimpleContainer(this.foodInventory, foodTag);
        }

        if (tag.m_128441_("WaterInventory")) {
            CompoundTag waterTag = tag.m_128469_("WaterInventory");
            loadSimpleContainer(this.waterInventory, waterTag);
        }

        // A corner is rebuilt only when all three coordinate keys exist; any missing key clears it
        // to null.
        if (tag.m_128441_("WorkingAreaStartX") && tag.m_128441_("WorkingAreaStartY") && tag.m_128441_("WorkingAreaStartZ")) {
            int x = tag.m_128451_("WorkingAreaStartX");
            int y = tag.m_128451_("WorkingAreaStartY");
            int z = tag.m_128451_("WorkingAreaStartZ");
            this.workingAreaStart = new BlockPos(x, y, z);
        } else {
            this.workingAreaStart = null;
        }

        if (tag.m_128441_("WorkingAreaEndX") && tag.m_128441_("WorkingAreaEndY") && tag.m_128441_("WorkingAreaEndZ")) {
            int x = tag.m_128451_("WorkingAreaEndX");
            int y = tag.m_128451_("WorkingAreaEndY");
            int z = tag.m_128451_("WorkingAreaEndZ");
            this.workingAreaEnd = new BlockPos(x, y, z);
        } else {
            this.workingAreaEnd = null;
        }

        // Only HomeX is checked; if the tag has it, HomeY and HomeZ are read as given.
        if (tag.m_128441_("HomeX")) {
            this.homePos = new BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ"));
        }

        this.hangoutSpots.clear();
        if (tag.m_128441_("HangoutSpots")) {
            ListTag hangoutList = tag.m_128437_("HangoutSpots", 10); // 10 = CompoundTag
            for (int i = 0; i < hangoutList.size(); i++) {
                CompoundTag posTag = hangoutList.m_128728_(i);
                BlockPos pos = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
                this.hangoutSpots.add(pos);
            }
        }

        // Read colleciontcontainers and droppingContainers for deliveryman
        this.collectionContainerPositions.clear();
        if (tag.m_128441_("CollectionContainers")) {
            ListTag collectionList = tag.m_128437_("CollectionContainers", 10);
            for (int i = 0; i < collectionList.size(); i++) {
                CompoundTag posTag = collectionList.m_128728_(i);
                BlockPos pos = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
                this.collectionContainerPositions.add(pos);
            }
        }

        this.dumpContainerPositions.clear();
        if (tag.m_128441_("DumpContainers")) {
            ListTag dumpList = tag.m_128437_("DumpContainers", 10);
            for (int i = 0; i < dumpList.size(); i++) {
                CompoundTag posTag = dumpList.m_128728_(i);
                BlockPos pos = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
                this.dumpContainerPositions.add(pos);
            }
        }


        // Read Job
        if (tag.m_128441_("Job")) {
            // The job name is restored before PlayerJobData so that getJob below builds the job
            // object matching the saved name before loadFromNBT is called on it.
            this.f_19804_.m_135381_(DATA_JOB, tag.m_128461_("Job"));
        }

        if (tag.m_128441_("LordHallX") && tag.m_128441_("LordHallY") && tag.m_128441_("LordHallZ")) {
            this.lordHallPos = new BlockPos(
                    tag.m_128451_("LordHallX"),
                    tag.m_128451_("LordHallY"),
                    tag.m_128451_("LordHallZ")
            );
        } else {
            this.lordHallPos = null;
        }

        if (tag.m_128441_("PlayerJobData")) {
            CompoundTag jobData = tag.m_128469_("PlayerJobData");
            if (this.getJob() != null) {
                this.activeJob.loadFromNBT(jobData);
            }

        }


        // A saved id that names a non-sapling block only prints a warning and keeps the current
        // lastSapling.
        if (tag.m_128441_("LastSapling")) {
            ResourceLocation id = new ResourceLocation(tag.m_128461_("LastSapling"));
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (block instanceof SaplingBlock sapling) {
                this.lastSapling = sapling;
            } else {
                System.out.println("[CompanionPlayer] Warning: Block ID " + id + " is not a SaplingBlock");
            }
        }

        if (tag.m_128441_("saplingX") && tag.m_128441_("saplingY") && tag.m_128441_("saplingZ")) {
            int x = tag.m_128451_("saplingX");
            int y = tag.m_128451_("saplingY");
            int z = tag.m_128451_("saplingZ");
            this.saplingPlantPos = new BlockPos(x, y, z);
        } else {
            this.saplingPlantPos = null;
        }

        // Each call clears its target list first; a missing key reads as an empty list, leaving
        // that list empty.
        deserializeBlockPosList(tag.m_128437_("HomeBeds", 10), this.homeBedPositions);
        deserializeBlockPosList(tag.m_128437_("HomeStorages", 10), this.homeStoragePositions);
        deserializeBlockPosList(tag.m_128437_("HomeFoodStorages", 10), this.homeFoodStoragePositions);
        deserializeBlockPosList(tag.m_128437_("HomeWaterStorages", 10), this.homeWaterStoragePositions);


        // With no HomePlot key the existing plot, possibly null, is kept.
        if (tag.m_128441_("HomePlot")) {
            CompoundTag plotTag = tag.m_128469_("HomePlot");
            this.homePlot = new AABB(
                    plotTag.m_128459_("MinX"),
                    plotTag.m_128459_("MinY"),
                    plotTag.m_128459_("MinZ"),
                    plotTag.m_128459_("MaxX"),
                    plotTag.m_128459_("MaxY"),
                    plotTag.m_128459_("MaxZ")
            );
        }

        // Laden der attackTargetUUIDs aus NBT
        this.attackTargetUUIDs.clear();
        ListTag list = tag.m_128437_("AttackTargets", 11);
        for (Tag element : list) {
            this.attackTargetUUIDs.add(NbtUtils.m_129233_(element));
        }
        if (tag.m_128441_("AttackMode")) {
            this.f_19804_.m_135381_(DATA_ATTACK_MODE, tag.m_128451_("AttackMode"));
        }
        // A missing whitelist or blacklist key reads as an empty compound, which clears that list
        // in the synced data.
        this.f_19804_.m_135381_(DATA_WHITELIST_NBT, tag.m_128469_("AttackWhitelist"));
        this.f_19804_.m_135381_(DATA_BLACKLIST_NBT, tag.m_128469_("AttackBlacklist"));


        this.familyMembers = tag.m_128451_("FamilyMembers");

        if (tag.m_128403_("SpouseUUID")) {
            this.spouse = tag.m_128342_("SpouseUUID");
        } else {
            this.spouse = null;
        }

        this.children.clear();
        // Reads the list only if the key holds a list tag, then takes its string entries; strings
        // that are not valid UUIDs are skipped.
        if (tag.m_128425_("ChildrenUUIDs", 9)) {
            ListTag childrenList = tag.m_128437_("ChildrenUUIDs", 8);
            for (int i = 0; i < childrenList.size(); i++) {
                String uuidStr = childrenList.m_128778_(i);
                try {
                    UUID childUUID = UUID.fromString(uuidStr);
                    this.children.add(childUUID);
                } catch (IllegalArgumentException e) {
                    // fehlerhafte UUIDs ignorieren
                }
            }
        }

        this.currentChildren = tag.m_128451_("CurrentChildren");

        // Hunger and thirst are restored as saved, without the 0..20 clamp the increase and
        // decrease methods apply.
        if (tag.m_128441_("Hunger")) {
            this.f_19804_.m_135381_(hunger, tag.m_128451_("Hunger"));
        }

        if (tag.m_128441_("Thirst")) {
            this.f_19804_.m_135381_(thirst, tag.m_128451_("Thirst"));
        }

        if (tag.m_128425_("DeliveryOrders", 10)) {
            this.setDeliveryOrders(tag.m_128469_("DeliveryOrders"));
        }


        if (tag.m_128441_("SkillDelivery")) {
            this.f_19804_.m_135381_(skill_deliveryman, tag.m_128451_("SkillDelivery"));
        }

        if (tag.m_128441_("SkillCropfarmer")) {
            this.f_19804_.m_135381_(skill_cropfarmer, tag.m_128451_("SkillCropfarmer"));
        }

        if (tag.m_128441_("SkillLumberjack")) {
            this.f_19804_.m_135381_(skill_lumberjack, tag.m_128451_("SkillLumberjack"));
        }

        if (tag.m_128441_("skill_archery")) {
            this.f_19804_.m_135381_(skill_archery, tag.m_128451_("skill_archery"));
        }

        if (tag.m_128441_("skill_crossbow")) {
            this.f_19804_.m_135381_(skill_crossbow, tag.m_128451_("skill_crossbow"));
        }

        if (tag.m_128441_("skill_riding")) {
            this.f_19804_.m_135381_(skill_riding, tag.m_128451_("skill_riding"));
        }

        if (tag.m_128441_("skill_lancing")) {
            this.f_19804_.m_135381_(skill_lancing, tag.m_128451_("skill_lancing"));
        }

        if (tag.m_128441_("hungerTickCounter")) {
            this.hungerTickCounter = tag.m_128451_("hungerTickCounter");
        }

        if (tag.m_128441_("thirstTickCounter")) {
            this.thirstTickCounter = tag.m_128451_("thirstTickCounter");
        }

        if (tag.m_128441_("petitionLordCooldown")) {
            this.petitionLordCooldown = tag.m_128451_("petitionLordCooldown");
        }

        this.patrolSpots.clear(); // wie bei hangoutSpots
        if (tag.m_128441_("PatrolSpots")) {
            ListTag patrolList = tag.m_128437_("PatrolSpots", 10); // 10 = CompoundTag
            for (int i = 0; i < patrolList.size(); i++) {
                CompoundTag posTag = patrolList.m_128728_(i);
                BlockPos pos = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
                this.patrolSpots.add(pos);
            }
        }

        // valueOf throws on a name that is not a constant of the enum, aborting the rest of this
        // load.
        if (tag.m_128441_("SoldierState")) {
            this.currentState = Soldier_State.valueOf(tag.m_128461_("SoldierState"));
        }

        if (tag.m_128441_("UnitType")) {
            this.unitType = CombatMenuManager.UnitType.valueOf(tag.m_128461_("UnitType"));
        }

        if (tag.m_128441_("DATA_CURRENT_STATE")) {
            this.setCurrentState(Soldier_State.valueOf(tag.m_128461_("DATA_CURRENT_STATE")));

        }

        if (tag.m_128441_("DATA_UNIT_TYPE")) {
            this.setUnitType(CombatMenuManager.UnitType.valueOf(tag.m_128461_("DATA_UNIT_TYPE")));

        }

        // These flags are read without a presence check, so a save without the key loads them as
        // false.
        this.setAllowedToFire(tag.m_128471_("AllowedToFire"));

        this.setAllowFriendlyFire(tag.m_128471_("AllowFriendlyFire"));

        this.setAllowedToFight(tag.m_128471_("AllowedToFight"));

        this.setNoble(tag.m_128471_("isNoble"));

    }


    @Override
    public @NotNull InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        // The player is compared by reference with getOwner(), which is null when no owner is set,
        // the owner is offline or no server is running; in those cases every player gets FAIL.
        if (player != this.getOwner()) {
            return InteractionResult.FAIL;
        } else {
            // show goals on rightclick; so far only for debugging
            MobTickManager.printAllGoals();
        }

        // Only on the server and only while holding the royal apple: opens CompanionInventoryMenu,
        // writing this entity's id into the open-screen buffer so the other side can identify the
        // entity.
        if (!this.m_9236_().m_5776_() && player.m_21120_(hand).m_41720_() == ItemRegistry.royal_apple.get()) {


            MenuProvider provider = new SimpleMenuProvider(

                    (id, inv, pl) -> new CompanionInventoryMenu(id, inv, this),
                    Component.m_237113_("Companion Inventory")
            );
            NetworkHooks.openScreen((ServerPlayer) player, provider, buf -> {
                buf.writeInt(this.m_19879_());
            });
            return InteractionResult.SUCCESS;
        }


        return super.m_6071_(player, hand);
    }


    /**
     * The superclass hand setter goes through the equipment-slot setter m_8061_ below, so hand
     * items end up in HandInventory.
     */
    @Override
    public void m_21008_(@NotNull InteractionHand hand, @NotNull ItemStack stack) {


        super.m_21008_(hand, stack);
        this.m_21120_(hand);
    }


    /**
     * Sets the working area from a scroll stack holding StartX..EndZ int tags; an empty stack, a
     * stack without tag data, or any of the six keys missing leaves the area unchanged.
     */
    public void applyWorkingAreaFromScroll(ItemStack scrollStack) {
        if (scrollStack == null || scrollStack.m_41619_()) {
            return;
        }

        if (!scrollStack.m_41782_()) {
            return;
        }

        CompoundTag tag = scrollStack.m_41783_();
        if (tag == null) {
            return;
        }

        if (tag.m_128441_("StartX") && tag.m_128441_("StartY") && tag.m_128441_("StartZ")
                && tag.m_128441_("EndX") && tag.m_128441_("EndY") && tag.m_128441_("EndZ")) {

            BlockPos start = new BlockPos(
                    tag.m_128451_("StartX"),
                    tag.m_128451_("StartY"),
                    tag.m_128451_("StartZ")
            );
            BlockPos end = new BlockPos(
                    tag.m_128451_("EndX"),
                    tag.m_128451_("EndY"),
                    tag.m_128451_("EndZ")
            );

            this.setWorkingArea(
                    new BlockPos(start.m_123341_(), start.m_123342_(), start.m_123343_()),
                    new BlockPos(end.m_123341_(), end.m_123342_(), end.m_123343_())
            );

            System.out.println("[DEBUG] Working area set from scroll: " + start + " to " + end);
        }
    }


    @Override
    public void m_5802_(@NotNull BlockPos bedPos) {
        super.m_5802_(bedPos);

    }

    @Override
    public void m_5796_() {
        super.m_5796_();
        // After the superclass handling, every bed in homeBedPositions still flagged as occupied
        // is reset, not only one this entity used.
        this.wakeUpIfSleeping();
    }


    /**
     * Replaces the dump containers with the positions in the scroll's DumpContainers list. The old
     * list is cleared before the key is checked, so a tag without the key leaves none, and entries
     * are read with lowercase x, y, z keys.
     */
    public void applyDumpContainersFromScroll(ItemStack scrollStack) {
        if (scrollStack == null || scrollStack.m_41619_()) {
            return;
        }

        CompoundTag tag = scrollStack.m_41783_();
        if (tag == null) return;

        this.clearDumpingContainerPositions();

        if (tag.m_128441_("DumpContainers")) {
            ListTag dumpList = tag.m_128437_("DumpContainers", 10);
            for (int i = 0; i < dumpList.size(); i++) {
                CompoundTag dumpTag = dumpList.m_128728_(i);
                BlockPos pos = new BlockPos(dumpTag.m_128451_("x"), dumpTag.m_128451_("y"), dumpTag.m_128451_("z"));
                this.addDumpingContainerPos(pos);
            }
        }

        System.out.println("Updated dumpcontainers: " + this.getDumpingContainerPositions());
    }

    /**
     * Same procedure as applyDumpContainersFromScroll for collection containers, reading
     * CollectionContainers entries with lowercase x, y, z keys; a tag without that key leaves the
     * list empty.
     */
    public void applyCollectionContainersFromScroll(ItemStack scrollStack) {
        if (scrollStack == null || scrollStack.m_41619_()) return;

        CompoundTag tag = scrollStack.m_41783_();
        if (tag == null) return;

        this.clearCollectionContainerPositions();

        if (tag.m_128441_("CollectionContainers")) {
            ListTag collectionList = tag.m_128437_("CollectionContainers", 10);
            for (int i = 0; i < collectionList.size(); i++) {
                CompoundTag posTag = collectionList.m_128728_(i);
                BlockPos pos = new BlockPos(posTag.m_128451_("x"), posTag.m_128451_("y"), posTag.m_128451_("z"));
                this.addCollectionContainerPos(pos);
            }
        }
        System.out.println("Updated collection containers: " + this.getCollectionContainerPositions());
    }



    /* ---------- # HELPER Class ---------- # */

    @Override
    public @NotNull ItemStack m_21205_() {
        // Main-hand and off-hand getters read HandInventory slots 0 and 1, so anything the base
        // class would keep in its own hand slots is not used.
        return this.HandInventory.m_8020_(0);
    }

    @Override
    public @NotNull ItemStack m_21206_() {
        return this.HandInventory.m_8020_(1);
    }

    @Override
    public int m_21230_() {
        return super.m_21230_();
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_147240_(double strength, double ratioX, double ratioZ) {
        super.m_147240_(strength, ratioX, ratioZ);
    }

    /**
     * Removes the entity from the world; the registry cleanup runs through m_142687_.
     */
    public void destroy() {
        this.m_146870_(); // Entfernt die Entität
    }

    @Override
    public @NotNull HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
    }

    public void dropHeldItem() {
        // The stack is copied before the hand slot is emptied so the spawned item entity keeps the
        // items; it appears one block above the entity's feet.
        ItemStack stack = this.m_21205_().m_41777_();
        if (stack.m_41619_()) return;

        this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // dropped Item an der aktuellen Position spawnen
        ItemEntity dropped = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), stack);
        this.m_9236_().m_7967_(dropped);
    }

    /**
     * Maps each equipment slot to its container slot, head 0 to feet 3 in ArmorInventory and main
     * and off hand 0 and 1 in HandInventory; any other slot falls back to the superclass.
     */
    @Override
    public @NotNull ItemStack m_6844_(EquipmentSlot slot) {

        return switch (slot) {
                case HEAD -> ArmorInventory.m_8020_(0);
                case CHEST -> ArmorInventory.m_8020_(1);
                case LEGS -> ArmorInventory.m_8020_(2);
                case FEET -> ArmorInventory.m_8020_(3);
                case MAINHAND -> HandInventory.m_8020_(0);
                case OFFHAND -> HandInventory.m_8020_(1);
                default -> super.m_6844_(slot);
            };

    }

    /**
     * Writes into the same container slots that m_6844_ reads; armor slot types without an index,
     * and slot types other than ARMOR and HAND, are ignored.
     */
    public void m_8061_(EquipmentSlot slot, @NotNull ItemStack stack) {
        switch (slot.m_20743_()) {
            case ARMOR -> {
                int index;
                switch (slot) {
                    case HEAD -> index = 0;
                    case CHEST -> index = 1;
                    case LEGS -> index = 2;
                    case FEET -> index = 3;
                    default -> { return; }
                }
                if (index < this.ArmorInventory.m_6643_()) {
                    this.ArmorInventory.m_6836_(index, stack);
                }
            }
            case HAND -> {
                int handIndex = (slot == EquipmentSlot.MAINHAND) ? 0 : 1;
                this.HandInventory.m_6836_(handIndex, stack);
            }
        }

        this.m_5834_();
    }

    @Override
    public boolean m_6094_()  {
        return true;
    }

    // inventory getter
    public @NotNull SimpleContainer getInventory() {
        return this.inventory;
    }

    public @NotNull SimpleContainer getHandInventory() {
        return this.HandInventory;
    }

    public @NotNull SimpleContainer getOrderInventory() {
        return this.OrderInventory;
    }

    public @NotNull SimpleContainer getArmorInventory() {
        return this.ArmorInventory;
    }

    /**
     * Each iterator() call builds a new CompanionPlayerClosure over this entity, so every
     * iteration starts fresh.
     */
    public @NotNull Iterable<ItemStack> m_6168_() {
        return () -> new CompanionPlayerClosure(this);
    }



    // --- Getter ---
    public ResourceLocation getStoredSkin() {
        // An empty stored string means no custom skin, and the default player skin is returned.
        String skinStr = this.f_19804_.m_135370_(DATA_STORED_SKIN);
        if (skinStr == null || skinStr.isEmpty()) {
            // Fallback skin
            return DefaultPlayerSkin.m_118626_();
        }
        return new ResourceLocation(skinStr);
    }

    // --- Setter ---
    public void setStoredSkin(ResourceLocation skin) {
        this.f_19804_.m_135381_(DATA_STORED_SKIN, skin != null ? skin.toString() : "");
    }

    public boolean isFollowing() {
        return this.f_19804_.m_135370_(DATA_IS_FOLLOWING);
    }

    public void setFollowing(boolean follow) {
        this.f_19804_.m_135381_(DATA_IS_FOLLOWING, follow);
    }

    public UUID getOwnerUuid() {
        String uuidStr = this.f_19804_.m_135370_(DATA_OWNER_UUID);
        // Returns null for both the empty marker and text that is not a valid UUID, so callers
        // only need a null check.
        if (uuidStr == null || uuidStr.isEmpty()) return null;
        try {
            return UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setOwnerUuid(UUID uuid) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, uuid != null ? uuid.toString() : "");
    }

    /**
     * Looks up the owner among players online on the running server; null if no owner is set, the
     * owner is offline or no server exists, and any exception is printed and turned into null.
     */
    public ServerPlayer getOwner() {
        if (getOwnerUuid() == null) return null;
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return null;
            return server.m_6846_().m_11259_(getOwnerUuid());
        } catch (Exception e) {
            System.out.println("Failed to fetch serverlevel for a companion " + e);
            return null;
        }
    }

    // Save & Load Methods
    public static CompoundTag saveSimpleContainer(SimpleContainer container) {
        // Copies every slot into a list the size of the container and lets ContainerHelper write
        // it, which records each non-empty stack with its slot index.
        NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            items.set(i, container.m_8020_(i));
        }
        return ContainerHelper.m_18973_(new CompoundTag(), items);
    }

    public static void loadSimpleContainer(SimpleContainer container, CompoundTag tag) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        // ContainerHelper fills a list sized to this container, then every slot is set, so slots
        // missing from the tag become empty and saved indices beyond the container size are
        // dropped.
        ContainerHelper.m_18980_(tag, items);
        for (int i = 0; i < items.size(); i++) {
            container.m_6836_(i, items.get(i));
        }
    }

    public int getSkinIndex() {
        return this.f_19804_.m_135370_(DATA_SKIN_INDEX);
    }

    public void setSkinIndex(int index) {
        this.f_19804_.m_135381_(DATA_SKIN_INDEX, index);
    }

    /**
     * The corners are stored as given, without ordering; the bounding box getter takes care of min
     * and max.
     */
    public void setWorkingArea(BlockPos start, BlockPos end) {
        this.workingAreaStart = start;
        this.workingAreaEnd = end;

    }

    public BlockPos getWorkingAreaStart() {
        return workingAreaStart;
    }

    public BlockPos getWorkingAreaEnd() {
        return workingAreaEnd;
    }

    public AABB getWorkingAreaBoundingBox() {
        if (workingAreaStart == null || workingAreaEnd == null) return null;
        // The AABB constructor orders each axis itself. Example: start (10, 64, 5) and end (2, 70,
        // 8) give the box from (2, 64, 5) to (10, 70, 8). It spans corner coordinates, so it stops
        // at the minimum face of the larger corner block.
        return new AABB(
                workingAreaStart.m_123341_(), workingAreaStart.m_123342_(), workingAreaStart.m_123343_(),
                workingAreaEnd.m_123341_(), workingAreaEnd.m_123342_(), workingAreaEnd.m_123343_()
        );
    }

    public void setHomePos(BlockPos pos) {
        this.homePos = pos;
    }

    public BlockPos getHomePos() {
        return this.homePos;
    }

    /**
     * Duplicate-free add based on BlockPos equality, keeping each spot at most once.
     */
    public void addHangoutSpot(BlockPos pos) {
        if (!hangoutSpots.contains(pos)) {
            hangoutSpots.add(pos);
        }
    }

    public void removeHangoutSpot(BlockPos pos) {
        hangoutSpots.remove(pos);
    }

    /**
     * Returns the live list, so changes made through it alter this entity's state and what gets
     * saved.
     */
    public List<BlockPos> getHangoutSpots() {
        return hangoutSpots;
    }

    public void clearHangoutSpots() {
        hangoutSpots.clear();
    }

    public List<BlockPos> getCollectionContainerPositions() {
        return this.collectionContainerPositions;
    }

    public void addCollectionContainerPos(BlockPos pos) {
        if (!this.collectionContainerPositions.contains(pos)) {
            this.collectionContainerPositions.add(pos);
        }
    }

    public void clearCollectionContainerPositions() {
        this.collectionContainerPositions.clear();
    }


    public List<BlockPos> getDumpingContainerPositions() {
        return this.dumpContainerPositions;
    }

    public void addDumpingContainerPos(BlockPos pos) {
        if (!this.dumpContainerPositions.contains(pos)) {
            this.dumpContainerPositions.add(pos);
        }
    }

    public void clearDumpingContainerPositions() {
        this.dumpContainerPositions.clear();
    }

    public CompanionJob getJob() {
        if (this.activeJob == null) {
            // Builds the job object once from DATA_JOB; after that the cached object is returned
            // until setJob or checkGrowthUpdate replaces it.
            this.activeJob = AcceptedJobs.getJobByName(this.f_19804_.m_135370_(DATA_JOB));
        }
        return this.activeJob;
    }

    /**
     * Reads activeJob without the lazy creation in getJob, so getJob or setJob must have run
     * first.
     */
    public String getJobName() {
        return this.activeJob.getJobName();
    }

    public void setJob(String job) {
        this.f_19804_.m_135381_(DATA_JOB, job);
        // Writes the name to synced data and builds a new job object from it, discarding any
        // progress the old object held.
        this.activeJob = AcceptedJobs.getJobByName(job); // spur new job instance...
    }

    /**
     * Recolours an existing custom name, keeping its text: "green" gives 0x00FF00 and any other
     * value 0xFFFFFF. Unnamed entities are left as they are.
     */
    public void updateNameColor(String color) {
        if (!this.m_8077_()) return;

        Component baseName = this.m_7770_();

        this.m_20148_();

        if (baseName == null) return;

        switch (color) {
            case "green":
                this.m_6593_(
                        Component.m_237113_(baseName.getString())
                                .m_130938_(style -> style.m_178520_(0x00FF00))
                );
                break;
            default:
                this.m_6593_(
                        Component.m_237113_(baseName.getString())
                                .m_130938_(style -> style.m_178520_(0xFFFFFF))
                );
                break;
        }
    }

    public BlockPos getLordHallPos() {
        return lordHallPos;
    }

    public void setLordHallPos(BlockPos pos) {
        this.lordHallPos = pos;
    }

    /**
     * Searches only the 27-slot main inventory; hand, armor, food, water and order containers are
     * not checked.
     */
    public boolean hasItem(Predicate<Item> predicate) {
        for (int i = 0; i < this.getInventory().m_6643_(); i++) {
            ItemStack stack = this.getInventory().m_8020_(i);
            if (!stack.m_41619_() && predicate.test(stack.m_41720_())) return true;
        }
        return false;
    }


    /**
     * Moves the first inventory stack whose item matches into the main hand. When the hand is
     * occupied and the inventory has no empty slot, it returns false at once without changing
     * anything.
     */
    public boolean equipItem(Predicate<Item> predicate) {
        SimpleContainer inv = this.getInventory();

        // Schritt 1: Falls aktuelles Item in Hand ist, ins Inventar legen
        ItemStack current = this.m_21205_();
        if (!current.m_41619_()) {
            boolean placed = false;
            for (int i = 0; i < inv.m_6643_(); i++) {
                if (inv.m_8020_(i).m_41619_()) {
                    inv.m_6836_(i, current.m_41777_());
                    placed = true;
                    break;
                }
            }

            // Wenn kein Platz frei → abbrechen
            if (!placed) return false;
        }

        // Schritt 2: Passendes Item suchen
        for (int i = 0; i < inv.m_6643_(); i++) {
            // The search runs from slot 0 after the stow step, so the previously held stack just
            // placed in the first empty slot can be picked again if it matches.
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && predicate.test(stack.m_41720_())) {
                // Item in Hand setzen
                this.m_21008_(InteractionHand.MAIN_HAND, stack.m_41777_());
                // Item aus Inventar entfernen
                inv.m_6836_(i, ItemStack.f_41583_);
                return true;
            }
        }

        return false;
    }

    public void setLastSapling(SaplingBlock sapling) {
        this.lastSapling = sapling;
    }

    public SaplingBlock getLastSapling() {
        return this.lastSapling;
    }

    public void setSaplingPlantPos(BlockPos saplingPos) {
        this.saplingPlantPos = saplingPos;
    }

    public BlockPos getSaplingPlantPos() {
        return this.saplingPlantPos;
    }

    public List<BlockPos> getHomeBedPositions() {
        return homeBedPositions;
    }

    /**
     * The given list is copied into the existing one, so the caller's list is not kept.
     */
    public void setHomeBedPositions(List<BlockPos> positions) {
        this.homeBedPositions.clear();
        this.homeBedPositions.addAll(positions);
    }

    public List<BlockPos> getHomeStoragePositions() {
        return homeStoragePositions;
    }

    public void setHomeStoragePositions(List<BlockPos> positions) {
        this.homeStoragePositions.clear();
        this.homeStoragePositions.addAll(positions);
    }

    public List<BlockPos> getHomeFoodStoragePositions() {
        return homeFoodStoragePositions;
    }

    /**
     * Setting food or water storages rescans the home plot so that chests in either list are left
     * out of homeStoragePositions.
     */
    public void setHomeFoodStoragePositions(List<BlockPos> positions) {
        this.homeFoodStoragePositions.clear();
        this.homeFoodStoragePositions.addAll(positions);

        updateHomeStoragePositions(this.m_9236_());
    }

    public List<BlockPos> getHomeWaterStoragePositions() {
        return homeWaterStoragePositions;
    }

    public void setHomeWaterStoragePositions(List<BlockPos> positions) {
        this.homeWaterStoragePositions.clear();
        this.homeWaterStoragePositions.addAll(positions);
        updateHomeStoragePositions(this.m_9236_());

    }

    /**
     * Aktualisiert die homeStoragePositions, indem alle Truhen in der homePlot-Bounding-Box gesucht werden,
     * ausgenommen die, die in homeFoodStoragePositions oder homeWaterStoragePositions liegen.
     * Doppelte Plätze werden vermieden, indem für doppelte Truhen die Hälfte mit der kleineren Position ausgewählt wird.
     */
    public void updateHomeStoragePositions(Level level) {
        // Without a plot nothing is scanned and the previous storage list is kept unchanged.
        if (this.homePlot == null) {
            return;
        }

        homeStoragePositions.clear();

        // Each lower bound is cast to int and each upper bound is inclusive. Example: plot (0, 64,
        // 0) to (3, 65, 2) visits x 0..3, y 64..65, z 0..2, 24 positions.
        for (int x = (int) homePlot.f_82288_; x <= homePlot.f_82291_; x++) {
            for (int y = (int) homePlot.f_82289_; y <= homePlot.f_82292_; y++) {
                for (int z = (int) homePlot.f_82290_; z <= homePlot.f_82293_; z++) {
                    BlockPos chestPos = new BlockPos(x, y, z);
                    BlockState chestState = level.m_8055_(chestPos);

                    if (chestState.m_60734_() instanceof ChestBlock) {
                        BlockEntity blockEntity = level.m_7702_(chestPos);
                        if (blockEntity instanceof ChestBlockEntity chest) {

                            // For a double chest both halves must map to one entry; the half is
                            // excluded when either half is listed as food or water storage.
                            ChestType chestType = chestState.m_61143_(ChestBlock.f_51479_);
                            BlockPos checkPos = chestPos;

                            if (chestType != ChestType.SINGLE) {
                                Direction interactDirection = ChestBlock.m_51584_(chestState);
                                BlockPos otherChestPos = chestPos.m_121945_(interactDirection);
                                BlockEntity otherBlockEntity = level.m_7702_(otherChestPos);
                                if (otherBlockEntity instanceof ChestBlockEntity otherChest) {

                                    if (homeFoodStoragePositions.contains(chestPos) || homeFoodStoragePositions.contains(otherChestPos) ||
                                            homeWaterStoragePositions.contains(chestPos) || homeWaterStoragePositions.contains(otherChestPos)) {
                                        continue;
                                    }

                                    // BlockPos ordering compares y, then z, then x, so both halves
                                    // pick the same smaller position. Example: halves at (5, 64,
                                    // 3) and (6, 64, 3) both store (5, 64, 3).
                                    if (chestPos.compareTo(otherChestPos) < 0) {
                                        checkPos = chestPos;
                                    } else {
                                        checkPos = otherChestPos;
                                    }
                                }
                            } else {

                                if (homeFoodStoragePositions.contains(chestPos) || homeWaterStoragePositions.contains(chestPos)) {
                                    continue;
                                }
                            }

                            // The contains check stops the second half of a double chest from
                            // adding its shared position again.
                            if (!homeStoragePositions.contains(checkPos)) {
                                homeStoragePositions.add(checkPos);
                            }
                        }
                    }
                }
            }
        }
    }



    public AABB getHomePlot() {
        return homePlot;
    }

    public void setHomePlot(AABB homePlot) {
        this.homePlot = homePlot;
    }

    /**
     * Uses the same uppercase X, Y, Z compound layout as the hangout and patrol lists, which
     * deserializeBlockPosList reads back.
     */
    private ListTag serializeBlockPosList(List<BlockPos> positions) {
        ListTag listTag = new ListTag();
        for (BlockPos pos : positions) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            listTag.add(posTag);
        }
        return listTag;
    }

    /**
     * Clears the target before filling it, so a load replaces the list instead of growing it.
     */
    private void deserializeBlockPosList(ListTag listTag, List<BlockPos> targetList) {
        targetList.clear();
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag posTag = listTag.m_128728_(i);
            BlockPos pos = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
            targetList.add(pos);
        }
    }

    public void updateHomeBedPositions(Level level) {
        if (this.homePlot == null || level == null) {
            System.out.println("updateHomeBedPositions: homePlot or level is null.");
            return;
        }
        // Bounds are floored and ceiled, unlike the int cast in the chest scan, so fractional plot
        // edges widen the scan outward.
        this.homeBedPositions.clear();

        // Iteriere über alle Blockpositionen im Hauszeichnungsbereich
        BlockPos.m_121886_(
                (int) Math.floor(this.homePlot.f_82288_),
                (int) Math.floor(this.homePlot.f_82289_),
                (int) Math.floor(this.homePlot.f_82290_),
                (int) Math.ceil(this.homePlot.f_82291_),
                (int) Math.ceil(this.homePlot.f_82292_),
                (int) Math.ceil(this.homePlot.f_82293_)
        ).forEach(pos -> {
            // The range helper reuses one mutable position while iterating, which is why each hit
            // is stored through m_7949_ as its own copy.
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();

            // nur den HEAD des Betts hinzufügen
            if (block instanceof BedBlock && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                // Only the HEAD part is stored, so each two-block bed counts once.
                this.homeBedPositions.add(pos.m_7949_());
                System.out.println("Added bed head at " + pos);
            }
        });
        System.out.println("Total beds found: " + this.homeBedPositions.size());
    }


    // Fügt einen Feind UUID hinzu, wenn noch nicht vorhanden
    public void addAttackTarget(Entity entity) {
        // Duplicate UUIDs are ignored, keeping each target at most once.
        if (!attackTargetUUIDs.contains(entity.m_20148_())) {
            attackTargetUUIDs.add(entity.m_20148_());
        }
    }

    // Entfernen eines Ziels
    public void removeAttackTarget(Entity entity) {
        attackTargetUUIDs.remove(entity.m_20148_());
    }

    // Getter für UUID-Liste (für Speicherung oder Debug)
    public List<UUID> getAttackTargetUUIDs() {
        // Read-only view of the live list; changes go through the add, remove and clear methods.
        return Collections.unmodifiableList(attackTargetUUIDs);
    }

    // Entity-Versionen aufrufen (nur aufrufen, wenn level serverseitig geladen!)
    public List<LivingEntity> resolveAttackTargets() {
        // Resolves targets only on a server level; on a client the result is empty. UUIDs whose
        // entity is not loaded or not living are skipped but stay stored.
        List<LivingEntity> result = new ArrayList<>();

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (UUID uuid : attackTargetUUIDs) {
                Entity entity = serverLevel.m_8791_(uuid);
                if (entity instanceof LivingEntity living) {
                    result.add(living);
                }
            }
        }
        return result;
    }


    public void clearAttackTargets() {
        attackTargetUUIDs.clear();
    }

    public int getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(int familyMembers) {
        this.familyMembers = familyMembers;
    }

    public UUID getSpouse() {
        return spouse;
    }

    public void setSpouse(UUID spouse) {
        this.spouse = spouse;
    }

    public List<UUID> getChildren() {
        return children;
    }

    public boolean addChild(UUID childUUID) {
        // Once currentChildren reaches 6 every further add returns false and the list is left
        // unchanged; example: six adds then one removeChild still leaves the counter at 6.
        if (currentChildren >= maxChildren) {
            return false;
        }
        children.add(childUUID);
        currentChildren++;
        return true;
    }

    public void removeChild(UUID childUUID) {
        children.remove(childUUID);
    }


    public void clearChildren() {
        children.clear();
    }


    public CompanionPlayer getSpouseEntity() {
        UUID spouseId = this.getSpouse();
        if (spouseId == null) {
            return null;
        }
        // Searches only companions within 64 blocks of this entity's bounding box on every axis; a
        // spouse farther away or not loaded yields null.
        return this.m_9236_()
                .m_6443_(CompanionPlayer.class, this.m_20191_().m_82400_(64), other -> spouseId.equals(other.m_20148_()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    public void wakeUpIfSleeping() {
        List<BlockPos> listAllHomeBeds = this.getHomeBedPositions();

        for (BlockPos bedPos : listAllHomeBeds) {
            BlockState selectedBedState = this.m_9236_().m_8055_(bedPos);

            if (selectedBedState.m_60734_() instanceof BedBlock) {
                // Flag 3 both updates neighbours and sends the change to clients, so the bed shows
                // as free right away.
                if (selectedBedState.m_61138_(BedBlock.f_49441_)) {
                    this.m_9236_().m_7731_(bedPos, selectedBedState.m_61124_(BedBlock.f_49441_, false), 3);
                }
            }
        }
    }


    // getter and setter
    public int getCurrentChildren() {
        return currentChildren;
    }

    public void setCurrentChildren(int currentChildren) {
        this.currentChildren = currentChildren;
    }

    public int getMaxChildren() {
        return maxChildren;
    }


    /* method to handle growth and update goals and job */
    private void onGrowUp() {
        System.out.println("I have grown up!");
        // mark job as new or set default job
        this.setJob("Jobless");
    }

    private boolean wasBabyLastCheck = false;

    private void checkGrowthUpdate() {
        // wasBabyLastCheck starts false and is not saved, so onGrowUp fires only when a baby is
        // seen turning adult between two checks while this object exists.
        boolean wasBaby = this.wasBabyLastCheck;
        boolean isNowAdult = !this.m_6162_();
        this.wasBabyLastCheck = this.m_6162_();

        if (wasBaby && isNowAdult) {
            onGrowUp();  // function when mob grows up
        } else if (this.m_6162_()) {

            CompanionJob job = this.getJob();

            // While a baby the job is forced to "child": a missing job object is replaced first,
            // then any other job name is overwritten, so a baby never keeps an adult job.
            if (job == null) {  // if no job, set child job
                this.activeJob = new Child();
                this.f_19804_.m_135381_(DATA_JOB, "child");
            }

            String jobName = this.getJob().getJobName();

            if (!Objects.equals(jobName, "child")) {  // do nothing if child  job selected
                this.f_19804_.m_135381_(DATA_JOB, "child");  // set job to child
                this.activeJob = new Child();
            }
        }

    }


    /* ---------- # Nourishment Variables ---------- # */

    public int getHunger() {
        return this.f_19804_.m_135370_(hunger);
    }

    public int getThirst() {
        return this.f_19804_.m_135370_(thirst);
    }

    public void decreaseHunger(int amount) {
        int current = this.getHunger();
        // Clamps at 0 and never goes below; example: hunger 3 minus 5 gives 0.
        this.f_19804_.m_135381_(hunger, Math.max(0, current - amount));
    }

    public void decreaseThirst(int amount) {
        int current = this.getThirst();
        this.f_19804_.m_135381_(thirst, Math.max(0, current - amount));
    }

    public void increaseHunger(int amount) {
        int current = this.getHunger();
        // Clamps at MAX_HUNGER; example: hunger 15 plus 10 gives 20.
        this.f_19804_.m_135381_(hunger, Math.min(MAX_HUNGER, current + amount));
    }

    public void increaseThirst(int amount) {
        int current = this.getThirst();
        this.f_19804_.m_135381_(thirst, Math.min(MAX_THIRST, current + amount));
    }


    public SimpleContainer getFoodInventory() {
        return this.foodInventory;
    }

    public SimpleContainer getWaterInventory() {
        return this.waterInventory;
    }

    /* ---------- # Skill Getter ---------- # */

    public int getSkillDelivery() {
        return this.f_19804_.m_135370_(skill_deliveryman);
    }

    public int getSkillCropfarmer() {
        return this.f_19804_.m_135370_(skill_cropfarmer);
    }

    public int getSkillLumberjack() {
        return this.f_19804_.m_135370_(skill_lumberjack);
    }


    /* ---------- # Skill Setter ---------- # */

    public void setSkillDelivery(int amount) {
        // The cap applies only upward; negative values are stored as given.
        this.f_19804_.m_135381_(skill_deliveryman, Math.min(10, amount));
    }

    public void setSkillCropfarmer(int amount) {
        this.f_19804_.m_135381_(skill_cropfarmer, Math.min(10, amount));
    }

    public void setSkillLumberjack(int amount) {
        this.f_19804_.m_135381_(skill_lumberjack, Math.min(10, amount));
    }

    public int getSkill_archery() {
        return this.f_19804_.m_135370_(skill_archery);
    }

    /**
     * Combat skills use a cap of 300 instead of the 10 used for job skills.
     */
    public void setSkill_archery(int amount) {
        this.f_19804_.m_135381_(skill_archery, Math.min(300, amount));
    }

    public int getSkill_crossbow() {
        return this.f_19804_.m_135370_(skill_crossbow);
    }

    public void setSkill_crossbow(int amount) {
        this.f_19804_.m_135381_(skill_crossbow, Math.min(300, amount));
    }

    public int getSkill_riding() {
        return this.f_19804_.m_135370_(skill_riding);
    }

    public void setSkill_riding(int amount) {
        this.f_19804_.m_135381_(skill_riding, Math.min(300, amount));
    }

    public int getSkill_lancing() {
        return this.f_19804_.m_135370_(skill_lancing);
    }

    public void setSkill_lancing(int amount) {
        this.f_19804_.m_135381_(skill_lancing, Math.min(300, amount));
    }

    // oders-tag

    public void setDeliveryOrders(CompoundTag tag) {
        // Replaces the whole order tag in synced data; callers changing orders pass a complete
        // tag.
        this.m_20088_().m_135381_(DELIVERY_ORDERS, tag);
    }

    public CompoundTag getDeliveryOrders() {
        return this.m_20088_().m_135370_(DELIVERY_ORDERS);
    }

    public void clearDeliveryOrders() {
        this.setDeliveryOrders(new CompoundTag());
        System.out.println("[DEBUG] Cleared all delivery orders");
    }

    /**
     * Counts as drinkable either a vanilla potion item holding the plain water potion, or any item
     * whose tag has a WaterAmount int above 0.
     */
    private boolean isDrinkableWater(ItemStack stack) {
        if (stack.m_41619_()) return false;

        Item item = stack.m_41720_();

        // Vanilla Water Bottle
        if (item == Items.f_42589_) {
            Potion potion = PotionUtils.m_43579_(stack);
            if (potion == Potions.f_43599_) {
                return true;
            }
        }

        // Custom-Water-Bottle (z.B. mit NBT "WaterAmount")
        CompoundTag nbt = stack.m_41784_();
        if (nbt.m_128441_("WaterAmount")) {
            int waterAmount = nbt.m_128451_("WaterAmount");
            return waterAmount > 0;
        }

        return false;
    }

    // petition lord method cooldown

    public int getPetitionLordCooldown() {
        return this.petitionLordCooldown;
    }

    public void setPetitionLordCooldown(int cooldown) {
        // Negative cooldowns are stored as 0, so customGlobalTick never counts below zero from
        // this setter.
        this.petitionLordCooldown = Math.max(cooldown, 0);
    }

    public void addPatrolSpot(BlockPos pos) {
        if (!patrolSpots.contains(pos)) {
            patrolSpots.add(pos);
        }
    }

    public void removePatrolSpot(BlockPos pos) {
        patrolSpots.remove(pos);
    }

    public List<BlockPos> getPatrolSpots() {
        return patrolSpots;
    }

    public void clearPatrolSpots() {
        patrolSpots.clear();
    }


    // 🛡 Soldier-State: Armee-Einheit
    public enum Soldier_State {
        /**
         * Ordinals of these constants are stored in synced data and their names in saves, so both
         * order and names must stay stable.
         */
        DEFAULT,        // normale Armee-Einheit
        NOCTURNAL,      // nachts aktiv
        MOBILIZED,      // kampfbereit
        BATTLE_READY    // direkt im Gefecht
    }


    public boolean setUnitTypeFromString(String typeName) {
        try {
            // Upper-cases the name before lookup, so "archer" and "ARCHER" resolve alike; only
            // IllegalArgumentException is caught and reported as false.
            this.setUnitType(CombatMenuManager.UnitType.valueOf(typeName.toUpperCase()));
            return true;
        } catch (IllegalArgumentException e) {
            return false; // Ungültiger Name
        }
    }

    // Get Unit Type Combat Menu

    public Soldier_State getCurrentState() {
        // Indexes values() without a range check, unlike getAttackMode, so the stored ordinal must
        // be valid.
        return Soldier_State.values()[this.f_19804_.m_135370_(DATA_CURRENT_STATE)];
    }

    public void setCurrentState(Soldier_State state) {
        this.f_19804_.m_135381_(DATA_CURRENT_STATE, state.ordinal());
    }

    public CombatMenuManager.UnitType getUnitType() {
        return CombatMenuManager.UnitType.values()[this.f_19804_.m_135370_(DATA_UNIT_TYPE)];
    }

    public void setUnitType(CombatMenuManager.UnitType type) {
        this.f_19804_.m_135381_(DATA_UNIT_TYPE, type.ordinal());
    }

    public boolean isAllowedToFire() {
        return this.f_19804_.m_135370_(allowedToFire);
    }

    public void setAllowedToFire(boolean value) {
        this.f_19804_.m_135381_(allowedToFire, value);
    }

    public boolean isAllowFriendlyFire() {
        return this.f_19804_.m_135370_(allowFriendlyFire);
    }

    public void setAllowFriendlyFire(boolean value) {
        this.f_19804_.m_135381_(allowFriendlyFire, value);
    }

    public boolean isAllowedToFight() {
        return this.f_19804_.m_135370_(allowedToFight);
    }

    public void setAllowedToFight(boolean value) {
        this.f_19804_.m_135381_(allowedToFight, value);
    }

    public void setAttackMode(CompanionAttackController.AttackMode mode) {
        this.f_19804_.m_135381_(DATA_ATTACK_MODE, mode.ordinal());
    }

    public CompanionAttackController.AttackMode getAttackMode() {
        int ord = this.f_19804_.m_135370_(DATA_ATTACK_MODE);
        // Clamps the stored ordinal into range, so 99 resolves to the last mode and -1 to the
        // first.
        ord = Mth.m_14045_(ord, 0, CompanionAttackController.AttackMode.values().length - 1);
        return CompanionAttackController.AttackMode.values()[ord];
    }


    /**
     * Key under which the whitelist and blacklist compounds keep their list of entity type id
     * strings.
     */
    private static final String TAG_KEY = "entity_types";

    /* Add/remove/has for whitelist */
    public void addToWhitelist(EntityType<?> type) {
        // Works on a copy so the set call below stores a new value and the synced data registers
        // the change. Adding the same type twice stores it twice; an unregistered type is ignored.
        CompoundTag root = this.f_19804_.m_135370_(DATA_WHITELIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, 8);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id != null) {
            list.add(StringTag.m_129297_(id.toString()));
            root.m_128365_(TAG_KEY, list);
            this.f_19804_.m_135381_(DATA_WHITELIST_NBT, root);
        }
    }

    public void removeFromWhitelist(EntityType<?> type) {
        CompoundTag root = this.f_19804_.m_135370_(DATA_WHITELIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, 8);
        ListTag filtered = new ListTag();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        for (Tag t : list) {
            // Rebuilds the list without every entry equal to the type's id, so duplicates from
            // repeated adds are all removed at once.
            if (!((StringTag) t).m_7916_().equals(target)) {
                filtered.add(t);
            }
        }
        root.m_128365_(TAG_KEY, filtered);
        this.f_19804_.m_135381_(DATA_WHITELIST_NBT, root);
    }

    public boolean isInWhitelist(EntityType<?> type) {
        CompoundTag root = this.f_19804_.m_135370_(DATA_WHITELIST_NBT);
        ListTag list = root.m_128437_(TAG_KEY, 8);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        // Read-only check on the stored tag, so no copy is needed; true if any entry equals the
        // type's registry id.
        return list.stream()
                .map(Tag::m_7916_)
                .anyMatch(s -> s.equals(target));
    }

    /* Add/remove/has for blacklist (similar) */
    public void addToBlacklist(EntityType<?> type) {
        // Same copy-and-set procedure as addToWhitelist, on the blacklist tag.
        CompoundTag root = this.f_19804_.m_135370_(DATA_BLACKLIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, 8);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id != null) {
            list.add(StringTag.m_129297_(id.toString()));
            root.m_128365_(TAG_KEY, list);
            this.f_19804_.m_135381_(DATA_BLACKLIST_NBT, root);
        }
    }

    /**
     * Removes every matching entry from the blacklist by rebuilding the list, as
     * removeFromWhitelist does.
     */
    public void removeFromBlacklist(EntityType<?> type) {
        CompoundTag root = this.f_19804_.m_135370_(DATA_BLACKLIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, 8);
        ListTag filtered = new ListTag();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        for (Tag t : list) {
            if (!((StringTag) t).m_7916_().equals(target)) {
                filtered.add(t);
            }
        }
        root.m_128365_(TAG_KEY, filtered);
        this.f_19804_.m_135381_(DATA_BLACKLIST_NBT, root);
    }

    public boolean isInBlacklist(EntityType<?> type) {
        CompoundTag root = this.f_19804_.m_135370_(DATA_BLACKLIST_NBT);
        ListTag list = root.m_128437_(TAG_KEY, 8);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        return list.stream()
                .map(Tag::m_7916_)
                .anyMatch(s -> s.equals(target));
    }

    public boolean isNoble() {
        return this.f_19804_.m_135370_(isNoble);
    }

    public void setNoble(boolean value) {
        this.f_19804_.m_135381_(isNoble, value);
    }

    /**
     * Breeding hook delegating to getBreedOffspring, so both paths produce the same baby.
     */
    @Nullable
    @Override
    public AgeableMob m_142606_(@NotNull ServerLevel level, @NotNull AgeableMob mob) {
        return getBreedOffspring(level, mob);
    }

}
