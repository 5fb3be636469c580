// Stand-in for Minecraft's Options (the host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.sounds.SoundSource;
import org.lwjgl.glfw.GLFW;

/** The game's key bindings with their default keys; volumes at their default. */
public class Options {
    /** keyUp */
    public final KeyMapping f_92085_ = key("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    /** keyLeft */
    public final KeyMapping f_92086_ = key("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    /** keyDown */
    public final KeyMapping f_92087_ = key("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    /** keyRight */
    public final KeyMapping f_92088_ = key("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    /** keyJump */
    public final KeyMapping f_92089_ = key("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    /** keyShift */
    public final KeyMapping f_92090_ = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** keySprint */
    public final KeyMapping f_92091_ = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    /** keyInventory */
    public final KeyMapping f_92092_ = key("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    /** keyPickItem */
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    /** keyHotbarSlots */
    public final KeyMapping[] f_92056_ = new KeyMapping[9];
    /** keyMappings: all bindings; RegisterKeyMappingsEvent adds the mods' ones. */
    public KeyMapping[] f_92059_;

    public Options() {
        for (int i = 0; i < 9; i++) f_92056_[i] = key("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        // The list holds only these and the nine hotbar bindings, while the game's also has
        // attack, use, drop, chat and others; nor are saved keys read from the options file, so
        // each binding keeps its default.
        KeyMapping[] base = {f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92092_, f_92097_};
        f_92059_ = new KeyMapping[base.length + 9];
        System.arraycopy(base, 0, f_92059_, 0, base.length);
        System.arraycopy(f_92056_, 0, f_92059_, base.length, 9);
    }

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
    }

    /** getSoundSourceVolume(source) */
    public float m_92147_(SoundSource source) { return 1.0F; }
}
