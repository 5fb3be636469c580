/*
 * Drives a deliveryman companion through a daily cycle on each tick: work in the morning, leisure
 * in the afternoon and sleep at night. The period is chosen from the m_46468_ value taken modulo
 * 24000. Work alternates between two phases. Collection runs a CollectSpecificItemsAction until it
 * reports all chests searched, and delivery runs a DeliverSpecificGoodsAction until it reports the
 * delivery finished. The five boolean fields carry the phase and the day's status between ticks,
 * and they are written to and read back from NBT. Each goal is registered with MobTickManager only
 * when none of its type is present, after clearing mundane goals, so repeated ticks do not stack
 * goals.
 */
package com.ixmevex.ccm.jobs;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DeliverymanJob implements CompanionJob {
    /**
     * Set in the afternoon or night window, or when delivery starts with an empty inventory; while
     * it is set, tick runs leisure instead of work until the early-morning reset clears it.
     */
    boolean doneForTheDay = false;
    /**
     * Set by doTickWork once both container lists are present and cleared only at night; while it
     * is set, the early-morning reset block is skipped, so the reset runs before work starts
     * rather than on every early-morning tick.
     */
    boolean startedWorking = false;
    /**
     * Together with deliveryCompleted this selects the work phase: collection runs while it is
     * false, and delivery runs while it is true and deliveryCompleted is false; finishing either
     * phase flips both flags.
     */
    boolean collectionCompleted = false;
    boolean deliveryCompleted = false;
    /**
     * Mutes goComplain once the owner has come within 4.25 of the companion; cleared at each
     * early-morning reset.
     */
    boolean alreadyComplainedToday = false;

    /**
     * When true, the work branch runs even with doneForTheDay set, and the afternoon switch to
     * leisure is skipped.
     */
    private boolean DEBUG_DISABLE_LEISURE = false;

    private static final boolean DEBUG = false;
    /**
     * Prints only when DEBUG is true, appending a line separator to the format.
     */
    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf(fmt + "%n", args);
    }

    @Override
    public void tick(CompanionPlayer companion) {
        // Returns at once when the level's f_46443_ flag is set, so job state only advances where
        // it is false.
        if (companion.m_9236_().f_46443_) {
            return;
        }

        boolean isEarlyMorning = companion.m_9236_().m_46468_() % 24000L < 3000L;
        boolean isDay = companion.m_9236_().m_46468_() % 24000L < 12000L;
        // Windows within the 0–23999 cycle: early morning 0–2999, afternoon 6000–11999, night
        // 13000–22999. A time of 5000 falls in none of them, so only the work-or-leisure branch
        // acts.
        long timeOfDay = companion.m_9236_().m_46468_() % 24000L;

        boolean isAfternoon = timeOfDay >= 6000L && timeOfDay < 12000L;
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000L;

        if (isEarlyMorning && !startedWorking) {
            if (companion.m_5803_()) {
                MobTickManager.clearMundaneGoals(companion);
                companion.m_5796_();
            }

            doneForTheDay = false;
            alreadyComplainedToday = false;

            // Starting the day with an empty inventory while delivery is still pending marks the
            // delivery done and reopens collection, so the morning begins with collecting.
            if (!deliveryCompleted && companion.getInventory().m_7983_()) {
                deliveryCompleted = true;
                collectionCompleted = false;
            }
        }

        // At night with doneForTheDay set, neither call here runs; the night block below takes
        // over.
        if (doneForTheDay && !DEBUG_DISABLE_LEISURE) {
            if (!isNight) {
                log("Running doTickLeisure");
                doTickLeisure(companion);
            }
        }
        else{
            log("Running doTickWork");
            doTickWork(companion);
        }

        // The afternoon switches to leisure whatever the phase, so an unfinished collection or
        // delivery keeps its flags and resumes on a later morning.
        if (isAfternoon && !DEBUG_DISABLE_LEISURE) {
            log("doneForTheDay, running doTickLeisure");
            doneForTheDay = true;
            doTickLeisure(companion);
        }

        // Clearing startedWorking here re-enables the early-morning reset for the next day.
        if (isNight) {
            log("isNight--> doTickSleep");
            doneForTheDay = true;
            startedWorking = false;
            doTickSleep(companion);
        }
    }

    public void doTickWork(CompanionPlayer companion) {
        if (doneForTheDay) {
            return;
        }

        //We're awake
        if (companion.m_5803_()) {
            companion.m_5796_(); // Wake up
        }

        //The logic for having collection chests is the following:
        //1. Each companion must have at least 1 collection chest and 1 dumping chest
        //2. First, collect items from the collection chests until all of them have been searched
        //3. Then deliver the collected items to the dumping chests
        //4. After delivering, repeat step 2-3

        if (companion.getCollectionContainerPositions() == null || companion.getCollectionContainerPositions().isEmpty()) {
            // Complaining returns before startedWorking is set, so while containers are missing
            // the early-morning reset block keeps running on each early-morning tick.
            goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- PICKUP --- items. Please do so with the collection scroll.");
            return;
        }

        if (companion.getDumpingContainerPositions() == null || companion.getDumpingContainerPositions().isEmpty()) {
            goComplain(companion, "My lord, you have not assigned from which chests/containers I should --- DROP OFF --- items. Please do so with the collection scroll.");
            return;
        }

        // Accept every item
        Predicate<Item> allItemsFilter = (item) -> true;

        startedWorking = true;
        if (!collectionCompleted) {
            {
                BlockPos playerPos = companion.m_20183_();
                BlockPos firstChestPos = companion.getCollectionContainerPositions().get(0);
                playerPos.m_203193_(firstChestPos.m_252807_());

                boolean hasAction = MobTickManager.contains(companion, goal -> {
                    if (goal instanceof CollectSpecificItemsAction) {
                        return true;
                    }

                    return false;
                });

                if (!hasAction) {
                    // Mundane goals are cleared first, so this action replaces leisure or sleep
                    // goals left over from the previous period.
                    CollectSpecificItemsAction action = new CollectSpecificItemsAction(2, allItemsFilter, false, 0.4);
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, action);
                    log("CollectSpecificItemsAction registered");
                }else {
                    var current = MobTickManager.getGoals(companion).stream()
                            .filter(g -> g instanceof CollectSpecificItemsAction)
                            .map(g -> (CollectSpecificItemsAction) g)
                            .findFirst()
                            .orElse(null);

                    log("current: " + current);

                    // If contains reported a match but no CollectSpecificItemsAction is found in
                    // getGoals, nothing changes until the next tick.
                    if (current == null) {
                        return;
                    }

                    log("current hasSearchedAllChests: " + current.hasSearchedAllChests());

                    //Once all chests have been searched, collection is complete --> the next tick goes on to the delivery
                    if(current.hasSearchedAllChests()) {
                        deliveryCompleted = false;
                        collectionCompleted = true;
                    }
                }
            }
        }
        else if (!deliveryCompleted) {
            // An empty inventory at this point ends the day's work without starting a delivery
            // action. deliveryCompleted stays false, so the next morning's reset marks it done and
            // reopens collection.
            if (companion.getInventory().m_7983_()) {
                doneForTheDay = true;
                MobTickManager.clearMundaneGoals(companion);
                log("Deliveryman finished, would switch to chill mode");
                return;
            }

            BlockPos playerPos = companion.m_20183_();
            BlockPos firstChestPos = companion.getDumpingContainerPositions().get(0);
            playerPos.m_203193_(firstChestPos.m_252807_());

            boolean hasAction = MobTickManager.contains(companion, goal -> {
                if (goal instanceof DeliverSpecificGoodsAction) {
                    return true;
                }

                return false;
            });

            if (!hasAction) {
                deliveryCompleted = false;

                // The finished state of this goal is read back through getIfFinishedDelivery on
                // later ticks.
                DeliverSpecificGoodsAction action = new DeliverSpecificGoodsAction(2, null, null, 0.5, false);
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, action);
                log("DeliverSpecificGoodsAction registered");
            }
            else {
                var current = MobTickManager.getGoals(companion).stream()
                        .filter(g -> g instanceof DeliverSpecificGoodsAction)
                        .map(g -> (DeliverSpecificGoodsAction) g)
                        .findFirst()
                        .orElse(null);

                log("current: " + current);

                if (current == null) {
                    return;
                }

                log("current getIfFinishedDelivery: " + current.getIfFinishedDelivery());
                if(current.getIfFinishedDelivery()) {
                    // Flipping back to collection makes the day cycle collect, deliver, collect
                    // until delivery starts with an empty inventory or the afternoon arrives.
                    deliveryCompleted = true;
                    collectionCompleted = false;
                }
            }
        }
    }

    public void doTickLeisure(CompanionPlayer companion) {
        // Only a null list triggers the complaint; an empty list still gets the chill action
        // registered.
        if (companion.getHangoutSpots() == null) {
            goComplain(companion, "My lord, I have nowhere to spend my leisure time. Please arrange hangout spots for your citizens");
            return;
        }

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof UpdatedGoChillAction) {
                return true;
            }

            return false;
        });

        if (!alreadyRegistered) {
            log("Added new UpdatedGoChillAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.4));
        }
    }

    public void doTickSleep(CompanionPlayer companion) {
        // Complains only when there is no home but a lord hall is set; with neither set, it still
        // registers GoHomeAction.
        if (companion.getHomePos() == null && companion.getLordHallPos() != null) {
            goComplain(companion, "My lord, I have nowhere to sleep. Please arrange housing for your citizens");
            return;
        }

        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoHomeAction) {
                return true;
            }

            return false;
        });

        if (!alreadyRegistered) {
            log("Added new GoHomeAction");
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new GoHomeAction(2, 0.6, true));
        }
    }

    /**
     * Keeps a single GoPetitionLordAction registered. Once m_20270_ to the owner returns 4.25 or
     * less, it clears the high-priority goals and sets alreadyComplainedToday, which mutes every
     * complaint until the next early-morning reset.
     */
    public void goComplain(CompanionPlayer companion, String complaint_reason) {
        if (alreadyComplainedToday) {
            return;
        }

        log("Deliveryman going to complain");
        boolean alreadyRegistered = MobTickManager.contains(companion, goal -> {
            if (goal instanceof GoPetitionLordAction) {
                return true;
            }

            return false;
        });

        if (!alreadyRegistered) {
            MobTickManager.register(companion, new GoPetitionLordAction(1, companion, 0.5, complaint_reason));
        }

        if (companion.getOwner() != null)
            if (companion.m_20270_(companion.getOwner()) <= 4.25) {
                // Complaint was resolved
                MobTickManager.clearHighPriorityGoals(companion);
                alreadyComplainedToday = true;
                log("Owner nearby \u2014 cancelling complaint.");
            }
    }

    @Override
    public String getJobName() {
        return "deliveryman";
    }


    /*****************************************
     *
     *         P A S S I V E   M E T H O D S
     *
     ****************************************/

    public static ItemStack createPetitionBook(String complaintText) {
        // The item is the one from the constant Items.f_42615_.
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = new CompoundTag();

        tag.m_128359_("title", "Petition for Help");
        tag.m_128359_("author", "Companion");
        // The resolved flag is written as the string "true", not as a boolean tag.
        tag.m_128359_("resolved", "true");

        ListTag pages = new ListTag();

        // Splits the text into 250-character pages. A 600-character complaint gives pages for
        // characters 0–249, 250–499 and 500–599, and an empty string gives no pages. Each page is
        // a plain text component serialized through Component.Serializer.
        int maxPerPage = 250;
        for (int i = 0; i < complaintText.length(); i += maxPerPage) {
            String pageText = complaintText.substring(i, Math.min(complaintText.length(), i + maxPerPage));
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(pageText))));
        }

        tag.m_128365_("pages", pages);
        book.m_41751_(tag);
        return book;
    }

    @Override
    public CompoundTag saveToNBT() {
        // The keys are camelCase and must match those read in loadFromNBT.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("doneForTheDay", doneForTheDay);
        tag.m_128379_("startedWorking", startedWorking);
        tag.m_128379_("collectionCompleted", collectionCompleted);
        tag.m_128379_("deliveryCompleted", deliveryCompleted);
        tag.m_128379_("alreadyComplainedToday", alreadyComplainedToday);
        return tag;
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        doneForTheDay = tag.m_128471_("doneForTheDay");
        startedWorking = tag.m_128471_("startedWorking");
        collectionCompleted = tag.m_128471_("collectionCompleted");
        deliveryCompleted = tag.m_128471_("deliveryCompleted");
        alreadyComplainedToday = tag.m_128471_("alreadyComplainedToday");
    }
}
