/*
 * Asks for a whole number in a text box and hands it to the callback given at construction when
 * Confirm is clicked. open builds the screen and shows it, m_7856_ lays out the box and button
 * around the screen centre, and m_88315_ draws them under the title.
 */
package com.ixmevex.ccm.GUI;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class DeliveryOrderAmountScreen extends Screen {

    /**
     * Receives the confirmed amount, at most once per Confirm click, before the screen is cleared.
     */
    private final IntConsumer onAmountSelected;
    private EditBox amountBox;

    public DeliveryOrderAmountScreen(IntConsumer onAmountSelected) {
        super(Component.m_237113_("Select Amount of Each to Deliver"));
        this.onAmountSelected = onAmountSelected;
    }

    /** Opens this screen: the item calls it on the client only, so a dedicated server loads the item without the client's screen classes. */
    public static void open(IntConsumer onAmountSelected) {
        Minecraft.m_91087_().m_91152_(new DeliveryOrderAmountScreen(onAmountSelected));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        amountBox = new EditBox(this.f_96547_, centerX - 50, centerY - 10, 100, 20, Component.m_237113_("Amount"));
        amountBox.m_94199_(4);
        // Starts at "1" so an immediate Confirm passes a valid amount.
        amountBox.m_94144_("1");
        this.m_142416_(amountBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Confirm"), button -> {
            try {
                int amount = Integer.parseInt(amountBox.m_94155_());
                // Zero is refused like unparsable text: the box gets colour 0xFF5555 and the
                // screen stays open for correction. Negative input such as "-5" parses and is
                // passed on.
                if (amount == 0) {
                    amountBox.m_94202_(0xFF5555);
                } else {
                    onAmountSelected.accept(amount);
                    // With no Minecraft reference the callback has still run, but the screen is
                    // left open.
                    if (this.f_96541_ == null) return;
                    this.f_96541_.m_91152_(null);
                }
            } catch (NumberFormatException e) {
                amountBox.m_94202_(0xFF5555);
            }
        }).m_252987_(centerX - 40, centerY + 20, 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);

        amountBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
