/*
 * Turns a typed order from a player into goal changes for that player's companions, on the server
 * side only. handleCommand normalises the text and reads the sender's selected companion UUIDs
 * from the player-data capability. It gathers the companions owned by the sender and passes
 * everything to executeCompanionCommand. That method refreshes each owned companion's name colour
 * by selection state, then matches the command for each selected companion: goto and gohere first,
 * then the playcustom prefix, then an exact-match switch. Most movement orders clear high-priority
 * goals in MobTickManager before registering one new action.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.jobs.DemolitionistJob;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.CollectFoodAndWaterAction;
import com.ixmevex.ccm.modgoals.Regular.FollowAndAttackTargetsAction;
import com.ixmevex.ccm.modgoals.Regular.FollowPlayerAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.GotoAction;
import com.ixmevex.ccm.modgoals.Regular.PickupOnFloorAction;
import com.ixmevex.ccm.modgoals.Regular.StandStillAction;
import com.ixmevex.ccm.modgoals.Regular.SummonedByLordAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.modgoals.War.MountHorseAction;
import com.ixmevex.ccm.music.CustomMusicLibrary;
import com.ixmevex.ccm.music.CustomMusicSettings;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketStopBardSong;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Holds no state: all work is in static methods, and each command reads the selection and the
 * companion list again.
 */
public class CompanionCommandHandler {
    /**
     * Does nothing for a player that is not a ServerPlayer, for text that is empty after
     * normalising, or when the sender has no player-data capability.
     */
    public static void handleCommand(String input, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // Lowercases the text and removes every whitespace character, so "Go Home" becomes
        // "gohome" and "goto 10 ! 64 ! -5" becomes "goto10!64!-5". All later matching relies on
        // this form, so arguments such as track names also arrive lowercased and without spaces.
        String cmd = input.trim().toLowerCase().replaceAll("\\s+", "");
        if (cmd.isEmpty()) return;

        // Get player data capability
        serverPlayer.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(capability -> {
            // The capability value is cast to IPlayerData; its selected list holds companion
            // UUIDs, which are compared against each companion's UUID below.
            IPlayerData data = (IPlayerData) capability;
            List<UUID> selected = data.getSelectedCompanions();
            // The filter keeps only companions whose getOwner equals the sender; companions this
            // query does not return neither get their name colour refreshed nor receive the order.
            List<CompanionPlayer> companions = serverPlayer.m_9236_().m_6443_(
                    CompanionPlayer.class,
                    serverPlayer.m_20191_().m_82400_(5000.0),
                    c -> serverPlayer.equals(c.getOwner())
            );
            // Execute command logic
            System.out.println("Selected: " + selected);
            // Runs inside ifPresent, so the whole command is handled before handleCommand returns.
            executeCompanionCommand(serverPlayer, companions, selected, cmd);
        });
    }

