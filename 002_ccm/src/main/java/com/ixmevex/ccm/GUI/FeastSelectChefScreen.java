/*
 * Screen for FeastSelectChefMenu that sets its size to 176 by 166 and, in m_7286_, draws the gray
 * texture at an origin computed from the outer size. m_88315_ is overridden with an empty body and
 * does not call the superclass version.
 */
package com.ixmevex.ccm.GUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class FeastSelectChefScreen extends AbstractContainerScreen<FeastSelectChefMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("crafty_companions_mod", "textures/gui/gray_bg166x176.png");

    public FeastSelectChefScreen(FeastSelectChefMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        assert this.f_96541_ != null;
        // f_96541_ is read here, which is why the assert above checks it before this call.
        this.f_96541_.m_91097_().m_174784_(TEXTURE);
        // With f_96543_ at 400 and f_97726_ at 176, x is 112; y follows the same rule with
        // f_96544_ and f_97727_.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // Renders nothing
    }
}
