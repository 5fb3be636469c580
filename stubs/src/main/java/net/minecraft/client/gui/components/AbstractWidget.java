// Stand-in for Minecraft's AbstractWidget (the host): only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A widget's box, state and message; clicks inside an active, visible widget reach onClick. */
public abstract class AbstractWidget implements GuiEventListener {
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget(graphics, mouseX, mouseY, partialTick): draws nothing. */
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /** getMessage() */
    public Component m_6035_() { return message; }

    /** setMessage(message) */
    public void m_93666_(Component message) { this.message = message; }

    /** getX() */
    public int m_252754_() { return x; }

    /** getY() */
    public int m_252907_() { return y; }

    /** setX(x) */
    public void m_252865_(int x) { this.x = x; }

    /** setY(y) */
    public void m_253211_(int y) { this.y = y; }

    /** getWidth() */
    public int m_5711_() { return width; }

    /** getHeight() */
    public int m_93694_() { return height; }

    /** setFocused(focused) */
    public void m_93692_(boolean focused) { this.focused = focused; }

    /** isFocused() */
    public boolean m_93696_() { return focused; }

    /** isMouseOver(mouseX, mouseY) */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** mouseClicked(mouseX, mouseY, button) */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** onClick(mouseX, mouseY) */
    public void m_5716_(double mouseX, double mouseY) {}

    /** mouseReleased(mouseX, mouseY, button) */
    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged(mouseX, mouseY, button, dragX, dragY) */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    /** keyPressed(keyCode, scanCode, modifiers) */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped(codePoint, modifiers) */
    public boolean m_5534_(char codePoint, int modifiers) { return false; }
}
