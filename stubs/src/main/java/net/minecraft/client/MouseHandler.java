// Stand-in for Minecraft's MouseHandler (the host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/**
 * The game's mouse callbacks: the cursor's position, and a button press or release, which Forge's
 * InputEvent.MouseButton.Pre may cancel; then the open screen gets the click (at the cursor in its scaled
 * coordinates), else the bindings on that button do; then InputEvent.MouseButton.Post.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** onPress(window, button, action, modifiers) */
    private void onPress(long window, int button, int action, int modifiers) {
        if (window != minecraft.m_91268_().m_85439_()) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) return;
        boolean pressed = action == GLFW.GLFW_PRESS;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            Window w = minecraft.m_91268_();
            double x = xpos * w.m_85445_() / w.width;
            double y = ypos * w.m_85446_() / w.height;
            if (pressed) screen.m_6375_(x, y, button);
            else screen.m_6348_(x, y, button);
        } else {
            InputConstants.Key bound = InputConstants.Type.MOUSE.m_84895_(button);
            KeyMapping.m_90837_(bound, pressed);
            if (pressed) KeyMapping.m_90835_(bound);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    /** onMove(window, x, y) */
    private void onMove(long window, double x, double y) {
        if (window != minecraft.m_91268_().m_85439_()) return;
        xpos = x;
        ypos = y;
    }

    /** xpos(): the cursor's x in the window's pixels */
    public double m_91589_() { return xpos; }

    /** ypos(): the cursor's y in the window's pixels */
    public double m_91594_() { return ypos; }

    /** setup(window): installs the button and cursor callbacks on the window. */
    public void m_91524_(long window) {
        GLFW.glfwSetMouseButtonCallback(window, this::onPress);
        GLFW.glfwSetCursorPosCallback(window, this::onMove);
    }
}
