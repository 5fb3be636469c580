/*
 * Draws a feast banner across the top of the client screen, using the feast info that
 * ClientFeastInfo holds in a shared static field. The banner is drawn each time the vanilla
 * experience bar overlay finishes rendering. It is skipped while that info is null or its day
 * number is negative. A helper lambda centers each text line inside the bar. The banner shows the
 * one-based feast day and a countdown, then flushes the buffered text.
 */
package com.ixmevex.ccm.partytime;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class FeastOverlay {

    private static final int BAR_HEIGHT = 30;
    private static final int BAR_WIDTH = 1000;
    /**
     * Alpha 0xFF is OR-ed in so the fill is fully opaque. Without it, the packed RGB value alone
     * would have zero alpha.
     */
    private static final int BG_COLOR = 0xFF000000 | (0xF5 << 16) | (0xDE << 8) | 0xB3;
    private static final int TEXT_COLOR = 0xFF000000 | (0x4A << 16) | (0x41 << 8) | 0x3A;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Post events fire once for every overlay. Filtering to the experience bar draws the
        // banner once per frame instead of once for each overlay.
        if (!event.getOverlay().id().equals(
                VanillaGuiOverlay.EXPERIENCE_BAR.id())) return;

        FeastHUDInfo info = ClientFeastInfo.currentHUDInfo;

        if(info == null) return;

        if (info.dayNumber() <= -1) return;

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();

        Font font = mc.font;

        Matrix4f matrix = guiGraphics.pose().last().pose();

        // The bar is 1000 wide, so on narrow screens barX goes negative. For example, a scaled
        // width of 480 gives (480-1000)/2 = -260, and the bar overhangs both edges equally.
        int barX = (screenWidth - BAR_WIDTH) / 2;
        int barY = 0;

        guiGraphics.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, BG_COLOR);

        // Centers text within the bar, not the screen. Both give the same result because the bar
        // is itself screen-centered.
        BiConsumer<String, Integer> drawCentered = (text, y) -> {
            int textWidth = font.width(text);
            int textX = barX + (BAR_WIDTH - textWidth) / 2;
            font.drawInBatch(
                    text,
                    textX,
                    y,
                    TEXT_COLOR,
                    false,
                    matrix,
                    guiGraphics.bufferSource(),
                    Font.DisplayMode.NORMAL,
                    0,
                    15728880
            );
        };

        // The index is shown one-based, so a dayNumber of 0 reads "Feast day 1".
        drawCentered.accept("Feast day "+ (info.dayNumber() + 1), 5);

        if(info.daysLeft() == 1) {
            drawCentered.accept("Ends tomorrow",  17);
        } else {
            drawCentered.accept("Ends in " + info.daysLeft() + " days",  17);
        }

        // The text was queued through drawInBatch into the buffer source. Flushing submits it now,
        // after the background fill.
        guiGraphics.flush();
   }

}
