/*
 * Runs a client screen where the player types an item id or a generic group name, sees up to five
 * matching suggestions, and adds the choice through the onTypeSelected callback. Init rebuilds the
 * item list from the registry and the group map, then creates the search box and buttons; each
 * edit refreshes the suggestions, which render draws below the search box and the click handler
 * hit-tests with the same 22 + 12 * i offsets. Add checks the input against the current mode, and
 * the Enter key runs the same check. Feedback text carries an expiry timestamp and render draws it
 * until then.
 */
package com.ixmevex.ccm.GUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

// --- Selection Screen ---
public class DeliveryOrderSelectionScreen extends Screen {
    private EditBox searchBox;
    private Button specificItemButton;
    private Button genericTypeButton;
    private Button doneButton;
    private Button addButton;
    /**
     * Chooses what both updateSuggestions and Add work against: item ids when true, generic group
     * names when false.
     */
    private boolean isSpecificMode = true;

    /**
     * Receives either the input as typed, for an item, or "GENERIC:" followed by the typed group
     * name.
     */
    private final Consumer<String> onTypeSelected;
    /**
     * Refilled on every init, so a resize does not duplicate entries.
     */
    private final List<Item> allItems = new ArrayList<>();
    /**
     * Shared by updateSuggestions, render and the click handler; a suggestion's list index sets
     * its row position.
     */
    private final List<String> suggestions = new ArrayList<>();
    private final int MAX_SUGGESTIONS = 5;
    // Added feedback variables
    private String feedbackMessage = null;
    /**
     * Wall-clock milliseconds; once passed, the message stays set but render stops drawing it.
     */
    private long feedbackMessageExpireTime = 0;
    /**
     * May be null, in which case Reset does nothing and shows no feedback.
     */
    private final Runnable onReset;
    /**
     * Keys are lower case; Add lowercases the input for lookup but sends it as typed, so "Axe" is
     * accepted and sent as "GENERIC:Axe".
     */
    private final Map<String, Predicate<Item>> genericGroups = new HashMap<>();

    public DeliveryOrderSelectionScreen(Consumer<String> onTypeSelected, Runnable onReset) {
        super(Component.m_237113_("Select Delivery Type"));
        this.onTypeSelected = onTypeSelected;
        this.onReset = onReset;
    }

