/*
 * Records sapling planting zones in an item stack's NBT and hands them to a lumberjack companion.
 * A use in the air takes 32 saplings from the offhand and stores a pending sapling id. The next
 * two block clicks give two corners. The second click builds a cuboid, removes the X/Z parts
 * already covered by stored zones, and appends what remains to a list. Sneak-interacting with an
 * owned Lumberjack companion passes the list to its job, and a sneaking main-hand swing while the
 * scroll is selected wipes all state. A cooldown counter kept in the same NBT and counted down
 * each inventory tick throttles air use, block use and the wipe gesture.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.modgoals.Helpers.SaplingZone;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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
 * Each stack carries its own state: a present pendingSapling key means corners are being picked,
 * and a present corner1 key means the next block click closes the zone.
 */
public class SaplingOrderScroll extends Item {
    private static final String TAG_COOLDOWN = "cooldown";
    /**
     * Counts committed selections, not stored fragments: one selection split into three fragments
     * adds 1 here but 3 entries to the zone list.
     */
    public static final String TAG_ZONE_COUNT = "zoneCount";
    public static final String TAG_SAPLINGZONES = "saplingZones";
    public static final String TAG_PENDING_SAPLING = "pendingSapling"; // string of item id
    public static final String TAG_CORNER1 = "corner1"; // compound with x,y,z

    public SaplingOrderScroll(Properties properties) {
        super(properties);
    }

    /**
     * A stack with no tag, or with no cooldown key, reads as 0, which means ready.
     */
    private static int getCooldown(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        return t != null ? t.m_128451_(TAG_COOLDOWN) : 0;
    }

    /**
     * Creates the stack tag if it is absent, so this works on a fresh stack.
     */
    private static void setCooldown(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(TAG_COOLDOWN, value);
    }

    // region Interaction

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The cooldown check comes before the client check, so both sides refuse while the counter
        // is running.
        if (getCooldown(stack) > 0) return InteractionResultHolder.m_19100_(stack);
        // Only the server side goes on to change NBT or consume items.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        CompoundTag tag = stack.m_41784_();

