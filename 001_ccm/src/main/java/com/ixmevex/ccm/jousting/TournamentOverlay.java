/*
 * Draws a tournament banner at the top of the client screen, using the HUD data held in
 * ClientTournamentInfo. It draws once per frame, after the experience-bar overlay. Nothing shows
 * unless a round has started or the day is done. During a round it shows the match number, the
 * players left, an optional last winner and a yellow countdown at the left edge. Once the day is
 * done it shows the champion or a draw message.
 */
package com.ixmevex.ccm.jousting;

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

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(Dist.CLIENT)
public class TournamentOverlay {

    private static final int BAR_HEIGHT = 30;
    private static final int BAR_WIDTH = 1000;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The Post event fires once for every overlay, so filtering to a single one keeps the
        // banner from being drawn several times per frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())) return;

        TournamentHUDInfo info = ClientTournamentInfo.currentHUDInfo;
        if (info == null) return;

        // Between rounds, before the day ends, it returns early, so not even the background is
        // drawn.
        if (!info.roundStarted && !info.doneForTheDay) {
            return;
        }


        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics guiGraphics = event.getGuiGraphics();

        int screenWidth = mc.m_91268_().m_85445_();
        Font font = mc.f_91062_;

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();

        // Centers the 1000-pixel bar; on a scaled screen narrower than that, barX goes negative
        // and both ends are cut off, e.g. width 854 gives (854 - 1000) / 2 = -73.
        int barX = (screenWidth - BAR_WIDTH) / 2;
        int barY = 0;

        // Background: while a round runs, taller bar (40px) to fit time line; else normal (30px)
        if (info.roundStarted && !info.doneForTheDay) {
            guiGraphics.m_280509_(barX, barY, barX + BAR_WIDTH, barY + 40, 0xAA000000); // bigger height
        } else {
            guiGraphics.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0xAA000000); // normal height
        }

        // Helper to draw centered text
        BiConsumer<String, Integer> drawCentered = (text, y) -> {
            int textWidth = font.m_92895_(text);
            // Each line is centered on its own width, e.g. text 200 pixels wide starts at barX +
            // 400.
            int textX = barX + (BAR_WIDTH - textWidth) / 2;  // Recalculate x per text
            font.m_271703_(
                    text,
                    textX,
                    (float) y,
                    0xFFFFFF,
                    false,
                    matrix,
                    guiGraphics.m_280091_(),
                    Font.DisplayMode.NORMAL,
                    0,
                    0xF000F0
            );
        };

        if (info.roundStarted) {
            // matchNumber counts from zero, so 0 is shown as Match #1.
            drawCentered.accept("Match #" + (info.matchNumber + 1), 5);
            drawCentered.accept("Players left: " + info.participantsLeft, 17);

            int timeTextY;
            // The last-winner line is drawn only from matchNumber 2 onward, and it pushes the
            // countdown down from y 29 to y 41.
            if (info.matchNumber > 1 && info.lastWinner != null && !info.lastWinner.isEmpty()) {
                drawCentered.accept("Last round winner: " + info.lastWinner, 29);
                timeTextY = 41;
            } else {
                timeTextY = 29;
            }

            String timeText = "Time (s) left: " + info.secondsLeft;

            font.m_271703_(
                    timeText,
                    5.0F,
                    (float) timeTextY,
                    0xFFFF00,
                    false,
                    matrix,
                    guiGraphics.m_280091_(),
                    Font.DisplayMode.NORMAL,
                    0,
                    0xF000F0
            );
        }

        if (info.doneForTheDay) {
            if (info.finalWinner != null && !info.finalWinner.isEmpty()) {
                drawCentered.accept("Today's champion: " + info.finalWinner, 17);
            } else {
                drawCentered.accept("Today's game ended in draw!", 17);
            }
        }
        guiGraphics.m_280262_();
    }
}
