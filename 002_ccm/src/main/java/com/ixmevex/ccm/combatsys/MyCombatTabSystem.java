/*
 * Turns combat-menu choices into orders for the player's companion soldiers. execute and
 * onSubmenuChoice route a category or sub-menu index to a per-menu handler. That handler ignores
 * non-press input and calls one order method chosen by option number. Most orders read the local
 * player and the unit type held by CombatMenuManager, fetch matching soldiers through
 * SoldierAccessor with the value 100, and return if none are found. They then clear conflicting
 * orders and apply their own. Position orders also push a preview to BoxAndArrowRenderer, and the
 * attack-mode choice is sent to the server as one packet per soldier.
 */
package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.companion.CompanionAttackWhitelist;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.modgoals.War.FollowCommander;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketChangeAttackMode;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.walls.WallGroup;
import com.ixmevex.ccm.walls.WallMiniFlagRenderer;
import com.ixmevex.ccm.walls.WallPositionEntry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds only static members; the selected unit type lives in CombatMenuManager and is read back by
 * each soldier order, so no instance is ever needed.
 */
public class MyCombatTabSystem {

    /* ───────────────────────── public entry‑points ───────────────────────── */

    /**
     * Stores the unit type the player picked.
     */
    public static void selectUnitType(CombatMenuManager.UnitType unit) {
        // The stored type is read back later by each soldier order through
        // CombatMenuManager.getUnitType, so it must be set before an order is issued.
        CombatMenuManager.setUnitType(unit);
        System.out.println("[CombatTab] Selected Unit Type: " + unit);
    }

    /**
     * Shortcut that selects all unit types.
     */
    public static void selectAllUnits() {
        // Goes through selectUnitType, so ALL is stored like any other value and both log lines
        // print.
        selectUnitType(CombatMenuManager.UnitType.ALL);
        System.out.println("[CombatTab] Selected ALL units");
    }

    /**
     * Central command dispatcher.
     *
     * @param cat        root tab the option belongs to
     * @param unit       currently‑selected unit type
     * @param orderIndex index of the chosen option
     * @param press      only a press triggers the order
     */
    public static void execute(CombatMenuManager.Category cat, CombatMenuManager.UnitType unit,
                               int orderIndex, boolean press) {
        // The unit argument is not read here; handlers fetch the type again from
        // CombatMenuManager. orderIndex is 1-based for every category except ATTACK_MODE, where it
        // is used directly as an AttackMode ordinal.
        switch (cat) {
            case POSITION -> handlePosition(orderIndex, press);
            case FORMATION -> handleFormation(orderIndex, press);
            case FIRE -> handleFire(orderIndex, press);
            case TACTICAL -> handleTactical(orderIndex, press);
            case MOUNT -> handleMount(orderIndex, press);
            case ATTACK_MODE -> handleAttackMode(orderIndex, press);
            // Any other category is ignored.
            default -> {
            }
        }
    }

    /**
     * Dispatches a choice made in one of the sub‑menus (POSITION, FORMATION …).
     */
    public static void onSubmenuChoice(int menuIdx, int optionIdx) {
        // Sub-menu options arrive 0-based, so all menus but attack mode add one to match the
        // handlers' 1-based cases; e.g. menuIdx 0 with optionIdx 2 becomes handlePosition(3),
        // which runs charge. The menu order differs from the Category order in execute: 3 is mount
        // and 5 is tactical. An unknown menuIdx does nothing.
        boolean press = true;
        switch (menuIdx) {
            case 0 -> handlePosition(optionIdx + 1, press);
            case 1 -> handleFormation(optionIdx + 1, press);
            case 2 -> handleFire(optionIdx + 1, press);
            case 3 -> handleMount(optionIdx + 1, press);
            case 4 -> handleAttackMode(optionIdx, press);   // already 0‑based
            case 5 -> handleTactical(optionIdx + 1, press);
        }
    }

    private static boolean holdingKey1 = false;


    /* ──────────────────────────── POSITION menu ──────────────────────────── */

    private static void handlePosition(int idx, boolean press) {

        // Releases are ignored so an order fires once per press; indices outside 1 to 4 match no
        // case and do nothing.
        if (!press) return;

        switch (idx) {
            case 1 -> holdPosition();
            case 2 -> followMe();
            case 3 -> charge();
            case 4 -> hitAndRun();
        }
    }

