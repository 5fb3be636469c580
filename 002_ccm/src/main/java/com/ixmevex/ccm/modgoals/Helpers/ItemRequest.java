package com.ixmevex.ccm.modgoals.Helpers;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Describes one item requirement for a goal.
 *
 * <p>Supports three flavors, all expressed as "accumulate the sum of
 * {@link #valueExtractor} across all carried items matching {@link #matcher}
 * until {@link #targetValue} is reached":</p>
 * <ul>
 *   <li>{@link #exactly(Predicate, int)} — total count of matching items ≥ N</li>
 *   <li>{@link #byDurability(Predicate, int, int)} — sum of remaining durability ≥ X,
 *       each matching stack counts as {@code stack.getMaxDamage() - stack.getDamageValue()}</li>
 *   <li>{@link #equipTo(Predicate, EquipmentSlot)} — pick exactly 1 item to move into the
 *       given armor / hand slot</li>
 * </ul>
 */
public class ItemRequest {

    /** Predicate selecting which carried items count toward this request. */
    public final Predicate<ItemStack> matcher;

    /** Cap on how many distinct stacks to pull. Use Integer.MAX_VALUE for "no limit". */
    public final int maxStacks;

    /** Extracts the contribution this stack makes toward {@link #targetValue}.
     *  {@link #exactly} uses the stack's count; {@link #byDurability} uses remaining
     *  durability. Returning 0 means the item adds nothing toward {@link #isSatisfied}. */
    public final ToIntFunction<ItemStack> valueExtractor;

    /** Reach this many total (stops collecting once satisfied).
     *  Use {@link #COLLECT_ALL} to never count as satisfied. */
    public final int targetValue;

    /** Sentinel passed to {@code targetValue} to disable the early-stop check, causing
     *  {@link #isSatisfied} to always return false. */
    public static final int COLLECT_ALL = -1;

    /** If non-null, the slot a matching item should be moved into. */
    public final EquipmentSlot equipTo;

    /** Whether to equip (move to hand/armor) after collection completes. */
    public final boolean equipAfterCollection;

    /**
     * How much of this item to collect from each individual chest the companion visits.
     *
     * <p>The six-argument constructor and {@link #exactly(Predicate, int)} default this
     * to {@code targetValue}, so each chest may contribute up to the full goal in one visit.
     * Pass an explicit {@code perChestCount} to cap the take per chest.</p>
     */
    public final int perChestCount;

    /** Canonical full constructor — all fields explicit, including perChestCount. */
    public ItemRequest(
            Predicate<ItemStack> matcher,
            int maxStacks,
            ToIntFunction<ItemStack> valueExtractor,
            int targetValue,
            EquipmentSlot equipTo,
            boolean equipAfterCollection,
            int perChestCount
    ) {
        this.matcher               = matcher;
        this.maxStacks             = maxStacks;
        this.valueExtractor        = valueExtractor;
        this.targetValue           = targetValue;
        this.equipTo               = equipTo;
        this.equipAfterCollection  = equipAfterCollection;
        this.perChestCount         = perChestCount;
    }

    /** Constructor that sets {@code perChestCount = targetValue}. */
    public ItemRequest(
            Predicate<ItemStack> matcher,
            int maxStacks,
            ToIntFunction<ItemStack> valueExtractor,
            int targetValue,
            EquipmentSlot equipTo,
            boolean equipAfterCollection
    ) {
        this(matcher, maxStacks, valueExtractor, targetValue, equipTo,
                equipAfterCollection, targetValue);
    }

    // ── Factory methods ──────────────────────────────────────────────────────

    /** Total count of matching items must reach {@code totalCount}.
     *  Each individual chest may contribute up to {@code totalCount} items. */
    public static ItemRequest exactly(Predicate<ItemStack> matcher, int totalCount) {
        return new ItemRequest(matcher, Integer.MAX_VALUE, ItemStack::m_41613_,
                totalCount, null, false, totalCount);
    }

    /**
     * Like {@link #exactly(Predicate, int)} but each chest contributes at most
     * {@code perChestCount} items.
     */
    public static ItemRequest exactly(Predicate<ItemStack> matcher, int totalCount, int perChestCount) {
        return new ItemRequest(matcher, Integer.MAX_VALUE, ItemStack::m_41613_,
                totalCount, null, false, perChestCount);
    }

    /** Sum of remaining durability across matching stacks must reach {@code targetDurability}.
     *  Items without durability contribute 0. */
    public static ItemRequest byDurability(Predicate<ItemStack> matcher, int targetDurability, int maxStacks) {
        return new ItemRequest(matcher, maxStacks,
                stack -> stack.m_41776_() - stack.m_41773_(),
                targetDurability, null, false);
    }

    /** Pick exactly one item matching {@code matcher} and move it into {@code slot}.
     *  Useful for armor (HEAD/CHEST/LEGS/FEET) and main/off hand. */
    public static ItemRequest equipTo(Predicate<ItemStack> matcher, EquipmentSlot slot) {
        return new ItemRequest(matcher, 1, stack -> 1, 1, slot, true);
    }

    /** Alias for {@link #exactly(Predicate, int)}. */
    public static ItemRequest byCount(Predicate<ItemStack> matcher, int amount) {
        return exactly(matcher, amount);
    }

    // ── Logic ────────────────────────────────────────────────────────────────

    /** True when {@code currentValue(companion) >= targetValue}.
     *  Always returns false for {@link #COLLECT_ALL}. */
    public boolean isSatisfied(CompanionPlayer companion) {
        if (targetValue == COLLECT_ALL) return false;
        return currentValue(companion) >= targetValue;
    }

    /** Sums {@link #valueExtractor} across all carried items matching {@link #matcher}. */
    public int currentValue(CompanionPlayer companion) {
        long total = 0;
        for (ItemStack stack : getAllCarriedStacks(companion)) {
            if (matcher.test(stack)) {
                total += valueExtractor.applyAsInt(stack);
                if (total >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
            }
        }
        return (int) total;
    }

    private ItemStack[] getAllCarriedStacks(CompanionPlayer companion) {
        List<ItemStack> combined = new ArrayList<>();
        addAll(combined, companion.getInventory());
        addAll(combined, companion.getArmorInventory());
        addAll(combined, companion.getHandInventory());
        return combined.toArray(new ItemStack[0]);
    }

    private void addAll(List<ItemStack> list, SimpleContainer inv) {
        if (inv == null) return;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack != null && !stack.m_41619_()) list.add(stack);
        }
    }

    // ── Fluent modifiers ─────────────────────────────────────────────────────

    /**
     * Returns a copy of this request with a new {@code targetValue} and all other
     * properties unchanged.
     */
    public ItemRequest withReducedTarget(int newTarget) {
        return new ItemRequest(matcher, maxStacks, valueExtractor,
                newTarget, equipTo, equipAfterCollection, perChestCount);
    }
}
