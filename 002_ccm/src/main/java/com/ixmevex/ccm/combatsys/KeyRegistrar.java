/*
 * Defines the mod's key mappings and hooks them into the client at two points. registerKeys on the
 * mod bus creates and registers the toggle key, the select-all key, nine order keys and three unit
 * keys. onClientSetup snapshots existing bindings and installs a GLFW key callback in front of the
 * previous one. While HotbarToggleHandler reports the combat menu, that callback takes F1 to F4 to
 * switch unit type and swallows the key of one vanilla mapping; all other keys pass on to the
 * previous callback. HotbarToggleHandler reads the arrays filled here when it rebinds keys.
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

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallbackI;

/**
 * On the MOD bus, so it receives the registration and setup events; RuntimeEvents below subscribes
 * separately on the default bus.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyRegistrar {
    // Originalen Vanilla- und Funktionstasten speichern
    public static final InputConstants.Key[] VANILLA_HOTBAR_KEYS   = new InputConstants.Key[9];
    /**
     * Extra mappings rebound together with the hotbar; every reader shown skips null slots.
     */
    public static final KeyMapping[]         FUNCTION_KEYS         = new KeyMapping[9];
    /**
     * Filled only for slots whose FUNCTION_KEYS entry was non-null at setup.
     */
    public static final InputConstants.Key[] VANILLA_FUNCTION_KEYS = new InputConstants.Key[9];
    /**
     * Four slots, of which registerKeys fills indices 0 to 2.
     */
    public static final KeyMapping[]         CUSTOM_UNIT_KEYS      = new KeyMapping[4];

    // Sicherung der Originalbelegungen
    private static final InputConstants.Key[] ORIGINAL_HOTBAR         = new InputConstants.Key[9];
    private static final InputConstants.Key[] ORIGINAL_FUNCTION_KEYS  = new InputConstants.Key[9];
    private static final KeyMapping[]         ORIGINAL_CUSTOM_UNIT_KEYS = new KeyMapping[4];

    private static GLFWKeyCallbackI ORIGINAL_GLFW_CALLBACK;

    /**
     * Switches between vanilla hotbar and combat menu in HotbarToggleHandler; defaults to X.
     */
    public static KeyMapping TOGGLE = new KeyMapping(
            "key.ccm.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            "key.categories.ccm"
    );
    public static final KeyMapping SELECT_ALL = new KeyMapping(
            "key.ccm.select_all",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F6,
            "key.categories.ccm"
    );


    // Wird in registerKeys befüllt
    public static final KeyMapping[] CUSTOM_HOTBAR = new KeyMapping[9];


    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent evt) {
        // THIS IS THE CLIENT-SIDE STUFF THAT REGISTER
        // YOUR KEYBINDS
        evt.register(KeyRegistrar.TOGGLE);
        evt.register(KeyRegistrar.SELECT_ALL);
        // Order keys order_1 to order_9 default to the digit keys 1 to 9, because GLFW digit key
        // codes are consecutive.
        for (int i = 0; i < 9; i++) {
            CUSTOM_HOTBAR[i] = new KeyMapping(
                    "key.ccm.order_" + (i + 1),
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_1 + i,
                    "key.categories.ccm"
            );
            evt.register(CUSTOM_HOTBAR[i]);
        }

        // Unit keys unit_1 to unit_3 take consecutive key codes starting at 290.
        for (int i = 0; i < 3; i++) {
                    CUSTOM_UNIT_KEYS[i] = new KeyMapping(
                            "key.ccm.unit_" + (i+1),
                            InputConstants.Type.KEYSYM,
                            290 + i,   // GLFW_KEY_F1
                            "key.categories.ccm"
                    );
            evt.register(CUSTOM_UNIT_KEYS[i]);
        }
    }

    @Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT)
    public static class RuntimeEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
        }
    }

    @SubscribeEvent
    public void onScreenOpening(ScreenEvent.Opening event) {
        if (HotbarToggleHandler.isInCombatMenu()
                && event.getNewScreen() instanceof AbstractContainerScreen) {
            event.setCanceled(true);
        }
    }

    /**
     * IdentityHashMap matches mappings by reference rather than equals, so each KeyMapping object
     * keeps its own key from setup.
     */
    public static final Map<KeyMapping, InputConstants.Key> ORIGINAL_KEYS = new IdentityHashMap<>();

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The window handle is read directly on the setup call; only installing the callback is
        // deferred through enqueueWork.
        long window = mc.m_91268_().m_85439_();

        // 1) Alle KeyMappings backuppen
        for (KeyMapping km : mc.f_91066_.f_92059_) {
            ORIGINAL_KEYS.put(km, km.getKey());
        }

        // 2) Original-Belegungen der Vanilla-Hotbar- und Funktionstasten sichern
        for (int i = 0; i < 9; i++) {
            VANILLA_HOTBAR_KEYS[i] = mc.f_91066_.f_92056_[i].getKey();
            if (FUNCTION_KEYS[i] != null) {
                VANILLA_FUNCTION_KEYS[i] = FUNCTION_KEYS[i].getKey();
            }
        }

        // 3) GLFW-Callback setzen
        event.enqueueWork(() -> {
        // One-element holder so the lambda, built before glfwSetKeyCallback returns, can still
        // reach the previous callback, since captured locals must be effectively final.
        GLFWKeyCallbackI[] oldCb = new GLFWKeyCallbackI[1];
        oldCb[0] = GLFW.glfwSetKeyCallback(window, (win, key, scancode, action, mods) -> {

            // ─── Nur wenn im Kampfmenü ───
            if (HotbarToggleHandler.isInCombatMenu()) {
                // → wenn Inventar-Key, abbrechen
                if (key == mc.f_91066_.f_92097_.getKey().m_84873_()) {
                    // Returning skips the chained callback, so while the menu is active this key
                    // never reaches the game, for any action.
                    return;
                }
                // These calls happen while GLFW delivers input, outside the client tick used by
                // HotbarToggleHandler. Every action reported for F1 to F4 sets the unit type, but
                // sound and clearing happen only on GLFW_PRESS. Example: tapping F2 gives PRESS,
                // which sets ARCHERS, plays sound 1 and clears holds; RELEASE then sets ARCHERS
                // again and nothing else.
                switch (key) {
                    case GLFW.GLFW_KEY_F1 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.INFANTRY);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.INFANTRY);
                        if (action == GLFW.GLFW_PRESS) {
                            // Indices 0 to 3 follow F1 to F4 and the order of UNIT_TYPE_SOUNDS.
                            playUnitSound(0);
                            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.ALL);
                            BoxAndArrowRenderer.clearPreview();
                        }
                        // Each case returns, so the previous callback never sees F1 to F4 while
                        // the menu is active.
                        return;
                    }
                    case GLFW.GLFW_KEY_F2 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.ARCHERS);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.ARCHERS);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(1);
                            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.ALL);
                            BoxAndArrowRenderer.clearPreview();
                        }
                        return;
                    }
                    case GLFW.GLFW_KEY_F3 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.CAVALRY);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.CAVALRY);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(2);
                            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.ALL);
                            BoxAndArrowRenderer.clearPreview();
                        }
                        return;
                    }
                    case GLFW.GLFW_KEY_F4 -> {
                        CombatMenuManager.setUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
                        MyCombatTabSystem.selectUnitType(CombatMenuManager.UnitType.HORSE_ARCHERS);
                        if (action == GLFW.GLFW_PRESS) {
                            playUnitSound(3);
                            BoxAndArrowRenderer.clearHoldForType(CombatMenuManager.UnitType.ALL);
                            BoxAndArrowRenderer.clearPreview();
                        }
                        return;
                    }
                    default -> {
                        // andere Tasten im Kampfmenü weiterreichen
                    }
                }
            }

            // Runs for every event that gets this far, inside and outside the combat menu, before
            // chaining.
            for (KeyMapping km : mc.f_91066_.f_92059_) {
                if (km.getKey() == null) {
                    var backup = ORIGINAL_KEYS.get(km);
                    if (backup != null) km.m_90848_(backup);
                }
            }
            // Ursprünglichen Callback aufrufen (Chat, Inventar etc.)
            if (oldCb[0] != null) {
                oldCb[0].invoke(win, key, scancode, action, mods);
            }
        });
        });
    }

    /**
     * Silently does nothing when there is no player or the index falls outside UNIT_TYPE_SOUNDS.
     */
    private static void playUnitSound(int index) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null && index >= 0 && index < HotbarToggleHandler.UNIT_TYPE_SOUNDS.length) {
            @NotNull SoundEvent sound = HotbarToggleHandler.UNIT_TYPE_SOUNDS[index].get();
            player.m_5496_(sound, 1.0F, 1.0F);
        }
    }
}
