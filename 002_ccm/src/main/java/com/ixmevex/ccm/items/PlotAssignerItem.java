/*
 * Lets a player mark up to four block corners on a wand item and turns them into a town plot of a
 * chosen type. The corners and the chosen type live in a "WandData" compound on the stack.
 * Right-clicking blocks appends corners, and the fourth corner triggers finalizePlot, which builds
 * a box, looks up the town through TownData and clears the corners. Sneaking while using the item
 * prints a clickable type list in chat whose entries run /wandtype, and applyTypeSelection checks
 * and stores the choice. A static per-player tick map spaces out the reset that m_6883_ runs, so
 * it does not fire straight after another wand action.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.towndata.AddableTypes;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Plot Wand — a server-authoritative wand for defining town plots.
 *
 * <h3>Interaction reference</h3>
 * <ul>
 *   <li>RIGHT CLICK block     — record one corner</li>
 *   <li>SHIFT + RIGHT CLICK   — open / re-open the plot-type picker UI</li>
 *   <li>LEFT CLICK            — handleLeftClick() resets corners only</li>
 * </ul>
 */
public class PlotAssignerItem extends Item {

    /**
     * All wand state is nested under NBT_ROOT. NBT_TYPE holds the type key string, and NBT_CORNERS
     * holds a list of X/Y/Z compounds.
     */
    private static final String NBT_ROOT    = "WandData";
    private static final String NBT_TYPE    = "SelectedType";
    private static final String NBT_CORNERS = "Corners";

    /** Command that the client sends when the player clicks a type entry. */
    public static final String SELECT_CMD = "/wandtype ";

    public PlotAssignerItem(Properties itemProperties) {
        super(itemProperties);
    }

    // ────────────────────────────────────────────────────────────
    // Tooltip
    // ────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                        @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // Both getters go through root, which adds an empty WandData compound to the stack if it
        // is missing, so rendering the tooltip can change the stack's tag.
        String type         = getSelectedType(stack);
        List<BlockPos> corns = getCorners(stack);
        int count           = corns.size();

