/*
 * Draws the companion menu's panel: a centered background, flat colored rectangles under each slot
 * at the same panel offsets the menu uses, and columns of health, hunger and thirst icons to the
 * left of the panel. It reads the companion through the menu's getCompanion each frame, so the
 * icon columns follow its current getHunger, getThirst and m_21223_ values. The drawing happens in
 * m_7286_, while m_88315_ calls m_280072_ after the superclass render.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.companion.CompanionPlayer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class CompanionInventoryScreen extends AbstractContainerScreen<CompanionInventoryMenu> {

    private static final ResourceLocation COMPANION_GRID_TEXTURE = InventoryScreen.f_279548_;
    private static final ResourceLocation PLAYER_INV_TEXTURE = AbstractContainerScreen.f_97725_;
    private static final ResourceLocation TEXTURE = new ResourceLocation("crafty_companions_mod", "textures/gui/gray_bg166x176.png");

    public static final ResourceLocation ICONS_TEXTURE = new ResourceLocation("textures/gui/icons.png");

    ResourceLocation foodiconTexture = new ResourceLocation("crafty_companions_mod", "textures/gui/custom_food_icon.png");


    /**
     * The size fields are set to 176 wide and 166 high, which m_7286_ uses to center the panel and
     * size the background.
     */
    public CompanionInventoryScreen(CompanionInventoryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        assert this.f_96541_ != null;
        this.f_96541_.m_91097_().m_174784_(TEXTURE);
        // Centering example: on a 480-wide screen the panel starts at x = (480 - 176) / 2 = 152.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        int slotColor = 0xFFA0A0A0; // light gray

        // --- Companion 3x9 inventory ---
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 17 + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
            }
        }

        // --- Player inventory ---
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 84 + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            int slotX = x + 8 + col * 18;
            int slotY = y + 142;
            guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
        }


        // Order scroll slot
        for (int index = 0; index < 1; index++) {
            // 8 + 162 + 10 = 180 matches the menu's order slot x; these offsets must move together
            // with the menu's slot positions.
            int slotX = x + 8 + (9 * 18) + 10;
            int slotY = y + 17 + index * 18;
            guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
        }

        // --- Armor slots (2x2) ---
        int orderStartX = x + 8 + (9 * 18) + 10;  // right side next to main grid
        // 142 - 36 = 106, the menu's first armor row y, so the gold 2x2 block sits under the armor
        // slots.
        int orderStartY = y + 142 - 18 - 18;        // two rows above the hand slots
        int armorSlotColor = 0xFFFFD700;         // gold

        for (int row = 0; row < 2; row++) {      // 2 rows
            for (int col = 0; col < 2; col++) {  // 2 columns
                int slotX = orderStartX + col * 18;
                int slotY = orderStartY + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, armorSlotColor);
            }
        }

// --- Hand slots (2) ---
        int handStartX = x + 8 + (9 * 18) + 10;  // same right side as orderStartX
        // y + 142 matches the menu's hand slots, which share the hotbar row but sit to its right
        // at x 180 and 198.
        int handStartY = y + 142;               // directly below main armor slots

        int handSlotColor = 0xFFFFD700;          // same slot color as the armor slots

        for (int index = 0; index < 2; index++) {
            int slotX = handStartX + index * 18; // stack horizontally
            guiGraphics.m_280509_(slotX, handStartY, slotX + 16, handStartY + 16, handSlotColor);
        }

// --- Food/Water slots (top left) ---
        int slotSize = 16;
        int pad = 2;

        // Same math as the menu: food at x - 10, water at x + 8, both 18 pixels above the panel's
        // top.
        int foodSlotX = x + 8 - slotSize - pad;
        int slotY = y - slotSize - pad; // put it just above the top of inventory

        int waterSlotX = foodSlotX + slotSize + pad;

        guiGraphics.m_280509_(foodSlotX, slotY, foodSlotX + slotSize, slotY + slotSize, 0xFFAAAAAA);
        guiGraphics.m_280509_(waterSlotX, slotY, waterSlotX + slotSize, slotY + slotSize, 0xFF5555FF);

        CompanionPlayer companion = this.m_6262_().getCompanion();

        // Hunger & Thirst
        int numHungerToDraw = (int) Math.ceil(companion.getHunger() / 2.0);
        int numThirstToDraw  = (int) Math.ceil(companion.getThirst() / 2.0);

        int currentHungerIndex = 10;
        int currentThirstIndex = 10;

        int hungerX = x - 12 - 8;
        int hungerY = y + 17;

        // The counter runs 10 down to 1 and an icon is drawn when counter <= count, so the column
        // fills from the bottom; with 4 icons, only rows j = 6 to 9 are drawn.
        for (int j = 0; j < 10; j++) {
            int iconY = hungerY + j * 9;

            if (currentHungerIndex <= numHungerToDraw) {
                // Uses the top 9x9 region of the custom food texture, whose size is passed as 9
                // wide by 18 high.
                guiGraphics.m_280163_(foodiconTexture, hungerX, iconY, 0.0F, 0.0F, 9, 9, 9, 18);
            }
            currentHungerIndex--;
        }


        // The thirst column sits 12 pixels right of hunger, at x - 8, and uses the same bottom-up
        // rule.
        int thirstX = x - 8;
        int thirstY = y + 17;
        for (int j = 0; j < 10; j++) {
            int iconY = thirstY + j * 9;
            if (currentThirstIndex <= numThirstToDraw) {
                guiGraphics.m_280218_(ICONS_TEXTURE, thirstX, iconY, 16, 18, 9, 9);
            }
            currentThirstIndex--;
        }

        //hearts
        int halfHearts = (int) Math.ceil(companion.m_21223_());
        int heartSize = 9;

        int heartsX = hungerX - heartSize - 2;
        int heartsY = hungerY;

        int fullU = 52, halfU = 52, emptyU = 16;
        int fullV = 0, halfV = 0, emptyV = 0;

        for (int heartIndex = 0; heartIndex < 10; heartIndex++) {
            int drawY = heartsY + heartIndex * heartSize;

            // Each heart first gets the empty sprite, then the full sprite clipped to 4 pixels (9
            // / 2) for an odd last point. For example, 5 gives two full hearts, one half heart,
            // then empties, filling top down.
            guiGraphics.m_280218_(ICONS_TEXTURE, heartsX, drawY, emptyU, emptyV, heartSize, heartSize);

            if (halfHearts > 0) {
                int drawWidth = halfHearts >= 2 ? heartSize : heartSize / 2;
                guiGraphics.m_280218_(ICONS_TEXTURE, heartsX, drawY, fullU, fullV, drawWidth, heartSize);
            }

            halfHearts = Math.max(0, halfHearts - 2);
        }
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        this.m_280072_(pGuiGraphics, pMouseX, pMouseY);
    }
}
