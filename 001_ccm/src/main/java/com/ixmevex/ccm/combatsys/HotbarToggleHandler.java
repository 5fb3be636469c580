/*
 * Runs on the client at the end of each tick and switches the nine hotbar keys between vanilla
 * slot selection and a custom combat menu. While the combat menu is on, slot clicks open a
 * numbered submenu or pick an order in it with a matching voice sound. Holding and releasing slots
 * 1 to 4 sends press and release events. Static flags keep the mode and submenu between ticks and
 * are exposed through the public getters.
 */
package com.ixmevex.ccm.combatsys;

import com.mojang.blaze3d.platform.InputConstants;
import com.ixmevex.ccm.registers.SoundRegistrar;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(
        modid = "crafty_companions_mod",
        bus   = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public class HotbarToggleHandler {
    /**
     * Starts true, so the vanilla hotbar is in use until TOGGLE is first clicked. A submenuIndex
     * of -1 means no submenu has been chosen since the last toggle.
     */
    private static boolean vanillaActive = true;
    private static boolean submenuActive = false;

    private static int submenuIndex = -1;
    /**
     * Stores each slot key's down state from the previous tick so held state can be turned into
     * edges; only the first four entries are read.
     */
    private static final boolean[] prevDown = new boolean[9];

    public static final RegistryObject<SoundEvent>[] UNIT_TYPE_SOUNDS = new RegistryObject[]{SoundRegistrar.infantry,SoundRegistrar.archers,SoundRegistrar.cavalry,SoundRegistrar.horse_archers};

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        // Toggle in-game hotbar
        if (KeyRegistrar.TOGGLE.m_90859_()) {
            vanillaActive = !vanillaActive;
            submenuActive = false;
            submenuIndex = -1;
            // Vanilla mode restores each slot's vanilla key, combat mode sets it to
            // InputConstants.f_84822_, and null function-key entries are skipped.
            for (int i = 0; i < 9; i++) {
                mc.f_91066_.f_92056_[i].m_90848_(
                        vanillaActive ? KeyRegistrar.VANILLA_HOTBAR_KEYS[i] : InputConstants.f_84822_
                );
                if (KeyRegistrar.FUNCTION_KEYS[i] != null) {
                    KeyRegistrar.FUNCTION_KEYS[i].m_90848_(
                            vanillaActive ? KeyRegistrar.VANILLA_FUNCTION_KEYS[i] : InputConstants.f_84822_
                    );
                }
                // Clearing this stops a key held across the toggle from sending a release event in
                // the new mode.
                prevDown[i] = false;
            }
            // This runs once after all nine rebinds, and both toggle directions reset the menu to
            // main with infantry.
            KeyMapping.m_90854_();
            CombatMenuManager.backToMain();
            CombatMenuManager.setUnitType(CombatMenuManager.UnitType.INFANTRY);
        }

        // vanilla mode only when its active
        if (vanillaActive) return;

        // Select-all is checked before any slot handling, so it takes precedence over slot clicks
        // in the same tick.
        if (KeyRegistrar.SELECT_ALL.m_90859_()) {
            player.m_5496_(SoundRegistrar.all_listen.get(), 1.0F, 1.0F);
            MyCombatTabSystem.selectAllUnits();
            return;
        }
        // submenu open -> pick an order
        if (submenuActive) {
            // The number of choosable orders follows the label count of the open submenu, or
            // DEFAULT_LABELS when OrderOverlay has no entry for it.
            String[] labels = OrderOverlay.SUBMENU_LABELS
                    .getOrDefault(submenuIndex, OrderOverlay.DEFAULT_LABELS);
            int N = labels.length;

            for (int i = 0; i < N; i++) {
                if (KeyRegistrar.CUSTOM_HOTBAR[i].m_90859_()) {
                    // play the sound for the chosen order
                    SoundEvent sound;
                    // A sound is looked up only when both indices fit SUBMENU_SOUNDS. For example,
                    // submenu 4 has one sound, so slot index 1 there, or any submenu from 6
                    // upward, plays the fallback.
                    if (submenuIndex >= 0 && submenuIndex < SUBMENU_SOUNDS.length
                            && i < SUBMENU_SOUNDS[submenuIndex].length) {
                        sound = SUBMENU_SOUNDS[submenuIndex][i].get();
                    } else {
                        sound = SoundEvents.f_12495_; // global fallback
                    }
                    player.m_5496_(sound, 1.0f, 1.0f);

                    // dispatch order using state machine
                    MyCombatTabSystem.onSubmenuChoice(submenuIndex, i);

                    // exit submenu
                    submenuActive = false;
                    // submenuIndex keeps its value after closing, so getSubmenuIndex still reports
                    // the previous submenu until another one is opened or TOGGLE is clicked.
                    CombatMenuManager.backToMain();
                    return;
                }
            }
            // Returning here means held-key dispatch never runs while a submenu is open, even if
            // no order was picked.
            return;
        } else { // open the submenu of the pressed slot
            for (int i = 0; i < 9; i++) {
                if (KeyRegistrar.CUSTOM_HOTBAR[i].m_90859_()) {
                    submenuActive = true;
                    submenuIndex = i;
                    return;
                }
            }
        }

        // normal slot / state machine
        CombatMenuManager.Category cat = CombatMenuManager.getCategory();
        // Edge detection runs on slots 0 to 3 only and passes 1-based numbers, so slot 0 is sent
        // as index 1.
        for (int i = 0; i < 4; i++) {
            boolean down = KeyRegistrar.CUSTOM_HOTBAR[i].m_90857_();
            if (down && !prevDown[i]) dispatch(cat, i + 1, true);
            if (!down && prevDown[i]) dispatch(cat, i + 1, false);
            prevDown[i] = down;
        }
    }

    /**
     * Every press and every release returns the menu to main after MyCombatTabSystem has handled
     * it.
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

    public static int getSubmenuIndex() {
        return submenuIndex;
    }

    /**
     * Rows follow the submenu index and columns follow the slot index. The rows have different
     * lengths, which is why onTick checks both bounds.
     */
    private static final RegistryObject<SoundEvent>[][] SUBMENU_SOUNDS =
            new RegistryObject[][]{
                    // index 0 = Position
                    {
                            SoundRegistrar.hold_position_v1,
                            SoundRegistrar.follow_me,
                            SoundRegistrar.charge
                    },
                    // index 1 = Formation
                    {
                            SoundRegistrar.line_formation,
                            SoundRegistrar.shield_wall,
                            SoundRegistrar.loose_formation
                    },
                    // index 2 = Fire
                    {
                            SoundRegistrar.fire_at_will,
                            SoundRegistrar.hold_fire,
                            SoundRegistrar.stay_behind_shields,
                            SoundRegistrar.allow_melee
                    },
                    // index 3 = Mount Control
                    {
                            SoundRegistrar.mount_horses,
                            SoundRegistrar.dismount_horses
                    },
                    // index 4 = Tactical
                    {
                            SoundRegistrar.hit_and_run
                    },
                    // index 5 = Attack Mode
                    {
                            SoundRegistrar.kill_everyone,
                            SoundRegistrar.kill_only_monsters,
                            SoundRegistrar.kill_monsters_and_animals
                    }
            };
}
