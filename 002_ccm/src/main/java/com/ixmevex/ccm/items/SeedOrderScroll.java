/*
 * Turns a held scroll into a tool that records crop zones in its own stack NBT. Each zone is a box
 * between two clicked corners, paired with one seed item and four month indices for planting and
 * harvest; the months are only edited when the TFC calendar bridge reports a season. Right-clicks
 * in the air pick the seed from a stack of 32 in the offhand and then step through the month
 * settings. Right-clicks on blocks store corner 1 and then commit the zone, after subtracting
 * every stored zone so that only uncovered X/Z area is added. A per-stack cooldown, counted down
 * by the inventory tick, spaces out clicks, and a shift left-click wipes everything.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.modgoals.Helpers.CropTemplate;
import com.ixmevex.ccm.modgoals.Helpers.TfcCalendarBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * All working state lives in the stack tag: the pending seed id, a config step from 0 to 4, four
 * temporary month indices, an optional corner1 compound, the committed zone list and a logical
 * zone count.
 */
public class SeedOrderScroll extends Item {

    /**
     * Holds the ticks left before the scroll reacts again. Every handler sets it, and the
     * inventory tick lowers it by one each tick.
     */
    private static final String TAG_COOLDOWN = "cooldown";

    /**
     * Goes up by exactly one for each successful commit, even when subtraction split that zone
     * into several stored fragments.
     */
    public static final String TAG_ZONE_COUNT = "zoneCount";
    /**
     * Values 0 to 3 select which of the four month settings is being edited. A value of 4 means
     * configuration is done and corners can be picked.
     */
    public static final String TAG_CONFIG_STEP = "configStep";
    public static final String TAG_PLANT_START = "tmpPlantStart";
    public static final String TAG_PLANT_END = "tmpPlantEnd";
    public static final String TAG_HARVEST_START = "tmpHarvestStart";
    public static final String TAG_HARVEST_END = "tmpHarvestEnd";

    public SeedOrderScroll(Properties properties) {
        super(properties);
    }

    /**
     * Returns 0 when the stack has no tag at all, so a fresh scroll is ready at once.
     */
    private static int getCooldown(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        return t != null ? t.m_128451_(TAG_COOLDOWN) : 0;
    }

    private static void setCooldown(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(TAG_COOLDOWN, value);
    }

    /**
     * Runs parallel to STEP_TAGS: index i labels the month stored under STEP_TAGS[i], and the
     * config step indexes both.
     */
    private static final String[] STEP_LABELS = {
            "Plant season START", "Plant season END",
            "Harvest season START", "Harvest season END"
    };
    private static final String[] STEP_TAGS = {
            TAG_PLANT_START, TAG_PLANT_END, TAG_HARVEST_START, TAG_HARVEST_END
    };

