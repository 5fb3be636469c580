/*
 * Lets the player pick a tournament game type and request one more tournament day per click. The
 * two type buttons store the choice in selectedType and recolour their labels, and the Add button
 * sends that choice's ordinal to the server in a packet. Each send also raises a local counter,
 * which the render method shows in a centred heading above two grey lines of help text. No
 * container background is drawn.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.jousting.Tournament;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketAddTourneyDay;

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
    /**
     * Stays null until a type button is pressed, and Add does nothing while it is null.
     */
    private Tournament.TourneyGameTypes selectedType = null;
    /**
     * Counts only Add clicks seen by this screen instance, with no confirmation from the server,
     * and starts at 0 for every new screen.
     */
    private int plannedDays = 0;


    public TournamentPlanningScreen(TournamentPlanningMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // These panel dimensions feed the vertical centring in the init method.
        this.f_97726_  = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int cx = (this.f_96543_ - f_97726_) / 2;
        // This is the top edge of the 166-high panel, and the type buttons hang below it; for
        // example, a 240-high screen gives (240 - 166) / 2 = 37, so the buttons sit at y 47 and
        // 72.
        int cy = (this.f_96544_ - f_97727_) / 2;
        int btnWidth = 120;
        // Centres the 120-wide buttons on the screen, so a 320-wide screen gives 160 - 60 = 100.
        int x = this.f_96543_ / 2 - btnWidth / 2;

        // Centered buttons
        allVsAllBtn = m_142416_(Button.m_253074_(Component.m_237113_("ALL VS ALL"), b -> selectType(Tournament.TourneyGameTypes.ALL_VS_ALL))
                .m_252987_(x, cy + 10, btnWidth, 20)
                .m_253136_());
        joustingBtn = m_142416_(Button.m_253074_(Component.m_237113_("JOUSTING"), b -> selectType(Tournament.TourneyGameTypes.JOUSTING))
                .m_252987_(x, cy + 35, btnWidth, 20)
                .m_253136_());

        // Bottom-right Add button
        addBtn = m_142416_(Button.m_253074_(Component.m_237113_("Add"), b -> {
                    if (selectedType != null) {
                        // The server gets only the enum ordinal, so reordering the game type
                        // constants changes which type a sent number means.
                        ModNetworking.CHANNEL.sendToServer(new PacketAddTourneyDay(selectedType.ordinal()));
                        plannedDays++;
                        // Continue adding more days without waiting for a server response
                    }
                })
                        .m_252987_(this.f_96543_ - 80, this.f_96544_ - 40, 60, 20)
                        .m_253136_());
    }

    /**
     * Relabels both buttons on each choice, so the picked one turns dark green and the other
     * white; it assumes the init method has already created both buttons.
     */
    private void selectType(Tournament.TourneyGameTypes type) {
        this.selectedType = type;
        allVsAllBtn.m_93666_(Component.m_237113_("ALL VS ALL").m_130940_(type==Tournament.TourneyGameTypes.ALL_VS_ALL?ChatFormatting.DARK_GREEN:ChatFormatting.WHITE));
        joustingBtn.m_93666_(Component.m_237113_("JOUSTING").m_130940_(type==Tournament.TourneyGameTypes.JOUSTING?ChatFormatting.DARK_GREEN:ChatFormatting.WHITE));
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics gg, int mx, int my, float pt) {
        // Drawing the backdrop before the superclass render keeps the widgets and slots above it.
        this.m_280273_(gg);
        super.m_88315_(gg, mx, my, pt);

        // Top-tier heading: number of planned days
        String title = plannedDays + " Days planned";
        // Each text line is centred by subtracting half its pixel width from the screen midpoint.
        int titleW = this.f_96547_.m_92895_(title);
        gg.m_280488_(this.f_96547_, title,
                this.f_96543_ / 2 - titleW / 2,
                10,
                0xFFFFFF);

        // Enclosed informational text
        String info1 = "Plan days and combine scroll with prizes.";
        String info2 = "Each craft sets that day's prize. Eg 7 days -> 7 crafts.";
        int infoW1 = this.f_96547_.m_92895_(info1);
        int infoW2 = this.f_96547_.m_92895_(info2);
        gg.m_280488_(this.f_96547_, info1,
                this.f_96543_ / 2 - infoW1 / 2,
                24,
                0xAAAAAA);
        gg.m_280488_(this.f_96547_, info2,
                this.f_96543_ / 2 - infoW2 / 2,
                36,
                0xAAAAAA);
    }

    /**
     * Leaving this empty means no panel texture is drawn behind the slots.
     */
    @Override
    protected void m_7286_(@NotNull GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        // No background drawing
    }}
