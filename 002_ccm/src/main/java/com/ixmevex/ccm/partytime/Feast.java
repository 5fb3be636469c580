/*
 * Runs one scheduled feast over in-game days, from a launch countdown through a running phase to
 * its end, and saves that state to NBT and loads it back. The owner calls tick every server tick
 * and says whether a new day has begun. Each new day lowers daysToLaunch until startFeast runs,
 * then lowers feastDuration until endFeast sets the ended flag. When the feast starts, companion
 * players listed in participantsPositions, plus the bard, are marked as feasting and given a
 * GoFeastingAction toward their assigned spot; setFeastEnded undoes this. If a tournament came
 * first, one merchant spawn is attempted near the lord player; the flags buffsApplied and
 * rewardSpawned keep those steps to a single run, and both are saved.
 */
package com.ixmevex.ccm.partytime;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoFeastingAction;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

public class Feast {
    int ticksRemaining = 6000;
    /**
     * Counts running ticks since the last debug report: it climbs to 200, then goes back to 0.
     */
    int ticksPassed = 0;
    boolean nobleOnly = false;
    /**
     * Days left before the feast starts; only a new-day tick lowers it, and at zero or below the
     * next tick starts the feast.
     */
    int daysToLaunch = 0;
    /**
     * Days left of a running feast; it is only lowered after the feast has started, and reaching
     * zero on a new day ends the feast.
     */
    int feastDuration = 1;
    boolean doneForTheDay = false;

    boolean feastStarted = false;
    boolean feastEnded = false;

    /**
     * Stays -1 until startFeast sets it to 0; after that it goes up once for each day the feast
     * runs.
     */
    private long currentDay = -1L;

    /**
     * Identifies the player near whom spawnRewardMerchant places the merchant; only setLordUUID or
     * loadFromNBT sets it.
     */
    private UUID lordUUID;

    UUID bardUUID;
    String bardName;
    UUID chefUUID;
    String chefName;

    public boolean wasTournamentBefore = false;

    /**
     * One-shot guards that are saved to NBT, so a reload does not apply buffs or spawn the
     * merchant again.
     */
    private boolean buffsApplied = false;
    private boolean rewardSpawned = false;

    private BlockPos feastLocation;
    /**
     * Keys decide who counts as a participant, and values are each companion's feasting target;
     * the map is final and only has its contents replaced.
     */
    private final Map<UUID, BlockPos> participantsPositions = new HashMap<>();

    /**
     * Launch delay and duration start at 0 and 1 days, so unless the setters run before the first
     * tick, the feast starts on that first tick.
     */
    public Feast(boolean nobleOnly, UUID bardUUID, String bardName, UUID chefUUID, String chefName, boolean wasTournamentBefore) {
        this.nobleOnly = nobleOnly;
        this.bardUUID = bardUUID;
        this.bardName = bardName;
        this.chefUUID = chefUUID;
        this.chefName = chefName;
        this.wasTournamentBefore = wasTournamentBefore;
    }

    public void setDaysToLaunch(int days) {
        this.daysToLaunch = days;
    }

    public void setFeastDuration(int days) {
        this.feastDuration = days;
    }

    public void setFeastLocation(BlockPos pos) {
        this.feastLocation = pos;
    }

    public BlockPos getFeastLocation() {
        return feastLocation;
    }

    /**
     * Copies the entries into this object's own map, so later changes to the caller's map have no
     * effect here.
     */
    public void setParticipantsPositions(Map<UUID, BlockPos> positions) {
        this.participantsPositions.clear();
        this.participantsPositions.putAll(positions);
        System.out.println("set all participantsPositions: " + participantsPositions);
    }

    /**
     * host may be null, as it is when tick starts the feast, and then the chef announcement is
     * skipped. rewardSpawned is cleared here, so starting again allows one more merchant spawn.
     */
    public void startFeast(ServerLevel level, ServerPlayer host) {
        rewardSpawned = false;
        feastStarted = true;

        System.out.println("Feast started at location!");

        playMusicIfBardSelected(level);
        announceDishesIfChefSelected(host);
        applyTownBuffs(level);

        setParticipantsFeasting(level, host);

        feastStarted = true;

        currentDay = 0L; // Start at Day 0
    }

