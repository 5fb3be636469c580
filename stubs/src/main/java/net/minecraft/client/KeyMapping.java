// Stand-in for Minecraft's KeyMapping (the host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * A named binding with its key, held state and a count of clicks not yet consumed. The keyboard finds the mappings
 * of a key in a lookup table, filled as each is made and rebuilt only by resetMapping (setKey leaves it as it was).
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        ALL.add(this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, type, keyCode, category);
    }

    /** The game's keyboard handler: a press of key counts a click on each mapping bound to it. (click) */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping km : MAP.getOrDefault(key, List.of())) km.clickCount++;
    }

    /** The game's keyboard handler: key held or released. (set) */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping km : MAP.getOrDefault(key, List.of())) km.isDown = down;
    }

    /** resetMapping(): the lookup table rebuilt from each mapping's key */
    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping km : ALL) MAP.computeIfAbsent(km.key, k -> new ArrayList<>()).add(km);
    }

    /** releaseAll() */
    public static void m_90847_() {
        for (KeyMapping km : ALL) {
            km.isDown = false;
            km.clickCount = 0;
        }
    }

    /** isDown() */
    public boolean m_90857_() { return isDown; }

    /** consumeClick() */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public InputConstants.Key getKey() { return key; }

    /** setKey(key) */
    public void m_90848_(InputConstants.Key key) { this.key = key; }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) {
        // The scan code is ignored, so an unknown key code never matches here; Minecraft instead
        // compares a SCANCODE binding with the scan code.
        return keyCode != InputConstants.f_84822_.m_84873_()
                && key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    /** getTranslatedKeyMessage() */
    public Component m_90863_() { return Component.m_237113_(key.m_84874_()); }
}
