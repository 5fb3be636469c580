/*
 * Gives the mod its own key mappings and reroutes raw keyboard input while the combat menu is
 * open. registerKeys runs on the mod bus and fills the mapping arrays. onClientSetup snapshots the
 * current bindings into ORIGINAL_KEYS and the vanilla arrays, then queues a GLFW key callback that
 * wraps whatever callback was installed before it. While HotbarToggleHandler.isInCombatMenu() is
 * true, that callback drops one key, turns F1-F4 into unit-type selection through
 * CombatMenuManager and MyCombatTabSystem, and plays a sound on press. Every other key restores
 * null bindings from the snapshot and is passed on to the previous callback.
 */
package com.ixmevex.ccm.combatsys;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallbackI;

/**
 * Listens on the mod bus, client side only, so registerKeys and onClientSetup get lifecycle
 * events; RuntimeEvents below names no bus and so uses the default one.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyRegistrar {

    // ────────────────────────────────────────────────────────────────────────
    // Vanilla hotbar keys (number row 1-9), captured at client setup
    public static final InputConstants.Key[] VANILLA_HOTBAR_KEYS = new InputConstants.Key[9];

    // Function key mappings and their captured vanilla bindings
    public static final KeyMapping[] FUNCTION_KEYS = new KeyMapping[9];
    /**
     * A slot is filled only when the matching FUNCTION_KEYS entry is non-null at client setup; the
     * other slots stay null.
     */
    public static final InputConstants.Key[] VANILLA_FUNCTION_KEYS = new InputConstants.Key[9];

    // Unit selection keys (default F1-F4)
    public static final KeyMapping[] CUSTOM_UNIT_KEYS = new KeyMapping[4];

    // Original bindings
    private static final InputConstants.Key[] ORIGINAL_HOTBAR = new InputConstants.Key[9];
    private static final InputConstants.Key[] ORIGINAL_FUNCTION_KEYS = new InputConstants.Key[9];
    private static final KeyMapping[] ORIGINAL_CUSTOM_UNIT_KEYS = new KeyMapping[4];
    private static GLFWKeyCallbackI ORIGINAL_GLFW_CALLBACK;
    /**
     * Entry i defaults to KEY_1 + i with name key.ccm.order_(i+1), so index 4 gets KEY_5 and
     * "key.ccm.order_5".
     */
    public static final KeyMapping[] CUSTOM_HOTBAR = new KeyMapping[9];
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.ccm.toggle",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_GRAVE,
            "key.categories.ccm"
    );
    public static final KeyMapping SELECT_ALL = new KeyMapping(
            "key.ccm.select_all",
            InputConstants.Type.KEYSYM,
            295,
            "key.categories.ccm"
    );

    // ────────────────────────────────────────────────────────────────────────
    // KeyMapping registrations
    // ────────────────────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent evt) {
        // Every array entry is created inside this handler, so CUSTOM_HOTBAR and CUSTOM_UNIT_KEYS
        // hold nulls until the event fires.
        evt.register(TOGGLE);
        evt.register(SELECT_ALL);

        // register numbers 1-9
        for (int i = 0; i < 9; i++) {
            CUSTOM_HOTBAR[i] = new KeyMapping(
                    "key.ccm.order_" + (i + 1),
                    InputConstants.Type.KEYSYM,
                    InputConstants.KEY_1 + i,
                    "key.categories.ccm");
            evt.register(CUSTOM_HOTBAR[i]);
        }

        // Register custom unit keys (1-4)
        for (int i = 0; i < 4; i++) {
            // Index 0 gets code 290 and name key.ccm.unit_1, so names count from 1 while the index
            // counts from 0.
            CUSTOM_UNIT_KEYS[i] = new KeyMapping(
                    "key.ccm.unit_" + (i + 1),
                    InputConstants.Type.KEYSYM,
                    290 + i, // F1, F2, F3, F4
                    "key.categories.ccm");
            evt.register(CUSTOM_UNIT_KEYS[i]);
        }
    }


    @Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT)
    public static class RuntimeEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // ClientTickEvent fires in both START and END phases; returning on START makes the
            // body run once per tick.
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;

            // Keep the F3 debug overlay switched off
            if (mc.f_91066_.f_92062_) {
                // Because the flag is cleared at the end of every tick, anything that sets it true
                // is undone within one tick.
                mc.f_91066_.f_92062_ = false;
            }
        }

        // Block inventory opening when combat menu is active
        @SubscribeEvent
        public static void onScreenOpening(ScreenEvent.Opening event) {
            // Only container screens are cancelled; other screens open normally, and nothing is
            // blocked while the combat menu is closed.
            if (HotbarToggleHandler.isInCombatMenu()) {
                // Block container screens when combat menu is active
                if (event.getNewScreen() instanceof AbstractContainerScreen) {
                    event.setCanceled(true);
                }
            }
        }
    }





    // Track original key mappings so we can restore them later
    public static final Map<KeyMapping, InputConstants.Key> ORIGINAL_KEYS = new IdentityHashMap<>();

    // ────────────────────────────────────────────────────────────────────────
    // Capture vanilla key bindings & install the GLFW key hook
    // ────────────────────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The window handle is read here on setup and captured by the queued work below.
        long window = mc.m_91268_().m_85439_();

        // ─── 1) Preserve original mappings ───────────────────────────────
        for (KeyMapping km : mc.f_91066_.f_92059_) {
            // Records bindings as they are at setup; later rebinds are not reflected, so the
            // restore loop in the callback brings back these setup-time keys.
            ORIGINAL_KEYS.put(km, km.getKey());
        }
        for (int i = 0; i < 9; i++) {
            VANILLA_HOTBAR_KEYS[i] = mc.f_91066_.f_92056_[i].getKey();
            if (FUNCTION_KEYS[i] != null) {
                VANILLA_FUNCTION_KEYS[i] = FUNCTION_KEYS[i].getKey();
            }
        }

        // ─── 2) GLFW press & release hook ────────────────────────────────
        event.enqueueWork(() -> {
        GLFWKeyCallbackI[] oldCb = new GLFWKeyCallbackI[1];
        // glfwSetKeyCallback returns the callback it replaces. The one-slot array lets the lambda
        // read that value even though the same call that installs the lambda also assigns it.
        oldCb[0] = GLFW.glfwSetKeyCallback(window, (win, key, scancode, action, mods) -> {
            if (HotbarToggleHandler.isInCombatMenu()) {
                // swallow this key entirely while the combat menu is open
                if (key == mc.f_91066_.f_92097_.getKey().m_84873_()) {
                    return;
                }
                // F1-F4 select the unit type
                switch (key) {
                    case 290 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.INFANTRY);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.INFANTRY);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(0);
                        }
                        return;
                    }
                    case 291 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.ARCHERS);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.ARCHERS);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(1);
                        }
                        return;
                    }
                    case 292 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.CAVALRY);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.CAVALRY);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(2);
                        }
                        return;
                    }
                    case 293 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(3);
                        }
                        return;
                    }
                    default -> {}
                }
            }
            // Restore any unbound mappings, then hand the key to the previous callback
            for (KeyMapping km : mc.f_91066_.f_92059_) {
                // Runs on every key event that is not swallowed above; a mapping is only restored
                // when a snapshot entry exists for it.
                if (km.getKey() == null) {
                    InputConstants.Key backup = ORIGINAL_KEYS.get(km);
                    if (backup != null) km.m_90848_(backup);
                }
            }
            // Passing the event on keeps normal key handling working; the null check covers the
            // case where no callback was installed before.
            if (oldCb[0] != null) oldCb[0].invoke(win, key, scancode, action, mods);
        });
        });
    }

    private static void playUnitSound(int index) {
        Player player = Minecraft.m_91087_().f_91074_;
        // Skips the sound when there is no local player or the index falls outside
        // UNIT_TYPE_SOUNDS; with a three-entry array, index 3 plays nothing.
        if (player != null && index >= 0 && index < HotbarToggleHandler.UNIT_TYPE_SOUNDS.length) {
            SoundEvent sound = (SoundEvent) HotbarToggleHandler.UNIT_TYPE_SOUNDS[index].get();
            player.m_5496_(sound, 1.0f, 1.0f);
        }
    }
}
