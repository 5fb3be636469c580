// Stand-in for Minecraft's LocalPlayer (the host): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;

/** The client's own player. */
public class LocalPlayer extends Player {
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** closeContainer(): the server closes its menu (the close message), then the client its own and the screen. */
    @Override
    public void m_6915_() {
        // Minecraft's sends a close packet here instead of calling this.
        if (SimpleChannel.clientPlayer != null) SimpleChannel.clientPlayer.m_6915_();
        super.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
    }
}
