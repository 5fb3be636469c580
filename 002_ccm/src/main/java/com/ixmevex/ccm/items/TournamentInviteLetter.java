package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.TournamentPlanningMenu;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;
import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
 * Item that carries a tournament plan in its NBT. The plan holds the selected arena's corner and
 * UUID, a "Schedule" list of day/type entries, and prizes. Sneaking use on a block selects the
 * arena. Sneaking use in the air opens the planning menu. A full-strength swing while the letter
 * is in the selected slot launches the tournament and consumes one letter.
 */
public class TournamentInviteLetter extends Item {
    public TournamentInviteLetter(Properties properties) {
        super(properties);
    }

    /**
     * The tooltip reads prizes from root keys named "PrizesForDay<day>", not from the schedule
     * entry's "Prizes" list that validation and launch use. An existing but empty schedule shows
     * only the gold line. A missing schedule also shows the purpose line.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {

        CompoundTag tag = stack.m_41783_();

        // The type check keeps a "Schedule" key of another tag type out of the loop, so that key
        // shows the default lines.
        if (tag != null && tag.m_128425_("Schedule", 9)) { // 9 = TAG_LIST

            // Asking for compound elements means a list holding another element type reads as
            // empty, which shows "No tournament days planned".
            ListTag schedule = tag.m_128437_("Schedule", 10); // 10 = TAG_COMPOUND

            if (schedule.isEmpty()) {
                tooltip.add(Component.m_237113_("No tournament days planned").m_130940_(ChatFormatting.GOLD));
            } else {
                tooltip.add(Component.m_237113_("Tournament Schedule:").m_130940_(ChatFormatting.UNDERLINE));

                for (int i = 0; i < schedule.size(); i++) {
                    CompoundTag entry = schedule.m_128728_(i);
                    // A missing "Day" reads as 0, so the entry is shown as "Day: 0".
                    int day = entry.m_128451_("Day");
                    String typeName = entry.m_128461_("Type");

                    if (tag.m_128441_("PrizesForDay" + day)) {
                        ListTag prizeListTag = tag.m_128437_("PrizesForDay" + day, 10); // 10 = TAG_COMPOUND

                        if (!prizeListTag.isEmpty()) {
                            StringBuilder prizesNames = new StringBuilder();

                            for (int p = 0; p < prizeListTag.size(); p++) {
                                CompoundTag prizeTag = prizeListTag.m_128728_(p);

                                // (6) Read the prize stack from its tag
                                ItemStack prizeStack = ItemStack.m_41712_(prizeTag);

                                // Empty stacks are skipped. A day whose prizes all read as empty
                                // shows "Rewards: " with nothing after it.
                                if (!prizeStack.m_41619_()) {
                                    // The separator goes before every name but the first, giving
                                    // "A, B, C".
                                    if (!prizesNames.isEmpty()) {
                                        prizesNames.append(", ");
                                    }
                                    prizesNames.append(prizeStack.m_41786_().getString()); // (7) Use getHoverName()
                                }
                            }

                            // (8) Create tooltip line with prize info
                            tooltip.add(Component.m_237113_("Day: " + day + " Rewards: " + prizesNames).m_130940_(ChatFormatting.GRAY));
                        } else {
                            // No prizes configured for this day
                            tooltip.add(Component.m_237113_("Day: " + day + " No prizes").m_130940_(ChatFormatting.GRAY));
                        }
                    } else {
                        // No prizes configured for this day
                        tooltip.add(Component.m_237113_("Day: " + day + " No prizes").m_130940_(ChatFormatting.GRAY));
                    }
                }
            }
        } else {
            // (9) Default message if no schedule exists
            tooltip.add(Component.m_237113_("No tournament days planned").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Why use? Pre-requisite for summoning an exotic merchant").m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Runs only on the server and only while sneaking. It finds the town at the clicked block,
     * then the first arena plot whose X/Z range contains the block's centre.
     */
    @Override
    @NotNull
    public InteractionResult m_6225_(UseOnContext context) {
        // Shift-right-clicking a block inside a town's arena selects that arena
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_(); // the clicked block position

        // Client calls and non-sneaking calls fall through to the default handling at the end.
        if (player != null && player.m_6144_() && !level.f_46443_) { // shift-click on server

            // (9) Retrieve the TownData singleton for server-level.
            TownData townData = TownData.get((ServerLevel) level);

            // (10) Check if the clicked block is inside any town's area
            Town town = townData.getTownAt(pos);
            if (town != null) {

                // (11) Find the ArenaPlot within the town's plot list (if any).
                ArenaPlot arenaPlot = null;
                for (TownPlot plot : town.getPlots()) {
                    // Plots are matched by type string. The cast below requires every plot typed
                    // "arena" to be an ArenaPlot.
                    if (plot.type.equals("arena")) {
                        // (12) Check if block is inside the plot's bounding box.
                        AABB area = plot.area;
                        // The centre of block (10, 64, -3) is (10.5, 64.5, -2.5). The bounds below
                        // are inclusive, so a centre lying on an edge still counts.
                        Vec3 center = pos.m_252807_();

                        // Roughly check if the clicked block is within area's X/Z
                        // We ignore Y to allow the block to be anywhere vertically within that region.
                        boolean intersectsXZ = (center.f_82479_ >= area.f_82288_
                                && center.f_82479_ <= area.f_82291_
                                && center.f_82481_ >= area.f_82290_
                                && center.f_82481_ <= area.f_82293_);

                        if (intersectsXZ) {
                            arenaPlot = (ArenaPlot) plot;
                            break;
                        }
                    }
                }

                // (13) If we found an ArenaPlot, store its minimum corner coords and UUID in itemNBT
                if (arenaPlot != null) {
                    CompoundTag tag = stack.m_41784_();
                    // The minimum corner is rounded to whole blocks. These three keys are what
                    // use() checks before opening the planning menu.
                    tag.m_128405_("arenaX", (int) Math.round(arenaPlot.area.f_82288_));
                    tag.m_128405_("arenaY", (int) Math.round(arenaPlot.area.f_82289_));
                    tag.m_128405_("arenaZ", (int) Math.round(arenaPlot.area.f_82290_));
                    // startTournament finds the arena by this UUID, not by the coordinates.
                    tag.m_128362_("ArenaUUID", arenaPlot.uuid);

                    // (14) Optional feedback
                    player.m_5661_(Component.m_237113_("Arena selected for tournament!").m_130940_(ChatFormatting.GREEN),
                            true);
                    // This branch only runs on the server, so the argument here is always false.
                    return InteractionResult.m_19078_(level.f_46443_);
                } else {
                    // (15) If no arena found, provide feedback.
                    player.m_5661_(Component.m_237113_("No arena at this position!").m_130940_(ChatFormatting.RED),
                            true);
                    return InteractionResult.FAIL;
                }
            } else {
                // (16) Not inside a town
                player.m_5661_(Component.m_237113_("You must select an arena inside a town!")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
        }

        // (17) Default if not shift-clicking or on client
        return super.m_6225_(context);
    }

    /**
     * Sneaking use in the air opens the planning menu once an arena is stored. Otherwise it
     * reports that no arena is selected and fails.
     */
    @Override
    @NotNull
    public InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player,
            @NotNull InteractionHand hand) {
        // Grab the item from that hand
        ItemStack stack = player.m_21120_(hand);

        // (1) Only do the GUI stuff when the player is sneaking
        if (!player.m_6144_()) {
            return super.m_7203_(level, player, hand);
        }

        // (2) The planning GUI is only available once an arena has been selected
        CompoundTag tag = stack.m_41784_();
        // All three coordinates must be present. ArenaUUID is not checked here.
        if (tag.m_128441_("arenaX")
                && tag.m_128441_("arenaY")
                && tag.m_128441_("arenaZ")) {

            // An empty Schedule list is created on both sides before the menu opens. From then on
            // the tooltip shows "No tournament days planned" without the purpose line.
            if (!tag.m_128441_("Schedule")) {
                tag.m_128365_("Schedule", new ListTag());
            }

            // The client returns success at once, and only the server opens the menu.
            if (level.f_46443_) {
                // Client-side, just return success for visual feedback
                return InteractionResultHolder.m_19092_(stack, true);
            } else {
                // Server-side only
                if (player instanceof ServerPlayer serverPlayer) {

                    System.out.println("NBT tag on item before opening GUI: " + tag.toString());
                    // Open your menu
                    NetworkHooks.openScreen(
                            serverPlayer,
                            new SimpleMenuProvider((id, inv, p) -> new TournamentPlanningMenu(id, inv, stack.m_41777_()),
                                    Component.m_237113_("Tournament Planning")),
                            buf -> buf.m_130055_(stack) // send the item's NBT to the client
                    );

                    System.out.println("NBT tag on item after saving from GUI: " + stack.m_41783_().toString());

                    // The second argument matches the side: true in the client branch, false here.
                    return InteractionResultHolder.m_19092_(stack, false);
                }
                return InteractionResultHolder.m_19098_(stack);
            }
        }

        // (3) If no arena is set, inform player and fail
        if (!level.f_46443_ && player instanceof ServerPlayer) {
            player.m_5661_(Component.m_237113_("No arena selected! Shift+right-click an arena first.")
                    .m_130940_(ChatFormatting.RED), false);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Builds a Tournament from the letter's NBT and registers it for the town. The checks run in
     * order: town, no running tournament, tag, arena UUID. Any failed check returns without
     * consuming the letter.
     */
    private void startTournament(
            Player player, Level world, InteractionHand hand, ItemStack stack) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }

        // (5) Determine which town the tournament will take place in
        TownData townData = TownData.get((ServerLevel) player.m_9236_());
        CompoundTag arenaTag = stack.m_41783_();
        // The town is located from the stored arena corner when arenaX exists, otherwise from the
        // player's position.
        Town town = townData.getTownAt(arenaTag != null && arenaTag.m_128441_("arenaX")
                ? new BlockPos(arenaTag.m_128451_("arenaX"), arenaTag.m_128451_("arenaY"), arenaTag.m_128451_("arenaZ"))
                : player.m_20097_());
        if (town == null) {
            player.m_5661_(Component.m_237113_("You are not in a town!")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }

        // (6) Check if a tournament is already running for this town
        FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
        // A town can have only one tournament at a time.
        Tournament existing = tracker.getTournamentForTown(town.uuid);
        if (existing != null) {
            player.m_5661_(Component.m_237113_("A tournament is already active for your town!")
                    .m_130940_(ChatFormatting.YELLOW), false);
            return;
        }

        // A letter with no NBT reaches this point using the player's position for the town, then
        // stops silently.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        // Read ArenaPlot UUID
        UUID arenaId = tag.m_128342_("ArenaUUID");
        ArenaPlot arenaPlot = null;
        // The arena must still be a plot of the town found above. If no plot matches, the launch
        // ends silently.
        for (TownPlot plot : town.getPlots()) {
            if (plot instanceof ArenaPlot candidate) {
                if (candidate.uuid.equals(arenaId)) {
                    arenaPlot = candidate;
                    break;
                }
            }
        }
        if (arenaPlot == null) {
            return;
        }

        // Create the Tournament
        Tournament newTournament = new Tournament(world, arenaPlot);

        if (tag != null && tag.m_128425_("Schedule", 9)) { // 9 = TAG_LIST
            ListTag schedule = tag.m_128437_("Schedule", 10); // 10 = TAG_COMPOUND

            for (int i = 0; i < schedule.size(); i++) {
                CompoundTag entry = schedule.m_128728_(i);
                int day = entry.m_128451_("Day");

                // Retrieve the game type string
                String gameTypeName = entry.m_128461_("Type");

                // Convert String to TourneyGameTypes Enum with safety
                try {
                    // Type names are upper-cased before matching. An unknown name becomes JOUSTING
                    // rather than dropping the day.
                    Tournament.TourneyGameTypes gameType = Tournament.TourneyGameTypes.valueOf(gameTypeName.toUpperCase());
                    newTournament.addGameTypeForDay(day, gameType);
                    System.out.println("Added game type from schedule: " + gameTypeName + " on day " + day);
                } catch (IllegalArgumentException e) {
                    System.out.println("Unknown game type: " + gameTypeName + ". Defaulting to JOUSTING.");
                    newTournament.addGameTypeForDay(day, Tournament.TourneyGameTypes.JOUSTING);
                }

                // ---- Handle Multiple Prizes ----
                if (entry.m_128425_("Prizes", 9)) { // 9 = TAG_LIST
                    // A "Prizes" list takes precedence over a single "Prize" compound. An entry
                    // with neither adds no prize for that day.
                    ListTag prizesList = entry.m_128437_("Prizes", 10); // 10 = TAG_COMPOUND
                    List<ItemStack> prizes = new ArrayList<>();

                    for (int j = 0; j < prizesList.size(); j++) {
                        CompoundTag prizeTag = prizesList.m_128728_(j);
                        ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                        // Empty stacks are passed on as well. Validation only requires one
                        // non-empty prize per day.
                        prizes.add(prizeStack);
                    }

                    newTournament.addPricesForDay(day, prizes);
                } else if (entry.m_128425_("Prize", 10)) { // Handle a single prize
                    CompoundTag prizeTag = entry.m_128469_("Prize");
                    ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                    newTournament.addPriceForDay(day, prizeStack);
                }
            }
        } else {
            // Handle case where no schedule is found in NBT
            System.out.println("Error: No tournament schedule found. Falling back to default.");
            // Fall back to a default two-day schedule
            newTournament.addGameTypeForDay(1, Tournament.TourneyGameTypes.JOUSTING);
            newTournament.addGameTypeForDay(2, Tournament.TourneyGameTypes.ALL_VS_ALL);
        }

        // Update the total days based on the schedule
        newTournament.daysRemainingTotal = newTournament.TourneyGameSchedule.size();

        // Add the new tourney to the tracker
        System.out.println("newTournament.daysRemainingTotal: "+newTournament.daysRemainingTotal);
        // The tournament is registered before the letter shrinks. A further swing with the same
        // stack is then stopped by the running-tournament check.
        tracker.registerTournament(town.uuid, newTournament);

        // Feedback
        player.m_5661_(Component.m_237113_("Tournament launched for your town!")
                .m_130940_(ChatFormatting.GREEN), false);

        stack.m_41774_(1);
    }

    /**
     * Runs every tick on the server while the letter is in the selected slot. A swing in progress
     * at full attack strength triggers the launch.
     */
    @Override
    public void m_6883_(@NotNull ItemStack stack, Level level, @NotNull Entity entity, int slot, boolean selected) {
        // Only process on the server side
        if (level.f_46443_) {
            return;
        }

        // Only process for players who are holding the letter in the selected slot
        if (!(entity instanceof Player player) || !selected) {
            return;
        }

        // A fully charged left-click swing launches the tournament
        if (player.f_20911_ && player.m_36403_(0.0F) == 1.0F) {
            // Validation runs first, so an incomplete plan never reaches startTournament.
            if (!validateScheduleAndPrizes(stack)) {
                // Show the warning at most once per second
                if (player.f_19797_ % 20 == 0) {
                    player.m_5661_(Component.m_237113_("Incomplete tournament schedule or prizes!")
                            .m_130940_(ChatFormatting.RED), true);
                }
                return;
            }
            if (!level.f_46443_) {
                // The hand currently swinging is passed on.
                startTournament(player, level, player.f_20912_, stack);
            }
        }
    }

    /**
     * A plan passes when Schedule is a non-empty list of compounds. Each entry needs "Day" and a
     * non-empty "Prizes" list holding at least one non-empty stack. Days must also cover 1 up to
     * the highest day without gaps.
     */
    private boolean validateScheduleAndPrizes(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return false; // No NBT data
        }

        // Check if "Schedule" exists and is a ListTag
        if (!tag.m_128425_("Schedule", 9)) { // 9 corresponds to TAG_LIST
            return false; // No schedule defined
        }

        ListTag schedule = tag.m_128437_("Schedule", 10); // 10 corresponds to TAG_COMPOUND
        if (schedule.isEmpty()) {
            return false; // Schedule is empty
        }

        // Track which days have prizes
        List<Integer> daysWithPrize = new ArrayList<>();

        // Validate each entry in the schedule
        for (int i = 0; i < schedule.size(); i++) {
            CompoundTag entry = schedule.m_128728_(i);

            // Each entry must have "Day" and "Prizes"
            if (!entry.m_128441_("Day")) {
                return false; // Missing "Day" in schedule entry
            }

            int day = entry.m_128451_("Day");

            if (!entry.m_128425_("Prizes", 9)) { // 9 corresponds to TAG_LIST
                return false; // No "Prizes" defined for this day
            }

            ListTag prizesList = entry.m_128437_("Prizes", 10); // 10 corresponds to TAG_COMPOUND
            if (prizesList.isEmpty()) {
                return false; // "Prizes" list is empty
            }

            // Ensure at least one valid prize exists for this day
            boolean allEmpty = true;
            for (int j = 0; j < prizesList.size(); j++) {
                CompoundTag prizeTag = prizesList.m_128728_(j);
                ItemStack prizeStack = ItemStack.m_41712_(prizeTag);
                if (!prizeStack.m_41619_()) { // Prize is not empty
                    allEmpty = false;
                    break;
                }
            }
            if (allEmpty) {
                return false; // All prizes for this day are empty
            }

            // Day is valid
            if (!daysWithPrize.contains(day)) {
                daysWithPrize.add(day);
            }
        }

        // Ensure there are prizes for each day from 1 to the last day
        if (daysWithPrize.isEmpty()) {
            return false; // No valid days with prizes
        }

        // Days {1,2,3} pass. {1,3} fails at d=2, and {2} fails at d=1. Only days of 0 or below
        // give maxDay 0, so the gap loop never runs and the plan passes.
        int maxDay = daysWithPrize.stream().max(Integer::compareTo).orElse(0);
        for (int d = 1; d <= maxDay; d++) {
            if (!daysWithPrize.contains(d)) {
                return false; // Missing prizes for day d
            }
        }

        // All checks passed
        return true;
    }
}
