/*
 * Screen over a FeastChooseLaunchMenu that collects two whole numbers, days to launch and feast
 * duration, and hands them to the menu's launchFeast when the Launch Feast button is pressed.
 * m_7856_ builds the two text boxes and the button at offsets from a shared origin x, y. m_88315_
 * draws the labels above the boxes at the same offsets, and m_7286_ draws the texture at that
 * origin. Each box starts at "1", and the lambda given to m_94151_ replaces any non-empty text
 * that Integer.parseInt rejects with "0".
 */
package com.ixmevex.ccm.GUI;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class FeastChooseLaunchScreen extends AbstractContainerScreen<FeastChooseLaunchMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("crafty_companions_mod", "textures/gui/gray_bg166x176.png");
    private EditBox launchDaysBox;
    private EditBox durationDaysBox;

    public FeastChooseLaunchScreen(FeastChooseLaunchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // These two values are also the size m_7286_ uses when drawing the texture, 176 by 166.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // f_97728_ is half of what is left of f_97726_ after subtracting the value m_92852_
        // returns for f_96539_; for example, 176 and 60 give 58.
        this.f_97728_ = (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2;
        
        // x and y are half the difference between the outer and the set sizes; with f_96543_ at
        // 400 and f_97726_ at 176, x is 112. Every widget here, and every label in m_88315_, is
        // placed relative to this pair, so all three methods must keep the same formula.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // Add number input for launch days
        this.launchDaysBox = new EditBox(this.f_96547_, x + 35, y + 40, 100, 20, Component.m_237113_("Days to Launch"));
        this.launchDaysBox.m_94144_("1");
        this.launchDaysBox.m_94151_(s -> {
            if (!s.isEmpty()) {
                try {
                    // The parse result is discarded, because the call only tests the text. Empty
                    // text is left alone, so a cleared box stays empty. Input like "12a" becomes
                    // "0", and so does a number outside int range such as "3000000000".
                    Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    this.launchDaysBox.m_94144_("0");
                }
            }
        });
        this.m_142416_(this.launchDaysBox);

        // Add number input for duration
        this.durationDaysBox = new EditBox(this.f_96547_, x + 35, y + 70, 100, 20, Component.m_237113_("Feast Duration"));
        this.durationDaysBox.m_94144_("1");
        this.durationDaysBox.m_94151_(s -> {
            if (!s.isEmpty()) {
                try {
                    // Same check as for launchDaysBox.
                    Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    this.durationDaysBox.m_94144_("0");
                }
            }
        });
        this.m_142416_(this.durationDaysBox);

        // Add confirm button
        this.m_142416_(Button.m_253074_(Component.m_237113_("Launch Feast"), button -> {
            // Both values start at 0, and parsing stops at the first failure. If the launch box is
            // empty, duration stays 0 even when its own box holds a valid number. If only the
            // duration fails, launchDays keeps its parsed value.
            int launchDays = 0;
            int durationDays = 0;
            try {
                launchDays = Integer.parseInt(launchDaysBox.m_94155_());
                durationDays = Integer.parseInt(durationDaysBox.m_94155_());
            } catch (NumberFormatException e) {
                // Use default value 0 if parsing fails
            }
            ((FeastChooseLaunchMenu)this.f_97732_).launchFeast(launchDays, durationDays);
            // m_7379_ runs only after launchFeast has returned.
            this.m_7379_();
        }).m_252987_(x + 35, y + 100, 100, 20).m_253136_());
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        assert this.f_96541_ != null;
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // The superclass call comes first so that the labels and boxes below are drawn after
        // whatever it draws.
        super.m_88315_(guiGraphics, pMouseX, pMouseY, pPartialTick);
        
        // Each label sits 10 units above its box: y + 30 over the box at y + 40, and y + 60 over
        // the box at y + 70.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // Draw labels
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Days to Launch:"), x + 35, y + 30, 0x404040, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Feast Duration:"), x + 35, y + 60, 0x404040, false);

        // Render text boxes
        this.launchDaysBox.m_88315_(guiGraphics, pMouseX, pMouseY, pPartialTick);
        this.durationDaysBox.m_88315_(guiGraphics, pMouseX, pMouseY, pPartialTick);
    }
}