    /**
     * The order matters: the launch countdown runs first, the start returns early, and only ticks
     * after the start count toward the feast's days. For example, with daysToLaunch 2 and
     * feastDuration 1, the first new day sets daysToLaunch to 1, the second sets it to 0 and
     * starts the feast, and the third drops the duration to 0 and ends it.
     */
    public void tick(ServerLevel level, boolean isNewDay) {
        if (feastEnded) {
             return;
        }
        if (isNewDay && daysToLaunch > 0) {
            daysToLaunch--;
            System.out.println("Feast launches in " + daysToLaunch + " days.");
        }

        // Returning here keeps the day rollover that launched the feast from also using up one day
        // of its duration.
        if (!feastStarted && daysToLaunch <= 0) {
            startFeast(level, null);
            return;
        }
        if (!feastStarted) {
             return;
        }

        ticksPassed++;
        // This is reached every 200 ticks, but spawnRewardMerchant sets rewardSpawned before it
        // looks for the lord, so only the first call does anything.
        if (ticksPassed >= 200 && wasTournamentBefore) {
            spawnRewardMerchant(level, null);
        }
        if (ticksPassed >= 200) {
            // Periodic debug output of the feast's tick counters
            int totalTicks = 24000;
            int totalFeastTicks = feastDuration * totalTicks;
            // The level-time terms cancel out, leaving ticksPassed + daysToLaunch * 24000. After
            // the start daysToLaunch is 0, so this is 200; with feastDuration 2 the report shows
            // 48000 - 200 = 47800 ticks left.
            long ticksRemaining = totalFeastTicks - (level.m_46467_() - ((level.m_46467_() - (ticksPassed + (daysToLaunch * 24000)))));
            long ticksPassedd = level.m_46467_() - ((level.m_46467_() - (ticksPassed + (daysToLaunch * 24000))));


            System.out.println("Feast Debug: Ticks left: " + (totalFeastTicks - ticksPassedd) + " | Ticks passed: " + ticksPassedd);
            ticksPassed = 0;
        }

        // currentDay and feastDuration move together, so their sum stays the same while the feast
        // runs.
        if (isNewDay && feastDuration > 0) {
            currentDay++;
            feastDuration--;
            System.out.println("Feast will last for " + feastDuration + " more days.");
        }

        if (isNewDay && feastDuration <= 0) {
            endFeast(level);
            return;
        }
    }

    /**
     * Only sets the flag; the companions' feasting state is reset separately, through
     * setFeastEnded.
     */
    private void endFeast(ServerLevel level) {
        if (feastEnded) return; // Already ended, stop.

        feastEnded = true;
        System.out.println("Feast has ended.");
    }

    /**
     * Does nothing when no town is found at feastLocation. Companions with no job are skipped
     * entirely. A "paege" companion is flagged but keeps its goals. Any other companion that has
     * no GoFeastingAction yet loses all its goals and gets one aimed at its position from
     * participantsPositions; that position is null for a bard who is not in the map.
     */
    private void setParticipantsFeasting(ServerLevel level, ServerPlayer host) {
        Town town = TownData.get(level).getTownAt(feastLocation);
        if (town == null) return;

        Predicate<LivingEntity> filter = e -> {
            if (e instanceof CompanionPlayer companionPlayer) {
                return
                        participantsPositions.containsKey(companionPlayer.m_20148_()) ||
                        companionPlayer.m_20148_().equals(bardUUID);
            }
            return false;
        };

        List<? extends Entity> participants = level.m_143280_(EntityTypeRegistry.COMPANION_PLAYER.get(), filter);

        for (Entity entity : participants) {
            if (entity instanceof CompanionPlayer companion) {
                if (companion.getJob() == null) continue;

                if (companion.getJob().getJobName().equals("paege")) {
                    companion.set_isFeasting(true);
                    continue;
                }

                companion.set_isFeasting(true);
                BlockPos assignedPos = participantsPositions.get(companion.m_20148_());

                // A companion that already has a feasting goal keeps its current goals, so calling
                // this again does not reset its target.
                boolean hasAction = MobTickManager.contains(companion, goal -> goal instanceof GoFeastingAction);

                if (!hasAction) {
                    MobTickManager.getGoals(companion).clear();

                    // Create new feasting goal
                    GoFeastingAction newGoal = new GoFeastingAction(companion, assignedPos, 1);

                    // Add new goal
                    MobTickManager.getGoals(companion).add(newGoal);

                    System.out.println("Companion " + companion.m_7755_().getString() + " is now set to feasting.");
                    System.out.println("Their target pos: " + newGoal.getTargetPos());
                }

            }
        }
    }


