/*
 * Draws the combat order menu on the client HUD, once per frame after the hotbar overlay, and only
 * while HotbarToggleHandler reports the combat menu open. It reads HotbarToggleHandler's state
 * each frame and keeps none of its own. While a submenu is active it draws a centred row of
 * labelled buttons taken from SUBMENU_LABELS for that submenu index. Otherwise it draws a centred
 * row of numbered bubbles, one per SUBMENU_LABELS key.
 */
package com.ixmevex.ccm.combatsys;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class OrderOverlay {

    /* ----------  geometry --------------------------------------- */
    private static final int BUTTON_W        = 80;
    private static final int BUTTON_H        = 30;
    private static final int BUTTON_SPACING  = 8;
    private static final int BUTTON_TOP_Y    = 20;

    private static final int BUBBLE_SIZE     = 24;
    private static final int BUBBLE_SPACING  = 4;
    private static final int TOP_MARGIN      = 4;

    private static final int BACKGROUND_COLOR = 0xC0888888;
    private static final int BORDER_COLOR      = 0xFF000000;
    private static final int TEXT_COLOR        = 0xFFFFFFFF;

    /* ----------  label tables ------------------------------------ */

    /** labels for the top‑level buttons (0..5) */
    public static final java.util.Map<Integer,String[]> SUBMENU_LABELS = new java.util.HashMap<>();
    static {
        // The keys set how many bubbles the top row shows, and each array sets how many buttons
        // its submenu draws.
        SUBMENU_LABELS.put(0, new String[]{ "Hold position", "Follow", "Charge" });
        SUBMENU_LABELS.put(1, new String[]{ "Line formation (default)", "Shield wall", "Loose formation" });
        SUBMENU_LABELS.put(2, new String[]{
                "Fire at will",
                "Hold fire",
                "Stay behind shields",
                "Allow melee"
        });
        SUBMENU_LABELS.put(3, new String[]{ "Mount", "Dismount" });
        SUBMENU_LABELS.put(4, new String[]{"Hit and run"});
        SUBMENU_LABELS.put(5, new String[]{"Attack all", "Only monsters", "Animals+monsters"});
    }

    /** fallback for submenu indices without labels */
    public static final String[] DEFAULT_LABELS = { "A", "B", "C" };

    /* ───────────────────────── RENDER OVERLAY ─────────────────────────── */

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {

        /* draw only once, right after the hotbar overlay */
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        if (!HotbarToggleHandler.isInCombatMenu()) return;

        GuiGraphics gui = event.getGuiGraphics();
        Font font       = Minecraft.m_91087_().f_91062_;
        int w           = Minecraft.m_91087_().m_91268_().m_85445_();

        /* ====== SUBMENU branch ===================== */
        if (HotbarToggleHandler.isSubmenuActive()) {

            int idx = HotbarToggleHandler.getSubmenuIndex();
            // An index with no entry, for example 7, falls back to DEFAULT_LABELS and draws three
            // buttons.
            String[] labels = SUBMENU_LABELS.getOrDefault(idx, DEFAULT_LABELS);

            int N = labels.length;
            int totalW = N * BUTTON_W + (N - 1) * BUTTON_SPACING;
            // For submenu 2, totalW = 4*80 + 3*8 = 344, so with w = 400 startX = 28 and the
            // buttons start at x = 28, 116, 204 and 292; startX turns negative when totalW exceeds
            // w.
            int startX = (w - totalW) / 2;
            int y = BUTTON_TOP_Y;

            for (int i = 0; i < N; i++) {
                int x = startX + i * (BUTTON_W + BUTTON_SPACING);

                // The first call covers the whole button with BACKGROUND_COLOR, and the next four
                // cover one-pixel strips on the top, left, right and bottom edges with
                // BORDER_COLOR, which keeps the outline inside the button.
                gui.m_280509_(x, y, x + BUTTON_W, y + BUTTON_H, BACKGROUND_COLOR);
                gui.m_280509_(x,           y,                x + BUTTON_W,     y + 1,             BORDER_COLOR);
                gui.m_280509_(x,           y,                x + 1,            y + BUTTON_H,      BORDER_COLOR);
                gui.m_280509_(x + BUTTON_W-1, y,            x + BUTTON_W,     y + BUTTON_H,      BORDER_COLOR);
                gui.m_280509_(x,           y + BUTTON_H-1,  x + BUTTON_W,     y + BUTTON_H,      BORDER_COLOR);

                String s = labels[i];
                int tw   = font.m_92895_(s);
                gui.drawString(font, s,
                        x + (BUTTON_W - tw) / 2.0f,
                        y + (BUTTON_H - font.f_92710_) / 2.0f,
                        TEXT_COLOR, false);
            }
            // Returning here keeps the bubble row off screen while a submenu is open.
            return;
        }

        /* ====== TOP‑LEVEL bubble row ========================== */
        RenderSystem.enableBlend();

        // HashMap keys have no defined order, so sorting lays the bubbles out left to right as
        // 0..5.
        var indices = SUBMENU_LABELS.keySet().stream().sorted().toList();
        int n       = indices.size();
        // With six keys, total = 6*24 + 5*4 = 164, so for w = 400, start = 118.
        int total   = n * BUBBLE_SIZE + (n - 1) * BUBBLE_SPACING;
        int start   = (w - total) / 2;
        int y       = TOP_MARGIN;

        for (int idx = 0; idx < n; idx++) {
            int i = indices.get(idx);
            int x = start + idx * (BUBBLE_SIZE + BUBBLE_SPACING);

            gui.m_280509_(x, y, x + BUBBLE_SIZE, y + BUBBLE_SIZE, BACKGROUND_COLOR);
            gui.m_280509_(x,              y,                  x + BUBBLE_SIZE, y + 1,                 BORDER_COLOR);
            gui.m_280509_(x,              y,                  x + 1,           y + BUBBLE_SIZE,       BORDER_COLOR);
            gui.m_280509_(x + BUBBLE_SIZE-1, y,               x + BUBBLE_SIZE, y + BUBBLE_SIZE,       BORDER_COLOR);
            gui.m_280509_(x,              y + BUBBLE_SIZE-1,  x + BUBBLE_SIZE, y + BUBBLE_SIZE,       BORDER_COLOR);

            // Bubbles show the key plus one, so key 0 reads 1; the text is centred across but set
            // a fixed 4 pixels below the bubble top.
            String num = Integer.toString(i + 1);
            int wNum   = font.m_92895_(num);
            gui.drawString(font, num, x + (BUBBLE_SIZE - wNum) / 2.0f, y + 4, TEXT_COLOR, false);
        }

        RenderSystem.disableBlend();
    }
}
