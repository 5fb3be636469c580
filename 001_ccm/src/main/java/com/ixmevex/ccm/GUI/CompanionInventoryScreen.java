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

    // ******* RESOURCE LOCATIONS FOR TEXTURES *************
    // Vanilla texture from InventoryScreen (currently unused)
    private static final ResourceLocation COMPANION_GRID_TEXTURE = InventoryScreen.f_279548_;
    // Vanilla texture from AbstractContainerScreen (currently unused)
    private static final ResourceLocation PLAYER_INV_TEXTURE = AbstractContainerScreen.f_97725_;
    // Gray background, drawn at 176x166
    private static final ResourceLocation TEXTURE = new ResourceLocation("crafty_companions_mod", "textures/gui/gray_bg166x176.png");
    // --- Vanilla icons texture for hearts and thirst ---
    public static final ResourceLocation ICONS_TEXTURE = new ResourceLocation("textures/gui/icons.png");
    // For the foodbar
    ResourceLocation foodiconTexture = new ResourceLocation("crafty_companions_mod", "textures/gui/custom_food_icon.png");


    // ****** CONSTRUCTOR ***** CompanionInventoryScreen constructor
    public CompanionInventoryScreen(CompanionInventoryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Background size
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    };

    // ******* RENDER BG METHOD *************
    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        assert this.f_96541_ != null;
        this.f_96541_.m_91097_().m_174784_(TEXTURE);

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        // --- Draw grayish slot squares ---
        int slotColor = 0xFFA0A0A0; // ARGB: Opaque gray
        // 1. Companion Inventory (3x9 grid)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 17 + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
            }
        }
        // 2. Player Inventory (main inventory, 3x9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = x + 8 + col * 18;
                int slotY = y + 84 + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
            }
        }
        // 3. Player Inventory (hotbar, 1x9)
        for (int col = 0; col < 9; col++) {
            int slotX = x + 8 + col * 18;
            int slotY = y + 142;
            guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
        }
        // 4. Equipment slots: one column of 5 slots
        // Draw 1 column to the right of the main grid, starting at same y as the first row.
        int columnsWidth = 9; // number of slots in the main grid width
        int columnSpacing = 10; // space between main grid and helmet column in pixels
        int rightColumnX = x + 8 + (columnsWidth * 18) + columnSpacing;
        for (int i = 0; i < 5; i++) {
            int slotX = rightColumnX;
            int slotY = y + 17 + i * 18; // start at same Y as first row of the main grid (y + 17)
            guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, slotColor);
        }
        // 5. Order slots: a 2x2 grid to the right of the player's inventory, ending just above the hotbar row
        {
            int orderStartX = x + 8 + (columnsWidth * 18) + columnSpacing;
            // hotbar row y
            int hotbarY = y + 142;
            // orders occupy the 2 rows above the hotbar (2 * 18 px)
            int orderStartY = hotbarY - (18 * 2);
            int orderCols = 2;
            int orderRows = 2;
            int orderColor = 0xFFD700 | (0xFF << 24); // ARGB: Opaque gold
            for (int row = 0; row < orderRows; row++) {
                for (int col = 0; col < orderCols; col++) {
                    int slotX = orderStartX + col * 18;
                    int slotY = orderStartY + row * 18;
                    guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, orderColor);
                }
            }
        }
        // 5b. Hand slots: two gold slots in the hotbar row, spaced like the order slots
        {
            int handStartX = x + 8 + (columnsWidth * 18) + columnSpacing;
            int handY = y + 142; // same y as hotbar
            int handCount = 2; // two slots
            int handColor = 0xFFD700 | (0xFF << 24); // ARGB: Opaque gold
            for (int i = 0; i < handCount; i++) {
                int slotX = handStartX + i * 18;
                guiGraphics.m_280509_(slotX, handY, slotX + 16, handY + 16, handColor);
            }
        }
        // 6. Food and water slots above the top-left corner of the companion grid
        int slotSize = 16;
        int pad = 2;
        int foodSlotX = x + 8 - slotSize - pad;
        int slotY = y - slotSize - pad;
        int waterSlotX = foodSlotX + slotSize + pad;
        // Food slot: light gray
        guiGraphics.m_280509_(foodSlotX, slotY, foodSlotX + slotSize, slotY + slotSize, 0xFFAAAAAA);
        // Water slot: blue
        guiGraphics.m_280509_(waterSlotX, slotY, waterSlotX + slotSize, slotY + slotSize, 0xFF5555FF);

        // --- Draw actual hunger/thirst bars using the CompanionPlayer's hunger value ---
        // Get current hunger/thirst (0-20, two points per icon)
        CompanionPlayer companion = this.m_6262_().getCompanion();
        int numHungerToDraw = (int) Math.ceil(companion.getHunger() / 2.0);
        int numThirstToDraw = (int) Math.ceil(companion.getThirst() / 2.0);

        // Draw hunger bar
        int currentHungerIndex = 10;
        int currentThirstIndex = 10;

        int hungerX = x - 20;	// positions closer to leftside
        int barY = y + 17;
        // Hunger bar loop
        for (int j = 0; j < 10; j++) {
            int iconY = barY + j * 9; // 9px each
            if (currentHungerIndex <= numHungerToDraw) {
                guiGraphics.m_280163_(foodiconTexture, hungerX, iconY, 0F, 0F, 9, 9, 9, 18);
            }
            currentHungerIndex--;
        }

        // Now position Thirst bar
        int thirstX = x - 8; // positions closer to leftside
        barY = y + 17;

        // Thirst bar loop
        for (int j = 0; j < 10; j++) {
            int iconY = barY + j * 9;
            if (currentThirstIndex <= numThirstToDraw) {
                guiGraphics.m_280218_(ICONS_TEXTURE, thirstX, iconY, 16, 18, 9, 9);
            }
            currentThirstIndex--;
        }

        // --- Draw health (hearts) on the LEFT side of the hunger bar ---
        // One heart per row: a full heart for two half-hearts, the left half for a single remaining half-heart.
        int halfHearts = (int)Math.ceil(companion.m_21223_());
        // Place hearts immediately left of the hunger bar
        int heartSize = 9;           // icon width/height
        int startX = hungerX - heartSize - 2; // left of hunger bar
        int startY = barY;           // align with bar start
        int numHearts = 10;          // 10 full hearts
        int U_left = 52;             // left-half heart source U
        int U_right = 52;            // right-half heart source U
        int U_empty = 16;            // empty heart source U
        int V_row = 0;               // same row for all heart sprites
        for (int i = 0; i < numHearts; i++) {
            int iconY = startY + i * heartSize;
            // Always draw empty heart first so we have a background behind the half sprite
            guiGraphics.m_280218_(ICONS_TEXTURE, startX, iconY, U_empty, V_row, heartSize, heartSize);
            // If this row has at least a half-heart, draw it on top
            if (halfHearts > 0) {
                int width = halfHearts >= 2 ? 9 : 4;
                guiGraphics.m_280218_(ICONS_TEXTURE, startX, iconY, U_left, V_row, width, heartSize);
            }
            // Consume two half-hearts per row (i.e., one full heart)
            halfHearts = Math.max(0, halfHearts - 2);
        }
    }

    // ******* RENDER METHOD *************
    @Override
    public void m_88315_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        this.m_280072_(pGuiGraphics, pMouseX, pMouseY);
    }
}