    /**
     * Public counterpart to the start logic, using the same participant filter. A "chef" companion
     * is unflagged but keeps its goals; every other participant also has all its goals cleared. It
     * does nothing when feastLocation is null.
     */
    public void setFeastEnded(ServerLevel level) {
        if (feastLocation == null) return;

        Predicate<LivingEntity> filter = e -> {
            if (e instanceof CompanionPlayer companionPlayer) {
                return
                        participantsPositions.containsKey(companionPlayer.m_20148_()) || companionPlayer.m_20148_().equals(bardUUID);
            }
            return false;
        };
        List<? extends LivingEntity> participants = level.m_143280_(EntityTypeRegistry.COMPANION_PLAYER.get(), filter);

        for (LivingEntity entity : participants) {
            if (entity instanceof CompanionPlayer companion) {
                if (companion.getJob() != null && companion.getJob().getJobName().equals("chef")) {
                    companion.set_isFeasting(false);
                    continue;
                }
                companion.set_isFeasting(false);
                MobTickManager.clearGoals(companion);
                System.out.println("Companion " + companion.m_7755_().getString() + " is no longer feasting.");
            }
        }
    }

    private void playMusicIfBardSelected(ServerLevel level) {
        if (bardUUID != null) {
            System.out.println("Bard " + bardName + " begins to play music!");
        }
    }

    /**
     * Sends the chat line only to a given host, so feasts started from tick send nothing.
     */
    private void announceDishesIfChefSelected(ServerPlayer host) {
        if (chefUUID != null && host != null) {
            host.m_5661_(Component.m_237113_("Paege " + chefName + " presents the feast dishes!"), false);
        }
    }

    /**
     * The flag is set before the log line, so this runs once per saved feast.
     */
    private void applyTownBuffs(ServerLevel level) {
        if (buffsApplied) return;
        buffsApplied = true;

        System.out.println("Applying Hero of the Village + Regeneration to all feast attendees!");
    }

    /**
     * Makes up to 30 tries at random X/Z offsets from -8 to 8 around the lord: nextInt(17) returns
     * 0 to 16, and subtracting 8 gives -8 to 8. Each try takes the top position from the
     * heightmap. The try is skipped unless both that block and the one above pass the check. The
     * merchant is placed at the block's center with a random yaw and added only if the level's
     * placement check accepts it; otherwise it is discarded. If the entity cannot be created, the
     * method stops at once.
     */
    private void spawnRewardMerchant(ServerLevel level, ServerPlayer host) {
        if (rewardSpawned) {
             return;
        }
        rewardSpawned = true;

        System.out.println("New recruits have arrived at the Lord's Hall!");

        Player lord = level.m_7654_().m_6846_().m_11259_(this.lordUUID);
        if (lord == null) {
            System.err.println("Lord player not found!");
            return;
        }

        Random random = new Random();
        int maxAttempts = 30;
        int radius = 8; // Blocks around the lord

        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            // Pick random XZ around the lord
            int offsetX = random.nextInt(radius * 2 + 1) - radius;
            int offsetZ = random.nextInt(radius * 2 + 1) - radius;

            int spawnX = lord.m_146903_() + offsetX;
            int spawnZ = lord.m_146907_() + offsetZ;

            // Find the first free Y above the ground
            BlockPos groundPos = new BlockPos(spawnX, 0, spawnZ);
            groundPos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, groundPos);

            // Make sure there's air above ground
            BlockPos spawnPos = groundPos;
            if (!level.m_8055_(spawnPos).m_60795_() || !level.m_8055_(spawnPos.m_7494_()).m_60795_()) {
                continue; // Not free, try again
            }

            CraftyMerchantEntity trader = EntityTypeRegistry.CRAFTY_MERCHANT.get().m_20615_(level);
            if (trader == null) return;

