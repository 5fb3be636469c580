/*
 * Handles server-side block events for multi-block gates kept in GateSavedData. It stops gate
 * blocks from being broken, turns left-clicks into damage, and turns right-clicks into repairs or
 * open/close toggles. It also drives the Gate Placer's multi-click setup: corner A is stored on
 * the placer stack, and the left-click that supplies corner B registers a pending closed GateData.
 * That gate's open states are then filled in either from a second corner pair (plain gates) or
 * from one right-click computed geometrically (portcullis, drawbridge). Health changes go to a
 * nearby GateTargetEntity and, through GateHitPacket, to clients within 64 blocks, while
 * shift-clicks and logout discard a player's pending gate.
 */
package com.ixmevex.ccm.gates;

import com.ixmevex.ccm.items.GatePlacerItem;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registers the static handlers on the Forge event bus; state is kept in GateSavedData, on the
 * placer ItemStack and in the static pendingCorners map rather than in instances.
 */
@Mod.EventBusSubscriber(
        modid = "crafty_companions_mod",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.DEDICATED_SERVER
)
public class GatePlacerEvents {

    /**
     * Keyed by player UUID and shared by the handlers. A present entry makes onRightClickBlock
     * treat a player holding the placer as mid-setup and skip the gate toggle. Entries are removed
     * on shift-left-click and whenever an open state is completed. Corner A itself lives on the
     * placer stack, not here.
     */
    public static final Map<UUID, BlockPos> pendingCorners = new HashMap<>();

    // ─────────────────────────────────────────────────────────────
    // BLOCK BREAK — protect gate blocks
    // ─────────────────────────────────────────────────────────────
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        GateSavedData data = GateSavedData.get(level);
        BlockPos pos = event.getPos();

        // Any position that getGateAt resolves to a gate cannot be broken, whatever the player or
        // tool; gates are removed through removeGate instead, for example when left-click damage
        // destroys one.
        GateData gate = data.getGateAt(pos);
        if (gate == null) return;

