/*
 * Shows a town's name, population and coin balance from a snapshot packet over a dimmed panel,
 * with a bottom button bar whose contents depend on three mode flags. Setup swaps the player's
 * movement input for FreeMoveInput, locks the camera and hides the cursor, and closing undoes each
 * of these, so the two paths must stay paired. Each button click changes a flag or setting and
 * then calls rebuildButtons, which clears and recreates the widgets so their labels show the new
 * state. Mouse clicks reach widgets only while the camera is unlocked.
 */
package com.ixmevex.ccm.towndata.GUI.townmenu;

import com.ixmevex.ccm.network.packets.TownSnapshotPacket;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.zones.ConstructionZonePlacementHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class TownScreen extends Screen {

    /**
     * Replaced whole by updateData. The drawing code reads it on each call, so a new snapshot
     * shows at once, but the title keeps the name given to the constructor.
     */
    private TownSnapshotPacket data;
    /**
     * The player's input object from before setup; null when there is nothing to restore.
     */
    private Input previousInput;

    /**
     * Labels double as PlotType names after upper-casing, so "Tavern" becomes TAVERN. The count
     * also sets the toolbar background width.
     */
    private static final String[] BUILD_OPTIONS = {"House", "Park", "Tavern", "Fountain"};

    /**
     * rebuildButtons checks the mode flags in this order, and the first one set decides the
     * layout.
     */
    private boolean selectingBuild = false;
    private boolean confirmingRemove = false;
    /**
     * Read when a build button is clicked, not when it is created, so a size change applies to
     * later placements.
     */
    public int autoPlotSize = 8;
    private boolean autoDetectGroundY = false;
    private boolean openPlotSettings = false;

    public TownScreen(TownSnapshotPacket data) {
        super(Component.m_237113_(data.townName()));
        this.data = data;
    }

    public void updateData(TownSnapshotPacket newData) {
        this.data = newData;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        Minecraft mc = Minecraft.m_91087_();

        // The instanceof check stops a repeated setup call from saving the FreeMoveInput itself as
        // the previous input, which would leave free movement installed after close.
        if (mc.f_91074_ != null && !(mc.f_91074_.f_108618_ instanceof FreeMoveInput)) {
            previousInput = mc.f_91074_.f_108618_;
            mc.f_91074_.f_108618_ = new FreeMoveInput(mc.f_91066_);
        }

        // Every opening starts locked with the cursor hidden, whatever state an earlier
        // middle-click toggle left behind.
        TownScreenCameraState.setCameraLocked(true);
        GLFW.glfwSetInputMode(mc.m_91268_().m_85439_(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        TownScreenMouseLook.resetTracking();
        rebuildButtons();
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTicks) {

        int padding = 8;
        int lh = 12;

        // The info panel reaches 4 px past the text. With padding 8 and line height 12 it covers x
        // 4 to 148 and y 4 to 48, and its 0x88 alpha keeps it see-through.
        g.m_280509_(padding - 4, padding - 4,
                padding + 140, padding + lh * 3 + 4,
                0x88000000);

        g.m_280056_(this.f_96547_,
                data.townName(),
                padding, padding,
                0xFFFFFF, true);

        g.m_280056_(this.f_96547_,
                "Population: " + data.population(),
                padding, padding + lh,
                0xAAFFAA, true);

        g.m_280056_(this.f_96547_,
                "CraftyCoins: " + data.craftyCoins(),
                padding, padding + lh * 2,
                0xFFD700, true);

        // Four options give a width of 4 × 40 + 8 = 168, so the background spans x 4 to 176 and
        // ends 8 px above the bottom edge.
        int toolbarHeight = 40;
        int toolbarWidth = BUILD_OPTIONS.length * 40 + padding;
        int tx = padding;
        int ty = this.f_96544_ - toolbarHeight - padding;

        g.m_280509_(tx - 4, ty - 4,
                tx + toolbarWidth,
                ty + toolbarHeight,
                0x88000000);

        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Compares the raw key code with the binding's key value, so pressing the same key again
        // closes the screen. Modifiers are not checked.
        if (keyCode == TownMenuKeyMappings.OPEN_TOWN_GUI.getKey().m_84873_()) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        Minecraft mc = Minecraft.m_91087_();

        // Restores only if setup saved an input, then clears the field so a second close cannot
        // put back a stale one.
        if (mc.f_91074_ != null && previousInput != null) {
            mc.f_91074_.f_108618_ = previousInput;
            previousInput = null;
        }

        TownScreenCameraState.setCameraLocked(false);
        GLFW.glfwSetInputMode(
                mc.m_91268_().m_85439_(),
                GLFW.GLFW_CURSOR,
                GLFW.GLFW_CURSOR_NORMAL
        );

        super.m_7379_();
    }

    /**
     * Every layout puts its main row at y = height - 40, and extra buttons stack above it in steps
     * of 40.
     */
    private void rebuildButtons() {
        m_169413_();

        for (var child : m_6702_()) {
            if (child instanceof AbstractWidget widget) {
                widget.f_93623_ = !TownScreenCameraState.isCameraLocked();
            }
        }

        int bw = 50;
        int bh = 32;
        int spacing = 5;

        int y = this.f_96544_ - bh - 8;

        if (selectingBuild) {
            for (int i = 0; i < BUILD_OPTIONS.length; i++) {
                int x = 8 + i * (bw + spacing);
                String label = BUILD_OPTIONS[i];

                m_142416_(Button.m_253074_(
                        Component.m_237113_(label),
                        btn -> {
                            PlotType selectedType;
                            // A label with no matching PlotType constant falls back to RESIDENTIAL
                            // instead of throwing. The screen stays in build mode after placement
                            // starts.
                            try {
                                selectedType = PlotType.valueOf(label.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                selectedType = PlotType.RESIDENTIAL;
                            }
                            ConstructionZonePlacementHandler.start(autoPlotSize, selectedType);
                        }
                ).m_252987_(x, y, bw, bh).m_253136_());
            }

            m_142416_(Button.m_253074_(
                    Component.m_237113_("Back"),
                    btn -> {
                        selectingBuild = false;
                        rebuildButtons();
                    }
            ).m_252987_(8, y - 40, bw, bh).m_253136_());

            return;
        }

        if (confirmingRemove) {

            m_142416_(Button.m_253074_(
                    Component.m_237113_("Yes"),
                    btn -> {
                        var player = Minecraft.m_91087_().f_91074_;
                        // With no player the click does nothing and the confirmation stays open.
                        if (player == null) return;
                        player.m_5661_(Component.m_237113_("§cPlot removed"), false);
                        confirmingRemove = false;
                        rebuildButtons();
                    }
            ).m_252987_(this.f_96543_ / 2 - 75, y, bw, bh).m_253136_());

            m_142416_(Button.m_253074_(
                    Component.m_237113_("No"),
                    btn -> {
                        confirmingRemove = false;
                        rebuildButtons();
                    }
            ).m_252987_(this.f_96543_ / 2 + 5, y, bw, bh).m_253136_());

            return;
        }

        if (openPlotSettings) {
            m_142416_(Button.m_253074_(
                    Component.m_237113_("Plot size: " + autoPlotSize + "x" + autoPlotSize),
                    btn -> {
                        // Cycle size: 8 -> 16 -> 32 -> 64 -> 8
                        int newSize;
                        // Any size outside the cycle, including one written straight to the public
                        // field, resets to 8.
                        switch (autoPlotSize) {
                            case 8 -> newSize = 16;
                            case 16 -> newSize = 32;
                            case 32 -> newSize = 64;
                            default -> newSize = 8;
                        }
                        autoPlotSize = newSize;
                        // The rebuild is needed because each label's text is fixed when its button
                        // is created.
                        rebuildButtons();
                    }
            ).m_252987_(this.f_96543_ / 2 - 80, y, 160, bh).m_253136_());

            m_142416_(Button.m_253074_(
                    Component.m_237113_("Auto-detect plot ground Y: " + (autoDetectGroundY ? "ON" : "OFF")),
                    btn -> {
                        autoDetectGroundY = !autoDetectGroundY;
                        rebuildButtons();
                    }
            ).m_252987_(this.f_96543_ / 2 - 80, y - 40, 160, bh).m_253136_());

            m_142416_(Button.m_253074_(
                    Component.m_237113_("Back"),
                    btn -> {
                        openPlotSettings = false;
                        rebuildButtons();
                    }
            ).m_252987_(this.f_96543_ / 2 - 80, y - 80, 160, bh).m_253136_());

            return;
        }

        // Main bar: Build at centre-80, Remove at centre+10 and Settings at centre+100, each 50
        // wide.
        m_142416_(Button.m_253074_(
                Component.m_237113_("Build"),
                btn -> {
                    selectingBuild = true;
                    rebuildButtons();
                }
        ).m_252987_(this.f_96543_ / 2 - 80, y, bw, bh).m_253136_());

        m_142416_(Button.m_253074_(
                Component.m_237113_("Remove"),
                btn -> {
                    confirmingRemove = true;
                    rebuildButtons();
                }
        ).m_252987_(this.f_96543_ / 2 + 10, y, bw, bh).m_253136_());

        m_142416_(Button.m_253074_(
                Component.m_237113_("Settings"),
                btn -> {
                    selectingBuild = false;
                    openPlotSettings = true;
                    rebuildButtons();
                }
        ).m_252987_(this.f_96543_ / 2 + 100, y, bw, bh).m_253136_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the camera is locked, clicks are ignored; the middle button is handled by TownScreenMouseHandler
        if (TownScreenCameraState.isCameraLocked()) {
            // Returning false also skips the base class, so no widget receives the click.
            return false;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
