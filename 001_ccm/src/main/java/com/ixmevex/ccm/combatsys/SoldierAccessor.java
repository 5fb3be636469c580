/*
 * Static helpers that turn combat-menu orders into changes on companion soldiers around a
 * commander. Soldiers are found by scanning the commander's level for CompanionPlayer entities
 * with a Soldier job, then narrowed by unit type. Movement and combat orders are applied by
 * registering or removing PrioritizedGoal actions through MobTickManager. Fire and fight
 * permissions are either sent to the server as packets or set on the entity, depending on the
 * level. The ensure helpers add an action only where none of that class exists, so changing an
 * existing order needs the matching clear helper to run first, as setFormation does.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.modgoals.Regular.CollectFoodAndWaterAction;
import com.ixmevex.ccm.modgoals.War.ChargeAction;
import com.ixmevex.ccm.modgoals.War.FollowCommander;
import com.ixmevex.ccm.modgoals.War.FormationAction;
import com.ixmevex.ccm.modgoals.War.HitAndRunAction;
import com.ixmevex.ccm.modgoals.War.MountHorseAction;
import com.ixmevex.ccm.modgoals.War.PositionAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketChangeAllowFight;
import com.ixmevex.ccm.network.packets.PacketChangeAllowedFire;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

public class SoldierAccessor {

    /** Get all soldiers near the commander */
    public static List<CompanionPlayer> getAllSoldiers(Player commander, double radius) {
        // The search box is an AABB built from the commander and radius; the level returns the
        // CompanionPlayer entities in it, and only those whose job is a Soldier are kept.
        AABB box = commander.m_20191_().m_82400_(radius);
        return commander.m_9236_().m_45976_(CompanionPlayer.class, box).stream()
                .filter(c -> c.getJob() instanceof Soldier)
                .collect(Collectors.toList());
    }

    /** Get all soldiers by type */
    public static List<CompanionPlayer> getSoldiersByType(Player commander, CombatMenuManager.UnitType type, double radius) {
        // A null type means no type filter, so every soldier in range is returned.
        List<CompanionPlayer> all = getAllSoldiers(commander, radius);
        System.out.println("[DEBUG] Found " + all.size() + " companion soldiers near player " + commander.m_7755_().getString());

        List<CompanionPlayer> filtered = all.stream()
                .map(c -> {
                    // Always use live CompanionPlayer from the level
                    var live = (CompanionPlayer) commander.m_9236_().m_6815_(c.m_19879_());
                    if (live == null) {
                        System.out.println("[WARN] CompanionPlayer with UUID " + c.m_20148_() + " not found in world anymore!");
                        return c;
                    }
                    return live;
                })
                .filter(c -> {
                    CombatMenuManager.UnitType unitType = c.getUnitType();
                    System.out.println("[DEBUG] Checking unit: " + c.m_7755_().getString() + ", UnitType=" + unitType);
                    System.out.println("Job object identity: " + System.identityHashCode(c.getJob()));
                    System.out.println("CompanionPlayer identity: " + System.identityHashCode(c));

                    // Matching compares enum values by identity, and a null type accepts every
                    // unit.
                    boolean match = type == null || unitType == type;
                    if (!match) {
                        System.out.println("[DEBUG] Skipping unit " + c.m_7755_().getString() + " \u2014 doesn't match type " + type);
                    } else {
                        System.out.println("[DEBUG] Keeping unit " + c.m_7755_().getString());
                    }
                    return match;
                })
                .collect(Collectors.toList());

        System.out.println("[DEBUG] Returning " + filtered.size() + " companions of type " + type);
        return filtered;
    }



    /** Get all unit types */
    public static List<CombatMenuManager.UnitType> getAllUnitTypes() {
        // Arrays.asList wraps the values() array as a fixed-size list, so callers can't add or
        // remove unit types through it.
        return Arrays.asList(CombatMenuManager.UnitType.values());
    }

    // -------------------- MobTick helpers --------------------

    /** Check if a companion already has an action of a certain class registered */
    public static boolean hasAction(CompanionPlayer companion, Class<? extends PrioritizedGoal> actionClass) {
        // isInstance also accepts subclasses of actionClass, so an instance of a subclass counts
        // as already present.
        return MobTickManager.contains(companion, actionClass::isInstance);
    }

    /** Register the given PositionAction if none is registered yet */
    public static void ensurePositionAction(CompanionPlayer companion, PositionAction action) {
        // If the companion already holds a PositionAction, the given action is not registered and
        // the old one stays with its old target; clearType only runs when hasAction found none.
        if (!hasAction(companion, PositionAction.class)) {
            MobTickManager.clearType(companion, PositionAction.class);
            MobTickManager.register(companion, action);
        }
    }

    /** Ensure FormationAction is registered */
    public static void ensureFormationAction(CompanionPlayer companion, FormationAction action) {
        if (!hasAction(companion, FormationAction.class)) {
            MobTickManager.clearType(companion, FormationAction.class);
            MobTickManager.register(companion, action);
        }
    }

    // -------------------- Soldier Actions --------------------

    /** Send soldiers to hold the given positions */
    public static void setPositions(Player commander, CombatMenuManager.UnitType type, List<BlockPos> positions) {
        List<CompanionPlayer> list = getSoldiersByType(commander, type, 100);
        // Soldiers and positions pair up by index, and the loop stops at the shorter list: 5
        // soldiers and 3 positions give PositionActions to the first 3 only, and the other 2 get
        // nothing new.
        for (int i = 0; i < list.size() && i < positions.size(); i++) {
            CompanionPlayer c = list.get(i);
            PositionAction action = new PositionAction(0, positions.get(i), 0.7);
            ensurePositionAction(c, action);
        }
    }

    /** Set soldiers into formation */
    public static void setFormation(Player commander, CombatMenuManager.UnitType type, FormationManager.FormationType formationType, int perLine, int lines, double spacing, double rowSpacing) {
        // Clearing first matters because ensureFormationAction skips any companion that already
        // has a FormationAction, so without it the old formation would stay in place.
        clearFormation(commander, type); // remove old formation actions
        List<CompanionPlayer> soldiers = getSoldiersByType(commander, type, 100);
        // One FormationTickRefresher is shared by every new FormationAction, and each action gets
        // its own slot index i; for example, the third soldier found gets slot 2.
        FormationTickRefresher ctx = new FormationTickRefresher(commander, formationType, perLine, lines, spacing, rowSpacing);
        for (int i = 0; i < soldiers.size(); i++) {
            CompanionPlayer c = soldiers.get(i);
            FormationAction fa = new FormationAction(1, ctx, i, 0.7);
            ensureFormationAction(c, fa);
        }
    }

    public static void clearHoldPosition(List<CompanionPlayer> soldiers) {
        Player player = Minecraft.m_91087_().f_91074_;
        // When Minecraft.m_91087_().f_91074_ is null, nothing is cleared, not even for the
        // soldiers passed in.
        if (player == null) return;
        CombatMenuManager.getUnitType();

        for (CompanionPlayer c : soldiers) {
            // Like clearFormation, clearFollowAction and clearChargeAction, this also removes any
            // CollectFoodAndWaterAction; clearHitAndRunAction is the only clear helper that does
            // not.
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof PositionAction);
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof CollectFoodAndWaterAction);
        }
        System.out.println("[CombatTab] Cleared holdPosition actions");
    }


    /** Remove formation action */
    private static void clearFormation(Player commander, CombatMenuManager.UnitType type) {
        // This runs its own scan with radius 100, separate from the one setFormation runs right
        // after, so the two lists come from level state at two moments.
        List<CompanionPlayer> soldiers = getSoldiersByType(commander, type, 100);
        for (CompanionPlayer c : soldiers) {
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof FormationAction);
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof CollectFoodAndWaterAction);
        }
    }

    public static void ensureFollowAction(List<CompanionPlayer> soldiers, FollowCommander action) {
        for (CompanionPlayer companion : soldiers) {
            if (!hasAction(companion, FollowCommander.class)) {
                MobTickManager.clearType(companion, FollowCommander.class);
                // The same action instance is registered on every soldier that lacked one, unlike
                // ensureChargeAction, which builds a new ChargeAction per companion.
                MobTickManager.register(companion, action);
            }
        }
    }

    public static void clearFollowAction(Player commander, CombatMenuManager.UnitType type) {
        List<CompanionPlayer> soldiers = getSoldiersByType(commander, type, 100);
        for (CompanionPlayer c : soldiers) {
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof FollowCommander);
            MobTickManager.clearTypeByPredicate(c, p -> p instanceof CollectFoodAndWaterAction);
        }
    }

    public static void ensureChargeAction(List<CompanionPlayer> soldiers, int priority) {
        for (CompanionPlayer companion : soldiers) {
            if (!hasAction(companion, ChargeAction.class)) {
                MobTickManager.clearType(companion, ChargeAction.class);
                // Each ChargeAction is bound to its own companion when it is constructed.
                ChargeAction action = new ChargeAction(priority, companion);
                MobTickManager.register(companion, action);
            }
        }
        System.out.println("[CombatTab] Ensured ChargeAction (priority=" + priority + ") on " + soldiers.size() + " soldiers");
    }

    public static void clearChargeAction(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer companion : soldiers) {
            MobTickManager.clearTypeByPredicate(companion, p -> p instanceof ChargeAction);
            MobTickManager.clearTypeByPredicate(companion, p -> p instanceof CollectFoodAndWaterAction);
        }
        System.out.println("[CombatTab] Cleared ChargeAction on " + soldiers.size() + " soldiers");
    }

    public static void setChargeForUnitType(Player commander, CombatMenuManager.UnitType type, double radius, boolean enable, int priority) {
        List<CompanionPlayer> soldiers = getSoldiersByType(commander, type, radius);
        // enable picks the branch: true adds a ChargeAction at the given priority wherever one is
        // missing, and false removes ChargeAction and CollectFoodAndWaterAction.
        if (enable) {
            ensureChargeAction(soldiers, priority);
        } else {
            clearChargeAction(soldiers);
        }
    }

    public static void ensureHitAndRunAction(List<CompanionPlayer> soldiers, int priority) {
        for (CompanionPlayer companion : soldiers) {
            if (!hasAction(companion, HitAndRunAction.class)) {
                MobTickManager.clearType(companion, HitAndRunAction.class);
                HitAndRunAction action = new HitAndRunAction(priority, companion);
                MobTickManager.register(companion, action);
            }
        }
        System.out.println("[CombatTab] Ensured HitAndRunAction (priority=" + priority + ") on " + soldiers.size() + " soldiers");
    }

    public static void clearHitAndRunAction(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer companion : soldiers) {
            MobTickManager.clearTypeByPredicate(companion, p -> p instanceof HitAndRunAction);
        }
        System.out.println("[CombatTab] Cleared HitAndRunAction on " + soldiers.size() + " soldiers");
    }

    public static void setHoldFire(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer c : soldiers) {
            // When c.m_9236_().m_5776_() is true, the change is not applied locally but sent to
            // the server as PacketChangeAllowedFire with the entity id and false; otherwise the
            // flag is set on the entity directly. setFireAtWill, setHoldFight and setAllowFight
            // follow the same split with their own packet and value.
            if (c.m_9236_().m_5776_()) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.SERVER.noArg(),
                        new PacketChangeAllowedFire(c.m_19879_(), false)
                );
            } else {
                c.setAllowedToFire(false);
            }
        }
        System.out.println("[CombatTab] Set HoldFire on " + soldiers.size() + " soldiers");
    }

    public static void setFireAtWill(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.SERVER.noArg(),
                        new PacketChangeAllowedFire(c.m_19879_(), true)
                );
            } else {
                c.setAllowedToFire(true);
            }
        }
        System.out.println("[CombatTab] Set FireAtWill on " + soldiers.size() + " soldiers");
    }

    public static void setHoldFight(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.SERVER.noArg(),
                        new PacketChangeAllowFight(c.m_19879_(), false)
                );
            } else {
                c.setAllowedToFight(false);
            }
        }
        System.out.println("[CombatTab] Set fight hold on " + soldiers.size() + " soldiers");
    }

    public static void setAllowFight(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer c : soldiers) {
            if (c.m_9236_().m_5776_()) {
                ModNetworking.CHANNEL.send(
                        PacketDistributor.SERVER.noArg(),
                        new PacketChangeAllowFight(c.m_19879_(), true)
                );
            } else {
                c.setAllowedToFight(true);
            }
        }
        System.out.println("[CombatTab] Set fight allowed on " + soldiers.size() + " soldiers");
    }

    public static void setMountHorses(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer c : soldiers) {
            // Unlike the ensure helpers, mounting always replaces: any MountHorseAction, including
            // a dismount one, is cleared before a new one with true is registered at priority 0.
            MobTickManager.clearType(c, MountHorseAction.class);
            MobTickManager.clearType(c, MountHorseAction.class);
            MobTickManager.register(c, new MountHorseAction(0, true));
        }
        System.out.println("[CombatTab] Set MountHorsesAction on " + soldiers.size() + " soldiers");
    }

    public static void setDismountHorses(List<CompanionPlayer> soldiers) {
        for (CompanionPlayer c : soldiers) {
            // Dismounting clears the mount action the same way, so whichever of the two calls ran
            // last decides which MountHorseAction a companion holds.
            MobTickManager.clearType(c, MountHorseAction.class);
            MobTickManager.register(c, new MountHorseAction(0, false));
        }
        System.out.println("[CombatTab] Set DismountHorsesAction on " + soldiers.size() + " soldiers");
    }
}
