/*
 * Implements an item that records a feast plan in its own NBT tag and turns it into a scheduled
 * Feast. Sneak-clicking companions fills the plan in a fixed order: first a bard (with name and
 * standing position), then a head paege, then guests. Sneak-clicking blocks adds seats, one per
 * guest, inside the paege's working area, and sneak-using the item while in water invites every
 * companion in the town. Once bard, paege, guests and seats exist, a plain use checks the counts
 * and opens the launch menu. launchFeast pairs guests with seats, registers the Feast with the
 * tracker and wipes the item's tag, and updateItemNBTClient copies a received stack's tag onto the
 * client's held letter.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.FeastChooseLaunchMenu;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Paege;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncBardPacket;
import com.ixmevex.ccm.network.packets.SyncChefPacket;
import com.ixmevex.ccm.partytime.Feast;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All plan state lives in the stack's tag, under BardUUID, BardName, BardPos, ChefUUID, ChefName,
 * Guests (UUID strings), InviteAll and Seats (compounds holding a Position). No instance field
 * holds per-stack data, so one Item instance serves every letter.
 */
public class FeastInviteLetter extends Item {
    // Radius in blocks for the chef's working area
    private static final double CHEF_WORKING_RADIUS = 50.0;

    public FeastInviteLetter(Properties pProperties) {
        super(pProperties);
    }

