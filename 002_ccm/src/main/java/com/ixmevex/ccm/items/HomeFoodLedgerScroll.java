/*
 * Records block positions of storage blocks into two lists kept in the stack's own tag, one for
 * food and one for water, with the active list chosen by a mode also stored there. Using the item
 * on a block while the player passes the m_6144_ check tests that block against the current mode
 * and appends its packed position if it is not already listed. Using it in the air under the same
 * check flips the mode. The tooltip reads the same tag to show the mode, up to five positions from
 * the current list and a count for the other list. Every read goes through getOrCreateTag, so even
 * reading writes an empty tag onto a stack that had none.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HomeFoodLedgerScroll extends Item {
    /**
     * Keys inside the stack tag: the mode is kept as the enum ordinal, and each list holds packed
     * long positions.
     */
    private static final String TAG_MODE = "Mode";
    private static final String TAG_FOOD_LIST = "FoodContainers";
    private static final String TAG_WATER_LIST = "WaterContainers";

    public enum Mode { FOOD, WATER }

    public HomeFoodLedgerScroll(Properties properties) {
        super(properties);
    }

    // ==== NBT Helpers ====

    private CompoundTag getOrCreateTag(ItemStack stack) {
        // Makes sure a tag exists before returning it, so callers never handle a null tag; the
        // stack is changed as a side effect.
        if (!stack.m_41782_()) {
            stack.m_41751_(new CompoundTag());
        }
        return stack.m_41783_();
    }

    public Mode getMode(ItemStack stack) {
        CompoundTag tag = getOrCreateTag(stack);
        // A missing or wrongly typed mode entry falls back to ordinal 0, which is FOOD.
        int ord = tag.m_128425_(TAG_MODE, 3) ? tag.m_128451_(TAG_MODE) : 0;
        // Clamps out-of-range stored ordinals instead of throwing: a stored 7 gives WATER and -2
        // gives FOOD.
        return Mode.values()[Math.min(Math.max(ord, 0), Mode.values().length - 1)];
    }

    public void setMode(ItemStack stack, Mode mode) {
        // Saving the ordinal ties stored stacks to the enum order, so reordering Mode would swap
        // the modes on existing items.
        getOrCreateTag(stack).m_128405_(TAG_MODE, mode.ordinal());
    }

    private ListTag getListTag(ItemStack stack, String key) {
        CompoundTag tag = getOrCreateTag(stack);
        // Stores an empty list under the key when no list is there, so callers always get one
        // back; because of this, showing a tooltip also writes these empty lists into the tag.
        if (!tag.m_128425_(key, 9)) tag.m_128365_(key, new ListTag());
        return tag.m_128437_(key, 4);
    }

    private void saveListTag(ItemStack stack, String key, ListTag list) {
        getOrCreateTag(stack).m_128365_(key, list);
    }

    /**
     * Returns true only when the position is newly appended. Duplicates are found by comparing
     * packed long values, so reaching the same block twice returns false and leaves the list
     * unchanged.
     */
    private boolean addContainerPos(ItemStack stack, String key, BlockPos pos) {
        ListTag list = getListTag(stack, key);
        long encoded = pos.m_121878_();
        boolean present = list.stream()
                .filter(t -> t instanceof LongTag)
                .map(t -> ((LongTag)t).m_7046_())
                .anyMatch(l -> l == encoded);
        if (!present) {
            list.add(LongTag.m_128882_(encoded));
            saveListTag(stack, key, list);
            return true;
        }
        return false;
    }

    /**
     * Removes both lists; the next getListTag call recreates them empty, and the mode is left as
     * it was.
     */
    private void clearLists(ItemStack stack) {
        CompoundTag tag = getOrCreateTag(stack);
        tag.m_128473_(TAG_FOOD_LIST);
        tag.m_128473_(TAG_WATER_LIST);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        Mode mode = getMode(stack);

        // Basic usage info
        tooltip.add(Component.m_237113_("Mode: [" + mode + "] storage container selection")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Shift+Right-click in air to switch mode")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Shift+Right-click on container to add")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Why care? Companions go here to get new food/water")
                .m_130940_(ChatFormatting.GRAY));

        // --- CURRENT MODE CONTAINERS FIRST ---
        ListTag list = getListTag(stack, mode == Mode.FOOD ? TAG_FOOD_LIST : TAG_WATER_LIST);
        // Only the first five entries get their own line; with 8 stored, five positions are listed
        // and then "...and 3 more...".
        int total = list.size();
        int shown = Math.min(5, total);
        for (int i = 0; i < shown; i++) {
            // Every entry is treated as a LongTag, which matches how addContainerPos builds the
            // lists.
            long encoded = ((LongTag)list.get(i)).m_7046_();
            BlockPos pos = BlockPos.m_122022_(encoded);
            tooltip.add(Component.m_237113_(" - " + pos.m_123344_())
                    .m_130940_(ChatFormatting.BLUE));
        }
        if (total > 5) {
            tooltip.add(Component.m_237113_("...and " + (total - 5) + " more...")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }

        // --- OPPOSITE MODE CONTAINER COUNT SECOND ---
        ListTag otherList = getListTag(stack, mode == Mode.FOOD ? TAG_WATER_LIST : TAG_FOOD_LIST);
        int otherCount = otherList.size();
        String otherLabel = (mode == Mode.FOOD ? "Other (Water)" : "Other (Food)")
                + " containers: " + otherCount;
        tooltip.add(Component.m_237113_(otherLabel)
                .m_130940_(ChatFormatting.DARK_AQUA));
    }

    // ==== Adding to Container Block ====

    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        Level level = ctx.m_43725_();
        // If the m_6144_ check fails, the use falls through to PASS and nothing is recorded.
        if (player != null && player.m_6144_()) {
            BlockPos clickedPos = ctx.m_8083_();
            ItemStack stack = ctx.m_43722_();
            BlockState state = level.m_8055_(clickedPos);
            BlockEntity rawBE = level.m_7702_(clickedPos);
            Mode mode = getMode(stack);

            boolean valid = false;
            BlockPos recordPos = clickedPos;
            Container container = null;

            // ---- CONTAINER DETECTION LOGIC (FOOD MODE) ----
            if (mode == Mode.FOOD) {
                // Vanilla chest, single or double
                if (rawBE instanceof ChestBlockEntity chestBE && state.m_60734_() instanceof ChestBlock) {
                    ChestType type = state.m_61143_(ChestBlock.f_51479_);
                    if (type == ChestType.SINGLE) {
                        container = chestBE;
                        recordPos = clickedPos;
                    } else {
                        Direction dir = ChestBlock.m_51584_(state);
                        // Clicking the RIGHT half records its neighbour one step along dir, while
                        // clicking the other half records the clicked block itself; rightPos is
                        // then the other block in each case.
                        if (type == ChestType.RIGHT)
                            recordPos = clickedPos.m_121945_(dir);
                        else recordPos = clickedPos;
                        BlockPos rightPos = (type == ChestType.RIGHT) ? clickedPos : clickedPos.m_121945_(dir);
                        BlockEntity leftRaw = level.m_7702_(recordPos);
                        BlockEntity rightRaw = level.m_7702_(rightPos);
                        // If either block lacks a chest block entity, the clicked chest alone
                        // serves as the container, and the block still counts as valid.
                        if (leftRaw instanceof ChestBlockEntity leftBE && rightRaw instanceof ChestBlockEntity rightBE)
                            container = new DoubleChestContainer(leftBE, rightBE);
                        else container = chestBE;
                    }
                    valid = (container != null);
                } else if (!valid && rawBE != null && rawBE.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent()) {
                    IItemHandler handler = rawBE.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
                    if (handler != null) {
                        ItemStack testFood = new ItemStack(Items.f_42406_, 1);
                        for (int i = 0; i < handler.getSlots(); i++) {
                            if (handler.insertItem(i, testFood, true).m_41613_() < testFood.m_41613_()) {
                                valid = true;
                                recordPos = clickedPos;
                                break;
                            }
                        }
                    }
                }
            }
            // ---- CONTAINER DETECTION LOGIC (WATER MODE) ----
            else {
                // One specific block type is accepted directly. Otherwise a fluid handler must
                // report a tank with positive capacity whose current fluid passes the m_6212_
                // comparison against the referenced fluid.
                if (state.m_60734_() == Blocks.f_152476_) {
                    valid = true;
                } else if (rawBE != null && rawBE.getCapability(ForgeCapabilities.FLUID_HANDLER).isPresent()) {
                    IFluidHandler handler = rawBE.getCapability(ForgeCapabilities.FLUID_HANDLER).orElse(null);
                    if (handler != null) {
                        for (int i = 0; i < handler.getTanks(); i++) {
                            if (handler.getTankCapacity(i) > 0 && handler.getFluidInTank(i).getFluid().m_6212_(Fluids.f_76193_.m_5615_())) {
                                valid = true;
                                break;
                            }
                        }
                    }
                }
            }
            // On failure the player gets a status message and FAIL is returned, leaving both lists
            // untouched.
            if (!valid) {
                player.m_5661_(Component.m_237113_("That block cannot store " + (mode == Mode.FOOD ? "items" : "water") + "!"), true);
                return InteractionResult.FAIL;
            }

            // ---- Add to correct tag (per mode) ----
            String key = (mode == Mode.FOOD ? TAG_FOOD_LIST : TAG_WATER_LIST);
            boolean added = addContainerPos(stack, key, recordPos);
            String which = (mode == Mode.FOOD ? "Food" : "Water");
            if (added) {
                player.m_5661_(Component.m_237113_("Added " + which + " Container at " + recordPos.m_123344_()), true);
            } else {
                player.m_5661_(Component.m_237113_(which + " Container already in list: " + recordPos.m_123344_()).m_130940_(ChatFormatting.GRAY), true);
            }

            // The result depends on the level's f_46443_ flag, so success is reported per side.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    // ==== Mode Switch on Shift+Right-Click in Air ====

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The mode flips only when the level's f_46443_ flag is false, so the tag edit and the
        // message happen on one side only; the same stack is returned in either case.
        if (!level.f_46443_ && player.m_6144_()) {
            Mode current = getMode(stack);
            // With only two modes, switching simply alternates between FOOD and WATER.
            Mode next = (current == Mode.FOOD ? Mode.WATER : Mode.FOOD);
            setMode(stack, next);
            player.m_5661_(Component.m_237113_("Mode switched to [" + next + "]").m_130940_(ChatFormatting.GOLD), true);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
