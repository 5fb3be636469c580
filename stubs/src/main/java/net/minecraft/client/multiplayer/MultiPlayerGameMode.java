// Stand-in for Minecraft's MultiPlayerGameMode (the host): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.simple.SimpleChannel;

/** The client's half of the player's actions, made as the player joins a game. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * handleInventoryButtonClick(containerId, buttonId): the click reaches the server, where the player's open menu
     * of that id takes it (clickMenuButton) and broadcasts what changed; the client's copy of the menu follows.
     */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = SimpleChannel.clientPlayer;
        AbstractContainerMenu menu = player == null ? null : player.f_36096_;
        if (menu == null || menu.f_38840_ != containerId || !menu.m_6875_(player)) return;
        if (!menu.m_6366_(player, buttonId)) return;
        menu.m_38946_();
        AbstractContainerMenu copy = minecraft.f_91074_ == null ? null : minecraft.f_91074_.f_36096_;
        if (copy != null && copy != menu && copy.f_38840_ == containerId) menu.syncTo(copy);
    }
}
