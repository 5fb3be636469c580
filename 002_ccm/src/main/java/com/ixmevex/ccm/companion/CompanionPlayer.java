/*
 * Defines a companion mob built on AgeableMob that carries its own inventories, job, home, combat
 * settings, needs, skills and family links. Each server tick, customGlobalTick drives the
 * navigator and attack handler, lowers hunger and thirst, queues eating or supply goals through
 * MobTickManager, ticks the active job, heals at dawn, checks growth, runs queued goals and picks
 * a look target. Most shared values live in synced entity data registered in m_8097_, while
 * positions, lists and containers are plain fields. m_7380_ writes both kinds under fixed keys and
 * m_7378_ reads them back, so the two must keep the same keys. Home and owner data are synced
 * CompoundTags that are copied before every edit and stored back whole.
 */
package com.ixmevex.ccm.companion;

import com.ixmevex.ccm.GUI.CompanionInventoryMenu;
import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.jobs.Basecode.AcceptedJobs;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.jobs.Chef;
import com.ixmevex.ccm.jobs.Child;
import com.ixmevex.ccm.jobs.CrafterJob;
import com.ixmevex.ccm.jobs.CropfarmerJob;
import com.ixmevex.ccm.jobs.DeliverymanJob;
import com.ixmevex.ccm.jobs.DemolitionistJob;
import com.ixmevex.ccm.jobs.Jobless;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.jobs.Paege;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.CollectFoodAndWaterAction;
import com.ixmevex.ccm.modgoals.Regular.EatOrDrinkWaterAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetLordhallPosPacket;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.world.CompanionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Companion mob whose hands and armor are held in its own SimpleContainers instead of the base
 * equipment storage, with a job object, needs and combat rules kept alongside.
 */
public class CompanionPlayer extends AgeableMob {
//Debug
    private static final boolean DEBUG = false;

//Logging
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(CompanionPlayer.class);
    /**
     * Logs through slf4j at info level only while DEBUG is true; otherwise the call only builds
     * the varargs array.
     */
    private static void printLog(String fmt, Object... args) {
        if (DEBUG) log.info(fmt, args);
    }

//Tick counters
    private int tickCounter;
    private int followCheckCounter = 0;

//Other classes
    private SmartNavigator smartNavigator = null;
    /**
     * Returns null on the client, because the navigator is only created when the entity is
     * constructed inside a ServerLevel.
     */
    public SmartNavigator getSmartNavigator() {
        return smartNavigator;
    }
    /**
     * Built with the entity on the server only; m_6469_ checks it for null, while
     * customGlobalTick, m_7380_ and m_7378_ call it directly and so rely on server-side
     * construction.
     */
    private CompanionAttackHandler attackHandler = null;
    public CompanionAttackHandler getAttackHandler() {
        return attackHandler;
    }

//Constructor and Baby Spawner
    public CompanionPlayer(EntityType<? extends CompanionPlayer> type, Level world) {
        super((EntityType<? extends AgeableMob>) type, world);
        this.m_274367_(1.0F);
        this.m_21051_(Attributes.f_22279_);
        // The navigator receives the value of m_6113_ at construction time. Both helpers are
        // created only in a ServerLevel, so client copies keep them null.
        if (smartNavigator == null && m_9236_() instanceof ServerLevel) {
            smartNavigator = new SmartNavigator(this, this.m_6113_());
        }
        if (attackHandler == null && m_9236_() instanceof ServerLevel) {
            attackHandler = new CompanionAttackHandler(this);
        }
    }
    @Nullable
    public CompanionPlayer getBreedOffspring(@NotNull ServerLevel serverLevel, @NotNull AgeableMob partner) {
        CompanionPlayer baby = (CompanionPlayer) EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(serverLevel);
        if (baby != null) {
            // AgeableMob treats a negative age as a baby that counts up toward zero, so -24000
            // keeps the offspring a baby for 24000 ticks; checkGrowthUpdate gives it the child job
            // meanwhile.
            baby.m_146762_(-24000);
        }
        return baby;
    }

//Synched Data
    private static final EntityDataAccessor<Integer> DATA_SKIN_INDEX = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_FOLLOWING = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
    /**
     * Owner kept as text so an empty string can mean no owner; getOwnerUuid parses it and returns
     * null for empty or malformed text.
     */
    private static final EntityDataAccessor<String> DATA_OWNER_UUID = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_STORED_SKIN = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);
    /**
     * Home town id kept as text, with the same empty-means-none rule as the owner id.
     */
    private static final EntityDataAccessor<String> DATA_HOMETOWN_UUID = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);
//Inventory and Equipment
    private final SimpleContainer inventory = new SimpleContainer(27);
    /**
     * Five-slot order container, saved as OrderInventory and dropped on death with the other
     * containers. The 27-slot main inventory above is the one hasItem, equipItem,
     * removeItemFromInventory and the count helpers search.
     */
    private final SimpleContainer OrderInventory = new SimpleContainer(5);
    /**
     * Slot 0 is the main hand and slot 1 the offhand; m_21205_, m_21206_, m_6844_ and m_8061_ all
     * read and write hand items here.
     */
    private final SimpleContainer HandInventory = new SimpleContainer(2);
    /**
     * Slots 0 to 3 hold head, chest, legs and feet in that order, the same mapping m_6844_ and
     * m_8061_ use; package-visible so code in this package can reach it directly.
     */
    final SimpleContainer ArmorInventory = new SimpleContainer(4);
//Food and Water
    private final SimpleContainer foodInventory = new SimpleContainer(1);
    /**
     * Single-slot water container; hasAnyDrinkableWater and isDrinkableWater decide whether its
     * stack counts, while EatOrDrinkIfNeeded only asks whether it is non-empty.
     */
    private final SimpleContainer waterInventory = new SimpleContainer(1);
//Job and custom container positions
    private BlockPos workingAreaStart = null;
    /**
     * With the start corner above, set from a scroll or setWorkingArea; getWorkingAreaBoundingBox
     * returns null until both corners exist.
     */
    private BlockPos workingAreaEnd = null;
    /**
     * Kept free of duplicates by addHangoutSpot; getHangoutSpots returns this live list, so
     * callers can change it directly.
     */
    private final List<BlockPos> hangoutSpots = new ArrayList<>();
    /**
     * Kept free of duplicates by addPatrolSpot and saved as PatrolSpots; getPatrolSpots returns
     * the live list.
     */
    private final List<BlockPos> patrolSpots = new ArrayList<>();
//Towns and Lord Hall
    private static final EntityDataAccessor<CompoundTag> OWNER_DATA = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135042_);
    /**
     * Plain field saved and loaded under LordHallX/Y/Z. setLordHallPos and the stored branch of
     * getLordHallPos work on OWNER_DATA instead, so this field and the tag are tracked separately.
     */
    private BlockPos lordHallPos = null;
    /**
     * Containers to collect from, set from a scroll; addCollectionContainerPos skips duplicates
     * and the getter returns the live list.
     */
    private final List<BlockPos> collectionContainerPositions = new ArrayList<>();
    /**
     * Containers to deliver into, filled the same way as the collection list but from the scroll's
     * DumpContainers entries.
     */
    private final List<BlockPos> dumpContainerPositions =  new ArrayList<>();
//Job and jobs' accessible data
    private static final EntityDataAccessor<String> DATA_JOB = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135030_);
    /**
     * Only read in evaluateJobAndUpdateGoals, through modulo-20 checks.
     */
    private int jobRecheckCooldown = 200;
    /**
     * Cached job object. It stays null until getJob builds it from DATA_JOB, and it is replaced by
     * setJob, checkGrowthUpdate and m_7378_.
     */
    private CompanionJob activeJob = null;
//Undefined
    private SaplingBlock lastSapling;
    /**
     * Saved as saplingX/Y/Z; the sapling block above it is saved by registry id and restored only
     * when that id still names a SaplingBlock.
     */
    private    BlockPos saplingPlantPos;
//Delivery orders
    private static final EntityDataAccessor<CompoundTag> DELIVERY_ORDERS = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135042_);
//Jobs skills
    private static final EntityDataAccessor<Integer> skill_deliveryman = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Skill levels. setSkillDelivery, setSkillCropfarmer and setSkillLumberjack cap at 10, the
     * other setters cap at 300, and none has a lower bound.
     */
    private static final EntityDataAccessor<Integer> skill_cropfarmer = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_lumberjack = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_archery = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_crossbow = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_riding = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_lancing = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_bard = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_chef  = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Synced flag with plain getter and setter, saved as isFeasting.
     */
    private static final EntityDataAccessor<Boolean> isFeasting = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> skill_mining = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_digging = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> skill_repair = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
//Assigned structure data
    private static final EntityDataAccessor<CompoundTag> HOME_DATA = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135042_);
    /**
     * Field saved under HomeX/Y/Z; getHomePos reads the separate HomePos entry in HOME_DATA, not
     * this field.
     */
    private BlockPos homePos = null;
    /**
     * Filled by updateHomeBedPositions or setHomeBedPositions and saved as HomeBeds with
     * upper-case X/Y/Z keys, unlike the lower-case lists inside HOME_DATA.
     */
    private final List<BlockPos> homeBedPositions = new ArrayList<>();
    /**
     * Rebuilt by updateHomeStoragePositions from chests in the home plot, leaving out the food and
     * water chests.
     */
    private final List<BlockPos> homeStoragePositions = new ArrayList<>();
    private final List<BlockPos> homeFoodStoragePositions = new ArrayList<>();
    private final List<BlockPos> homeWaterStoragePositions = new ArrayList<>();
    /**
     * Cached plot box. updateHomeStoragePositions and updateHomeBedPositions reload it from
     * HOME_DATA before each scan, while m_7380_ and m_7378_ save it separately as HomePlot.
     */
    private AABB homePlot = null;
//Attack target data
    private final List<UUID> attackTargetUUIDs = new ArrayList<>();
//Child and spouse data
    private int familyMembers = 0;
    /**
     * Spouse id; getSpouseEntity resolves it only among companions within 64 blocks.
     */
    private UUID spouse = null;
    /**
     * Child ids in the order they were added; addChild does not check for duplicates.
     */
    private final List<UUID> children = new ArrayList<>();
    /**
     * Raised only by addChild and not lowered by removeChild or clearChildren, so the maxChildren
     * cap counts every child ever added until setCurrentChildren resets it.
     */
    private int currentChildren = 0;
    /**
     * Upper limit addChild checks against currentChildren.
     */
    private final int maxChildren = 6;
    //Hunger and thirst handling
    private static final EntityDataAccessor<Integer> hunger = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Synced 0 to 20 scale defaulting to 20, like hunger above it; the decrease and increase
     * helpers clamp to that range, while setHunger writes any value as given.
     */
    private static final EntityDataAccessor<Integer> thirst = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final int MAX_HUNGER = 20;
    private static final int MAX_THIRST = 20;
    /**
     * Counts calls to updateHungerAndThirst; the value is saved so progress toward the next drop
     * survives reloads.
     */
    private int hungerTickCounter = 0;
    private int thirstTickCounter = 0;
//Lord petition cooldown
    private int petitionLordCooldown = 0;
    /**
     * 36000 ticks, which is 30 minutes at 20 ticks per second.
     */
    public int MIN_PETITION_COOLDOWN = 36000;
//Combat manager and combat data
    private static final EntityDataAccessor<Boolean> allowedToFire = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
    /**
     * Friendly-fire flag, synced and saved as AllowFriendlyFire, defaulting to false.
     */
    private static final EntityDataAccessor<Boolean> allowFriendlyFire = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> allowedToFight = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
    /**
     * Synced Soldier_State ordinal. getCurrentState indexes values() with it directly, so it must
     * always hold a valid ordinal.
     */
    private static final EntityDataAccessor<Integer> DATA_CURRENT_STATE = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Synced UnitType ordinal, indexed directly by getUnitType and defaulting to INFANTRY.
     */
    private static final EntityDataAccessor<Integer> DATA_UNIT_TYPE = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Plain field saved under SoldierState. It is separate from DATA_CURRENT_STATE, which
     * getCurrentState and GohomeFetchFoodOrWater read.
     */
    protected Soldier_State currentState = Soldier_State.DEFAULT;
    protected CombatMenuManager.UnitType unitType = CombatMenuManager.UnitType.INFANTRY;
    /**
     * AttackMode ordinal, defaulting to ATTACK_MONSTERS_ONLY; getAttackMode clamps it into range
     * before indexing.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_MODE =SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    /**
     * Holds a string list of entity type ids under TAG_KEY; the blacklist accessor below has the
     * same shape.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_WHITELIST_NBT  = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<CompoundTag> DATA_BLACKLIST_NBT  = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135042_);
//Player combat interactions
    private static final EntityDataAccessor<Boolean> isNoble = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
    /**
     * Gates the look-around behaviour; customGlobalTick sets it back to true at the start of every
     * call.
     */
    private static final EntityDataAccessor<Boolean> mayReactToEnv = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135035_);
//Companion entity look handling
    private LivingEntity currentLookTarget = null;
    /**
     * Together with currentLookTarget, lets resolveLookTarget pass over the two latest targets
     * when it picks a close VIP.
     */
    private LivingEntity lastLookTarget = null;
    /**
     * Game time until which the current look target is kept; lock sets it MIN_LOOK_TICKS ahead.
     */
    private long lookTargetLockedUntil = 0;
    /**
     * 80 ticks, or four seconds at 20 ticks per second.
     */
    private static final int MIN_LOOK_TICKS = 4 * 20;
    /**
     * Squared distance of 16, which is 4 blocks, compared against m_20280_ values so no square
     * root is needed.
     */
    private static final double CLOSE_APPROACH_DIST_SQ = 4.0 * 4.0;
//Social, loyalty and fun bars
    private static final EntityDataAccessor<Integer> socialBar = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final int MAX_SOCIAL_Bar = 20;
    private int socialBarTickCounter = 0;
    private static final EntityDataAccessor<Integer> loyaltyBar = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final int MAX_LOYALTY_BAR = 20;
    private int loyaltyBarTickCounter = 0;
    private static final EntityDataAccessor<Integer> funBar = SynchedEntityData.m_135353_(CompanionPlayer.class, EntityDataSerializers.f_135028_);
    private static final int MAX_FUN_BAR = 20;
    private int funBarTickCounter = 0;
