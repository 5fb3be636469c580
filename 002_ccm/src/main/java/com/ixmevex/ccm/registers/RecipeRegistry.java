/*
 * Declares the mod's custom recipe serializers in one Forge deferred register under the
 * crafty_companions_mod namespace. Each public constant gives the register a registry path and a
 * supplier that returns the static SERIALIZER of one recipe class. In return it gets a
 * RegistryObject, which resolves only after the register is attached to the mod event bus and
 * Forge fires its registration event. Recipe JSON files pick a serializer by the namespaced id
 * built from these paths, so data files must match the string, not the field name.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.recipes.AddToFoodOrderScrollRecipe;
import com.ixmevex.ccm.recipes.AddToScrollRecipe;
import com.ixmevex.ccm.recipes.AddTournamentPrizeRecipe;
import com.ixmevex.ccm.recipes.ArenaScrollRecipe;
import com.ixmevex.ccm.recipes.BlueprintRecipe;
import com.ixmevex.ccm.recipes.BuildWandRecipe;
import com.ixmevex.ccm.recipes.CarpetLoomRecipe;
import com.ixmevex.ccm.recipes.CleanScrollRecipe;
import com.ixmevex.ccm.recipes.CollectorScrollRecipe;
import com.ixmevex.ccm.recipes.CombineCollectingScrollRecipe;
import com.ixmevex.ccm.recipes.CombineDeliveryScrollRecipe;
import com.ixmevex.ccm.recipes.ControlScrollRecipe;
import com.ixmevex.ccm.recipes.CreateEmptyScrollRecipe;
import com.ixmevex.ccm.recipes.DeliveryOrderRecipe;
import com.ixmevex.ccm.recipes.DeliveryScrollRecipe;
import com.ixmevex.ccm.recipes.DuplicateScrollRecipe;
import com.ixmevex.ccm.recipes.FeastLetterRecipe;
import com.ixmevex.ccm.recipes.FoodOrderScrollRecipe;
import com.ixmevex.ccm.recipes.GateCreatorRecipe;
import com.ixmevex.ccm.recipes.HolyCupRecipe;
import com.ixmevex.ccm.recipes.HomeScrollRecipe;
import com.ixmevex.ccm.recipes.JobScrollRecipe;
import com.ixmevex.ccm.recipes.LordhallScrollRecipe;
import com.ixmevex.ccm.recipes.PaintingLoomRecipe;
import com.ixmevex.ccm.recipes.PatrolScrollRecipe;
import com.ixmevex.ccm.recipes.PortfolioRecipe;
import com.ixmevex.ccm.recipes.RegalAppleRecipe;
import com.ixmevex.ccm.recipes.RegalScepterRecipe;
import com.ixmevex.ccm.recipes.RegalSwordRecipe;
import com.ixmevex.ccm.recipes.RoadMarkerRecipe;
import com.ixmevex.ccm.recipes.SaplingOrderRecipe;
import com.ixmevex.ccm.recipes.SeedOrderRecipe;
import com.ixmevex.ccm.recipes.SledgeHammerRecipe;
import com.ixmevex.ccm.recipes.TournamentLetterRecipe;
import com.ixmevex.ccm.recipes.TownFoodStoreScrollRecipe;
import com.ixmevex.ccm.recipes.TownHallScrollRecipe;
import com.ixmevex.ccm.recipes.TownMapRecipe;
import com.ixmevex.ccm.recipes.TownkeyRecipe;
import com.ixmevex.ccm.recipes.WallPositionRecipe;
import com.ixmevex.ccm.recipes.WikiRecipe;
import com.ixmevex.ccm.recipes.WorkAreaScrollRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RecipeRegistry {
    /**
     * This namespace becomes the first half of every id below, so each serializer is known as
     * crafty_companions_mod:<path>. It must stay declared above the constants: static initializers
     * run in source order, and a constant that ran first would call register on a null field and
     * fail the class load.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(
            ForgeRegistries.RECIPE_SERIALIZERS, "crafty_companions_mod");

    /**
     * register only queues the name and the supplier. The supplier runs later, during the registry
     * event, and only then is AddToScrollRecipe.SERIALIZER read. Calling get() on the returned
     * object before that event fails, so code that runs at class-load time must keep the
     * RegistryObject rather than its value.
     */
    public static final RegistryObject<RecipeSerializer<AddToScrollRecipe>> ADD_TO_SCROLL = RECIPE_SERIALIZERS
            .register("add_to_scroll", () -> AddToScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<DuplicateScrollRecipe>> DUPLICATE_SCROLL = RECIPE_SERIALIZERS
        .register("duplicate_scroll", () -> DuplicateScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<CleanScrollRecipe>> CLEAN_SCROLL = RECIPE_SERIALIZERS
        .register("clean_scroll", () -> CleanScrollRecipe.SERIALIZER);
    /**
     * Paths are used exactly as written: this one is singular while the next is
     * combine_collecting_scrolls. A recipe file that adds or drops the plural on either id names
     * no registered serializer.
     */
    public static final RegistryObject<RecipeSerializer<CombineDeliveryScrollRecipe>> COMBINE_DELIVERY_SCROLL = RECIPE_SERIALIZERS
        .register("combine_delivery_scroll", () -> CombineDeliveryScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<CombineCollectingScrollRecipe>> COMBINE_COLLECTING_SCROLLS = RECIPE_SERIALIZERS
        .register("combine_collecting_scrolls", () -> CombineCollectingScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<CreateEmptyScrollRecipe>> CREATE_EMPTY_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("create_empty_scroll_recipe", () -> CreateEmptyScrollRecipe.SERIALIZER);
    /**
     * The generic argument ties this entry to HolyCupRecipe, so get() returns a serializer typed
     * for that recipe without a cast. The field name plays no part in the id, which is
     * crafty_companions_mod:create_holy_cup_recipe.
     */
    public static final RegistryObject<RecipeSerializer<HolyCupRecipe>> CREATE_HOLY_CUP_RECIPE = RECIPE_SERIALIZERS
        .register("create_holy_cup_recipe", () -> HolyCupRecipe.SERIALIZER);
    /**
     * Not every path ends in _recipe: this type resolves as
     * crafty_companions_mod:tournament_letter, and a file naming tournament_letter_recipe names no
     * registered serializer.
     */
    public static final RegistryObject<RecipeSerializer<TournamentLetterRecipe>> TOURNAMENT_LETTER_RECIPE = RECIPE_SERIALIZERS
        .register("tournament_letter", () -> TournamentLetterRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<LordhallScrollRecipe>> LORDHALL_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("lord_hall_scroll", () -> LordhallScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<TownMapRecipe>> TOWN_MAP_RECIPE = RECIPE_SERIALIZERS
        .register("town_map_recipe", () -> TownMapRecipe.SERIALIZER);
    /**
     * Field and path differ here: ADD_TOURNAMENT_RECIPE registers the id
     * crafty_companions_mod:add_tournament_prize_recipe. Renaming the field leaves data files
     * untouched, while editing the string changes the id they must use.
     */
    public static final RegistryObject<RecipeSerializer<AddTournamentPrizeRecipe>> ADD_TOURNAMENT_RECIPE = RECIPE_SERIALIZERS
        .register("add_tournament_prize_recipe", () -> AddTournamentPrizeRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<AddToFoodOrderScrollRecipe>> ADD_FOOD_ORDER_RECIPE = RECIPE_SERIALIZERS
        .register("add_food_order_recipe", () -> AddToFoodOrderScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<FeastLetterRecipe>> FEAST_LETTER_RECIPE = RECIPE_SERIALIZERS
        .register("feast_letter_recipe", () -> FeastLetterRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<PatrolScrollRecipe>> PATROL_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("patrol_scroll_recipe", () -> PatrolScrollRecipe.SERIALIZER);
    /**
     * This entry and ADD_FOOD_ORDER_RECIPE above are separate serializers. One serves
     * FoodOrderScrollRecipe under food_order_scroll_recipe, and the other serves
     * AddToFoodOrderScrollRecipe under add_food_order_recipe.
     */
    public static final RegistryObject<RecipeSerializer<FoodOrderScrollRecipe>> FOOD_ORDER_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("food_order_scroll_recipe", () -> FoodOrderScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<ArenaScrollRecipe>> ARENA_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("arena_scroll_recipe", () -> ArenaScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<WikiRecipe>> WIKI_RECIPE = RECIPE_SERIALIZERS
        .register("wiki_recipe", () -> WikiRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<RoadMarkerRecipe>> ROAD_MARKER_RECIPE = RECIPE_SERIALIZERS
        .register("road_marker_recipe", () -> RoadMarkerRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<BuildWandRecipe>> BUILD_WAND_RECIPE = RECIPE_SERIALIZERS
        .register("build_wand_recipe", () -> BuildWandRecipe.SERIALIZER);
    /**
     * TOWN_FOOD_STORE_RECIPE uses the path town_food_store_scroll, without the _recipe ending that
     * most of its neighbours carry.
     */
    public static final RegistryObject<RecipeSerializer<TownFoodStoreScrollRecipe>> TOWN_FOOD_STORE_RECIPE = RECIPE_SERIALIZERS
        .register("town_food_store_scroll", () -> TownFoodStoreScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<DeliveryOrderRecipe>> DELIVERY_ORDER_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("delivery_order_scroll_recipe", () -> DeliveryOrderRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<ControlScrollRecipe>> CONTROL_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("control_scroll_recipe", () -> ControlScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<JobScrollRecipe>> JOB_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("job_scroll_recipe", () -> JobScrollRecipe.SERIALIZER);   
    public static final RegistryObject<RecipeSerializer<CollectorScrollRecipe>> COLLECTOR_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("collector_scroll_recipe", () -> CollectorScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<DeliveryScrollRecipe>> DELIVERY_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("delivery_scroll_recipe", () -> DeliveryScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<WorkAreaScrollRecipe>> WORK_AREA_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("work_area_scroll_recipe", () -> WorkAreaScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<HomeScrollRecipe>> HOME_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("home_scroll_recipe", () -> HomeScrollRecipe.SERIALIZER);
    public static final RegistryObject<RecipeSerializer<TownHallScrollRecipe>> TOWN_HALL_SCROLL_RECIPE = RECIPE_SERIALIZERS
        .register("town_hall_scroll_recipe", () -> TownHallScrollRecipe.SERIALIZER);
    /**
     * The class is spelled TownkeyRecipe but the path is town_key_recipe; the id follows the
     * string, so data files use town_key_recipe.
     */
    public static final RegistryObject<RecipeSerializer<TownkeyRecipe>> TOWN_KEY_RECIPE = RECIPE_SERIALIZERS
        .register("town_key_recipe", () -> TownkeyRecipe.SERIALIZER);     
    public static final RegistryObject<RecipeSerializer<RegalAppleRecipe>> REGAL_APPLE_RECIPE = RECIPE_SERIALIZERS
        .register("regal_apple_recipe", () -> RegalAppleRecipe.SERIALIZER);     
    public static final RegistryObject<RecipeSerializer<RegalScepterRecipe>> REGAL_SCEPTER_RECIPE = RECIPE_SERIALIZERS
        .register("regal_scepter_recipe", () -> RegalScepterRecipe.SERIALIZER);     
    public static final RegistryObject<RecipeSerializer<RegalSwordRecipe>> REGAL_SWORD_RECIPE = RECIPE_SERIALIZERS
        .register("regal_sword_recipe", () -> RegalSwordRecipe.SERIALIZER);   
    public static final RegistryObject<RecipeSerializer<GateCreatorRecipe>> GATE_CREATOR_RECIPE = RECIPE_SERIALIZERS
        .register("gate_creator_recipe", () -> GateCreatorRecipe.SERIALIZER);   
    public static final RegistryObject<RecipeSerializer<WallPositionRecipe>> WALL_POSITION_RECIPE = RECIPE_SERIALIZERS
        .register("wall_position_recipe", () -> WallPositionRecipe.SERIALIZER);  
    public static final RegistryObject<RecipeSerializer<SaplingOrderRecipe>> SAPLING_ORDER_RECIPE = RECIPE_SERIALIZERS
        .register("sapling_order_recipe", () -> SaplingOrderRecipe.SERIALIZER);     
    public static final RegistryObject<RecipeSerializer<SeedOrderRecipe>> SEED_ORDER_RECIPE = RECIPE_SERIALIZERS
        .register("seed_order_recipe", () -> SeedOrderRecipe.SERIALIZER); 
    /**
     * Each path must be unique within the namespace, because the deferred register rejects a
     * second entry with the same name when it is queued. Such a clash would surface as an error
     * while this class initialises.
     */
    public static final RegistryObject<RecipeSerializer<PaintingLoomRecipe>> PAINTING_LOOM_RECIPE = RECIPE_SERIALIZERS
        .register("painting_loom_recipe", () -> PaintingLoomRecipe.SERIALIZER); 
    public static final RegistryObject<RecipeSerializer<CarpetLoomRecipe>> CARPET_LOOM_RECIPE = RECIPE_SERIALIZERS
        .register("carpet_loom_recipe", () -> CarpetLoomRecipe.SERIALIZER);         
    public static final RegistryObject<RecipeSerializer<SledgeHammerRecipe>> SLEDGE_HAMMER_RECIPE = RECIPE_SERIALIZERS
        .register("sledge_hammer_recipe", () -> SledgeHammerRecipe.SERIALIZER);         
    public static final RegistryObject<RecipeSerializer<BlueprintRecipe>> BLUEPRINT_RECIPE = RECIPE_SERIALIZERS
        .register("blueprint_recipe", () -> BlueprintRecipe.SERIALIZER);         
    /**
     * This is the last of the 41 entries. A new serializer needs its own constant here with a
     * lowercase path of letters, digits and underscores, since ResourceLocation refuses other
     * characters. Its constant is queued only when this class initialises, and that has to happen
     * before the registration event fires.
     */
    public static final RegistryObject<RecipeSerializer<PortfolioRecipe>> PORTFOLIO_RECIPE = RECIPE_SERIALIZERS
        .register("portfolio_recipe", () -> PortfolioRecipe.SERIALIZER);         
}
