/*
 * Turns combat-tab menu choices on the client into orders for the player's soldier companions.
 * Orders come in through execute (a category, an order index and a press or release) or through
 * onSubmenuChoice (a submenu index and a 0-based row), and both route to per-category handlers
 * that ignore releases. Each order reads the local player, takes the unit type last stored in
 * CombatMenuManager by selectUnitType, and fetches the matching soldiers through SoldierAccessor.
 * It then clears conflicting movement orders and applies the new one. Attack-mode changes are set
 * on each companion locally and also sent to the server in a packet per companion.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionAttackController;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.War.FollowCommander;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketChangeAttackMode;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Has no instance state; every member is static, and the only shared state is the unit type held
 * by CombatMenuManager.
 */
public class MyCombatTabSystem {


    /* ------------------------------------------------------------
     * Selectable unit types
     * ---------------------------------------------------------- */
    public static void selectUnitType(CombatMenuManager.UnitType unit) {
        // Every order method reads this value back through getUnitType, so a unit type must be
        // selected before an order for that order to reach the intended soldiers.
        CombatMenuManager.setUnitType(unit);
        System.out.println("[CombatTab] Selected Unit Type: " + unit);
    }

    public static void selectAllUnits() {
        // Goes through selectUnitType, so a click here prints both that method's log line and the
        // one below.
        selectUnitType(CombatMenuManager.UnitType.ALL);
        System.out.println("[CombatTab] Selected ALL units");
    }

    /* =======================================================================
     * Main dispatcher for category orders
     * ===================================================================== */
    public static void execute(CombatMenuManager.Category cat,
                               CombatMenuManager.UnitType unit,
                               int orderIndex,
                               boolean press) {

        /* ---------- debug ---------- */
        System.out.printf("[CombatTab] %s(%s) -> Order %d: %s\n",
                cat, unit, orderIndex, press ? "PRESS" : "RELEASE");

        // There is no default branch, so a category not listed here does nothing beyond the debug
        // print. The order index is passed on unchanged, which makes it 1-based for the first five
        // categories and a direct enum index for ATTACK_MODE.
        switch (cat) {
            case POSITION -> handlePosition(orderIndex, press);
            case FORMATION -> handleFormation(orderIndex, press);
            case FIRE -> handleFire(orderIndex, press);
            case TACTICAL -> handleTactical(orderIndex, press);
            case MOUNT -> handleMount(orderIndex, press);
            case ATTACK_MODE -> handleAttackMode(orderIndex, press);
        }
    }

    /* =======================================================================
     * Direct entry point for the submenus
     *     menuIdx  : 0 = Position, 1 = Formation, 2 = Fire,
     *                3 = Mount, 4 = Tactical, 5 = Attack Mode
     *     optionIdx: row inside the submenu (0-based)
     * ===================================================================== */
    public static void onSubmenuChoice(int menuIdx, int optionIdx) {
        boolean press = true;          // submenus treat every click as “PRESS”
        // This numbering differs from the Category order: 3 is Mount and 4 is Tactical. For
        // example, menuIdx 2 with optionIdx 0 becomes handleFire(1), which is fireAtWill. menuIdx
        // 5 with optionIdx 2 becomes handleAttackMode(2), which selects the third AttackMode
        // constant.
        switch (menuIdx) {
            case 0 -> handlePosition(optionIdx + 1, press);   // +1 → keep 1-based indices
            case 1 -> handleFormation(optionIdx + 1, press);
            case 2 -> handleFire(optionIdx + 1, press);
            case 3 -> handleMount(optionIdx + 1, press);
            case 4 -> handleTactical(optionIdx + 1, press);
            case 5 -> handleAttackMode(optionIdx, press);      // optionIdx is already 0-based
        }
        // Printed even when menuIdx matched no case and nothing was done.
        System.out.printf("[CombatTab] Submenu %d -> option %d%n",
                menuIdx, optionIdx);
    }

    /* =========================================================================
     *  Position-Orders  (1-3)
     * ======================================================================= */
    private static void handlePosition(int idx, boolean press) {
        if (!press) return;                // we only care about the click
        // Indices outside 1 to 3 fall through silently, with no order and no log.
        switch (idx) {
            case 1 -> holdPosition();       // “Hold Position”
            case 2 -> followMe();           // “Follow Me”
            case 3 -> charge();             // “Charge”
        }
    }

