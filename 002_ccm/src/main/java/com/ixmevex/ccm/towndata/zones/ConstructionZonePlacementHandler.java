/*
 * Turns three left clicks on blocks into a construction zone request on the client. start arms the
 * handler, and each click then fills the forward marker, the first corner and the opposite corner,
 * in that order. The last click is checked against both corners and the rectangle they span. Only
 * then does a CreateConstructionZonePacket carry all three positions, with the chosen size and
 * type, to the server.
 */
package com.ixmevex.ccm.towndata.zones;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.CreateConstructionZonePacket;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class ConstructionZonePlacementHandler {

    /**
     * Gates every click; set by start and cleared only after a packet is sent.
     */
    private static boolean active = false;
    private static BlockPos firstCorner = null;
    private static int plotSize = 16;

    private static PlotType plotType = PlotType.RESIDENTIAL;

    /**
     * Clears both stored positions, so a restarted selection always begins with the forward
     * marker.
     */
    public static void start(int size, PlotType type) {
        active = true;
        plotSize = size;
        plotType = type;
        forwardPos = null;
        firstCorner = null;

        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237113_("§aSelect a block in the desired forward direction."),
                    true
            );
        }
    }

    /**
     * Cleared only by start, not after a zone is sent.
     */
    private static BlockPos forwardPos;

    @SubscribeEvent
    public static void onMouseClick(InputEvent.MouseButton.Pre event) {
        if (!active) return;
        // Button 0 with action 1 is the GLFW left-button press, so releases and other buttons pass
        // through untouched.
        if (event.getButton() != 0) return;
        if (event.getAction() != 1) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (!(mc.f_91077_ instanceof BlockHitResult hit)) return;

        BlockPos clicked = hit.m_82425_();
        // Cancelled once a block is hit, so every selection click, rejected ones included, is kept
        // from vanilla handling.
        event.setCanceled(true);

        if (forwardPos == null) {
            forwardPos = clicked;
            player.m_5661_(Component.m_237113_("§eSelect first corner."), true);
            return;
        }
        if (firstCorner == null) {
            firstCorner = clicked;
            player.m_5661_(Component.m_237113_("§eSelect opposite corner."), true);
            return;
        }

        BlockPos first = firstCorner;
        BlockPos secondCorner = clicked;

        // Rejects a marker that shares X and Z with either corner, or that shares X or Z with both
        // corners. A rejection keeps both stored points, so the next click replaces only the
        // opposite corner.
        if ((forwardPos.m_123341_() == first.m_123341_() && forwardPos.m_123343_() == first.m_123343_()) ||
                (forwardPos.m_123341_() == first.m_123341_() && forwardPos.m_123341_() == secondCorner.m_123341_()) ||
                (forwardPos.m_123343_() == first.m_123343_() && forwardPos.m_123343_() == secondCorner.m_123343_()) ||
                (forwardPos.m_123341_() == secondCorner.m_123341_() && forwardPos.m_123343_() == secondCorner.m_123343_())) {

            player.m_5661_(
                    Component.m_237113_("§cForward marker cannot be aligned with a corner. Choose a point along one side instead."),
                    true
            );
            return;
        }

        int minX = Math.min(firstCorner.m_123341_(), secondCorner.m_123341_());
        int maxX = Math.max(firstCorner.m_123341_(), secondCorner.m_123341_());
        int minZ = Math.min(firstCorner.m_123343_(), secondCorner.m_123343_());
        int maxZ = Math.max(firstCorner.m_123343_(), secondCorner.m_123343_());

        // Example: corners (0,0) and (10,5) span X 0 to 10 and Z 0 to 5. A marker at (0,-3) passes
        // the alignment check and lies outside, since -3 is below 0, so the packet is sent.
        if (forwardPos.m_123341_() >= minX && forwardPos.m_123341_() <= maxX &&
                forwardPos.m_123343_() >= minZ && forwardPos.m_123343_() <= maxZ) {

            player.m_5661_(
                    Component.m_237113_("§cForward marker cannot be inside the construction area."),
                    true
            );
            return;
        }

        ModNetworking.CHANNEL.sendToServer(
                new CreateConstructionZonePacket(firstCorner, secondCorner, forwardPos, plotSize, plotType)
        );

        // From here, clicks reach vanilla again until start is called.
        active = false;
        firstCorner = null;

        player.m_5661_(
                Component.m_237113_("§aConstruction zone created (" + plotType.displayName() + ")"),
                true
        );
    }
}
