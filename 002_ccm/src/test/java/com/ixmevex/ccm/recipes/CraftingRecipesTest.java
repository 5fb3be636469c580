/*
 * Builds each of the mod's crafting recipes by finding its serializer in
 * RecipeRegistry.RECIPE_SERIALIZERS and calling it with an empty JSON object. It then fills a 3x3
 * TransientCraftingContainer and checks matching, the crafted item and the items left in the grid.
 * One sweeping test covers every serializer not named in a skip set, filling each slot from that
 * recipe's own ingredient list. The remaining tests hand-build NBT on scrolls, letters and books
 * for the recipes that read stack data. Each test instance owns its own TestWorld, whose level is
 * passed to every match and craft call.
 */
package com.ixmevex.ccm.recipes;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.RecipeRegistry;

import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** The mod's crafting recipes, built by their registered serializers and matched on a 3x3 grid as the game does. */
class CraftingRecipesTest {
    /**
     * JUnit 5 creates one instance per test method by default, so each test gets a fresh world and
     * no level state leaks between tests.
     */
    private final TestWorld world = new TestWorld();

    private static CraftingRecipe recipe(String name) {
        ResourceLocation id = new ResourceLocation("crafty_companions_mod", name);
        // Looks up the serializer whose id has the mod's namespace and the given path. orElseThrow
        // makes an unknown name fail the test with NoSuchElementException instead of passing null
        // onward.
        RecipeSerializer<?> serializer = RecipeRegistry.RECIPE_SERIALIZERS.getEntries().stream()
                .filter(e -> e.getId().equals(id)).findFirst().orElseThrow().get();
        // The JSON is empty, so the serializer alone decides the recipe's shape. The cast makes
        // any serializer that yields something other than a CraftingRecipe fail with
        // ClassCastException.
        return (CraftingRecipe) serializer.m_6729_(id, new JsonObject());
    }

    private static TransientCraftingContainer grid(ItemStack... stacks) {
        TransientCraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
        // Stacks fill slots from index 0 in row-major order. Three stacks fill the top row, and a
        // fourth starts the second row. Slots beyond the given stacks stay as the container left
        // them.
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(i, stacks[i]);
        return grid;
    }

    /**
     * Both helpers pass the same world's level, so a recipe sees one consistent world while it is
     * matched and crafted.
     */
    private boolean matches(CraftingRecipe r, TransientCraftingContainer g) { return r.m_5818_(g, world.level); }
    private ItemStack craft(CraftingRecipe r, TransientCraftingContainer g) { return r.m_5874_(g, world.level.m_9598_()); }
    private static ItemStack stack(RegistryObject<Item> item) { return new ItemStack(item.get()); }

