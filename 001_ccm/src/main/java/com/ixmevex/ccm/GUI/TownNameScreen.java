/*
 * Client screen where the player types a town name and sends it to the server. Initialisation
 * places a 200 by 20 text box and a Confirm button around the window's centre, and gives the box
 * focus. Confirm trims the text, sends a SetTownNamePacket through ModNetworking only when
 * something is left, and then calls m_7379_ either way. Rendering draws the background, then the
 * parent content, then the text box again on top.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class TownNameScreen extends AbstractContainerScreen<TownNameMenu> {
    private EditBox nameBox;

    public TownNameScreen(TownNameMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        this.nameBox = new EditBox(this.f_96547_, centerX - 100, centerY - 10, 200, 20, Component.m_237113_("Town Name"));
        this.nameBox.m_94199_(30);
        this.nameBox.m_93692_(true);
        this.m_142416_(nameBox);
        this.m_7522_(nameBox);
        nameBox.m_93692_(true);

        // Trimming decides what is sent: "  Oakvale " goes out as "Oakvale", while "   " sends
        // nothing but still reaches m_7379_.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Confirm"), button -> {
            String townName = nameBox.m_94155_().trim();
            if (!townName.isEmpty()) {
                ModNetworking.sendToServer(new SetTownNamePacket(townName));
            }
            m_7379_();
        }).m_252987_(centerX - 40, centerY + 20, 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        this.nameBox.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        this.m_280273_(guiGraphics);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // With no client instance there are no key mappings to compare against, so the key is
        // reported as unhandled.
        if (this.f_96541_ == null) return false;

        // Swallow the inventory key so typing it doesn't close the screen
        if (this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
