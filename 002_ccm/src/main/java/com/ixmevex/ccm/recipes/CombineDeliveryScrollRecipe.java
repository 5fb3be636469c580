/*
 * Defines a shapeless crafting recipe that merges exactly two delivery scrolls into one scroll
 * whose DumpContainers list holds both inputs' positions without duplicates. The recipe system
 * calls matches to check the grid, then assemble to build the output. The serializer carries only
 * the recipe id, so every instance behaves the same. The Container-typed methods at the end cast
 * and forward to the CraftingContainer versions.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class CombineDeliveryScrollRecipe implements CraftingRecipe {
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "combine_delivery_scroll");
	/**
	 * Both read methods ignore the JSON and the buffer and build the recipe from the id alone; the
	 * write method emits nothing, which stays consistent because no other field exists.
	 */
	public static final RecipeSerializer<CombineDeliveryScrollRecipe> SERIALIZER = new RecipeSerializer<>() {
		@Override
		public @NotNull CombineDeliveryScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
			return new CombineDeliveryScrollRecipe(id);
		}

		@Override
		public CombineDeliveryScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
			return new CombineDeliveryScrollRecipe(id);
		}

		@Override
		public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull CombineDeliveryScrollRecipe recipe) {

		}
	};

	private final ResourceLocation id;

	public CombineDeliveryScrollRecipe(ResourceLocation id) {
		this.id = id;
	}

	/**
	 * Succeeds only for exactly two occupied slots that both hold delivery scrolls: any other item
	 * fails at once, a third scroll fails in the loop, and a single scroll fails the final check.
	 */
	public boolean matches(CraftingContainer inv, @NotNull Level world) {
		ItemStack first = ItemStack.f_41583_;
		ItemStack second = ItemStack.f_41583_;

		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack stack = inv.m_8020_(i);
			if (!stack.m_41619_()) {
				if (stack.m_41720_() != ItemRegistry.delivery_scroll.get()) return false;
				// The first scroll found fills first and the next fills second, so a third scroll
				// finds both taken and falls to the else branch.
				if (first.m_41619_()) first = stack;
				else if (second.m_41619_()) second = stack;
				else return false;
			}
		}

		return !first.m_41619_() && !second.m_41619_();
	}

	/**
	 * Concatenates the DumpContainers lists of the scrolls in slot order, keeping only the first
	 * tag for each x,y,z key. For example, scroll A with (1,2,3),(4,5,6) and scroll B with
	 * (4,5,6),(7,8,9) yield (1,2,3),(4,5,6),(7,8,9).
	 */
	public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
		List<CompoundTag> combinedCoords = new ArrayList<>();
		Set<String> coordsSet = new HashSet<>(); // Для отслеживания уникальных координат

		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack stack = inv.m_8020_(i);
			if (!stack.m_41619_() && stack.m_41720_() == ItemRegistry.delivery_scroll.get()) {
				CompoundTag tag = stack.m_41783_();
				if (tag != null && tag.m_128441_("DumpContainers")) {
					// Type 10 is the NBT compound tag id, so the list is read as position
					// compounds.
					ListTag list = tag.m_128437_("DumpContainers", 10);
					for (int j = 0; j < list.size(); j++) {
						CompoundTag posTag = list.m_128728_(j);
						int x = posTag.m_128451_("x");
						int y = posTag.m_128451_("y");
						int z = posTag.m_128451_("z");
						// Duplicates are judged by coordinates only; any other keys in a later tag
						// with the same position are dropped along with it.
						String coordKey = x + "," + y + "," + z;

						if (!coordsSet.contains(coordKey)) {
							coordsSet.add(coordKey);
							combinedCoords.add(posTag.m_6426_());
						}
					}
				}
			}
		}

		// With no positions on either input, the output is a plain scroll carrying no tag at all.
		if (combinedCoords.isEmpty()) {
			return new ItemStack(ItemRegistry.delivery_scroll.get());
		}

		ItemStack result = new ItemStack(ItemRegistry.delivery_scroll.get());
		// The output gets a fresh tag, so only DumpContainers is carried over from the inputs.
		CompoundTag resultTag = new CompoundTag();
		ListTag combinedListTag = new ListTag();
		combinedCoords.forEach(combinedListTag::add);
		resultTag.m_128365_("DumpContainers", combinedListTag);
		result.m_41751_(resultTag);
		return result;
	}

	@Override
	public boolean m_8004_(int width, int height) {
		// The grid needs at least two slots to hold the two scrolls matches requires.
		return width * height >= 2; // Минимум 2 свитка в сетке
	}

	@Override
	public @NotNull ItemStack m_8043_(@NotNull RegistryAccess access) {
		return new ItemStack(ItemRegistry.delivery_scroll.get());
	}

	@Override
	public @NotNull ResourceLocation m_6423_() {
		return id;
	}

	@Override
	public @NotNull RecipeSerializer<?> m_7707_() {
		return SERIALIZER;
	}

	@Override
	public @NotNull RecipeType<?> m_6671_() {
		return RecipeType.f_44107_;
	}

	@Override
	public @NotNull CraftingBookCategory m_245232_() {
		return CraftingBookCategory.MISC;
	}

	@Override
	public @NotNull NonNullList<Ingredient> m_7527_() {
		// These ingredients only describe the recipe; the actual acceptance check is done by
		// matches.
		return NonNullList.m_122783_(Ingredient.f_43901_,
				Ingredient.m_43929_(ItemRegistry.delivery_scroll.get()),
				Ingredient.m_43929_(ItemRegistry.delivery_scroll.get()));
	}

	@Override
	public @NotNull String m_6076_() {
		return "combine_delivery_scrolls";
	}

	/**
	 * Each slot gets the same stack that matches uses as its starting value, so nothing is handed
	 * back for the two scrolls.
	 */
	public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
		return NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);
	}

	/**
	 * These bridge methods cast to CraftingContainer; passing any other container kind throws
	 * ClassCastException.
	 */
	public @NotNull NonNullList m_7457_(Container container) {
		return getRemainingItems((CraftingContainer) container);
	}

	public @NotNull ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
		return assemble((CraftingContainer) container, access);
	}

	public boolean m_5818_(Container container, @NotNull Level level) {
		return matches((CraftingContainer) container, level);
	}
}
