/*
 * Builds and holds a food recipe for a chef job. Given a result stack and a level, the analysing
 * constructor scans the level's recipe manager for a smelting recipe producing that item, else a
 * crafting recipe, and sorts its ingredients into raw and cooked counts. It then rolls random
 * potion effects scaled by chef skill. saveToNBT writes every field to a tag and loadFromNBT reads
 * them back through the field-by-field constructor, so effects survive a reload instead of being
 * rolled again. Stack getters hand out copies, while the ingredient maps and effect list are
 * returned live.
 */
package com.ixmevex.ccm.util.Jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;

public class ChefRecipe {

    /**
     * DEBUG is a compile-time true, so every log call prints to standard output, including one
     * line per recipe search.
     */
    private static final boolean DEBUG = true;

    private static void log(String fmt, Object... args) {
        if (DEBUG) System.out.printf("[ChefRecipe] " + fmt + "%n", args);
    }

    private final String customName;
    private final List<MobEffectInstance> effects;
    private final Map<Item, Integer> rawIngredients;
    private final Map<Item, Integer> cookedIngredients;
    private final ItemStack rawFood;

    private ItemStack cookedFood = null;
    private final ItemStack result;
    private final int resultAmount;
    private boolean requiresCooking = false;

    /**
     * Used by loadFromNBT; the maps and effect list are kept by reference, so later changes by the
     * caller show through this recipe.
     */
    public ChefRecipe(final String customName,
                      final List<MobEffectInstance> effects,
                      final Map<Item, Integer> rawIngredients,
                      final Map<Item, Integer> cookedIngredients,
                      final ItemStack rawFood,
                      final ItemStack cookedFood,
                      final ItemStack result,
                      final int resultAmount,
                      final boolean requiresCooking)   {
        this.customName = customName;
        this.effects = effects;
        this.rawIngredients = rawIngredients;
        this.cookedIngredients = cookedIngredients;
        this.rawFood = rawFood;
        this.cookedFood = cookedFood;
        this.result = result;
        this.resultAmount = resultAmount;
        this.requiresCooking = requiresCooking;
    }

