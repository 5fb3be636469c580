// Stand-in for Minecraft's EditBox (the host): only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A text field: its value, cursor, length limit, filter and responder are real; drawing is not. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength(length) */
    public void m_94199_(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    /** setValue(text) */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange(value);
    }

    /** getValue() */
    public String m_94155_() { return value; }

    /** setTextColor(color) */
    public void m_94202_(int color) { this.textColor = color; }

    /** setResponder(responder) */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** setFilter(filter) */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setVisible(visible) */
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }

    /** setHint(hint) */
    public void m_257771_(Component hint) { this.hint = hint; }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /**
     * No editable flag is checked, unlike the game's field, so visible and focused suffice.
     */
    private boolean canConsumeInput() { return f_93624_ && m_93696_(); }

    /** insertText(text): replaces nothing, inserts at the cursor within the length limit. */
    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        String add = text.length() > room ? text.substring(0, room) : text;
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += add.length();
        onValueChange(value);
    }

    private void deleteChars(int offset) {
        int from = Math.min(cursor, cursor + offset), to = Math.max(cursor, cursor + offset);
        if (from < 0 || to > value.length() || from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        onValueChange(value);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint != '\u00a7' && codePoint >= ' ' && codePoint != 127) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these six keys act: none of the game's Shift selection, Ctrl word moves or
        // Ctrl+A/C/V/X clipboard keys, so Ctrl+Backspace deletes one character, not a word.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // A click puts the cursor at the end of the text, whereas the game's field places it at
        // the character under the mouse.
        cursor = value.length();
    }
}
