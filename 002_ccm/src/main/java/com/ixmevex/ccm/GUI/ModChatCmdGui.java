/*
 * A screen with one edit box for a command. On Enter the text is trimmed and, if not empty, sent
 * to the server as a ModChatCommandPacket over ModNetworking.CHANNEL, then m_91152_ is called with
 * null. Escape calls m_91152_ with null without sending anything. The first character event after
 * setup is dropped if it is 't' or 'T'.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.ModChatCommandPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class ModChatCmdGui extends Screen {

    private EditBox input;
    /**
     * This flag is reset in m_7856_, so the t/T check applies once after each setup.
     */
    private boolean firstKeyProcessed = false;

    public ModChatCmdGui() {
        super(Component.m_237113_("Custom Chat Command"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The box is 200 wide and starts 100 left of half f_96543_, so it is centred on that
        // point; the label in m_88315_ is drawn 20 above it.
        input = new EditBox(this.f_96547_, this.f_96543_ / 2 - 100, this.f_96544_ / 2, 200, 20, Component.m_237113_(""));

        this.input.m_94199_(256);

        this.m_142416_(input);
        this.m_7522_(input);

        firstKeyProcessed = false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!firstKeyProcessed) {
            firstKeyProcessed = true;
            // Only the first character is checked. If it is 'x', the flag is set and the 'x'
            // passes through, and a later 't' is typed normally.
            if (codePoint == 't' || codePoint == 'T') {
                return true;
            }
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            String text = input.m_94155_().trim();
            if (!text.isEmpty()) {
                // If either reference is null, false is returned before sending and before
                // m_91152_ is called.
                if (f_96541_ == null || this.f_96541_.f_91074_ == null) {
                    return false;
                }
                ModNetworking.CHANNEL.sendToServer(new ModChatCommandPacket(text));
            }
            this.f_96541_.m_91152_(null);
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            f_96541_.m_91152_(null);
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(graphics);

        graphics.m_280137_(f_96547_, "Type your command:", this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0xFFFFFF);

        input.m_88315_(graphics, mouseX, mouseY, partialTicks);

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
