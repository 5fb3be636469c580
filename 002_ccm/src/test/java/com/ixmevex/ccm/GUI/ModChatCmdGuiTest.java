package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.world.ClientForgeHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.EventBus;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ModChatCmdGuiTest {

    /** Ctrl+T opens the order box (the T itself isn't typed); Enter sends the order to the selected companions. */
    @Test
    void ctrlTOrderBoxSendsTheTypedOrder() {
        TestWorld w = new TestWorld();
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        w.level.m_7967_(companion);
        w.player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .ifPresent(d -> ((IPlayerData) d).setSelectedCompanions(new ArrayList<>(List.of(companion.m_20148_()))));
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = new LocalPlayer(clientLevel, "Tester");
        mc.m_91152_(null);
        EventBus forgeBus = new EventBus();
        forgeBus.register(ClientForgeHandler.class);

        forgeBus.post(new InputEvent.Key(GLFW.GLFW_KEY_T, 0, GLFW.GLFW_PRESS, 0));              // plain T: the vanilla chat
        assertNull(mc.f_91080_);
        forgeBus.post(new InputEvent.Key(GLFW.GLFW_KEY_T, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_CONTROL));
        ModChatCmdGui box = assertInstanceOf(ModChatCmdGui.class, mc.f_91080_);
        for (char c : "tcome".toCharArray()) box.m_5534_(c, 0);                                // the T arrives as a char too
        box.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);

        assertNull(mc.f_91080_);
        assertTrue(companion.isFollowing());
    }
}
