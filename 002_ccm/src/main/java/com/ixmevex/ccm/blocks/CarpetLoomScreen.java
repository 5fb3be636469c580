/*
 * Client screen for the carpet loom: draws the background texture and title and adds two small
 * arrow buttons beside the output row. The buttons send a menu button click that CarpetLoomMenu
 * handles by moving its scroll offset. Each frame the buttons are enabled or greyed out from the
 * offset the menu has synced.
 */
package com.ixmevex.ccm.blocks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class CarpetLoomScreen extends AbstractContainerScreen<CarpetLoomMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "textures/gui/container/carpet_loom.png");

    private Button upButton;
    private Button downButton;

    public CarpetLoomScreen(CarpetLoomMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void m_7856_() {
        // The width must be set before the parent init, because the parent uses it to compute
        // leftPos, which the button positions build on.
        this.f_97726_ = 200;
        super.m_7856_();
        upButton = m_142416_(Button.m_253074_(Component.m_237113_("^"), b -> scroll(-1))
                .m_252987_(this.f_97735_ + 178, this.f_97736_ + 27, 12, 10)
                .m_253136_());
        downButton = m_142416_(Button.m_253074_(Component.m_237113_("v"), b -> scroll(1))
                .m_252987_(this.f_97735_ + 178, this.f_97736_ + 45, 12, 10)
                .m_253136_());
    }

    // Button id 0 scrolls up, 1 scrolls down; handled server-side by the menu
    private void scroll(int direction) {
        // Sends the click with this menu's container id so it reaches the open loom menu; id 0
        // means up and 1 means down.
        if (this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, direction < 0 ? 0 : 1);
        }
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Centres the texture on the screen, matching where the parent places slots and buttons.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    protected void m_280003_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws only the title, without shadow, at the title position.
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 4210752, false);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Set before the parent render so the buttons draw greyed out at either end of the list.
        upButton.f_93623_ = f_97732_.getScrollOffset() > 0;
        downButton.f_93623_ = f_97732_.getScrollOffset() < f_97732_.getMaxScrollOffset();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
