package com.ixmevex.ccm.combatsys;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionAttackWhitelist.AttackMode;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HotbarToggleHandlerTest {
    private final EventBus forgeBus = new EventBus();

    /** The keyboard: a press counts a click and holds the key; a release lets it go. Each step is a client tick. */
    private void press(int key) {
        KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(key));
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(key), true);
        forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void release(int key) {
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(key), false);
        forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void tap(int key) {
        press(key);
        release(key);
    }

    /** The commander opens the battle menu, picks all units, a submenu and an order: his soldier gets that order. */
    @Test
    void ordersChosenWithTheNumberKeysReachTheSoldiers() {
        TestWorld w = new TestWorld();
        Minecraft mc = Minecraft.m_91087_();
        EventBus modBus = new EventBus();
        modBus.register(KeyRegistrar.class);
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        for (int i = 0; i < 9; i++) KeyRegistrar.VANILLA_HOTBAR_KEYS[i] = mc.f_91066_.f_92056_[i].getKey(); // as client setup records them
        forgeBus.register(HotbarToggleHandler.class);
        forgeBus.register(OrderOverlay.class);

        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        LocalPlayer me = new LocalPlayer(clientLevel, "Tester");
        clientLevel.m_7967_(me);
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = me;
        CompanionPlayer soldier = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(clientLevel);
        soldier.setJob("Soldier");
        soldier.m_6034_(5, 0, 5);
        clientLevel.m_7967_(soldier);
        w.level.m_7967_(soldier); // the server's side of the same entity (same id)

        tap(GLFW.GLFW_KEY_X);                    // battle menu: the number keys leave the hotbar
        assertTrue(HotbarToggleHandler.isInCombatMenu());
        assertEquals(InputConstants.f_84822_, mc.f_91066_.f_92056_[0].getKey());
        tap(GLFW.GLFW_KEY_F6);                   // all units
        tap(GLFW.GLFW_KEY_5);                    // attack mode submenu
        tap(GLFW.GLFW_KEY_1);                    // "Attack all"
        assertEquals(AttackMode.ATTACK_ALL, soldier.getAttackMode());
        assertFalse(HotbarToggleHandler.isInCombatMenu());
        assertEquals(KeyRegistrar.VANILLA_HOTBAR_KEYS[0], mc.f_91066_.f_92056_[0].getKey());

        tap(GLFW.GLFW_KEY_X);
        tap(GLFW.GLFW_KEY_3);                    // fire submenu, as the overlay shows it
        assertEquals(List.of("Fire at will", "Hold fire", "Stay behind shields", "Allow melee"), overlayLabels());
        press(GLFW.GLFW_KEY_2);                  // "Hold fire": given when the key is let go
        assertTrue(soldier.isAllowedToFire());
        release(GLFW.GLFW_KEY_2);
        assertFalse(soldier.isAllowedToFire());
    }

    /** While the battle menu is on, a container screen (the inventory) does not open. */
    @Test
    void containerScreensStayShutWhileTheBattleMenuIsOn() {
        TestWorld.MOD_BUS.post(new FMLClientSetupEvent()); // the mod's client setup
        Minecraft mc = Minecraft.m_91087_();
        EventBus modBus = new EventBus();
        modBus.register(KeyRegistrar.class);
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        forgeBus.register(HotbarToggleHandler.class);
        mc.f_91074_ = new LocalPlayer(new ClientLevel(Level.f_46428_), "Tester");
        Screen inventory = new InventoryScreen(null, mc.f_91074_.m_150109_(), Component.m_237113_("Inventory"));

        tap(GLFW.GLFW_KEY_X);
        mc.m_91152_(inventory);
        assertNotSame(inventory, mc.f_91080_);
        tap(GLFW.GLFW_KEY_X);
        mc.m_91152_(inventory);
        assertSame(inventory, mc.f_91080_);
        mc.m_91152_(null);
    }

    private List<String> overlayLabels() {
        List<String> labels = new ArrayList<>();
        forgeBus.post(new RenderGuiOverlayEvent.Post(new GuiGraphics() {
            @Override
            public void drawString(Font font, String text, float x, float y, int color, boolean shadow) { labels.add(text); }
        }, VanillaGuiOverlay.HOTBAR.type()));
        return labels;
    }
}