    private static void holdPosition() {
        // The local player is null when no world is loaded, and every order returns early in that
        // case.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        // Each order method fetches soldiers the same way, with the currently selected unit type
        // and the constant 100.
        List<CompanionPlayer> soldiers  = SoldierAccessor.getSoldiersByType(player, type, 100);
        // This pipeline only logs unit types, and the Soldier cast result is never used. Because
        // the cast runs on every returned companion, each one must have a Soldier job, or the cast
        // throws before any order is applied.
        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        // With no matching soldiers, the order leaves all existing orders in place.
        if (soldiers.isEmpty()) return;

        /* ── build a single line formation ── */
        Vec3 forward      = player.m_20154_().m_82541_();
        BlockPos origin   = player.m_20183_();
        // Puts every soldier in a single row: four soldiers give four per row, one line, 1.5
        // apart. The empty case has already returned, so the Math.max floor of 1 is never what
        // sets the value here.
        int perRow        = Math.max(1, soldiers.size());
        int lines         = 1;
        double spacing    = 1.5;
        double rowSpacing = 1.5;
        // Returns one BlockPos per slot, built from the player's block position and the facing
        // vector.
        List<BlockPos> positions = FormationManager
                .generateLineFormation(origin, forward, perRow, lines,
                        spacing, rowSpacing);

        // point 10 blocks ahead of the player for the soldiers to look at
        Vec3 target = player.m_20182_().m_82549_(forward.m_82490_(10));
        // The soldiers face the point before any hold state is changed, so they turn even though
        // their positions are assigned afterwards.
        soldiers.forEach(soldier -> soldier.m_7618_(EntityAnchorArgument.Anchor.EYES, target));

        // All four clears run before setPositions, so the new positions are the last thing
        // assigned.
        SoldierAccessor.clearHoldPosition(soldiers);

        // Unlike the other clears, this one takes the player and unit type rather than the fetched
        // list.
        SoldierAccessor.clearFollowAction(player, type);

        /* also stop any charge / hit-and-run */
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        // Also takes the player and type instead of the list, so the soldier lookup is repeated
        // inside SoldierAccessor.
        SoldierAccessor.setPositions(player, type, positions);

        System.out.println("[CombatTab] Hold Position assigned to soldiers");
    }

    /**
     * Unlike holdPosition and charge, this does not call clearFollowAction before adding the
     * follow goal.
     */
    private static void followMe() {
        System.out.println("[CombatTab] Follow Me");

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers =
                SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;

        // stop old tasks
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);