    /**
     * Handles right-clicks that do not target a block and drives the seed choice and the month
     * configuration. Every path returns a holder of the same stack.
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // This check comes before the side check, so a stack that is cooling down refuses on both
        // sides without touching NBT.
        if (getCooldown(stack) > 0) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The client returns here, so all tag changes and chat messages happen only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        CompoundTag tag = stack.m_41784_();
        // A null season turns tfcInstalled off, which skips the whole month configuration.
        TfcCalendarBridge.SeasonInfo currentSeason = TfcCalendarBridge.getCurrentSeason(player.m_9236_());
        boolean tfcInstalled = currentSeason != null; //if tfc not installed is null
        // Stage one: while no seed is pending, the only possible action is choosing one from the
        // offhand.
        if (!tag.m_128441_(TAG_PENDING_SEED)) {
            ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);

            boolean isSeed = isValidSeedItem(offhand);

            // The 32 seeds are only counted, never removed. If the offhand item had no registry
            // key, requireNonNull would throw on the next line.
            if (isSeed && offhand.m_41613_() >= 32) {
                String seedId = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(offhand.m_41720_())).toString();
                tag.m_128359_(TAG_PENDING_SEED, seedId);
                // Choosing a seed starts a new zone. Any leftover corner is dropped, and all four
                // months default to the full year, 0 (JANUARY) to 11 (DECEMBER), which is also
                // what a zone gets without TFC.
                tag.m_128473_(TAG_CORNER1);
                tag.m_128405_(TAG_CONFIG_STEP, 0);
                tag.m_128405_(TAG_PLANT_START, 0);
                tag.m_128405_(TAG_PLANT_END, 11);
                tag.m_128405_(TAG_HARVEST_START, 0);
                tag.m_128405_(TAG_HARVEST_END, 11);
                if (tfcInstalled) {
                    player.m_213846_(Component.m_237113_("§aSeed type set! Now configure: " +
                            STEP_LABELS[0] + " = " + MONTH_NAMES[0] +
                            " (right-click to cycle, ⇧+right-click to confirm)"));
                } else {
                    player.m_213846_(Component.m_237113_("§aSeed type set! Now select corners"));
                }
                setCooldown(stack, cooldownStandard);
                return InteractionResultHolder.m_19090_(stack);
            } else {
                player.m_213846_(Component.m_237113_(
                        "§eSelect a seed type first by holding 32 seeds in your offhand!"));
                setCooldown(stack, cooldownStandard);
                return InteractionResultHolder.m_19090_(stack);
            }
        }
        // Stage two: with TFC, each air click while the step is below 4 either confirms or edits
        // the current month.
        int configStep = tag.m_128451_(TAG_CONFIG_STEP);
        if (tfcInstalled) {
            if (configStep < 4) {
                String key = STEP_TAGS[configStep];
                int current = tag.m_128451_(key);
                // Sneaking confirms the shown month and moves to the next step. Reaching step 4
                // ends configuration.
                if (player.m_6144_()) {
                    player.m_213846_(Component.m_237113_(
                            "§a" + STEP_LABELS[configStep] + " confirmed: " +
                                    MONTH_NAMES[current]));
                    configStep++;
                    tag.m_128405_(TAG_CONFIG_STEP, configStep);
                    if (configStep < 4) {
                        player.m_213846_(Component.m_237113_(
                                "§eNow configure: " + STEP_LABELS[configStep] +
                                        " = " + MONTH_NAMES[tag.m_128451_(STEP_TAGS[configStep])] +
                                        " (right-click to cycle, ⇧+right-click to confirm)"));
                    } else {
                        player.m_213846_(Component.m_237113_(
                                "§aAll seasons set! Now right-click two corners to define the zone."));
                    }
                } else {
                    // A plain click cycles the month with wraparound, e.g. 11 (DECEMBER) becomes 0
                    // (JANUARY).
                    int next = (current + 1) % 12;
                    tag.m_128405_(key, next);
                    player.m_213846_(Component.m_237113_(
                            "§e" + STEP_LABELS[configStep] + ": " + MONTH_NAMES[next] +
                                    " (right-click to cycle, ⇧+right-click to confirm)"));
                }
                // The 10-tick cooldown is shorter than the standard 40, which keeps month cycling
                // quick.
                setCooldown(stack, 10);
                return InteractionResultHolder.m_19090_(stack);
            }
        } else {
            // Without TFC the month steps are skipped by jumping straight to 4, keeping the
            // defaults set when the seed was chosen.
            if (configStep < 4) {
                tag.m_128405_(TAG_CONFIG_STEP, 4);
            }
        }

        // Reached once configuration is finished; from then on, air clicks only remind the player
        // to pick corners.
        player.m_213846_(Component.m_237113_( "§eSeed type already set. Now select two diagonally opposite corners"));
        setCooldown(stack, cooldownStandard);
        return InteractionResultHolder.m_19090_(stack); // Right-click in air
    }

    /**
     * Handles right-clicks on a block: the first accepted click stores corner 1 and the second
     * builds and commits the zone. Sneaking clicks return PASS without touching the tag.
     */
    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext ctx) { // Right-click on block - select corners
        ItemStack stack = ctx.m_43722_();
        if (getCooldown(stack) > 0) {
            return InteractionResult.FAIL;
        }
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();

        if (player == null || level.f_46443_ || player.m_6144_())
            return InteractionResult.PASS;

        CompoundTag tag = stack.m_41784_();

        // Check seed type — must be assigned before any block selection
        if (!tag.m_128441_(TAG_PENDING_SEED)) {
            player.m_213846_(Component.m_237113_(
                    "§eAssign seed type first (right-click in air with 32 seeds in offhand)!"));
            setCooldown(stack, cooldownStandard);
            return InteractionResult.FAIL;
        }

        TfcCalendarBridge.SeasonInfo currentSeason = TfcCalendarBridge.getCurrentSeason(player.m_9236_());
        boolean tfcInstalled = currentSeason != null; //if tfc not installed is null
        // With TFC, corners are refused until all four month steps are confirmed. Without TFC the
        // step value is not checked here.
        if (tfcInstalled && tag.m_128451_(TAG_CONFIG_STEP) < 4) {
            player.m_213846_(Component.m_237113_(
                    "§eFinish configuring plant/harvest seasons first (right-click in air)."));
            setCooldown(stack, cooldownStandard);
            return InteractionResult.FAIL;
        }

        BlockPos clicked = ctx.m_8083_();

        // The cooldown set after storing the corner stops the same click from also counting as
        // corner 2 on the next tick.
        if (!tag.m_128441_(TAG_CORNER1)) {
            // Set corner 1
            tag.m_128365_(TAG_CORNER1, posToTag(clicked));
            player.m_213846_(Component.m_237113_(
                    "§aCorner 1 set at " + clicked.m_123344_() + ". Now select corner 2."));
            setCooldown(stack, cooldownStandard);
            return InteractionResult.SUCCESS;
        } else {
            BlockPos corner1 = tagToPos(tag.m_128469_(TAG_CORNER1));
            BlockPos corner2 = clicked;

            // Resolve seed item
            String seedId = tag.m_128461_(TAG_PENDING_SEED);
            // The seed was stored as a registry id string, so it is looked up again here. A null
            // result aborts while keeping corner 1 and the pending seed.
            Item seed = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(seedId));
            if (seed == null) {
                player.m_213846_(Component.m_237113_("§cCould not find seed item: " + seedId));
                setCooldown(stack, cooldownStandard);
                return InteractionResult.FAIL;
            }

            int plantStart     = tag.m_128451_(TAG_PLANT_START);
            int plantEnd       = tag.m_128451_(TAG_PLANT_END);
            int harvestStart   = tag.m_128451_(TAG_HARVEST_START);
            int harvestEnd     = tag.m_128451_(TAG_HARVEST_END);
            CropTemplate newZone = new CropTemplate(corner1, corner2, seed,
                    plantStart, plantEnd, harvestStart, harvestEnd);

            // Subtract all existing zones from the new zone, then add only the remaining fragments
            CompoundTag nbt = stack.m_41784_();
            // 9 and 10 are the NBT type ids for list and compound. An existing list of compounds
            // is reused; anything else starts a new empty list.
            ListTag lt = nbt.m_128425_(TAG_SEEDZONES, 9)
                    ? nbt.m_128437_(TAG_SEEDZONES, 10)
                    : new ListTag();

            // Each stored zone in turn cuts every current fragment, so a box straddling one zone's
            // edge can leave several pieces, and later zones may cut those pieces further. Stored
            // entries that fail to parse are skipped.
            List<CropTemplate> fragments = new ArrayList<>();
            fragments.add(newZone);
            for (int i = 0; i < lt.size(); i++) {
                CropTemplate existing = CropTemplate.fromTag(lt.m_128728_(i));
                if (existing == null) continue;
                List<CropTemplate> next = new ArrayList<>();
                for (CropTemplate frag : fragments) {
                    next.addAll(subtractZone(frag, existing));
                }
                fragments = next;
                // Once nothing is left, no later zone can change that, so the loop stops early.
                if (fragments.isEmpty()) break;
            }

            // A fully covered zone still clears the whole pending state, so the player must pick a
            // seed again to retry.
            if (fragments.isEmpty()) {
                player.m_213846_(Component.m_237113_(
                        "§cZone fully overlaps an existing zone — nothing added!"));
                // Reset pending state even though nothing was added
                tag.m_128473_(TAG_PENDING_SEED);
                tag.m_128473_(TAG_CORNER1);
                tag.m_128473_(TAG_CONFIG_STEP);
                tag.m_128473_(TAG_PLANT_START);
                tag.m_128473_(TAG_PLANT_END);
                tag.m_128473_(TAG_HARVEST_START);
                tag.m_128473_(TAG_HARVEST_END);
                setCooldown(stack, cooldownStandard);
                return InteractionResult.FAIL;
            }

            // Fragments are appended after the existing entries, so earlier zones keep their
            // order.
            for (CropTemplate frag : fragments) lt.add(frag.toTag());
            nbt.m_128365_(TAG_SEEDZONES, lt);

            // zoneCount tracks logical additions, not visible fragments
            int logicalCount = nbt.m_128451_(TAG_ZONE_COUNT) + 1;
            nbt.m_128405_(TAG_ZONE_COUNT, logicalCount);
            // totalZones counts stored fragments, so the chat message can show more zones than the
            // tooltip's zoneCount.
            int totalZones = lt.size();

            // Reset pending state for the next zone
            tag.m_128473_(TAG_PENDING_SEED);
            tag.m_128473_(TAG_CORNER1);
            tag.m_128473_(TAG_CONFIG_STEP);
            tag.m_128473_(TAG_PLANT_START);
            tag.m_128473_(TAG_PLANT_END);
            tag.m_128473_(TAG_HARVEST_START);
            tag.m_128473_(TAG_HARVEST_END);

            player.m_213846_(Component.m_237113_(
                    "§aZone committed! Scroll now has " + totalZones + " zone(s). " +
                            "Right-click in air with 32 seeds (not consumed) to add another, " +
                            "or ⇧+right-click a Cropfarmer to apply."));
            setCooldown(stack, cooldownStandard);
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Runs each tick for the stack while it is in an inventory. It lowers the cooldown by one and,
     * once the cooldown is 0 on the server and the scroll is the selected item, checks for the
     * reset gesture.
     */
    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level,
                              @NotNull Entity entity, int slot, boolean selected) {
        int cd = getCooldown(stack);
        if (cd > 0) setCooldown(stack, cd - 1);
        // The cooldown is read again after the decrement, so a cooldown of 1 ends on this tick and
        // the reset check can run straight away.
        if (getCooldown(stack) > 0) {
            return;
        }
        if (!level.f_46443_ && entity instanceof Player player && selected) {
            // A reset needs shift held, the player's f_20911_ flag set and f_20912_ equal to the
            // main hand, matching the tooltip's shift left-click.
            if (player.m_6144_() && player.f_20911_ && player.f_20912_.equals(InteractionHand.MAIN_HAND)) {
                handleShiftLeftClick(stack, player);
                setCooldown(stack, cooldownStandard);
            }
        }
    }

    /**
     * Clears every key the scroll writes except the cooldown, including all committed zones and
     * zoneCount. The cooldown is set first so the gesture does not repeat on the following ticks.
     */
    private void handleShiftLeftClick(ItemStack stack, Player player) {
        setCooldown(stack, cooldownStandard);
        CompoundTag tag = stack.m_41784_();
        tag.m_128473_(TAG_PENDING_SEED);
        tag.m_128473_(TAG_CORNER1);
        tag.m_128473_(TAG_CONFIG_STEP);
        tag.m_128473_(TAG_PLANT_START);
        tag.m_128473_(TAG_PLANT_END);
        tag.m_128473_(TAG_HARVEST_START);
        tag.m_128473_(TAG_HARVEST_END);
        tag.m_128473_(TAG_SEEDZONES);
        tag.m_128473_(TAG_ZONE_COUNT);
        player.m_213846_(Component.m_237113_("Scroll's seed zones cleared.")
                .m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Adds fixed usage lines, then a summary read from the stack tag, and a pending line only
     * while a seed is chosen.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                @NotNull List<Component> lines, @NotNull TooltipFlag flag) {
        lines.add(Component.m_237113_("Designate which seed types to plant in which areas (Y-sensitive!)")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Apply type with 32 seeds (not consumed) in offhand slot, then select 2 corners. Repeat for each zone")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("⇧+Left-click to reset")
                .m_130940_(ChatFormatting.GRAY));

        CompoundTag tag = stack.m_41783_();
        int zoneCount = 0;
        int seedTypes = 0;
        if (tag != null) {
            // zoneCount is the logical count, while seedTypes counts distinct registry ids among
            // the stored fragments, so three zones of one seed show as 3 / 1.
            zoneCount = tag.m_128451_(TAG_ZONE_COUNT);
            if (tag.m_128425_(TAG_SEEDZONES, 9)) {
                ArrayList<CropTemplate> zones = readZones(tag);
                Set<String> uniqueSeeds = new HashSet<>();
                for (CropTemplate z : zones) {
                    Item s = z.getSeedItem();
                    if (s != null && ForgeRegistries.ITEMS.getKey(s) != null)
                        uniqueSeeds.add(Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(s)).toString());
                }
                seedTypes = uniqueSeeds.size();
            }
        }
        lines.add(Component.m_237113_("Zones / Seed types: " + zoneCount + " / " + seedTypes)
                .m_130940_(ChatFormatting.DARK_GREEN));

        if (tag != null && tag.m_128441_(TAG_PENDING_SEED)) {
            String pending = tag.m_128461_(TAG_PENDING_SEED);
            String corner   = tag.m_128441_(TAG_CORNER1) ? "Corner 1 set, awaiting corner 2" : "Awaiting corner 1";
            lines.add(Component.m_237113_("Pending: " + pending + " — " + corner)
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    //Helpers

    private static CompoundTag posToTag(BlockPos pos) {
        // Stores the position as three int keys, the same layout tagToPos reads back.
        CompoundTag t = new CompoundTag();
        t.m_128405_("x", pos.m_123341_());
        t.m_128405_("y", pos.m_123342_());
        t.m_128405_("z", pos.m_123343_());
        return t;
    }

    /**
     * A missing key reads as 0 through the int getter, so a malformed corner tag gives 0 on that
     * axis.
     */
    private static BlockPos tagToPos(CompoundTag t) {
        return new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
    }

    /**
     * Parses the stored list into templates and drops any entry for which CropTemplate.fromTag
     * returns null. A tag without the list yields an empty list.
     */
    public static ArrayList<CropTemplate> readZones(CompoundTag nbt) {
        ArrayList<CropTemplate> list = new ArrayList<>();
        if (!nbt.m_128425_(TAG_SEEDZONES, 9)) return list;

        ListTag lt = nbt.m_128437_(TAG_SEEDZONES, 10);

        for (int i = 0; i < lt.size(); i++) {
            CropTemplate z = CropTemplate.fromTag(lt.m_128728_(i));
            if (z != null) {
                list.add(z);
            }
        }

        return list;
    }

    /**
     * Replaces the whole stored zone list with the given zones, in the same order.
     */
    private static void writeZones(CompoundTag nbt, ArrayList<CropTemplate> zones) {
        ListTag lt = new ListTag();

        for (CropTemplate z : zones) {
            lt.add(z.toTag());
        }

        nbt.m_128365_(TAG_SEEDZONES, lt);
    }

    /**
     * TAG_SEEDZONES holds a list of the compounds produced by CropTemplate.toTag.
     */
    public static final String TAG_SEEDZONES    = "seedZones";
    public static final String TAG_PENDING_SEED = "pendingSeed";
    public static final String TAG_CORNER1      = "corner1";

    /**
     * The month indices 0 to 11 kept in the tag map to these names for chat output. Cycling with
     * modulo 12 keeps every index in range.
     */
    private static final String[] MONTH_NAMES = {
            "JANUARY","FEBRUARY","MARCH","APRIL","MAY","JUNE",
            "JULY","AUGUST","SEPTEMBER","OCTOBER","NOVEMBER","DECEMBER"
    };

    /**
     * Sets the standard number of ticks between scroll actions.
     */
    private static final int cooldownStandard = 40;

    /**
     * Returns the parts of zone that lie outside punch, as at most four non-overlapping boxes.
     * Each box keeps the zone's seed, its months and its full Y range, and only X and Z decide the
     * cut.
     */
    private static List<CropTemplate> subtractZone(CropTemplate zone, CropTemplate punch) {
        AABB z = zone.toAABB();
        // Boxes that only touch share no block, e.g. a zone box ending at X 10 and a punch box
        // starting at X 10, so the zone comes back whole.
        AABB p = punch.toAABB();

        // Skip if the boxes don't overlap in X/Z (a face-contact is not a block-overlap)
        if (p.f_82291_ <= z.f_82288_ || p.f_82288_ >= z.f_82291_ ||
                p.f_82293_ <= z.f_82290_ || p.f_82290_ >= z.f_82293_) return List.of(zone);

        // Overlap region bounds
        double ox1 = Math.max(p.f_82288_, z.f_82288_), ox2 = Math.min(p.f_82291_, z.f_82291_);
        // ox1..ox2 and oz1..oz2 bound the shared area in box coordinates. In blocks, the overlap
        // runs from ox1 to ox2 - 1.
        double oz1 = Math.max(p.f_82290_, z.f_82290_), oz2 = Math.min(p.f_82293_, z.f_82293_);

        List<CropTemplate> result = new ArrayList<>();
        Item type = zone.getSeedItem();
        // y1..y2 turns the box's Y extent back into block coordinates.
        int y1 = (int) z.f_82289_;
        int y2 = (int) z.f_82292_ - 1; // AABB maxima are exclusive; the corners are blocks

        int plantStart = zone.getPlantStartMonth();
        int plantEnd   = zone.getPlantEndMonth();
        int harvestStart = zone.getHarvestStartMonth();
        int harvestEnd   = zone.getHarvestEndMonth();
        // Worked example: cutting zone blocks x 0..9, z 0..9 (box 0..10) with punch box x 5..15, z
        // 3..7 gives ox 5..10 and oz 3..7. That yields a west slice x 0..4 over all z, no east
        // slice because ox2 equals the zone's maximum, a north slice x 5..9, z 0..2 and a south
        // slice x 5..9, z 7..9. West and east slices take the full Z depth, while north and south
        // use only the overlap's X span, so no two pieces overlap.
        if (ox1 > z.f_82288_) { // West slice
            result.add(new CropTemplate(
                    new BlockPos((int)z.f_82288_, y1, (int)z.f_82290_),
                    new BlockPos((int)ox1 - 1, y2, (int)z.f_82293_ - 1), type,
                    plantStart, plantEnd, harvestStart, harvestEnd));
        }
        if (ox2 < z.f_82291_) { // East slice
            result.add(new CropTemplate(
                    new BlockPos((int)ox2,    y1, (int)z.f_82290_),
                    new BlockPos((int)z.f_82291_ - 1, y2, (int)z.f_82293_ - 1), type,
                    plantStart, plantEnd, harvestStart, harvestEnd));
        }
        if (oz1 > z.f_82290_) { // North slice (contiguous x-span)
            result.add(new CropTemplate(
                    new BlockPos((int)ox1, y1, (int)z.f_82290_),
                    new BlockPos((int)ox2 - 1, y2, (int)oz1 - 1), type,
                    plantStart, plantEnd, harvestStart, harvestEnd));
        }
        if (oz2 < z.f_82293_) { // South slice (contiguous x-span)
            result.add(new CropTemplate(
                    new BlockPos((int)ox1, y1, (int)oz2),
                    new BlockPos((int)ox2 - 1, y2, (int)z.f_82293_ - 1), type,
                    plantStart, plantEnd, harvestStart, harvestEnd));
        }

        return result;
    }

    /**
     * Accepts a stack in the item tag checked first, or any registered item whose id path contains
     * "seed", such as a path like wheat_seeds. An item with no registry key is rejected.
     */
    private static boolean isValidSeedItem(ItemStack stack) {
        if (stack.m_204117_(ItemTags.f_279581_))
            return true;

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null)
            return false;

        String path = key.m_135815_();
        return path.contains("seed");
    }
}