    /** Every recipe that crafts from plain items: its own ingredient pattern matches, crafts its result and hands the royal scepter / wiki book back. */
    @Test
    void patternRecipesCraftTheirResultAndHandTheCatalystBack() {
        // Each of these names has its own test below, built from hand-made stacks and NBT, so the
        // generic fill here leaves them out.
        Set<String> notPlain = Set.of("add_to_scroll", "duplicate_scroll", "clean_scroll", "combine_delivery_scroll",
                "combine_collecting_scrolls", "add_tournament_prize_recipe", "add_food_order_recipe", "wiki_recipe"); // below
        // A slot whose first option is one of these items is treated as a catalyst: after
        // crafting, that slot's item must come back in the remaining items.
        Set<Item> catalysts = Set.of(ItemRegistry.royal_scepter.get(), ItemRegistry.wiki_book.get());
        // crafted counts the recipes exercised and withCatalyst counts those with a catalyst slot.
        // Both are checked against minimums at the end.
        int crafted = 0, withCatalyst = 0;
        // Walks every registered serializer, so a newly registered recipe joins this sweep unless
        // its name is added to notPlain.
        for (RegistryObject<RecipeSerializer<?>> entry : RecipeRegistry.RECIPE_SERIALIZERS.getEntries()) {
            // This value is compared with notPlain and passed to recipe(), which rebuilds the id
            // with the mod's namespace.
            String name = entry.getId().m_135815_();
            if (notPlain.contains(name)) continue;
            CraftingRecipe r = recipe(name);
            NonNullList<Ingredient> ingredients = r.m_7527_();
            // a tag that holds nothing (the control scroll's "minecraft:foods", no vanilla tag) leaves its slot unfillable
            if (ingredients.stream().anyMatch(i -> i != Ingredient.f_43901_ && i.m_43908_().length == 0)) continue;
            TransientCraftingContainer g = grid();
            int catalystSlot = -1, firstSlot = -1;
            // The ingredient index doubles as the grid slot, so the grid reproduces the recipe's
            // layout exactly as its ingredient list orders it.
            for (int i = 0; i < ingredients.size(); i++) {
                ItemStack[] options = ingredients.get(i).m_43908_();
                // After the filter above, only Ingredient.f_43901_ can have zero options here.
                // Those slots are the pattern's blanks and stay empty.
                if (options.length == 0) continue;
                g.m_6836_(i, options[0].m_41777_());
                // The earliest filled slot is remembered so that a recipe without a catalyst still
                // has an ingredient to knock out later.
                if (firstSlot < 0) firstSlot = i;
                // If several slots hold a catalyst, the last one found wins.
                if (catalysts.contains(options[0].m_41720_())) catalystSlot = i;
            }
            assertTrue(matches(r, g), name + " should match its own ingredient pattern");
            // Only the item type is compared. Counts and NBT of the crafted stack are not checked.
            assertEquals(r.m_8043_(world.level.m_9598_()).m_41720_(), craft(r, g).m_41720_(), name);
            NonNullList<ItemStack> remaining = r.m_7457_(g);
            if (catalystSlot >= 0) {
                // The item left in the catalyst slot must be the same item that was placed there,
                // so crafting does not consume it.
                assertEquals(g.m_8020_(catalystSlot).m_41720_(), remaining.get(catalystSlot).m_41720_(), name + " keeps its catalyst");
                withCatalyst++;
            }
            // Clears the catalyst slot if there is one, otherwise the first filled slot. For a
            // one-ingredient recipe in slot 0 this leaves the grid empty, and the recipe must then
            // refuse to match.
            g.m_6836_(catalystSlot >= 0 ? catalystSlot : firstSlot, ItemStack.f_41583_);
            assertFalse(matches(r, g), name + " must not match with an ingredient missing");
            crafted++;
        }
        // These minimums make the test fail if the filters above quietly drop too many recipes,
        // instead of passing on a near-empty sweep.
        assertTrue(crafted >= 30 && withCatalyst >= 29, crafted + " recipes, " + withCatalyst + " with a catalyst");
    }

    @Test
    void wikiBookNeedsASignedBookTitledWiki() {
        CraftingRecipe r = recipe("wiki_recipe");
        ItemStack book = new ItemStack(Items.f_42615_);
        // The title is written into the book's tag. Only this string changes between the matching
        // and the refused grid below.
        book.m_41784_().m_128359_("title", "Wiki");
        assertTrue(matches(r, grid(new ItemStack(Items.f_42476_), book)));
        assertEquals(ItemRegistry.wiki_book.get(), craft(r, grid(new ItemStack(Items.f_42476_), book)).m_41720_());
        book.m_41784_().m_128359_("title", "Diary");
        // The same stack is reused with its title changed from Wiki to Diary, so the refusal can
        // come only from the title.
        assertFalse(matches(r, grid(new ItemStack(Items.f_42476_), book)));
    }

    @Test
    void addToScrollRecordsOneDeliveryOrderPerItem() {
        CraftingRecipe r = recipe("add_to_scroll");
        ItemStack scroll = stack(ItemRegistry.delivery_order_scroll);
        // Two stacks of the same item, 3 and 2, sit in separate slots. The single entry asserted
        // below reads x5, so counts across slots are summed into one order.
        TransientCraftingContainer g = grid(scroll, new ItemStack(Items.f_42414_, 3), new ItemStack(Items.f_42414_, 2));
        assertTrue(matches(r, g));
        ItemStack out = craft(r, g);
        // 8 is the NBT string tag type, so the list is read as plain strings. Later reads use 10,
        // the compound type.
        ListTag orders = out.m_41783_().m_128437_("DeliveryOrderList", 8);
        assertEquals(1, orders.size());
        assertEquals("minecraft:charcoal x5", orders.m_128778_(0));
        // the same item again adds no second entry; two different items don't match
        assertEquals(1, craft(r, grid(out, new ItemStack(Items.f_42414_, 7))).m_41783_().m_128437_("DeliveryOrderList", 8).size());
        assertFalse(matches(r, grid(scroll, new ItemStack(Items.f_42414_), new ItemStack(Items.f_42615_))));
        // A second scroll in the grid also blocks the match, even though the item is the same as
        // the one already present.
        assertFalse(matches(r, grid(scroll, stack(ItemRegistry.delivery_order_scroll), new ItemStack(Items.f_42414_))));
    }

