/*
 * Draws a combat menu overlay after the vanilla hotbar overlay renders, and only while
 * HotbarToggleHandler reports the combat menu as open. onRenderOverlay asks the handler whether a
 * submenu is active. If one is, it draws a centred row of bordered buttons labelled from
 * SUBMENU_LABELS for the handler's submenu index. Otherwise it draws a "Close" bubble at the left
 * and one numbered bubble per SUBMENU_LABELS key, centred along the top. The handler's state is
 * read fresh on every frame, so the overlay follows it with no state of its own.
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

/**
 * Renders the combat menu overlay: square "bubbles" with a black border along the top of the screen,
 * or a row of labelled buttons when a submenu is open.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OrderOverlay {

    /**
     * Layout sizes in GUI pixels; buttons sit BUTTON_TOP_Y below the top edge.
     */
    private static final int BUTTON_W = 80, BUTTON_H = 30, BUTTON_SPACING = 8, BUTTON_TOP_Y = 20;
    private static final int BUBBLE_SIZE = 24;        // “bubble” diameter
    private static final int BUBBLE_SPACING = 4;      // spacing between bubbles

    private static final int TOP_MARGIN = 4;    // how far from top we draw the bubbles
    /**
     * The top byte 0xC0 (192 of 255) is alpha, so fills are part-transparent grey; border and text
     * colours are opaque.
     */
    private static final int BACKGROUND_COLOR = 0xC0888888;
    private static final int BORDER_COLOR = 0xFF000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    // map of option-index → labels
    public static final Map<Integer, String[]> SUBMENU_LABELS = new HashMap<>();
    static {
        // Keys double as bubble numbers: key k is drawn as "k+1", and the sorted key set sets
        // bubble order and count.
        SUBMENU_LABELS.put(0,                 new String[] {
                "Hold position", "Follow", "Charge", "Hit and run (cav)"
        });
        SUBMENU_LABELS.put(1,               new String[] {
                "Line formation (default)", "Shield wall", "Loose formation"
        });
        SUBMENU_LABELS.put(2,              new String[] {
                "Fire at will", "Hold fire", "Stay behind shields", "Allow melee"
        });
        SUBMENU_LABELS.put(3,              new String[] {
                "Mount", "Dismount"
        });
        SUBMENU_LABELS.put(4,        new String[] {
                "Attack all", "Only monsters", "Animals+monsters"
        });
        SUBMENU_LABELS.put(5,        new String[] {
                "Return home", "To walls", "Reinforce wall"
        });

    }

    /**
     * Fallback when the handler's submenu index has no entry in SUBMENU_LABELS, which yields three
     * buttons.
     */
    public static final String[] DEFAULT_LABELS = { "A", "B", "C" };


    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Hooking the hotbar's Post event draws once per frame, on top of the hotbar, instead of
        // once per overlay layer.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }

        if (!HotbarToggleHandler.isInCombatMenu()) {
            // bubbles are hidden entirely
            return;
        }

        // Now we know we're in the combat mode, so let's draw.
        GuiGraphics gui = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        // Screen width in GUI-scaled units, used to centre both rows.
        int w = Minecraft.m_91087_().m_91268_().m_85445_();

        /* ---------------- SUBMENU PAGE ---------------- */
        if (HotbarToggleHandler.isSubmenuActive()) {
            int idx = HotbarToggleHandler.getSubmenuIndex();
            String[] labels = SUBMENU_LABELS.getOrDefault(idx, DEFAULT_LABELS);
            int N = labels.length;
            // Row width is N buttons plus N-1 gaps; for key 0 (4 labels) that is 4*80+3*8 = 344,
            // so on a 480-wide screen startX = (480-344)/2 = 68.
            int totalW = N*BUTTON_W + (N-1)*BUTTON_SPACING;
            int startX = (w - totalW)/2;
            int y = BUTTON_TOP_Y;

            for (int i = 0; i < N; i++) {
                int x = startX + i*(BUTTON_W + BUTTON_SPACING);
                // Each button is a filled box, then four 1-pixel strips laid inside its edges as a
                // border.
                gui.m_280509_(x, y, x + BUTTON_W, y + BUTTON_H, BACKGROUND_COLOR);
                // manual border
                gui.m_280509_(x, y, x + BUTTON_W, y + 1, BORDER_COLOR);
                gui.m_280509_(x, y, x + 1, y + BUTTON_H, BORDER_COLOR);
                gui.m_280509_(x + BUTTON_W - 1, y, x + BUTTON_W, y + BUTTON_H, BORDER_COLOR);
                gui.m_280509_(x, y + BUTTON_H - 1, x + BUTTON_W, y + BUTTON_H, BORDER_COLOR);

                String txt = labels[i];
                int tw = font.m_92895_(txt);
                // The label is centred using its measured width and the font line height; long
                // labels wider than 80 are still drawn centred and spill past both sides.
                gui.drawString(
                        font, txt,
                        x + (BUTTON_W - tw)/2f,
                        y + (BUTTON_H - font.f_92710_)/2f,
                        TEXT_COLOR,
                        false
                );
            }
            // Returning here keeps the bubble row from drawing under an open submenu.
            return;
        }
        /* ---------------- TOP‐LEVEL BUBBLES ---------------- */
        RenderSystem.enableBlend();

        // draw close bubble at index=0
        int closeX = BUBBLE_SPACING;
        int yCloseBubble = TOP_MARGIN;
        // Same fill-plus-four-strip border pattern as the buttons, at the fixed top-left position.
        gui.m_280509_(closeX, yCloseBubble, closeX + BUBBLE_SIZE, yCloseBubble + BUBBLE_SIZE, BACKGROUND_COLOR);
        gui.m_280509_(closeX, yCloseBubble, closeX + BUBBLE_SIZE, yCloseBubble + 1, BORDER_COLOR);
        gui.m_280509_(closeX, yCloseBubble, closeX + 1, yCloseBubble + BUBBLE_SIZE, BORDER_COLOR);
        gui.m_280509_(closeX + BUBBLE_SIZE - 1, yCloseBubble, closeX + BUBBLE_SIZE, yCloseBubble + BUBBLE_SIZE, BORDER_COLOR);
        gui.m_280509_(closeX, yCloseBubble + BUBBLE_SIZE - 1, closeX + BUBBLE_SIZE, yCloseBubble + BUBBLE_SIZE, BORDER_COLOR);

        // label for close: “Close” above, “(KEY)” below
        String topLabel = "Close";
        int wTop = font.m_92895_(topLabel);
        gui.drawString(
                font, topLabel,
                closeX + (BUBBLE_SIZE - wTop)/2f,
                yCloseBubble + 4,
                0xFFFFAA33,
                false
        );
        // Shows the text for the TOGGLE key mapping in brackets, one line height plus 2 pixels
        // below "Close".
        String botLabel = "(" + KeyRegistrar.TOGGLE.m_90863_().getString() + ")";
        int wBot = font.m_92895_(botLabel);
        gui.drawString(
                font, botLabel,
                closeX + (BUBBLE_SIZE - wBot)/2f,
                yCloseBubble + 4 + font.f_92710_ + 2,
                0xFFFFAA33,
                false
        );

        // now draw numbered bubbles (only those in SUBMENU_LABELS)
        List<Integer> indices = SUBMENU_LABELS.keySet()
                .stream()
                .sorted()
                .toList();
        int n = indices.size();
        // Six keys give 6*24+5*4 = 164 pixels, so on a 480-wide screen the first bubble starts at
        // x = 158.
        int total = n*BUBBLE_SIZE + (n-1)*BUBBLE_SPACING;
        int start = (w - total)/2;
        int y = TOP_MARGIN;

        for (int idx = 0; idx < n; idx++) {
            int i = indices.get(idx);
            // x steps by the position in the sorted list, not by the key value, so gaps in the
            // keys leave no holes in the row.
            int x = start + idx*(BUBBLE_SIZE + BUBBLE_SPACING);

            gui.m_280509_(x, y, x + BUBBLE_SIZE, y + BUBBLE_SIZE, BACKGROUND_COLOR);
            gui.m_280509_(x, y, x + BUBBLE_SIZE, y + 1, BORDER_COLOR);
            gui.m_280509_(x, y, x + 1, y + BUBBLE_SIZE, BORDER_COLOR);
            gui.m_280509_(x + BUBBLE_SIZE - 1, y, x + BUBBLE_SIZE, y + BUBBLE_SIZE, BORDER_COLOR);
            gui.m_280509_(x, y + BUBBLE_SIZE - 1, x + BUBBLE_SIZE, y + BUBBLE_SIZE, BORDER_COLOR);

            String num = Integer.toString(i + 1);
            int wNum = font.m_92895_(num);
            gui.drawString(
                    font, num,
                    x + (BUBBLE_SIZE - wNum)/2f,
                    y + 4,
                    TEXT_COLOR,
                    false
            );
        }

        // Blending was enabled only for the bubble drawing and is turned off again before
        // returning.
        RenderSystem.disableBlend();
    }
}