        event.setCanceled(true);
    }

    // ─────────────────────────────────────────────────────────────
    // RIGHT CLICK — open/close/heal gate + Gate Placer placement
    // Priority: HIGHEST so we intercept before all other mods
    // ─────────────────────────────────────────────────────────────
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        if (level.f_46443_) return;

        // ── Off-hand block protection ──────────────────────────────
        BlockPos clicked = event.getPos();
        // data and gate are looked up once for the clicked block and reused by the repair, toggle
        // and placer branches below.
        GateSavedData data = GateSavedData.get(level);
        GateData gate = data.getGateAt(clicked);
        ItemStack held = player.m_21206_();

        // Cancel when the off-hand holds a block that would be placed into a gate position
        BlockPos placedAt = clicked.m_121945_(Objects.requireNonNull(event.getFace())); // position next to the clicked face

        // Cancels whenever a gate occupies the block the item would land in and the first stack
        // read into held is any BlockItem, so blocks cannot be placed into gate space. This runs
        // before the hand filter below, so it applies to both hand events.
        boolean offhandWouldInteract =
                data.getGateAt(placedAt) != null // a gate occupies the position next to the clicked face
                        && (held.m_41720_() instanceof BlockItem
                        && !(held.m_41720_() instanceof GatePlacerItem)
                        || held.m_41720_() instanceof BlockItem);

        if (offhandWouldInteract) {
            event.setCanceled(true);
            return;
        }

        // Past this point each click is handled once, on the main-hand event only; held is re-read
        // from the second stack accessor for the repair check.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // ── Axe + log in inventory repairs the gate ────────────────
        held = player.m_21205_();

        // Repair needs a fully configured gate, an AxeItem in hand and at least one isLog stack
        // anywhere in the inventory. It costs one log and one point of axe durability and restores
        // 50 health through gate.heal.
        if (gate != null && gate.isFullyConfigured() && held.m_41720_() instanceof AxeItem && hasLog(player)) {
            // Consume one log
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                // Scans slots from index 0 and shrinks only the first matching stack by one;
                // hasLog has already confirmed that a match exists.
                ItemStack slot = player.m_150109_().m_8020_(i);
                if (isLog(slot)) { slot.m_41774_(1); break; }
            }
            // Damage the axe
            if (player instanceof ServerPlayer sp)
                held.m_41622_(1, sp, p -> p.m_21190_(InteractionHand.MAIN_HAND));
            // Heal
            gate.heal(50.0F);

            // Sync entity
            if (level instanceof ServerLevel sl) {
                // Searches a box around the clicked block grown by 5 on every side and updates
                // only the first GateTargetEntity found, so its shown health matches the gate.
                sl.m_45976_(GateTargetEntity.class,
                                new AABB(clicked).m_82400_(5.0))
                        .stream().findFirst()
                        .ifPresent(e -> e.syncHealth(gate.getHealth(), gate.getMaxHealth()));
            }

            // Sync all positions visually
            List<BlockPos> allPositions = new ArrayList<>();
            // Closed and open positions both go into the packet, so clients refresh the gate in
            // whichever state it is in.
            allPositions.addAll(gate.getClosedPositions());
            allPositions.addAll(gate.getOpenPositions());
            BlockPos centroid = gate.getCentroid();
            // Sent with destroyed=false to clients within 64 blocks of the centroid in this
            // dimension.
            if (level instanceof ServerLevel targetLevel)
                ModNetworking.CHANNEL.send(
                        PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                                centroid.m_123341_(), centroid.m_123342_(), centroid.m_123343_(),
                                64.0, targetLevel.m_46472_())),
                        new GateHitPacket(centroid, false, allPositions,
                                gate.getHealth(), gate.getMaxHealth()));

            level.m_5594_(null, clicked, SoundEvents.f_11688_, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Health is cast to int for display, which truncates; for example 37.9 shows as 37.
            player.m_213846_(Component.m_237113_("§aGate repaired! HP: " + (int)gate.getHealth() + " / " + (int)gate.getMaxHealth()));
            data.m_77762_();
            // Returning right after cancelling keeps the toggle branch below from also running on
            // this click.
            event.setCanceled(true);
            return;
        }

        // ── Town lord check for gate open/close ───────────────────
        ServerLevel serverLevel = (ServerLevel) level;
        // The town is looked up from a position taken from the player rather than from the clicked
        // block. A player inside a town they don't rule is stopped here, before both the toggle
        // and the placer setup, without cancelling the event; the repair branch above is not
        // subject to this check.
        Town town = TownData.get(serverLevel).getTownAt(player.m_20183_());
        if (town != null && !town.getLord().equals(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("Not the ruler of this town!")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // ── Gate open/close toggle ─────────────────────────────────
        // (only when placer is not in active setup)
        boolean isPlacing = player.m_21205_().m_41720_() instanceof GatePlacerItem
                && pendingCorners.containsKey(player.m_20148_());

        // The toggle is skipped only while the player holds the placer and also has a
        // pendingCorners entry, so holding the placer otherwise still opens or closes a configured
        // gate. Exceptions from toggle are reported in chat, and the click is still cancelled.
        if (!isPlacing && gate != null && gate.isFullyConfigured()) {
            try {
                gate.toggle(level);
                data.m_77762_();
            } catch (Exception ex) {
                player.m_213846_(Component.m_237113_("§c[Gate Error] " + ex.getMessage()));
                ex.printStackTrace();
            }
            event.setCanceled(true);
            return;
        }

        // ── Gate placer placement ──────────────────────────────────
        if (!(player.m_21205_().m_41720_() instanceof GatePlacerItem)) return;

        ItemStack placer = player.m_21205_();

        // The shift branch wipes the placer's stored state and deletes whatever gate the data
        // reports as pending for this player, but leaves the event uncancelled.
        if (player.m_6144_()) {
            GatePlacerItem.clearPlacementState(placer);
            GateData stale = data.getPendingGateForPlayer(player.m_20148_());
            if (stale != null) {
                data.removeGate(stale, level);
                player.m_213846_(Component.m_237113_("§cPlacement reset."));
            }
            return;
        }

        // A second right-click while corner A is stored is refused; corner B must come from a
        // left-click, which also clears corner A.
        if (GatePlacerItem.getCornerA(placer) != null) {
            player.m_213846_(Component.m_237113_("§eCorner A already set — left-click the second corner!"));
            event.setCanceled(true);
            return;
        }

        // selectingOpen is switched on after placeClosedGate succeeds, so the same right-click now
        // means "choose the open position" instead of "start a closed area".
        boolean selectingOpen = GatePlacerItem.isSelectingOpen(placer);

        if (selectingOpen) {
            // The pending gate's stored mode, not the placer's current mode, decides whether a
            // single click finishes setup.
            GateData pendingGate = data.getPendingGateForPlayer(player.m_20148_());

            // Portcullis and Drawbridge both take a single right-click for the open position
            if (pendingGate != null && (pendingGate.getMode() == GatePlacerItem.GateMode.PORTCULLIS
                    || pendingGate.getMode() == GatePlacerItem.GateMode.DRAWBRIDGE)) {
                // The stack's placement state is cleared only when the open state was actually
                // built. On failure, such as an obstructed target, it stays in open-selection mode
                // so the player can click again.
                if (finishVerticalPlacement(player, pendingGate, event.getPos(), event.getFace(), level, data)) GatePlacerItem.clearPlacementState(placer);
                event.setCanceled(true);
                return;
            }

            // Gate open state — first corner via right-click
            BlockPos resolved = resolveOpenCorner(event.getPos(), event.getFace(), level);
            // A plain gate needs two corners for its open area, just as for the closed area; this
            // corner is resolved to the block outside the clicked face.
            player.m_213846_(Component.m_237113_("§eOpen corner A: " + resolved.m_123344_()
                    + " — now left-click the other open corner"));
            GatePlacerItem.setCornerA(placer, resolved);

        } else {
            // Closed corners resolve towards a non-air block; see resolveClosedCorner.
            BlockPos resolved = resolveClosedCorner(event.getPos(), event.getFace(), level);
            player.m_213846_(Component.m_237113_("§aGate corner A: " + resolved.m_123344_()
                    + " — now left-click the other closed corner"));
            GatePlacerItem.setCornerA(placer, resolved);
        }

        // Cancelling keeps the placer click from going on to the normal interaction with the
        // clicked block.
        event.setCanceled(true);
    }

    // ─────────────────────────────────────────────────────────────
    // LEFT CLICK — damage gates; second corner for the Gate Placer
    // shift-left-click = reset
    // ─────────────────────────────────────────────────────────────
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        if (level.f_46443_) return;

        GateSavedData data = GateSavedData.get(level);

        // ── Shift-left-click anywhere = cancel pending gate ────────
        if (player.m_6144_()) {
            // Any shift-left-click, with or without the placer and on any block, clears this
            // player's pendingCorners entry and pending gate and returns before damage is
            // considered, so a sneaking player's left-click never damages a gate.
            pendingCorners.remove(player.m_20148_());
            if (player.m_21205_().m_41720_() instanceof GatePlacerItem) GatePlacerItem.clearPlacementState(player.m_21205_());
            GateData stale = data.getPendingGateForPlayer(player.m_20148_());
            if (stale != null) {
                data.removeGate(stale, level);
                player.m_213846_(Component.m_237113_("§cPlacement reset"));
            }
            return;
        }

        // ── Left-click on gate block = deal damage ──
        GateData gate = data.getGateAt(event.getPos());
        // The click is cancelled whenever it hits a gate block. If the placer is in hand,
        // execution falls through to corner handling, so a gate block can serve as corner B.
        if (gate != null) {
            event.setCanceled(true);

            // Damage only if not holding placer
            if (!(player.m_21205_().m_41720_() instanceof GatePlacerItem)) {
                // Damage depends on the main-hand item (see getDamageForPlayer); damage() reports
                // whether this hit brought the gate down.
                float damage = getDamageForPlayer(player);
                boolean destroyed = gate.damage(damage, level);

                BlockPos centroid = gate.getCentroid();
                // Unlike the repair path, this GateTargetEntity search box is grown by only 1
                // block, and around the centroid rather than the clicked block.
                level.m_45976_(GateTargetEntity.class,
                                new AABB(centroid).m_82400_(1.0))
                        .stream().findFirst()
                        .ifPresent(e -> e.syncHealth(gate.getHealth(), gate.getMaxHealth()));

                // Non-lethal: force-resend affected positions to fix break animation
                if (!destroyed && player instanceof ServerPlayer sp) {
                    ServerLevel sl = (ServerLevel) level;
                    List<BlockPos> allPositions = new ArrayList<>();
                    allPositions.addAll(gate.getClosedPositions());
                    allPositions.addAll(gate.getOpenPositions());
                    for (BlockPos p : allPositions) {
                        // Every gate position is sent to this player alone as the default state of
                        // Blocks.f_50214_, whatever the server holds; the task scheduled below
                        // sends the real states back.
                        sp.f_8906_.m_9829_(
                                new ClientboundBlockUpdatePacket(p, Blocks.f_50214_.m_49966_()));
                    }
                    // Restore correct block states 3 ticks later
                    sl.m_7654_().m_6937_(new TickTask(
                            sl.m_7654_().m_129921_() + 3, () -> {
                        // States are read when the task runs, so if the gate has toggled or
                        // changed by then the player still receives the current blocks.
                        for (BlockPos p : allPositions) {
                            sp.f_8906_.m_9829_(
                                    new ClientboundBlockUpdatePacket(p, sl.m_8055_(p)));
                        }
                    }));
                    // Nearby clients within 64 blocks of the centroid receive the new health with
                    // destroyed=false; in this branch the packet goes out only when the attacker
                    // is a ServerPlayer.
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                                    centroid.m_123341_(), centroid.m_123342_(), centroid.m_123343_(),
                                    64.0, level.m_46472_())),
                            new GateHitPacket(centroid, false, allPositions,
                                    gate.getHealth(), gate.getMaxHealth()));
                }

                // The gate is removed first, but its position sets and final health are still read
                // from the same GateData object to build the packet with destroyed=true.
                if (destroyed) {
                    data.removeGate(gate, level);
                    List<BlockPos> allPositions = new ArrayList<>();
                    allPositions.addAll(gate.getClosedPositions());
                    allPositions.addAll(gate.getOpenPositions());
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                                    centroid.m_123341_(), centroid.m_123342_(), centroid.m_123343_(),
                                    64.0, level.m_46472_())),
                            new GateHitPacket(centroid, true, allPositions,
                                    gate.getHealth(), gate.getMaxHealth()));
                }
                data.m_77762_();
                // Returns without reaching the placer logic, so a hit on a gate without the placer
                // never starts or finishes a placement.
                return;
            }
        }

        // ── Only handle gate placer below this line ─────
        if (!(player.m_21205_().m_41720_() instanceof GatePlacerItem)) return;

        ItemStack placer = player.m_21205_();

        if (player.m_6144_()) {
            GatePlacerItem.clearPlacementState(placer);
            GateData stale = data.getPendingGateForPlayer(player.m_20148_());
            if (stale != null) {
                data.removeGate(stale, level);
                player.m_213846_(Component.m_237113_("§cPlacement reset."));
            }
            event.setCanceled(true);
            return;
        }

        // Corner A comes from the placer stack; a left-click with no stored corner A is rejected
        // without changing any state.
        BlockPos cornerA = GatePlacerItem.getCornerA(placer);
        if (cornerA == null) {
            player.m_213846_(Component.m_237113_("§cRight-click a corner first!"));
            event.setCanceled(true);
            return;
        }

        // Corner A is cleared before validation, so if placeClosedGate or finishOpenPlacement
        // rejects the area the player must start over with a right-click for corner A.
        GatePlacerItem.clearCornerA(placer);

        boolean selectingOpen = GatePlacerItem.isSelectingOpen(placer);
        GateData pendingGate = data.getPendingGateForPlayer(player.m_20148_());

        // The open-area branch needs open-selection mode plus a pending gate that still lacks open
        // states. In every other case, including open-selection mode with no pending gate left,
        // the two corners are treated as a new closed area.
        if (selectingOpen && pendingGate != null && !pendingGate.isFullyConfigured()) {
            BlockPos cornerB = resolveOpenCorner(event.getPos(), event.getFace(), level);
            if (finishOpenPlacement(player, pendingGate, cornerA, cornerB, level, data)) GatePlacerItem.clearPlacementState(placer);
        } else {
            BlockPos cornerB = resolveClosedCorner(event.getPos(), event.getFace(), level);
            // On success the stack switches to open-selection mode, so the next right-click picks
            // the open position.
            if (placeClosedGate(player, cornerA, cornerB, level, data)) GatePlacerItem.setSelectingOpen(placer, true);
        }

        event.setCanceled(true);
    }

    // ─────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────


    private static float getDamageForPlayer(Player player) {
        // Checks run in order: SwordItem gives 8, AxeItem 10, PickaxeItem 5, an empty stack 3, and
        // any other item 4.
        ItemStack held = player.m_21205_();
        if (held.m_41720_() instanceof SwordItem)   return 8.0F;
        if (held.m_41720_() instanceof AxeItem)     return 10.0F;
        if (held.m_41720_() instanceof PickaxeItem) return 5.0F;
        if (held.m_41619_())                        return 3.0F;
        return 4.0F;
    }


    /**
     * Validates the corner pair for the placer's mode, snapshots the current blocks in the box and
     * registers them as a new GateData owned by the player; returns true only when the gate was
     * added. Plain gates and portcullises must be one block thick: a(0,64,0) and b(9,66,0) give dx
     * 9 and dz 0, so alongX, 10 wide and 3 tall. Drawbridges must instead have dy 0 and span at
     * most 10x10. Every mode caps the height at 10 (dy up to 9).
     */
    private static boolean placeClosedGate(Player player, BlockPos a, BlockPos b,
                                           Level level, GateSavedData data) {
        int dx = Math.abs(b.m_123341_() - a.m_123341_());
        int dy = Math.abs(b.m_123342_() - a.m_123342_());
        int dz = Math.abs(b.m_123343_() - a.m_123343_());

        // These values are computed before the switch because facing below uses them for every
        // mode, including drawbridges, whose case doesn't recompute them; a 3x3 deck, for example,
        // has both false and so faces EAST.
        boolean alongX = dz == 0 && dx <= 9;
        boolean alongZ = dx == 0 && dz <= 9;

        GatePlacerItem.GateMode mode = GatePlacerItem.getMode(player.m_21205_());

        switch (mode) {
            case GATE -> {
                alongX = dz == 0 && dx <= 9;
                alongZ = dx == 0 && dz <= 9;
                if (!alongX && !alongZ) {
                    player.m_213846_(Component.m_237113_(
                            "§c[Gate] Must be a flat wall, max 10 wide!"));
                    return false;
                }
            }
            case DRAWBRIDGE -> {
                // A drawbridge deck is horizontal, so any Y difference is rejected before the
                // 10x10 limit is checked.
                if (dy != 0) { player.m_213846_(Component.m_237113_("§c[Drawbridge] Must be flat (no Y change)!")); return false; }
                if (dx > 9 || dz > 9) { player.m_213846_(Component.m_237113_("§c[Drawbridge] Max 10x10!")); return false; }
            }
            case PORTCULLIS -> {
                alongX = dz == 0 && dx <= 9;
                alongZ = dx == 0 && dz <= 9;
                if (!alongX && !alongZ) {
                    player.m_213846_(Component.m_237113_(
                            "§c[Portcullis] Must be a flat wall, max 10 wide!"));
                    return false;
                }
            }
        }

        if (dy > 9) { player.m_213846_(Component.m_237113_("§cMax height is 10 blocks!")); return false; }

        // Build position list directly from a→b — no probing
        List<BlockPos> posList = buildPosList(a, b);

        // Reject the entire placement if a single block in the area is air
        for (BlockPos pos : posList) {
            // One air block anywhere in the box rejects the whole area and is named in the
            // message; nothing is stored until every position passes.
            if (level.m_8055_(pos).m_60795_()) {
                player.m_213846_(Component.m_237113_("§cAll blocks in the gate area must be solid, not air! (" + pos.m_123344_() + ")"));
                return false;
            }
        }

        // Gate faces NORTH when it runs along X, otherwise EAST
        Direction facing = alongX ? Direction.NORTH : Direction.EAST;

        // LinkedHashMap keeps buildPosList's x-then-y-then-z order, so GateData receives the
        // states in a stable order.
        Map<BlockPos, BlockState> snapshot = new LinkedHashMap<>();
        for (BlockPos pos : posList) {
            snapshot.put(pos, level.m_8055_(pos));
        }

        // The new gate has no open states yet; finishOpenPlacement or the vertical finishers add
        // them later.
        GateData gate = new GateData(snapshot, facing);
        gate.setOwnerUUID(player.m_20148_());
        gate.setMode(mode);
        data.addGate(gate);
        data.m_77762_();

        // The hint names the follow-up click the mode expects: one right-click for a drawbridge or
        // portcullis, two corners for a plain gate.
        String hint = switch (mode) {
            case DRAWBRIDGE -> "§aDeck locked in! Now §eright-click§a where it should stand upright when raised.";
            case PORTCULLIS -> "§aClosed shape locked in! Now §eright-click§a directly above it — where it should rise up to.";
            default         -> "§aGate closed area locked in! Now §eright-click§a the first corner of where it opens to.";
        };
        player.m_213846_(Component.m_237113_(hint));
        return true;
    }

    /**
     * Completes a plain gate from the open-area corners. Checks run in order, each returning false
     * with a chat message: every open block must be air, none may be a closed position, at least
     * one must touch a closed block face to face, and the box must match the closed size. Only
     * after all of them pass are the open states stored and the player's pendingCorners entry
     * removed.
     */
    private static boolean finishOpenPlacement(Player player, GateData gate,
                                               BlockPos a, BlockPos b,
                                               Level level, GateSavedData data) {
        // Build open position list directly from a→b
        List<BlockPos> openPosList = buildPosList(a, b);

        // Validate open area is all air
        for (BlockPos pos : openPosList) {
            if (!level.m_8055_(pos).m_60795_()) {
                player.m_213846_(Component.m_237113_("§cOpen area must be air blocks! (" + pos.m_123344_() + " is not air)"));
                return false;
            }
        }

        // Check open area doesn't overlap with the closed gate blocks
        for (BlockPos op : openPosList) {
            if (gate.getClosedPositions().contains(op)) {
                player.m_213846_(Component.m_237113_("§cOpen area overlaps with the closed gate!"));
                return false;
            }
        }
        // Adjacency uses the six face neighbours only; diagonal contact does not count.
        if (!isAdjacentTo(openPosList, new ArrayList<>(gate.getClosedPositions()))) {
            System.out.println("gate closed positions: " + gate.getClosedPositions());
            player.m_213846_(Component.m_237113_("§cOpen area must be physically connected to the closed gate!"));
            return false;
        }

        // Validate size matches closed gate
        int closedWidth  = getWidth(new ArrayList<>(gate.getClosedPositions()));
        int closedHeight = getHeight(new ArrayList<>(gate.getClosedPositions()));
        int dx = Math.abs(b.m_123341_() - a.m_123341_());
        int dy = Math.abs(b.m_123342_() - a.m_123342_());
        int dz = Math.abs(b.m_123343_() - a.m_123343_());
        // Width is compared as dx + dz + 1 because a valid open wall is thin along one axis. For
        // example, a closed wall 4 wide and 3 tall accepts open corners (0,64,1) and (0,66,4): dx
        // 0 plus dz 3 plus 1 gives 4, and dy 2 plus 1 gives 3.
        if (dx + dz + 1 != closedWidth || dy + 1 != closedHeight) {
            player.m_213846_(Component.m_237113_("§cOpen area must be the same size as the closed gate ("
                    + closedWidth + " wide, " + closedHeight + " tall)!"));
            return false;
        }

        // Open states reuse the closed block states, paired by sorted position (see
        // buildOpenSnapshot), so the opened gate is built from the same blocks.
        Map<BlockPos, BlockState> openSnapshot = buildOpenSnapshot(openPosList, gate);
        gate.setOpenStates(openSnapshot);
        pendingCorners.remove(player.m_20148_());
        data.m_77762_();
        player.m_213846_(Component.m_237113_("§aGate fully configured! Right-click any gate block to open/close."));
        return true;
    }

    /**
     * Sorts closed and open positions by y, then x, then z, and gives each open position the state
     * of the closed position at the same index. For example, closed (0,64,0),(1,64,0) and open
     * (2,64,1),(2,64,2) map (2,64,1) to the state at (0,64,0) and (2,64,2) to the state at
     * (1,64,0). When the sizes differ, the extra positions on the longer side are dropped.
     */
    private static Map<BlockPos, BlockState> buildOpenSnapshot(List<BlockPos> openPosList, GateData gate) {
        List<BlockPos> closedSorted = new ArrayList<>(gate.getClosedPositions());
        closedSorted.sort(Comparator
                .comparingInt((BlockPos pos) -> pos.m_123342_())
                .thenComparingInt(pos -> pos.m_123341_())
                .thenComparingInt(pos -> pos.m_123343_()));

        List<BlockPos> openSorted = new ArrayList<>(openPosList);
        openSorted.sort(Comparator
                .comparingInt((BlockPos pos) -> pos.m_123342_())
                .thenComparingInt(pos -> pos.m_123341_())
                .thenComparingInt(pos -> pos.m_123343_()));

        Map<BlockPos, BlockState> closedStatesMap = new LinkedHashMap<>();
        // Closed states are copied into a local map first so the loop can look them up by the
        // sorted positions.
        gate.getClosedPositions().forEach(p -> closedStatesMap.put(p, gate.getClosedState(p)));

        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        for (int i = 0; i < Math.min(closedSorted.size(), openSorted.size()); i++) {
            BlockState state = closedStatesMap.get(closedSorted.get(i));
            result.put(openSorted.get(i), state);
        }
        return result;
    }

    /**
     * Closed gate corner: the clicked block if solid, otherwise the block above it if that one is solid
     */
    private static BlockPos resolveClosedCorner(BlockPos clicked, Direction face, Level level) {
        // Clicked on solid — use as-is
        if (!level.m_8055_(clicked).m_60795_()) return clicked;
        // Clicking an air position whose upper neighbour is non-air returns that neighbour. If
        // both are air the clicked position is returned unchanged, and the air check in
        // placeClosedGate then rejects it.
        BlockPos above = clicked.m_7494_();
        // Clicked on air — use the block above if it's solid
        if (!level.m_8055_(above).m_60795_()) return above;
        return clicked;
    }

    /**
     * Clicking a non-air block steps one block out through the clicked face; for example, the top
     * face of (0,64,0) gives (0,65,0). The result is not checked for air here, because
     * finishOpenPlacement does that.
     */
    private static BlockPos resolveOpenCorner(BlockPos clicked, Direction face, Level level) {
        // Open area is air — always place outside the clicked face
        if (!level.m_8055_(clicked).m_60795_()) {
            BlockPos candidate = clicked.m_121945_(face);
            return candidate;
        }
        // Right-clicked on air, use as-is
        return clicked;
    }

    /**
     * Looks up the gate the saved data reports as pending for the player's UUID; may return null.
     */
    @Nullable
    private static GateData getPlayerPendingGate(Player player, GateSavedData data) {
        return data.getPendingGateForPlayer(player.m_20148_());
    }

    // ─────────────────────────────────────────────────────────────
    // BLOCK LISTS FROM CORNERS
    // ─────────────────────────────────────────────────────────────

    static List<BlockPos> buildPosList(BlockPos a, BlockPos b) {
        // Lists every position in the inclusive box spanned by the two corners, in either corner
        // order, with x outermost, then y, then z. For example, (2,64,0) and (0,65,0) give 3 x 2 x
        // 1 = 6 positions, starting at (0,64,0).
        List<BlockPos> list = new ArrayList<>();
        int minX = Math.min(a.m_123341_(), b.m_123341_());
        int maxX = Math.max(a.m_123341_(), b.m_123341_());
        int minY = Math.min(a.m_123342_(), b.m_123342_());
        int maxY = Math.max(a.m_123342_(), b.m_123342_());
        int minZ = Math.min(a.m_123343_(), b.m_123343_());
        int maxZ = Math.max(a.m_123343_(), b.m_123343_());
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    list.add(new BlockPos(x, y, z));
        return list;
    }

    /**
     * Returns true at the first open position that has a closed position among its six face
     * neighbours, and false for an empty open list. Every neighbour checked is printed to standard
     * output.
     */
    private static boolean isAdjacentTo(List<BlockPos> openPos, List<BlockPos> closedPos) {
        System.out.println("=== Adjacency Check ===");
        System.out.println("Open positions: " + openPos.size());
        System.out.println("Closed positions: " + closedPos.size());

        for (BlockPos o : openPos) {
            System.out.println("Checking open: " + o);

            for (Direction dir : Direction.values()) {
                BlockPos neighbor = o.m_121945_(dir);

                System.out.println("  " + dir + " -> " + neighbor);

                if (closedPos.contains(neighbor)) {
                    System.out.println("  FOUND adjacent closed block: " + neighbor);
                    return true;
                }
            }
        }

        System.out.println("No adjacent blocks found.");
        return false;
    }

    /**
     * Returns the larger of the X and Z extents plus one; for example, x 3..6 at a single z gives
     * 4. A box spanning both axes reports only the wider extent, and an empty list yields 1.
     */
    private static int getWidth(List<BlockPos> positions) {
        int minX = positions.stream().mapToInt(Vec3i::m_123341_).min().orElse(0);
        int maxX = positions.stream().mapToInt(Vec3i::m_123341_).max().orElse(0);
        int minZ = positions.stream().mapToInt(Vec3i::m_123343_).min().orElse(0);
        int maxZ = positions.stream().mapToInt(Vec3i::m_123343_).max().orElse(0);
        return Math.max(maxX - minX, maxZ - minZ) + 1;
    }

    /**
     * Inclusive Y extent, so y 64..66 gives 3; an empty list yields 1.
     */
    private static int getHeight(List<BlockPos> positions) {
        int minY = positions.stream().mapToInt(Vec3i::m_123342_).min().orElse(0);
        int maxY = positions.stream().mapToInt(Vec3i::m_123342_).max().orElse(0);
        return maxY - minY + 1;
    }

    // ─────────────────────────────────────────────────────────────
    // HEALING ITEMS
    // ─────────────────────────────────────────────────────────────
    private static boolean isHealingItem(ItemStack stack) {
        // Accepts only stacks of two specific item types that carry one of two specific potions;
        // an empty stack is rejected up front.
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        if (item != Items.f_42589_ && item != Items.f_42736_) return false;
        return PotionUtils.m_43579_(stack) == Potions.f_43623_
                || PotionUtils.m_43579_(stack) == Potions.f_43581_;
    }

    /**
     * Any stack not carrying Potions.f_43581_ gets 10, so the result only means something for
     * stacks that isHealingItem accepts.
     */
    private static float getHealAmount(ItemStack stack) {
        // 20 HP for one potion type, 10 HP for the other
        return PotionUtils.m_43579_(stack) == Potions.f_43581_ ? 20.0F : 10.0F;
    }

    /**
     * Queues a task on the server that resends the current state of every closed and open position
     * to one player; the HashSet drops positions that appear in both sets.
     */
    private static void resendGateBlocksNextTick(ServerPlayer sp,
                                                 GateData gate, ServerLevel level) {
        // Resend all gate block states to the player on the server thread
        level.m_7654_().execute(() -> {
            // The null check runs inside the task, so the task itself does nothing when given a
            // null gate.
            if (gate == null) return;
            Set<BlockPos> all = new HashSet<>();
            all.addAll(gate.getClosedPositions());
            all.addAll(gate.getOpenPositions());
            for (BlockPos p : all) {
                sp.f_8906_.m_9829_(
                        new ClientboundBlockUpdatePacket(p, level.m_8055_(p)));
            }
        });
    }

    // ─────────────────────────────────────────────────────────────
    // PLAYER DISCONNECT — clean up any pending gate
    // ─────────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the departing player's pending gate from the saved data of the level they are in
        // at logout. Placement state on the placer stack and any pendingCorners entry are left
        // untouched.
        UUID uuid = event.getEntity().m_20148_();
        if (!(event.getEntity().m_9236_() instanceof ServerLevel sl)) return;
        GateSavedData data = GateSavedData.get(sl);
        GateData stale = data.getPendingGateForPlayer(uuid);
        if (stale != null) {
            data.removeGate(stale, sl);
        }
    }

    /**
     * Scans every inventory slot and stops at the first stack that isLog accepts.
     */
    private static boolean hasLog(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (isLog(player.m_150109_().m_8020_(i))) return true;
        }
        return false;
    }

    /**
     * Membership in the ItemTags.f_13182_ tag decides what counts as a log for repair.
     */
    private static boolean isLog(ItemStack stack) {
        return stack.m_204117_(ItemTags.f_13182_);
    }

    // Maps closed positions to open positions purely by height offset
    @Nullable
    private static Map<BlockPos, BlockState> buildPortcullisSnapshot(Player player, List<BlockPos> openPosList, GateData gate) {
        // Requires the open positions to equal the closed set shifted up by the closed height. For
        // example, closed y 64..66 gives height 3, so (5,64,2) must reappear as (5,67,2). Any
        // missing or extra open position makes it return null after a chat message.
        Set<BlockPos> closedPositions = gate.getClosedPositions();
        int minY = closedPositions.stream().mapToInt(Vec3i::m_123342_).min().orElse(0);
        int maxY = closedPositions.stream().mapToInt(Vec3i::m_123342_).max().orElse(0);
        int height = maxY - minY + 1;

        // Expected open positions = whole column set, lifted straight up `height` blocks
        Map<BlockPos, BlockPos> closedToOpen = new LinkedHashMap<>();
        Set<BlockPos> expectedOpen = new HashSet<>();
        for (BlockPos c : closedPositions) {
            BlockPos target = c.m_6630_(height);
            closedToOpen.put(c, target);
            expectedOpen.add(target);
        }

        if (!expectedOpen.equals(new HashSet<>(openPosList))) {
            player.m_213846_(Component.m_237113_("§cPortcullis open area must be the exact same footprint, shifted straight up by " + height + " blocks!"));
            return null;
        }

        // Each open position takes the state of the closed block it was lifted from.
        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        for (var e : closedToOpen.entrySet()) {
            result.put(e.getValue(), gate.getClosedState(e.getKey()));
        }
        return result;
    }

    // Rotates the closed flat slab 90° about the hinge edge
    @Nullable
    private static Map<BlockPos, BlockState> buildDrawbridgeSnapshot(Player player, List<BlockPos> openPosList, GateData gate) {
        // Checks a drawbridge open area against the flat deck and, if it matches, maps each deck
        // block to its raised position. Returns null with a chat message when the area is not a
        // one-block-thick vertical wall, its block count differs, no deck block lies on the hinge
        // coordinate, or the positions don't match the computed rotation.
        Set<BlockPos> closedPositions = gate.getClosedPositions();

        // Open area must be a perfectly vertical wall — thin on one horizontal axis only
        int openMinX = openPosList.stream().mapToInt(Vec3i::m_123341_).min().orElse(0);
        int openMaxX = openPosList.stream().mapToInt(Vec3i::m_123341_).max().orElse(0);
        int openMinZ = openPosList.stream().mapToInt(Vec3i::m_123343_).min().orElse(0);
        int openMaxZ = openPosList.stream().mapToInt(Vec3i::m_123343_).max().orElse(0);
        boolean flatX = openMaxX == openMinX;
        boolean flatZ = openMaxZ == openMinZ;
        if (flatX == flatZ) { // both flat = 1 block, neither = not a wall yet
            player.m_213846_(Component.m_237113_("§cDrawbridge open area must be a flat vertical wall (constant on one horizontal axis)!"));
            return null;
        }

        // Checked after the wall shape, so the count message only appears for a well-formed wall.
        if (openPosList.size() != closedPositions.size()) {
            player.m_213846_(Component.m_237113_("§cDrawbridge open area must have the same number of blocks as the closed deck!"));
            return null;
        }

        // The hinge is the open wall's flat coordinate; at least one closed position must lie on it.
        boolean liftIsX = flatX; // lift along X (wall spans Z) if flatX, else lift along Z
        // The hinge is the wall's constant coordinate; for example, a wall at x = 10 spanning Z
        // gives liftIsX with hingeCoord 10.
        int hingeCoord = liftIsX ? openMinX : openMinZ;
        boolean hingeRowExists = closedPositions.stream().anyMatch(p ->
                (liftIsX ? p.m_123341_() : p.m_123343_()) == hingeCoord);
        if (!hingeRowExists) {
            player.m_213846_(Component.m_237113_("§cThe open wall must line up directly above one edge of the closed deck (the hinge)!"));
            return null;
        }

        // All deck blocks share the same Y (flat)
        int closedY = closedPositions.iterator().next().m_123342_();

        // Each block keeps its perpendicular coordinate, lifts along the other axis.
        // Blocks on the hinge go one above the deck; blocks further out stack higher.
        Map<BlockPos, BlockPos> closedToOpen = new LinkedHashMap<>();
        Set<BlockPos> expectedOpen = new HashSet<>();
        for (BlockPos c : closedPositions) {
            int liftCoord = liftIsX ? c.m_123341_() : c.m_123343_();
            // Example: with the deck at y 64 and the hinge at x 10, block (13,64,5) is 3 from the
            // hinge and goes to (10,68,5), while the hinge-row block (10,64,5) goes to (10,65,5).
            int distance = Math.abs(liftCoord - hingeCoord);
            int newY = closedY + 1 + distance;
            BlockPos target = liftIsX
                    ? new BlockPos(hingeCoord, newY, c.m_123343_())
                    : new BlockPos(c.m_123341_(), newY, hingeCoord);
            closedToOpen.put(c, target);
            expectedOpen.add(target);
        }

        // Comparing as sets ignores order, but every target must still land on a distinct open
        // position and cover the whole open list.
        if (!expectedOpen.equals(new HashSet<>(openPosList))) {
            player.m_213846_(Component.m_237113_("§cDrawbridge open area doesn't line up with the deck — it must rise straight up from the hinge edge!"));
            return null;
        }

        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        for (var e : closedToOpen.entrySet()) {
            result.put(e.getValue(), gate.getClosedState(e.getKey()));
        }
        return result;
    }

    // Portcullis/Drawbridge: one right-click fully configures the open state.
    // Portcullis: the closed shape is lifted straight up by its own height.
    // Drawbridge: snapshot = closed deck rotated 90° about the clicked hinge edge.
    private static boolean finishVerticalPlacement(Player player, GateData gate,
                                                   BlockPos clicked, Direction face, Level level, GateSavedData data) {
        // Dispatches on mode: anything other than PORTCULLIS is treated as a drawbridge, and the
        // caller in onRightClickBlock passes only those two modes.
        if (gate.getMode() == GatePlacerItem.GateMode.PORTCULLIS) {
            return finishPortcullisAuto(player, gate, level, data);
        } else {
            return finishDrawbridgeAuto(player, gate, clicked, face, level, data);
        }
    }

    // Lift the whole closed shape straight up by its height.
    private static boolean finishPortcullisAuto(Player player, GateData gate, Level level, GateSavedData data) {
        // Needs no clicked position, because each closed block moves up by the closed height; a
        // 3-tall portcullis at y 64..66 opens into y 67..69. The first non-air target aborts
        // before setOpenStates, so a failed attempt leaves the gate unchanged.
        Set<BlockPos> closedPositions = gate.getClosedPositions();
        int minY = closedPositions.stream().mapToInt(Vec3i::m_123342_).min().orElse(0);
        int maxY = closedPositions.stream().mapToInt(Vec3i::m_123342_).max().orElse(0);
        int height = maxY - minY + 1;

        Map<BlockPos, BlockState> openSnapshot = new LinkedHashMap<>();
        for (BlockPos c : closedPositions) {
            BlockPos target = c.m_6630_(height);
            if (!level.m_8055_(target).m_60795_()) {
                player.m_213846_(Component.m_237113_("§cCan't raise the portcullis — " + target.m_123344_() + " is obstructed!"));
                return false;
            }
            openSnapshot.put(target, gate.getClosedState(c));
        }

        // Completion mirrors finishOpenPlacement: open states are set and the pendingCorners entry
        // is dropped, then the caller clears the stack's placement state.
        gate.setOpenStates(openSnapshot);
        pendingCorners.remove(player.m_20148_());
        data.m_77762_();
        player.m_213846_(Component.m_237113_("§aPortcullis configured! Right-click any block to raise/lower it."));
        return true;
    }

    // Swing the deck 90° vertical along the axis chosen by the face you right-clicked.
    private static boolean finishDrawbridgeAuto(Player player, GateData gate,
                                                BlockPos clicked, Direction face, Level level, GateSavedData data) {
        // A null face is refused before any geometry is computed. Faces other than EAST and WEST,
        // including UP and DOWN, make Z the lift axis.
        if (face == null) {
            player.m_213846_(Component.m_237113_("§cRight-click the outer edge of the deck (from the side, not top/bottom) to set the hinge!"));
            return false;
        }

        Set<BlockPos> closedPositions = gate.getClosedPositions();
        int minX = closedPositions.stream().mapToInt(Vec3i::m_123341_).min().orElse(0);
        int maxX = closedPositions.stream().mapToInt(Vec3i::m_123341_).max().orElse(0);
        int minZ = closedPositions.stream().mapToInt(Vec3i::m_123343_).min().orElse(0);
        int maxZ = closedPositions.stream().mapToInt(Vec3i::m_123343_).max().orElse(0);

        // Face axis determines lift axis. E/W face = deck raised along X, hinge is a line of constant X.
        // N/S face = deck raised along Z.
        boolean liftIsX = face == Direction.EAST || face == Direction.WEST;
        // The hinge is whichever deck edge on the lift axis lies nearer the clicked coordinate,
        // with ties going to the minimum; a deck spanning x 0..4 clicked at x 5 on an east face
        // gives hinge x 4.
        int hingeCoord = liftIsX
                ? (Math.abs(clicked.m_123341_() - minX) <= Math.abs(clicked.m_123341_() - maxX) ? minX : maxX)
                : (Math.abs(clicked.m_123343_() - minZ) <= Math.abs(clicked.m_123343_() - maxZ) ? minZ : maxZ);

        // Taking Y from any one block relies on placeClosedGate having rejected drawbridge decks
        // with a Y change.
        int closedY = closedPositions.iterator().next().m_123342_();

        Map<BlockPos, BlockState> openSnapshot = new LinkedHashMap<>();
        for (BlockPos c : closedPositions) {
            int liftCoord = liftIsX ? c.m_123341_() : c.m_123343_();
            int distance = Math.abs(liftCoord - hingeCoord);
            // Same rotation as in buildDrawbridgeSnapshot: with the hinge at x 4 and the deck at y
            // 64, block (0,64,2) is 4 away and lands at (4,69,2).
            int newY = closedY + 1 + distance;
            BlockPos target = liftIsX
                    ? new BlockPos(hingeCoord, newY, c.m_123343_())
                    : new BlockPos(c.m_123341_(), newY, hingeCoord);
            // Any non-air target aborts before setOpenStates, leaving the gate without open states
            // so the player can clear the space and right-click again.
            if (!level.m_8055_(target).m_60795_()) {
                player.m_213846_(Component.m_237113_("§cCan't raise the drawbridge — " + target.m_123344_() + " is obstructed!"));
                return false;
            }
            openSnapshot.put(target, gate.getClosedState(c));
        }

        gate.setOpenStates(openSnapshot);
        pendingCorners.remove(player.m_20148_());
        data.m_77762_();
        player.m_213846_(Component.m_237113_("§aDrawbridge configured! Right-click any block to raise/lower it."));
        return true;
    }

}