    private static void holdPosition() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        // Soldiers of the selected type are looked up around this player with the argument 100; an
        // empty list ends the order before any preview or clearing happens.
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(50));
        // The clip runs from start to end against block collision shapes and ignores fluids.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss the far end point becomes the target, otherwise the hit location does, so the
        // target is never farther than end.
        Vec3 targetPos = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
        // The target is snapped to a BlockPos and turned back into a Vec3 by m_252807_ to serve as
        // the formation origin.
        BlockPos origin = BlockPos.m_274446_(targetPos);
        Vec3 forward = player.m_20154_().m_82541_();
        // perRow equals the soldier count, at least 1; e.g. six soldiers give perRow 6, passed
        // with 1, 1.5 and 1.5 as they stand.
        int perRow = Math.max(1, soldiers.size());
        Vec3 originVec3 = origin.m_252807_();
        Level level = player.m_9236_();
        if (level == null) return;
        List<Vec3> positionsVec3 = FormationManager.generateLineFormation(originVec3, forward, level, perRow, 1, 1.5, 1.5);
        // The preview stores the unsnapped target point, then preview mode is switched off.
        BoxAndArrowRenderer.setHoldTarget(targetPos, positionsVec3, forward, type);
        BoxAndArrowRenderer.setInPreview(false);

        // Даём приказ
        SoldierAccessor.clearHoldPosition(soldiers);
        // Each movement order clears hold, follow, charge, hit-and-run and mount actions before
        // setting its own; clearFollowAction takes the player and type instead of the soldier
        // list.
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);
        // Positions are assigned per player and type, together with forward.
        SoldierAccessor.setPositionsVec3(player, type, positionsVec3, forward);
    }


    private static void followMe() {
        System.out.println("[CombatTab] Follow Me");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);
        // Follow is not cleared first; ensureFollowAction receives a new FollowCommander built
        // from 0, the player and this soldier list.
        SoldierAccessor.ensureFollowAction(soldiers, new FollowCommander(0, player, soldiers));
    }

    private static void charge() {
        System.out.println("[CombatTab] Charge");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // forward is captured before the soldier lookup and passed unchanged to
        // ensureChargeAction.
        Vec3 forward = player.m_20154_().m_82541_();
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        // Unlike followMe, the order's own action is cleared before ensureChargeAction is called
        // with 0 and forward.
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);
        SoldierAccessor.ensureChargeAction(soldiers, 0, forward);
    }

    private static void hitAndRun() {
        System.out.println("[CombatTab] Hit and Run");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        // The cavalry check runs after the lookup but before the empty check, so a non-cavalry
        // selection always gets the chat message, even with no soldiers nearby. Only CAVALRY
        // passes, so ALL is refused as well.
        if (!type.equals(CombatMenuManager.UnitType.CAVALRY)) {
            player.m_213846_(Component.m_237113_("Select cavalry first!"));
            return;
        }
        if (soldiers.isEmpty()) return;
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);
        SoldierAccessor.ensureHitAndRunAction(soldiers, 0);
    }

    private static void sideBySideCharge() {
        System.out.println("[CombatTab] Side-by-Side Charge");
    }

    /**
     * Only clears orders and sets none, so the soldiers are left without a movement order.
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
        SoldierAccessor.clearMountActions(soldiers);
    }

    /* ──────────────────────────── FORMATION menu ──────────────────────────── */

    private static void handleFormation(int idx, boolean press) {
        if (!press) return;
        switch (idx) {
            case 1 -> applyFormation(FormationManager.FormationType.LINE);
            case 2 -> applyFormation(FormationManager.FormationType.SHIELD_WALL);
            case 3 -> applyFormation(FormationManager.FormationType.LOOSE);
        }
    }

    private static void applyFormation(FormationManager.FormationType formationType) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;
        Level level = player.m_9236_();
        if (level == null) return;

        // Центр позиции — средняя точка солдат, направление — куда смотрит игрок
        Vec3 origin = Vec3.f_82478_;
        // The origin starts at Vec3.f_82478_, sums each soldier's m_20182_, then is multiplied by
        // 1/size; e.g. three soldiers give a factor of 1/3. Size is at least 1 because of the
        // empty check above.
        for (CompanionPlayer c : soldiers) origin = origin.m_82549_(c.m_20182_());
        origin = origin.m_82490_(1.0 / soldiers.size());
        // Unlike holdPosition, the formation is placed from the soldiers' own positions rather
        // than an aimed point; only forward comes from the player.
        Vec3 forward = player.m_20154_().m_82541_();

        // Генерируем позиции
        int perRow = Math.max(1, soldiers.size());
        // An enum switch expression with no default: a new FormationType constant will not compile
        // here until it gets a case.
        List<Vec3> positions = switch (formationType) {
            case LINE -> FormationManager.generateLineFormation(origin, forward, level, perRow, 1, 1.5, 1.5);
            case SHIELD_WALL -> FormationManager.generateShieldWall(origin, forward, level, perRow, 1);
            case LOOSE -> FormationManager.generateLooseFormation(origin, forward, level, perRow, 1.5, 1.5);
        };

        // The preview target is the computed origin, since formations have no aimed point.
        BoxAndArrowRenderer.setHoldTarget(origin, positions, forward, type);
        BoxAndArrowRenderer.setInPreview(false);

        // Даём приказ
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);
        SoldierAccessor.setPositionsVec3(player, type, positions, forward);
    }

    /* ─────────────────────────────── FIRE menu ─────────────────────────────── */

    private static void handleFire(int idx, boolean press) {
        if (!press) return;

        switch (idx) {
            case 1 -> fireAtWill();
            case 2 -> holdFire();
            case 3 -> stayBehindShields();
            case 4 -> allowMelee();
        }
    }

    private static void fireAtWill() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        // The stream only logs each soldier's unit type; this runs before the empty check, so an
        // empty list just prints an empty result.
        soldiers.stream()
                .map(soldier -> {
                    Soldier s = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;
        // The fire settings call none of the clear methods, so movement orders stay as they are
        // and only the firing rule changes.
        SoldierAccessor.setFireAtWill(soldiers);
        System.out.println("[CombatTab] Fire At Will");
    }

    private static void holdFire() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier s = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.setHoldFire(soldiers);
        System.out.println("[CombatTab] Hold Fire");
    }

    private static void stayBehindShields() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier s = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;
        // The Stay Behind Shields option is carried out by setHoldFight.
        SoldierAccessor.setHoldFight(soldiers);
        System.out.println("[CombatTab] Stay Behind Shields");
    }

    private static void allowMelee() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        soldiers.stream()
                .map(soldier -> {
                    Soldier s = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.setAllowFight(soldiers);
        System.out.println("[CombatTab] Allow Melee");
    }

    /* ────────────────────────────── TACTICAL menu ─────────────────────────── */

    private static void handleTactical(int idx, boolean press) {
        if (!press) return;

        switch (idx) {
            case 1 -> releaseGoHome();
            case 2 -> manTheWalls();
            case 3 -> reinforceThatWall();
        }
    }

    private static void releaseGoHome() {
        System.out.println("[CombatTab] Release to go home");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);
        // After all other orders are cleared, releaseToGoHomeAction is the only new order applied.
        SoldierAccessor.releaseToGoHomeAction(soldiers);
    }

    private static void manTheWalls() {
        System.out.println("[CombatTab] manTheWalls");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.clearHoldPosition(soldiers);
        SoldierAccessor.clearFollowAction(player, type);
        SoldierAccessor.clearChargeAction(soldiers);
        SoldierAccessor.clearHitAndRunAction(soldiers);
        SoldierAccessor.clearMountActions(soldiers);

        // The WallMiniFlagRenderer preview is cleared before the town lookup, and no
        // BoxAndArrowRenderer preview is set for this order.
        WallMiniFlagRenderer.clearPreview();

        // Town data is read from the server level reached through ServerLifecycleHooks; when no
        // server runs in this process the result is null and the order ends, after the clears
        // above have already taken effect.
        ServerLevel serverLevel = ServerLifecycleHooks.getCurrentServer() == null ? null : ServerLifecycleHooks.getCurrentServer().m_129880_(player.m_9236_().m_46472_());
        if (serverLevel == null) return;
        // The town is looked up with player.m_20183_(); with no town there, nothing is assigned.
        Town town = TownData.get(serverLevel).getTownAt(player.m_20183_());
        if (town == null) return;

        // Распределение солдат по позициям

        int numSoldiers = soldiers.size();
        int numPositions = town.getWallGroups().size();
        // No wall groups means no positions; returning here also keeps the integer division and
        // modulo below from dividing by zero.
        if (numPositions == 0) return;

        int numSoldiersEach = numSoldiers / numPositions; // Количество солдат на каждую группу стен
        int leftOvers = numSoldiers % numPositions; // Остаток солдат, которые не могут быть распределены равномерно


        System.out.println("Soldiers: " + soldiers.size());
        System.out.println("Wall groups: " + town.getWallGroups().size());

        // Собираем очереди позиций для каждой группы
        List<Queue<BlockPos>> groupQueues = new ArrayList<>();
        for (WallGroup wallGroup : town.getWallGroups().values()) {
            Queue<BlockPos> queue = new ArrayDeque<>();
            for (WallPositionEntry entry : wallGroup.getEntries()) {
                queue.offer(entry.pos());
            }
            groupQueues.add(queue);
        }

        // --- Простая раздача всем стенам (все позиции из всех wallGroup) ---
// 1. Собираем все позиции всех wallGroup в один список
        List<BlockPos> allPositions = new ArrayList<>();
        // Every entry of every wall group is flattened into one list in the map's iteration order;
        // positions repeated across groups are kept.
        for (WallGroup wallGroup : town.getWallGroups().values()) {
            for (WallPositionEntry entry : wallGroup.getEntries()) {
                allPositions.add(entry.pos());
            }
        }
        // Groups can exist while holding no entries, so the flattened list is checked on its own.
        if (allPositions.isEmpty()) return;

// 2. Раздаём каждому солдату позицию по кругу
        List<Vec3> positions = new ArrayList<>(numSoldiers);
        // Positions are dealt round-robin: with 5 soldiers and 3 wall positions, entries become
        // positions 0, 1, 2, 0, 1. Spots repeat once soldiers outnumber positions, and some spots
        // go unused when positions outnumber soldiers.
        for (int i = 0; i < numSoldiers; i++) {
            BlockPos pos = allPositions.get(i % allPositions.size());
            // Vec3.m_82512_ turns each BlockPos into the Vec3 form that setPositionsVec3 takes.
            positions.add(Vec3.m_82512_(pos));
        }

        // Передаём команду
        SoldierAccessor.setPositionsVec3(player, type, positions, player.m_20154_().m_82541_());

    }

    private static void reinforceThatWall() {
        System.out.println("[CombatTab] reinforceThatWall");
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        player.m_213846_(Component.m_237113_("In development, not implemented yet!"));
    }

    /* ────────────────────────────── MOUNT menu ─────────────────────────────── */

    private static void handleMount(int idx, boolean press) {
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
                    Soldier s = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;
        // Mounting calls none of the clear methods, so any current movement order stays in place.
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
                    Soldier s = (Soldier) soldier.getJob();
                    return soldier.getUnitType();
                })
                .forEach(unitType -> System.out.println("Soldier unit type: " + unitType));
        System.out.println("Got soldiers by type: " + soldiers);
        if (soldiers.isEmpty()) return;
        SoldierAccessor.setDismountHorses(soldiers);
        System.out.println("[CombatTab] Dismount All");
    }

    /* ────────────────────────── ATTACK‑MODE selector ───────────────────────── */

    /**
     * Handles the choice of a new {@link CompanionAttackWhitelist.AttackMode}.
     * Applies it to all soldiers of the currently selected
     * {@link CombatMenuManager.UnitType} within range, clears their targets
     * and sends the new mode to the server.
     */
    private static void handleAttackMode(int idx, boolean press) {
        if (!press) return;
        // idx is bounded by m_14045_ to 0 and the last ordinal before indexing values(), so
        // reordering AttackMode constants changes which mode each menu option picks.
        int modeIdx = Mth.m_14045_(idx, 0, CompanionAttackWhitelist.AttackMode.values().length - 1);
        CompanionAttackWhitelist.AttackMode mode = CompanionAttackWhitelist.AttackMode.values()[modeIdx];
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        List<CompanionPlayer> pals = SoldierAccessor.getSoldiersByType(
                player, type, 100);
        // Each soldier is first updated locally: the mode is set, its attack targets are cleared
        // and m_6710_ is called with null.
        pals.forEach(cp -> {
            cp.setAttackMode(mode);
            cp.clearAttackTargets();
            cp.m_6710_(null);
            // The server gets one packet per soldier, carrying the m_19879_ id and the mode
            // ordinal, so both sides must share the same AttackMode order. With no soldiers found,
            // nothing is sent and only the log line prints.
            ModNetworking.CHANNEL.send(
                    PacketDistributor.SERVER.noArg(),
                    new PacketChangeAttackMode(cp.m_19879_(), mode.ordinal())
            );
        });
        System.out.println("[CombatTab] Switched Attack Mode to: " + mode);
    }
}
