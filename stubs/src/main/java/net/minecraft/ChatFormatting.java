// Stand-in for Minecraft's ChatFormatting (the host): only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    BOLD('l'),
    UNDERLINE('n'),
    ITALIC('o');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    /** the legacy "§x" code */
    @Override
    public String toString() { return "\u00a7" + code; }
}
