/*
 * At the end of each client tick while the town screen is showing, polls the movement bindings
 * straight from the window. It writes both the key flags and the two movement axes into the
 * player's current input, using the same arithmetic as FreeMoveInput.
 */
package com.ixmevex.ccm.towndata.GUI.townmenu;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT)
public class TownScreenMovementSync {

    /**
     * Same factor as FreeMoveInput, so both writers produce equal axes for the same keys.
     */
    private static final float SNEAK_MULTIPLIER = 0.3F;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in two phases, and this check keeps the update to once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof TownScreen)) return;

        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        long window = mc.m_91268_().m_85439_();

        boolean up      = isDown(mc.f_91066_.f_92085_, window);
        boolean down    = isDown(mc.f_91066_.f_92087_, window);
        boolean left    = isDown(mc.f_91066_.f_92086_, window);
        boolean right   = isDown(mc.f_91066_.f_92088_, window);
        boolean jumping = isDown(mc.f_91066_.f_92089_, window);
        boolean sneaking = isDown(mc.f_91066_.f_92090_, window);

        // Writes into whatever input object the player holds, not only a FreeMoveInput.
        player.f_108618_.f_108568_ = up;
        player.f_108618_.f_108569_ = down;
        player.f_108618_.f_108570_ = left;
        player.f_108618_.f_108571_ = right;
        player.f_108618_.f_108572_ = jumping;
        player.f_108618_.f_108573_ = sneaking;

        float forward  = 0.0f;
        float strafing = 0.0f;

        if (up)   forward  += 1.0f;
        if (down) forward  -= 1.0f;
        if (left) strafing += 1.0f;
        if (right) strafing -= 1.0f;

        if (sneaking) {
            forward  *= SNEAK_MULTIPLIER;
            strafing *= SNEAK_MULTIPLIER;
        }

        player.f_108618_.f_108567_ = forward;
        player.f_108618_.f_108566_ = strafing;

        // While the seventh binding is held, passes whether net forward movement is positive. Back
        // alone gives -1 and so false, while forward plus sneak gives 0.3 and so true.
        if (isDown(mc.f_91066_.f_92091_, window)) {
            player.m_6858_(forward > 0);
        }
    }

    private static boolean isDown(KeyMapping mapping, long window) {
        InputConstants.Key key = mapping.getKey();
        // Bindings that are not keyboard keys count as released.
        if (key.m_84868_() != InputConstants.Type.KEYSYM) return false;
        return InputConstants.m_84830_(window, key.m_84873_());
    }
}
