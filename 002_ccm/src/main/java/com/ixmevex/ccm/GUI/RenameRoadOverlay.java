/*
 * Shows a small centered prompt for renaming a road on top of another screen. The owner calls
 * open() and then passes in render, key, character and mouse events. While the prompt is inactive
 * each handler does nothing and returns false; while it is active each one returns true, so the
 * event counts as handled. Enter sends the trimmed name to the server and also writes it into the
 * local Road, while Escape or a click that the text box rejects closes the prompt.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.ServerboundRenameRoadPacket;
import com.ixmevex.ccm.towndata.Road;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class RenameRoadOverlay {
    private final EditBox textBox;
    private final Road road;
    private final UUID townId;
    /**
     * This starts false, so a new overlay ignores events and draws nothing until open() is called.
     */
    private boolean active = false;

    public RenameRoadOverlay(Font font, Road road, UUID townId) {
        this.road = road;
        this.townId = townId;
        // The box is created at 0,0, and render() sets its real position every frame from the
        // current screen size.
        this.textBox = new EditBox(font, 0, 0, 160, 20, Component.m_237119_());
        textBox.m_94199_(64);
        textBox.m_94144_(road.name);
        textBox.m_93692_(true);
    }

    public void open() { this.active = true; }
    public boolean isActive() { return active; }
    public void close() { this.active = false; }

    public void render(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int mouseX, int mouseY, float partialTick) {
        if (!active) return;

        int boxWidth = 160;
        int boxHeight = 20;
        // This centers the 160-wide box horizontally and puts it 20 pixels above mid-height, so a
        // 480 by 270 screen gives x = 160 and y = 115.
        int x = (screenWidth - boxWidth) / 2;
        int y = (screenHeight / 2) - 20;

        // Background
        guiGraphics.m_280509_(x - 4, y - 16, x + boxWidth + 4, y + boxHeight + 4, 0xCC000000);

        // Label
        guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, "Rename Road:", x, y - 12, 0xFFFFFF);

        // TextBox
        textBox.m_252865_(x);
        textBox.m_253211_(y);
        textBox.m_87963_(guiGraphics, mouseX, mouseY, partialTick);


    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active) return false;

        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            submit();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }

        // Any other key goes to the text box and is still reported as handled, so the caller can
        // stop passing it on.
        textBox.m_7933_(keyCode, scanCode, modifiers);
        return true;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!active) return false;
        textBox.m_5534_(c, modifiers);
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active) return false;
        // A click that fails the text box's own m_5953_ check closes the prompt, and the click is
        // still consumed.
        if (!textBox.m_5953_(mouseX, mouseY)) {
            close();
            return true;
        }
        textBox.m_6375_(mouseX, mouseY, button);
        return true;
    }

    private void submit() {
        String newName = textBox.m_94155_().trim();
        // If the name is empty after trimming, nothing is sent and the road is left unchanged, but
        // the prompt still closes.
        if (!newName.isEmpty()) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundRenameRoadPacket(townId, road.uuid, newName));
            // The local Road is renamed right after sending, without waiting for a reply from the
            // server.
            road.name = newName;
        }
        close();
    }
}
