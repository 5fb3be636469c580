/*
 * A crafting recipe that writes a line into one delivery-order scroll naming another item and its
 * combined count. matches accepts exactly one scroll plus one or more other stacks that all pass
 * ItemStack.m_41656_ against the first of them. assemble then reads the grid again and appends the
 * entry to the scroll's DeliveryOrderList. The recipe holds only its id, so SERIALIZER rebuilds it
 * from that id alone.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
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
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class AddToScrollRecipe implements CraftingRecipe {

	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "add_to_scroll");

	/**
	 * Both read paths ignore the JSON or buffer contents and return a new recipe with the given
	 * id, so the write path has nothing to send.
	 */
	public static final RecipeSerializer<AddToScrollRecipe> SERIALIZER = new RecipeSerializer<>() {
		@Override
		@NotNull
		public AddToScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
			return new AddToScrollRecipe(id);
		}

		@Override
		public AddToScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
			return new AddToScrollRecipe(id);
		}

		@Override
		public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull AddToScrollRecipe recipe) {
		}
	};

	private final ResourceLocation id;

	public AddToScrollRecipe(ResourceLocation id) {
		this.id = id;
	}

	/**
	 * Empty slots are skipped, and slot position plays no part; the first non-scroll stack becomes
	 * the reference that every later one must match, so a mixed grid fails early.
	 */
	public boolean matches(CraftingContainer inv, @NotNull Level world) {
		int scrolls = 0;
		ItemStack firstOther = ItemStack.f_41583_;

		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack s = inv.m_8020_(i);
			if (!s.m_41619_()) {
				if (s.m_41720_() == ItemRegistry.delivery_order_scroll.get()) {
					scrolls++;
				} else {
					if (firstOther.m_41619_()) {
						firstOther = s;
					} else {
						if (!ItemStack.m_41656_(s, firstOther)) return false;
					}
				}
			}
		}
		// For example, one scroll with two matching stacks passes, while two scrolls, or a scroll
		// on its own, fails.
		return scrolls == 1 && !firstOther.m_41619_();
	}

	@NotNull
	public ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess registryAccess) {
		ItemStack scroll = ItemStack.f_41583_;
		ItemStack other = ItemStack.f_41583_;
		// Counts from all non-scroll stacks are summed, so stacks of 3 and 5 give an entry ending
		// in x8.
		int totalCount = 0;

		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack s = inv.m_8020_(i);
			if (!s.m_41619_()) {
				if (s.m_41720_() == ItemRegistry.delivery_order_scroll.get()) {
					scroll = s.m_41777_();
				} else {
					other = s.m_41777_();
					totalCount += s.m_41613_();
				}
			}
		}

		if (!scroll.m_41619_() && !other.m_41619_()) {
			CompoundTag tag = scroll.m_41784_();
			ListTag list = tag.m_128437_("DeliveryOrderList", 8); // 8 = TAG_STRING

			ResourceLocation key = ForgeRegistries.ITEMS.getKey(other.m_41720_());
			if (key != null && totalCount > 0) {
				// The prefix ends in " x", so it finds an existing entry for this exact id
				// whatever its count, but not one for a longer id that starts with the same
				// characters.
				String prefix = key + " x";
				String entry = key + " x" + totalCount;

				// Only one entry per item id
				boolean found = list.stream()
						.map(element -> ((StringTag) element).m_7916_())
						.anyMatch(value -> value.startsWith(prefix));

				// If the id is already listed, the scroll comes back without a new entry, so the
				// first recorded count is kept.
				if (!found) {
					list.add(StringTag.m_129297_(entry));
					tag.m_128365_("DeliveryOrderList", list);
				}
			}

			return scroll;
		}

		// Reached when the grid lacks either a scroll or another stack.
		return ItemStack.f_41583_;
	}

	public boolean m_8004_(int width, int height) {
		// At least two slots are needed, one for the scroll and one for the item.
		return width * height >= 2;
	}

	@Override
	@NotNull
	public ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
		return new ItemStack(ItemRegistry.delivery_order_scroll.get());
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
		return NonNullList.m_122783_(
				Ingredient.f_43901_,
				Ingredient.m_43929_(ItemRegistry.delivery_order_scroll.get()),
				Ingredient.f_43901_
		);
	}

	@NotNull
	public String m_6076_() {
		return "delivery_orders";
	}

	@NotNull
	public ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
		// Casts the container and defers to assemble; m_5818_ below does the same for matches.
		return assemble((CraftingContainer) container, access);
	}

	public boolean m_5818_(Container container, @NotNull Level level) {
		return this.matches((CraftingContainer) container, level);
	}
}