    @Test
    void addToFoodOrderPutsTheFoodIntoTheLastCompleteOrder() {
        CraftingRecipe r = recipe("add_food_order_recipe");
        ItemStack scroll = stack(ItemRegistry.food_order_scroll);
        // Builds a single order carrying RecipeName and Amount. Being the only entry, it is also
        // the last one, which the recipe fills.
        CompoundTag order = new CompoundTag();
        order.m_128359_("RecipeName", "bread");
        order.m_128405_("Amount", 4);
        ListTag orders = new ListTag();
        orders.add(order);
        scroll.m_41784_().m_128365_("FoodOrders", orders);
        ItemStack food = new ItemStack(Items.f_42406_);

        assertTrue(matches(r, grid(scroll, food)));
        ItemStack out = craft(r, grid(scroll, food));
        assertTrue(out.m_41783_().m_128437_("FoodOrders", 10).m_128728_(0).m_128441_("BakedItem"));
        // The input scroll keeps no BakedItem after crafting, so the recipe writes the food into a
        // separate output stack.
        assertFalse(scroll.m_41783_().m_128437_("FoodOrders", 10).m_128728_(0).m_128441_("BakedItem"), "the grid's scroll is untouched");
        assertFalse(matches(r, grid(out, food)), "the last order already holds its food");
        assertFalse(matches(r, grid(scroll, new ItemStack(Items.f_42414_))), "not a food");
        // The order object is changed after being put into the scroll's list. The next assertion
        // expects the scroll's last order to be seen without its Amount.
        order.m_128473_("Amount");
        assertFalse(matches(r, grid(scroll, food)), "the last order lacks its amount");
        // A fresh scroll has no FoodOrders at all, so there is no order to hold the food.
        assertFalse(matches(r, grid(stack(ItemRegistry.food_order_scroll), food)), "no order to hold the food");
    }

    @Test
    void tournamentPrizesFillOneDayPerCraft() {
        CraftingRecipe r = recipe("add_tournament_prize_recipe");
        ItemStack letter = stack(ItemRegistry.tournament_invite_letter);
        // A stack of 5 and a stack of 1 give one day with two prizes. The check further down shows
        // only one of the five is stored.
        ItemStack day1 = craft(r, grid(letter, new ItemStack(Items.f_42414_, 5), new ItemStack(Items.f_42615_)));
        ListTag schedule = day1.m_41783_().m_128437_("Schedule", 10);
        assertEquals(1, schedule.size());
        assertEquals(1, schedule.m_128728_(0).m_128451_("Day"));
        assertEquals(2, schedule.m_128728_(0).m_128437_("Prizes", 10).size());
        assertEquals(1, ItemStack.m_41712_(day1.m_41783_().m_128469_("PrizeForDay1")).m_41613_(), "one of each prize");

        // Feeding day 1's output back with a single prize appends day 2 at schedule index 1. The
        // count of days grows by one each craft.
        ItemStack day2 = craft(r, grid(day1, new ItemStack(Items.f_42615_)));
        assertEquals(2, day2.m_41783_().m_128437_("Schedule", 10).m_128728_(1).m_128451_("Day"));
        // The key asserted for day 2 is PrizesForDay2, while day 1 is read under PrizeForDay1.
        // Each is checked as it stands.
        assertTrue(day2.m_41783_().m_128441_("PrizesForDay2"));
        assertFalse(matches(r, grid(letter, letter.m_41777_(), new ItemStack(Items.f_42615_))), "two letters");
        assertFalse(matches(r, grid(letter)), "no prize");
    }

