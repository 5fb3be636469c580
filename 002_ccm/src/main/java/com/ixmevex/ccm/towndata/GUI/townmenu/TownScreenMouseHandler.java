/*
 * Watches raw mouse button presses on the client. Only while the town screen is showing, a
 * middle-button press toggles the camera lock and sets the cursor to hidden when locked or visible
 * when unlocked.
 */
package com.ixmevex.ccm.towndata.GUI.townmenu;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT)
public class TownScreenMouseHandler {

    @SubscribeEvent
    public static void onMouseButtonPre(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof TownScreen)) return;

        // Only presses toggle; the matching release passes through untouched.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE
                && event.getAction() == GLFW.GLFW_PRESS) {

            TownScreenCameraState.toggle();

            long window = mc.m_91268_().m_85439_();
            if (TownScreenCameraState.isCameraLocked()) {
                GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            } else {
                GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            }

            TownScreenMouseLook.resetTracking();
            // Cancelling stops the press from being handled further as a normal click.
            event.setCanceled(true);
        }
    }
}
