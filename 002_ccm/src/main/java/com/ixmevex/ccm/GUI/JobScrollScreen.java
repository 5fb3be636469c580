/*
 * Client screen where the player types a job name, sees up to five known jobs that begin with what
 * was typed, and submits the name to the server as a SetJobPacket. Each edit of the text box
 * recomputes the suggestion list and clears the error. The key, mouse and render methods all read
 * that same list. A suggestion can be taken by clicking its row or, with a modifier held, from the
 * first entry. Submitting sends the name and closes the screen only when AcceptedJobs accepts the
 * trimmed name; otherwise an error line is drawn until the next edit.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.jobs.Basecode.AcceptedJobs;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetJobPacket;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class JobScrollScreen extends Screen {

    private EditBox inputBox;
    private Button submitButton;
    /**
     * Holds at most five job names, in the order AcceptedJobs.getAllJobs returns them, and is
     * empty while the box is empty.
     */
    private List<String> suggestions;

    /**
     * Nothing is drawn while this is empty; only a rejected submit sets it.
     */
    private String errorMessage = "";

    public JobScrollScreen() {
        super(Component.m_237113_("Set Companion Job"));
    }

    /** Opens this screen: the item calls it on the client only, so a dedicated server loads the item without the client's screen classes. */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new JobScrollScreen());
    }

    /**
     * Every position here is an offset from half of f_96543_ and f_96544_, and the mouse and
     * render methods reuse the same offsets.
     */
    @Override
    protected void m_7856_() {
        this.inputBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 100, this.f_96544_ / 2 - 10, 200, 20, Component.m_237113_("Enter job"));
        this.inputBox.m_94199_(32);
        this.inputBox.m_93692_(true);
        this.m_142416_(this.inputBox);

        this.inputBox.m_94151_(input -> {
            updateSuggestions(input);
            this.errorMessage = ""; // clear error when typing new input
        });

        this.submitButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Submit"), button -> {
            // Trimming means " Abc " is checked and sent as "Abc".
            String jobName = this.inputBox.m_94155_().trim();

            System.out.println("[JobScrollScreen] Submit clicked with job: '" + jobName + "'");
            System.out.println("[JobScrollScreen] Job valid? " + AcceptedJobs.isValidJob(jobName));
            // The screen closes only after the packet is sent; a rejected name keeps the screen
            // open and shows the error.
            if (!jobName.isEmpty() && AcceptedJobs.isValidJob(jobName)) {
                ModNetworking.CHANNEL.sendToServer(new SetJobPacket(jobName));
                assert f_96541_ != null;
                this.f_96541_.m_91152_(null);
            } else {
                this.errorMessage = "Invalid entry. Please enter a valid job. " + "Case sensitive!";
            }
        }).m_252987_(this.f_96543_ / 2 - 40, this.f_96544_ / 2 + 20, 80, 20).m_253136_());

        // The render and input methods iterate this list, so it must be non-null before any of
        // them runs.
        this.suggestions = List.of();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (this.inputBox.m_5534_(codePoint, modifiers))
            return true;
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Matching ignores case, so input "ab" offers an entry stored as "Abc" in its stored spelling;
     * an empty box yields no suggestions rather than every job.
     */
    private void updateSuggestions(String input) {
        if (input.isEmpty()) {
            this.suggestions = List.of();
        } else {
            this.suggestions = AcceptedJobs.getAllJobs().stream()
                    .filter(job -> job.toLowerCase().startsWith(input.toLowerCase()))
                    .limit(5)
                    .collect(Collectors.toList());
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The text box gets the key first; autocomplete is tried only for keys it does not
        // consume.
        if (this.inputBox.m_7933_(keyCode, scanCode, modifiers))
            return true;

        // Modifier held: autocomplete with the first suggestion
        if ((modifiers & 0x144) != 0) {
            if (!this.suggestions.isEmpty()) {
                this.inputBox.m_94144_(this.suggestions.get(0));
                // Recomputing with the full name narrows the list to jobs starting with it, so the
                // accepted entry stays first.
                updateSuggestions(this.suggestions.get(0));
                return true;
            }
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The button is tested before the rows because rows start 15 below the midline and the
        // button 20 below, so where they overlap the button takes the click.
        if (this.submitButton.m_6375_(mouseX, mouseY, button))
            return true;

        int startX = this.f_96543_ / 2 - 100;
        int startY = this.f_96544_ / 2 + 15;
        // If f_92712_ were 9, spacing would be 11 and row 1 would span startY+11 to startY+20,
        // leaving a 2-pixel gap before the next row.
        int spacing = f_96547_.f_92712_ + 2;
        // The loop reads a snapshot, so updateSuggestions replacing the field cannot change what
        // index i refers to.
        java.util.List<String> currentSuggestions = java.util.List.copyOf(this.suggestions);

        for (int i = 0; i < currentSuggestions.size(); i++) {
            int yPosTop = startY + i * spacing;
            int yPosBottom = yPosTop + f_96547_.f_92712_;

            // The hit area is 200 wide from startX, matching the text box's x position and width.
            if (mouseX >= startX && mouseX <= startX + 200 &&
                    mouseY >= yPosTop && mouseY <= yPosBottom) {
                this.inputBox.m_94144_(currentSuggestions.get(i));
                updateSuggestions(currentSuggestions.get(i));
                return true;
            }
        }

        if (this.inputBox.m_6375_(mouseX, mouseY, button))
            return true;

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(guiGraphics);

        if (!errorMessage.isEmpty()) {
            int errorWidth = this.f_96547_.m_92895_(errorMessage);
            guiGraphics.m_280488_(
                    this.f_96547_,
                    errorMessage,
                    this.f_96543_ / 2 - errorWidth / 2,
                    this.f_96544_ / 2 - 60, // Slightly above title
                    0xFF5555
            );
        }

        // The title sits at -40, between the error line at -60 and the text box at -10.
        guiGraphics.m_280430_(this.f_96547_, this.f_96539_, this.f_96543_ / 2 - this.f_96547_.m_92852_(this.f_96539_) / 2, this.f_96544_ / 2 - 40, 0xFFFFFF);
        this.inputBox.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

        // These values must match the ones in the mouse handler, or clicks would select a
        // different row than the one drawn.
        int startX = this.f_96543_ / 2 - 100;
        int startY = this.f_96544_ / 2 + 15;
        int spacing = this.f_96547_.f_92712_ + 2;

        for (int i = 0; i < this.suggestions.size(); i++) {
            guiGraphics.m_280488_(
                    this.f_96547_,
                    this.suggestions.get(i),
                    startX,
                    startY + i * spacing,
                    0xAAAAAA
            );
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