            trader.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, random.nextFloat() * 360F, 0F);

            if (level.m_45786_(trader)) {
                level.m_7967_(trader);
                return; // Successfully spawned!
            } else {
                trader.m_146870_();
            }
        }

        System.err.println("Failed to find a safe spawn location for reward merchant.");
    }

    /**
     * Walks the item registry and returns a single-item stack of the first spawn egg whose type,
     * read with a null tag, equals entityType; if none matches it returns the fallback constant.
     */
    private ItemStack getSpawnEgg(EntityType<?> entityType) {
        return ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item instanceof ForgeSpawnEggItem)
                .map(item -> (ForgeSpawnEggItem) item)
                .filter(spawnEgg -> spawnEgg.m_43228_(null) == entityType)
                .findFirst()
                .map(item -> new ItemStack(item, 1))
                .orElse(ItemStack.f_41583_);
    }

    /**
     * Optional values are written only when they are not null, and each name is written with its
     * UUID. Participants are stored as a list of compounds, each holding a UUID and a Position.
     */
    public CompoundTag saveToNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128405_("DaysToLaunch", daysToLaunch);
        nbt.m_128405_("FeastDuration", feastDuration);
        nbt.m_128379_("NobleOnly", nobleOnly);
        nbt.m_128379_("FeastStarted", feastStarted);
        nbt.m_128379_("FeastEnded", feastEnded);
        nbt.m_128379_("WasTournamentBefore", wasTournamentBefore);
        nbt.m_128379_("BuffsApplied", buffsApplied);
        nbt.m_128379_("RewardSpawned", rewardSpawned);
        nbt.m_128356_("CurrentDay", currentDay);

        if (lordUUID != null) {
            nbt.m_128362_("LordUUID", lordUUID);
        }

        if (feastLocation != null) {
            nbt.m_128365_("FeastLocation", NbtUtils.m_129224_(feastLocation));
        }

        if (bardUUID != null) {
            nbt.m_128362_("BardUUID", bardUUID);
            nbt.m_128359_("BardName", bardName);
        }

        if (chefUUID != null) {
            nbt.m_128362_("ChefUUID", chefUUID);
            nbt.m_128359_("ChefName", chefName);
        }

        ListTag posList = new ListTag();
        for (Map.Entry<UUID, BlockPos> entry : participantsPositions.entrySet()) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128362_("UUID", entry.getKey());
            posTag.m_128365_("Position", NbtUtils.m_129224_(entry.getValue()));
            posList.add(posTag);
        }
        nbt.m_128365_("ParticipantsPositions", posList);

        return nbt;
    }

    /**
     * Keys that are optional on save are read only when present, so a missing key leaves the
     * current value in place. The participant map is cleared before it is rebuilt. ticksPassed is
     * not stored, so the debug cycle continues from whatever value this object already holds.
     */
    public void loadFromNBT(CompoundTag nbt) {
        daysToLaunch = nbt.m_128451_("DaysToLaunch");
        feastDuration = nbt.m_128451_("FeastDuration");
        nobleOnly = nbt.m_128471_("NobleOnly");
        feastStarted = nbt.m_128471_("FeastStarted");
        feastEnded = nbt.m_128471_("FeastEnded");
        wasTournamentBefore = nbt.m_128471_("WasTournamentBefore");
        buffsApplied = nbt.m_128471_("BuffsApplied");
        rewardSpawned = nbt.m_128471_("RewardSpawned");
        if (nbt.m_128441_("CurrentDay")) {
            currentDay = nbt.m_128454_("CurrentDay");
        }

        if (nbt.m_128403_("LordUUID")) {
            lordUUID = nbt.m_128342_("LordUUID");
        }

        if (nbt.m_128441_("FeastLocation")) {
            feastLocation = NbtUtils.m_129239_(nbt.m_128469_("FeastLocation"));
        }

        if (nbt.m_128403_("BardUUID")) {
            bardUUID = nbt.m_128342_("BardUUID");
            bardName = nbt.m_128461_("BardName");
        }

        if (nbt.m_128403_("ChefUUID")) {
            chefUUID = nbt.m_128342_("ChefUUID");
            chefName = nbt.m_128461_("ChefName");
        }

        participantsPositions.clear();
        ListTag posList = nbt.m_128437_("ParticipantsPositions", Tag.TAG_COMPOUND);
        for (Tag tag : posList) {
            CompoundTag posTag = (CompoundTag) tag;
            UUID uuid = posTag.m_128342_("UUID");
            BlockPos pos = NbtUtils.m_129239_(posTag.m_128469_("Position"));
            participantsPositions.put(uuid, pos);
        }
    }

    public boolean hasEnded() {
        return feastEnded;
    }

    /**
     * currentDay widens to float, so Math.round returns an int; before the start this gives -1.
     */
    public int getDayNumber() {
        return Math.round(currentDay);
    }

    /**
     * Before the start this is the full configured duration; while the feast runs it goes down by
     * one each day.
     */
    public int getDaysLeft() {
        return feastDuration;
    }

    public UUID getLordUUID() {
        return lordUUID;
    }
    /**
     * Must be called before the reward spawn for the merchant to have a lord to appear near.
     */
    public void setLordUUID(UUID lordUUID) {
        System.out.println("Set lord uuid to: " + lordUUID);
        this.lordUUID = lordUUID;
    }

}
