/*
 * Walks a companion through a list of guests and hands out tagged food. start gives one item from
 * the first inventory stack that matches Items.f_42502_ and passes isChefCraftedFood to the first
 * Player guest, or else to the first CompanionPlayer guest, and then opens an iterator over
 * guests. Each tick moves toward the current guest until the m_123333_ check is within 2, then
 * gives up to two of each other tagged stack and advances. isFinished is set when the iterator
 * runs out or no tagged food is left, which makes shouldContinue fail.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ServeGuestsAction extends PrioritizedGoal {

    /**
     * List order is serving order; the iterator created in start walks it front to back.
     */
    private final List<LivingEntity> guests;
    private Iterator<LivingEntity> guestIterator;
    private LivingEntity currentGuest;
    private final double speed;
    private boolean isFinished;
    private boolean singleItemServed = false;

    private static final boolean DEBUG = true;
    private static void log(String fmt, Object... args) {
        // The prefix and a trailing %n are added around fmt; with DEBUG fixed to true, every call
        // prints.
        if (DEBUG) System.out.printf("[ServeGuestsAction] " + fmt + "%n", args);
    }

    public ServeGuestsAction(int priority, double speed, List<LivingEntity> guests) {
        super(priority);
        this.speed = speed;
        this.guests = guests;
        this.isFinished = false;
    }

    public boolean isDone() {
        return this.isFinished;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Once isFinished is true this stays false, so a finished instance is not started again
        // through this check even though start would reset the flag.
        return !this.guests.isEmpty() && !this.isFinished;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return !this.isFinished && this.currentGuest != null;
    }

    @Override
    public void start(Mob mob) {
        isFinished = false;
        singleItemServed = false;
        // The iterator must exist before pickNextGuest runs on the next line, and tick relies on
        // it too, so start has to run before tick.
        guestIterator = guests.iterator();
        // This handout happens once, right at start, without walking to anyone.
        serveCakeToPlayer((CompanionPlayer) mob);
        pickNextGuest();
    }

    @Override
    public void stop(Mob mob) {
    }

    @Override
    public void tick(Mob mob) {
        CompanionPlayer companion = (CompanionPlayer) mob;

        // A null guest, or one for which m_21224_ is true, is skipped without being served;
        // returning here keeps the distance check off a null guest.
        if (currentGuest == null || currentGuest.m_21224_()) {
            pickNextGuest();
            return;
        }

        if (companion.m_20183_().m_123333_(currentGuest.m_20183_()) <= 2) {
            log("Arrived at %s. Serving now.", currentGuest.m_7755_().getString());
            serveGuest(companion);
            pickNextGuest();
        } else {
            // The move is reissued each tick, with speed taken from
            // SmartNavigator.getPerSecondSpeed, until the distance check passes.
            companion.m_21573_().m_5624_(currentGuest, SmartNavigator.getPerSecondSpeed(mob));
        }
    }

    private void pickNextGuest() {
        if (guestIterator.hasNext()) {
            currentGuest = guestIterator.next();
            log("Moving to serve %s.", currentGuest.m_7755_().getString());
        } else {
            currentGuest = null;
            isFinished = true;
            log("All guests served. Action complete.");
        }
    }

    private void serveGuest(CompanionPlayer companion) {
        List<ItemStack> foodStacks = findAllFoodItemsInInventory(companion);

        // No tagged food ends the whole action, even with guests still queued.
        if (foodStacks.isEmpty()) {
            log("No custom food to serve. Cannot complete action.");
            isFinished = true;
            return;
        }

        for (ItemStack foodStack : foodStacks) {
            // Items.f_42502_ stacks are left out here because they are only handed out by
            // serveCakeToPlayer.
            if (!foodStack.m_150930_(Items.f_42502_)) {
                // Caps each stack's share at two: an m_41613_ of 5 gives 2, of 1 gives 1, and of 0
                // skips the stack.
                int servingAmount = Math.min(2, foodStack.m_41613_());
                if (servingAmount > 0) {
                    giveItemToGuest(currentGuest, foodStack, servingAmount);
                }
            }
        }
    }

    private void serveCakeToPlayer(CompanionPlayer companion) {
        ItemStack cakeStack = null;
        // The scan stops at the first slot that matches, so only one such stack is considered.
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            if (stack.m_150930_(Items.f_42502_) && isChefCraftedFood(stack)) {
                cakeStack = stack;
                break;
            }
        }

        if (cakeStack == null) {
            log("No cake found to serve.");
            return;
        }

        LivingEntity guestToServe = null;
        for (LivingEntity guest : guests) {
            if (guest instanceof Player) {
                guestToServe = guest;
                break;
            }
        }

        // CompanionPlayer guests are tried only when the list holds no Player.
        if (guestToServe == null) {
            for (LivingEntity guest : guests) {
                if (guest instanceof CompanionPlayer) {
                    guestToServe = guest;
                    break;
                }
            }
        }

        if (guestToServe != null) {
            giveItemToGuest(guestToServe, cakeStack, 1);
            log("Served a cake to %s.", guestToServe.m_7755_().getString());
        } else {
            log("No suitable guest found to serve the cake to.");
        }
    }

    private void giveItemToGuest(LivingEntity guest, ItemStack foodStack, int amount) {
        // The guest gets a separate stack from m_41777_, sized by m_41764_, so the source stack
        // keeps its own count until the last line.
        ItemStack servedStack = foodStack.m_41777_();
        servedStack.m_41764_(amount);

        if (guest instanceof Player player) {
            log("Serving player: %s", player.m_7755_().getString());
            // When m_36054_ returns false, the copy goes to m_36176_ instead.
            if (!player.m_150109_().m_36054_(servedStack)) {
                player.m_36176_(servedStack, false);
                log("Player's inventory is full. Dropping served item.");
            } else {
                log("Served item placed in player's inventory.");
            }
        } else if (guest instanceof CompanionPlayer guestCompanion) {
            log("Serving companion: %s", guestCompanion.m_7755_().getString());
            // When the stack returned by m_19173_ fails m_41619_, the copy is passed to drop.
            if (!guestCompanion.getInventory().m_19173_(servedStack).m_41619_()) {
                guestCompanion.drop(servedStack, false);
                log("Companion's inventory is full. Dropping served item.");
            } else {
                log("Served item placed in companion's inventory.");
            }
        }

        // This runs for any guest, even one that is neither a Player nor a CompanionPlayer and so
        // received nothing.
        foodStack.m_41774_(amount);
    }

    private List<ItemStack> findAllFoodItemsInInventory(CompanionPlayer companion) {
        List<ItemStack> foodList = new ArrayList<>();
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            ItemStack stack = companion.getInventory().m_8020_(i);
            if (isChefCraftedFood(stack)) {
                foodList.add(stack);
            }
        }
        return foodList;
    }

    // 8 = string tag, 9 = list tag
    private boolean isChefCraftedFood(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag never counts as food.
        if (tag == null) {
            return false;
        }

        // Any one of the three keys with the matching tag type is enough.
        return tag.m_128425_("custom_name", 8) ||
                tag.m_128425_("Potion", 8) ||
                tag.m_128425_("CustomPotionEffects", 9);
    }
}