    /**
     * Control goes smelting first, crafting second, nothing third; only one branch fills the
     * ingredient maps, and the final fields are assigned once at the end because each branch
     * computes them differently.
     */
    public ChefRecipe(final String customName, final ItemStack result, final Level level, final int chefSkillLevel) {
        this.customName = customName;
        // Copied so later edits to the caller's stack do not change the stored result.
        this.result = result.m_41777_();

        this.rawIngredients = new HashMap<>();
        this.cookedIngredients = new HashMap<>();
        ItemStack rawFoodLocal = ItemStack.f_41583_; // Local variable for initialization
        // Only an edible result gets a cooked stack, a fresh one-item stack of the same item;
        // otherwise it is empty, both searches return empty, and the recipe ends with no
        // ingredients, empty raw food and an amount of 1.
        ItemStack cookedFoodLocal = result.m_41614_() ? new ItemStack(result.m_41720_()) : ItemStack.f_41583_;
        int recipeOutputAmount = 1;

        log("Processing recipe for result: %s", BuiltInRegistries.f_257033_.m_7981_(result.m_41720_()));

        // Workflow 1: Check if it's a cooking recipe
        final Optional<SmeltingRecipe> smeltingRecipe = findSmeltingRecipe(cookedFoodLocal, level);

        if (smeltingRecipe.isPresent()) {
            log("Found a smelting recipe. This is a cooking recipe.");
            this.requiresCooking = true;
            // The raw food is the first matching stack of the recipe's first ingredient, copied so
            // the recipe's own ingredient display is not touched.
            rawFoodLocal = smeltingRecipe.get().m_7527_().get(0).m_43908_()[0].m_41777_();
            this.cookedIngredients.put(cookedFoodLocal.m_41720_(), 1);
            this.rawIngredients.put(rawFoodLocal.m_41720_(), 1);
            // The amount comes from the smelting output's count, not from the result stack passed
            // in.
            recipeOutputAmount = smeltingRecipe.get().m_8043_(level.m_9598_()).m_41613_();
            log("cookedIngredients populated with: %s", this.cookedIngredients);
            log("rawIngredients populated with: %s", this.rawIngredients);

        } else {
            log("No smelting recipe found. Checking for a crafting recipe.");
            // Workflow 2: Check for a crafting recipe
            final Optional<CraftingRecipe> craftingRecipe = findCraftingRecipe(cookedFoodLocal, level);

            if (craftingRecipe.isPresent()) {
                log("Found a crafting recipe.");
                for (Ingredient ingredient : craftingRecipe.get().m_7527_()) {
                    // Ingredients with no matching stacks, such as blank slots in a shaped grid,
                    // are skipped and add nothing to either map.
                    if (ingredient.m_43908_().length > 0) {
                        ItemStack ingredientStack = ingredient.m_43908_()[0].m_41777_();

                        // For each ingredient, we check if a smelting recipe exists with it as the result
                        if (findSmeltingRecipe(ingredientStack, level).isPresent()) {
                            // If a smelting recipe is found, the ingredient is a cooked item.
                            log("Ingredient %s requires cooking.", BuiltInRegistries.f_257033_.m_7981_(ingredientStack.m_41720_()));
                            // Counts rise by one per slot, so a grid holding item A twice and a
                            // smeltable item B once gives raw {A=2} and cooked {B=1}.
                            this.cookedIngredients.put(ingredientStack.m_41720_(), this.cookedIngredients.getOrDefault(ingredientStack.m_41720_(), 0) + 1);
                        } else {
                            // Otherwise, it's a raw ingredient.
                            log("Ingredient %s is a raw crafting ingredient.", BuiltInRegistries.f_257033_.m_7981_(ingredientStack.m_41720_()));
                            this.rawIngredients.put(ingredientStack.m_41720_(), this.rawIngredients.getOrDefault(ingredientStack.m_41720_(), 0) + 1);
                        }
                    }
                }
                log("Final rawIngredients for this crafting recipe: %s", this.rawIngredients);
                log("Final cookedIngredients for this crafting recipe: %s", this.cookedIngredients);
                // Amount is the crafting output's count; if neither recipe exists it stays at 1.
                recipeOutputAmount = craftingRecipe.get().m_8043_(level.m_9598_()).m_41613_();
            } else {
                log("No crafting recipe found. This might be a base food item.");
            }
            // If no recipes are found, it's a base ingredient, and no raw/cooked ingredients are needed.
        }

        this.rawFood = rawFoodLocal;
        this.cookedFood = cookedFoodLocal;
        this.resultAmount = recipeOutputAmount;
        // Effects are rolled here on each construction, so two recipes for the same result usually
        // differ.
        this.effects = generateRandomEffects(chefSkillLevel);
    }

    public boolean requiresCooking()  {
        return this.requiresCooking;
    }

    /**
     * Scans every recipe in the manager on each call and returns the first smelting recipe whose
     * output item equals the stack's item; count and extra data are ignored, and a null level or
     * empty stack gives empty without scanning.
     */
    public Optional<SmeltingRecipe> findSmeltingRecipe(final ItemStack resultStack, final Level level) {
        if (level == null || resultStack.m_41619_())  {
            return Optional.empty();
        }

        log("Searching for smelting recipe for: %s", BuiltInRegistries.f_257033_.m_7981_(resultStack.m_41720_()));

        return level.m_7465_().m_44051_().stream()
                .filter(r -> r instanceof SmeltingRecipe)
                .map(r -> (SmeltingRecipe) r)
                .filter(r -> r.m_8043_(level.m_9598_()).m_41720_() == resultStack.m_41720_())
                .findFirst();

    }

    /**
     * Same scan and item-only match as findSmeltingRecipe, limited to crafting recipes.
     */
    private Optional<CraftingRecipe> findCraftingRecipe(final ItemStack resultStack, final Level level) {
        if (level == null || resultStack.m_41619_()) {
            return Optional.empty();
        }

        log("Searching for crafting recipe for: %s", BuiltInRegistries.f_257033_.m_7981_(resultStack.m_41720_()));

        // Manual iteration over all recipes
        return level.m_7465_().m_44051_().stream()
                .filter(r -> r instanceof CraftingRecipe)
                .map(r -> (CraftingRecipe) r)
                .filter(r -> r.m_8043_(level.m_9598_()).m_41720_() == resultStack.m_41720_())
                .findFirst();
    }

