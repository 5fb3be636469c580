package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Chef;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.util.Jobs.ChefRecipe;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;

/**
 * Crafts a ChefRecipe from the companion's inventory one batch per tick, without moving. Ends when
 * ingredients or the allowed amount run out. The amount made is then added to the shared
 * craftedCounts under the recipe's custom name.
 */
public class CraftItemsAction extends PrioritizedGoal {

    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
    }

    private final double speed;
    private final int maxCrafts;
    private int craftedCount = 0;
    private boolean done = false;
    private final Chef.ChefOrder order;

    /**
     * Shared across actions and keyed by recipe custom name. Each action merges into it once, when
     * it becomes done.
     */
    private final Map<String, Integer> craftedCounts;

    public CraftItemsAction(int priority, Chef.ChefOrder order, double speed, Map<String, Integer> craftedCounts)
    {
        super(priority);
        this.order = order;
        this.craftedCounts = craftedCounts;
        this.speed = speed;
        // What is left of the order, e.g. amountToMake 12 with 5 already recorded gives 7. It can
        // be zero or negative, which makes the first tick finish.
        this.maxCrafts =  order.amountToMake - this.craftedCounts.getOrDefault(order.recipe.getCustomName(), 0);

    }

    public boolean isDone() {
        return done;
    }
    
    @Override
    public boolean shouldStart(Mob mob) {
        return mob instanceof CompanionPlayer && !done;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return !done;
    }

    @Override
    public void start(Mob mob) {
        // No movement or navigation logic here.
    }

    @Override
    public void tick(Mob mob) {
        // This goal does not move.
        CompanionPlayer companion = (CompanionPlayer) mob;
        ChefRecipe recipe = order.recipe;

        if (done) {
            log("Action is already done. Returning.");
            return;
        }

        log("Attempting to craft: " + recipe.getResult().m_41786_().getString() + ".");

        // Determine how many complete batches we can make
        int batchesToCraft = getCraftableBatches(companion, recipe);

        // Also zero when less than a whole batch remains, e.g. 3 items left at 4 per batch gives 3
        // / 4 = 0. The order can therefore end short of amountToMake.
        if (batchesToCraft == 0) {

            log("Cannot craft any more batches of this recipe. Action is done.");
            // Both end paths merge and then set done. Since done stops further ticks, the count is
            // added only once.
            this.craftedCounts.merge(order.recipe.getCustomName(), this.craftedCount, Integer::sum);
            this.done = true;
            return;
        }

        int itemsPerBatch = recipe.getResultAmount();

        // Remove the required ingredients for one batch
        removeIngredientsForBatch(companion, recipe, 1);

        // Create the result item and add it to the inventory
        ItemStack resultStack = recipe.getResult().m_41777_();
        resultStack.m_41764_(itemsPerBatch);
        List<MobEffectInstance> effects = recipe.getEffects();
        if (effects != null && !effects.isEmpty()) {
            PotionUtils.m_43552_(resultStack, effects);
        }

        // set custom name on the crafted item
        resultStack.m_41714_(Component.m_237113_(recipe.getCustomName()));
        ItemStack leftover = companion.getInventory().m_19173_(resultStack);
        if (!leftover.m_41619_()) {
            // Inventory full: drop what did not fit so the crafted items are not lost
            companion.m_19983_(leftover);
        }

        this.craftedCount += itemsPerBatch;
        companion.getInventory().m_6596_();

        log("Successfully crafted 1 batch, producing " + itemsPerBatch + " items. Total crafted so far: " + this.craftedCount);

        // Cannot overshoot: a batch is only crafted when a whole batch still fits in maxCrafts.
        // With 7 allowed at 2 per batch, 6 are made and the 4th tick stops on zero batches.
        if (this.craftedCount >= this.maxCrafts) {
            log("Max crafts reached. CraftItemsAction is done.");
            this.craftedCounts.merge(order.recipe.getCustomName(), this.craftedCount, Integer::sum);
            this.done = true;
        }
    }

    /**
     * Calculates how many batches of the recipe the companion can craft from its current inventory.
     */
    private int getCraftableBatches(CompanionPlayer companion, ChefRecipe recipe) {
        // Starts at MAX_VALUE so the first ingredient sets the limit. With no positive ingredient
        // counts, only maxCrafts limits the result.
        int maxBatchesPossible = Integer.MAX_VALUE; // Start with a very high number

        // Check raw ingredients
        for (Map.Entry<Item, Integer> entry : recipe.getRawIngredients().entrySet()) {
            int currentCount = companion.getCompanionItemCount(entry.getKey());
            int requiredCount = entry.getValue(); // per batch
            // Entries of zero or less are skipped, which also avoids dividing by zero.
            if (requiredCount > 0) {
                // How many batches can we make with this specific ingredient?
                int batches = currentCount / requiredCount;
                // The limit for the whole recipe is the material we have the least of.
                maxBatchesPossible = Math.min(maxBatchesPossible, batches);
            }
        }

        // Check pre-cooked ingredients
        for (Map.Entry<Item, Integer> entry : recipe.getCookedIngredients().entrySet()) {
            int currentCount = companion.getCompanionItemCount(entry.getKey());
            int requiredCount = entry.getValue(); // per batch
            if (requiredCount > 0) {
                // How many batches can we make with this specific ingredient?
                int batches = currentCount / requiredCount;
                // The limit for the whole recipe is the material we have the least of.
                maxBatchesPossible = Math.min(maxBatchesPossible, batches);
            }
        }

        // Finally, limit by how many more items we are allowed to craft in total
        int remainingItemsToCraft = maxCrafts - craftedCount;
        int itemsPerBatch = recipe.getResultAmount();
        // A recipe producing no items yields zero batches, so the action ends on its first tick.
        if (itemsPerBatch <= 0) return 0; // Avoid division by zero

        int batchesFromMaxCrafts = remainingItemsToCraft / itemsPerBatch;

        return Math.min(maxBatchesPossible, batchesFromMaxCrafts);
    }

    /**
     * Removes ingredients for the given number of batches of a recipe from the companion's inventory.
     */
    private void removeIngredientsForBatch(CompanionPlayer companion, ChefRecipe recipe, int numBatches) {
        log("Removing ingredients for batch of '" + recipe.getCustomName() + "' (x" + numBatches + " batches).");

        // --- Handle Raw Ingredients ---
        for (Map.Entry<Item, Integer> entry : recipe.getRawIngredients().entrySet()) {
            Item itemToRemove = entry.getKey();
            // Per-batch count times numBatches. tick always passes 1.
            int quantityToRemove = entry.getValue() * numBatches;
            log("Attempting to remove %d of raw item: %s", quantityToRemove, itemToRemove.m_5524_());
            companion.removeItemFromInventory(itemToRemove, quantityToRemove);
        }

        // --- Handle Pre-Cooked Ingredients ---
        for (Map.Entry<Item, Integer> entry : recipe.getCookedIngredients().entrySet()) {
            Item itemToRemove = entry.getKey();
            int quantityToRemove = entry.getValue() * numBatches;
            log("Attempting to remove %d of cooked item: %s", quantityToRemove, itemToRemove.m_5524_());
            companion.removeItemFromInventory(itemToRemove, quantityToRemove);
        }
    }


    @Override
    public void stop(Mob mob) {
        // Nothing to reset.
    }

    private ItemStack getCookedSmeltingResult(ItemStack rawFood, Level level) {
        if (level == null || rawFood.m_41619_()){
            return ItemStack.f_41583_;
        }

        final RecipeManager recipeManager = level.m_7465_();

        Optional<SmeltingRecipe> recipe = recipeManager.m_44051_().stream()

                .filter(r -> r instanceof SmeltingRecipe)
                .map(r -> (SmeltingRecipe) r)

                .filter(smeltingRecipe ->
                        smeltingRecipe.m_7527_().get(0).test(rawFood))
                .findFirst();
        return recipe.map(smelt ->
                        smelt.m_8043_(level.m_9598_()).m_41777_()) // m_9598_ provides RegistryAccess
                .orElse(ItemStack.f_41583_);
    }
    public Chef.ChefOrder getOrder() {
        return this.order;
    }
}
