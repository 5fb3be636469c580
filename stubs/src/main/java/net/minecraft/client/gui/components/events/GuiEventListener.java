// Stand-in for Minecraft's GuiEventListener (the host): only the members this mod calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes input. */
public interface GuiEventListener {
}
