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

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class TournamentOverlay {

	private static final int BAR_HEIGHT = 30;
	private static final int BAR_WIDTH = 1000;

	@SubscribeEvent
	public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
		if(!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())) return;

		TournamentHUDInfo info = ClientTournamentInfo.currentHUDInfo;
		if (info == null) return;

		Minecraft mc = Minecraft.m_91087_();
		GuiGraphics guiGraphics = event.getGuiGraphics();
		Font font = mc.f_91062_;
		Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();

		// Countdown start if round not started and not done for the day
		if (!info.roundStarted && !info.doneForTheDay && info.secondsUntilStart > 0) {
			int boxWidth = 80;
			int boxHeight = 20;
			int boxX = 5;
			int boxY = 5;

			// Draw background box
			guiGraphics.m_280509_(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xAA000000);

			// Draw countdown text centered both horizontally and vertically inside the box
			String countdown = "Starts in: " + info.secondsUntilStart + "s";
			int textWidth = font.m_92895_(countdown);
			int textX = boxX + (boxWidth - textWidth) / 2;
			int textY = boxY + (boxHeight - 8) / 2;

			font.m_271703_(
					countdown,
					textX, textY, 0xFFFF00, false,
					matrix,
					guiGraphics.m_280091_(),
					Font.DisplayMode.NORMAL,
					0, 0xF000F0
			);
		}

		// Time bar and info during active game
		if (info.roundStarted) {
			int barWidth = BAR_WIDTH;
			int barHeight = BAR_HEIGHT;
			int barX = (mc.m_91268_().m_85445_() - barWidth) / 2;
			int barY = 0;
			guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xAA000000);

			// Helper to draw centered lines of text
			BiConsumer<String, Integer> drawCentered = (text, y) -> {
				int textWidth = font.m_92895_(text);
				int textX = barX + (barWidth - textWidth) / 2;
				font.m_271703_(
						text, textX, y, 0xFFFFFF, false, matrix,
						guiGraphics.m_280091_(), Font.DisplayMode.NORMAL, 0, 0xF000F0
				);
			};

			// Draw match number at the top center, white
			drawCentered.accept("Match #" + (info.matchNumber+1), 5);

			// Draw participants left, second line
			drawCentered.accept("Players left: " + info.participantsLeft, 17);

			// Always show time left, in yellow at the left edge
			int y = (info.matchNumber > 1 && info.lastWinner != null && !info.lastWinner.isEmpty()) ? 29 : 17;
			int color = 0xFFFF00;

			String timeText = "Time (s) left: " + info.secondsLeft;
			font.m_271703_(
					timeText,
					5, y, color, false, matrix,
					guiGraphics.m_280091_(), Font.DisplayMode.NORMAL, 0, 0xF000F0
			);
		}

		// Final message when day is done
		if (info.doneForTheDay) {
			int boxPadding = 4;
			String message;
			if(info.finalWinner != null && !info.finalWinner.isEmpty()) {
				message = "Today's champion: " + info.finalWinner;
			} else {
				message = "Today's game ended in draw!";
			}
			int textWidth = font.m_92895_(message);
			int textHeight = 9;

			int boxWidth = textWidth + 2 * boxPadding;
			int boxHeight = textHeight + 2 * boxPadding;

			int boxX = (mc.m_91268_().m_85445_() - boxWidth) / 2;
			int boxY = 10;

			// Background box
			guiGraphics.m_280509_(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xAA000000);

			// Draw white text centered in box
			int textX = boxX + boxPadding;
			int textY = boxY + boxPadding;

			font.m_271703_(
					message,
					textX, textY, 0xFFFFFF, false, matrix,
					guiGraphics.m_280091_(), Font.DisplayMode.NORMAL, 0, 0xF000F0
			);
		}

		// Flush buffered rendering
		guiGraphics.m_280262_();
	}
}