    /**
     * Each selected companion handles the same cmd on its own. Replies such as the unknown-command
     * message or the track list therefore reach the player once per selected companion, and not at
     * all when nothing is selected.
     */
    private static void executeCompanionCommand(
            ServerPlayer sender,
            List<CompanionPlayer> companions,
            List<UUID> selected,
            String cmd
    ) {
        for (CompanionPlayer comp : companions) {
            // 1. Verify ownership
            if (!Objects.equals(comp.getOwner(), sender)) continue;

            // 2. Check selection status
            boolean isSelected = selected.contains(comp.m_20148_());

            // 3. Update name color (green if selected, default if not)
            comp.updateNameColor(isSelected ? "green" : "default");

            // 4. Skip if not selected
            if (!isSelected) continue;
            System.out.println(cmd.substring(0, Math.min(4, cmd.length())));
            // Goto takes three '!'-separated integers after the prefix: "goto10!64!-5" splits to
            // ["10","64","-5"] and targets block (10, 64, -5), and any parts after the third are
            // ignored. With fewer than three parts, or a part that is not an integer, no continue
            // is reached. The command then falls through the playcustom check into the switch and
            // ends in the unknown-command reply.
            if(cmd.length() >= 4 && cmd.substring(0, 4).equalsIgnoreCase("goto")){
                try {
                    String[] part = cmd.substring(4).split("!");
                    System.out.println(cmd.substring(4));
                    System.out.println(Arrays.toString(part));
                    if (part.length >= 3) {
                        // Same clear-then-register order as gohere; the continue skips the
                        // playcustom check and the switch for this companion.
                        MobTickManager.clearHighPriorityGoals(comp);
                        MobTickManager.register(comp, new GotoAction(0, comp, new BlockPos(Integer.parseInt(part[0]), Integer.parseInt(part[1]), Integer.parseInt(part[2])), 0.5));
                        continue;
                    }
                } catch (NumberFormatException ignored) {
                    // malformed numbers: ignore and fall through to normal handling
                }
            }else if (cmd.equalsIgnoreCase("gohere")) {
                System.out.println("Passed order gohere to: " + comp.m_7755_().getString());
                MobTickManager.clearHighPriorityGoals(comp);
                // The target is taken from the sender once, when the order is handled.
                MobTickManager.register(comp, new GotoAction(0, comp, sender.m_20097_(), 0.5));
                continue;
            }
            // Checked for every selected companion, whatever its job. The argument is already
            // lowercased and stripped of spaces, so "playcustom My Song" asks for "mysong".
            if (cmd.toLowerCase().startsWith("playcustom")) {
                String trackNameArg = cmd.substring("playcustom".length()).trim();
                // An empty argument sends the usage text and returns from the whole method.
                // Companions later in the list are then not processed for this command at all,
                // including their name-colour refresh.
                if (trackNameArg.isEmpty()) {
                    comp.getOwner().m_213846_(Component.m_237113_("Usage: playcustom <track name>"));
                    return;
                }

                // Only Bard can use custom tracks
                if (comp.getJob() instanceof Bard bardJob) {
                    ServerLevel overworld = comp.m_9236_().m_7654_().m_129783_();
                    if (!CustomMusicSettings.get(overworld).isEnabled()) {
                        comp.getOwner().m_213846_(Component.m_237113_("Custom music is currently disabled."));
                    } else {
                        // startCustomTrack returns whether a track was found, and that boolean
                        // picks which reply the owner gets.
                        boolean ok = bardJob.startCustomTrack(trackNameArg);
                        comp.getOwner().m_213846_(
                                Component.m_237113_(ok ? ("Bard will now play: " + trackNameArg)
                                        : ("No track named '" + trackNameArg + "' found.")));
                    }
                }
                continue; // handled
            }



            // 5. Execute command (inside selected check)
            System.out.println("Ran to switch, cmd input: " + cmd);
            // Exact match on the normalised text; several cases accept aliases, such as halt and
            // stop.
            switch (cmd) {
                case "pickup" -> {
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new PickupOnFloorAction(3, comp, 0.5, 3.0));
                }
                case "drop" -> {
                    comp.dropHeldItem();
                }
                // Unlike most orders, this registers no new action. The companion keeps only the
                // goals that clearHighPriorityGoals leaves, and following is switched off.
                case "halt", "stop" -> {
                    MobTickManager.clearHighPriorityGoals(comp);
                    comp.m_21573_().m_26573_();
                    comp.setFollowing(false);
                }
                case "come" -> {
                    System.out.println("Passed order come to: " + comp.m_7755_().getString());
                    // Come, gohome and gosleep empty this f_21345_ collection before changing
                    // goals; the other orders leave it alone.
                    comp.f_21345_.m_148105_().clear();
                    comp.setFollowing(true);
                    MobTickManager.clearHighPriorityGoals(comp);
                    // FollowPlayerAction is given the owner rather than the sender; here they are
                    // the same player, because ownership was checked above.
                    MobTickManager.register(comp, new FollowPlayerAction(0, comp.getOwner(), 0.7));
                }
                case "gohome" -> {
                    comp.f_21345_.m_148105_().clear();
                    comp.setFollowing(false);
                    // Gohome and gosleep call clearGoals instead of clearHighPriorityGoals. Both
                    // register GoHomeAction and differ only in its final flag: false here, true
                    // for gosleep.
                    MobTickManager.clearGoals(comp);
                    MobTickManager.register(comp, new GoHomeAction(0, 0.7, false));
                    System.out.println("Registered gohome");
                    System.out.println("Homepos: " + comp.getHomePos());
                    System.out.println("Homeplot: " + comp.getHomePlot());
                    System.out.println("Client side: " + sender.m_9236_().m_5776_());

                }
                case "gosleep" -> {
                    comp.f_21345_.m_148105_().clear();
                    comp.setFollowing(false);
                    MobTickManager.clearGoals(comp);
                    MobTickManager.register(comp, new GoHomeAction(0, 0.7, true));
                }
                case "gochill" -> {
                    comp.setFollowing(false);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new UpdatedGoChillAction(0, 0.7));
                }
                // Clears goals without registering anything and without changing the following
                // flag.
                case "clear" -> {
                    MobTickManager.clearGoals(comp);
                }
                case "castle" -> {
                    comp.setFollowing(false);
                    comp.setPetitionLordCooldown(0);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new GoPetitionLordAction(0, comp, 0.7, "My lord, I have arrived as you wished"));
                }
                case "getmeal", "getfood" -> {
                    comp.setFollowing(false);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new CollectFoodAndWaterAction(0, true, true, 0.65));
                }
                case "charge!", "charge" -> {
                    // Both branches end by registering one new FollowAndAttackTargetsAction; the
                    // else branch first removes the existing ones from the list that getGoals
                    // returns. Unlike most orders, high-priority goals are not cleared here.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .anyMatch(g -> g instanceof FollowAndAttackTargetsAction);

                    if (!hasAction) {
                        MobTickManager.register(comp, new FollowAndAttackTargetsAction(0));
                    } else {
                        MobTickManager.getGoals(comp).removeIf(g -> g instanceof FollowAndAttackTargetsAction);
                        MobTickManager.register(comp, new FollowAndAttackTargetsAction(0));
                    }

                }
                case "mount" -> {
                    // Mount and dismount both remove every MountHorseAction from the getGoals list
                    // before registering a new one, and differ only in the true/false flag.
                    MobTickManager.getGoals(comp).removeIf(g -> g instanceof MountHorseAction);
                    MobTickManager.register(comp, new MountHorseAction(0, true));

                }
                case "dismount" -> {
                    MobTickManager.getGoals(comp).removeIf(g -> g instanceof MountHorseAction);
                    MobTickManager.register(comp, new MountHorseAction(0, false));
                }
                case "hold", "stay!", "stay" -> {
                    // If no StandStillAction is present, one is added without clearing anything.
                    // If one is present, high-priority goals are cleared first and then a new one
                    // is added.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .anyMatch(g -> g instanceof StandStillAction);

                    if (!hasAction) {
                        MobTickManager.register(comp, new StandStillAction(0, 0.7));
                    } else {
                        MobTickManager.clearHighPriorityGoals(comp);
                        MobTickManager.register(comp, new StandStillAction(0, 0.7));
                    }

                }
                case "worknight" -> {
                    // The job-specific cases below check the job type and do nothing for other
                    // jobs, with no reply, not even the unknown-command message.
                    if (comp.getJob() instanceof Soldier) {
                        comp.setCurrentState(CompanionPlayer.Soldier_State.NOCTURNAL);
                    }
                }
                case "workday" -> {
                    if (comp.getJob() instanceof Soldier) {
                        comp.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT);
                    }
                }
                case "summonmen", "summonarmy" -> {
                    if (comp.getJob() instanceof Soldier) {
                        // Soldiers are set to MOBILIZED and stop following before
                        // SummonedByLordAction is registered.
                        comp.setCurrentState(CompanionPlayer.Soldier_State.MOBILIZED);
                        comp.setFollowing(false);
                        MobTickManager.clearHighPriorityGoals(comp);
                        MobTickManager.register(comp, new SummonedByLordAction(0, comp, 0.7));
                    }
                }
                case "setinfantry" -> {
                    if (comp.getJob() instanceof Soldier) {
                        comp.setUnitType(CombatMenuManager.UnitType.INFANTRY);
                    }
                }
                case "setarchers", "setarcher" -> {
                    if (comp.getJob() instanceof Soldier) {
                        comp.setUnitType(CombatMenuManager.UnitType.ARCHERS);
                    }
                }
                case "setcavalry" -> {
                    if (comp.getJob() instanceof Soldier) {
                        comp.setUnitType(CombatMenuManager.UnitType.CAVALRY);
                    }
                }
                case "sethorserarcher", "sethorsearchers", "setmountedarcher", "setmountedarchers" -> {
                    if (comp.getJob() instanceof Soldier) {
                        comp.setUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
                    }
                }
                case "allowtourneys", "allowtournaments", "enabletournament", "enabletournaments" -> {
                    if (comp.getJob() instanceof Soldier job) {
                        // Set directly on this companion's Soldier job object, so it affects this
                        // companion only.
                        job.allowedToJoinTourney = true;
                    }
                }
                case "disabletourneys", "disabletournaments", "notournament", "notourneys" -> {
                    if (comp.getJob() instanceof Soldier job) {
                        job.allowedToJoinTourney = false;
                    }
                }
                case "release" -> {
                    if (comp.getJob() instanceof Soldier job) {
                        // Sets the same DEFAULT state as workday, but clears and registers no
                        // goals.
                        comp.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT);
                    }
                }
                case "stopplaying" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        // The stop packet goes to the owner, keyed by the companion's m_19879_
                        // value, before the job's own stopPlaying. Startplaying and nextsong send
                        // no packet.
                        ModNetworking.sendToPlayer(
                                new PacketStopBardSong(comp.m_19879_()),
                                comp::getOwner
                        );

                        bardJob.stopPlaying(false);
                        comp.getOwner().m_213846_(Component.m_237113_("Bard has stopped playing."));
                    }
                }
                case "startplaying" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        bardJob.stopPlaying(true);
                        bardJob.setSongDifficulty("all");
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now start playing."));
                    }
                }
                case "nextsong" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        bardJob.nextSong();
                        comp.getOwner().m_213846_(Component.m_237113_("Skipping to the next song."));
                    }
                }
                case "easy" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        ModNetworking.sendToPlayer(
                                new PacketStopBardSong(comp.m_19879_()),
                                comp::getOwner
                        );
                        // The easy, intermediate, difficult and all cases share one sequence:
                        // packet to the owner, stopPlaying(true), then setSongDifficulty with the
                        // matching name. "all" is the same value that startplaying sets.
                        bardJob.stopPlaying(true);
                        bardJob.setSongDifficulty("easy");
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now play easy songs."));
                    }
                }
                case "intermediate" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        ModNetworking.sendToPlayer(
                                new PacketStopBardSong(comp.m_19879_()),
                                comp::getOwner
                        );
                        bardJob.stopPlaying(true);
                        bardJob.setSongDifficulty("intermediate");
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now play intermediate songs."));
                    }
                }
                case "difficult" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        ModNetworking.sendToPlayer(
                                new PacketStopBardSong(comp.m_19879_()),
                                comp::getOwner
                        );

                        bardJob.stopPlaying(true);
                        bardJob.setSongDifficulty("difficult");
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now play difficult songs."));
                    }
                }
                case "all" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        ModNetworking.sendToPlayer(
                                new PacketStopBardSong(comp.m_19879_()),
                                comp::getOwner
                        );

                        bardJob.stopPlaying(true);
                        bardJob.setSongDifficulty("all");
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now play all available songs."));
                    }
                }
                case "listcustom" -> {
                    // No job check, so every selected companion sends the owner the same sorted
                    // list. An empty library gives "Available tracks: " with nothing after it.
                    List<String> names = CustomMusicLibrary.all().stream()
                            .map(CustomMusicLibrary.Track::name)
                            .sorted()
                            .toList();

                    comp.getOwner().m_213846_(Component.m_237113_("Available tracks: " + String.join(", ", names)));
                }
                case "bardstay" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        // Bardstay and bardrelease pass the companion together with a flag, and
                        // differ only in that boolean.
                        bardJob.setAllowToWalkFreely(false, comp);
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now stay."));
                    }
                }
                case "bardrelease" -> {
                    if (comp.getJob() instanceof Bard bardJob) {
                        bardJob.setAllowToWalkFreely(true, comp);
                        comp.getOwner().m_213846_(Component.m_237113_("Bard will now walk freely."));
                    }
                }
                case "usecz" -> {
                    // For a Demolitionist or Architect job, usecz sets both autoAssignJobs and
                    // completedLastAutoJob to true, and usesz sets both to false.
                    if (comp.getJob() instanceof DemolitionistJob demolitionistJob) {
                        demolitionistJob.autoAssignJobs = true;
                        demolitionistJob.completedLastAutoJob = true;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist will now work on construction zones"));
                    }
                    if (comp.getJob() instanceof ArchitectJob architectJob) {
                        architectJob.autoAssignJobs = true;
                        architectJob.completedLastAutoJob = true;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist will now work on construction zones"));
                    }
                }
                case "usesz" -> {
                    if (comp.getJob() instanceof DemolitionistJob demolitionistJob) {
                        demolitionistJob.autoAssignJobs = false;
                        demolitionistJob.completedLastAutoJob = false;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist will only work selected zones. Enter a working area to start!"));
                    }
                    if (comp.getJob() instanceof ArchitectJob architectJob) {
                        architectJob.autoAssignJobs = false;
                        architectJob.completedLastAutoJob = false;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist will only work selected zones. Enter a working area to start!"));
                    }
                }
                case "noleisure" -> {
                    // Noleisure and enableleisure only toggle disableLeisure on Demolitionist or
                    // Architect jobs, each with its own reply.
                    if (comp.getJob() instanceof DemolitionistJob demolitionistJob) {
                        demolitionistJob.disableLeisure = true;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist stop idling about"));
                    }
                    if (comp.getJob() instanceof ArchitectJob architectJob) {
                        architectJob.disableLeisure = true;
                        comp.getOwner().m_213846_(Component.m_237113_("Architect stop idling about"));
                    }
                }
                case "enableleisure" -> {
                    if (comp.getJob() instanceof DemolitionistJob demolitionistJob) {
                        demolitionistJob.disableLeisure = false;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist will have free time again"));
                    }
                    if (comp.getJob() instanceof ArchitectJob architectJob) {
                        architectJob.disableLeisure = false;
                        comp.getOwner().m_213846_(Component.m_237113_("Demolitionist will have free time again"));
                    }
                }
                default -> {
                    // Reached by any normalised text not matched earlier, including a malformed
                    // goto; sent to the sender once per selected companion.
                    sender.m_213846_(Component.m_237113_("Unknown command: " + cmd));
                }
            }
        }
    }
}
