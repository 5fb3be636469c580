/*
 * Search screen over a FeastSelectBardMenu where the player types part of a bard's name and gets
 * matching suggestion buttons. Once the text equals a bard name, ignoring case, a Confirm button
 * appears. onSearch recomputes filteredBards from the menu's list, and rebuildBardButtons clears
 * every widget, then re-adds the search box, the suggestions and, when a match exists, Confirm.
 * Confirm records the choice in the menu with selectBard and sends an UpdateBardSelectionPacket
 * before calling m_7379_.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.GUI.FeastSelectBardMenu.BardData;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.UpdateBardSelectionPacket;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class FeastSelectBardScreen extends AbstractContainerScreen<FeastSelectBardMenu> {
    private EditBox searchBox;
    private List<BardData> filteredBards = Collections.emptyList();

    public FeastSelectBardScreen(FeastSelectBardMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // f_97735_ and f_97736_ are read by every widget placement below and by m_7286_, so they
        // must be set before any widget is built.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;

        // Add search box
        this.searchBox = new EditBox(this.f_96547_, f_97735_ + 8, f_97736_ + 18, 160, 14, Component.m_237113_("Search..."));
        this.searchBox.m_257771_(Component.m_237113_("Search for a bard"));
        this.searchBox.m_94151_(this::onSearch);
        this.m_142416_(this.searchBox);

        // Initialize filtered list
        List<BardData> menuBards = this.f_97732_.getBards();
        // Before any typing, the filtered list is the menu's full list with no cap of five, so
        // every bard gets a button on first open.
        this.filteredBards = menuBards != null ? menuBards : Collections.emptyList();

        // Add search results buttons
        rebuildBardButtons();
    }

    private void onSearch(String query) {
        List<BardData> allBards = this.f_97732_.getBards();
        if (allBards == null) {
            allBards = Collections.emptyList();
        }

        // Clearing the text empties the suggestions instead of showing all bards, unlike the first
        // open.
        if (query.isEmpty()) {
            this.filteredBards = List.of();
        } else {
            // Matching is a case-insensitive substring test, so "ar" matches both "Bard Ann" and
            // "Carl". Only the first five matches in list order are kept.
            this.filteredBards = allBards.stream()
                    .filter(bard -> bard.getName().getString().toLowerCase().contains(query.toLowerCase()))
                    .limit(5)  // Limit suggestions
                    .collect(Collectors.toList());
        }

        rebuildBardButtons();
    }

    private void rebuildBardButtons() {
        // Clear all widgets, then re-add the searchBox
        this.m_169413_();
        this.m_142416_(searchBox);

        // Add bard suggestion buttons
        int buttonY = f_97736_ + 40;
        for (BardData bard : filteredBards) {
            Button suggestionButton = Button.m_253074_(
                bard.getName(),
                button -> {
                    // Update search text and trigger search
                    searchBox.m_94144_(bard.getName().getString());
                    // Setting the text to the full name and searching again narrows the list to
                    // names containing it. Because the text now equals a bard name, Confirm is
                    // also added.
                    onSearch(searchBox.m_94155_());
                }
            )
            .m_252987_(f_97735_ + 8, buttonY, 160, 20)
            .m_253136_();
            this.m_142416_(suggestionButton);
            buttonY += 22;
        }

        // Add confirm button only if there's a valid match
        if (this.f_97732_.getBards().stream()
            .anyMatch(b -> b.getName().getString().equalsIgnoreCase(searchBox.m_94155_()))) {
            Button confirmButton = Button.m_253074_(
                Component.m_237113_("Confirm"),
                button -> {
                    // The name is looked up again at click time; when two bards share a name, the
                    // first in list order is chosen.
                    BardData selectedBard = this.f_97732_.getBards().stream()
                        .filter(b -> b.getName().getString().equalsIgnoreCase(searchBox.m_94155_()))
                        .findFirst()
                        .orElse(null);
                    if (selectedBard != null) {
                        // The menu is updated locally and the packet tells the server; the screen
                        // is closed only after both have happened.
                        this.f_97732_.selectBard(selectedBard.getUUID(), selectedBard.getName().getString());
                        ModNetworking.sendToServer(new UpdateBardSelectionPacket(
                            selectedBard.getUUID(),
                            selectedBard.getName().getString()
                        ));
                        this.m_7379_();
                    }
                }
            )
            .m_252987_(f_97735_ + 8, buttonY, 160, 20)
            .m_253136_();
            this.m_142416_(confirmButton);
        }
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        return super.m_6375_(pMouseX, pMouseY, pButton);
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // The background is a single opaque fill in ARGB form, covering the f_97726_ by f_97727_
        // area at the stored origin.
        int paperColor = 0xFFDCC79E;
        
        // Just render background
        guiGraphics.m_280509_(
            f_97735_,
            f_97736_,
            f_97735_ + f_97726_,
            f_97736_ + f_97727_,
            paperColor
        );
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // m_280273_ is called before the superclass render so that everything the superclass draws
        // lands on top of it.
        this.m_280273_(pGuiGraphics);  // Render the semi-transparent background
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Remove default title and inventory labels
    }
}
