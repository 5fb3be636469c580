// Stand-in for Minecraft's Screen (the host): only the members this mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A screen: its widgets, the focused one, and input handed on to them as the game does. */
public class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(minecraft, width, height): what setScreen does to the new screen. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init() */
    protected void m_7856_() {}

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(children)) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground(graphics): draws nothing. */
    public void m_280273_(GuiGraphics graphics) {}

    /** isPauseScreen() */
    public boolean m_7043_() { return true; }

    /** addRenderableWidget(widget) */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** clearWidgets() */
    protected void m_169413_() {
        children.clear();
        focused = null;
    }

    /** children() */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** setFocused(widget) */
    public void m_7522_(AbstractWidget widget) {
        if (focused != null) focused.m_93692_(false);
        if (widget != null) widget.m_93692_(true);
        focused = widget;
    }

    /** onClose() */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** shouldCloseOnEsc() */
    public boolean m_6913_() { return true; }

    /** keyPressed(keyCode, scanCode, modifiers): Escape closes; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped(codePoint, modifiers): to the focused widget. */
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** mouseClicked(mouseX, mouseY, button): the first widget that takes the click gets the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(widget)) m_7522_(widget);
                return true;
            }
        }
        return false;
    }

    /** mouseReleased(mouseX, mouseY, button) */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged(mouseX, mouseY, button, dragX, dragY) */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled(mouseX, mouseY, delta) */
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /** hasShiftDown(): either shift key held in the game's window. */
    public static boolean m_96638_() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
