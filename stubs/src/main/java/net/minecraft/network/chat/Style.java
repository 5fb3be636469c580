// Stand-in for Minecraft's Style (the host): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null);

    final TextColor color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, underlined, clickEvent, hoverEvent); }

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) { return m_131148_(TextColor.fromRgb(rgb)); }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting f) { return m_131148_(f == null ? null : TextColor.m_131270_(f)); }

    /** withUnderlined(Boolean) */
    public Style m_131162_(Boolean b) { return new Style(color, bold, italic, b, clickEvent, hoverEvent); }

    /** withClickEvent(ClickEvent) */
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, italic, underlined, e, hoverEvent); }

    /** getClickEvent() */
    public ClickEvent m_131182_() { return clickEvent; }

    /** withHoverEvent(HoverEvent) */
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, italic, underlined, clickEvent, e); }

    /** applyFormat: a color replaces the color, a format switches itself on */
    Style apply(ChatFormatting f) {
        TextColor c = TextColor.m_131270_(f);
        if (c != null) return m_131148_(c);
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, clickEvent, hoverEvent);
            case ITALIC -> new Style(color, bold, true, underlined, clickEvent, hoverEvent);
            case UNDERLINE -> m_131162_(true);
            default -> this;
        };
    }

    /** this style, with the unset parts taken from the given one */
    Style over(Style base) {
        return new Style(color != null ? color : base.color, bold != null ? bold : base.bold,
                italic != null ? italic : base.italic, underlined != null ? underlined : base.underlined,
                clickEvent != null ? clickEvent : base.clickEvent, hoverEvent != null ? hoverEvent : base.hoverEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, underlined, clickEvent, hoverEvent); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