        // No sapling type defined yet
        if (!tag.m_128441_(TAG_PENDING_SAPLING)) {
            // Check offhand for the marker-item (first 32x)
            ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);
            // A sapling is recognised only by its registry id path containing "sapling"; the
            // namespace is ignored.
            boolean ok = ForgeRegistries.ITEMS.getKey(offhand.m_41720_()) != null
                    && Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(offhand.m_41720_())).m_135815_().contains("sapling");

            // The offhand stack must hold at least 32 items of that type; 31 is rejected with a
            // hint and a 20-tick cooldown.
            if (!ok || offhand.m_41613_() < 32) {
                player.m_213846_(Component.m_237113_("§eSelect a sapling type first by holding 32 saplings in your offhand!"));
                setCooldown(stack, 20);
                return InteractionResultHolder.m_19090_(stack);
            }

            // Consume 32 items
            String saplingId = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(offhand.m_41720_())).toString();
            tag.m_128359_(TAG_PENDING_SAPLING, saplingId);
            // The id is stored before 32 items are shrunk from the offhand, so a stack of 40
            // leaves 8.
            offhand.m_41774_(32);

            // reset corner1
            if (tag.m_128441_(TAG_CORNER1)) tag.m_128473_(TAG_CORNER1);
            player.m_213846_(Component.m_237113_("§aSapling type set! Now right-click two corners to define the zone."));
            setCooldown(stack, 20);
            return InteractionResultHolder.m_19090_(stack);
        } else {
            // Pending exists → waiting for corners
            player.m_213846_(Component.m_237113_("§eSapling type already set. Now select two diagonally opposite corners"));
            setCooldown(stack, 20);
            return InteractionResultHolder.m_19090_(stack);
        }
    }

    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext ctx) {
        ItemStack stack = ctx.m_43722_();
        if (getCooldown(stack) > 0) return InteractionResult.FAIL;

        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        // A missing player or the client side passes without touching state.
        if (player == null || level.f_46443_) return InteractionResult.PASS;
        // Sneaking block clicks fall through, so they never set a corner.
        if (player.m_6144_()) return InteractionResult.PASS;

        CompoundTag tag = stack.m_41784_();

        // must have pending sapling set via air-use
        if (!tag.m_128441_(TAG_PENDING_SAPLING)) {
            // Corners are refused until an air use has stored a sapling id.
            player.m_213846_(Component.m_237113_("§eConsume 32 saplings first (right-click in air with saplings in offhand)!"));
            setCooldown(stack, 20);
            return InteractionResult.FAIL;
        }

        BlockPos clicked = ctx.m_8083_();
        // The first block click only stores corner1; the zone is built on the following click.
        if (!tag.m_128441_(TAG_CORNER1)) {
            // set corner 1
            tag.m_128365_(TAG_CORNER1, posToTag(clicked));
            player.m_213846_(Component.m_237113_("§aCorner 1 set at " + clicked.m_123344_() + ". Now select corner 2."));
            setCooldown(stack, 20);
            return InteractionResult.SUCCESS;
        }

        // corner 2 click — build tentative zone
        BlockPos corner1 = tagToPos(tag.m_128469_(TAG_CORNER1));
        BlockPos corner2 = clicked;

        // load sapling item
        String saplingId = tag.m_128461_(TAG_PENDING_SAPLING);
        // The stored id string is resolved back to an item here; if that gives null, the pending
        // id and corner1 stay set.
        Item sapling = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(saplingId));
        if (sapling == null) {
            player.m_213846_(Component.m_237113_("§cCould not find sapling item: " + saplingId));
            setCooldown(stack, 20);
            return InteractionResult.FAIL;
        }

        SaplingZone newZone = new SaplingZone(corner1, corner2, sapling);

        // commit the new cuboid minus any parts already covered by existing zones
        CompoundTag nbt = stack.m_41784_();
        // When no zone list is stored yet, a fresh empty list is used and attached later.
        ListTag lt = nbt.m_128425_(TAG_SAPLINGZONES, 9) ? nbt.m_128437_(TAG_SAPLINGZONES, 10) : new ListTag();

        List<SaplingZone> fragments = new ArrayList<>();
        fragments.add(newZone);

        // Each stored zone carves pieces off every current fragment, so the survivors cover only
        // X/Z area that no stored zone covers. Y is not compared, so a stored zone at another
        // height still cuts. For example, new x0..9 z0..9 against stored x5..14 z0..9 leaves x0..4
        // z0..9.
        for (int i = 0; i < lt.size(); i++) {
            SaplingZone existing = SaplingZone.fromTag(lt.m_128728_(i));
            if (existing != null) {
                List<SaplingZone> next = new ArrayList<>();
                for (SaplingZone frag : fragments) {
                    next.addAll(subtractZone(frag, existing));
                }
                fragments = next;
                // Once nothing is left, the remaining stored zones cannot change the result.
                if (fragments.isEmpty()) break;
            }
        }

        // Full overlap resets the selection, so the 32 saplings are spent and the next zone needs
        // another air use.
        if (fragments.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cZone fully overlaps an existing zone — nothing added!"));
            tag.m_128473_(TAG_PENDING_SAPLING);
            tag.m_128473_(TAG_CORNER1);
            setCooldown(stack, 20);
            return InteractionResult.FAIL;
        }

        for (SaplingZone frag : fragments) {
            lt.add(frag.toTag());
        }

        // Written back so a newly created list becomes part of the tag.
        nbt.m_128365_(TAG_SAPLINGZONES, lt);
        int logicalCount = nbt.m_128451_(TAG_ZONE_COUNT) + 1;
        nbt.m_128405_(TAG_ZONE_COUNT, logicalCount);
        // This counts stored fragments, so it can be larger than the selection count kept in
        // zoneCount.
        int totalZones = lt.size();

        // clear pending but inform
        tag.m_128473_(TAG_PENDING_SAPLING);
        tag.m_128473_(TAG_CORNER1);
        player.m_213846_(Component.m_237113_("§aZone committed! Scroll now has " + totalZones
                + " zone(s). Right-click in air with 32 saplings to add another, or ⇧+right-click a Lumberjack to apply."));
        setCooldown(stack, 20);
        return InteractionResult.SUCCESS;
    }

    @Override
    public @NotNull InteractionResult m_6880_(@NotNull ItemStack stack, @NotNull Player player, @NotNull LivingEntity target, @NotNull InteractionHand hand) {
        // Only sneaking interactions apply the scroll.
        if (!player.m_6144_()) return InteractionResult.FAIL;

        if (target instanceof CompanionPlayer companion) {
            // Only the companion's owner may assign zones.
            if (!player.m_20148_().equals(companion.getOwnerUuid())) return InteractionResult.FAIL;

            // The job name check, which ignores case, is what makes the cast to LumberjackJob
            // below hold.
            if (!companion.getJob().getJobName().equalsIgnoreCase("Lumberjack")) {
                player.m_213846_(Component.m_237113_("Must be added to a lumberjack!"));
                return InteractionResult.FAIL;
            }

            CompoundTag nbt = stack.m_41783_();
            if (nbt == null || !nbt.m_128441_(TAG_SAPLINGZONES)) {
                player.m_213846_(Component.m_237113_("§eNo sapling plantation zones defined yet on this scroll!"));
                return InteractionResult.PASS;
            }

            // readZones drops entries that fail to parse, so a present list can still give an
            // empty result.
            ArrayList<SaplingZone> saplingZones = readZones(nbt);
            if (saplingZones.isEmpty()) {
                player.m_213846_(Component.m_237113_("§eNo sapling plantation defined yet on this scroll!"));
                return InteractionResult.PASS;
            }

            LumberjackJob lumberjackJob = (LumberjackJob) companion.getJob();
            // The scroll keeps its zones after this, so the same stack can be applied to several
            // lumberjacks.
            lumberjackJob.setSaplingZones(saplingZones);
            if (!player.m_9236_().f_46443_) {
                player.m_213846_(Component.m_237113_("§aSuccess! " + saplingZones.size() + " zone(s) assigned to " + companion.m_7755_().getString() + "."));
            }
            System.out.println("New sapling zones for companion: " + companion.m_7755_().getString() + " is: " + lumberjackJob.getSaplingZones());
            setCooldown(stack, 20);
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slot, boolean selected) {
        int cd = getCooldown(stack);
        // Decrements once per call; a counter of 1 reaches 0 here and lets the gesture run in the
        // same tick.
        if (cd > 0) setCooldown(stack, cd - 1);
        if (getCooldown(stack) > 0) return;

        if (!level.f_46443_ && entity instanceof Player player) {
            if (!selected) return;
            // Sneaking plus a main-hand swing while selected triggers the wipe; the 20-tick
            // cooldown stops one swing from wiping on several consecutive ticks.
            if (player.m_6144_() && player.f_20911_ && player.f_20912_.equals(InteractionHand.MAIN_HAND)) {
                handleShiftLeftClick(stack, player);
                setCooldown(stack, 20);
            }
        }
    }

    // endregion

    // region Helpers
    private void handleShiftLeftClick(ItemStack stack, Player player) {
        setCooldown(stack, 20);
        CompoundTag tag = stack.m_41784_();
        // Every state key is removed, including zoneCount, so the tooltip afterwards reads 0 / 0
        // with no pending line.
        tag.m_128473_(TAG_SAPLINGZONES);
        tag.m_128473_(TAG_PENDING_SAPLING);
        tag.m_128473_(TAG_CORNER1);
        tag.m_128473_(TAG_ZONE_COUNT);
        player.m_213846_(Component.m_237113_("Scroll's sapling zones cleared.").m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> lines, @NotNull TooltipFlag flag) {
        lines.add(Component.m_237113_("Designate which sapling types to plant in which areas (Y-sensitive!)").m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Consume 32x saplings from offhand slot, then select 2 corners. Repeat for each zone").m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("⇧+Left-click to reset").m_130940_(ChatFormatting.GRAY));

        // The level may be null here, so the tooltip reads only stack NBT.
        CompoundTag tag = stack.m_41783_();
        int zoneCount = 0;
        int saplingTypes = 0;
        if (tag != null) {
            // The first figure is committed selections, and the second is distinct registry ids
            // among the stored fragments.
            zoneCount = tag.m_128451_(TAG_ZONE_COUNT);
            if (tag.m_128425_(TAG_SAPLINGZONES, 9)) {
                ArrayList<SaplingZone> zones = readZones(tag);
                Set<String> uniqueSaplings = new HashSet<>();
                for (SaplingZone z : zones) {
                    Item s = z.getSaplingItem();
                    if (s != null && ForgeRegistries.ITEMS.getKey(s) != null) {
                        uniqueSaplings.add(Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(s)).toString());
                    }
                }
                saplingTypes = uniqueSaplings.size();
            }
        }

        lines.add(Component.m_237113_("Zones / Sapling types: " + zoneCount + " / " + saplingTypes).m_130940_(ChatFormatting.DARK_GREEN));

        if (tag != null && tag.m_128441_(TAG_PENDING_SAPLING)) {
            String pending = tag.m_128461_(TAG_PENDING_SAPLING);
            // The pending line appears only mid-selection and shows which corner click comes next.
            String corner = tag.m_128441_(TAG_CORNER1) ? "Corner 1 set, awaiting corner 2" : "Awaiting corner 1";
            lines.add(Component.m_237113_("Pending: " + pending + " — " + corner).m_130940_(ChatFormatting.YELLOW));
        }
    }

    // Small helpers to persist positions in tag
    private static CompoundTag posToTag(BlockPos pos) {
        // Stores the block coordinates as three ints under x, y and z.
        CompoundTag t = new CompoundTag();
        t.m_128405_("x", pos.m_123341_());
        t.m_128405_("y", pos.m_123342_());
        t.m_128405_("z", pos.m_123343_());
        return t;
    }

    private static BlockPos tagToPos(CompoundTag t) {
        // Missing keys read as 0, so a malformed corner tag becomes a position with 0 for each
        // missing axis.
        return new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
    }
    // endregion

    // region Zone I/O
    public static ArrayList<SaplingZone> readZones(CompoundTag nbt) {
        // A missing list key gives an empty list, and entries for which fromTag returns null are
        // skipped; other classes can call this to read a scroll.
        ArrayList<SaplingZone> list = new ArrayList<>();
        if (!nbt.m_128425_(TAG_SAPLINGZONES, 9)) return list;
        ListTag lt = nbt.m_128437_(TAG_SAPLINGZONES, 10);
        for (int i = 0; i < lt.size(); i++) {
            SaplingZone z = SaplingZone.fromTag(lt.m_128728_(i));
            if (z != null) list.add(z);
        }
        return list;
    }


    @SuppressWarnings("unused")
    private static void writeZones(CompoundTag nbt, ArrayList<SaplingZone> zones) {
        ListTag lt = new ListTag();
        for (SaplingZone z : zones) lt.add(z.toTag());
        nbt.m_128365_(TAG_SAPLINGZONES, lt);
    }

    // Returns zones from the original zone that are not intersected by the punch zone
    private static List<SaplingZone> subtractZone(SaplingZone zone, SaplingZone punch) {
        // Compute overlap box
        AABB z = zone.toAABB();
        // Block boxes here have exclusive maxima, so a block range x3..5 spans 3 to 6.
        AABB p = punch.toAABB();

        // If punch doesn't intersect at all on X/Z, just return the original
        if (p.f_82291_ <= z.f_82288_ || p.f_82288_ >= z.f_82291_ || p.f_82293_ <= z.f_82290_ || p.f_82290_ >= z.f_82293_) {
            // The comparisons are strict, so boxes that only touch on a face count as disjoint and
            // the zone comes back whole.
            return List.of(zone);
        }

        // These four values bound the X/Z overlap rectangle of the two boxes.
        double ox1 = Math.max(p.f_82288_, z.f_82288_);
        double ox2 = Math.min(p.f_82291_, z.f_82291_);
        double oz1 = Math.max(p.f_82290_, z.f_82290_);
        double oz2 = Math.min(p.f_82293_, z.f_82293_);

        // 4 non-overlapping fragments covering area outside the overlap (on X/Z plane),
        // with Y range equal to the original zone

        List<SaplingZone> result = new ArrayList<>();
        Item type = zone.getSaplingItem();
        // Every fragment keeps the original zone's full Y range; the punch's height plays no part.
        int y1 = (int) z.f_82289_;
        int y2 = (int) z.f_82292_ - 1; // AABB maxima are exclusive; the corners are blocks

        // West strip: x in [z.minX, ox1]
        if (ox1 > z.f_82288_) {
            // The west and east strips take the full Z depth, while the north and south strips are
            // limited to the overlap's X range, so the pieces never overlap. For zone x0..9 z0..9
            // and punch x3..5 z3..5 this gives west x0..2, east x6..9, north x3..5 z0..2 and south
            // x3..5 z6..9: 30+40+9+12 = 91 = 100-9 columns.
            result.add(new SaplingZone(
                new BlockPos((int) z.f_82288_, y1, (int) z.f_82290_),
                new BlockPos((int) ox1 - 1, y2, (int) z.f_82293_ - 1),
                type
            ));
        }
        // East strip: x in [ox2, z.maxX]
        if (ox2 < z.f_82291_) {
            // This strip is skipped when the overlap reaches the zone's east edge.
            result.add(new SaplingZone(
                new BlockPos((int) ox2, y1, (int) z.f_82290_),
                new BlockPos((int) z.f_82291_ - 1, y2, (int) z.f_82293_ - 1),
                type
            ));
        }
        // North strip: z in [z.minZ, oz1], x within [ox1, ox2]
        if (oz1 > z.f_82290_) {
            // This strip is skipped when the overlap starts at the zone's north edge.
            result.add(new SaplingZone(
                new BlockPos((int) ox1, y1, (int) z.f_82290_),
                new BlockPos((int) ox2 - 1, y2, (int) oz1 - 1),
                type
            ));
        }
        // South strip: z in [oz2, z.maxZ], x within [ox1, ox2]
        if (oz2 < z.f_82293_) {
            // This strip is skipped when the overlap reaches the zone's south edge.
            result.add(new SaplingZone(
                new BlockPos((int) ox1, y1, (int) oz2),
                new BlockPos((int) ox2 - 1, y2, (int) z.f_82293_ - 1),
                type
            ));
        }

        // The list is empty when the punch covers the whole zone on X/Z, and the caller treats
        // that as the fragment being consumed.
        return result;
    }

    // endregion
}
