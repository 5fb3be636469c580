package com.ixmevex.ccm.towndata.GUI.townmenu;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Turns the player's view with the mouse while the TownScreen is open with the camera locked
 * (a Screen stops the vanilla mouse look, the cursor is grabbed by TownScreen).
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT)
public class TownScreenMouseLook {

    private static boolean tracking = false;
    private static double lastX;
    private static double lastY;

    /** Forget the last cursor position, so the next movement does not jump the view. */
    public static void resetTracking() {
        tracking = false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof TownScreen) || !TownScreenCameraState.isCameraLocked() || mc.f_91074_ == null) {
            tracking = false;
            return;
        }

        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(mc.m_91268_().m_85439_(), x, y);
        if (tracking) {
            mc.f_91074_.m_19884_(x[0] - lastX, y[0] - lastY);
        }
        lastX = x[0];
        lastY = y[0];
        tracking = true;
    }
}