        tooltip.add(Component.m_237113_("⇧+right-click to select plot type").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Create meeting spots for your inhabitants so they can meet a partner. Right-click up to 4 corners").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Left-click to reset corners").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("Type: ").m_130940_(ChatFormatting.WHITE)
            .m_7220_(Component.m_237113_(type).m_130940_(ChatFormatting.GREEN)));
        // The count turns green only at exactly 4. finalizePlot clears the corners on every path
        // it returns through, so a stored 4 is not normally left behind.
        tooltip.add(Component.m_237113_("Corners: " + count + " / 4")
            .m_130940_(count == 4 ? ChatFormatting.GREEN : ChatFormatting.AQUA));
    }

    // ────────────────────────────────────────────────────────────
    // Right-click block  → server-side corner recording
    // ────────────────────────────────────────────────────────────

    @Override
    @NotNull
    public InteractionResult m_6225_(@NotNull UseOnContext ctx) {
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;

        ItemStack stack = ctx.m_43722_();

        // Sneaking takes priority over corner recording. The picker opens only where m_5776_ is
        // false, and SUCCESS is returned on both sides.
        if (player.m_6144_()) {
            if (!ctx.m_43725_().m_5776_()) {
                openTypePicker(player, stack);
                // Setting the next-action tick 20 ticks ahead makes m_6883_ skip its reset for
                // that window, so the same interaction cannot also clear the corners.
                nextActionTick.put(player.m_20148_(), ctx.m_43725_().m_46467_() + 20);
            }
            return InteractionResult.SUCCESS;
        }

        // Block interaction (server authority)
        if (ctx.m_43725_().m_5776_()) {
            return InteractionResult.SUCCESS; // Client waits for server
        }

        List<BlockPos> corners = getCorners(stack);
        // The limit is checked before the duplicate test; FAIL is returned and nothing is stored.
        if (corners.size() >= 4) {
            player.m_213846_(Component.m_237113_("Already have 4 corners — left-click to reset first.")
                .m_130940_(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        BlockPos clicked = ctx.m_8083_();
        // contains compares BlockPos by coordinates, so clicking the same block again is refused
        // even though getCorners builds new BlockPos instances each time.
        if (corners.contains(clicked)) {
            player.m_213846_(Component.m_237113_("That corner is already selected.").m_130940_(ChatFormatting.YELLOW));
            return InteractionResult.FAIL;
        }

        corners.add(clicked);
        // getCorners returns a fresh list, so the new corner only reaches the stack when
        // saveCorners rewrites the whole NBT_CORNERS list.
        saveCorners(stack, corners);
        player.m_213846_(Component.m_237113_("Corner " + corners.size() + "/4 → " + formatPos(clicked))
            .m_130940_(ChatFormatting.AQUA));

        // finalizePlot gets the in-memory list of four and resets the stored corners itself, so
        // the next click starts a new plot.
        if (corners.size() == 4) finalizePlot(player, stack, corners);

        nextActionTick.put(player.m_20148_(), ctx.m_43725_().m_46467_() + 20);

        return InteractionResult.SUCCESS;
    }

    // ────────────────────────────────────────────────────────────
    // Shift + right-click air  → open type picker
    // ────────────────────────────────────────────────────────────

    @Override
    @NotNull
    public InteractionResultHolder<ItemStack> m_7203_(
            @NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only sneaking where m_5776_ is false opens the picker; every other case hands the stack
        // back through m_19098_ unchanged.
        if (player.m_6144_() && !level.m_5776_()) {
            openTypePicker(player, stack);
            nextActionTick.put(player.m_20148_(), level.m_46467_() + 20);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    // ────────────────────────────────────────────────────────────
    // Left-click reset
    // ────────────────────────────────────────────────────────────

    /**
     * Reset only the selection corners; the chosen plot type is kept.
     * Does nothing on the client side.
     */
    public void handleLeftClick(Player player, ItemStack stack) {
        // Returns before touching NBT when m_5776_ is true. The stored type is left as it is, so
        // the message shows the current or default type.
        if (player.m_9236_().m_5776_()) return;
        resetCorners(stack);
        player.m_213846_(Component.m_237113_("Corners reset. Type kept: " + getSelectedType(stack))
            .m_130940_(ChatFormatting.YELLOW));
    }

    // per-player game tick before which the wand does not act again
    private static final Map<UUID, Long> nextActionTick = new ConcurrentHashMap<>();

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slot, boolean selected) {
        // The reset runs only when f_46443_ is false, the entity is a player, selected is true and
        // f_20911_ is set. Example: a right-click at tick 100 stores 120. At tick 110 (110 < 120
        // and 120 - 110 = 10 ≤ 20) the reset is skipped; at tick 120 it runs and stores 140, so
        // while f_20911_ stays set the reset repeats every 20 ticks.
        if (!level.f_46443_ && entity instanceof Player player && selected && player.f_20911_) {
            Long next = nextActionTick.get(player.m_20148_());
            // Because of the "≤ 20" test, a stored tick more than 20 ahead of the level time does
            // not block the reset.
            if (next != null && level.m_46467_() < next && next - level.m_46467_() <= 20) return;
            handleLeftClick(player, stack);
            nextActionTick.put(player.m_20148_(), level.m_46467_() + 20);
        }
    }

    // ────────────────────────────────────────────────────────────
    // Type picker
    // ────────────────────────────────────────────────────────────

    /**
     * Open the plot-type picker in chat.
     * Each entry is sent as a MutableComponent with a RUN_COMMAND ClickEvent.
     */
    private void openTypePicker(Player player, ItemStack stack) {
        String current = getSelectedType(stack);

        // Header
        player.m_213846_(Component.m_237113_("── Select Plot Type ──").m_130940_(ChatFormatting.GOLD));

        // One clickable line per registered type
        for (AddableTypes.Entry entry : AddableTypes.allWandTypes()) {
            // The current type gets an arrow and green text. When no type is stored, the default
            // from getSelectedType (the first wand type) is the one marked.
            boolean selected = entry.typeKey().equals(current);
            // Types without an entry in ALL_TYPE_LABELS show their key as the label.
            String label     = AddableTypes.ALL_TYPE_LABELS.getOrDefault(entry.typeKey(), entry.typeKey());

            MutableComponent line = Component.m_237113_(selected ? "▶ " : "  ")
                .m_7220_(Component.m_237113_("[" + label + "] "))
                .m_7220_(Component.m_237113_(entry.typeKey()));

            // Clicking the line sends SELECT_CMD followed by the raw type key as a command, so the
            // key is what applyTypeSelection later receives.
            line.m_6270_(Style.f_131099_
                .m_131148_(selected
                    ? TextColor.m_131270_(ChatFormatting.GREEN)
                    : TextColor.m_131270_(ChatFormatting.WHITE))
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, SELECT_CMD + entry.typeKey())));

            player.m_213846_(line);
        }

        player.m_213846_(Component.m_237113_("(Click a type to select it)").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Apply a type choice received from the client command {@code /wandtype <key>}.
     * Validates the key against {@link AddableTypes} before storing.
     */
    public void applyTypeSelection(Player player, ItemStack stack, String typeKey) {
        // Unknown keys are rejected with a message and leave the stored type unchanged. Valid keys
        // overwrite it and leave the corners untouched.
        if (AddableTypes.getWandEntry(typeKey) == null) {
            player.m_213846_(Component.m_237113_("Unknown plot type: " + typeKey).m_130940_(ChatFormatting.RED));
            return;
        }
        setSelectedType(stack, typeKey);
        player.m_213846_(Component.m_237113_("Plot type set to: " + typeKey).m_130940_(ChatFormatting.GREEN));
    }

    // ────────────────────────────────────────────────────────────
    // Plot creation — all four corners collected
    // ────────────────────────────────────────────────────────────

    private void finalizePlot(Player player, ItemStack stack, List<BlockPos> corners) {

        // orElseThrow cannot fire here, because the only caller passes exactly four corners. The
        // max values get +1 so the box covers the far blocks fully: corners at x = 2 and x = 5
        // give minX 2 and maxX 6, a span of four blocks.
        double minX = corners.stream().mapToInt(Vec3i::m_123341_).min().orElseThrow();
        double minY = corners.stream().mapToInt(Vec3i::m_123342_).min().orElseThrow();
        double minZ = corners.stream().mapToInt(Vec3i::m_123343_).min().orElseThrow();
        double maxX = corners.stream().mapToInt(Vec3i::m_123341_).max().orElseThrow() + 1;
        double maxY = corners.stream().mapToInt(Vec3i::m_123342_).max().orElseThrow() + 1;
        double maxZ = corners.stream().mapToInt(Vec3i::m_123343_).max().orElseThrow() + 1;

        AABB area          = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        String type        = getSelectedType(stack);
        // The plot is built before the side check, from the type stored on the stack or from the
        // default.
        TownPlot plot      = AddableTypes.createPlot(type, area);

        if (!player.m_9236_().f_46443_) { // Server side
            ServerLevel serverLevel = (ServerLevel) player.m_9236_();
            TownData townData = TownData.get(serverLevel);
            // The town is found from player.m_20097_(), not from the corners, so the corners
            // themselves are not checked against the town here.
            Town town = townData.getTownAt(player.m_20097_());

            if (town == null) {
                player.m_213846_(Component.m_237113_("There is no town here!"));
                // The corners are cleared on this failure too, so the player must pick all four
                // again.
                resetCorners(stack);
                return;
            }

            String townName = town.getName();
            // A false result from addWholePlot is reported as an overlap; the corners are still
            // reset at the end either way.
            boolean added = townData.addWholePlot(townName, plot);
            if (added) {
                player.m_213846_(Component.m_237113_("Plot created! type=" + plot.type + "  " + formatAABB(area)).m_130940_(ChatFormatting.GREEN));
                // m_41622_ is called with 1 only when the plot was added; failed and town-less
                // attempts skip it.
                stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
            } else {
                player.m_213846_(Component.m_237113_("Failed to add arena: Overlapping with existing plot.").m_130940_(ChatFormatting.RED));
            }
        }

        resetCorners(stack);
    }

    // ────────────────────────────────────────────────────────────
    // NBT helpers
    // ────────────────────────────────────────────────────────────

    private CompoundTag root(ItemStack stack) {
        // Creates WandData on first access and returns the nested compound; the setters write
        // through this returned tag, so their changes land in the stack.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(NBT_ROOT)) tag.m_128365_(NBT_ROOT, new CompoundTag());
        return tag.m_128469_(NBT_ROOT);
    }

    private String getSelectedType(ItemStack stack) {
        CompoundTag r = root(stack);
        // With no stored type, the first entry of allWandTypes is returned and nothing is written,
        // so the default follows that list's order.
        if (!r.m_128441_(NBT_TYPE))
            return AddableTypes.allWandTypes().get(0).typeKey();
        return r.m_128461_(NBT_TYPE);
    }

    private void setSelectedType(ItemStack stack, String typeKey) {
        root(stack).m_128359_(NBT_TYPE, typeKey);
    }

    private List<BlockPos> getCorners(ItemStack stack) {
        CompoundTag r    = root(stack);
        List<BlockPos> result = new ArrayList<>();
        // m_128425_ takes (String, int) — 9 = TAG_List type ID
        if (!r.m_128425_(NBT_CORNERS, 9)) return result;
        // m_128437_ takes (String, int) — 10 = TAG_Compound element type
        ListTag list = r.m_128437_(NBT_CORNERS, 10);
        // Each entry is read by index as a compound, so positions come back in click order.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            result.add(new BlockPos(c.m_128451_("X"), c.m_128451_("Y"), c.m_128451_("Z")));
        }
        return result;
    }

    private void saveCorners(ItemStack stack, List<BlockPos> corners) {
        // The list is rebuilt from scratch and replaces the old one, so the stored order matches
        // the given list.
        ListTag list = new ListTag();
        for (BlockPos p : corners) {
            CompoundTag c = new CompoundTag();
            c.m_128405_("X", p.m_123341_());
            c.m_128405_("Y", p.m_123342_());
            c.m_128405_("Z", p.m_123343_());
            list.add(c);
        }
        root(stack).m_128365_(NBT_CORNERS, list);
    }

    private void resetCorners(ItemStack stack) {
        // Removing the key is enough, because getCorners returns an empty list when NBT_CORNERS is
        // absent.
        root(stack).m_128473_(NBT_CORNERS);
    }

    // ────────────────────────────────────────────────────────────
    // Formatting
    // ────────────────────────────────────────────────────────────

    private static String formatPos(BlockPos p) {
        return "(" + p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_() + ")";
    }

    private static String formatAABB(AABB b) {
        // %.0f prints the box edges with no decimals. The max edges include the +1 from
        // finalizePlot, so corners at x 2–5, y 64 and z 2–5 print as (2,64,2)→(6,65,6), a 4×1×4
        // box.
        return String.format("(%.0f,%.0f,%.0f)→(%.0f,%.0f,%.0f)",
            b.f_82288_, b.f_82289_, b.f_82290_,
            b.f_82291_, b.f_82292_, b.f_82293_);
    }
}
