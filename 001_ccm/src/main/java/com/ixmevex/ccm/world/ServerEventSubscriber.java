/*
 * Routes server-side events for the mod. A player's chat line is reduced to its first lowercase
 * word and applied to that player's nearby, owned and selected companions, by swapping their goals
 * in MobTickManager or by changing flags, soldier state or unit type. At the start of each server
 * tick, every live registered companion is advanced, followed by the feast-and-tournament tracker
 * and the horde manager, both fed the level keyed by Level.f_46428_. On login, MobTickManager is
 * pruned and the player's capability data is sent to that client as NBT. The class also adds
 * villager trades for two professions and logs or marks TownData on level load and save, keeping
 * no fields of its own.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.jousting.FeastAndTournamentTracker;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.CollectFoodAndWaterAction;
import com.ixmevex.ccm.modgoals.Regular.CollectSpecificItemsAction;
import com.ixmevex.ccm.modgoals.Regular.DeliverSpecificGoodsAction;
import com.ixmevex.ccm.modgoals.Regular.EditCouchAction;
import com.ixmevex.ccm.modgoals.Regular.FollowAndAttackTargetsAction;
import com.ixmevex.ccm.modgoals.Regular.FollowPlayerAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.GoPetitionLordAction;
import com.ixmevex.ccm.modgoals.Regular.LancePointAtEnemyAction;
import com.ixmevex.ccm.modgoals.Regular.PickupOnFloorAction;
import com.ixmevex.ccm.modgoals.Regular.StandStillAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.modgoals.War.MountHorseAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.ritual.HordeManager;
import com.ixmevex.ccm.towndata.TownData;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Dist.DEDICATED_SERVER value limits automatic registration to dedicated-server runs, and bus
 * MOD picks the mod event bus.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.DEDICATED_SERVER)
public class ServerEventSubscriber {

    @SubscribeEvent
    public void onPlayerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();

        // Without a sender there is no owner to match companions against, so the handler stops
        // before parsing.
        if (sender == null) {
            System.out.println("[CCM] onPlayerChat: sender is null!");
            return;
        }

        String raw = event.getMessage().getString();
        System.out.println("[CCM] Raw chat message: \"" + raw + "\"");

        if (raw == null) {
            System.out.println("[CCM] onPlayerChat: raw message is null!");
            return;
        }

        // Trimming before the split keeps an empty string out of the first slot. For example, "
        // Come " becomes "come" and splits to ["come"], whereas splitting the untrimmed text would
        // give ["", "come"].
        String lower = raw.trim().toLowerCase();
        System.out.println("[CCM] Normalized (lower, trimmed): \"" + lower + "\"");

        String[] parts = lower.split("\\s+");
        System.out.println("[CCM] Split into parts (len=" + parts.length + "): " + Arrays.toString(parts));

        // A blank message splits into one empty string rather than zero parts, so it passes this
        // check and falls through to the unknown-command case for each selected companion.
        if (parts.length == 0) {
            System.out.println("[CCM] onPlayerChat: no parts after split!");
            return;
        }

        String cmd = parts[0];
        System.out.println("[CCM] Command parsed: \"" + cmd + "\"");

        // Queries CompanionPlayer entities in the area built from the sender with the 50.0
        // argument and keeps only those whose getOwner equals the sender. Companions farther away
        // never hear the command, even if selected.
        List<CompanionPlayer> companions = sender.m_9236_().m_6443_(CompanionPlayer.class, sender.m_20191_().m_82400_(50.0), c -> sender.equals(c.getOwner()));

        System.out.println("[CCM] Found " + companions.size() + " companions: " + companions);

        // Returning here also skips the capability lookup, so no name colours are refreshed when
        // nobody is nearby.
        if (companions.isEmpty()) {
            System.out.println("[CCM] No companions to command—returning.");
            return;
        }
        // Load selected companions and execute command on them
        sender.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(capability -> {
            // If the player has no PLAYER_DATA_CAP, this lambda never runs and no companion is
            // touched, without any log line.
            IPlayerData data = (IPlayerData) capability;
            // Selection is stored as UUIDs and checked against each companion's m_20148_ value, so
            // it survives entity reloads as long as that value stays the same.
            List<UUID> selected = data.getSelectedCompanions();
            handleCompanionsWithCommand(sender, companions, selected, cmd);
        });
    }

    /**
     * For every owned companion in the list, refreshes its name colour from the selection, then
     * runs the command only on selected ones. Most cases share one pattern: clear high-priority
     * goals (or all goals), then register a new action at priority 0 with a movement value such as
     * 0.7. Commands are applied one companion at a time, so each selected companion gets its own
     * action instance.
     */
    private void handleCompanionsWithCommand(ServerPlayer sender, List<CompanionPlayer> companions, List<UUID> selected, String cmd) {
        for (CompanionPlayer comp : companions) {
            // The owner check is repeated because this method accepts any list, not just the
            // filtered one built in onPlayerChat.
            if (!Objects.equals(comp.getOwner(), sender)) continue;

            UUID uuid = comp.m_20148_();
            boolean isSelected = selected.contains(uuid);

            // The colour is updated before the skip below, so even an unknown command, or one
            // aimed at others, re-syncs green versus default names for every nearby owned
            // companion.
            comp.updateNameColor(isSelected ? "green" : "default");
            System.out.println("[CCM] Companion " + comp.m_7755_().getString() + (isSelected ? " IS " : " is NOT ") + "in selected list.");

            if (!isSelected) {
                System.out.println("[CCM] Skipping " + comp.m_7755_().getString() + " – Reason: Not selected");
                continue;
            }

            System.out.println("[CCM] Executing command: \"" + cmd + "\" for " + comp.m_7755_().getString());

            switch (cmd) {
                case "pickup" -> {
                    // High-priority goals are cleared first, so the pickup action replaces
                    // whatever task the companion was on instead of queuing behind it.
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new PickupOnFloorAction(0, comp, .5, 3));
                }
                case "drop" -> {
                    comp.dropHeldItem();
                }
                case "halt", "stop" -> {
                    // Halting registers no replacement goal. The companion is left with its
                    // remaining low-priority goals after the m_26573_ call and with following
                    // turned off.
                    MobTickManager.clearHighPriorityGoals(comp);
                    comp.m_21573_()
                            .m_26573_();
                    comp.setFollowing(false);
                }
                case "come" -> {
                    // The f_21345_ collection is emptied before following is set and the follow
                    // action is registered, so leftover entries there cannot compete with the new
                    // FollowPlayerAction aimed at the owner at 0.7.
                    comp.f_21345_.m_148105_()
                            .clear();
                    comp.setFollowing(true);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new FollowPlayerAction(0, comp.getOwner(), .7));
                }
                // gohome and gosleep differ only in the third GoHomeAction argument (false versus
                // true). Both wipe every goal with clearGoals rather than only the high-priority
                // ones.
                case "gohome" -> {
                    comp.f_21345_.m_148105_()
                            .clear();
                    comp.setFollowing(false);
                    MobTickManager.clearGoals(comp);
                    MobTickManager.register(comp, new GoHomeAction(0, .7, false));
                }
                case "gosleep" -> {
                    comp.f_21345_.m_148105_()
                            .clear();
                    comp.setFollowing(false);
                    MobTickManager.clearGoals(comp);
                    MobTickManager.register(comp, new GoHomeAction(0, .7, true));
                }
                case "gochill" -> {
                    // Unlike come, gohome and gosleep, this case leaves the f_21345_ collection
                    // untouched.
                    comp.setFollowing(false);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new UpdatedGoChillAction(0, .7));
                }
                case "collectitems" -> {
                    MobTickManager.clearHighPriorityGoals(comp);
                    // The null second argument is passed straight to CollectSpecificItemsAction,
                    // and the action itself decides what to collect.
                    MobTickManager.register(comp, new CollectSpecificItemsAction(0, null, true, .7));
                }
                case "dumpitems", "deliveritems" -> {
                    MobTickManager.clearHighPriorityGoals(comp);
                    // The dump and deliver aliases share one action class. The final boolean is
                    // false here and true in the dumpall/deliverall case, which is the only
                    // difference between the two commands.
                    MobTickManager.register(comp, new DeliverSpecificGoodsAction(0, null, null, .7, false));
                }
                case "dumpall", "deliverall" -> {
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new DeliverSpecificGoodsAction(0, null, null, .7, true));
                }
                case "noidling" -> {
                    // Only clears goals and registers nothing, so the companion keeps no
                    // MobTickManager task until a later command.
                    MobTickManager.clearGoals(comp);
                }
                case "castle" -> {
                    comp.setFollowing(false);
                    // The petition cooldown is zeroed before the GoPetitionLordAction is
                    // registered with its fixed greeting text.
                    comp.setPetitionLordCooldown(0);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new GoPetitionLordAction(0, comp, .7, "My lord, I have arrived as you wished"));
                }
                case "getonlyfood" -> {
                    // The three food and water commands differ only in the two booleans:
                    // getonlyfood passes (true, false), getonlywater (false, false), and
                    // getmeal/getfood (true, true). All three use 0.65 instead of the 0.7 used
                    // elsewhere.
                    comp.setFollowing(false);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new CollectFoodAndWaterAction(0, true, false, .65));
                }
                case "getonlywater" -> {
                    comp.setFollowing(false);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new CollectFoodAndWaterAction(0, false, false, .65));
                }
                case "getmeal", "getfood" -> {

                    comp.setFollowing(false);
                    MobTickManager.clearHighPriorityGoals(comp);
                    MobTickManager.register(comp, new CollectFoodAndWaterAction(0, true, true, .65));
                }
                case "couch" -> {
                    // Only EditCouchAction goals reporting alreadyRunning count here. Either way a
                    // new EditCouchAction(0, true) is registered; the check only decides whether
                    // existing EditCouchAction entries are first removed from the getGoals list
                    // and the goal dump printed.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .filter(g -> g instanceof EditCouchAction)
                            .map(g -> (EditCouchAction) g)
                            .anyMatch(EditCouchAction::alreadyRunning);

                    if (!hasAction) {
                        MobTickManager.register(comp, new EditCouchAction(0, true));
                    } else {
                        MobTickManager.getGoals(comp).removeIf(g -> g instanceof EditCouchAction);
                        MobTickManager.register(comp, new EditCouchAction(0, true));
                        MobTickManager.printAllGoals();
                    }
                }
                case "uncouch" -> {
                    // Mirrors couch with false as the second argument, following the same
                    // remove-then-register rule.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .filter(g -> g instanceof EditCouchAction)
                            .map(g -> (EditCouchAction) g)
                            .anyMatch(EditCouchAction::alreadyRunning);

                    if (!hasAction) {
                        MobTickManager.register(comp, new EditCouchAction(0, false));
                    } else {
                        MobTickManager.getGoals(comp).removeIf(g -> g instanceof EditCouchAction);
                        MobTickManager.register(comp, new EditCouchAction(0, false));
                        MobTickManager.printAllGoals();
                    }
                }

                case "lanceattack", "lanceattack!" -> {
                    // Unlike couch, this counts any LancePointAtEnemyAction, running or not. Both
                    // branches end with exactly one new action registered after removal.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .anyMatch(g -> g instanceof LancePointAtEnemyAction);

                    if (!hasAction) {
                        System.out.println("Registered new LancePointAtEnemyAction");
                        MobTickManager.register(comp, new LancePointAtEnemyAction(0));
                    } else {
                        MobTickManager.getGoals(comp).removeIf(g -> g instanceof LancePointAtEnemyAction);
                        MobTickManager.register(comp, new LancePointAtEnemyAction(0));
                        System.out.println("Unregistered old LancePointAtEnemyAction");
                        MobTickManager.printAllGoals();
                    }
                }
                case "charge", "charge!" -> {
                    // Same shape as lanceattack, applied to FollowAndAttackTargetsAction, with the
                    // "!" alias matching a shouted command.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .anyMatch(g -> g instanceof FollowAndAttackTargetsAction);

                    if (!hasAction) {
                        System.out.println("Registered new FollowAndAttackTargetsAction");
                        MobTickManager.register(comp, new FollowAndAttackTargetsAction(0));
                    } else {
                        MobTickManager.getGoals(comp).removeIf(g -> g instanceof FollowAndAttackTargetsAction);
                        MobTickManager.register(comp, new FollowAndAttackTargetsAction(0));
                        System.out.println("Unregistered old FollowAndAttackTargetsAction");
                        MobTickManager.printAllGoals();
                    }
                }
                case "mount" -> {
                    // Always removes existing MountHorseAction entries before registering, so
                    // mount and dismount replace each other instead of stacking; other goals are
                    // left untouched.
                    MobTickManager.getGoals(comp).removeIf(g -> g instanceof MountHorseAction);
                    MobTickManager.register(comp, new MountHorseAction(0, true));
                }
                case "dismount" -> {
                    MobTickManager.getGoals(comp).removeIf(g -> g instanceof MountHorseAction);
                    MobTickManager.register(comp, new MountHorseAction(0, false));

                }
                case "hold", "stay!", "stay" -> {

                    // When a StandStillAction already exists, all high-priority goals are cleared
                    // rather than only StandStillAction entries, and then a new one at 0.7 is
                    // registered.
                    boolean hasAction = MobTickManager.getGoals(comp).stream()
                            .anyMatch(g -> g instanceof StandStillAction);

                    if (!hasAction) {
                        System.out.println("Registered new StandStillAction");
                        MobTickManager.register(comp, new StandStillAction(0, 0.7));
                    } else {
                        MobTickManager.clearHighPriorityGoals(comp);
                        MobTickManager.register(comp, new StandStillAction(0, 0.7));
                        System.out.println("Unregistered old StandStillAction");
                        MobTickManager.printAllGoals();
                    }
                }

                case "worknight" -> {
                    // Companions without a job, or whose job is not a Soldier, are silently
                    // ignored by this and the next state commands.
                    if (comp.getJob() != null) {
                        if (comp.getJob() instanceof Soldier soldierJob) {
                            comp.setCurrentState(CompanionPlayer.Soldier_State.NOCTURNAL);
                        }
                    }
                }
                case "workday" -> {
                    if (comp.getJob() != null) {
                        if (comp.getJob() instanceof Soldier soldierJob) {
                            comp.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT);

                        }
                    }
                }
                // summonhere and the getready group both set MOBILIZED, so they are
                // interchangeable aliases for soldiers.
                case "summonhere" -> {
                    if (comp.getJob() != null) {
                        if (comp.getJob() instanceof Soldier soldierJob) {
                            comp.setCurrentState(CompanionPlayer.Soldier_State.MOBILIZED);
                        }
                    }
                }
                case "getready", "prepare", "tobattle", "towar" -> {
                    if (comp.getJob() != null) {
                        if (comp.getJob() instanceof Soldier soldierJob) {
                            comp.setCurrentState(CompanionPlayer.Soldier_State.MOBILIZED);
                        }
                    }

                }
                // The unit type is stored on the companion via setUnitType, not on the job object.
                // The identity hash log helps confirm which job instance was inspected.
                case "setinfantry" -> {
                    if (comp.getJob() != null) {
                        System.out.println("[DEBUG] comp.getJob() = " + comp.getJob());
                        var job = comp.getJob();
                        System.out.println("[DEBUG] Retrieved job = " + job);

                        if (job instanceof Soldier soldierJob) {
                            comp.setUnitType(CombatMenuManager.UnitType.INFANTRY);
                            System.out.println("Job object identity: " + System.identityHashCode(comp.getJob()));
                            System.out.println("[DEBUG] Set unit type to INFANTRY");
                        } else {
                            System.out.println("[DEBUG] Job is not a Soldier");
                        }
                    } else {
                        System.out.println("[DEBUG] comp.getJob() is null");
                    }
                }
                case "setarchers" -> {
                    if (comp.getJob() != null) {
                        System.out.println("[DEBUG] comp.getJob() = " + comp.getJob());
                        var job = comp.getJob();
                        System.out.println("[DEBUG] Retrieved job = " + job);

                        if (job instanceof Soldier soldierJob) {
                            comp.setUnitType(CombatMenuManager.UnitType.ARCHERS);
                            System.out.println("[DEBUG] Set unit type to ARCHERS");
                        } else {
                            System.out.println("[DEBUG] Job is not a Soldier");
                        }
                    } else {
                        System.out.println("[DEBUG] comp.getJob() is null");
                    }
                }
                case "setcavalry" -> {
                    if (comp.getJob() != null) {
                        System.out.println("[DEBUG] comp.getJob() = " + comp.getJob());
                        var job = comp.getJob();
                        System.out.println("[DEBUG] Retrieved job = " + job);

                        if (job instanceof Soldier soldierJob) {
                            comp.setUnitType(CombatMenuManager.UnitType.CAVALRY);
                            System.out.println("[DEBUG] Set unit type to CAVALRY");
                        } else {
                            System.out.println("[DEBUG] Job is not a Soldier");
                        }
                    } else {
                        System.out.println("[DEBUG] comp.getJob() is null");
                    }
                }

                // Four spellings map to HORSE_ARCHERS, including the singular and plural of each.
                case "sethorserarcher", "sethorsearchers", "setmountedarcher", "setmountedarchers" -> {
                    if (comp.getJob() != null) {
                        System.out.println("[DEBUG] comp.getJob() = " + comp.getJob());
                        var job = comp.getJob();
                        System.out.println("[DEBUG] Retrieved job = " + job);

                        if (job instanceof Soldier soldierJob) {
                            comp.setUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
                            System.out.println("[DEBUG] Set unit type to HORSE_ARCHERS");
                        } else {
                            System.out.println("[DEBUG] Job is not a Soldier");
                        }
                    } else {
                        System.out.println("[DEBUG] comp.getJob() is null");
                    }
                }

                default -> {
                    // This logs once per selected companion, so an unknown command with three
                    // selected companions prints three lines.
                    System.out.println("[CCM] Unknown command: " + cmd);
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both the START and END phases, so filtering to START runs this
        // work once per tick.
        if (event.phase != TickEvent.Phase.START) return;


        // iterate over a snapshot so removal inside tick() is safe
        List<CompanionPlayer> companions = new ArrayList<>(CompanionRegistry.getAll());
        // CompanionRegistry.getAll supplies the companions; only the m_6084_ check below decides
        // whether customGlobalTick runs.
        for (CompanionPlayer c : companions) {
            // guard against entity being removed/dead while in our registry
            if (c.m_6084_()) {
                c.customGlobalTick();
            }
        }
        // The tracker is a shared singleton that receives the server plus the m_46468_() value of
        // the level keyed by Level.f_46428_. requireNonNull throws if that level is absent, which
        // also skips the horde tick below.
        var FT_instance = FeastAndTournamentTracker.getInstance();
        FT_instance.tick(event.getServer(), ((ServerLevel) Objects.requireNonNull(event.getServer().m_129880_(Level.f_46428_))).m_46468_()
        );
        // HordeManager ticks after the tracker on the same level, so within one tick the tracker's
        // updates come first.
        HordeManager.tick(Objects.requireNonNull(event.getServer().m_129880_(Level.f_46428_)));

    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent ev) {
        // The cleanup is global rather than per player, so every login prunes dead or stale mobs
        // across all owners.
        MobTickManager.cleanUp();
        System.out.println("[MobTickManager} Performed cleanUp of old/dead mobs.");
        MobTickManager.printAllGoals();

        // The capability is serialized to NBT and sent only to the joining player. The cast to
        // ServerPlayer relies on login events on the server carrying a server player.
        ev.getEntity()
                .getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .ifPresent(capability -> {
                    IPlayerData data = (IPlayerData) capability;
                    CompoundTag tag = data.serializeNBT();
                    // Send this data to the client:
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> (ServerPlayer) ev.getEntity()),
                            new SyncPlayerDataPacket(tag)
                    );
                });
        System.out.println("Just ran onPlayerLogin. HERE's the debug info:");
        // Re-reads the capability just for logging; the else branch is the only place a missing
        // capability is reported, since the send above silently does nothing.
        LazyOptional<IPlayerData> cap = ev.getEntity().getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP);
        if (cap.isPresent()) {
            cap.ifPresent(capability -> {
                IPlayerData data = (IPlayerData) capability;
                List<UUID> uuids = data.getSelectedCompanions();
                System.out.println("[DEBUG] PlayerData – selected companions: " + uuids);
            });
        } else {
            System.err.println("[DEBUG] PLAYER_DATA_CAP is NOT present on " + ev.getEntity().m_7755_().getString());
        }
    }


    /**
     * Professions are matched by comparing with two VillagerProfession constants, and each match
     * appends listings to that profession's per-level trade lists.
     */
    @SubscribeEvent
    public void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.f_35598_) {
            addExpertToolsmithTrades(event.getTrades());
        }
        if (event.getType() == VillagerProfession.f_35594_) {
            addScrollTrades(event.getTrades());
        }
    }

    // Adds trades for the Toolsmith.
    public void addExpertToolsmithTrades(Int2ObjectMap<List<VillagerTrades.ItemListing>> trades) {
        // Precondition: the map must already hold lists at keys 2 and 3, since get is used here
        // without computeIfAbsent. The town key goes to level 2 and the three royal items to level
        // 3.
        int expertLevel = 3;

        // Priced at 2 of the Items.f_42110_ stack used as cost, compared with 8 for the sword and
        // apple and 4 for the scepter.
        trades.get(2).add(createFixedPriceTrade(ItemRegistry.town_key.get(),2));
        trades.get(expertLevel).add(createFixedPriceTrade(ItemRegistry.royal_sword.get(),8));
        trades.get(expertLevel).add(createFixedPriceTrade(ItemRegistry.royal_scepter.get(),4));
        trades.get(expertLevel).add(createFixedPriceTrade(ItemRegistry.royal_apple.get(),8));
    }
    /**
     * Returns a listing whose lambda builds a new offer each time a villager's trades are
     * generated. Every offer allows one use, grants 10 villager XP and has a zero price
     * multiplier, so the block count stays fixed; for example, royal_sword always costs 8.
     */
    private VillagerTrades.ItemListing createFixedPriceTrade(Item item, int emeraldBlockCount) {
        return (entity, random) -> {
            // Create an emerald block stack as the cost.
            ItemStack cost = new ItemStack(Items.f_42110_, emeraldBlockCount);
            // The item being sold
            ItemStack resultStack = new ItemStack(item);
            // Create the trade:
            // Parameters: cost1, cost2, result stack, maxUses, villagerXp, priceMultiplier.
            MerchantOffer offer = new MerchantOffer(cost, ItemStack.f_41583_, resultStack, 1, 10, 0f);
            // Set the special price diff to zero.
            offer.m_45359_(0);
            return offer;
        };
    }

    /**
     * computeIfAbsent guarantees a novice-level list exists, so the get below returns that list
     * and the additions land in the map itself.
     */
    private void addScrollTrades(Int2ObjectMap<List<VillagerTrades.ItemListing>> trades) {
        int level = 1; // Novice
        trades.computeIfAbsent(level, k -> new ArrayList<>());
        List<VillagerTrades.ItemListing> list = trades.get(level);

        // Each call appends one listing in this order, which sets the order of the novice listings
        // for this profession.
        addTrade(list, ItemRegistry.area_scroll);
        addTrade(list, ItemRegistry.hangout_scroll);
        addTrade(list, ItemRegistry.delivery_scroll);
        addTrade(list, ItemRegistry.collector_scroll);
        addTrade(list, ItemRegistry.job_scroll);
        addTrade(list, ItemRegistry.control_scroll);
        addTrade(list, ItemRegistry.home_scroll);
        addTrade(list, ItemRegistry.home_foodledger_scroll);
        addTrade(list, ItemRegistry.home_foodledger_scroll);
        addTrade(list, ItemRegistry.delivery_order_scroll);
        addTrade(list, ItemRegistry.arena_scroll);
        addTrade(list, ItemRegistry.patrol_scroll);
    }

    /**
     * The supplier is resolved inside the lambda, when an offer is created, not when the event
     * fires, so the registered item only needs to exist by trade-generation time.
     */
    private void addTrade(List<VillagerTrades.ItemListing> list, Supplier<? extends Item> itemSupplier) {
        list.add((entity, random) -> {
            // A draw of 0 gives the minimum of 2 and a draw of 13 gives the maximum of 15. Each
            // offer also allows 10 uses, grants 5 XP and uses a 0.2 price multiplier.
            int emeraldCost = 2 + random.m_188503_(14); // 2–15 emeralds
            return new MerchantOffer(
                    new ItemStack(Items.f_42616_, emeraldCost),
                    ItemStack.f_41583_,
                    new ItemStack(itemSupplier.get()),
                    10,
                    5,
                    0.2f
            );
        });
    }

    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        // Client levels fail the instanceof check, so only server levels log their towns, once per
        // dimension as each loads.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // TownData.get is called with the specific level, so the count and names printed are
            // for that dimension only.
            TownData data = TownData.get(serverLevel);
            System.out.println("[TownData] Loaded towns in dimension " +
                    serverLevel.m_46472_().m_135782_() + ": " + data.getAllTowns().size());
            for (var town : data.getAllTowns()) {
                System.out.println("- " + town.getName());
            }
        }
    }

    @SubscribeEvent
    public void onWorldSave(LevelEvent.Save event) {
        // Runs on every level save, so the dirty mark below means the town data is queued for
        // writing each time the level saves, whether or not towns changed.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            TownData data = TownData.get(serverLevel);
            data.m_77762_(); // Forces the data to mark dirty, so it’ll be saved
            System.out.println("[TownData] Save triggered in dimension " +
                    serverLevel.m_46472_().m_135782_() + ". Towns: " + data.getAllTowns().size());
        }
    }

}
