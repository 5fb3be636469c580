// Stand-in for Minecraft's TextColor (the host): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.ChatFormatting;

public final class TextColor {
    /**
     * The game's table also holds black and dark_blue; here neither name parses, and both give
     * null.
     */
    private static final Map<ChatFormatting, Integer> LEGACY = new EnumMap<>(ChatFormatting.class);

    static {
        LEGACY.put(ChatFormatting.DARK_GREEN, 0x00AA00);
        LEGACY.put(ChatFormatting.DARK_AQUA, 0x00AAAA);
        LEGACY.put(ChatFormatting.DARK_RED, 0xAA0000);
        LEGACY.put(ChatFormatting.DARK_PURPLE, 0xAA00AA);
        LEGACY.put(ChatFormatting.GOLD, 0xFFAA00);
        LEGACY.put(ChatFormatting.GRAY, 0xAAAAAA);
        LEGACY.put(ChatFormatting.DARK_GRAY, 0x555555);
        LEGACY.put(ChatFormatting.BLUE, 0x5555FF);
        LEGACY.put(ChatFormatting.GREEN, 0x55FF55);
        LEGACY.put(ChatFormatting.AQUA, 0x55FFFF);
        LEGACY.put(ChatFormatting.RED, 0xFF5555);
        LEGACY.put(ChatFormatting.LIGHT_PURPLE, 0xFF55FF);
        LEGACY.put(ChatFormatting.YELLOW, 0xFFFF55);
        LEGACY.put(ChatFormatting.WHITE, 0xFFFFFF);
    }

    final int value;
    final String name;

    private TextColor(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /** fromLegacyFormat(ChatFormatting): null for a format that is no color */
    public static TextColor m_131270_(ChatFormatting f) {
        Integer rgb = LEGACY.get(f);
        return rgb == null ? null : new TextColor(rgb, f.name().toLowerCase(Locale.ROOT));
    }

    static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF, null); }

    /** as JSON names it: the color's name, or "#RRGGBB" */
    static TextColor parse(String s) {
        // A bad hex number after "#" throws NumberFormatException here; the game returns null for
        // it.
        if (s.startsWith("#")) return fromRgb(Integer.parseInt(s.substring(1), 16));
        for (ChatFormatting f : LEGACY.keySet()) if (f.name().toLowerCase(Locale.ROOT).equals(s)) return m_131270_(f);
        return null;
    }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor t && t.value == value && java.util.Objects.equals(t.name, name); }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return name != null ? name : String.format("#%06X", value); }
}
