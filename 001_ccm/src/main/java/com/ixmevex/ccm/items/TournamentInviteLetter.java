/*
 * Implements an item that keeps a whole tournament plan in its stack tag. Sneaking and using it on
 * a block inside a town's arena plot stores that plot's rounded minimum corner as
 * arenaX/arenaY/arenaZ. Sneaking and using it in the air then opens the planning menu, and the
 * tooltip lists the planned days. When the letter is the selected stack on the server and the
 * schedule passes validateScheduleAndPrizes, a swing makes startTournament find that arena again
 * by matching the stored corner, build a Tournament from the schedule's prizes and game-type
 * ordinals, register it with the shared tracker under the town's uuid, and use up one letter.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.TournamentPlanningMenu;
import com.ixmevex.ccm.jousting.FeastAndTournamentTracker;
import com.ixmevex.ccm.jousting.Tournament;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Declares no fields, so every letter carries its own arena, schedule and game types in its tag,
 * and all the methods below talk to each other only through those tag keys.
 */
public class TournamentInviteLetter extends Item {
    public TournamentInviteLetter(Properties properties) {
        super(properties);
    }

    /**
     * Builds the tooltip from the tag: a fixed gold line, then either a single "No tournament days
     * planned" line or one line per Schedule entry. Prize names for a day come from a top-level
     * PrizesForDay<day> list on the tag, not from the entry, so a day shows "No prizes" when that
     * key is missing or its list is empty.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Made of pure gold threads").m_130940_(ChatFormatting.GOLD));

        CompoundTag tag = stack.m_41783_();
        // The typed check means a Schedule stored under any other tag type is treated the same as
        // no plan at all.
        if (tag == null || !tag.m_128425_("Schedule", Tag.TAG_LIST)) {
            tooltip.add(Component.m_237113_("No tournament days planned").m_130940_(ChatFormatting.GRAY));
            return;
        }

        ListTag schedule = tag.m_128437_("Schedule", Tag.TAG_COMPOUND);
        if (schedule.isEmpty()) {
            tooltip.add(Component.m_237113_("No tournament days planned").m_130940_(ChatFormatting.GRAY));
            return;
        }

        tooltip.add(Component.m_237113_("Tournament Schedule:").m_130940_(ChatFormatting.UNDERLINE));

        for (int i = 0; i < schedule.size(); i++) {
            CompoundTag entry = schedule.m_128728_(i);
            int day = entry.m_128451_("Day");
            entry.m_128461_("Type");

            // For an entry with Day 2 the key read is PrizesForDay2. Empty stacks are skipped
            // while names are joined with ", ", so if every stack is empty the line ends with
            // "Rewards: " and nothing after it.
            if (tag.m_128441_("PrizesForDay" + day)) {
                ListTag prizeListTag = tag.m_128437_("PrizesForDay" + day, Tag.TAG_COMPOUND);
                if (!prizeListTag.isEmpty()) {
                    StringBuilder prizesNames = new StringBuilder();
                    for (int p = 0; p < prizeListTag.size(); p++) {
                        CompoundTag prizeTag = prizeListTag.m_128728_(p);
                        ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                        if (!prizeStack.m_41619_()) {
                            if (!prizesNames.isEmpty()) {
                                prizesNames.append(", ");
                            }
                            prizesNames.append(prizeStack.m_41786_().getString());
                        }
                    }
                    tooltip.add(Component.m_237113_("Day: " + day + " Rewards: " + prizesNames).m_130940_(ChatFormatting.GRAY));
                } else {
                    tooltip.add(Component.m_237113_("Day: " + day + " No prizes").m_130940_(ChatFormatting.GRAY));
                }
            } else {
                tooltip.add(Component.m_237113_("Day: " + day + " No prizes").m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Arena selection happens only for a sneaking player on the server, which is what makes the
     * ServerLevel cast valid; every other use falls through to the base Item behaviour.
     */
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_();
        if (player != null && player.m_6144_() && !level.f_46443_) {

            TownData townData = TownData.get((ServerLevel) level);

            Town town = townData.getTownAt(pos);
            if (town != null) {
                ArenaPlot arenaPlot = null;
                // The first arena plot whose horizontal bounds contain the block's center is
                // taken. The bounds are inclusive, so on an edge shared by two arenas the one
                // listed first by getPlots wins.
                for (TownPlot plot : town.getPlots()) {
                    if (!plot.type.equals("arena")) continue;
                    AABB area = plot.area;
                    Vec3 center = pos.m_252807_();
                    // Only the horizontal extent of the plot is checked
                    boolean intersectsXZ =
                            (center.f_82479_ >= area.f_82288_ && center.f_82479_ <= area.f_82291_) &&
                            (center.f_82481_ >= area.f_82290_ && center.f_82481_ <= area.f_82293_);
                    if (intersectsXZ) {
                        // Any plot typed "arena" must be an ArenaPlot instance, or this cast
                        // throws.
                        arenaPlot = (ArenaPlot) plot;
                        break;
                    }
                }
                if (arenaPlot != null) {
                    CompoundTag tag = stack.m_41784_();
                    // Only the minimum corner is stored, rounded to ints, and startTournament
                    // later matches the plot on exactly these values; a corner at (10.0, 64.0,
                    // -5.0) is stored as 10, 64, -5. Selecting again overwrites the previous
                    // arena.
                    tag.m_128405_("arenaX", (int)Math.round(arenaPlot.area.f_82288_));
                    tag.m_128405_("arenaY", (int)Math.round(arenaPlot.area.f_82289_));
                    tag.m_128405_("arenaZ", (int)Math.round(arenaPlot.area.f_82290_));
                    player.m_5661_(Component.m_237113_("Arena selected for tournament!")
                            .m_130940_(ChatFormatting.GREEN), true);
                    return InteractionResult.m_19078_(level.f_46443_);
                } else {
                    player.m_5661_(Component.m_237113_("No arena at this position!")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.FAIL;
                }
            } else {
                player.m_5661_(Component.m_237113_("You must select an arena inside a town!")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
        }

        return super.m_6225_(context);
    }

    /**
     * A plain right-click defers to the base Item. When sneaking, a letter without all three arena
     * keys gets a red message on the server and a fail result. A letter with them gets an empty
     * Schedule list if it has none, then the planning menu opens.
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!player.m_6144_()) {
            return super.m_7203_(level, player, hand);
        }

        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_("arenaX") && tag.m_128441_("arenaY") && tag.m_128441_("arenaZ")) {
            if (!tag.m_128441_("Schedule")) {
                tag.m_128365_("Schedule", new ListTag());
            }

            // The client returns only after the same tag edits, so both sides add the empty
            // Schedule, but only the server opens the screen.
            if (level.f_46443_) {
                return InteractionResultHolder.m_19092_(stack,true);
            }

            if (player instanceof ServerPlayer serverPlayer) {
                // The menu is built from stack.m_41777_() rather than from the held stack
                // reference. The held stack is also written into the extra-data buffer that goes
                // with the open-screen request.
                NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                        (id, inv, p) -> new TournamentPlanningMenu(id, inv, stack.m_41777_()),
                        Component.m_237113_("Tournament Planning")
                ), buf -> buf.m_130055_(stack));
                return InteractionResultHolder.m_19092_(stack,false);
            }

            // Reached only on the server, by a Player that is not a ServerPlayer.
            return InteractionResultHolder.m_19098_(stack);
        } else {

            if (!level.f_46443_ && player instanceof ServerPlayer) {
                player.m_5661_(Component.m_237113_("No arena selected! Shift+right-click an arena first.")
                        .m_130940_(ChatFormatting.RED), false);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
    }

    /**
     * The arena position comes from the stored keys, or from the player's m_20097_ position when
     * any key is missing; the town is looked up there. A town that already has a tournament in the
     * tracker stops here with a message, before anything is built or the letter is used up.
     */
    private void startTournament(Player player, Level world, InteractionHand hand, ItemStack stack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        TownData townData = TownData.get((ServerLevel) player.m_9236_());
        CompoundTag arenaTag = stack.m_41783_();
        boolean hasArena = arenaTag != null && arenaTag.m_128441_("arenaX") && arenaTag.m_128441_("arenaY") && arenaTag.m_128441_("arenaZ");
        BlockPos arenaPos = hasArena
                ? new BlockPos(arenaTag.m_128451_("arenaX"), arenaTag.m_128451_("arenaY"), arenaTag.m_128451_("arenaZ"))
                : player.m_20097_();
        Town town = townData.getTownAt(arenaPos);
        if (town == null) {
            player.m_5661_(Component.m_237113_("You are not in a town!").m_130940_(ChatFormatting.RED), false);
            return;
        }

        FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
        Tournament existing = tracker.getTournamentForTown(town.uuid);
        if (existing != null) {
            player.m_5661_(Component.m_237113_("A tournament is already active for your town!").m_130940_(ChatFormatting.YELLOW), false);
            return;
        }

        ArenaPlot arenaPlot = null;
        // With stored keys, the plot must be typed arena and its rounded minimum corner must equal
        // arenaPos on all three axes. Without them, the town's first arena plot is taken.
        // Objects.equals also tolerates a null type here.
        for (TownPlot plot : town.getPlots()) {
            if (Objects.equals(plot.type, "arena") && (!hasArena
                    || ((int)Math.round(plot.area.f_82288_) == arenaPos.m_123341_()
                    && (int)Math.round(plot.area.f_82289_) == arenaPos.m_123342_()
                    && (int)Math.round(plot.area.f_82290_) == arenaPos.m_123343_()))) {
                arenaPlot = (ArenaPlot) plot;
                break;
            }
        }

        if (arenaPlot == null) {
            player.m_5661_(Component.m_237113_("No arena plot found!").m_130940_(ChatFormatting.RED), false);
            return;
        }

        Tournament newTournament = new Tournament(world, arenaPlot);

        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_("Schedule", Tag.TAG_LIST)) {
            ListTag schedule = tag.m_128437_("Schedule", Tag.TAG_COMPOUND);
            // Each entry's Day is passed on as stored. An entry with neither prize key adds
            // nothing, and empty stacks inside a Prizes list are passed along with the others.
            for (int i = 0; i < schedule.size(); i++) {
                CompoundTag entry = schedule.m_128728_(i);
                int day = entry.m_128451_("Day");

                // Entries carry either a list of prizes or a single prize
                if (entry.m_128425_("Prizes", Tag.TAG_LIST)) {
                    ListTag prizesList = entry.m_128437_("Prizes", Tag.TAG_COMPOUND);
                    List<ItemStack> prizes = new ArrayList<>();
                    for (int j = 0; j < prizesList.size(); j++) {
                        CompoundTag prizeTag = prizesList.m_128728_(j);
                        ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                        prizes.add(prizeStack);
                    }
                    newTournament.addPricesForDay(day, prizes);
                } else if (entry.m_128425_("Prize", Tag.TAG_COMPOUND)) {
                    CompoundTag prizeTag = entry.m_128469_("Prize");
                    ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                    newTournament.addPriceForDay(day, prizeStack);
                }
            }
        }

        // Game types are stored as enum ordinals; default to jousting and all-vs-all
        if (tag != null && tag.m_128425_("GameTypes", Tag.TAG_LIST)) {
            // Ordinals outside 0 to values().length - 1 are dropped, so with four enum values the
            // list [1, 7, -1] adds only values()[1]. A present but empty GameTypes list adds no
            // types, while a missing key gives the two defaults.
            ListTag gameTypes = tag.m_128437_("GameTypes", Tag.TAG_INT);
            for (int i = 0; i < gameTypes.size(); i++) {
                int gtOrdinal = gameTypes.m_128763_(i);
                if (gtOrdinal >= 0 && gtOrdinal < Tournament.TourneyGameTypes.values().length) {
                    newTournament.addGameType(Tournament.TourneyGameTypes.values()[gtOrdinal]);
                }
            }
        } else {
            newTournament.addGameType(Tournament.TourneyGameTypes.JOUSTING);
            newTournament.addGameType(Tournament.TourneyGameTypes.ALL_VS_ALL);
        }

        // The tournament is registered only after its prizes and game types are set, so the
        // tracker never holds a half-built one. The message and the shrink by one come last.
        tracker.registerTournament(town.uuid, newTournament);
        player.m_5661_(Component.m_237113_("Tournament launched for your town!").m_130940_(ChatFormatting.GREEN), false);

        stack.m_41774_(1);
    }

    /**
     * Runs only on the server, for a Player who has this letter selected.
     */
    @Override
    public void m_6883_(@NotNull ItemStack stack, Level level, @NotNull Entity entity, int slot, boolean selected) {
        if (level.f_46443_ || !(entity instanceof Player player) || !selected) return;

        // A fully charged swing with the letter in hand launches the tournament
        if (player.f_20911_) {
            if (player.m_36403_(0) == 1.0f) {
                if (!validateScheduleAndPrizes(stack)) {
                    // The red message goes out only on ticks where f_19797_ is a multiple of 20,
                    // so a player swinging with an incomplete plan sees it at most once every 20
                    // ticks instead of on every tick.
                    if (player.f_19797_ % 20 == 0) {
                        player.m_5661_(Component.m_237113_("Incomplete tournament schedule or prizes!").m_130940_(ChatFormatting.RED), true);
                    }
                    return;
                }

                if (!level.f_46443_) {
                    startTournament(player, level, player.f_20912_, stack);
                }
            }
        }
    }

    /**
     * Returns true only when the Schedule list is non-empty, every entry has a Day and a non-empty
     * Prizes list holding at least one non-empty stack, and the distinct days cover 1 through the
     * highest day. Days [1, 3] fail because 2 is missing, and [2, 1, 1] passes. With [0] or [-1]
     * the gap loop never runs, so the check passes.
     */
    private boolean validateScheduleAndPrizes(ItemStack stack) {

        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        if (!tag.m_128425_("Schedule", Tag.TAG_LIST)) return false;
        ListTag schedule = tag.m_128437_("Schedule", Tag.TAG_COMPOUND);
        if (schedule.isEmpty()) return false;

        List<Integer> daysWithPrize = new ArrayList<>();

        for (int i = 0; i < schedule.size(); i++) {
            CompoundTag entry = schedule.m_128728_(i);

            if (!entry.m_128441_("Day")) return false;
            int day = entry.m_128451_("Day");

            if (!entry.m_128425_("Prizes", Tag.TAG_LIST)) return false;
            ListTag prizesList = entry.m_128437_("Prizes", Tag.TAG_COMPOUND);
            if (prizesList.isEmpty()) return false;

            boolean allEmpty = true;
            for (int j = 0; j < prizesList.size(); j++) {
                CompoundTag prizeTag = prizesList.m_128728_(j);
                ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                if (!prizeStack.m_41619_()) {
                    allEmpty = false;
                    break;
                }
            }
            if (allEmpty) return false;

            // Duplicate days count once, so two entries for day 1 still leave one gap to fill if
            // day 2 is planned.
            if (!daysWithPrize.contains(day)) {
                daysWithPrize.add(day);
            }
        }

        if (daysWithPrize.isEmpty()) return false;

        // Every day from 1 up to the last planned day needs prizes
        int maxDay = daysWithPrize.stream().max(Integer::compareTo).orElse(0);
        for (int d = 1; d <= maxDay; d++) {
            if (!daysWithPrize.contains(d)) return false;
        }

        return true;
    }
}
