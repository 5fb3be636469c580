/*
 * Runs a client-side combat order menu that takes over the number hotbar keys. At the end of each
 * client tick, onTick reads the mappings created by KeyRegistrar. The toggle key swaps between the
 * vanilla hotbar bindings and the menu. In the main menu a hotbar key opens a submenu. In a
 * submenu a hotbar key is remembered and closes the menu; while it is held a placement preview is
 * shown, and on release the order fires with its voice line. All state sits in static fields,
 * exposed through isInCombatMenu, isSubmenuActive and getSubmenuIndex, and KeyRegistrar's key
 * callback reads isInCombatMenu.
 */
package com.ixmevex.ccm.combatsys;

import com.mojang.blaze3d.platform.InputConstants;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.SoundRegistrar;
import com.ixmevex.ccm.walls.WallMiniFlagRenderer;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribed on the Forge bus for the client only; the client tick event arrives in both phases,
 * and onTick acts only on END.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class HotbarToggleHandler {
    /**
     * True while the vanilla hotbar bindings are in place; false means the combat menu owns the
     * number keys. Only toggleBattleMenu flips it.
     */
    private static boolean vanillaActive    = true;
    /**
     * Submenu state: submenuIndex is the main-menu key (0 to 8) that opened the submenu, or -1
     * when none is open, and toggleBattleMenu resets both fields together.
     */
    private static boolean submenuActive    = false;
    private static int     submenuIndex     = -1;
    /**
     * Last seen held state per hotbar key, for edge detection in the main menu; only slots 0 to 3
     * are read, but all nine are cleared on toggle so no stale release edge fires after switching.
     */
    private static final boolean[] prevDown  = new boolean[9];

    // Sounds der Einheitentypen
    public static final RegistryObject<SoundEvent>[] UNIT_TYPE_SOUNDS = new RegistryObject[]{
            SoundRegistrar.infantry,
            SoundRegistrar.archers,
            SoundRegistrar.cavalry,
            SoundRegistrar.horse_archers
    };
    /**
     * Order voice lines, with row = submenu index and column = key index within that submenu. Rows
     * hold 4, 3, 4, 2, 3 and 3 entries, and submenu indices 6 to 8 have no row, so those picks
     * fall back to the generic sound in onTick.
     */
    private static final RegistryObject<SoundEvent>[][] SUBMENU_SOUNDS = new RegistryObject[][]{
            { SoundRegistrar.hold_position_v1, SoundRegistrar.follow_me, SoundRegistrar.charge, SoundRegistrar.hit_and_run  },
            { SoundRegistrar.line_formation, SoundRegistrar.shield_wall, SoundRegistrar.loose_formation },
            { SoundRegistrar.fire_at_will, SoundRegistrar.hold_fire, SoundRegistrar.stay_behind_shields, SoundRegistrar.allow_melee  },
            { SoundRegistrar.mount_horses, SoundRegistrar.dismount_horses  },
            { SoundRegistrar.kill_everyone, SoundRegistrar.kill_only_monsters, SoundRegistrar.kill_monsters_and_animals  },
            { SoundRegistrar.go_home_rest, SoundRegistrar.man_the_walls, SoundRegistrar.reinforce_that_wall  }
    };

    /**
     * Key index and submenu index of an order key that was pressed but not yet released; -1 in
     * both means none pending. Step 6 sets them together and step 3 clears them together.
     */
    private static int pressedSubmenuKey = -1;
    private static int pressedSubmenuMenuIndex = -1;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Player me = mc.f_91074_;
        // Without a local player no sound can be played and no preview computed, so the whole tick
        // is skipped.
        if (me == null) return;

        // 1) Wenn gerade ein Submenu-Taste gedrückt ist: Live-Preview sofort aktualisieren
        if (pressedSubmenuKey != -1 && KeyRegistrar.CUSTOM_HOTBAR[pressedSubmenuKey].m_90857_()) {
            // Only key 0 of submenu 0 (hold position, going by its sound) gets a live preview. Any
            // other held order clears both previews and the current unit type's stored hold
            // markers on every tick it stays held.
            if (pressedSubmenuMenuIndex == 0 && pressedSubmenuKey == 0) {
                updateHoldPositionPreview(me);
            } else {
                WallMiniFlagRenderer.clearPreview();
                BoxAndArrowRenderer.clearPreview();
                CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
                BoxAndArrowRenderer.clearHoldForType(type);
            }
        }

        // 2) TOGGLE drainen...
        if (KeyRegistrar.TOGGLE.m_90859_()) {
            // Queued clicks on the custom hotbar keys are drained right after toggling, so a press
            // made in the old mode is not picked up by steps 6 or 7 in the new one.
            toggleBattleMenu(mc);
            drainHotbarClicks();
        }

        // 3) Wenn wir gerade ein Submenu feuern lassen (pressedSubmenuKey != -1) und die Taste jetzt released:
        if (pressedSubmenuKey != -1 && !KeyRegistrar.CUSTOM_HOTBAR[pressedSubmenuKey].m_90857_()) {
            BoxAndArrowRenderer.clearPreview();

            // 3.1) Index in lokale Variablen
            int keyIdx = pressedSubmenuKey;
            int menuIdx = pressedSubmenuMenuIndex;

            // 3.2) Reset der Takt-Vars
            pressedSubmenuKey = -1;
            pressedSubmenuMenuIndex = -1;

            // 3.3) Befehl abfeuern
            SoundEvent sound = (menuIdx >= 0 && menuIdx < SUBMENU_SOUNDS.length
                    && keyIdx < SUBMENU_SOUNDS[menuIdx].length)
                    ? SUBMENU_SOUNDS[menuIdx][keyIdx].get()
                    : SoundEvents.f_12495_;
            me.m_5496_(sound, 1f, 1f);
            MyCombatTabSystem.onSubmenuChoice(menuIdx, keyIdx);

            // 3.4) Menü schließen
            submenuActive = false;
            CombatMenuManager.backToMain();
        }

        // 4) Wenn Vanilla aktiv ist → kein weiteres Menüverhalten
        if (vanillaActive) return;

        // 5) SELECT_ALL
        if (KeyRegistrar.SELECT_ALL.m_90859_()) {
            // Selecting all units also wipes the hold markers and wall flags of every type plus
            // both previews, then returns, so no hotbar key is handled in the same tick.
            me.m_5496_(SoundRegistrar.all_listen.get(), 1f, 1f);
            MyCombatTabSystem.selectAllUnits();
            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.INFANTRY);
            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.ARCHERS);
            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.CAVALRY);
            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.HORSE_ARCHERS);
            BoxAndArrowRenderer.clearPreview();
            // ---- Walls: Preview und alle gespeicherten Flags löschen ----
            WallMiniFlagRenderer.clearHoldForType(CombatMenuManager.UnitType.INFANTRY);
            WallMiniFlagRenderer.clearHoldForType(CombatMenuManager.UnitType.ARCHERS);
            WallMiniFlagRenderer.clearHoldForType(CombatMenuManager.UnitType.CAVALRY);
            WallMiniFlagRenderer.clearHoldForType(CombatMenuManager.UnitType.HORSE_ARCHERS);
            WallMiniFlagRenderer.clearPreview();
            return;
        }

        // 6) Submenu offen: SubmenüTasten abfangen
        if (submenuActive) {
            // The submenu size comes from the overlay's label table for this index, falling back
            // to DEFAULT_LABELS. Only the first N hotbar keys are checked, so a key beyond the
            // label list does nothing here.
            String[] labels = OrderOverlay.SUBMENU_LABELS
                    .getOrDefault(submenuIndex, OrderOverlay.DEFAULT_LABELS);
            int N = labels.length;
            for (int i = 0; i < N; i++) {
                if (KeyRegistrar.CUSTOM_HOTBAR[i].m_90859_()) {
                    // Taste gedrückt -> für Preview und Release merken
                    pressedSubmenuKey = i;
                    pressedSubmenuMenuIndex = submenuIndex;

                    // Kampfmenü verlassen; der Befehl feuert beim Loslassen der Taste
                    toggleBattleMenu(mc);
                }
            }
            // Wir returen, damit im selben Tick kein weiterer Code überschreibt
            return;
        }

        // 7) Hauptmenü: klassisches Blättern/Toggle der Hotbar-Keys
        for (int i = 0; i < 9; i++) {
            // In the main menu any of the nine keys opens the submenu with the same index. Because
            // of this return, the edge loop below runs only in ticks where no key reported
            // m_90859_.
            if (KeyRegistrar.CUSTOM_HOTBAR[i].m_90859_()) {
                submenuActive = true;
                submenuIndex = i;
                return;
            }
        }

        CombatMenuManager.Category cat = CombatMenuManager.getCategory();
        // Edge detection over keys 0 to 3: up-to-down dispatches a press and down-to-up a release,
        // each with a 1-based index (slot 0 gives idx 1).
        for (int i = 0; i < 4; i++) {
            boolean down = KeyRegistrar.CUSTOM_HOTBAR[i].m_90857_();
            if (down && !prevDown[i]) dispatch(cat, i + 1, true);
            if (!down && prevDown[i]) dispatch(cat, i + 1, false);
            prevDown[i] = down;
        }
    }

    /**
     * Runs the main-menu action for the current category and unit type, then returns the menu to
     * its main page, on press and release alike.
     */
    private static void dispatch(CombatMenuManager.Category cat, int idx, boolean press) {
        MyCombatTabSystem.execute(cat, CombatMenuManager.getUnitType(), idx, press);
        CombatMenuManager.backToMain();
    }

    public static boolean isInCombatMenu() {
        return !vanillaActive;
    }

    public static boolean isSubmenuActive() {
        return submenuActive;
    }
    /**
     * -1 whenever no submenu is open.
     */
    public static int getSubmenuIndex() {
        return submenuIndex;
    }

    // toggelt zwischen Kampfmenü und vanilla Hotkeys
    private static void toggleBattleMenu(Minecraft mc) {
        // Each call flips the mode and closes any submenu. In combat mode the nine vanilla hotbar
        // mappings and any present FUNCTION_KEYS are rebound to InputConstants.f_84822_. In
        // vanilla mode they get back the keys KeyRegistrar captured at client setup, so a binding
        // the player changed later is overwritten by that snapshot.
        vanillaActive = !vanillaActive;
        submenuActive = false;
        submenuIndex  = -1;
        for (int i = 0; i < 9; i++) {
            mc.f_91066_.f_92056_[i].m_90848_(
                    vanillaActive ? KeyRegistrar.VANILLA_HOTBAR_KEYS[i]
                            : InputConstants.f_84822_
            );
            // Null FUNCTION_KEYS slots are skipped and keep whatever binding they have.
            if (KeyRegistrar.FUNCTION_KEYS[i] != null) {
                KeyRegistrar.FUNCTION_KEYS[i]
                        .m_90848_(vanillaActive
                                ? KeyRegistrar.VANILLA_FUNCTION_KEYS[i]
                                : InputConstants.f_84822_);
            }
            prevDown[i] = false;
        }
        // Called once, after all nine rebinds are done.
        KeyMapping.m_90854_();
        CombatMenuManager.backToMain();
    }

    // Verwirft alle ausstehenden Klicks der Custom-Hotbar-Keys
    private static void drainHotbarClicks() {
        // Loops on each mapping until m_90859_ returns false, so every click counted before this
        // call is discarded.
        for (KeyMapping key : KeyRegistrar.CUSTOM_HOTBAR) {
            while (key.m_90859_()) {

            }
        }
    }

    // Berechnet die Preview für Hold Position basierend auf Blick und UnitType
    static void updateHoldPositionPreview(Player player) {
        // 1) UnitType und Soldaten holen
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        // Looks up soldiers of the selected type within 100.0 of the player; if there are none, it
        // returns and leaves the earlier preview untouched.
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100.0);
        if (soldiers.isEmpty()) return;

        // 2) Ziel im Blick ermitteln
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(50.0));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 targetPos = (hit.m_6662_() == HitResult.Type.MISS) ? end : hit.m_82450_();
        BlockPos.m_274446_(targetPos);
        Vec3 forward = player.m_20154_().m_82541_();

        // 3) Level holen (für Bodenanpassung)
        Level level = player.m_9236_();
        if (level == null) return;

        // 4) Positionen generieren
        int count = Math.max(1, soldiers.size());
        List<Vec3> positionsVec3 = FormationManager.generateLineFormation(
                targetPos,
                forward,
                level,
                count,
                1,
                1.5,
                1.5
        );

        // 5) Preview aktualisieren
        BoxAndArrowRenderer.setPreview(targetPos, positionsVec3, forward, type);
    }

    // Berechnet die Preview für Wand-Positionen basierend auf Blick
    static void updateWallPositionPreview(Player player) {
        // 1) Unit-Typ und Soldaten besorgen
        CombatMenuManager.UnitType type = CombatMenuManager.getUnitType();
        // Repeats updateHoldPositionPreview step for step, with the same 100.0 radius, 50-block
        // ray and formation arguments, so a change made to one is not carried into the other.
        List<CompanionPlayer> soldiers = SoldierAccessor.getSoldiersByType(player, type, 100.0);
        if (soldiers.isEmpty()) return;

        // 2) Ziel im Blick ermitteln (wie bei updateHoldPositionPreview)
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(50.0));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 targetPos = (hit.m_6662_() == HitResult.Type.MISS) ? end : hit.m_82450_();
        BlockPos.m_274446_(targetPos);
        Vec3 forward = player.m_20154_().m_82541_();

        // 3) Level holen (für Bodenanpassung)
        Level level = player.m_9236_();
        if (level == null) return;

        // 4) Positionen generieren
        int count = Math.max(1, soldiers.size());
        List<Vec3> positionsVec3 = FormationManager.generateLineFormation(
                targetPos,
                forward,
                level,
                count,
                1,
                1.5,
                1.5
        );

        // 5) Preview aktualisieren
        BoxAndArrowRenderer.setPreview(targetPos, positionsVec3, forward, type);
    }
}
