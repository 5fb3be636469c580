/*
 * Defines a crafting recipe that combines one tournament invite letter with one or more other
 * items and returns a copy of the letter with those items recorded as prizes in its tag. matches
 * checks the grid's contents, and assemble writes the prizes under the first free day of the
 * letter's "Schedule" list and under per-day "PrizeForDay" and "PrizesForDay" keys. The methods
 * that take a plain Container cast it and delegate to the crafting-typed methods. The serializer
 * carries only the recipe id.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.ArrayList;
import java.util.List;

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

public class AddTournamentPrizeRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = new ResourceLocation("crafty_companions_mod", "add_tourney_day");

    /**
     * The json and buffer contents are ignored and the write method puts nothing in the buffer, so
     * both read paths build an identical recipe from the id alone.
     */
    public static final RecipeSerializer<AddTournamentPrizeRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public @NotNull AddTournamentPrizeRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new AddTournamentPrizeRecipe(id);
        }

        @Override
        public AddTournamentPrizeRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new AddTournamentPrizeRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull AddTournamentPrizeRecipe recipe) {
        }
    };

    private final ResourceLocation id;

    /**
     * Items that may sit next to the letter as prizes; matches checks every slot against it with a
     * linear contains.
     */
    private static final List<Item> ALL_ALLOWED_ITEMS = new ArrayList<>();

    static {
        // Add the invite letter itself
        ALL_ALLOWED_ITEMS.add(ItemRegistry.tournament_invite_letter.get());

        // Add all items from Forge registry
        ALL_ALLOWED_ITEMS.addAll(ForgeRegistries.ITEMS.getValues());

        // Remove the first occurrence of the invite letter
        ALL_ALLOWED_ITEMS.remove(ItemRegistry.tournament_invite_letter.get());
    }

    public AddTournamentPrizeRecipe(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Example: a letter plus two diamonds gives true, a letter alone gives false, and two letters
     * give false. Any item missing from ALL_ALLOWED_ITEMS also rejects the grid.
     */
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        boolean foundScroll = false;
        int prizeCount = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                Item item = stack.m_41720_();
                if (item == ItemRegistry.tournament_invite_letter.get()) {
                    if (foundScroll) return false; // More than one scroll
                    foundScroll = true;
                } else if (ALL_ALLOWED_ITEMS.contains(item)) {
                    prizeCount++;
                } else {
                    return false; // Other items are not allowed
                }
            }
        }
        boolean result = foundScroll && prizeCount > 0;
        return result;
    }

    /**
     * Each occupied slot other than the letter adds one prize entry, so three slots holding the
     * same item give three prizes. If several slots held a letter, the last one scanned would be
     * used, but matches allows only one.
     */
    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
        ItemStack scrollStack = ItemStack.f_41583_;
        List<ItemStack> prizesToAdd = new ArrayList<>();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                Item item = stack.m_41720_();
                if (item == ItemRegistry.tournament_invite_letter.get()) {
                    scrollStack = stack.m_41777_();
                    scrollStack.m_41764_(1);
                } else {
                    ItemStack prizeCopy = stack.m_41777_();
                    prizeCopy.m_41764_(1);
                    prizesToAdd.add(prizeCopy);
                }
            }
        }
        if (scrollStack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        if (prizesToAdd.isEmpty()) {
            return ItemStack.f_41583_;
        }

        CompoundTag tag = scrollStack.m_41784_();
        ListTag schedule = tag.m_128425_("Schedule", 9) ? tag.m_128437_("Schedule", 10) : new ListTag();

        // Finds the lowest day, starting at 1, that has no entry or has an empty prize list.
        // Example: day 1 holds three prizes and day 2 holds none, so dayToAdd becomes 2.
        // getPrizesList also adds an empty "Prizes" list to any entry it visits that lacks one.
        int dayToAdd = 1;
        while (true) {
            CompoundTag dayEntry = getDayEntry(schedule, dayToAdd);
            if (dayEntry == null) {
                break;
            }
            ListTag prizesList = getPrizesList(dayEntry);
            if (prizesList.isEmpty()) {
                break;
            }
            dayToAdd++;
        }

        // This looks up the same entry the loop stopped at, because the schedule has not changed
        // since then. A new entry is created only when no entry exists for that day.
        CompoundTag dayEntry = getDayEntry(schedule, dayToAdd);
        ListTag prizesList;
        if (dayEntry == null) {
            dayEntry = new CompoundTag();
            dayEntry.m_128405_("Day", dayToAdd);
            prizesList = new ListTag();
            dayEntry.m_128365_("Prizes", prizesList);
            schedule.add(dayEntry);
        } else {
            prizesList = getPrizesList(dayEntry);
        }

        // Each Schedule day holds at most 8 prizes. Because the loop stops only at a missing day
        // or one with an empty list, spaceLeft is normally 8. With 10 prizes, the first 8 go into
        // Schedule, while PrizesForDay below records all 10.
        int spaceLeft = 8 - prizesList.size();
        for (int i = 0; i < Math.min(spaceLeft, prizesToAdd.size()); i++) {
            CompoundTag prizeTag = prizesToAdd.get(i).m_41739_(new CompoundTag());
            prizesList.add(prizeTag);
        }

        // Add PrizeForDay<day> entry with the first prize
        if (!prizesToAdd.isEmpty()) {
            // Only the stack from the first occupied non-letter slot, in slot order, becomes the
            // single-prize entry.
            CompoundTag firstPrizeTag = prizesToAdd.get(0).m_41739_(new CompoundTag());
            tag.m_128365_("PrizeForDay" + dayToAdd, firstPrizeTag);
        }

        // Add PrizesForDay<day> entry with all prizes
        ListTag prizeListTag = new ListTag();
        for (ItemStack prizeStack : prizesToAdd) {
            prizeListTag.add(prizeStack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("PrizesForDay" + dayToAdd, prizeListTag);

        tag.m_128365_("Schedule", schedule);
        scrollStack.m_41751_(tag);
        return scrollStack;
    }

    /**
     * Returns the first entry whose "Day" matches, so if day numbers repeat, later entries are
     * never found. Returns null when nothing matches, which the caller treats as a free day.
     */
    private CompoundTag getDayEntry(ListTag schedule, int day) {
        for (int i = 0; i < schedule.size(); i++) {
            CompoundTag entry = schedule.m_128728_(i);
            if (entry.m_128451_("Day") == day) {
                return entry;
            }
        }
        return null;
    }

    private ListTag getPrizesList(CompoundTag dayEntry) {
        if (dayEntry.m_128425_("Prizes", 9)) {
            return dayEntry.m_128437_("Prizes", 10);
        }
        ListTag prizes = new ListTag();
        dayEntry.m_128365_("Prizes", prizes);
        return prizes;
    }


    /**
     * Accepts any grid with at least two cells, the minimum that matches needs for a letter and
     * one prize.
     */
    public boolean m_8004_(int width, int height) {
        return (width * height) >= 2;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess access) {
        // A plain letter with no schedule tag; the recorded prizes exist only on the stack that
        // assemble builds.
        return new ItemStack(ItemRegistry.tournament_invite_letter.get());
    }

    public @NotNull ResourceLocation m_6423_() {
        return id;
    }

    public @NotNull RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }

    public @NotNull RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    public @NotNull CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public @NotNull NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122783_(Ingredient.f_43901_,
                Ingredient.m_43929_(ItemRegistry.tournament_invite_letter.get())
        );
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                Item item = stack.m_41720_();
                if (item == ItemRegistry.tournament_invite_letter.get()) {
                    // All inputs are consumed, no remaining item for this slot
                }
            }
        }
        return remaining;
    }

    /**
     * The casts in this method and the two below throw ClassCastException if the container is not
     * a CraftingContainer.
     */
    public NonNullList m_7457_(Container container) {
        return getRemainingItems((CraftingContainer) container);
    }

    public @NotNull ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }
}
