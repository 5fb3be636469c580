/*
 * Stores house blueprints inside a portfolio item as a list of captured entries in the stack's
 * Houses tag, capped at MAX_ENTRIES. A server-side right-click takes the blueprint from the other
 * hand, checks it, captures a block snapshot of the house from the level, appends the entry and
 * clears the source blueprint, while a sneak right-click prints the stored list instead. Every
 * read goes through getEntries and every change rewrites the whole list through writeEntries.
 * Other code can draw a random entry by plot size and type, and can move entries to and from NBT
 * files under the config directory.
 */
package com.ixmevex.ccm.items;

import com.mojang.logging.LogUtils;
import com.ixmevex.ccm.architect.HouseBlueprint;
import com.ixmevex.ccm.architect.HouseSchematic;
import com.ixmevex.ccm.architect.PortfolioEntry;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.zones.PlotSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Portfolio of house blueprints. Every blueprint you deposit gets captured into a
 * {@link PortfolioEntry} (block snapshot) and stored as a list in the item's
 * {@code Houses} NBT tag.
 *
 * Deposit flow: hold a completed, valid Blueprint in your other hand, then
 * right-click with the Portfolio.
 */
public class PortfolioItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String TAG_HOUSES = "Houses";
    /**
     * Upper bound on stored houses, checked by the deposit path and by import before each file.
     */
    private static final int MAX_ENTRIES = 64;

    public PortfolioItem(Properties properties) {
        super(properties);
    }

    /** Reads all stored entries off the item. */
    public static List<PortfolioEntry> getEntries(ItemStack stack) {
        List<PortfolioEntry> entries = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_HOUSES)) {
            return entries;
        }
        ListTag list = tag.m_128437_(TAG_HOUSES, 10);
        for (int i = 0; i < list.size(); i++) {
            PortfolioEntry.fromTag(list.m_128728_(i)).ifPresent(entries::add);
        }
        return entries;
    }

    private static void writeEntries(ItemStack stack, List<PortfolioEntry> entries) {
        // Rebuilds the list from scratch, so any entry that getEntries dropped as unparseable is
        // gone from the item after the next write.
        ListTag list = new ListTag();
        for (PortfolioEntry entry : entries) {
            list.add(entry.toTag());
        }
        stack.m_41784_().m_128365_(TAG_HOUSES, list);
    }

    /** Appends one entry to the item's stored list. */
    public static void addEntry(ItemStack stack, PortfolioEntry entry) {
        List<PortfolioEntry> entries = getEntries(stack);
        entries.add(entry);
        writeEntries(stack, entries);
    }

    @Override
    @NotNull
    public InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack portfolio = player.m_21120_(hand);
        // The blueprint is taken from whichever hand is not holding the portfolio, so either hand
        // can hold the portfolio.
        InteractionHand otherHand = (hand == InteractionHand.MAIN_HAND) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherHandStack = player.m_21120_(otherHand);

        // All checks, capture and NBT writes run only on the server; the client simply passes.
        if (level.f_46443_) return InteractionResultHolder.m_19098_(portfolio);

        // Sneak + right-click: print a manifest of everything stored in this item.
        if (player.m_6144_()) {
            printManifest(portfolio, player);
            return InteractionResultHolder.m_19096_(portfolio);
        }

        // The checks run in order of cost (item type, blueprint validity, plot size, capacity),
        // and each failure shows an action-bar message and returns before the world capture or any
        // change to either stack.
        if (!(otherHandStack.m_41720_() instanceof BlankBlueprintItem)) {
            player.m_5661_(Component.m_237113_("Hold a completed Blueprint in your other hand to deposit it here."), true);
            return InteractionResultHolder.m_19100_(portfolio);
        }

        HouseBlueprint blueprint = HouseBlueprint.fromStack(otherHandStack);
        if (!blueprint.isValid()) {
            player.m_5661_(Component.m_237113_("That blueprint's forward direction isn't valid - fix it before depositing."), true);
            return InteractionResultHolder.m_19100_(portfolio);
        }

        // Empty when the footprint is not square or matches no standard plot size; for example a
        // 16x16 footprint matches, while 16x24 fails and the message reports "16x24".
        var plotSize = blueprint.matchingPlotSize();
        if (plotSize.isEmpty()) {
            player.m_5661_(Component.m_237113_(
                    "That house's footprint (" + blueprint.footprintSizeX() + "x" + blueprint.footprintSizeZ()
                            + ") isn't square or doesn't match a standard plot size (8/16/32/64)."), true);
            return InteractionResultHolder.m_19100_(portfolio);
        }

        List<PortfolioEntry> entries = getEntries(portfolio);
        // With 64 entries already stored the deposit is refused, so the capacity limit holds
        // before anything is captured.
        if (entries.size() >= MAX_ENTRIES) {
            player.m_5661_(Component.m_237113_("Portfolio is full (" + MAX_ENTRIES + " houses)."), true);
            return InteractionResultHolder.m_19100_(portfolio);
        }

        PlotType type = blueprint.type();

        printDebugSnippet(blueprint, player);

        // The snapshot is taken from the live level at deposit time, so later edits to the built
        // house do not change the stored entry.
        HouseSchematic schematic = HouseSchematic.capture(level, blueprint);
        PortfolioEntry entry = new PortfolioEntry(type, plotSize.get(), blueprint, schematic);
        entries.add(entry);
        // The entry is written to the portfolio before the blueprint stack is cleared, so the
        // source is only cleared after its entry has been stored.
        writeEntries(portfolio, entries);

        printDebugSnippet(blueprint, player);

        // Clear the deposited blueprint.
        HouseBlueprint.clear(otherHandStack);

        player.m_5661_(Component.m_237113_(
                "Stored \"" + type + "\" (" + plotSize.get().size() + "x" + plotSize.get().size()
                        + "). Portfolio now has " + entries.size() + " houses."), true);
        return InteractionResultHolder.m_19096_(portfolio);
    }

    private static void printManifest(ItemStack portfolio, Player player) {
        List<PortfolioEntry> entries = getEntries(portfolio);
        LOGGER.info("[Portfolio] {} houses stored:", entries.size());
        player.m_5661_(Component.m_237113_("Portfolio (" + entries.size() + " houses):"), false);
        for (PortfolioEntry entry : entries) {
            // An entry with no valid facing is still listed, shown as INVALID rather than skipped.
            String facing = entry.facing().map(Enum::name).orElse("INVALID");
            String line = " - " + entry.type() + " [" + entry.plotSize().size() + "x" + entry.plotSize().size()
                    + "] facing " + facing;
            LOGGER.info(line);
            player.m_5661_(Component.m_237113_(line), false);
        }
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, List<Component> tooltip, @NotNull TooltipFlag flag) {
        List<PortfolioEntry> entries = getEntries(stack);
        tooltip.add(Component.m_237113_("Fill this with blueprints (from offhand) before application").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(entries.size() + " houses stored").m_130940_(ChatFormatting.GRAY));
        for (PlotSize size : PlotSize.values()) {
            long count = entries.stream().filter(e -> e.plotSize() == size).count();
            if (count > 0) {
                tooltip.add(Component.m_237113_("  " + size.size() + "x" + size.size() + ": " + count).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }

    private static void printDebugSnippet(HouseBlueprint blueprint, Player player) {
        // The snippet goes to both the server log and the player's chat, with a click event that
        // copies the raw snippet text to the clipboard.
        String snippet = blueprint.toDebugSnippet();
        LOGGER.info("[Blueprint] {}", snippet);
        Component line = Component.m_237113_("[Blueprint snippet - click to copy] ").m_6881_()
                .m_130938_(s -> s.m_131140_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(blueprint.type().displayName()).m_130940_(ChatFormatting.AQUA));
        // The click event is added by copying the line and restyling it from the line's current
        // style, so the gray colour set earlier is kept.
        line = line.m_6881_().m_130948_(line.m_7383_().m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, snippet)));
        player.m_5661_(line, false);
    }

    /**
     * Picks uniformly among entries matching both plot size and type; with three matches the
     * random bound is 3, giving index 0, 1 or 2, and with none it returns an empty Optional
     * without using the random source.
     */
    public static java.util.Optional<PortfolioEntry> pickRandom(ItemStack stack, PlotSize size, PlotType type, RandomSource random) {
        List<PortfolioEntry> matching = getEntries(stack).stream()
                .filter(e -> e.plotSize() == size && e.type() == type)
                .toList();
        if (matching.isEmpty()) return java.util.Optional.empty();
        return java.util.Optional.of(matching.get(random.m_188503_(matching.size())));
    }

    /**
     * Same draw as the overload above but matches plot size only, so any type can be chosen.
     */
    public static java.util.Optional<PortfolioEntry> pickRandom(ItemStack stack, PlotSize size, RandomSource random) {
        List<PortfolioEntry> matching = getEntries(stack).stream()
                .filter(e -> e.plotSize() == size)
                .toList();
        if (matching.isEmpty()) return java.util.Optional.empty();
        return java.util.Optional.of(matching.get(random.m_188503_(matching.size())));
    }

    /**
     * Exports every entry in {@code portfolio} as its own NBT file into
     * {@code config/ccm/blueprints/export/}. Returns the number written.
     */
    public static int exportPortfolio(ItemStack portfolio) throws IOException {
        // Creates the export folder if needed and writes one file per entry, taking its name from
        // the entry's type in lower case, its plot size and a running counter; for example, the
        // third entry, of size 16, ends in _16x16_2.nbt.
        List<PortfolioEntry> entries = getEntries(portfolio);
        java.nio.file.Path exportDir = FMLPaths.CONFIGDIR.get().resolve("ccm").resolve("blueprints").resolve("export");
        java.nio.file.Files.createDirectories(exportDir);

        int exported = 0;
        for (PortfolioEntry entry : entries) {
            CompoundTag tag = entry.toTag();
            String fileName = entry.type().name().toLowerCase(java.util.Locale.ROOT)
                    + "_" + entry.plotSize().size() + "x" + entry.plotSize().size()
                    + "_" + exported + ".nbt";
            File file = exportDir.resolve(fileName).toFile();
            // An IOException here leaves the earlier files written and propagates to the caller,
            // so the returned count is only reached when every write succeeds.
            NbtIo.m_128944_(tag, file);
            exported++;
        }
        return exported;
    }

    /**
     * Imports every {@code .nbt} file in {@code config/ccm/blueprints/import/}
     * as a {@link PortfolioEntry} and appends them to the portfolio.
     * Returns the number imported.
     */
    public static int importPortfolio(ItemStack portfolio) throws IOException {
        java.nio.file.Path importDir = FMLPaths.CONFIGDIR.get().resolve("ccm").resolve("blueprints").resolve("import");
        // A missing import folder returns 0 and leaves the stack untouched.
        if (!java.nio.file.Files.isDirectory(importDir)) return 0;

        List<PortfolioEntry> entries = getEntries(portfolio);
        int imported = 0;
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(importDir)) {
            // Files are matched on a case-insensitive .nbt suffix and sorted by path, so when the
            // limit cuts the import short, the later names in sort order are the ones skipped.
            List<java.nio.file.Path> nbtFiles = files
                    .filter(p -> p.toString().toLowerCase(java.util.Locale.ROOT).endsWith(".nbt"))
                    .sorted()
                    .toList();
            for (java.nio.file.Path path : nbtFiles) {
                if (entries.size() >= MAX_ENTRIES) {
                    LOGGER.warn("Portfolio full, stopping import at {}", path);
                    break;
                }
                CompoundTag tag = NbtIo.m_128937_(path.toFile());
                java.util.Optional<PortfolioEntry> entry = PortfolioEntry.fromTag(tag);
                // A file that does not parse into an entry is logged and skipped, and it does not
                // count toward the returned total.
                if (entry.isPresent()) {
                    entries.add(entry.get());
                    imported++;
                } else {
                    LOGGER.warn("Failed to parse portfolio entry from {}", path);
                }
            }
        }
        // Written only after the loop, so a read failure that throws out of the loop leaves the
        // portfolio unchanged.
        writeEntries(portfolio, entries);
        return imported;
    }
}
