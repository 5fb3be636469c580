// Stand-in for Minecraft's KeyboardHandler (the host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/**
 * The game's key callback: an open screen gets the key, else the key bindings do (and Escape opens the pause
 * screen); then Forge's InputEvent.Key.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** keyPress(window, key, scancode, action, modifiers) */
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        if (window != minecraft.m_91268_().m_85439_()) return;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (action != GLFW.GLFW_RELEASE) screen.m_7933_(key, scancode, modifiers);
        } else {
            InputConstants.Key bound = InputConstants.Type.KEYSYM.m_84895_(key);
            if (action == GLFW.GLFW_RELEASE) {
                KeyMapping.m_90837_(bound, false);
            } else {
                KeyMapping.m_90837_(bound, true);
                if (action == GLFW.GLFW_PRESS) KeyMapping.m_90835_(bound);
                if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE) minecraft.m_91152_(new PauseScreen(true));
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scancode, action, modifiers));
    }

    /** setup(window): installs keyPress as the window's key callback. */
    public void m_90887_(long window) {
        GLFW.glfwSetKeyCallback(window, this::m_90893_);
    }
}