    /**
     * Builds the tooltip from the tag alone. An empty plan shows only the start hint; otherwise
     * each stage shows either its stored value or the instruction for filling it in. Reading the
     * tag through m_41784_ gives an empty tag on a bare stack, so the checks below simply find
     * nothing.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();

        // guestCount is reused below as the seat target, so it must be computed before the seat
        // section.
        int guestCount = 0;
        if (tag.m_128441_("Guests")) {
            ListTag guestListTag = tag.m_128437_("Guests", 8); // 8 is the NBT tag ID for String
            guestCount = guestListTag.size();
        }

        // Check if any information has been filled out yet.
        if (!tag.m_128403_("BardUUID") && !tag.m_128403_("ChefUUID") && (!tag.m_128441_("Guests") || guestCount == 0) && !tag.m_128441_("Seats")) {
            tooltip.add(Component.m_237113_("Right-click to begin planning your feast!").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Summons an exotic merchant if preceded by a tournament").m_130940_(ChatFormatting.GRAY));
            return;
        }

        // Show Bard Info if set
        if (tag.m_128403_("BardUUID")) {
            tooltip.add(Component.m_237113_("Bard name: " + tag.m_128461_("BardName")).m_130940_(ChatFormatting.GOLD));
            // BardPos is a packed long holding the bard's block position at selection time,
            // unpacked here back into x, y and z.
            if (tag.m_128441_("BardPos")) {
                long pos = tag.m_128454_("BardPos");
                BlockPos bardPos = BlockPos.m_122022_(pos);
                tooltip.add(Component.m_237113_("Bard Play Position: " + bardPos.m_123341_() + ", " + bardPos.m_123342_() + ", " + bardPos.m_123343_()).m_130940_(ChatFormatting.DARK_GREEN));
            }
        } else {
            tooltip.add(Component.m_237113_("Shift + right-click to select a bard. Their position on selection is where they will later play.").m_130940_(ChatFormatting.GRAY));
        }

        // Show Chef Info if set
        if (tag.m_128403_("ChefUUID")) {
            tooltip.add(Component.m_237113_("Head Paege (name): " + tag.m_128461_("ChefName")).m_130940_(ChatFormatting.YELLOW));
        } else {
            tooltip.add(Component.m_237113_("Shift + right-click on a chef to assign head chef of feast.").m_130940_(ChatFormatting.GRAY));
        }

        if (tag.m_128441_("Guests") && guestCount > 0) {
            // The 'all companions' label needs InviteAll to be present and true. A single manual
            // invite sets it false, so the tooltip then falls back to showing the guest count.
            boolean inviteAll = tag.m_128441_("InviteAll") && tag.m_128471_("InviteAll");
            if (inviteAll) {
                tooltip.add(Component.m_237113_("Guests: " + ChatFormatting.LIGHT_PURPLE + "All companions in town"));
            } else {
                // Show total number of guests
                tooltip.add(Component.m_237113_("Invited Guests: " + guestCount).m_130940_(ChatFormatting.AQUA));
            }
        } else {
            tooltip.add(Component.m_237113_("Shift + right-click in water to invite all citizens. Otherwise shift + right-click on a specific companion to invite them.").m_130940_(ChatFormatting.GRAY));
        }

        // Show Seating Instructions
        int seatCount = 0;
        if (tag.m_128441_("Seats")) {
            ListTag seatListTag = tag.m_128437_("Seats", 10); // 10 is the NBT tag ID for Compound
            seatCount = seatListTag.size();

            // Only the first five seats are listed. For example, 7 seats for 5 guests prints
            // 'Feast Seats (7/5):', five positions, 'You have 2 too many seats placed.' and
            // '...and 2 more.'
            int displayCount = Math.min(seatCount, 5); // Show max 5 seats in tooltip

            tooltip.add(Component.m_237113_("Feast Seats (" + seatCount + "/" + guestCount + "):").m_130940_(ChatFormatting.GRAY));

            for (int i = 0; i < displayCount; i++) {
                CompoundTag seatTag = seatListTag.m_128728_(i);
                BlockPos pos = NbtUtils.m_129239_(seatTag.m_128469_("Position"));
                tooltip.add(Component.m_237113_(" - " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()).m_130940_(ChatFormatting.DARK_AQUA));
            }

            if (seatCount < guestCount) {
                tooltip.add(Component.m_237113_("You need to place " + (guestCount - seatCount) + " more seats.").m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD}));
            } else if (seatCount > guestCount) {
                tooltip.add(Component.m_237113_("You have " + (seatCount - guestCount) + " too many seats placed.").m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD}));
            }
            if (seatCount > 5) {
                tooltip.add(Component.m_237113_("...and " + (seatCount - 5) + " more.").m_130940_(ChatFormatting.DARK_GRAY));
            }
        } else if (tag.m_128403_("BardUUID") && tag.m_128403_("ChefUUID") && guestCount > 0) {
            // This first-seat prompt appears only when no Seats key exists and bard, chef and at
            // least one guest are all set.
            tooltip.add(Component.m_237113_("Now place " + guestCount + " seats. Shift + right-click on blocks to mark them as seats.").m_130940_(ChatFormatting.RED));
        }
    }


    /**
     * Handles sneak-clicking a block to add a seat. It acts only on the server, and only once
     * bard, chef and a Guests key exist; each accepted click appends one Position compound. Clicks
     * are refused when seats already meet the guest count, when the chef can't be found, when the
     * block lies outside the chef's working area, or when that position is already a seat.
     * Non-sneaking or incomplete plans return PASS so normal block use continues.
     */
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43725_().f_46443_ || !(context.m_43723_() instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41784_();

        if (tag.m_128403_("BardUUID") && tag.m_128403_("ChefUUID") && tag.m_128441_("Guests") && serverPlayer.m_6144_()) {
            int guestsNeeded = tag.m_128437_("Guests", 8).size();
            // When Seats is absent, the returned list is a fresh empty one not yet stored in the
            // tag, which is why it is put back after adding.
            ListTag seatList = tag.m_128437_("Seats", 10);
            int seatsPlaced = seatList.size();

            // Don't add a seat once every guest already has one.
            if(seatsPlaced >= guestsNeeded) {
                serverPlayer.m_5661_(Component.m_237113_("You have already placed all the seats you need."), false);
                return InteractionResult.FAIL;
            }

            UUID chefUUID = tag.m_128342_("ChefUUID");
            // The chef is looked up live by UUID in the player's current level, so a chef that is
            // not loaded there yields null.
            CompanionPlayer chefCompanion = (CompanionPlayer) ((ServerLevel) serverPlayer.m_9236_()).m_8791_(chefUUID);

            if (chefCompanion == null) {
                serverPlayer.m_5661_(Component.m_237113_("The assigned paege could not be found."), false);
                return InteractionResult.FAIL;
            }

            if (chefCompanion.getJob() instanceof Paege paegeJob) {
                AABB workingArea = chefCompanion.getWorkingAreaBoundingBox();
                // The block's centre point must fall inside the chef's working-area box; for a
                // block at 10, 64, 10 the tested point is 10.5, 64.5, 10.5.
                if (workingArea.m_82390_(context.m_8083_().m_252807_())) {
                    BlockPos clickedPos = context.m_8083_();

                    CompoundTag seatTag = new CompoundTag();
                    seatTag.m_128365_("Position", NbtUtils.m_129224_(clickedPos));

                    // Reject a seat at a position that is already taken
                    for (int i = 0; i < seatList.size(); i++) {
                        CompoundTag existingSeatTag = seatList.m_128728_(i);
                        BlockPos existingPos = NbtUtils.m_129239_(existingSeatTag.m_128469_("Position"));
                        if (existingPos.equals(clickedPos)) {
                            serverPlayer.m_5661_(Component.m_237113_("This seat has already been placed!"), false);
                            return InteractionResult.FAIL;
                        }
                    }

                    seatList.add(seatTag);
                    tag.m_128365_("Seats", seatList);
                    // seatsPlaced is bumped locally so the message reports what remains after this
                    // seat: with 3 guests and 1 seat before, it says 1 more to go.
                    seatsPlaced = seatsPlaced + 1;
                    serverPlayer.m_5661_(Component.m_237113_("Feast seat placed. " + (guestsNeeded - seatsPlaced) + " more seats to go!"), false);
                    // Pushes the updated stack to the client so its copy of the tag, and thus the
                    // tooltip, shows the new seat.
                    ModNetworking.sendToClient(serverPlayer, new com.ixmevex.ccm.network.packets.SyncBardPacket(stack));
                    return InteractionResult.SUCCESS;
                } else {
                    serverPlayer.m_5661_(Component.m_237113_("This location is outside the paege's working area!"), false);
                    return InteractionResult.FAIL;
                }
            }

            // Reached when the chef's job is not a Paege, since the Paege branch always returns.
            serverPlayer.m_5661_(Component.m_237113_("The assigned head paege does not have a valid working area."), false);
            return InteractionResult.FAIL;
        }

        return InteractionResult.PASS;
    }

