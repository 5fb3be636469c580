// Stand-in for Minecraft's Gui (the host): the in-game overlay, as far as the titles that reach it go (no line of the mod names it).
package net.minecraft.client.gui;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** The in-game overlay: the titles and subtitles the server sends are shown on it (drawing does nothing here). */
public class Gui {
    /** Where the overlay shows its titles: set by whoever starts the game (the start prints them). */
    public Consumer<Component> shown = text -> {};

    /** setTitle(text) */
    public void setTitle(Component text) { shown.accept(text); }

    /** setSubtitle(text) */
    public void setSubtitle(Component text) { shown.accept(text); }
}