//Temp data storage
    private float lastHorseHp = -1;
    /**
     * Counts server-side calls to customGlobalTick. It drives the 20-tick check in
     * updateHungerAndThirst and the nod timing, and it is not saved.
     */
    int currentTick = 0;
    /**
     * Set when the dawn heal fires and cleared once day time reaches 3000, so healing happens once
     * per morning; it is saved so a reload within the morning does not heal again.
     */
    boolean alreadyWokeUpToday = false;
    /**
     * Limits getLordHallPos to one town lookup per entity instance; it is not saved, so each
     * reload allows one more attempt.
     */
    boolean testedCheckingTownLordPos = false;

//Whitelist/blacklist tag key
    private static final String TAG_KEY = "entity_types";


    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
    }

    /**
     * Registers every synced accessor with its starting value; an accessor declared in this class
     * must be defined here before it can be read or set.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.m_21530_();
        this.f_19804_.m_135372_(DATA_SKIN_INDEX, 0);
        this.f_19804_.m_135372_(DATA_IS_FOLLOWING, false);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, "");
        this.f_19804_.m_135372_(DATA_STORED_SKIN, "");
        this.f_19804_.m_135372_(DATA_JOB, "Jobless");
        this.f_19804_.m_135372_(DATA_HOMETOWN_UUID, "");
        this.f_19804_.m_135372_(hunger, 20);
        this.f_19804_.m_135372_(thirst, 20);
        this.f_19804_.m_135372_(skill_deliveryman, 0);
        this.f_19804_.m_135372_(skill_cropfarmer, 0);
        this.f_19804_.m_135372_(skill_lumberjack, 0);
        this.f_19804_.m_135372_(skill_archery, 0);
        this.f_19804_.m_135372_(skill_crossbow, 0);
        this.f_19804_.m_135372_(skill_riding, 0);
        this.f_19804_.m_135372_(skill_lancing, 0);
        this.f_19804_.m_135372_(skill_bard, 0);
        this.f_19804_.m_135372_(skill_chef , 0);
        this.f_19804_.m_135372_(skill_mining , 0);
        this.f_19804_.m_135372_(skill_digging , 0);
        this.f_19804_.m_135372_(skill_repair , 0);
        this.f_19804_.m_135372_(isFeasting , false);
        this.f_19804_.m_135372_(DELIVERY_ORDERS, new CompoundTag());
        this.f_19804_.m_135372_(DATA_CURRENT_STATE, Soldier_State.DEFAULT.ordinal());
        this.f_19804_.m_135372_(DATA_UNIT_TYPE, CombatMenuManager.UnitType.INFANTRY.ordinal());
        this.f_19804_.m_135372_(allowedToFire, true);
        this.setAllowedToFire(true);
        this.f_19804_.m_135372_(allowFriendlyFire, false);
        this.f_19804_.m_135372_(allowedToFight, true);
        this.f_19804_.m_135372_(DATA_ATTACK_MODE, CompanionAttackWhitelist.AttackMode.ATTACK_MONSTERS_ONLY.ordinal());
        this.f_19804_.m_135372_(DATA_WHITELIST_NBT, new CompoundTag());
        this.f_19804_.m_135372_(DATA_BLACKLIST_NBT, new CompoundTag());
        this.f_19804_.m_135372_(isNoble, false);
        this.f_19804_.m_135372_(HOME_DATA, new CompoundTag());
        this.f_19804_.m_135372_(OWNER_DATA, new CompoundTag());
        this.f_19804_.m_135372_(mayReactToEnv, true);
    }

    /**
     * On first placement, gives the companion a random skin when the index is still 0 and the name
     * Companion when it has no custom name, then adds server copies to CompanionRegistry;
     * m_142687_ removes them again.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (this.getSkinIndex() == 0) {
            // m_188503_(30) yields 0 to 29, so adding 1 gives 1 to 30 and keeps 0 free as the
            // unset marker.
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

    /**
     * Base attribute set used when the entity type is registered, built on top of LivingEntity's
     * defaults.
     */
    public static AttributeSupplier.@NotNull Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.13D)
                .m_22268_(Attributes.f_22277_, 100.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22283_, 4.0D)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22282_, 0.4D);
    }

    /**
     * Takes the server copy out of CompanionRegistry on removal, matching the add in
     * onAddedToWorld so the registry does not keep removed companions.
     */
    @Override
    public void m_142687_(@NotNull RemovalReason reason) {
        super.m_142687_(reason);
        if (!this.m_9236_().f_46443_) {
            CompanionRegistry.remove(this);
        }
    }

    @Override
    public boolean m_142066_() {
        return true;
    }

    /**
     * Per-tick driver called from outside this class. It needs the navigator and attack handler,
     * so it only works on server-built instances. On the server, needs, job, healing and growth
     * run before MobTickManager.tickGoals, so goals queued in this call run in the same call.
     */
    public void customGlobalTick() {
        m_21557_(false);
        // Runs on every call, so turning reaction off elsewhere only lasts until the next tick.
        setAllowedToReact(true);
        smartNavigator.tick();
        attackHandler.tick();
        if (!m_9236_().f_46443_) {
            // Server-side logic
            if (petitionLordCooldown > 0) petitionLordCooldown--;
            // Hunger and thirst are updated first so the eat and supply checks after it see this
            // tick's values.
            updateHungerAndThirst();
            EatOrDrinkIfNeeded();
            GohomeFetchFoodOrWater();
            evaluateJobAndUpdateGoals();
            healOnSleep();
            checkGrowthUpdate();
            MobTickManager.tickGoals(this);
            //REACTION TO ENVIRONMENT
            if (this.isAllowedToReact() && !this.m_5803_() && this.f_21344_.m_26571_()) { // only look while stationary
                // Chooses among living entities within 50 blocks of the bounding box, with the
                // priorities set out in resolveLookTarget.
                LivingEntity lookTarget = resolveLookTarget(this, 50);
                if (lookTarget != null) {
                    // Companion looks at important players
                    this.m_21563_().m_24960_(lookTarget, this.m_8132_(), this.m_8085_());

                    // Occasional nod
                    if (isFacingUs(lookTarget, this) && currentTick % (20 * (3 + this.m_217043_().m_188503_(6))) == 0) {
                        // Tilts the pitch by 15 degrees; the sway in m_8107_ keeps adjusting pitch
                        // on later ticks.
                        this.m_146926_(this.m_146909_() + 15.0F); // nod
                        if (!m_9236_().m_5776_()) {
                            this.m_9236_().m_5594_(
                                    null,
                                    this.m_20183_(),
                                    SoundEvents.f_12503_,
                                    this.m_5720_(),
                                    2.0F,
                                    0.9F + this.m_217043_().m_188501_() * 0.2F
                            );
                        }
                    }
                }
            }
            // Incremented after the look step, so this call's nod check used the value from before
            // the increment.
            currentTick++;
            // Handle damage transfer from companion to horse if riding a horse
            if (this.m_20159_() && this.m_20202_() instanceof AbstractHorse horse) {
                float horseHp = horse.m_21223_();
                float prevHorseHp = lastHorseHp;
                lastHorseHp = horseHp;
                // On the first riding call lastHorseHp is -1, so nothing transfers and only the
                // reading is kept.
                if (horseHp < prevHorseHp) {
                    float damage = prevHorseHp - horseHp;
                    float transferAmount = damage * 0.8f;

                    // Make sure the horse is alive
                    if (horse.m_21224_()) {
                        // Returning here ends the whole call; the reset to -1 keeps the next mount
                        // from being compared with this horse's last health.
                        lastHorseHp = -1f;
                        return;
                    }
                    // lastHorseHp keeps the value from before this restore, so the health regained
                    // here is not counted as damage next call. The floor of 1 means the transfer
                    // never leaves the horse below 1 health.
                    horse.m_21153_(Math.max(1.0f, horseHp + transferAmount)); // Prevents killing it
                    // Apply damage to companion
                    this.m_6469_(this.m_269291_().m_269264_(), transferAmount);
                }
            }
        }
    }

    //HEALING OPERATIONS
    public void healOnSleep() {
        // Heals 4 to 7 health once per in-game morning, whether or not the companion slept. Day
        // time modulo 24000 below 3000 counts as early morning; for example 24500 gives 500, which
        // counts, and 27000 gives 3000, which does not.
        boolean isEarlyMorning = m_9236_().m_46468_() % 24000L < 3000L;
        boolean isNotEarlyMorning = m_9236_().m_46468_() % 24000L >= 3000L;
        // The day checks above are computed first, but nothing changes on the client.
        if (m_9236_().f_46443_) return;
        if (isNotEarlyMorning) {
            alreadyWokeUpToday = false;
        }
        if (isEarlyMorning && !alreadyWokeUpToday) {
            alreadyWokeUpToday = true;
            // nextInt(4, 8) excludes the upper bound, so the heal is 4, 5, 6 or 7.
            int healAmount = new java.util.Random().nextInt(4, 8);
            this.m_21153_(this.m_21223_() + healAmount);
        }
    }

    //JOBS OPERATIONS
    public void evaluateJobAndUpdateGoals() {
        // getJob builds activeJob from DATA_JOB when needed; with no resolvable job the method
        // does nothing. Each case ticks activeJob only when its class matches the name, so a name
        // and object that disagree tick nothing.
        if (getJob() == null) return;
        String job = getJob().getJobName();
        switch (job.toLowerCase(Locale.ROOT)) {
            case "deliveryman":
                if (activeJob instanceof DeliverymanJob deliverymanJob) {
                    deliverymanJob.tick(this);
                    if (jobRecheckCooldown % 20 == 0) {
                    }
                } else {
                    if (jobRecheckCooldown % 20 == 0) {
                    }
                }
                if (jobRecheckCooldown % 20 == 0) { }
                break;

            case "cropfarmer":
                if (jobRecheckCooldown % 20 == 0) { }
                if (activeJob instanceof CropfarmerJob cropfarmerJob) {
                    cropfarmerJob.tick(this);
                } else {
                    if (jobRecheckCooldown % 20 == 0) { }
                }
                if (jobRecheckCooldown % 20 == 0) { }
                break;

            case "jobless":
                if (activeJob instanceof Jobless jobless) {
                    jobless.tick(this);
                }
                break;

            case "lumberjack":
                // Lumberjack
                if (activeJob instanceof LumberjackJob lumberjackJob) {
                    lumberjackJob.tick(this);
                }
                break;

            case "child":
                // Child behavior
                if (activeJob instanceof Child child) {
                    child.tick(this);
                }
                break;

            case "soldier":
                // Soldier duties
                if (activeJob instanceof Soldier soldierJob) {

                    soldierJob.tick(this);
                }
                break;

            case "bard":
                if (activeJob instanceof Bard bard) {
                    bard.tick(this);
                }
                break;

            case "paege":
                if (activeJob instanceof Paege  paege) {
                    paege.tick(this);
                }
                break;

            case "chef":
                if (activeJob instanceof Chef  chef) {
                    chef.tick(this);
                }
                break;
            case "demolitionist":
                if (activeJob instanceof DemolitionistJob  demolitionistJob) {
                    demolitionistJob.tick(this);
                }
                break;
            case "crafter":
                if (activeJob instanceof CrafterJob  crafterJob) {
                    crafterJob.tick(this);
                }
                break;
            case "architect":
                if (activeJob instanceof ArchitectJob architectJob) {
                    architectJob.tick(this);
                }
                break;

            case "none":
                // The contains check stops the goals from being cleared and a new chill action
                // added on every tick while one is already queued.
                boolean alreadyChilling = MobTickManager.contains(this, goal -> goal instanceof UpdatedGoChillAction);
                if (!alreadyChilling) {
                    MobTickManager.clearMundaneGoals(this);
                    // Only mundane goals were cleared above, so other registered goals stay.
                    MobTickManager.register(this, new UpdatedGoChillAction(2, 0.5));
                }
                break;

            default:
                // Any job name not listed is printed every tick while it stays active.
                System.out.println("[Companion] Unknown job: " + job);
                break;
        }
    }

    /**
     * Queues a trip for supplies when food is short, or when thirst is 8 or less and no drinkable
     * water is held. Soldiers whose synced state is BATTLE_READY or MOBILIZED skip this entirely,
     * so they do not leave their posts.
     */
    private void GohomeFetchFoodOrWater() {
        if (this.activeJob != null && this.activeJob instanceof Soldier soldier) {
            if (this.getCurrentState() == Soldier_State.BATTLE_READY || this.getCurrentState() == Soldier_State.MOBILIZED) {
                return;
            }
        }

        SimpleContainer foodsInv = this.getFoodInventory();
        SimpleContainer waterInv = this.getWaterInventory();
        // foodLow holds when the food container reports empty through m_7983_ or its m_6893_ value
        // is below 5.
        boolean foodLow    = foodsInv.m_7983_() || foodsInv.m_6893_() < 5;
        // Water is only checked when food is not low
        if (foodLow || (!hasAnyDrinkableWater(waterInv) && this.getThirst() <= 8)) {
            // With a trip already queued, the clear and register are skipped, so the goal is not
            // restarted every tick while it runs.
            boolean goingToGetFood = MobTickManager.contains(this, goal -> goal instanceof CollectFoodAndWaterAction g);
            if (!goingToGetFood) {
                // clearGoals removes every queued goal, not only mundane ones, so job goals stop
                // while the companion fetches supplies.
                MobTickManager.clearGoals(this);
                MobTickManager.register(this, new CollectFoodAndWaterAction(1));
                return;
            }
        }
    }

    /**
     * Returns true as soon as any slot passes isDrinkableWater; an empty container gives false.
     */
    public boolean hasAnyDrinkableWater(SimpleContainer waterInv) {
        for (int i = 0; i < waterInv.m_6643_(); i++) {
            ItemStack stack = waterInv.m_8020_(i);
            if (isDrinkableWater(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * While a live target is set, removes any queued eat or drink goal and stops. Otherwise it
     * queues one EatOrDrinkWaterAction when hunger is below 10 with a non-empty food slot, or
     * thirst is below 12 with a non-empty water slot.
     */
    private void EatOrDrinkIfNeeded() {
        // A target counts as live when m_5448_ returns one that m_21224_ does not report.
        if (this.m_5448_() != null && this.m_5448_().m_21224_() == false) {
            // Removes from the list MobTickManager.getGoals returns, which changes the companion's
            // queue only if that list is the one MobTickManager keeps.
            MobTickManager.getGoals(this).removeIf(g -> g instanceof EatOrDrinkWaterAction);
            return;
        }
        boolean isHungry = this.getHunger() < 10;
        boolean isThirsty = this.getThirst() < 12;
        boolean hasFood = false;
        boolean hasDrink = false;
        if (isHungry) {
            for (int i = 0; i < getFoodInventory().m_6643_(); i++) {
                if (!getFoodInventory().m_8020_(i).m_41619_()) {
                    hasFood = true;
                    break;
                }
            }
        }
        if (isThirsty) {
            for (int i = 0; i < getWaterInventory().m_6643_(); i++) {
                // Only emptiness is checked here, not isDrinkableWater, so any stack in the water
                // slot counts as a drink.
                if (!getWaterInventory().m_8020_(i).m_41619_()) {
                    hasDrink = true;
                    break;
                }
            }
        }
        if ((isHungry && hasFood) || (isThirsty && hasDrink)) {
            // The contains check keeps a single eat or drink goal queued at a time.
            boolean hasEatOrDrinkAction = MobTickManager.contains(this, goal -> goal instanceof EatOrDrinkWaterAction);
            if (!hasEatOrDrinkAction) {
                MobTickManager.register(this, new EatOrDrinkWaterAction(1));
            }
        }
    }

    /**
     * From a full 20, hunger falls one step every 2400 calls and reaches 0 after 48000, while
     * thirst falls every 4800 and reaches 0 after 96000. At 0, matching effects are applied every
     * 20th tick.
     */
    private void updateHungerAndThirst() {
        // Hunger tick: decrease every 2400 ticks (roughly 2 minutes)
        hungerTickCounter++;
        thirstTickCounter++;
        if (hungerTickCounter >= 2400) {
            decreaseHunger(1);
            hungerTickCounter = 0;
        }
        // Thirst tick: decrease every 4800 ticks (roughly 4 minutes)
        if (thirstTickCounter >= 4800) {
            decreaseThirst(1);
            thirstTickCounter = 0;
        }
        // Apply status effects based on current values
        if (currentTick % 20 == 0) { // Check every second (20 ticks)
            // Hunger effects
            if (getHunger() <= 0) {
                // Starvation - weakness
                if (!this.m_21023_(MobEffects.f_19613_)) {
                    // Each effect lasts 600 ticks and is only added when absent, so it is renewed
                    // after it runs out rather than restarted every second.
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600));
                }
                // Additional negative effects when starving
                if (!this.m_21023_(MobEffects.f_19599_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 600));
                }
                if (!this.m_21023_(MobEffects.f_19597_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600));
                }
            }
            // Thirst effects
            if (getThirst() <= 0) {
                // Thirst at 0 adds a single effect, with the same add-when-absent rule as hunger.
                if (!this.m_21023_(MobEffects.f_19614_)) {
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
                }
            }
        }
    }

    //ALL TICK MEMORY OPERATIONS
    @Override
    public void m_8119_() {
        // Counts ticks alongside m_8107_; both increment tickCounter, and the client branch below
        // does nothing.
        super.m_8119_();
        tickCounter++;
        if (this.m_9236_().f_46443_) {
        }
    }

    /**
     * After the base step, sways the pitch by 0.05 times 2 times the sine of 0.1 times
     * tickCounter, at most 0.1 degree per call; for example tickCounter 16 gives a sine near 1.0
     * and about +0.1. Swimming is handled after that.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        tickCounter++;
        float offset = (float) Math.sin(tickCounter * 0.1) * 2.0f;
        this.m_146926_(this.m_146909_() + offset * 0.05f);
        handleSwimming();
    }

    // Keeps the companion afloat while in water
    private void handleSwimming() {
        // While m_20072_ holds, sets the m_20282_ flag and adds 0.04 upward to the velocity on
        // every call; out of water the flag is cleared.
        if (this.m_20072_()) {
            this.m_20282_(true);
            double boost = 0.04;
            Vec3 currentMovement = this.m_20184_();
            this.m_20256_(currentMovement.m_82520_(0.0, boost, 0.0));
        } else {
            this.m_20282_(false);
        }
    }

    /**
     * Writes every persisted value under fixed keys that m_7378_ reads back, so the two methods
     * must change together. Single positions use separate X, Y and Z int keys, position lists hold
     * compounds with upper-case X/Y/Z, and enums are written as their names.
     */
    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("skinIndex", this.getSkinIndex());
        tag.m_128379_("IsFollowing", this.isFollowing());
        UUID owner = this.getOwnerUuid();
        // OwnerUUID is written only when an owner exists, so an ownerless companion loads with
        // none.
        if (owner != null) {
            tag.m_128362_("OwnerUUID", owner);
        }
        String skin = this.f_19804_.m_135370_(DATA_STORED_SKIN);
        if (!skin.isEmpty()) {
            tag.m_128359_("StoredSkin", skin);
        }
        // Each container is written in ContainerHelper's format, which loadSimpleContainer reads
        // back.
        CompoundTag invTag = saveSimpleContainer(this.inventory);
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
        if (workingAreaStart != null) {
            tag.m_128405_("WorkingAreaStartX", workingAreaStart.m_123341_());
            tag.m_128405_("WorkingAreaStartY", workingAreaStart.m_123342_());
            tag.m_128405_("WorkingAreaStartZ", workingAreaStart.m_123343_());
        }
        if (workingAreaEnd != null) {
            tag.m_128405_("WorkingAreaEndX", workingAreaEnd.m_123341_());
            tag.m_128405_("WorkingAreaEndY", workingAreaEnd.m_123342_());
            tag.m_128405_("WorkingAreaEndZ", workingAreaEnd.m_123343_());
        }
        if (homePos != null) {
            tag.m_128405_("HomeX", homePos.m_123341_());
            tag.m_128405_("HomeY", homePos.m_123342_());
            tag.m_128405_("HomeZ", homePos.m_123343_());
        }
        ListTag hangoutList = new ListTag();
        for (BlockPos pos : hangoutSpots) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            hangoutList.add(posTag);
        }
        tag.m_128365_("HangoutSpots", hangoutList);
        ListTag collectionList = new ListTag();
        for (BlockPos pos : collectionContainerPositions) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            collectionList.add(posTag);
        }
        tag.m_128365_("CollectionContainers", collectionList);
        ListTag dumpList = new ListTag();
        for (BlockPos pos : dumpContainerPositions) {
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
        // The synced job name is saved apart from the job object's own data written below.
        tag.m_128359_("Job", this.f_19804_.m_135370_(DATA_JOB));
        if (activeJob != null) {
            tag.m_128359_("ActiveJobName", activeJob.getJobName());
            CompoundTag jobData = activeJob.saveToNBT();
            tag.m_128365_("ActiveJobData", jobData);
        } else {
            // With no job object an empty name is saved; on load that name goes through
            // createJobByName.
            tag.m_128359_("ActiveJobName", "");
        }
        if (lastSapling != null) {
            // The sapling is saved by its id from the level's block registry; a block with no id
            // is left out.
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
        // Uses serializeBlockPosList with upper-case keys, not the lower-case format used inside
        // HOME_DATA.
        tag.m_128365_("HomeBeds", serializeBlockPosList(homeBedPositions));
        tag.m_128365_("HomeStorages", serializeBlockPosList(homeStoragePositions));
        tag.m_128365_("HomeFoodStorages", serializeBlockPosList(homeFoodStoragePositions));
        tag.m_128365_("HomeWaterStorages", serializeBlockPosList(homeWaterStoragePositions));
        if (homePlot != null) {
            CompoundTag plotTag = new CompoundTag();
            plotTag.m_128347_("MinX", homePlot.f_82288_);
            plotTag.m_128347_("MinY", homePlot.f_82289_);
            plotTag.m_128347_("MinZ", homePlot.f_82290_);
            plotTag.m_128347_("MaxX", homePlot.f_82291_);
            plotTag.m_128347_("MaxY", homePlot.f_82292_);
            plotTag.m_128347_("MaxZ", homePlot.f_82293_);
            tag.m_128365_("HomePlot", plotTag);
        }
        ListTag list = new ListTag();
        for (UUID uuid : attackTargetUUIDs) {
            // NbtUtils turns each UUID into an int-array tag, which m_7378_ reads back with the
            // matching helper.
            list.add(NbtUtils.m_129226_(uuid));
        }
        tag.m_128365_("AttackTargets", list);
        tag.m_128405_("AttackMode", this.f_19804_.m_135370_(DATA_ATTACK_MODE));
        tag.m_128365_("AttackWhitelist", this.f_19804_.m_135370_(DATA_WHITELIST_NBT));
        tag.m_128365_("AttackBlacklist", this.f_19804_.m_135370_(DATA_BLACKLIST_NBT));
        tag.m_128405_("FamilyMembers", familyMembers);
        if (this.spouse != null) {
            tag.m_128362_("SpouseUUID", this.spouse);
        } else {
            // Removing the key keeps a reused tag from carrying an old spouse into the next load.
            tag.m_128473_("SpouseUUID");
        }
        ListTag childrenList = new ListTag();
        for (UUID childUUID : children) {
            // Child ids are stored as strings, and m_7378_ parses them back, skipping any
            // malformed entry.
            childrenList.add(StringTag.m_129297_(childUUID.toString()));
        }
        tag.m_128365_("ChildrenUUIDs", childrenList);
        tag.m_128405_("CurrentChildren", currentChildren);
        tag.m_128405_("Hunger", getHunger());
        tag.m_128405_("Thirst", getThirst());
        tag.m_128365_("DeliveryOrders", getDeliveryOrders());
        tag.m_128405_("SkillDelivery",   this.getSkillDelivery());
        tag.m_128405_("SkillCropfarmer", this.getSkillCropfarmer());
        tag.m_128405_("SkillLumberjack", this.getSkillLumberjack());
        tag.m_128405_("skill_archery", this.getSkill_archery());
        tag.m_128405_("skill_crossbow",this.getSkill_crossbow());
        tag.m_128405_("skill_riding", this.getSkill_riding());
        tag.m_128405_("skill_lancing",this.getSkill_lancing());
        tag.m_128405_("skill_bard", this.getSkill_bard());
        tag.m_128405_("skill_chef", this.getSkill_chef());
        tag.m_128405_("skill_mining", this.getSkillMining());
        tag.m_128405_("skill_digging", this.getSkillDigging());
        tag.m_128405_("skill_repair",this.getSkillRepair());
        tag.m_128379_("isFeasting", this.get_isFeasting());
        tag.m_128405_("hungerTickCounter", hungerTickCounter);
        tag.m_128405_("thirstTickCounter", thirstTickCounter);
        tag.m_128405_("petitionLordCooldown", petitionLordCooldown);
        ListTag   patrolList = new ListTag();
        for (BlockPos pos : patrolSpots) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_());
            posTag.m_128405_("Y", pos.m_123342_());
            posTag.m_128405_("Z", pos.m_123343_());
            patrolList.add(posTag);
        }
        tag.m_128365_("PatrolSpots", patrolList);
        // The soldier state and unit type are written twice, once from the plain fields and once
        // from the synced values, because m_7378_ restores each pair separately.
        if (this.currentState != null) {
            tag.m_128359_("SoldierState", String.valueOf(this.currentState));
        }
        if (this.unitType != null) {
            tag.m_128359_("UnitType", String.valueOf(this.unitType));
        }
        tag.m_128359_("DATA_CURRENT_STATE", String.valueOf(this.getCurrentState()));
        tag.m_128359_("DATA_UNIT_TYPE", String.valueOf(this.getUnitType()));
        tag.m_128379_("AllowedToFire", this.isAllowedToFire());
        tag.m_128379_("AllowFriendlyFire", this.isAllowFriendlyFire());
        tag.m_128379_("AllowedToFight", this.isAllowedToFight());
        tag.m_128379_("isNoble", this.isNoble());
        tag.m_128379_("alreadyWokeUpToday", this.alreadyWokeUpToday);
        tag.m_128379_("mayReactToEnv", this.isAllowedToReact());
        // The helpers add their own keys to the same tag, so their key names must not clash with
        // the keys above.
        smartNavigator.saveData(tag);
        attackHandler.saveData(tag);
        // Home and owner tags are stored whole; their inner keys are the ones the home and lord
        // hall accessors use.
        tag.m_128365_("HomeData", this.getHomeTag());
        tag.m_128365_("OwnerData", this.getOwnerTag());
    }

    /**
     * Restores state roughly in the order m_7380_ wrote it. Missing keys mostly leave the current
     * value, but the booleans near the end read false when absent, and enum names that match no
     * constant make valueOf throw IllegalArgumentException.
     */
    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        this.setSkinIndex(tag.m_128451_("skinIndex"));
        this.setFollowing(tag.m_128471_("IsFollowing"));
        if (tag.m_128403_("OwnerUUID")) {
            this.setOwnerUuid(tag.m_128342_("OwnerUUID"));
        }
        if (tag.m_128441_("StoredSkin")) {
            // The skin is stored back as text through setStoredSkin, so its string form is what
            // stays synced.
            this.setStoredSkin(ResourceLocation.parse(tag.m_128461_("StoredSkin")));
        }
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
        // Any missing axis clears the corner to null, so a partial set of keys never gives a mixed
        // position.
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
        // Without HomeX the homePos field keeps whatever it held before.
        if (tag.m_128441_("HomeX")) {
            this.homePos = new BlockPos(
                    tag.m_128451_("HomeX"),
                    tag.m_128451_("HomeY"),
                    tag.m_128451_("HomeZ")
            );
        }
        // Each list is cleared before reading, so loading into a live entity replaces its entries
        // instead of adding to them.
        this.hangoutSpots.clear();
        if (tag.m_128441_("HangoutSpots")) {
            // Type 10 is the NBT compound type, so entries of any other type are not returned.
            ListTag hangoutList = tag.m_128437_("HangoutSpots", 10);
            for (int i = 0; i < hangoutList.size(); i++) {
                CompoundTag posTag = hangoutList.m_128728_(i);
                BlockPos pos = new BlockPos(
                        posTag.m_128451_("X"),
                        posTag.m_128451_("Y"),
                        posTag.m_128451_("Z")
                );
                this.hangoutSpots.add(pos);
            }
        }
        this.collectionContainerPositions.clear();
        if (tag.m_128441_("CollectionContainers")) {
            ListTag collectionList = tag.m_128437_("CollectionContainers", 10);
            for (int i = 0; i < collectionList.size(); i++) {
                CompoundTag posTag = collectionList.m_128728_(i);
                BlockPos pos = new BlockPos(
                        posTag.m_128451_("X"),
                        posTag.m_128451_("Y"),
                        posTag.m_128451_("Z")
                );
                this.collectionContainerPositions.add(pos);
            }
        }
        this.dumpContainerPositions.clear();
        if (tag.m_128441_("DumpContainers")) {
            ListTag dumpList = tag.m_128437_("DumpContainers", 10);
            for (int i = 0; i < dumpList.size(); i++) {
                CompoundTag posTag = dumpList.m_128728_(i);
                BlockPos pos = new BlockPos(
                        posTag.m_128451_("X"),
                        posTag.m_128451_("Y"),
                        posTag.m_128451_("Z")
                );
                this.dumpContainerPositions.add(pos);
            }
        }
        // The job name is restored before the job object, so getJob can fall back to it if the
        // object cannot be rebuilt.
        if (tag.m_128441_("Job")) {
            this.f_19804_.m_135381_(DATA_JOB, tag.m_128461_("Job"));
        }
        if (tag.m_128441_("LordHallX") && tag.m_128441_("LordHallY") && tag.m_128441_("LordHallZ")) {
            int x = tag.m_128451_("LordHallX");
            int y = tag.m_128451_("LordHallY");
            int z = tag.m_128451_("LordHallZ");
            this.lordHallPos = new BlockPos(x, y, z);
        } else {
            this.lordHallPos = null;
        }
        // Rebuilds the job from its saved name and lets it load its own data with this companion.
        // An unknown name gives null, which still replaces activeJob, so getJob later rebuilds it
        // from DATA_JOB.
        if (tag.m_128441_("ActiveJobName")) {
            String jobName = tag.m_128461_("ActiveJobName");
            CompanionJob loadedJob = createJobByName(jobName);
            if (loadedJob != null && tag.m_128441_("ActiveJobData")) {
                CompoundTag jobData = tag.m_128469_("ActiveJobData");
                loadedJob.loadFromNBT(jobData,this);
            }
            this.activeJob = loadedJob;
        }
        if (tag.m_128441_("LastSapling")) {
            ResourceLocation id = ResourceLocation.parse(tag.m_128461_("LastSapling"));
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            // An id that no longer names a SaplingBlock leaves lastSapling as it was and prints a
            // warning.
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
        // A missing key gives an empty list, which clears the target list.
        deserializeBlockPosList(tag.m_128437_("HomeBeds", 10), homeBedPositions);
        deserializeBlockPosList(tag.m_128437_("HomeStorages", 10), homeStoragePositions);
        deserializeBlockPosList(tag.m_128437_("HomeFoodStorages", 10), homeFoodStoragePositions);
        deserializeBlockPosList(tag.m_128437_("HomeWaterStorages", 10), homeWaterStoragePositions);
        if (tag.m_128441_("HomePlot")) {
            CompoundTag plotTag = tag.m_128469_("HomePlot");
            // Only the cached homePlot field is restored here; getHomePlot reads HOME_DATA, which
            // comes back with HomeData below.
            this.homePlot = new AABB(
                    plotTag.m_128459_("MinX"), plotTag.m_128459_("MinY"), plotTag.m_128459_("MinZ"),
                    plotTag.m_128459_("MaxX"), plotTag.m_128459_("MaxY"), plotTag.m_128459_("MaxZ")
            );
        }
        attackTargetUUIDs.clear();
        // The list is cleared first so targets are not doubled, and each entry is turned back into
        // a UUID with the helper that wrote it.
        ListTag list = tag.m_128437_("AttackTargets", 11); // 11 = TAG_INT_ARRAY
        for (Tag element : list) {
            attackTargetUUIDs.add(NbtUtils.m_129233_(element));
        }
        if (tag.m_128441_("AttackMode")) {
            this.f_19804_.m_135381_(DATA_ATTACK_MODE, tag.m_128451_("AttackMode"));
        }
        // A missing key gives an empty compound, which empties the list.
        this.f_19804_.m_135381_(DATA_WHITELIST_NBT, tag.m_128469_("AttackWhitelist"));
        this.f_19804_.m_135381_(DATA_BLACKLIST_NBT, tag.m_128469_("AttackBlacklist"));
        this.familyMembers = tag.m_128451_("FamilyMembers");
        if (tag.m_128403_("SpouseUUID")) {
            this.spouse = tag.m_128342_("SpouseUUID");
        } else {
            this.spouse = null;
        }
        this.children.clear();
        // Only a list-typed entry is read; a string that is not a valid UUID is skipped silently.
        if (tag.m_128425_("ChildrenUUIDs", 9)) { // 9 = ListTag type
            ListTag childrenList = tag.m_128437_("ChildrenUUIDs", 8); // 8 = StringTag
            for (int i = 0; i < childrenList.size(); i++) {
                String uuidStr = childrenList.m_128778_(i);
                try {
                    UUID childUUID = UUID.fromString(uuidStr);
                    children.add(childUUID);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        // The count is restored on its own and is not recomputed from the list size.
        this.currentChildren = tag.m_128451_("CurrentChildren");
        if (tag.m_128441_("Hunger")) {
            this.f_19804_.m_135381_(hunger, tag.m_128451_("Hunger"));
        }
        if (tag.m_128441_("Thirst")) {
            this.f_19804_.m_135381_(thirst, tag.m_128451_("Thirst"));
        }
        // Only a compound-typed entry replaces the orders; otherwise the current orders stay.
        if (tag.m_128425_("DeliveryOrders", 10)) {
            setDeliveryOrders(tag.m_128469_("DeliveryOrders"));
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
            this.f_19804_.m_135381_(skill_crossbow,tag.m_128451_("skill_crossbow"));
        }
        if (tag.m_128441_("skill_riding")) {
            this.f_19804_.m_135381_(skill_riding, tag.m_128451_("skill_riding"));
        }
        if (tag.m_128441_("skill_lancing")) {
            this.f_19804_.m_135381_(skill_lancing,tag.m_128451_("skill_lancing"));
        }
        if (tag.m_128441_("skill_bard")) {
            this.f_19804_.m_135381_(skill_bard, tag.m_128451_("skill_bard"));
        }
        if (tag.m_128441_("skill_chef")) {
            this.f_19804_.m_135381_(skill_chef, tag.m_128451_("skill_chef"));
        }
        if (tag.m_128441_("skill_mining")) {
            this.f_19804_.m_135381_(skill_mining,tag.m_128451_("skill_mining"));
        }
        if (tag.m_128441_("skill_digging")) {
            this.f_19804_.m_135381_(skill_digging,tag.m_128451_("skill_digging"));
        }
        if (tag.m_128441_("skill_repair")) {
            this.f_19804_.m_135381_(skill_repair,tag.m_128451_("skill_repair"));
        }
        if (tag.m_128441_("isFeasting")) {
            this.f_19804_.m_135381_(isFeasting , tag.m_128471_("isFeasting"));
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
        patrolSpots.clear();
        if (tag.m_128441_("PatrolSpots")) {
            ListTag patrolList = tag.m_128437_("PatrolSpots", 10);
            for (int i = 0; i < patrolList.size(); i++) {
                CompoundTag posTag = patrolList.m_128728_(i);
                BlockPos pos = new BlockPos(
                        posTag.m_128451_("X"),
                        posTag.m_128451_("Y"),
                        posTag.m_128451_("Z")
                );
                patrolSpots.add(pos);
            }
        }
        if (tag.m_128441_("SoldierState")) {
            // valueOf needs the exact constant name that m_7380_ wrote with String.valueOf.
            currentState = Soldier_State.valueOf(tag.m_128461_("SoldierState"));
        }
        if (tag.m_128441_("UnitType")) {
            unitType = CombatMenuManager.UnitType.valueOf(tag.m_128461_("UnitType"));
        }
        if (tag.m_128441_("DATA_CURRENT_STATE")) {
            // The synced state comes from its own key after the plain field, so both end up
            // holding the saved values.
            this.setCurrentState(Soldier_State.valueOf(tag.m_128461_("DATA_CURRENT_STATE")));
        }
        if (tag.m_128441_("DATA_UNIT_TYPE")) {
            this.setUnitType(CombatMenuManager.UnitType.valueOf(tag.m_128461_("DATA_UNIT_TYPE")));
        }
        // A missing key reads false, so a save without these keys turns firing, fighting and
        // reacting off, though customGlobalTick turns reacting back on at its next call.
        this.setAllowedToFire(tag.m_128471_("AllowedToFire"));
        this.setAllowFriendlyFire(tag.m_128471_("AllowFriendlyFire"));
        this.setAllowedToFight(tag.m_128471_("AllowedToFight"));
        this.setAllowedToReact(tag.m_128471_("mayReactToEnv"));
        this.setNoble(tag.m_128471_("isNoble"));
        if (tag.m_128441_("alreadyWokeUpToday")) {
            this.alreadyWokeUpToday =   tag.m_128471_("alreadyWokeUpToday");
        }
        // The helpers read their own keys from the same tag.
        smartNavigator.loadData(tag);
        attackHandler.loadData(tag);
        if (tag.m_128441_("HomeData")) {
            setHomeTag(tag.m_128469_("HomeData"));
        }
        if (tag.m_128441_("OwnerData")) {
            setOwnerTag(tag.m_128469_("OwnerData"));
        }
    }

    /**
     * Only the owner can interact. In order, the method tries to fit held armor, then the sneaking
     * weapon or shield equip, then opens the inventory screen for a royal apple, and otherwise
     * passes to the base class.
     */
    @Override
    public @NotNull InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        // With no owner set, getOwnerUuid returns null and equals is false, so every player gets
        // FAIL.
        if (!player.m_20148_().equals(this.getOwnerUuid())) {
            return InteractionResult.FAIL;
        }
        ItemStack heldItem = player.m_21120_(hand);
        // Armor goes only into an empty slot; an occupied slot still returns CONSUME with nothing
        // changed. A copy of the held stack is equipped, and the player's stack shrinks by one
        // unless f_35937_ is set on their abilities.
        if (heldItem.m_41720_() instanceof ArmorItem armorItem) {
            EquipmentSlot slot = armorItem.m_40402_();
            ItemStack currentArmor = this.m_6844_(slot);
            if (!currentArmor.m_41619_()) {
                return InteractionResult.CONSUME;
            }
            this.m_8061_(slot, heldItem.m_41777_());
            // Marks the armor container changed after m_8061_ has written into it.
            this.getArmorInventory().m_6596_();
            if (!player.m_150110_().f_35937_) heldItem.m_41774_(1);
            this.m_5496_(getEquipSound(armorItem), 1.0F, 1.0F);
            return InteractionResult.CONSUME;
        }
        InteractionResult result = tryEquipWeaponFromPlayer(player, player.m_21120_(hand));
        // A shield or weapon that was equipped ends the interaction here; PASS falls through to
        // the apple check.
        if (result.m_19077_()) {
            return result;
        }
        if (!m_9236_().m_5776_()) {
            if (player.m_21120_(hand).m_41720_() == ItemRegistry.royal_apple.get()) {
                MenuProvider provider = new SimpleMenuProvider(
                        (id, inv, pl) -> new CompanionInventoryMenu(id, inv, this),
                        Component.m_237113_("Companion Inventory")
                );
                // The entity id is written into the open-screen buffer so the client menu can find
                // this companion.
                NetworkHooks.openScreen((ServerPlayer) player, provider, buf -> buf.writeInt(this.m_19879_()));
                return InteractionResult.SUCCESS;
            }
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public void m_21008_(@NotNull InteractionHand hand, @NotNull ItemStack stack) {
        super.m_21008_(hand, stack);
        ItemStack actualHeld = this.m_21120_(hand);
    }

    /**
     * Reads the six StartX to EndZ ints from the scroll's tag and sets the working area only when
     * all six are present; a stack with no tag or only some keys changes nothing.
     */
    public void applyWorkingAreaFromScroll(ItemStack scrollStack) {

        if (scrollStack != null && !scrollStack.m_41619_()) {
            if (!scrollStack.m_41782_()) {
                return;
            }
            CompoundTag tag = scrollStack.m_41783_();
            if (tag == null) {
                return;
            }
            if (tag.m_128441_("StartX") && tag.m_128441_("StartY") && tag.m_128441_("StartZ") &&
                    tag.m_128441_("EndX") && tag.m_128441_("EndY") && tag.m_128441_("EndZ")) {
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
            }
        }
    }

    //HOME BEDS LOGIC
    public void m_5802_(@NotNull BlockPos bedPos) {
        // Passes straight to the base method.
        super.m_5802_(bedPos);
    }

    /**
     * After the base handling, clears the bed flag on every home bed through wakeUpIfSleeping, not
     * only the bed used.
     */
    @Override
    public void m_5796_() {
        super.m_5796_();
        wakeUpIfSleeping();
    }

    /**
     * Replaces the dump list with the scroll's DumpContainers entries, which use lower-case x, y
     * and z keys. A tagged scroll without that key still empties the list; a stack with no tag
     * changes nothing.
     */
    public void applyDumpContainersFromScroll(ItemStack scrollStack) {
        if (scrollStack != null && !scrollStack.m_41619_()) {
            CompoundTag tag = scrollStack.m_41783_();
            if (tag == null) {
                return;
            }
            this.clearDumpingContainerPositions();
            if (tag.m_128441_("DumpContainers")) {
                ListTag dumpList = tag.m_128437_("DumpContainers", 10);
                for (int i = 0; i < dumpList.size(); i++) {
                    CompoundTag dumpTag = dumpList.m_128728_(i);
                    BlockPos pos = new BlockPos(
                            dumpTag.m_128451_("x"),
                            dumpTag.m_128451_("y"),
                            dumpTag.m_128451_("z")
                    );
                    this.addDumpingContainerPos(pos);
                }
            }
            System.out.println("Updated delivery containers: " + this.getDumpingContainerPositions());
        }
    }

    /**
     * Same shape as the dump version, for the scroll's CollectionContainers list.
     */
    public void applyCollectionContainersFromScroll(ItemStack scrollStack) {
        if (scrollStack != null && !scrollStack.m_41619_()) {
            CompoundTag tag = scrollStack.m_41783_();
            if (tag == null) {
                return;
            }
            this.clearCollectionContainerPositions();
            if (tag.m_128441_("CollectionContainers")) {
                ListTag collectionList = tag.m_128437_("CollectionContainers", 10);
                for (int i = 0; i < collectionList.size(); i++) {
                    CompoundTag posTag = collectionList.m_128728_(i);
                    BlockPos pos = new BlockPos(
                            posTag.m_128451_("x"),
                            posTag.m_128451_("y"),
                            posTag.m_128451_("z")
                    );
                    this.addCollectionContainerPos(pos);
                }
            }
            System.out.println("Updated collection containers: " + this.getCollectionContainerPositions());
        }
    }

    /**
     * Main-hand item comes from HandInventory slot 0 instead of the base equipment storage.
     */
    public @NotNull ItemStack m_21205_() {
        return HandInventory.m_8020_(0);
    }

    /**
     * Offhand item comes from HandInventory slot 1.
     */
    public @NotNull ItemStack m_21206_() {
        return HandInventory.m_8020_(1);
    }

    public int m_21230_() {
        return super.m_21230_();
    }

    /**
     * Tells the attack handler who hit, raises a shield that is in the offhand and not locked, and
     * turns toward the attacker when there is no target. It then runs the base damage and wears
     * the shield on a full block, or the armor on real damage.
     */
    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        if (this.attackHandler != null) {
            Entity attacker = source.m_7640_();
            this.attackHandler.onHurt(attacker);
        }
        ItemStack offhand = this.m_21120_(InteractionHand.OFF_HAND);
        // The shield is raised before the base damage runs, so this very hit can already be
        // blocked.
        if (offhand.m_41720_() instanceof ShieldItem && (this.attackHandler == null || !this.attackHandler.isShieldLocked())) {
            Entity attacker = source.m_7640_();
            if (attacker != null && this.m_5448_() == null) {
                double dx = attacker.m_20185_() - this.m_20185_();
                double dz = attacker.m_20189_() - this.m_20189_();
                // atan2(-dx, dz) gives the yaw that faces the attacker; an attacker straight along
                // +Z (dx 0) gives 0 degrees and one along +X gives -90.
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                this.m_146922_(yaw);
                this.m_5616_(yaw);
            }
            if (!this.m_6117_()) {
                this.m_6672_(InteractionHand.OFF_HAND);
            }
        } else if (this.attackHandler != null && this.attackHandler.isShieldLocked() && this.m_6117_()) {
            this.m_5810_();
        }
        // Comparing health before and after tells whether damage got through; unchanged health
        // while a shield is in use counts as a block.
        float hpBefore = this.m_21223_();
        boolean result = super.m_6469_(source, amount);
        boolean tookDamage = this.m_21223_() < hpBefore;
        if (!tookDamage && this.m_6117_() && this.m_21211_().m_41720_() instanceof ShieldItem shieldItem) {
            // Shield wear uses the raw incoming amount with the same skill-based multiplier as
            // armor, and the block sound's pitch varies from 0.8 to 1.2.
            applyItemDurabilityDamage(this, this.m_21211_(), this.m_7655_() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, amount);
            this.m_9236_().m_6263_(
                    null,
                    this.m_20185_(),  this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12346_,
                    this.m_5720_(),
                    1.0F,
                    0.8F + this.m_9236_().f_46441_.m_188501_() * 0.4F
            );
        }
        if (result && tookDamage) {
            applyArmorDurabilityDamage(this, source, amount);
            // The horse is hit for 0.001 and then set back to its earlier health, so it goes
            // through its own hurt handling for this source without losing health.
            if (this.m_20159_() && this.m_20202_() instanceof AbstractHorse horse) {
                float horseHp = horse.m_21223_();
                horse.m_6469_(source, 0.001f);
                horse.m_21153_(horseHp);
            }
        }
        return result;
    }

    /**
     * No hurt sound plays while a shield is in use, because m_6469_ already played the block
     * sound.
     */
    @Override
    protected SoundEvent m_7975_(@NotNull DamageSource source) {
        if (this.m_6117_() && this.m_21211_().m_41720_() instanceof ShieldItem) {
            return null;
        }
        return super.m_7975_(source);
    }

    @Override
    public void m_147240_(double strength, double ratioX, double ratioZ) {
        super.m_147240_(strength, ratioX, ratioZ);
    }

    /**
     * Removes the entity through m_146870_.
     */
    public void destroy() {
        m_146870_();
    }

    /**
     * Always answers the right arm.
     */
    public @NotNull HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /**
     * Copies the main-hand stack, empties the hand and spawns the copy one block above the
     * companion's position; an empty hand does nothing.
     */
    public void dropHeldItem() {
        ItemStack stack = this.m_21205_().m_41777_();
        if (stack.m_41619_()) {
            return;
        }
        this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        ItemEntity dropped = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), stack);
        this.m_9236_().m_7967_(dropped);
    }

    /**
     * Armor and hand slots come from the companion's containers with the index map used by
     * m_8061_; any other slot is left to the base class.
     */
    public @NotNull ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> this.ArmorInventory.m_8020_(0);
            case CHEST -> this.ArmorInventory.m_8020_(1);
            case LEGS -> this.ArmorInventory.m_8020_(2);
            case FEET -> this.ArmorInventory.m_8020_(3);
            case MAINHAND -> this.HandInventory.m_8020_(0);
            case OFFHAND -> this.HandInventory.m_8020_(1);
            default -> super.m_6844_(slot);
        };
    }

    /**
     * Writes armor and hand slots into the companion's containers with the same index map as
     * m_6844_, choosing by the slot group from m_20743_. Other groups are ignored, and m_5834_
     * runs after every call.
     */
    public void m_8061_(EquipmentSlot slot, @NotNull ItemStack stack) {
        switch (slot.m_20743_()) {
            case ARMOR:
                int index;
                switch (slot) {
                    case HEAD: index = 0; break;
                    case CHEST: index = 1; break;
                    case LEGS:  index = 2; break;
                    case FEET:  index = 3; break;
                    default: return;
                }
                // With a four-slot container the index always fits.
                if (index < this.ArmorInventory.m_6643_()) {
                    this.ArmorInventory.m_6836_(index, stack);
                }
                break;
            case HAND:
                int handIndex = (slot == EquipmentSlot.MAINHAND) ? 0 : 1;
                this.HandInventory.m_6836_(handIndex, stack);
                break;
            default:
                break;
        }
        this.m_5834_();
    }

    public boolean m_6094_() {
        return true;
    }

    public @NotNull SimpleContainer getInventory() {
        return inventory;
    }

    public @NotNull SimpleContainer getHandInventory() {
        return HandInventory;
    }

    public @NotNull SimpleContainer getOrderInventory() {
        return OrderInventory;
    }

    public @NotNull SimpleContainer getArmorInventory() {
        return ArmorInventory;
    }

    /**
     * Each iteration creates a new CompanionPlayerClosure over this companion.
     */
    public @NotNull Iterable<ItemStack> m_6168_() {
        return () -> new CompanionPlayerClosure(this);
    }

    /**
     * Falls back to the result of DefaultPlayerSkin.m_118626_ when nothing is stored.
     */
    public ResourceLocation getStoredSkin() {
        String skinStr = this.f_19804_.m_135370_(DATA_STORED_SKIN);
        return (skinStr != null && !skinStr.isEmpty()) ? ResourceLocation.parse(skinStr) : DefaultPlayerSkin.m_118626_();
    }

    public void setStoredSkin(ResourceLocation skin) {
        this.f_19804_.m_135381_(DATA_STORED_SKIN, skin != null ? skin.toString() : "");
    }

    public boolean isFollowing() {
        return this.f_19804_.m_135370_(DATA_IS_FOLLOWING);
    }

    public void setFollowing(boolean follow) {
        this.f_19804_.m_135381_(DATA_IS_FOLLOWING, follow);
    }

    /**
     * Parses the synced text; empty or malformed text gives null instead of throwing.
     */
    public UUID getOwnerUuid() {
        String uuidStr = this.f_19804_.m_135370_(DATA_OWNER_UUID);
        if (uuidStr != null && !uuidStr.isEmpty()) {
            try {
                return UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public void setOwnerUuid(UUID uuid) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, uuid != null ? uuid.toString() : "");
    }

    public UUID getHomeTownUUID() {
        String uuidStr = this.f_19804_.m_135370_(DATA_HOMETOWN_UUID);
        if (uuidStr != null && !uuidStr.isEmpty()) {
            try {
                return UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public void setHomeTownUUID(UUID uuid) {
        this.f_19804_.m_135381_(DATA_HOMETOWN_UUID, uuid != null ? uuid.toString() : "");
    }

    /**
     * Looks the owner up among players on the current server. The result is null when there is no
     * owner, no server, the player is not in the list, or the lookup throws.
     */
    public ServerPlayer getOwner() {
        if (getOwnerUuid() == null) {
            return null;
        }
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return null;
            return server.m_6846_().m_11259_(getOwnerUuid());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies every slot into a list of the container's size and lets ContainerHelper write it;
     * loadSimpleContainer reads the same format.
     */
    public static CompoundTag saveSimpleContainer(SimpleContainer container) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            items.set(i, container.m_8020_(i));
        }
        return ContainerHelper.m_18973_(new CompoundTag(), items);
    }

    /**
     * Every slot is overwritten, so a slot missing from the tag becomes empty.
     */
    public static void loadSimpleContainer(SimpleContainer container, CompoundTag tag) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        for (int i = 0; i < items.size(); i++) {
            container.m_6836_(i, items.get(i));
        }
    }

    public int getSkinIndex() {
        return f_19804_.m_135370_(DATA_SKIN_INDEX);
    }

    public void setSkinIndex(int index) {
        f_19804_.m_135381_(DATA_SKIN_INDEX, index);
    }

    /**
     * Stores the corners as given, with no ordering of min and max.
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

    /**
     * The box corners are the block coordinates themselves, so for 0,0,0 to 5,3,5 the box is 5 by
     * 3 by 5 and ends at the far block's lower faces.
     */
    public AABB getWorkingAreaBoundingBox() {
        if (workingAreaStart == null || workingAreaEnd == null) {
            return null;
        }
        return new AABB(
                workingAreaStart.m_123341_(),
                workingAreaStart.m_123342_(),
                workingAreaStart.m_123343_(),
                workingAreaEnd.m_123341_(),
                workingAreaEnd.m_123342_(),
                workingAreaEnd.m_123343_()
        );
    }

    //HOME LOGIC
    private CompoundTag getOwnerTag() {
        // Returns the synced tag itself; callers that change it must copy it first and store the
        // copy.
        return f_19804_.m_135370_(OWNER_DATA);
    }

    private void setOwnerTag(CompoundTag tag) {
        f_19804_.m_135381_(OWNER_DATA, tag);
    }

    private CompoundTag getHomeTag() {
        return f_19804_.m_135370_(HOME_DATA);
    }

    private void setHomeTag(CompoundTag tag) {
        f_19804_.m_135381_(HOME_DATA, tag);
    }

    /**
     * Edits a copy made with m_6426_ and stores it, because putting back the same changed instance
     * would not register as a new synced value. A null position leaves HomePos as it was.
     */
    public void setHomePos(BlockPos pos) {
        System.out.println("setHomePos called");
        CompoundTag tag = getHomeTag().m_6426_();
        if (pos != null) {
            // Stored as a packed long from m_121878_, which getHomePos unpacks with
            // BlockPos.m_122022_.
            tag.m_128356_("HomePos", pos.m_121878_());
        }
        setHomeTag(tag);
    }

    /**
     * Writes plot bounds under lower-case minX to maxZ in a copy of the home tag; a null box keeps
     * the old bounds.
     */
    public void setHomePlot(AABB box) {
        CompoundTag tag = getHomeTag().m_6426_();
        if (box != null) {
            tag.m_128347_("minX", box.f_82288_);
            tag.m_128347_("minY", box.f_82289_);
            tag.m_128347_("minZ", box.f_82290_);
            tag.m_128347_("maxX", box.f_82291_);
            tag.m_128347_("maxY", box.f_82292_);
            tag.m_128347_("maxZ", box.f_82293_);
        }
        setHomeTag(tag);
    }

    /**
     * List entries use lower-case x, y and z, matching loadBlockPosList; the storage setters below
     * write their own keys the same way.
     */
    public void setHomeBeds(List<BlockPos> list) {
        CompoundTag tag = getHomeTag().m_6426_();
        tag.m_128365_("Beds", saveBlockPosList(list));
        setHomeTag(tag);
    }

    public void setHomeStorage(List<BlockPos> list) {
        CompoundTag tag = getHomeTag().m_6426_();
        tag.m_128365_("Storage", saveBlockPosList(list));
        setHomeTag(tag);
    }

    public void setHomeFoodStorage(List<BlockPos> list) {
        CompoundTag tag = getHomeTag().m_6426_();
        tag.m_128365_("FoodStorage", saveBlockPosList(list));
        setHomeTag(tag);
    }

    public void setHomeWaterStorage(List<BlockPos> list) {
        CompoundTag tag = getHomeTag().m_6426_();
        tag.m_128365_("WaterStorage", saveBlockPosList(list));
        setHomeTag(tag);
    }

    /**
     * Reads only the HOME_DATA entry, so a value in the homePos field alone does not show up here.
     */
    public BlockPos getHomePos() {
        CompoundTag tag = getHomeTag();
        return tag.m_128441_("HomePos") ? BlockPos.m_122022_(tag.m_128454_("HomePos")) : null;
    }

    /**
     * The presence of minX alone decides whether a plot exists; the other five bounds are read
     * without checks and give 0.0 if missing.
     */
    public AABB getHomePlot() {
        CompoundTag tag = getHomeTag();
        if (!tag.m_128441_("minX")) return null;
        return new AABB(
                tag.m_128459_("minX"),
                tag.m_128459_("minY"),
                tag.m_128459_("minZ"),
                tag.m_128459_("maxX"),
                tag.m_128459_("maxY"),
                tag.m_128459_("maxZ")
        );
    }

    /**
     * Builds a new list on every call, so changing the result does not touch the stored beds.
     */
    public List<BlockPos> getHomeBeds() {
        CompoundTag tag = getHomeTag();
        return tag.m_128441_("Beds") ? loadBlockPosList(tag.m_128437_("Beds", 10)) : new ArrayList<>();
    }

    public List<BlockPos> getHomeStorage() {
        CompoundTag tag = getHomeTag();
        return tag.m_128441_("Storage") ? loadBlockPosList(tag.m_128437_("Storage", 10)) : new ArrayList<>();
    }

    public List<BlockPos> getHomeFoodStorage() {
        CompoundTag tag = getHomeTag();
        return tag.m_128441_("FoodStorage") ? loadBlockPosList(tag.m_128437_("FoodStorage", 10)) : new ArrayList<>();
    }

    public List<BlockPos> getHomeWaterStorage() {
        CompoundTag tag = getHomeTag();
        return tag.m_128441_("WaterStorage") ? loadBlockPosList(tag.m_128437_("WaterStorage", 10)) : new ArrayList<>();
    }

    /**
     * Duplicate positions are ignored.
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
     * Returns the live list, so callers' changes go straight into saved state.
     */
    public List<BlockPos> getHangoutSpots() {
        return hangoutSpots;
    }

    public void clearHangoutSpots() {
        hangoutSpots.clear();
    }

    public List<BlockPos> getCollectionContainerPositions() {
        return collectionContainerPositions;
    }

    public void addCollectionContainerPos(BlockPos pos) {
        if (!collectionContainerPositions.contains(pos)) {
            collectionContainerPositions.add(pos);
        }
    }

    public void clearCollectionContainerPositions() {
        collectionContainerPositions.clear();
    }

    public List<BlockPos> getDumpingContainerPositions() {
        return dumpContainerPositions;
    }

    public void addDumpingContainerPos(BlockPos pos) {
        if (!dumpContainerPositions.contains(pos)) {
            dumpContainerPositions.add(pos);
        }
    }

    public void clearDumpingContainerPositions() {
        dumpContainerPositions.clear();
    }

    //JOBS LOGIC
    public CompanionJob getJob() {
        // Builds the job lazily from DATA_JOB only while activeJob is null; once set it is not
        // read again when DATA_JOB changes through sync.
        if (activeJob == null) {
            activeJob = AcceptedJobs.getJobByName(this.f_19804_.m_135370_(DATA_JOB));
        }
        return activeJob;
    }

    /**
     * Reads activeJob directly without the lazy load, so getJob or setJob must have run first.
     */
    public String getJobName() {
        return activeJob.getJobName();
    }

    /**
     * Keeps the synced name and the job object in step; AcceptedJobs may give null for an unknown
     * name.
     */
    public void setJob(String job) {
        this.f_19804_.m_135381_(DATA_JOB, job);

        this.activeJob = AcceptedJobs.getJobByName(job);
    }

    /**
     * Only recolors an existing custom name. "green" gives 0x00FF00 and any other value gives
     * white 0xFFFFFF; the name text is kept but rebuilt as a plain literal.
     */
    public void updateNameColor(String color) {
        if (!this.m_8077_()) return;
        Component baseName = this.m_7770_();
        UUID uuid = this.m_20148_();
        if (baseName == null) return;

        switch (color) {
            case "green":
                this.m_6593_(Component.m_237113_(baseName.getString())
                        .m_130938_(style -> style.m_178520_(0x00FF00))); // Green
                break;
            default:
                this.m_6593_(Component.m_237113_(baseName.getString())
                        .m_130938_(style -> style.m_178520_(0xFFFFFF))); // White (reset)
                break;
        }
    }

    /**
     * Replaces the whole synced orders tag, which is saved as DeliveryOrders.
     */
    public void     setDeliveryOrders(CompoundTag tag) {
        this.m_20088_().m_135381_(DELIVERY_ORDERS, tag);
    }
    public CompoundTag getDeliveryOrders() {
        return this.m_20088_().m_135370_(DELIVERY_ORDERS);
    }
    /**
     * Stores a new empty tag instead of clearing the old one, so the synced value counts as
     * changed.
     */
    public void clearDeliveryOrders() {
        this.setDeliveryOrders(new CompoundTag());
        System.out.println("[DEBUG] Cleared all delivery orders");
    }
    /**
     * Counts a stack of item Items.f_42589_ whose potion is Potions.f_43599_, or any stack whose
     * tag has a WaterAmount above 0; empty stacks never count.
     */
    private boolean isDrinkableWater(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        if (item == Items.f_42589_) {
            Potion potion = PotionUtils.m_43579_(stack);
            if (potion == Potions.f_43599_) {
                return true;
            }
        }
        CompoundTag nbt = stack.m_41784_();
        if (nbt.m_128441_("WaterAmount")) {
            int waterAmount = nbt.m_128451_("WaterAmount");
            return waterAmount > 0;
        }
        return false;
    }

    public int getPetitionLordCooldown() {
        return petitionLordCooldown;
    }

    /**
     * Negative values are stored as 0.
     */
    public void setPetitionLordCooldown(int cooldown) {
        this.petitionLordCooldown = Math.max(cooldown, 0);
    }


    /**
     * Duplicate positions are ignored.
     */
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


    /**
     * Returns the packed LordHallPos from the owner tag when it is present. Otherwise, once per
     * instance, it reads the client's local player and the current server's level for that
     * player's dimension, asks TownData for the town at this companion's m_20097_ position, stores
     * that town's hall position and sends it to the server in a SetLordhallPosPacket.
     */
    public BlockPos getLordHallPos() {
        CompoundTag tag = getOwnerTag();
        // Once the flag is set, later calls only read the tag and return null while it is still
        // missing.
        if (tag.m_128441_("LordHallPos") || testedCheckingTownLordPos) {
            return tag.m_128441_("LordHallPos") ? BlockPos.m_122022_(tag.m_128454_("LordHallPos")) : null;
        } else {
            testedCheckingTownLordPos = true;
            // Without a local player there is nothing to look up, and the flag is already set, so
            // this instance does not try again.
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ == null) return null;
            ServerLevel serverLevel = ServerLifecycleHooks.getCurrentServer().m_129880_(
                    net.minecraft.client.Minecraft.m_91087_().f_91074_.m_9236_().m_46472_()
            );
            if (serverLevel == null) return null;
            Town town = TownData.get(serverLevel).getTownAt(this.m_20097_());
            if (town == null) return null;
            if (town.getLordHallPosition() == null) return null;
            this.setLordHallPos(town.getLordHallPosition());
            ModNetworking.CHANNEL.sendToServer(new SetLordhallPosPacket(this.m_19879_(), town.getLordHallPosition()));
            System.out.println("Found no lord hall position stored");
            System.out.println("Assigning it from town's data: " + lordHallPos);
            return lordHallPos;
        }
    }


    /**
     * A null position removes the entry; either way a copy is edited and stored so the synced
     * value changes.
     */
    public void setLordHallPos(BlockPos pos) {
        CompoundTag tag = getOwnerTag().m_6426_();
        if (pos != null) {
            tag.m_128356_("LordHallPos", pos.m_121878_());
        } else {
            tag.m_128473_("LordHallPos");
        }
        setOwnerTag(tag);
    }

    /**
     * Searches only the 27-slot main inventory; empty stacks are skipped before the predicate
     * runs.
     */
    public boolean hasItem(Predicate<Item> predicate) {
        for (int i = 0; i < getInventory().m_6643_(); i++) {
            ItemStack stack = getInventory().m_8020_(i);
            if (!stack.m_41619_() && predicate.test(stack.m_41720_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the first main-inventory stack that matches into the main hand. An item already in
     * hand is first copied into the first empty slot, and with no free slot it returns false and
     * moves nothing. Example: sword in hand, slot 0 empty, axe in slot 3 → sword goes to slot 0,
     * axe to the hand, slot 3 is emptied.
     */
    public boolean equipItem(Predicate<Item> predicate) {
        SimpleContainer inv = getInventory();
        ItemStack current = m_21205_();
        if (!current.m_41619_()) {
            boolean placed = false;
            for (int i = 0; i < inv.m_6643_(); i++) {
                if (inv.m_8020_(i).m_41619_()) {
                    inv.m_6836_(i, current.m_41777_());
                    placed = true;
                    break;
                }
            }
            if (!placed) return false;
        }
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && predicate.test(stack.m_41720_())) {
                this.m_21008_(InteractionHand.MAIN_HAND, stack.m_41777_());
                inv.m_6836_(i, ItemStack.f_41583_);
                return true;
            }
        }
        return false;
    }

    public void    setLastSapling(SaplingBlock sapling) {
        this.lastSapling = sapling;
    }
    public SaplingBlock getLastSapling() {
        return lastSapling;
    }
    public void     setSaplingPlantPos(BlockPos saplingPos) {
        this.saplingPlantPos = saplingPos;
    }
    public BlockPos getSaplingPlantPos() {
        return saplingPlantPos;
    }


    public List<BlockPos> getHomeBedPositions() {
        return homeBedPositions;
    }
    /**
     * Replaces the contents while keeping the same list object, so references held elsewhere stay
     * current.
     */
    public void setHomeBedPositions(List<BlockPos> positions) {
        homeBedPositions.clear();
        homeBedPositions.addAll(positions);
    }
    public List<BlockPos> getHomeStoragePositions() {
        return homeStoragePositions;
    }
    public void setHomeStoragePositions(List<BlockPos> positions) {
        homeStoragePositions.clear();
        homeStoragePositions.addAll(positions);
    }
    public List<BlockPos> getHomeFoodStoragePositions() {
        return homeFoodStoragePositions;
    }
    /**
     * After replacing the food chests, rescans storage so chests now marked as food drop out of
     * general storage.
     */
    public void setHomeFoodStoragePositions(List<BlockPos> positions) {
        homeFoodStoragePositions.clear();
        homeFoodStoragePositions.addAll(positions);
        updateHomeStoragePositions(m_9236_());
    }
    public List<BlockPos> getHomeWaterStoragePositions() {
        return homeWaterStoragePositions;
    }
    /**
     * Same as the food setter, for water chests.
     */
    public void setHomeWaterStoragePositions(List<BlockPos> positions) {
        homeWaterStoragePositions.clear();
        homeWaterStoragePositions.addAll(positions);
        updateHomeStoragePositions(m_9236_());
    }
    /**
     * Rebuilds general storage from the chests inside the home plot. Any chest listed as food or
     * water, or a double chest with either half listed, is skipped, and a double chest is recorded
     * once at the smaller of its two positions. Nothing happens when no plot is stored.
     */
    public void updateHomeStoragePositions(Level level) {
        this.homePlot = getHomePlot();
        if (this.homePlot == null) {
            return;
        }
        this.homeStoragePositions.clear();
        // Bounds are inclusive and the minimum is cast to int; a plot from 0 to 2 on every axis
        // checks 27 positions.
        for (int x = (int) this.homePlot.f_82288_; x <= this.homePlot.f_82291_; x++) {
            for (int y = (int) this.homePlot.f_82289_; y <= this.homePlot.f_82292_; y++) {
                for (int z = (int) this.homePlot.f_82290_; z <= this.homePlot.f_82293_; z++) {
                    BlockPos chestPos = new BlockPos(x, y, z);
                    BlockState chestState = level.m_8055_(chestPos);
                    if (chestState.m_60734_() instanceof ChestBlock) {
                        BlockEntity blockEntity = level.m_7702_(chestPos);
                        if (blockEntity instanceof ChestBlockEntity chest) {
                            BlockPos checkPos = chestPos;
                            ChestType chestType = chestState.m_61143_(ChestBlock.f_51479_);
                            if (chestType != ChestType.SINGLE) {
                                // The other half lies one block away in the direction given by
                                // ChestBlock.m_51584_ for this state.
                                Direction dir = ChestBlock.m_51584_(chestState);
                                BlockPos otherPos = chestPos.m_121945_(dir);
                                BlockEntity otherBlockEntity = level.m_7702_(otherPos);
                                if (otherBlockEntity instanceof ChestBlockEntity otherChest) {
                                    if (homeFoodStoragePositions.contains(chestPos)
                                            || homeFoodStoragePositions.contains(otherPos)
                                            || homeWaterStoragePositions.contains(chestPos)
                                            || homeWaterStoragePositions.contains(otherPos)) {
                                        continue;
                                    }
                                    // The scan reaches both halves, and both pick the same smaller
                                    // position by BlockPos order, so the contains check below
                                    // keeps a single entry.
                                    checkPos = chestPos.compareTo(otherPos) < 0 ? chestPos : otherPos;
                                }
                            } else {
                                if (homeFoodStoragePositions.contains(chestPos)
                                        || homeWaterStoragePositions.contains(chestPos)) {
                                    continue;
                                }
                            }
                            if (!homeStoragePositions.contains(checkPos)) {
                                homeStoragePositions.add(checkPos);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes upper-case X, Y and Z, the format deserializeBlockPosList reads; it is not
     * interchangeable with saveBlockPosList's lower-case keys.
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
     * Clears the target first, so an empty or missing list leaves it empty.
     */
    private void deserializeBlockPosList(ListTag listTag, List<BlockPos> targetList) {
        targetList.clear();
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag posTag = listTag.m_128728_(i);
            BlockPos pos = new BlockPos(
                    posTag.m_128451_("X"),
                    posTag.m_128451_("Y"),
                    posTag.m_128451_("Z")
            );
            targetList.add(pos);
        }
    }


    /**
     * Walks every block from the floor of the plot's minimum to the ceiling of its maximum,
     * inclusive, and keeps beds whose part property is HEAD. Each bed is therefore listed once, at
     * its head block. Nothing happens without a plot or level.
     */
    public void updateHomeBedPositions(Level level) {
        homePlot = getHomePlot();
        if (homePlot == null || level == null) return;
        homeBedPositions.clear();
        BlockPos.m_121886_(
                (int) Math.floor(homePlot.f_82288_),
                (int) Math.floor(homePlot.f_82289_),
                (int) Math.floor(homePlot.f_82290_),
                (int) Math.ceil(homePlot.f_82291_),
                (int) Math.ceil(homePlot.f_82292_),
                (int) Math.ceil(homePlot.f_82293_)
        ).forEach(pos -> {
            BlockState state = level.m_8055_(pos);
            Block blockType = state.m_60734_();
            if (blockType instanceof BedBlock bedBlock && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                // m_7949_ takes a fixed copy, because the iteration reuses one changing position
                // object.
                homeBedPositions.add(pos.m_7949_());
            }
        });
    }


    /**
     * Stored by UUID so targets survive saving; the same UUID is never added twice.
     */
    public void addAttackTarget(Entity entity) {
        if (!attackTargetUUIDs.contains(entity.m_20148_())) {
            attackTargetUUIDs.add(entity.m_20148_());
        }
    }
    public void removeAttackTarget(Entity entity) {
        attackTargetUUIDs.remove(entity.m_20148_());
    }
    /**
     * Read-only view; changes go through the add, remove and clear methods.
     */
    public List<UUID> getAttackTargetUUIDs() {
        return Collections.unmodifiableList(attackTargetUUIDs);
    }
    /**
     * Keeps only targets that the server level can find and that are living entities; on the
     * client the result is always empty.
     */
    public List<LivingEntity> resolveAttackTargets() {
        List<LivingEntity> result = new ArrayList<>();
        if (m_9236_() instanceof ServerLevel serverLevel) {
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


    //CHILDREN & SPOUSE LOGIC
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

    /**
     * Refuses once currentChildren reaches maxChildren (6); the same UUID can be added more than
     * once.
     */
    public boolean addChild(UUID childUUID) {
        if (currentChildren >= maxChildren) {
            return false;
        }
        children.add(childUUID);
        currentChildren++;
        return true;
    }
    /**
     * Leaves currentChildren unchanged, so removing a child does not free space under the cap.
     */
    public void removeChild(UUID childUUID) {
        children.remove(childUUID);
    }
    public void clearChildren() {
        children.clear();
    }
    /**
     * Finds the spouse only among companions whose bounding box lies within 64 blocks of this
     * one's; one farther away or not loaded gives null.
     */
    public CompanionPlayer getSpouseEntity() {
        UUID spouseId = getSpouse();
        if (spouseId == null) return null;
        return this.m_9236_().m_6443_(CompanionPlayer.class,
                this.m_20191_().m_82400_(64),
                other -> spouseId.equals(other.m_20148_())
        ).stream().findFirst().orElse(null);
    }

/**
 * Sets BedBlock.f_49441_ to false on every listed home bed where it is true, using update flag 3,
 * whichever bed the companion actually used.
 */
public void wakeUpIfSleeping() {
    List<BlockPos> listAllHomeBeds = getHomeBedPositions();
    for (BlockPos bedPos : listAllHomeBeds) {
        BlockState selectedBedState = m_9236_().m_8055_(bedPos);
        if (selectedBedState.m_60734_() instanceof BedBlock
                && selectedBedState.m_61138_(BedBlock.f_49441_)) {
            m_9236_().m_7731_(bedPos, selectedBedState.m_61124_(BedBlock.f_49441_, false), 3);
        }
    }
}


    public int getCurrentChildren() {
        return currentChildren;
    }
    public void setCurrentChildren(int currentChildren) {
        this.currentChildren = currentChildren;
    }
    public int getMaxChildren() {
        return maxChildren;
    }
    /**
     * Growing up moves the companion to the Jobless job through setJob, which keeps DATA_JOB and
     * the job object in step.
     */
    private void onGrowUp() {
        System.out.println("I have grown up!");
        this.setJob("Jobless");
    }
    /**
     * A companion whose job is Child and that m_6162_ no longer reports as a baby becomes Jobless.
     * A baby whose job is missing or has a name other than "child" is switched to a new Child job,
     * with the name compared case-sensitively.
     */
    private void checkGrowthUpdate() {
        boolean wasBaby = this.getJob() instanceof Child;
        boolean isNowAdult = !this.m_6162_();
        if (wasBaby && isNowAdult) {
            onGrowUp();
        } else if (this.m_6162_()) {
            // Still a child - update job
            CompanionJob job = this.getJob();
            // getJob returns null when DATA_JOB names nothing AcceptedJobs knows, so a child job
            // is set before the name is read below.
            if (job == null) {
                this.activeJob = new Child();
                this.f_19804_.m_135381_(DATA_JOB, "child");
            }
            String jobName = this.getJob().getJobName();
            if (!Objects.equals(jobName, "child")) {
                this.f_19804_.m_135381_(DATA_JOB, "child");
                this.activeJob = new Child();
            }
        }
    }

    //HUNGER THIRST FEASTNG LGOIC
    public int getHunger() {
        // Reads the synced hunger value, 0 to 20 unless setHunger stored something outside that
        // range.
        return f_19804_.m_135370_(hunger);
    }
    public int getThirst() {
        return f_19804_.m_135370_(thirst);
    }
    /**
     * Clamped at 0; hunger 1 minus 3 gives 0.
     */
    public void decreaseHunger(int amount) {
        int current = getHunger();
        f_19804_.m_135381_(hunger, Math.max(0, current - amount));
    }
    public void decreaseThirst(int amount) {
        int current = getThirst();
        f_19804_.m_135381_(thirst, Math.max(0, current - amount));
    }

    /**
     * Clamped at MAX_HUNGER; 18 plus 5 gives 20.
     */
    public void increaseHunger(int amount) {
            int current = getHunger();
            f_19804_.m_135381_(hunger, Math.min(MAX_HUNGER, current + amount));
    }
    /**
     * Stores the value unclamped, unlike the increase and decrease helpers.
     */
    public void setHunger(int amount) {
        f_19804_.m_135381_(hunger, amount);
    }
    public void increaseThirst(int amount) {
        int current = getThirst();
        f_19804_.m_135381_(thirst, Math.min(MAX_THIRST, current + amount));
    }

    public SimpleContainer getFoodInventory() {
        return foodInventory;
    }
    public SimpleContainer getWaterInventory() {
        return waterInventory;
    }


    //    SKILLS LOGIC
    public int getSkillDelivery() {
        return f_19804_.m_135370_(skill_deliveryman);
    }
    public int getSkillCropfarmer() {
        return f_19804_.m_135370_(skill_cropfarmer);
    }
    public int getSkillLumberjack() {
        return f_19804_.m_135370_(skill_lumberjack);
    }
    /**
     * Capped at 10 with no lower bound; the cropfarmer and lumberjack setters below use the same
     * rule.
     */
    public void setSkillDelivery(int amount) {
        f_19804_.m_135381_(skill_deliveryman, Math.min(10, amount));
    }
    public void setSkillCropfarmer(int amount) {
        f_19804_.m_135381_(skill_cropfarmer, Math.min(10, amount));
    }
    public void setSkillLumberjack(int amount) {
        f_19804_.m_135381_(skill_lumberjack, Math.min(10, amount));
    }
    public int getSkill_archery() {
        return f_19804_.m_135370_(skill_archery);
    }
    /**
     * Capped at 300 with no lower bound, like the other combat and trade skills below.
     */
    public void setSkill_archery(int amount) {
        f_19804_.m_135381_(skill_archery, Math.min(300, amount));
    }
    public int getSkill_crossbow() {
        return f_19804_.m_135370_(skill_crossbow);
    }
    public void setSkill_crossbow(int amount) {
        f_19804_.m_135381_(skill_crossbow, Math.min(300, amount));
    }
    public int getSkill_riding() {
        return f_19804_.m_135370_(skill_riding);
    }
    public void setSkill_riding(int amount) {
        f_19804_.m_135381_(skill_riding, Math.min(300, amount));
    }
    public int getSkill_lancing() {
        return f_19804_.m_135370_(skill_lancing);
    }
    public void setSkill_lancing(int amount) {
        f_19804_.m_135381_(skill_lancing, Math.min(300, amount));
    }
    public int getSkill_bard() {
        return f_19804_.m_135370_(skill_bard);
    }
    public void setSkill_bard(int amount) {
        f_19804_.m_135381_(skill_bard, Math.min(300, amount));
    }
    public int getSkill_chef() {
        return f_19804_.m_135370_(skill_chef);
    }
    public void setSkill_chef(int amount) {
        f_19804_.m_135381_(skill_chef, Math.min(300, amount));
    }
    public int getSkillMining() {
        return f_19804_.m_135370_(skill_mining);
    }
    public void setSkillMining(int amount) {
        f_19804_.m_135381_(skill_mining, Math.min(300, amount));
    }
    public int getSkillDigging() {
        return f_19804_.m_135370_(skill_digging);
    }
    public void setSkillDigging(int amount) {
        f_19804_.m_135381_(skill_digging, Math.min(300, amount));
    }
    public int getSkillRepair() {
        return f_19804_.m_135370_(skill_repair);
    }
    public void setSkillRepair(int amount) {
        f_19804_.m_135381_(skill_repair, Math.min(300, amount));
    }
    public boolean get_isFeasting() {
        return f_19804_.m_135370_(isFeasting);
    }
    public void set_isFeasting(boolean value) {
        f_19804_.m_135381_(isFeasting, value);
    }


    //Combat Manager
    public boolean setUnitTypeFromString(String typeName) {
        // Upper-cases with the default locale and returns false when no UnitType has that name; a
        // null name throws NullPointerException instead of returning false.
        try {
            setUnitType(CombatMenuManager.UnitType.valueOf(typeName.toUpperCase()));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    /**
     * Indexes values() with the synced ordinal, so it relies on the ordinal being in range.
     */
    public Soldier_State getCurrentState() {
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
        return f_19804_.m_135370_(allowedToFire);
    }
    public void setAllowedToFire(boolean value) {
        f_19804_.m_135381_(allowedToFire, value);
    }
    public boolean isAllowFriendlyFire() {
        return f_19804_.m_135370_(allowFriendlyFire);
    }
    public void setAllowFriendlyFire(boolean value) {
        f_19804_.m_135381_(allowFriendlyFire, value);
    }
    public boolean isAllowedToReact() {
        return f_19804_.m_135370_(mayReactToEnv);
    }
    public void setAllowedToReact(boolean value) {
        f_19804_.m_135381_(mayReactToEnv, value);
    }
    public boolean isAllowedToFight() {
        return f_19804_.m_135370_(allowedToFight);
    }
    public void setAllowedToFight(boolean value) {
        f_19804_.m_135381_(allowedToFight, value);
    }
    public void setAttackMode(CompanionAttackWhitelist.AttackMode mode) {
        f_19804_.m_135381_(DATA_ATTACK_MODE, mode.ordinal());
    }
    /**
     * Clamps the synced ordinal first, so a value above the last mode gives the last one and a
     * negative value gives the first.
     */
    public CompanionAttackWhitelist.AttackMode getAttackMode() {
        int ord = f_19804_.m_135370_(DATA_ATTACK_MODE);
        ord = Mth.m_14045_(ord, 0, CompanionAttackWhitelist.AttackMode.values().length - 1);
        return CompanionAttackWhitelist.AttackMode.values()[ord];
    }
    /**
     * Appends the type's registry id to a copy of the list under TAG_KEY and stores the copy.
     * Duplicates are not checked, and a type with no id changes nothing.
     */
    public void addToWhitelist(EntityType<?> type) {
        CompoundTag root = f_19804_.m_135370_(DATA_WHITELIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, Tag.TAG_STRING);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id != null) {
            list.add(StringTag.m_129297_(id.toString()));
            root.m_128365_(TAG_KEY, list);
            f_19804_.m_135381_(DATA_WHITELIST_NBT, root);
        }
    }

    /**
     * Keeps every entry that differs from the type's id and stores the filtered copy; an
     * unregistered type compares against an empty string, which removes any empty entries.
     */
    public void removeFromWhitelist(EntityType<?> type) {
        CompoundTag root = f_19804_.m_135370_(DATA_WHITELIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, Tag.TAG_STRING);
        ListTag filtered = new ListTag();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        for (Tag t : list) {
            if (!((StringTag) t).m_7916_().equals(target)) {
                filtered.add(t);
            }
        }
        root.m_128365_(TAG_KEY, filtered);
        f_19804_.m_135381_(DATA_WHITELIST_NBT, root);
    }

    /**
     * Only reads, so no copy is made; an unregistered type is looked up as an empty string.
     */
    public boolean isInWhitelist(EntityType<?> type) {
        CompoundTag root = f_19804_.m_135370_(DATA_WHITELIST_NBT);
        ListTag list = root.m_128437_(TAG_KEY, Tag.TAG_STRING);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        return list.stream()
                .map(Tag::m_7916_)
                .anyMatch(s -> s.equals(target));
    }

    /**
     * Same as addToWhitelist, for the blacklist tag.
     */
    public void addToBlacklist(EntityType<?> type) {
        CompoundTag root = f_19804_.m_135370_(DATA_BLACKLIST_NBT).m_6426_();
        ListTag  list = root.m_128437_(TAG_KEY, Tag.TAG_STRING);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id != null) {
            list.add(StringTag.m_129297_(id.toString()));
            root.m_128365_(TAG_KEY, list);
            f_19804_.m_135381_(DATA_BLACKLIST_NBT, root);
        }
    }
    /**
     * Same filtering as removeFromWhitelist, for the blacklist.
     */
    public void removeFromBlacklist(EntityType<?> type) {
        CompoundTag root = f_19804_.m_135370_(DATA_BLACKLIST_NBT).m_6426_();
        ListTag list = root.m_128437_(TAG_KEY, Tag.TAG_STRING);
        ListTag filtered = new ListTag();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";

        for (Tag t : list) {
            if (!((StringTag) t).m_7916_().equals(target)) {
                filtered.add(t);
            }
        }
        root.m_128365_(TAG_KEY, filtered);
        f_19804_.m_135381_(DATA_BLACKLIST_NBT, root);
    }

    /**
     * Same lookup as isInWhitelist, for the blacklist.
     */
    public boolean isInBlacklist(EntityType<?> type) {
        CompoundTag root = f_19804_.m_135370_(DATA_BLACKLIST_NBT);
        ListTag list = root.m_128437_(TAG_KEY, Tag.TAG_STRING);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String target = id != null ? id.toString() : "";
        return list.stream()
                .map(Tag::m_7916_)
                .anyMatch(s -> s.equals(target));
    }

    public boolean isNoble() {
        return f_19804_.m_135370_(isNoble);
    }
    public void setNoble(boolean value) {
        f_19804_.m_135381_(isNoble, value);
    }

    //INVENTORY LGOIC
    @Override
    protected void m_7472_(@NotNull DamageSource damageSource, int lootingMultiplier, boolean recentlyHit) {
        // After the base drops, spills every non-empty stack from all six containers with
        // m_19983_; the containers themselves are not emptied here.
        super.m_7472_(damageSource, lootingMultiplier, recentlyHit);
        dropInventoryContents(inventory);
        dropInventoryContents(OrderInventory);
        dropInventoryContents(HandInventory);
        dropInventoryContents(ArmorInventory);
        dropInventoryContents(foodInventory);
        dropInventoryContents(waterInventory);
    }

    private void dropInventoryContents(SimpleContainer container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                this.m_19983_(stack);
            }
        }
    }

    /**
     * Takes up to amount from the main inventory, slot by slot. It returns true once the total is
     * reached and false when fewer are held, in which case whatever was found has still been
     * removed. Example: asking for 10 with 6 in slot 2 and 8 in slot 5 removes 6, then 4, and
     * returns true.
     */
    public boolean removeItemFromInventory(Item itemToRemove, int amount) {
        int itemsRemoved = 0;
        for (int i = 0; i < this.getInventory().m_6643_(); i++) {
            ItemStack stackInSlot = this.getInventory().m_8020_(i);
            if (stackInSlot.m_41720_().equals(itemToRemove)) {
                int toRemoveFromThisStack = Math.min(amount - itemsRemoved, stackInSlot.m_41613_());
                this.getInventory().m_7407_(i, toRemoveFromThisStack);
                itemsRemoved += toRemoveFromThisStack;
                if (itemsRemoved >= amount) {
                    this.getInventory().m_6596_();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Sums stack counts for the exact item across the main inventory, ignoring tags.
     */
    public int getCompanionItemCount(Item item) {
        int count = 0;
        for (int slot = 0; slot < this.getInventory().m_6643_(); slot++) {
            ItemStack stack = this.getInventory().m_8020_(slot);
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Counts stacks of the same item only when both have equal tags or neither has a tag; a tagged
     * and an untagged stack never match.
     */
    public int getCompanionItemCountFromSameNBT(ItemStack stackToCount) {
        int count = 0;
        for (int slot = 0; slot < this.getInventory().m_6643_(); slot++) {
            ItemStack stack = this.getInventory().m_8020_(slot);
            if (stack.m_41720_() == stackToCount.m_41720_()) {
                if (stackToCount.m_41782_() && stack.m_41782_()) {
                    if (stack.m_41783_().equals(stackToCount.m_41783_())) {
                        count += stack.m_41613_();
                    }
                } else if (!stackToCount.m_41782_() && !stack.m_41782_()) {
                    count += stack.m_41613_();
                }
            }
        }
        return count;
    }

    /**
     * "child" maps straight to a new Child; any other name goes through AcceptedJobs' lower-case
     * lookup and may give null.
     */
    private CompanionJob createJobByName(String jobName) {
        if (Objects.equals(jobName, "child")) {
            return new Child();
        }
        CompanionJob activeJob = AcceptedJobs.getJobByLCaseName(jobName);
        return activeJob;
    }

    /**
     * Spawns the stack at the companion's position, with 40 passed to m_32010_. When thrown it
     * adds a random push of 0 to 0.05 on X and Z and 0.2 to 0.25 upward. An empty stack gives null
     * and spawns nothing.
     */
    public ItemEntity drop(ItemStack pStack, boolean pThrow) {
        if (pStack.m_41619_()) {
            return null;
        } else {
            ItemEntity itementity = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), pStack);
            itementity.m_32010_(40);
            if (pThrow) {
                itementity.m_20256_(itementity.m_20184_().m_82520_(this.f_19796_.m_188501_() * 0.05F, this.f_19796_.m_188501_() * 0.05F + 0.2F, this.f_19796_.m_188501_() * 0.05F));
            }

            this.m_9236_().m_7967_(itementity);
            return itementity;
        }
    }

    /**
     * Writes lower-case x, y and z for the lists inside HOME_DATA, read back by loadBlockPosList.
     */
    private ListTag saveBlockPosList(List<BlockPos> list) {
        ListTag listTag = new ListTag();
        for (BlockPos pos : list) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("x", pos.m_123341_());
            tag.m_128405_("y", pos.m_123342_());
            tag.m_128405_("z", pos.m_123343_());
            listTag.add(tag);
        }
        return listTag;
    }
    /**
     * Missing keys read as 0, so a malformed entry turns into the origin instead of being skipped.
     */
    private List<BlockPos> loadBlockPosList(ListTag listTag) {
        List<BlockPos> list = new ArrayList<>();
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag tag = listTag.m_128728_(i);
            list.add(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")));
        }
        return list;
    }

    /**
     * Chooses a look target within radius in priority order: an attacker of a nearby entity, a VIP
     * within 4 blocks that is neither the current nor the last target, a moving VIP, the
     * still-valid locked target, and finally the nearest VIP. Players and companions count as
     * VIPs.
     */
    private LivingEntity resolveLookTarget(Mob mob, double radius) {
        Level level = mob.m_9236_();
        long now = level.m_46467_();
        // 1. Scan nearby entities first
        AABB searchBox = mob.m_20191_().m_82400_(radius);
        List<LivingEntity> nearbyLiving = level.m_6443_(
                LivingEntity.class,
                searchBox,
                e -> e != mob && e.m_6084_()
        );
        // 2. Check for recent attackers
        Predicate<LivingEntity> isVip = e ->
                e instanceof Player ||
                        e instanceof CompanionPlayer;
        // Keeps the attacker whose gap, now minus m_21213_, is the largest one above 0 and below
        // 1200; with gaps of 100 and 400, the 400 one wins.
        long mostRecentHit = 0;
        LivingEntity bestAttacker = null;
        for (LivingEntity entity : nearbyLiving) {
            LivingEntity attacker = entity.m_21188_();
            if (attacker == null || !attacker.m_6084_()) continue;
            long timeSinceHit = now - entity.m_21213_();
            if (timeSinceHit < 60 * 20 && timeSinceHit > mostRecentHit) {
                mostRecentHit = timeSinceHit;
                bestAttacker = attacker;
            }
        }
        if (bestAttacker != null) {
            return lock(bestAttacker, now);
        }
        // 3. Very close VIP interruption
        LivingEntity closeVip = nearbyLiving.stream()
                .filter(isVip)
                .filter(e -> e.m_20280_(mob) <= CLOSE_APPROACH_DIST_SQ)
                .filter(e -> e != currentLookTarget && e != lastLookTarget)
                .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                .orElse(null);
        // A VIP coming this close takes over even during an active lock.
        if (closeVip != null) {
            return lock(closeVip, now);
        }
        // 4. Moving VIP interruption
        LivingEntity movingVip = nearbyLiving.stream()
                .filter(isVip)
                .filter(e -> e.m_20184_().m_165925_() > 0.01)
                .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                .orElse(null);
        // A moving VIP other than the current target takes over at once, and the lock timer
        // restarts.
        if (movingVip != null && movingVip != currentLookTarget) {
            return lock(movingVip, now);
        }
        // A moving VIP who is already the current target keeps it without renewing the lock time.
        if (movingVip != null) {
            return currentLookTarget;
        }
        // 5. Maintain lock
        if (now < lookTargetLockedUntil && isTargetStillValid(currentLookTarget)) {
            // The lock holds while game time is before lookTargetLockedUntil and the target is
            // alive and not removed.
            return currentLookTarget;
        }
        // 6. Fallback: nearest VIP
        LivingEntity closest = nearbyLiving.stream()
                .filter(isVip)
                .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                .orElse(null);
        // With no VIP in range this locks null, so nothing is looked at and the next call starts
        // fresh.
        return lock(closest, now);
    }

    /**
     * Shifts the current target into lastLookTarget and holds the new one for MIN_LOOK_TICKS.
     */
    private LivingEntity lock(LivingEntity target, long now) {
        lastLookTarget = currentLookTarget;
        currentLookTarget = target;
        lookTargetLockedUntil = now + MIN_LOOK_TICKS;
        return target;
    }

    private boolean isTargetStillValid(LivingEntity target) {
        return target != null
                && target.m_6084_()
                && !target.m_213877_();
    }

    /**
     * Dot product of the other's look vector with the unit vector from it to the mob; above 0.5
     * means it faces within about 60 degrees of the mob.
     */
    private boolean isFacingUs(LivingEntity other, Mob mob) {
        Vec3 toMob = mob.m_20182_().m_82546_(other.m_20182_()).m_82541_();
        Vec3 otherForward = other.m_20154_();
        return otherForward.m_82526_(toMob) > 0.5;
    }

    /**
     * Armor slots use the material's own sound from m_40401_; any other slot falls back to
     * SoundEvents.f_12019_.
     */
    private SoundEvent getEquipSound(ArmorItem armorItem) {
        EquipmentSlot slot = armorItem.m_40402_();
        return switch (slot) {
            case HEAD, CHEST, LEGS, FEET -> armorItem.m_40401_().m_7344_();
            default -> SoundEvents.f_12019_;
        };
    }

    /**
     * Each worn armor piece loses max(1, round(amount × multiplier)) durability. The multiplier is
     * 0.5 − 0.25·√(skill/100) up to skill 100, then falls in a straight line to 0.10 at skill 275.
     * Examples: skill 0 gives 0.5, 25 gives 0.375, 100 gives 0.25, 187.5 gives 0.175. At skill 25,
     * 10 damage costs round(3.75) = 4 per piece.
     */
    public static void applyArmorDurabilityDamage(CompanionPlayer companion, DamageSource source, float amount) {
        int repairSkill = companion.getSkillRepair();
        double multiplier;
        if (repairSkill <= 100) {
            // skill 0..100 mapped to t; multiplier falls from 0.5 to 0.25
            double t = repairSkill / 100.0;
            multiplier = 0.5 - 0.25 * Math.pow(t, 0.5);
        } else {
            // repairSkill > 100: linearly reduce to 0.10 at 275
            double t = (repairSkill - 100.0) / (275.0 - 100.0);
            multiplier = 0.25 - 0.15 * t;
        }
        // The minimum of 1 means even tiny hits wear armor; above skill 275 the multiplier keeps
        // falling, reaching about 0.079 at 300.
        int durabilityDamage = Math.max(1, (int)Math.round(amount * multiplier));
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            ItemStack armor = companion.m_6844_(slot);
            if (!armor.m_41619_() && armor.m_41763_()) {
                armor.m_41622_(durabilityDamage, companion, s -> companion.m_21166_(slot));
                // Every piece that takes wear gets its own roll for a repair skill gain, so four
                // worn pieces mean four rolls.
                companion.rollDiceIncreaseSkillRepair(companion);
            }
        }
    }

    /**
     * Same multiplier and minimum as applyArmorDurabilityDamage for one item; empty or
     * undamageable items are skipped without a skill roll.
     */
    public static void applyItemDurabilityDamage(CompanionPlayer companion, ItemStack item, EquipmentSlot slot, float amount) {
        if (item.m_41619_() || !item.m_41763_()) return;
        int repairSkill = companion.getSkillRepair();
        double multiplier;
        if (repairSkill <= 100) {
            double t = repairSkill / 100.0;
            multiplier = 0.5 - 0.25 * Math.pow(t, 0.5);
        } else {
            double t = (repairSkill - 100.0) / (275.0 - 100.0);
            multiplier = 0.25 - 0.15 * t;
        }
        int durabilityDamage = Math.max(1, (int)Math.round(amount * multiplier));
        item.m_41622_(durabilityDamage, companion, s -> companion.m_21166_(slot));
        companion.rollDiceIncreaseSkillRepair(companion);
    }

    /**
     * Chance of +1 repair skill is 20 percent below 100, 10 percent below 200 and 1 percent from
     * 200 on; setSkillRepair caps the result at 300.
     */
    private void rollDiceIncreaseSkillRepair(CompanionPlayer companion) {
        int skill = companion.getSkillRepair();
        double chance = (skill < 100) ? 0.20 : (skill < 200) ? 0.10 : 0.01;

        if (Math.random() < chance) {
            companion.setSkillRepair(skill + 1);
        }
    }

    /**
     * Position whose break progress clearMiningVisuals clears.
     */
    public BlockPos currentlyBreaking = null;

    /**
     * On the server, sends a progress of -1 for currentlyBreaking under this entity's id; the
     * field itself is not reset.
     */
    public void clearMiningVisuals() {
        if (!(m_9236_() instanceof ServerLevel)) return;
        if (currentlyBreaking != null) {
            m_9236_().m_6801_(m_19879_(), currentlyBreaking, -1);
        }
    }

    /**
     * Works only while the player sneaks. Items.f_42740_ goes into an empty offhand with a sound
     * and, for soldiers, an update through CompanionInventoryMenu.updateSoldierType; a bow,
     * crossbow or sword goes into an empty main hand. Occupied slots and other items return PASS,
     * so m_6071_ carries on.
     */
    private InteractionResult tryEquipWeaponFromPlayer(Player player, ItemStack heldItem) {
        if(player.m_6144_() == false) {
            return InteractionResult.PASS;// Only equip while the player is sneaking
        }
        if(heldItem.m_150930_(Items.f_42740_)){
            if(this.m_21206_().m_41619_() == false) {
                return InteractionResult.PASS;
            }
            this.m_8061_(EquipmentSlot.OFFHAND, heldItem.m_41777_());
            if (!player.m_150110_().f_35937_) heldItem.m_41774_(1);
            this.m_5496_(SoundEvents.f_12346_, 1.0F, 1.0F);
            if(this.getJob().getJobName().equalsIgnoreCase("soldier")) {CompanionInventoryMenu.updateSoldierType(this);}
            return InteractionResult.CONSUME;
        } else if(!(heldItem.m_41720_() instanceof BowItem) && !(heldItem.m_41720_() instanceof CrossbowItem) && !(heldItem.m_41720_() instanceof SwordItem)){
            return InteractionResult.PASS;
        } else if(this.m_21205_().m_41619_() == false) {
            return InteractionResult.PASS;
        }
        this.m_8061_(EquipmentSlot.MAINHAND, heldItem.m_41777_());
        if (!player.m_150110_().f_35937_) heldItem.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /**
     * Synced as an ordinal and saved by name; GohomeFetchFoodOrWater skips supply trips for
     * soldiers that are MOBILIZED or BATTLE_READY.
     */
    public enum Soldier_State {
        DEFAULT,
        NOCTURNAL,
        MOBILIZED,
        BATTLE_READY
    }

    /**
     * Answers false whatever the distance to the nearest player.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * True only when no slot of the main inventory is empty; slots with partial stacks count as
     * used.
     */
    public boolean isInventoryFull() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    /**
     * Turns a box into inclusive block corners: the floor of each minimum and the ceiling of each
     * maximum minus 1. A box from 0 to 5 gives 0 and 4, and one from 0.5 to 5.5 gives 0 and 5.
     */
    public static BlockPos[] getDiagonalCorners(AABB area) {
        BlockPos start = BlockPos.m_274561_(Math.floor(area.f_82288_), Math.floor(area.f_82289_), Math.floor(area.f_82290_));
        BlockPos end = BlockPos.m_274561_(Math.ceil(area.f_82291_ - 1), Math.ceil(area.f_82292_ - 1), Math.ceil(area.f_82293_ - 1));
        return new BlockPos[]{start, end};
    }

    /**
     * Delegates to getBreedOffspring, which ignores the partner.
     */
    @Nullable
    @Override
    public AgeableMob m_142606_(@NotNull ServerLevel level, @NotNull AgeableMob mob) {
        return getBreedOffspring(level, mob);
    }
}