    /** Opens this screen: the item calls it on the client only, so a dedicated server loads the item without the client's screen classes. */
    public static void open(Consumer<String> onTypeSelected, Runnable onReset) {
        Minecraft.m_91087_().m_91152_(new DeliveryOrderSelectionScreen(onTypeSelected, onReset));
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // init runs again on resize, so start from an empty list
        allItems.clear();
        allItems.addAll(BuiltInRegistries.f_257033_.m_123024_().toList());
        initGenericGroups();

        // The box is 200 wide at centerX - 100, and the suggestion hit-test reuses that 200 px
        // width.
        searchBox = new EditBox(this.f_96547_, centerX - 100, centerY - 20, 200, 20, Component.m_237113_("Search..."));
        searchBox.m_94151_(this::updateSuggestions);
        this.m_142416_(searchBox);
        // Initialize addButton BEFORE specificItemButton and any nested usage
        addButton = Button.m_253074_(Component.m_237113_("Add"), b -> {
                    String input = searchBox.m_94155_();
                    // Empty input is ignored without any feedback.
                    if (input.isEmpty()) return;

                    if (!isSpecificMode) {
                        if (genericGroups.containsKey(input.toLowerCase(Locale.ROOT))) {
                            onTypeSelected.accept("GENERIC:" + input);
                            setFeedback("Generic group added", 2000);
                        } else {
                            setFeedback("Generic group not found", 2000);
                        }
                    } else {
                        // Matches case-insensitively against the string each item returns from
                        // m_5524_, but forwards the input unchanged, so the callback may get a
                        // differently-cased id.
                        boolean valid = allItems.stream()
                                .map(item -> item.m_5524_().toLowerCase(Locale.ROOT))
                                .anyMatch(id -> id.equals(input.toLowerCase(Locale.ROOT)));

                        if (valid) {
                            onTypeSelected.accept(input);
                            setFeedback("Successfully added to list", 2000);
                        } else {
                            setFeedback("Error: Item not found", 2000);
                        }
                    }
                }).m_252794_(centerX + 105, centerY - 20)
                .m_253046_(40, 20)
                .m_253136_();
        this.m_142416_(addButton);

        specificItemButton = Button.m_253074_(Component.m_237113_("Specific Items"), b -> {
                    // Recomputes suggestions for the current text so the list follows the new mode
                    // at once.
                    isSpecificMode = true;
                    updateSuggestions(searchBox.m_94155_());
                }).m_252794_(centerX - 100, centerY - 50)
                .m_253046_(95, 20)
                .m_253136_();
        this.m_142416_(specificItemButton);

        genericTypeButton = Button.m_253074_(Component.m_237113_("Generic Types"), b -> {
                    isSpecificMode = false;
                    updateSuggestions(searchBox.m_94155_());
                }).m_252794_(centerX + 5, centerY - 50)
                .m_253046_(95, 20)
                .m_253136_();
        this.m_142416_(genericTypeButton);
        doneButton = Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_()).m_252794_(this.f_96543_ - 60, this.f_96544_ - 30).m_253046_(50, 20).m_253136_();
        this.m_142416_(doneButton);
        // Reset button
        Button resetButton = Button.m_253074_(Component.m_237113_("Reset"), b -> {
            // The null check means a screen opened without a reset action shows a working button
            // that does nothing.
            if (this.onReset != null) {
                this.onReset.run();
                setFeedback("Delivery order reset", 2000);
            }
        }).m_252794_(10, this.f_96544_ - 30).m_253046_(60, 20).m_253136_();
        this.m_142416_(resetButton);

    }
    // --- generic groups ---    //  Area where i can define Groups sorted by Type of item(Tool,armor etc)
    private void initGenericGroups() {
        // AXE
        this.genericGroups.put("axe", item -> item instanceof AxeItem);
        // SWORD
        this.genericGroups.put("sword", item -> item instanceof SwordItem);
        // PICKAXE
        this.genericGroups.put("pickaxe", item -> item instanceof PickaxeItem);
        // SHOVEL
        this.genericGroups.put("shovel", item -> item instanceof ShovelItem);
        // HOE
        this.genericGroups.put("hoe", item -> item instanceof HoeItem);
        // TOOL (for anything with a tier, pickaxe, axe, etc)
        this.genericGroups.put("tool", item -> item instanceof TieredItem);
        // ARMOR
        this.genericGroups.put("armor", item -> item instanceof ArmorItem);
    }

    private void setFeedback(String message, int durationMs) {
        // Replaces any earlier message; a duration of 2000 keeps it on screen for two seconds.
        this.feedbackMessage = message;
        this.feedbackMessageExpireTime = System.currentTimeMillis() + durationMs;
    }

    private void updateSuggestions(String input) {
        // Clearing first means empty or null input leaves no suggestion rows.
        suggestions.clear();
        if (input == null || input.isEmpty()) return;

        if (this.isSpecificMode) {
            // Case-insensitive substring match in registry order; only the first five hits are
            // kept.
            allItems.stream()
                    .map(item -> item.m_5524_())
                    .filter(id -> id.toLowerCase(Locale.ROOT).contains(input.toLowerCase(Locale.ROOT)))
                    .limit(MAX_SUGGESTIONS)
                    .forEach(suggestions::add);
        } else {
            // Group names come in HashMap key order, so which five of the seven groups appear for
            // a broad match is not fixed.
            genericGroups.keySet().stream()
                    .filter(name -> name.toLowerCase(Locale.ROOT).contains(input.toLowerCase(Locale.ROOT)))
                    .limit(MAX_SUGGESTIONS)
                    .forEach(suggestions::add);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Handled before super so the edit box never receives Enter; m_5691_ runs the Add action.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            addButton.m_5691_(); // triggers the add logic
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // clicking suggestion works
        if (!suggestions.isEmpty()) {
            for (int i = 0; i < suggestions.size(); i++) {
                int sx = this.searchBox.m_252754_();
                // Row i spans searchBox y + 22 + 12i to 12 px below it; for example, row 1 covers
                // offsets 34 to 46.
                int sy = this.searchBox.m_252907_() + 22 + i * 12;
                // Bounds are inclusive, so a point on the edge shared by two rows selects the
                // earlier row.
                if (mouseX >= sx && mouseX <= sx + 200 && mouseY >= sy && mouseY <= sy + 12) {
                    this.searchBox.m_94144_(suggestions.get(i));
                    suggestions.clear();
                    // Returning true keeps the click from also reaching the widgets underneath.
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the widgets via super, then suggestions and feedback drawn over
        // them.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Suggestions
        for (int i = 0; i < suggestions.size(); i++) {
            String text = suggestions.get(i);
            int sx = this.searchBox.m_252754_();
            int sy = this.searchBox.m_252907_() + 22 + i * 12;
            guiGraphics.m_280488_(this.f_96547_, text, sx, sy, 0xFFFFFF);

        }
        // Feedback Message eg. successfully added message
        if (this.feedbackMessage != null) {
            if (System.currentTimeMillis() < this.feedbackMessageExpireTime) {
                // Centres the text: with a width of 400 and text 100 px wide, x = 200 - 50 = 150.
                int x = this.f_96543_ / 2 - this.f_96547_.m_92895_(this.feedbackMessage) / 2;
                int y = this.f_96544_ - 50;
                guiGraphics.m_280488_(this.f_96547_, this.feedbackMessage, x, y, 0x00FF00);
            }
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