    private List<MobEffectInstance> generateRandomEffects(final int chefSkillLevel)  {
        final List<MobEffectInstance> generatedEffects = new ArrayList<>();
        // Seven candidate effects, each lasting 6000 ticks at amplifier 0; only their effect type
        // and duration are reused below.
        final List<MobEffectInstance> candidateEffects = List.of(
                new MobEffectInstance(MobEffects.f_19605_, 6000, 0),
                new MobEffectInstance(MobEffects.f_19591_, 6000, 0),
                new MobEffectInstance(MobEffects.f_19600_, 6000, 0),
                new MobEffectInstance(MobEffects.f_19621_, 6000, 0),
                new MobEffectInstance(MobEffects.f_19607_, 6000, 0),
                new MobEffectInstance(MobEffects.f_19595_, 6000, 0),
                new MobEffectInstance(MobEffects.f_19608_, 6000, 0)
        );

        // Skill 1 to 25 and anything 0 or below leave the cap at 0; 26 to 50 gives 1, 51 to 100
        // gives 2, above 100 gives 3.
        int maxAmplifier = 0;
        if (chefSkillLevel > 100) maxAmplifier = 3;
        else if (chefSkillLevel > 50) maxAmplifier = 2;
        else if (chefSkillLevel > 25) maxAmplifier = 1;
        else if (chefSkillLevel > 0) maxAmplifier = 0;

        final Random random = new Random();
        // Between one and three draws; draws are independent, so the same effect can appear twice
        // with different amplifiers.
        final int numberOfEffects = 1 + random.nextInt(3);
        for (int i = 0; i < numberOfEffects; i++) {
            final MobEffectInstance baseEffect = candidateEffects.get(random.nextInt(candidateEffects.size()));
            // nextInt is exclusive, so skill 60 gives a cap of 2 and amplifiers 0, 1 or 2.
            final int amplifier = random.nextInt(maxAmplifier + 1);
            final MobEffectInstance newEffect = new MobEffectInstance(baseEffect.m_19544_(), baseEffect.m_19557_(), amplifier);
            generatedEffects.add(newEffect);
        }

        return generatedEffects;
    }

    public String getCustomName()  {
        return this.customName;
    }

    /**
     * Returns the stored list itself; changes made by callers persist and are saved by saveToNBT.
     */
    public List<MobEffectInstance> getEffects() {
        return this.effects;
    }

    public Map<Item, Integer> getRawIngredients() {
        return this.rawIngredients;
    }

    public Map<Item, Integer> getCookedIngredients() {
        return this.cookedIngredients;
    }

    /**
     * Returns a copy so callers cannot alter the stored stack; null maps to the empty stack.
     */
    public ItemStack getRawFood() {
        return this.rawFood != null ? this.rawFood.m_41777_() : ItemStack.f_41583_;
    }

    public ItemStack getCookedFood() {
        return this.cookedFood != null ? this.cookedFood.m_41777_() : ItemStack.f_41583_;
    }

    public ItemStack getResult() {
        return this.result != null ? this.result.m_41777_() : ItemStack.f_41583_;
    }

    public int getResultAmount() {
        return this.resultAmount;
    }

    /**
     * True when the cooked stack and result do not compare equal under ItemStack's comparison; a
     * null on either side gives false.
     */
    public boolean requiresBakingStep() {
        if (this.cookedFood == null || this.result == null) {
            return false;
        }

        return !ItemStack.m_41728_(this.cookedFood, this.result);
    }

    // ----------------------------------------------------------------
    // ---                      Serialization                       ---
    // ----------------------------------------------------------------

