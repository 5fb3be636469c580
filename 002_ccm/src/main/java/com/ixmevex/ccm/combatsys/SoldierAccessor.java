package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.modgoals.Regular.CollectFoodAndWaterAction;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;
import com.ixmevex.ccm.modgoals.War.ChargeAction;
import com.ixmevex.ccm.modgoals.War.FollowCommander;
import com.ixmevex.ccm.modgoals.War.HitAndRunAction;
import com.ixmevex.ccm.modgoals.War.MountHorseAction;
import com.ixmevex.ccm.modgoals.War.PositionAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketChangeAllowFight;
import com.ixmevex.ccm.network.packets.PacketChangeAllowedFire;
import com.ixmevex.ccm.network.packets.ReleaseToGoHomePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Helper class for interacting with soldiers.
 * A PositionAction is only registered when the soldier does not already have one.
 */
public class SoldierAccessor {

    /**
     * Retrieves all soldiers (CompanionPlayer instances with a Soldier job)
     * within the specified radius of the commander.
     */
    public static List<CompanionPlayer> getAllSoldiers(Player commander, double radius) {
        AABB box = commander.m_20191_().m_82400_(radius);

        return commander.m_9236_()
                .m_45976_(CompanionPlayer.class, box)
                .stream()
                .filter(c -> c.getJob() instanceof Soldier)
                .collect(Collectors.toList());
    }

    /**
     * Retrieves all soldiers of a specific UnitType within the specified radius.
     */
    public static List<CompanionPlayer> getSoldiersByType(Player commander, CombatMenuManager.UnitType type, double radius) {
        List<CompanionPlayer> all = getAllSoldiers(commander, radius);
        var filtered = all.stream()
                // 1) map to the entity currently registered in the level under the same id, if any:
                .map(c -> {
                    // Try to find a live entity by its ID:
                    CompanionPlayer live = (CompanionPlayer) commander.m_9236_().m_6815_(c.m_19879_());
                    if (live == null) {
                        // If not found, fall back to the one you already have:
                        return c;
                    }
                    return live;
                })
                .filter(c -> {
                    CombatMenuManager.UnitType unitType = c.getUnitType();
                    boolean match = type == null
                            || type.equals(CombatMenuManager.UnitType.ALL)
                            || unitType.equals(type);
                    return match;
                })
                .collect(Collectors.toList());

        return filtered;
    }

    /**
     * Returns a list of all available unit types.
     */
    public static List<CombatMenuManager.UnitType> getAllUnitTypes() {
        return Arrays.asList(CombatMenuManager.UnitType.values());
    }

    /**
     * Checks whether the given CompanionPlayer already has an goal of the specified class.
     */
    public static boolean hasAction(CompanionPlayer companion, Class<? extends PrioritizedGoal> actionClass) {
        return MobTickManager.contains(companion, actionClass::isInstance);
    }

    /**
     * Ensures the given CompanionPlayer has only one PositionAction.
     * If no PositionAction exists, it clears any existing instances of that type and registers the provided one.
     */
    public static void ensurePositionAction(CompanionPlayer companion, PositionAction action) {
        if (!hasAction(companion, PositionAction.class)) {
            // Clear any existing PositionAction(s) so that only one exists.

            MobTickManager.clearType(companion, PositionAction.class);
            MobTickManager.register(companion, action);
        }
    }

    /**
     * Sets positions for soldiers of the given unit type by assigning a unique PositionAction
     * to each soldier from the list of target positions.
     *
     * @param commander      The commanding Player.
     * @param type           The UnitType of soldiers to set positions for.
     * @param positions      The list of target BlockPos positions.
     * @param faceDir        The forward direction of the formation.
     */
    public static void setPositions(Player commander, CombatMenuManager.UnitType type, List<BlockPos> positions, Vec3 faceDir) {
        Predicate<ITickGoal> isPositionAction = goal -> goal instanceof PositionAction;
        List<CompanionPlayer> list = getSoldiersByType(commander, type, 100);

        for (int i = 0; i < list.size() && i < positions.size(); i++) {
            CompanionPlayer c = list.get(i);
            // Remove any existing PositionAction.
            MobTickManager.clearTypeByPredicate(c, isPositionAction);

            // Create a new PositionAction.
            PositionAction action = new PositionAction(0, positions.get(i), list);
            // Pass the formation's forward direction.
            action.formationForward = faceDir;
            // Ensure the action is added only if it does not already exist.


            ensurePositionAction(c, action);
        }
    }

