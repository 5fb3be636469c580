/*
 * Defines a special crafting recipe that puts one edible item into the most recent order on a food
 * order scroll. matches accepts a grid holding exactly one scroll and exactly one edible stack,
 * and only when the scroll's FoodOrders list has 1 to 9 entries whose last entry has RecipeName
 * and Amount but no BakedItem yet. assemble then copies the scroll and stores the food stack's NBT
 * as that last entry's BakedItem. The serializer reads nothing from JSON or the network and writes
 * nothing, so each instance differs only by its id.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class AddToFoodOrderScrollRecipe implements CraftingRecipe {

	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "add_to_food_order_scroll");
	public static final RecipeSerializer<AddToFoodOrderScrollRecipe> SERIALIZER = new RecipeSerializer<>() {
		@Override
		@NotNull
		public AddToFoodOrderScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
			return new AddToFoodOrderScrollRecipe(id);
		}

		@Override
		public AddToFoodOrderScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
			return new AddToFoodOrderScrollRecipe(id);
		}

		@Override
		public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull AddToFoodOrderScrollRecipe recipe) {
		}
	};
	private final ResourceLocation id;

	public AddToFoodOrderScrollRecipe(ResourceLocation id) {
		this.id = id;
	}

	public boolean matches(CraftingContainer inv, @NotNull Level world) {
		ItemStack scroll = ItemStack.f_41583_;
		ItemStack foodItem = ItemStack.f_41583_;
		// A second scroll, a second non-scroll stack, or any non-edible non-scroll stack rejects
		// the grid at once.
		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack s = inv.m_8020_(i);
			if (!s.m_41619_()) {
				if (s.m_41720_() == ItemRegistry.food_order_scroll.get()) {
					if (!scroll.m_41619_()) return false;
					scroll = s;
				} else {
					if (!foodItem.m_41619_()) return false;
					if (!s.m_41614_()) return false;
					foodItem = s;
				}
			}
		}

		if (scroll.m_41619_() || foodItem.m_41619_()) return false;

		// Check if scroll can accept more food orders
		CompoundTag nbt = scroll.m_41784_();
		ListTag orders = nbt.m_128437_("FoodOrders", 10); // 10 = TAG_COMPOUND
		int ordersCount = orders.size();
		// Example: a scroll with 3 orders whose last has RecipeName and Amount but no BakedItem
		// passes all checks; with 10 orders or 0 orders it is refused here.
		if (ordersCount >= 10) return false; // Max 10 orders
		if (ordersCount == 0) return false; // No order to hold the item

		// Block crafting if the last order already holds an item
		if (ordersCount > 0) {
			CompoundTag lastOrder = orders.m_128728_(ordersCount - 1);
			if (lastOrder.m_128441_("BakedItem")) return false;
		}
		
		// Block crafting if the last order is missing RecipeName or Amount
		if (ordersCount > 0) {
			CompoundTag lastOrder = orders.m_128728_(ordersCount - 1);
			if (!lastOrder.m_128441_("RecipeName") || !lastOrder.m_128441_("Amount")) {
				return false;
			}
		}

		return true;
	}

	@NotNull
	public ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess registryAccess) {
		ItemStack scroll = ItemStack.f_41583_;
		ItemStack foodItem = ItemStack.f_41583_;
		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack s = inv.m_8020_(i);
			if (!s.m_41619_()) {
				// Both stacks are copies, so writing the BakedItem tag below changes only the
				// result, not the scroll in the grid.
				if (s.m_41720_() == ItemRegistry.food_order_scroll.get()) scroll = s.m_41777_();
				else if (s.m_41614_()) foodItem = s.m_41777_();
			}
		}
		if (scroll.m_41619_() || foodItem.m_41619_()) return ItemStack.f_41583_;

		CompoundTag nbt = scroll.m_41784_();
		ListTag orders = nbt.m_128437_("FoodOrders", 10);
		int ordersCount = orders.size();

		// Add baked food to the last order's "BakedItem" slot
		if (ordersCount > 0) {
			CompoundTag lastOrder = orders.m_128728_(ordersCount - 1);
			CompoundTag bakedItemTag = new CompoundTag();
			foodItem.m_41739_(bakedItemTag);
			lastOrder.m_128365_("BakedItem", bakedItemTag);
			// The changed order and list are put back so the result's tag holds the new BakedItem.
			orders.set(ordersCount - 1, lastOrder);
			nbt.m_128365_("FoodOrders", orders);
		}

		return scroll;
	}

	public boolean m_8004_(int width, int height) {
		// Any grid with at least two slots fits, e.g. 2x1 gives 2 and passes, 1x1 gives 1 and
		// fails.
		return width * height >= 2;
	}

	@Override
	@NotNull
	public ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
		// The displayed result is a plain new scroll, since the real output depends on the scroll
		// in the grid.
		return new ItemStack(ItemRegistry.food_order_scroll.get());
	}

	@NotNull
	public ResourceLocation m_6423_() {
		return this.id;
	}

	@NotNull
	public RecipeSerializer<?> m_7707_() {
		return SERIALIZER;
	}

	@NotNull
	public RecipeType<?> m_6671_() {
		return RecipeType.f_44107_;
	}

	@NotNull
	public CraftingBookCategory m_245232_() {
		return CraftingBookCategory.MISC;
	}

	@Override
	@NotNull
	public NonNullList<Ingredient> m_7527_() {
		// The scroll plus any edible item
		NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
		ingredients.add(Ingredient.m_43929_(ItemRegistry.food_order_scroll.get()));

		// Generate all food ingredients from the registry
		NonNullList<ItemStack> edibleItems = NonNullList.m_122779_();
		// The item registry is scanned on every call, building one ingredient that accepts every
		// edible item.
		for (Item item : ForgeRegistries.ITEMS.getValues()) {
			if (item.m_41472_()) {
				edibleItems.add(new ItemStack(item));
			}
		}
		ingredients.add(Ingredient.m_43927_(edibleItems.toArray(new ItemStack[0])));

		return ingredients;
	}

	@NotNull
	public String m_6076_() {
		return "add_food_order_recipe";
	}

	@NotNull
	public ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
		// Both container methods cast to CraftingContainer and pass on to the typed versions
		// above.
		return assemble((CraftingContainer) container, access);
	}

	public boolean m_5818_(Container container, @NotNull Level level) {
		return this.matches((CraftingContainer) container, level);
	}
}
