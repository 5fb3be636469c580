/*
 * Provides the client screen for the tournament planning menu. Two buttons choose a game type, and
 * an Add button sends that type's ordinal to the server in a PacketAddTourneyDay. The chosen type
 * is marked by coloring its button dark green and the other one white. The top of the screen shows
 * a count of days added here plus two fixed help lines, and nothing is drawn in the background
 * layer.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketAddTourneyDay;
import com.ixmevex.ccm.partytime.Tournament;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class TournamentPlanningScreen extends AbstractContainerScreen<TournamentPlanningMenu> {

    private Button allVsAllBtn;
    private Button joustingBtn;
    private Button addBtn;

    private Tournament.TourneyGameTypes selectedType = null;
    /**
     * This counts only Add presses made since this screen was built; it starts at 0 and is never
     * read from the scroll's existing schedule.
     */
    private int plannedDays = 0;

    public TournamentPlanningScreen(TournamentPlanningMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();


        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        int btnW = 120;
        // This centers the 120-wide buttons on the screen, so a width of 480 puts their left edge
        // at 180.
        int centerX = this.f_96543_ / 2 - btnW / 2;

        // The type buttons sit 10 and 35 pixels below y, which leaves 5 pixels between the two
        // 20-high buttons.
        allVsAllBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("ALL VS ALL"), b -> selectType(Tournament.TourneyGameTypes.ALL_VS_ALL))
                .m_252987_(centerX, y + 10, btnW, 20).m_253136_());

        joustingBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("JOUSTING"), b -> selectType(Tournament.TourneyGameTypes.JOUSTING))
                .m_252987_(centerX, y + 35, btnW, 20).m_253136_());

        // Add is anchored to the bottom-right corner of the screen, 80 pixels from the right edge
        // and 40 from the bottom, whatever the panel position is.
        addBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Add"), btn -> {
            // With no type chosen, a press does nothing: no packet is sent and the counter does
            // not go up.
            if (selectedType != null) {
                ModNetworking.CHANNEL.sendToServer(new PacketAddTourneyDay(selectedType.ordinal()));
                plannedDays++;
            }
        }).m_252987_(this.f_96543_ - 80, this.f_96544_ - 40, 60, 20).m_253136_());
    }

    private void selectType(Tournament.TourneyGameTypes type) {
        selectedType = type;
        // Both labels are rebuilt on every selection, so only the chosen button stays dark green.
        allVsAllBtn.m_93666_(Component.m_237113_("ALL VS ALL").m_130940_(type == Tournament.TourneyGameTypes.ALL_VS_ALL ? ChatFormatting.DARK_GREEN : ChatFormatting.WHITE));
        joustingBtn.m_93666_(Component.m_237113_("JOUSTING").m_130940_(type == Tournament.TourneyGameTypes.JOUSTING ? ChatFormatting.DARK_GREEN : ChatFormatting.WHITE));
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);


        String dayText = plannedDays + " Days planned";
        // Each text line is centered by subtracting half its width from the middle of the screen,
        // and the rows sit at fixed heights of 10, 24 and 36 from the top.
        guiGraphics.m_280488_(this.f_96547_, dayText, this.f_96543_ / 2 - this.f_96547_.m_92895_(dayText) / 2, 10, 0xFFFFFF);

        String infoLine1 = "Plan days and combine scroll with prizes.";
        String infoLine2 = "Each craft sets that day's prize. Eg 7 days -> 7 crafts.";
        guiGraphics.m_280488_(this.f_96547_, infoLine1, this.f_96543_ / 2 - this.f_96547_.m_92895_(infoLine1) / 2, 24, 0xAAAAAA);
        guiGraphics.m_280488_(this.f_96547_, infoLine2, this.f_96543_ / 2 - this.f_96547_.m_92895_(infoLine2) / 2, 36, 0xAAAAAA);
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {}
}
