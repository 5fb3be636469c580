// Stand-in for Minecraft's MultiPlayerGameMode (the host): only the members this mod calls.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /** handleInventoryButtonClick(containerId, buttonId): would send the click to the server; nothing here. */
    public void m_105208_(int containerId, int buttonId) {}
}