    public CompoundTag saveToNBT() {
        final CompoundTag tag = new CompoundTag();
        // Keys written here must match those read in loadFromNBT; renaming one side loses that
        // field on reload.
        tag.m_128359_("customName", this.customName);

        final ListTag effectsTag = new ListTag();
        if (this.effects != null) {
            for (final MobEffectInstance effect : this.effects) {
                // Each effect is written as its own compound tag, keeping amplifier and duration
                // so a reload restores the rolled values.
                effectsTag.add(effect.m_19555_(new CompoundTag()));
            }
        }
        tag.m_128365_("effects", effectsTag);

        final ListTag rawIngredientsTag = new ListTag();
        for (Map.Entry<Item, Integer> entry : this.rawIngredients.entrySet()) {
            final CompoundTag ingredientTag = new CompoundTag();
            // Items are stored by registry id string so loadFromNBT can resolve them back through
            // the same registry.
            ingredientTag.m_128359_("item", BuiltInRegistries.f_257033_.m_7981_(entry.getKey()).toString());
            ingredientTag.m_128405_("count", entry.getValue());
            rawIngredientsTag.add(ingredientTag);
        }
        tag.m_128365_("rawIngredients", rawIngredientsTag);

        final ListTag cookedIngredientsTag = new ListTag();
        for (Map.Entry<Item, Integer> entry : this.cookedIngredients.entrySet()) {
            final CompoundTag ingredientTag = new CompoundTag();
            ingredientTag.m_128359_("item", BuiltInRegistries.f_257033_.m_7981_(entry.getKey()).toString());
            ingredientTag.m_128405_("count", entry.getValue());
            cookedIngredientsTag.add(ingredientTag);
        }
        tag.m_128365_("cookedIngredients", cookedIngredientsTag);

        // Empty or null stacks are omitted; loadFromNBT then falls back to the empty stack, so the
        // two read the same after a round trip.
        if (this.rawFood != null && !this.rawFood.m_41619_()) {
            tag.m_128365_("rawFood", this.rawFood.m_41739_(new CompoundTag()));
        }

        if (this.cookedFood != null && !this.cookedFood.m_41619_()) {
            tag.m_128365_("cookedFood", this.cookedFood.m_41739_(new CompoundTag()));
        }

        if (this.result != null && !this.result.m_41619_()) {
            tag.m_128365_("result", this.result.m_41739_(new CompoundTag()));
        }

        tag.m_128405_("resultAmount", this.resultAmount);
        // requiresCooking is stored rather than recomputed, since loading has no level to search
        // recipes in.
        tag.m_128379_("requiresCooking", this.requiresCooking);

        return tag;
    }

    /**
     * Rebuilds a recipe purely from the tag, with no recipe lookup or effect roll; missing keys
     * fall back to defaults instead of failing.
     */
    public static ChefRecipe loadFromNBT(final CompoundTag tag) {
        final String customName = tag.m_128461_("customName");

        // Type 10 asks for compound entries only; a list of any other type reads as empty.
        final ListTag effectsTag = tag.m_128437_("effects", 10);
        final List<MobEffectInstance> effects = new ArrayList<>();
        for (int i = 0; i < effectsTag.size(); i++) {
            effects.add(MobEffectInstance.m_19560_(effectsTag.m_128728_(i)));
        }

        final Map<Item, Integer> rawIngredientsMap = new HashMap<>();
        final ListTag rawIngredientsTag = tag.m_128437_("rawIngredients", 10);
        for (int i = 0; i < rawIngredientsTag.size(); i++) {
            final CompoundTag ingredientTag = rawIngredientsTag.m_128728_(i);
            // The id string is turned back into an item through the registry; entries whose lookup
            // returns null are dropped.
            final Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(ingredientTag.m_128461_("item")));
            // A missing count reads as 0, and a duplicate id keeps the last count read.
            final int count = ingredientTag.m_128451_("count");
            if (item != null) {
                rawIngredientsMap.put(item, count);
            }
        }

        final Map<Item, Integer> cookedIngredientsMap = new HashMap<>();
        final ListTag cookedIngredientsTag = tag.m_128437_("cookedIngredients", 10);
        for (int i = 0; i < cookedIngredientsTag.size(); i++) {
            final CompoundTag ingredientTag = cookedIngredientsTag.m_128728_(i);
            final Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(ingredientTag.m_128461_("item")));
            final int count = ingredientTag.m_128451_("count");
            if (item != null) {
                cookedIngredientsMap.put(item, count);
            }
        }

        ItemStack rawFood = ItemStack.f_41583_;
        if (tag.m_128441_("rawFood")) {
            rawFood = ItemStack.m_41712_(tag.m_128469_("rawFood"));
        }

        ItemStack cookedFood = ItemStack.f_41583_;
        if (tag.m_128441_("cookedFood")) {
            cookedFood = ItemStack.m_41712_(tag.m_128469_("cookedFood"));
        }

        ItemStack result = ItemStack.f_41583_;
        if (tag.m_128441_("result")) {
            result = ItemStack.m_41712_(tag.m_128469_("result"));
        }

        // Absent keys read as 0 and false, so a tag without them yields an amount of 0 and no
        // cooking step.
        final int resultAmount = tag.m_128451_("resultAmount");
        final boolean requiresCooking = tag.m_128471_("requiresCooking");

        // Goes through the field-by-field constructor, so the loaded recipe keeps the saved
        // effects and maps exactly.
        return new ChefRecipe(customName, effects, rawIngredientsMap, cookedIngredientsMap, rawFood, cookedFood, result, resultAmount, requiresCooking);
    }
}
