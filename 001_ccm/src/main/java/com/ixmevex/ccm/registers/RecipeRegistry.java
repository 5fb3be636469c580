/*
 * Registers the mod's recipe serializers on one DeferredRegister in the "crafty_companions_mod"
 * namespace. Each entry pairs a registry name with a supplier that returns a recipe class's static
 * SERIALIZER. The suppliers run only when Forge processes the register, so that field is read at
 * registration time, not when this class loads. The RegistryObject fields can be resolved only
 * after the register has been attached to the mod event bus and registration has run.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.recipes.AddToScrollRecipe;
import com.ixmevex.ccm.recipes.AddTournamentPrizeRecipe;
import com.ixmevex.ccm.recipes.CleanScrollRecipe;
import com.ixmevex.ccm.recipes.CombineCollectingScrollRecipe;
import com.ixmevex.ccm.recipes.CombineDeliveryScrollRecipe;
import com.ixmevex.ccm.recipes.CreateEmptyScrollRecipe;
import com.ixmevex.ccm.recipes.DuplicateScrollRecipe;
import com.ixmevex.ccm.recipes.HolyCupRecipe;
import com.ixmevex.ccm.recipes.LordhallScrollRecipe;
import com.ixmevex.ccm.recipes.TournamentLetterRecipe;
import com.ixmevex.ccm.recipes.TownMapRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for custom recipe types and their serializers.
 * All recipe registrations for this mod are centralized here.
 */
public class RecipeRegistry {

    /**
     * Deferred register for all recipe serializers in this mod.
     * Uses {@link ForgeRegistries#RECIPE_SERIALIZERS} as the target registry.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "crafty_companions_mod");

    /** Serializer for {@link com.ixmevex.ccm.recipes.AddToScrollRecipe} (registered as "add_to_scroll"). */
    public static final RegistryObject<RecipeSerializer<AddToScrollRecipe>> ADD_TO_SCROLL = RECIPE_SERIALIZERS.register("add_to_scroll",
            () -> AddToScrollRecipe.SERIALIZER);

    /** Serializer for {@link com.ixmevex.ccm.recipes.DuplicateScrollRecipe} (registered as "duplicate_scroll"). */
    public static final RegistryObject<RecipeSerializer<DuplicateScrollRecipe>> DUPLICATE_SCROLL = RECIPE_SERIALIZERS.register("duplicate_scroll",
            () -> DuplicateScrollRecipe.SERIALIZER);

    /**
     * Serializer for CleanScrollRecipe, registered as "clean_scroll".
     */
    public static final RegistryObject<RecipeSerializer<CleanScrollRecipe>> CLEAN_SCROLL = RECIPE_SERIALIZERS.register("clean_scroll",
            () -> CleanScrollRecipe.SERIALIZER);

    /**
     * Serializer for CombineDeliveryScrollRecipe, registered as "combine_delivery_scroll".
     */
    public static final RegistryObject<RecipeSerializer<CombineDeliveryScrollRecipe>> COMBINE_DELIVERY_SCROLL = RECIPE_SERIALIZERS.register("combine_delivery_scroll",
            () -> CombineDeliveryScrollRecipe.SERIALIZER);

    /**
     * Serializer for CombineCollectingScrollRecipe; the registry name is plural
     * ("combine_collecting_scrolls"), and recipe JSON must use that exact id.
     */
    public static final RegistryObject<RecipeSerializer<CombineCollectingScrollRecipe>> COMBINE_COLLECTING_SCROLLS = RECIPE_SERIALIZERS.register("combine_collecting_scrolls",
            () -> CombineCollectingScrollRecipe.SERIALIZER);

    /**
     * Serializer for CreateEmptyScrollRecipe; the registry name keeps the "_recipe" suffix
     * ("create_empty_scroll_recipe").
     */
    public static final RegistryObject<RecipeSerializer<CreateEmptyScrollRecipe>> CREATE_EMPTY_SCROLL_RECIPE = RECIPE_SERIALIZERS.register("create_empty_scroll_recipe",
            () -> CreateEmptyScrollRecipe.SERIALIZER);

    /**
     * Serializer for HolyCupRecipe, registered as "create_holy_cup_recipe"; the id differs from
     * the class name.
     */
    public static final RegistryObject<RecipeSerializer<HolyCupRecipe>> CREATE_HOLY_CUP_RECIPE = RECIPE_SERIALIZERS.register("create_holy_cup_recipe",
            () -> HolyCupRecipe.SERIALIZER);

    /**
     * Serializer for TournamentLetterRecipe, registered as "tournament_letter" without the suffix
     * the field name carries.
     */
    public static final RegistryObject<RecipeSerializer<TournamentLetterRecipe>> TOURNAMENT_LETTER_RECIPE = RECIPE_SERIALIZERS.register("tournament_letter",
            () -> TournamentLetterRecipe.SERIALIZER);

    /**
     * Serializer for LordhallScrollRecipe, registered as "lord_hall_scroll", with an underscore
     * the class name lacks.
     */
    public static final RegistryObject<RecipeSerializer<LordhallScrollRecipe>> LORDHALL_SCROLL_RECIPE = RECIPE_SERIALIZERS.register("lord_hall_scroll",
            () -> LordhallScrollRecipe.SERIALIZER);

    /**
     * Serializer for TownMapRecipe, registered as "town_map_recipe".
     */
    public static final RegistryObject<RecipeSerializer<TownMapRecipe>> TOWN_MAP_RECIPE = RECIPE_SERIALIZERS.register("town_map_recipe",
            () -> TownMapRecipe.SERIALIZER);

    /**
     * Serializer for AddTournamentPrizeRecipe; the id "add_tournament_prize_recipe" is longer than
     * the field name.
     */
    public static final RegistryObject<RecipeSerializer<AddTournamentPrizeRecipe>> ADD_TOURNAMENT_RECIPE = RECIPE_SERIALIZERS.register("add_tournament_prize_recipe",
            () -> AddTournamentPrizeRecipe.SERIALIZER);
}
