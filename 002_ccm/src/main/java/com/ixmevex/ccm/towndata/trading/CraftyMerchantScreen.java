/*
 * Client screen for the merchant menu. It lists each trade as a button, shows five at a time, and
 * scrolls by mouse wheel or by clicking and dragging a scrollbar track. Buttons are built once per
 * init and afterwards only moved, shown or hidden as scrollOffset changes. A click sends a
 * C2STradePacket with the trade's index. A button is enabled only while the menu's treasury
 * balance covers its cost, and the render override checks this again every frame.
 */
package com.ixmevex.ccm.towndata.trading;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.C2STradePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class CraftyMerchantScreen extends AbstractContainerScreen<CraftyMerchantMenu> {

    private static final int VISIBLE_ROWS  = 5;   // trades shown at once
    private static final int ROW_HEIGHT    = 22;
    private static final int ROW_SPACING   = 2;
    private static final int HEADER_HEIGHT = 34;  // offset of the first row from the top
    private static final int FOOTER_PADDING = 10;
    private static final int CONTENT_WIDTH = 190;
    private static final int SCROLLBAR_WIDTH  = 12;
    private static final int SCROLLBAR_GAP    = 6;

    /**
     * Holds one button per trade in trade-list order, so index i in both lists refers to the same
     * trade.
     */
    private final List<Button> tradeButtons = new ArrayList<>();

    /**
     * Both the drag handler and the wheel handler keep this value between 0 and maxScroll().
     */
    private int scrollOffset = 0;           // index of first visible trade
    private boolean draggingScrollbar = false;

    public CraftyMerchantScreen(CraftyMerchantMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // A width of 218 fits the 190-wide buttons at x + 8 plus the 12-wide track 6 pixels
        // further right: 8 + 190 + 6 + 12 = 216.
        this.f_97726_ = 176 + 42; // 218
        this.f_97727_ = 164;
        this.f_97728_ = 8;
        this.f_97729_ = 8;
        this.f_97731_ = -1000;
    }

    private int maxScroll() {
        int total = f_97732_.getTrades().size();
        // Example: with 4 trades and 5 rows, max(0, -1) = 0, so there is nothing to scroll.
        return Math.max(0, total - VISIBLE_ROWS);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Clearing first keeps exactly one button per trade if this method runs more than once.
        tradeButtons.clear();

        List<CraftyTrade> trades = f_97732_.getTrades();
        for (int i = 0; i < trades.size(); i++) {
            // Copied into a local variable so that each click handler sends its own index.
            int idx = i;
            CraftyTrade trade = trades.get(i);

            // The label shows the item name, count and cost, for example the item name followed by
            // " x1 - 2000c". The y given here is replaced by updateButtonPositions for visible
            // rows.
            Button btn = Button.m_253074_(
                            Component.m_237113_(
                                    trade.result().m_41466_().getString()
                                            + " x" + trade.resultCount()
                                            + " - " + trade.cost() + "c"),
                            b -> ModNetworking.CHANNEL.sendToServer(new C2STradePacket(idx)))
                    .m_252987_(f_97735_ + 8, f_97736_, CONTENT_WIDTH, ROW_HEIGHT)
                    .m_253136_();

            tradeButtons.add(btn);
            m_142416_(btn);
        }

        // Has to run after every button exists, so that rows past the fifth start out hidden.
        updateButtonPositions();
    }

    private void updateButtonPositions() {
        List<CraftyTrade> trades = f_97732_.getTrades();
        for (int i = 0; i < tradeButtons.size(); i++) {
            Button btn = tradeButtons.get(i);
            int visibleIndex = i - scrollOffset;
            // Example: with scrollOffset 2, buttons 2 to 6 are shown in rows 0 to 4 and all the
            // others are hidden.
            boolean visible = visibleIndex >= 0 && visibleIndex < VISIBLE_ROWS;
            btn.f_93624_ = visible;
            // A button is disabled when it is hidden or when the last synced balance is below its
            // cost.
            btn.f_93623_ = visible && f_97732_.getTreasuryBalance() >= trades.get(i).cost();
            if (visible) {
                // Row y = top + 34 + row * 24, so row 4 sits at top + 130.
                btn.m_253211_(f_97736_ + HEADER_HEIGHT + visibleIndex * (ROW_HEIGHT + ROW_SPACING));
            }
        }
    }

    @Override protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        int w = f_97726_;
        int h = f_97727_;

        // Draws a translucent dark fill, then one-pixel lighter edges on the top and left and
        // black edges on the bottom and right.
        gfx.m_280509_(x, y, x + w, y + h, 0xE6101010);
        gfx.m_280509_(x,         y,         x + w, y + 1,     0xFF5A5A5A); // top
        gfx.m_280509_(x,         y + h - 1, x + w, y + h,     0xFF000000); // bottom
        gfx.m_280509_(x,         y,         x + 1, y + h,     0xFF5A5A5A); // left
        gfx.m_280509_(x + w - 1, y,         x + w, y + h,     0xFF000000); // right

        renderScrollbar(gfx);
    }

    private void renderScrollbar(GuiGraphics gfx) {
        List<CraftyTrade> trades = f_97732_.getTrades();
        // No track is drawn when every trade fits, which matches the click handler ignoring the
        // track in that case.
        if (trades.size() <= VISIBLE_ROWS) return;

        int trackX  = f_97735_ + CONTENT_WIDTH + 8 + SCROLLBAR_GAP; // right of buttons
        int trackY  = f_97736_ + HEADER_HEIGHT;
        // Track height is 5 * 24 - 2 = 118, the span from the top of the first row to the bottom
        // of the last.
        int trackH  = VISIBLE_ROWS * (ROW_HEIGHT + ROW_SPACING) - ROW_SPACING;

        gfx.m_280509_(trackX, trackY, trackX + SCROLLBAR_WIDTH, trackY + trackH, 0xFF000000);

        int max = maxScroll();
        // The thumb length follows the share of trades that is visible, with a minimum of 20. For
        // example, 8 trades give 118 * 5 / 8 = 73.75.
        float thumbH = Math.max(20f, trackH * ((float) VISIBLE_ROWS / trades.size()));
        // The thumb moves over the track length minus its own length, and the max == 0 test avoids
        // dividing by zero.
        float thumbY = trackY + (trackH - thumbH) * (max == 0 ? 0f : (float) scrollOffset / max);

        gfx.m_280509_(trackX, (int) thumbY, trackX + SCROLLBAR_WIDTH, (int)(thumbY + thumbH), 0xFFAAAAAA);
    }

    /**
     * Uses the same geometry as renderScrollbar, returned as {x, y, width, height} for hit testing
     * and dragging. Change both places together.
     */
    private int[] scrollbarBounds() {
        int trackX = f_97735_ + CONTENT_WIDTH + 8 + SCROLLBAR_GAP;
        int trackY = f_97736_ + HEADER_HEIGHT;
        int trackH = VISIBLE_ROWS * (ROW_HEIGHT + ROW_SPACING) - ROW_SPACING;
        return new int[]{ trackX, trackY, SCROLLBAR_WIDTH, trackH };
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        List<CraftyTrade> trades = f_97732_.getTrades();
        if (trades.size() > VISIBLE_ROWS) {
            int[] b = scrollbarBounds();
            // The bounds are inclusive, so the pixel just right of or below the track still counts
            // as a hit.
            if (mouseX >= b[0] && mouseX <= b[0] + b[2]
                    && mouseY >= b[1] && mouseY <= b[1] + b[3]) {
                // Starts a drag that the drag handler continues until the release handler clears
                // the flag.
                draggingScrollbar = true;
                dragScrollTo(mouseY, b);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar) {
            // While dragging, the mouse drives the offset even outside the track, because
            // dragScrollTo clamps the position.
            dragScrollTo(mouseY, scrollbarBounds());
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void dragScrollTo(double mouseY, int[] trackBounds) {
        int max = maxScroll();
        if (max <= 0) return;
        // Maps the mouse position on the track to 0..1 and rounds it to the nearest offset. For
        // example, halfway down with maxScroll 3 gives round(1.5) = 2.
        float relative = (float)((mouseY - trackBounds[1]) / trackBounds[3]);
        relative = Math.max(0f, Math.min(1f, relative));
        scrollOffset = Math.round(relative * max);
        updateButtonPositions();
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = maxScroll();
        if (max > 0) {
            // Each wheel event moves one row whatever the size of delta. A positive delta moves
            // toward offset 0.
            scrollOffset = Math.max(0, Math.min(max, scrollOffset - (int) Math.signum(delta)));
            updateButtonPositions();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override protected void m_280003_(@NotNull GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280614_(f_96547_, f_96539_, 8, 8, 0xFFFFFF, false);
        String treasuryText = "CraftyCoins: " + f_97732_.getTreasuryBalance() + "c";
        // The balance line sits below the title and above the first row, which starts at 34.
        gfx.m_280056_(f_96547_, treasuryText, 8, 20, 0xFFD700, false);
    }

    @Override public void m_88315_(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        m_280072_(gfx, mouseX, mouseY);

        List<CraftyTrade> trades = f_97732_.getTrades();
        // Repeats the visibility and cost check every frame, so buttons switch on or off as soon
        // as a new balance arrives, without needing a scroll.
        for (int i = 0; i < tradeButtons.size(); i++) {
            int visibleIndex = i - scrollOffset;
            boolean visible = visibleIndex >= 0 && visibleIndex < VISIBLE_ROWS;
            tradeButtons.get(i).f_93624_ = visible;
            if (visible) {
                tradeButtons.get(i).f_93623_ = f_97732_.getTreasuryBalance() >= trades.get(i).cost();
            }
        }
    }
}