    /**
     * Every position has y 64 and z 0, so two entries differ only when their x values differ. The
     * tests use equal x values to create duplicates.
     */
    private static ItemStack withContainers(RegistryObject<Item> item, String key, int... xs) {
        ItemStack scroll = stack(item);
        ListTag list = new ListTag();
        for (int x : xs) {
            CompoundTag pos = new CompoundTag();
            pos.m_128405_("x", x);
            pos.m_128405_("y", 64);
            pos.m_128405_("z", 0);
            list.add(pos);
        }
        scroll.m_41784_().m_128365_(key, list);
        return scroll;
    }

    @Test
    void combiningTwoScrollsJoinsTheirContainersWithoutDuplicates() {
        CraftingRecipe collectors = recipe("combine_collecting_scrolls");
        ItemStack a = withContainers(ItemRegistry.collector_scroll, "CollectionContainers", 1, 2);
        ItemStack b = withContainers(ItemRegistry.collector_scroll, "CollectionContainers", 2, 3);
        assertTrue(matches(collectors, grid(a, b)));
        // a holds x 1 and 2, and b holds x 2 and 3. Their union is {1, 2, 3}, so the shared 2 is
        // stored once, giving 3.
        assertEquals(3, craft(collectors, grid(a, b)).m_41783_().m_128437_("CollectionContainers", 10).size());
        assertFalse(matches(collectors, grid(a, b, a.m_41777_())), "three scrolls");

        CraftingRecipe deliveries = recipe("combine_delivery_scroll");
        ItemStack c = withContainers(ItemRegistry.delivery_scroll, "DumpContainers", 1);
        ItemStack d = withContainers(ItemRegistry.delivery_scroll, "DumpContainers", 1, 4);
        // c holds {1} and d holds {1, 4}. The union has 2 entries.
        assertEquals(2, craft(deliveries, grid(c, d)).m_41783_().m_128437_("DumpContainers", 10).size());
        assertFalse(matches(deliveries, grid(c, a)), "a delivery scroll with a collector scroll");
    }

    @Test
    void duplicatingCopiesTheFilledScrollOntoAnEmptyOneAndKeepsTheOriginal() {
        CraftingRecipe r = recipe("duplicate_scroll");
        ItemStack filled = withContainers(ItemRegistry.collector_scroll, "CollectionContainers", 7);
        // The empty scroll is in slot 0, slot 1 is empty, and the filled scroll is in slot 2, so
        // the recipe accepts a gap between the two scrolls.
        TransientCraftingContainer g = grid(stack(ItemRegistry.empty_scroll), ItemStack.f_41583_, filled);
        assertTrue(matches(r, g));
        ItemStack copy = craft(r, g);
        assertEquals(ItemRegistry.collector_scroll.get(), copy.m_41720_());
        // The copy's whole tag must equal the original's, not just its container list.
        assertEquals(filled.m_41783_(), copy.m_41783_());
        assertEquals(ItemRegistry.collector_scroll.get(), r.m_7457_(g).get(2).m_41720_(), "the original stays in the grid");
        // Slot 0, where the empty scroll sat, comes back empty, while slot 2 returns the filled
        // scroll.
        assertTrue(r.m_7457_(g).get(0).m_41619_(), "the empty scroll is used up");
        assertFalse(matches(r, grid(filled, filled.m_41777_())), "no empty scroll");
        assertFalse(matches(r, grid(stack(ItemRegistry.empty_scroll), stack(ItemRegistry.town_key))), "not a copyable scroll");
    }

    @Test
    void cleaningWithBlackAndWhiteDyeWipesTheScroll() {
        CraftingRecipe r = recipe("clean_scroll");
        ItemStack filled = withContainers(ItemRegistry.delivery_scroll, "DumpContainers", 1);
        ItemStack black = new ItemStack(Items.f_42498_), white = new ItemStack(Items.f_42535_);
        // The dyes sit on either side of the scroll in the top row.
        assertTrue(matches(r, grid(black, filled, white)));
        ItemStack clean = craft(r, grid(black, filled, white));
        assertEquals(ItemRegistry.delivery_scroll.get(), clean.m_41720_());
        // The cleaned scroll keeps its item type but carries no tag at all.
        assertNull(clean.m_41783_());
        assertFalse(matches(r, grid(black, filled)), "white dye missing");
        // An extra white dye in slot 3 makes the grid refuse, so each dye must appear exactly
        // once.
        assertFalse(matches(r, grid(black, filled, white, white.m_41777_())), "two white dyes");
    }
}