    /**
     * Handles using the item in the air. Sneaking while in water rebuilds the guest list from the
     * whole town. Otherwise, a plan holding both UUIDs plus Guests and Seats keys goes to
     * handleFeastSetup, and anything less just gets a hint. Client-side calls and non-server
     * players pass the stack back unchanged.
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        CompoundTag tag = stack.m_41784_();

        // --- INVITE ALL LOGIC ---
        if (serverPlayer.m_6144_() && serverPlayer.m_20069_()) {
            // Invite-all needs both bard and chef first, because they are left out of the list by
            // UUID.
            if (tag.m_128403_("BardUUID") && tag.m_128403_("ChefUUID")) {
                TownData townData = TownData.get((ServerLevel) player.m_9236_());
                Town playerTown = townData.getTownAt(player.m_20183_());

                if (playerTown == null) {
                    player.m_5661_(Component.m_237113_("You must be in a town to invite guests."), false);
                    return InteractionResultHolder.m_19100_(stack);
                }

                UUID bardUUID = tag.m_128342_("BardUUID");
                UUID chefUUID = tag.m_128342_("ChefUUID");

                ListTag guestList = new ListTag();
                // The town's horizontal boundary is kept, but its vertical span is widened to y
                // -64 through 320 so companions at any height inside the town are found.
                AABB townBoundary = new AABB(playerTown.boundary.f_82288_, -64, playerTown.boundary.f_82290_,
                        playerTown.boundary.f_82291_, 320, playerTown.boundary.f_82293_);

                List<CompanionPlayer> companions = player.m_9236_().m_45976_(CompanionPlayer.class, townBoundary);

                // The list is rebuilt from scratch, so earlier manual invites of companions not
                // currently inside the town box are dropped.
                for (CompanionPlayer companion : companions) {
                    UUID companionUUID = companion.m_20148_();
                    if (!companionUUID.equals(bardUUID) && !companionUUID.equals(chefUUID)) {
                        guestList.add(StringTag.m_129297_(companionUUID.toString()));
                    }
                }

                // An empty result removes Guests and InviteAll entirely rather than storing an
                // empty list, so the tooltip and launch checks see the plan as having no guests.
                if (guestList.isEmpty()) {
                    tag.m_128473_("Guests");
                    tag.m_128473_("InviteAll");
                    player.m_5661_(Component.m_237113_("There are no companions in this town to invite."), false);
                } else {
                    tag.m_128365_("Guests", guestList);
                    tag.m_128379_("InviteAll", true);
                    player.m_5661_(Component.m_237113_("All " + guestList.size() + " companions in the town have been invited!"), false);
                }

                // Clear seats if the invite list becomes empty
                if (tag.m_128441_("Seats") && guestList.isEmpty()) {
                    tag.m_128473_("Seats");
                }

                return InteractionResultHolder.m_19090_(stack);

            } else {
                player.m_5661_(Component.m_237113_("You must select a Bard and Paege before inviting all guests."), false);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        // --- MENU LAUNCH LOGIC (if fully configured) ---
        if (tag.m_128403_("BardUUID") && tag.m_128403_("ChefUUID") && tag.m_128441_("Guests") && tag.m_128441_("Seats")) {
            handleFeastSetup(serverPlayer, stack);
            return InteractionResultHolder.m_19090_(stack);
        }

        // --- DEFAULT MESSAGE IF INCOMPLETE ---
        player.m_5661_(Component.m_237113_("Right-click on a Companion, or a block while shifting, to set up the feast."), false);
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Handles sneak-clicking a companion with the main hand, filling roles strictly in order. With
     * no bard set, only a companion whose job name is 'bard' (any case) is accepted; with a bard
     * but no chef, only a 'paege'; once both exist, each click invites one more guest. Job names
     * are compared as text here, unlike the seat logic, which checks the job's type.
     */
    @Override
    public @NotNull InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity, InteractionHand interactionHand) {
        if (player.m_9236_().f_46443_ || interactionHand != InteractionHand.MAIN_HAND || !player.m_6144_() || !(entity instanceof CompanionPlayer companion)) {
            return InteractionResult.PASS;
        }

        CompoundTag tag = stack.m_41784_();
        String jobName = companion.getJob().getJobName();

        // PRIORITY 1: ASSIGN BARD
        if (!tag.m_128403_("BardUUID")) {
            if ("bard".equalsIgnoreCase(jobName)) {
                tag.m_128362_("BardUUID", companion.m_20148_());
                tag.m_128359_("BardName", companion.m_5446_().getString());
                // The bard's block position at selection time is stored packed as a long;
                // launchFeast later uses it as the feast location.
                tag.m_128356_("BardPos", companion.m_20183_().m_121878_());
                player.m_5661_(Component.m_237113_("Selected " + companion.m_5446_().getString() + " as the Bard!"), false);
                if (player instanceof ServerPlayer sp) ModNetworking.sendToClient(sp, new com.ixmevex.ccm.network.packets.SyncBardPacket(stack));
                return InteractionResult.SUCCESS;
            } else {
                player.m_5661_(Component.m_237113_("This is not a Bard. You must select a Bard first."), false);
                return InteractionResult.FAIL;
            }
        }

        // PRIORITY 2: ASSIGN CHEF (only if Bard is assigned)
        if (tag.m_128403_("BardUUID") && !tag.m_128403_("ChefUUID")) {
            if ("paege".equalsIgnoreCase(jobName)) {
                tag.m_128362_("ChefUUID", companion.m_20148_());
                tag.m_128359_("ChefName", companion.m_5446_().getString());
                player.m_5661_(Component.m_237113_("Selected " + companion.m_5446_().getString() + " as the Head Paege!"), false);
                if (player instanceof ServerPlayer sp) ModNetworking.sendToClient(sp, new com.ixmevex.ccm.network.packets.SyncChefPacket(stack));
                return InteractionResult.SUCCESS;
            } else {
                player.m_5661_(Component.m_237113_("This is not a Paege. You must select a Paege."), false);
                return InteractionResult.FAIL;
            }
        }

        // PRIORITY 3: INVITE GUEST (only if Bard and Chef are assigned)
        if (tag.m_128403_("BardUUID") && tag.m_128403_("ChefUUID")) {
            TownData townData = TownData.get((ServerLevel) player.m_9236_());
            Town playerTown = townData.getTownAt(player.m_20183_());
            if (playerTown == null) {
                player.m_5661_(Component.m_237113_("You must be in a town to invite guests."), false);
                return InteractionResult.FAIL;
            }

            UUID bardUUID = tag.m_128342_("BardUUID");
            UUID chefUUID = tag.m_128342_("ChefUUID");
            UUID targetUUID = companion.m_20148_();

            // Bard and chef are kept off the guest list, so neither is given a seat as well.
            if (targetUUID.equals(bardUUID) || targetUUID.equals(chefUUID)) {
                player.m_5661_(Component.m_237113_("The chosen Bard or Paege cannot be invited as a guest."), false);
                return InteractionResult.FAIL;
            }

            ListTag guestList = tag.m_128437_("Guests", 8);
            String newGuestUUIDString = companion.m_20148_().toString();

            // Guest entries are UUID strings, so duplicates are found by string comparison.
            for (int i = 0; i < guestList.size(); i++) {
                if (guestList.m_128778_(i).equals(newGuestUUIDString)) {
                    player.m_5661_(Component.m_237113_("This companion is already on the guest list!"), false);
                    return InteractionResult.FAIL;
                }
            }

            guestList.add(StringTag.m_129297_(newGuestUUIDString));
            tag.m_128365_("Guests", guestList);
            // Any manual invite marks the list as hand-picked, switching the tooltip from the 'all
            // companions' label to a count.
            tag.m_128379_("InviteAll", false);
            player.m_5661_(Component.m_237113_("Invited " + companion.m_5446_().getString() + " to the feast!"), false);

            // If there are more seats than guests, clear the seats.
            int guestCount = guestList.size();
            // Seats are cleared entirely, not trimmed, when they outnumber guests. For example, if
            // invite-all picked 2 guests while 4 seats stayed, this invite makes 3 guests; since 4
            // > 3, all seats are dropped and must be placed again.
            int seatCount = tag.m_128441_("Seats") ? tag.m_128437_("Seats", 10).size() : 0;
            if (seatCount > guestCount) {
                tag.m_128473_("Seats"); // Clear all seats
            }

            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }



    /**
     * This method is called when the player right-clicks with the item.
     * It checks if all prerequisites are met and then calls the menu opener.
     */
    private void handleFeastSetup(ServerPlayer player, ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        int guestCount = 0;
        if (tag.m_128441_("Guests")) {
            guestCount = tag.m_128437_("Guests", 8).size();
        }
        int seatCount = 0;
        if (tag.m_128441_("Seats")) {
            seatCount = tag.m_128437_("Seats", 10).size();
        }

        // Main validation check
        if (tag.m_128403_("BardUUID") && tag.m_128403_("ChefUUID") && tag.m_128441_("Guests") && guestCount > 0) {
            // Enforce one seat per guest
            if (guestCount != seatCount) {
                // The counts must match exactly; with 5 guests and 3 seats, this message asks for
                // 2 more.
                player.m_5661_(Component.m_237113_("You must place the correct number of seats before launching the feast! You need " + (guestCount - seatCount) + " more."), false);
                return;
            }

            player.m_5661_(Component.m_237113_("Your feast is fully planned! Right-click to choose seats and launch!"), false);
            // The menu receives a copy of the stack, taken when the menu is built, so the menu
            // never holds the player's item itself. The original stack is also written into the
            // open-screen buffer for the client's side of the menu.
            openMenu(player, new SimpleMenuProvider((id, inv, p) -> new FeastChooseLaunchMenu(id, inv, stack.m_41777_()), Component.m_237113_("Choose Feast Options")), stack);
        } else {
            player.m_5661_(Component.m_237113_("You must select a Bard, Paege, and at least one guest before you can launch a feast."), false);
        }
    }

    private void openMenu(ServerPlayer player, MenuProvider provider, ItemStack stack) {
        // NetworkHooks.openScreen opens the menu on the server and sends the extra data written by
        // the lambda, here the stack, to the client.
        NetworkHooks.openScreen(player, provider, buf -> buf.m_130055_(stack));
    }

    /**
     * Turns a completed plan into a registered Feast for the town the player stands in. It refuses
     * when the player is outside a town, when the town already has a feast, when the chef isn't
     * found as a CompanionPlayer, when there are fewer seats than guests, or when any seat lies
     * outside the chef's working area. Only full success registers the feast, marks town data
     * changed and clears the item's tag; daysToLaunch and daysToLast go straight to the Feast.
     */
    public static void launchFeast(ServerPlayer player, ItemStack stack, int daysToLaunch, int daysToLast) {
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        CompoundTag tag = stack.m_41784_();
        TownData townData = TownData.get(serverLevel);
        Town town = townData.getTownAt(player.m_20183_());

        if (town == null) {
            player.m_5661_(Component.m_237113_("You must be in a town to launch a feast!"), false);
            return;
        }

        FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
        Feast existingFeast = tracker.getFeastForTown(town.uuid);
        boolean preceededByTournament = false;
        System.out.println("tracker.getTournamentForTown(town.uuid) : " + tracker.getTournamentForTown(town.uuid));
        // A tournament currently registered for the same town sets the preceded-by-tournament flag
        // passed into the Feast.
        if(tracker.getTournamentForTown(town.uuid) != null) preceededByTournament = true;
        System.out.println("feast preceded by tournament? : " + preceededByTournament);

        if (existingFeast == null) {
            // The feast location is the bard's stored selection position; a missing BardPos reads
            // as 0, which decodes to the origin.
            long bardPosLong = tag.m_128454_("BardPos");
            BlockPos feastLocation = BlockPos.m_122022_(bardPosLong);

            ListTag guestListTag = tag.m_128437_("Guests", 8);
            ListTag seatListTag = tag.m_128437_("Seats", 10); // 10 for CompoundTag

            // Get the assigned paege companion entity
            UUID chefUUID = tag.m_128342_("ChefUUID");
            LivingEntity chefEntity = (LivingEntity) serverLevel.m_8791_(chefUUID);
            if (!(chefEntity instanceof CompanionPlayer chefCompanion)) {
                player.m_5661_(Component.m_237113_("The assigned paege is not a valid companion!"), false);
                return;
            }
            AABB chefWorkingArea = chefCompanion.getWorkingAreaBoundingBox();

            // --- Participant generation ---
            Map<UUID, BlockPos> allParticipantsPositions = new HashMap<>();

            UUID bardUUID = tag.m_128342_("BardUUID");
            if (bardUUID != null) {
                // Add the bard with the main feast location as their assigned position
                allParticipantsPositions.put(bardUUID, feastLocation);
            }

            // Process the guest list one by one, ensuring counts match
            for (int i = 0; i < guestListTag.size(); i++) {
                // Guest i is paired with seat i in list order: guests [A, B, C] with seats [s0,
                // s1, s2] give A to s0, B to s1 and C to s2. Any seats beyond the guest count are
                // ignored.
                UUID guestUUID = UUID.fromString(guestListTag.m_128778_(i));

                // The count check runs per guest, and any shortfall returns before anything is
                // registered.
                if (i >= seatListTag.size()) {
                    player.m_5661_(Component.m_237113_("Error: Not enough seats for all guests! Feast aborted."), false);
                    return; // Safety check
                }
                BlockPos seatPos = NbtUtils.m_129239_(seatListTag.m_128728_(i).m_128469_("Position"));

                // The chef's working area is read at launch time, so a seat accepted when placed
                // can still fail here if that area has changed since.
                if (!chefWorkingArea.m_82390_(seatPos.m_252807_())) {
                    player.m_5661_(Component.m_237113_("Feast aborted: a seat location is outside the paege's working area!"), false);
                    return;
                }
                allParticipantsPositions.put(guestUUID, seatPos);
            }

            Feast newFeast = new Feast(false, tag.m_128342_("BardUUID"),
                    tag.m_128461_("BardName"),
                    tag.m_128342_("ChefUUID"),
                    tag.m_128461_("ChefName"),
                    preceededByTournament);
            newFeast.wasTournamentBefore = preceededByTournament;
            newFeast.setDaysToLaunch(daysToLaunch);
            newFeast.setFeastDuration(daysToLast);
            newFeast.setFeastLocation(feastLocation);
            System.out.println("Should now have run setParticipantsPositions");
            newFeast.setParticipantsPositions(allParticipantsPositions);
            System.out.println("allParticipantsPositions: " + allParticipantsPositions);
            newFeast.setLordUUID(town.getLord());
            // The feast is keyed by the town's UUID in the shared tracker, and getFeastForTown
            // above checks that same key, giving one feast per town.
            tracker.registerFeast(town.uuid, newFeast);
            // Marks the town data as changed so it gets saved.
            townData.m_77762_();

            // The reported count is the size of the participant map, which includes the bard.
            player.m_5661_(Component.m_237113_("Feast for " + allParticipantsPositions.size() + " guests successfully scheduled!"), false);

            // Clearing the tag resets the letter to a blank plan, so the same item can plan
            // another feast.
            stack.m_41751_(null);
        } else {
            player.m_5661_(Component.m_237113_("A feast is already scheduled for this town!"), false);
        }
    }

    /**
     * Helper method for the Client to synchronize NBT data from the server.
     * @param updatedStack The ItemStack containing the new NBT data.
     */
    public static void updateItemNBTClient(ItemStack updatedStack) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_; // not Player: a server loading this item never loads the client's player class
        if (player != null) {
            // Only the main-hand stack is updated, and only when it matches the incoming stack, so
            // a different held item is left alone.
            ItemStack heldStack = player.m_21205_();
            if (ItemStack.m_41656_(heldStack, updatedStack)) {
                // The held stack's tag is replaced by the incoming one, which is how tag changes
                // made on the server appear in the client's tooltip.
                heldStack.m_41751_(updatedStack.m_41784_());
            }
        }
    }
}