    /**
     * Alternate method for setting positions when target positions are provided as Vec3 coordinates.
     */
    public static void setPositionsVec3(Player commander, CombatMenuManager.UnitType type, List<Vec3> positions, Vec3 faceDir) {
        Predicate<ITickGoal> isPositionAction = goal -> goal instanceof PositionAction;

        List<CompanionPlayer> list = getSoldiersByType(commander, type, 100);
        for (int i = 0; i < list.size() && i < positions.size(); i++) {
            CompanionPlayer c = list.get(i);
            // Remove any existing PositionAction.
            MobTickManager.clearTypeByPredicate(c, isPositionAction);
            // Create a new PositionAction.
            PositionAction action = new PositionAction(0, positions.get(i), true, list);
            action.formationForward = faceDir;


            ensurePositionAction(c, action);
        }
    }


    /**
     * Clears the PositionAction and CollectFoodAndWaterAction goal(s) on each soldier.
     * Does nothing if there is no local player.
     */
    public static void clearHoldPosition(List<CompanionPlayer> soldiers) {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return; // safety check

        CombatMenuManager.getUnitType();
        for (CompanionPlayer c : soldiers) {
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof PositionAction);
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof CollectFoodAndWaterAction);
        }
    }
    /**
     * Ensures that every soldier drops down to BATTLE_READY.
     */
    public static void ensureFollowAction(List<CompanionPlayer> soldiers, FollowCommander action) {
        for (CompanionPlayer companion : soldiers) {
            companion.setCurrentState(CompanionPlayer.Soldier_State.BATTLE_READY);
            if (!hasAction(companion, FollowCommander.class)) {
                MobTickManager.clearGoals(companion);
                MobTickManager.register(companion, action);
            }
        }
    }

    /**
     * Clears the follow action and the CollectFoodAndWaterAction.
     */
    public static void clearFollowAction(Player commander, CombatMenuManager.UnitType type) {
        List<CompanionPlayer> soldiers = getSoldiersByType(commander, type, 100);

        for (CompanionPlayer c : soldiers) {
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof FollowCommander);
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof CollectFoodAndWaterAction);
        }
    }

    /**
     * Ensure each soldier in 'soldiers' has exactly one ChargeAction.
     */
    public static void ensureChargeAction(List<CompanionPlayer> soldiers, int priority, Vec3 formationForwardDir) {
        for (CompanionPlayer companion : soldiers) {
            MobTickManager.clearType(companion, ChargeAction.class);
            companion.setCurrentState(CompanionPlayer.Soldier_State.BATTLE_READY);
            if (!hasAction(companion, ChargeAction.class)) {

                // Create and register a new ChargeAction.

                ChargeAction action = new ChargeAction(priority, companion, soldiers, formationForwardDir);
                MobTickManager.register(companion, action);
            }
        }
        System.out.println("[CombatTab] Ensured ChargeAction (priority=" + priority + ") on " + soldiers.size() + " soldiers");
    }

    /**
     * Clears any ChargeAction and CollectFoodAndWaterAction instances from each soldier.
     */
    public static void clearChargeAction(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer companion : soldiers) {
            MobTickManager.clearTypeByPredicate(companion, p -> p instanceof ChargeAction);
            MobTickManager.clearTypeByPredicate(companion, p -> p instanceof CollectFoodAndWaterAction);

        }
    }

    public static void ensureHitAndRunAction(List<CompanionPlayer> soldiers, int priority) {
        for (CompanionPlayer companion : soldiers) {
            companion.setCurrentState(CompanionPlayer.Soldier_State.BATTLE_READY);
            if (!hasAction(companion, HitAndRunAction.class)) {
                // Clear any existing actions of this type, then register new.
                MobTickManager.clearType(companion, HitAndRunAction.class);
                HitAndRunAction action = new HitAndRunAction(priority, companion);
                MobTickManager.register(companion, action);
            }
        }

        System.out.println("[CombatTab] Ensured HitAndRunAction (priority=" + priority + ") on " + soldiers.size() + " soldiers");
    }

    /**
     * Removes HitAndRunAction from each soldier.
     */
    public static void clearHitAndRunAction(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer companion : soldiers) {
            MobTickManager.clearTypeByPredicate(companion, p -> p instanceof HitAndRunAction);
        }
    }


    /**
     * On the client, sends the change to the server; on the server, applies it directly.
     */
    public static void setHoldFire(List<CompanionPlayer> soldiers) {

        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) { // client
                ModNetworking.CHANNEL.send(PacketDistributor.SERVER.noArg(), new PacketChangeAllowedFire(c.m_19879_(), false));
            } else {
                c.setAllowedToFire(false);
            }
        }

        System.out.println("[CombatTab] Set HoldFire on " + soldiers.size() + " soldiers");

    }
    public static void setFireAtWill(List<CompanionPlayer> soldiers) {

        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) { // client
                ModNetworking.CHANNEL.send(PacketDistributor.SERVER.noArg(), new PacketChangeAllowedFire(c.m_19879_(), true));
            } else {
                c.setAllowedToFire(true);
            }
        }


        System.out.println("[CombatTab] Set FireAtWill on " + soldiers.size() + " soldiers");

    }

    public static void setHoldFight(List<CompanionPlayer> soldiers) {

        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) { // client
                ModNetworking.CHANNEL.send(PacketDistributor.SERVER.noArg(), new PacketChangeAllowFight(c.m_19879_(), false));
            } else {
                c.setAllowedToFight(false);
            }
        }


        System.out.println("[CombatTab] Set fight hold on " + soldiers.size() + " soldiers");
         }

    public static void setAllowFight(List<CompanionPlayer> soldiers) {

        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) { // client
                ModNetworking.CHANNEL.send(PacketDistributor.SERVER.noArg(), new PacketChangeAllowFight(c.m_19879_(), true));
            } else {
                c.setAllowedToFight(true);
            }
        }


        System.out.println("[CombatTab] Set fight allowed on " + soldiers.size() + " soldiers");
       }

    public static void setMountHorses(List<CompanionPlayer> soldiers){
        for(CompanionPlayer c : soldiers) {
            MobTickManager.clearType(c,MountHorseAction.class);
            MobTickManager.clearType(c,MountHorseAction.class);
            MobTickManager.register(c, new MountHorseAction(0, true));
        }

        System.out.println("[CombatTab] Set MountHorsesAction on " + soldiers.size() + " soldiers");

    }

    public static void setDismountHorses(List<CompanionPlayer> soldiers) {
        for(CompanionPlayer c : soldiers) {
            MobTickManager.clearType(c,MountHorseAction.class);
            MobTickManager.register(c, new MountHorseAction(0, false));
        }

        System.out.println("[CombatTab] Set DismountHorsesAction on " + soldiers.size() + " soldiers");

    }
    public static void clearMountActions(List<CompanionPlayer> soldiers) {
        for(CompanionPlayer c : soldiers) {
            MobTickManager.clearType(c,MountHorseAction.class);

        }
    }

    /**
     * Resets the relevant behaviours of a list of soldiers to get them ready for return home action.
     * Clears: scan cache, all goals, battle ready state.
     * */
    public static void releaseToGoHomeAction(List<CompanionPlayer> soldiers) {
        BoxAndArrowRenderer.clearAll();

        List<UUID> SoldierUUIDs = new ArrayList<>(List.of());

        for (CompanionPlayer companion : soldiers) {
            SoldierUUIDs.add(companion.m_20148_());
            // Clear scan cache
            BattleScanManager.clearScanCache(companion.m_20148_());

            MobTickManager.clearGoals(companion);
            companion.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT);
            // Set up return home actions

            if (companion.getHomePlot() != null) {
                // We have a home plot, so set GoHomeAction
                boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction);
                if (!alreadyRegistered) {
                    MobTickManager.clearMundaneGoals(companion);
                    MobTickManager.register(companion, new GoHomeAction(2, 0.7, false));
                }
            } else {
                // No home plot: set UpdatedGoChillAction
                boolean alreadyRegistered = MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction);
                if (!alreadyRegistered) {
                    MobTickManager.clearMundaneGoals(companion);
                  MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
                }
            }

        }
        ModNetworking.sendToServer(new ReleaseToGoHomePacket(SoldierUUIDs));


        System.out.println("[CombatTab] Cleared HitAndRunAction on " + soldiers.size() + " soldiers");

    }

}