        // add follow goal
        SoldierAccessor.ensureFollowAction(soldiers, new FollowCommander(0, player, 0.7));
    }

    /**
     * Clears all four movement orders, including any existing charge, before adding a fresh charge
     * action with argument 0.
     */
    private static void charge() {
        System.out.println("[CombatTab] Charge");

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers =
                SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;

        // stop other tasks (hold, follow, charge, hit-and-run)
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);

        SoldierAccessor.ensureChargeAction(soldiers, 0);
    }


    /**
     * Only clears hold, follow, hit-and-run and charge, so the selected soldiers end up with none
     * of these orders and nothing new is added.
     */
    private static void maintainDistance() {
        System.out.println("[CombatTab] Maintain Distance");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);

        if (soldiers.isEmpty()) return;

        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearChargeAction(soldiers);
    }

    /* =========================================================================
     *  Formation-Orders  (1-3)
     * ======================================================================= */
    private static void handleFormation(int idx, boolean press) {
        if (!press) return;

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();

        switch (idx) {
            case 1 -> {
                System.out.println("[CombatTab] Set Line Formation");
                // The line formation and the shield wall differ only in the last numeric argument,
                // 2.0 versus 1.0.
                SoldierAccessor.setFormation(player, type,
                        FormationManager.FormationType.LINE, 10, 2, 1.0, 2.0);
            }
            case 2 -> {
                System.out.println("[CombatTab] Set Shield Wall");
                SoldierAccessor.setFormation(player, type,
                        FormationManager.FormationType.SHIELD_WALL,  10, 2, 1.0, 1.0);
            }
            case 3 -> {
                System.out.println("[CombatTab] Set Loose Formation");
                // Same as the line formation except that the second integer argument is 0 instead
                // of 2.
                SoldierAccessor.setFormation(player, type,
                        FormationManager.FormationType.LOOSE, 10, 0, 1.0, 2.0);
            }
        }
    }

    /* =========================================================================
     *  Fire-Orders  (1-4)
     * ======================================================================= */
    private static void handleFire(int idx, boolean press) {
        if (!press) return;
        switch (idx) {
            case 1 -> fireAtWill();
            case 2 -> holdFire();
            case 3 -> stayBehindShields();
            case 4 -> allowMelee();
        }
    }

    /* ---------------------------------------------------------------- */
    private static void fireAtWill() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;

        // Applied only to the fetched list, with no movement orders cleared, so fire orders can be
        // combined with hold, follow or charge.
        SoldierAccessor.setFireAtWill(soldiers);
        System.out.println("[CombatTab] Fire At Will");
    }

    /* ---------------------------------------------------------------- */
    private static void holdFire() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);

        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    // Map to the unit type for printing
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);

        if (soldiers.isEmpty()) return;

        // Like setFireAtWill, this changes only the fire setting of the listed soldiers.
        SoldierAccessor.setHoldFire(soldiers);
        System.out.println("[CombatTab] Hold Fire");
    }

    /* ---------------------------------------------------------------- */
    private static void stayBehindShields() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    // Map to the unit type for printing
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;

        // The Stay Behind Shields option maps to setHoldFight.
        SoldierAccessor.setHoldFight(soldiers);
        System.out.println("[CombatTab] Stay Behind Shields");
    }

    /* ---------------------------------------------------------------- */
    private static void allowMelee() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    // Map to the unit type for printing
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;

        // The Allow Melee option maps to setAllowFight.
        SoldierAccessor.setAllowFight(soldiers);
        System.out.println("[CombatTab] Allow Melee");
    }

    /* =========================================================================
     *  Tactical-Orders  (1)
     * ======================================================================= */
    private static void handleTactical(int idx, boolean press) {
        // Only index 1 is handled; any other tactical index does nothing.
        if (!press) return;

        switch (idx) {
            case 1 -> hitAndRun();
        }
    }

    private static void hitAndRun() {
        System.out.println("[CombatTab] Hit and Run");

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers =
                SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;

        // stop incompatible goals first
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);

        SoldierAccessor.ensureHitAndRunAction(soldiers, 0);
    }


    /**
     * Logs a line and changes nothing; no handler shown here calls it.
     */
    private static void sideBySideCharge() {
        System.out.println("[CombatTab] Side-by-Side Charge");
    }

    /* =========================================================================
     *  Mount-Orders  (1-2)
     * ======================================================================= */
    private static void handleMount(int idx, boolean press) {
        // Index 1 mounts, index 2 dismounts, and anything else is ignored.
        if (!press) return;

        switch (idx) {
            case 1 -> mountAll();
            case 2 -> dismountAll();
        }
    }

    private static void mountAll() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    // Map to the unit type for printing
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;

        // Mounting does not touch movement orders, so hold, follow, charge and hit-and-run stay as
        // they were.
        SoldierAccessor.setMountHorses(soldiers);
        System.out.println("[CombatTab] Mount All");
    }

    private static void dismountAll() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier soldier1 = (Soldier) soldier.getJob();
                    // Map to the unit type for printing
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;

        // Same flow as mountAll apart from this call and its log line.
        SoldierAccessor.setDismountHorses(soldiers);
        System.out.println("[CombatTab] Dismount All");
    }

    /* =========================================================================
     *  Attack Mode selection  (press only)
     * ======================================================================= */
    private static void handleAttackMode(int idx, boolean press) {
        // The press check runs before the clamp, so a release never resolves a mode.
        if (!press) return;
        // Clamps the index into the enum's range rather than rejecting it. With N modes, -1
        // becomes 0 and 99 becomes N-1, so any index picks some mode.
        int modeIdx = Mth.m_14045_(idx, 0,
                CompanionAttackController.AttackMode.values().length - 1);
        CompanionAttackController.AttackMode mode = CompanionAttackController.AttackMode.values()[modeIdx];

        // The mode is resolved before the player check, but nothing is applied when the player is
        // null.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        // There is no empty check here: with no soldiers the loop does nothing, but the switch is
        // still logged.
        List<CompanionPlayer> pals =
                SoldierAccessor.getSoldiersByType(player, type, 100);

        for (CompanionPlayer cp : pals) {
            // Each companion first gets the new mode, then loses its stored attack targets, and
            // then has its current target cleared with null. This way it does not keep attacking
            // under the old mode.
            cp.setAttackMode(mode);
            cp.clearAttackTargets();

            cp.m_6710_(null);

            // tell the server about the new mode
            ModNetworking.CHANNEL.send(
                    PacketDistributor.SERVER.noArg(),
                    new PacketChangeAttackMode(cp.m_19879_(), mode.ordinal()));
        }
        // Printed even when no companion was updated.
        System.out.println("[CombatTab] Switched Attack Mode to: " + mode);
    }
}
