/*
 * Collects a recipe name and then an amount in two steps, and sends both to the server as a
 * FoodOrderPacket. The isNameInput flag records which step is showing, and the confirm button's
 * click handler reads it. The first click swaps which field has f_93624_ set. The second click
 * parses the amount, sends the packet and calls m_7379_. Each field's responder recomputes the
 * button's f_93623_ flag from that field's text.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.FoodOrderPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class FoodOrderScreen extends AbstractContainerScreen<FoodOrderMenu> {
    private EditBox nameField;
    private EditBox amountField;
    private Button confirmButton;
    private boolean isNameInput = true;

    public FoodOrderScreen(FoodOrderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // This is reset so that each run of m_7856_ starts again at the name step.
        this.isNameInput = true;
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        // With a height of 166, this gives 166 - 94 = 72.
        this.f_97731_ = this.f_97727_ - 94;

        // Create recipe name field
        this.nameField = new EditBox(this.f_96547_, this.f_97735_ + 35, this.f_97736_ + 30, 100, 20, Component.m_237113_("Recipe Name"));
        this.nameField.m_94199_(32);
        this.nameField.m_94151_(s -> {
            // Only a non-empty name lets the first step be confirmed.
            this.confirmButton.f_93623_ = !s.isEmpty();
        });
        this.m_142416_(this.nameField);

        // Create amount field
        this.amountField = new EditBox(this.f_96547_, this.f_97735_ + 35, this.f_97736_ + 55, 100, 20, Component.m_237113_("Amount (max 512)"));
        this.amountField.m_94194_(false);
        // The filter admits only digits, so the responder never sees a sign or a letter.
        this.amountField.m_94153_(s -> s.matches("\\d*"));
        this.amountField.m_94151_(s -> {
            if (!s.isEmpty()) {
                try {
                    int amount = Integer.parseInt(s);
                    // The amount must be in the range 1 to 512. For example, "512" gives true,
                    // while "0" and "600" give false.
                    this.confirmButton.f_93623_ = amount > 0 && amount <= 512;
                } catch (NumberFormatException e) {
                    // Because of the filter, this is reached only when the digits overflow an int,
                    // such as "99999999999".
                    this.confirmButton.f_93623_ = false;
                }
            } else {
                this.confirmButton.f_93623_ = false;
            }
        });
        this.m_142416_(this.amountField);

        // Create confirm button that's initially disabled
        this.confirmButton = Button.m_253074_(Component.m_237113_("Confirm"), button -> {
            if (isNameInput) {
                this.nameField.f_93624_ = false;
                this.amountField.f_93624_ = true;
                this.isNameInput = false;
                this.confirmButton.m_93666_(Component.m_237113_("Confirm Amount"));
                this.confirmButton.f_93623_ = false;
            } else {
                String recipeName = this.nameField.m_94155_();
                // This parse relies on the amount responder, which leaves f_93623_ set only for a
                // value from 1 to 512.
                int amount = Integer.parseInt(this.amountField.m_94155_());

                // Send the order to the server
                ModNetworking.CHANNEL.sendToServer(
                    new FoodOrderPacket(recipeName, amount)
                );

                this.m_7379_();
            }
        })
        .m_252987_(this.f_97735_ + 35, this.f_97736_ + 80, 100, 20)
        .m_253136_();
        // The starting flag follows whichever field the current step uses and that field's
        // existing text.
        this.confirmButton.f_93623_ = this.isNameInput ? !this.nameField.m_94155_().isEmpty() : !this.amountField.m_94155_().isEmpty();
        this.m_142416_(this.confirmButton);
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // No background texture
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is drawn before super, so the fields and button are painted over it.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void m_280003_(@NotNull GuiGraphics graphics, int mouseX, int mouseY) {
        // Leave labels off
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 69) { // E key
            return true; // Prevent closing
        }
        // Any key other than 69 is passed to the superclass's handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
