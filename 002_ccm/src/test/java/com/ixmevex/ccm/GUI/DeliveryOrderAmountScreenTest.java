package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.items.DeliveryOrderScroll;
import com.ixmevex.ccm.registers.ItemRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DeliveryOrderAmountScreenTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    private static void type(String text) {
        for (char c : text.toCharArray()) MC.f_91080_.m_5534_(c, 0);
    }

    /** Replaces the amount box's text and presses "Confirm". */
    private static void enterAmount(String amount) {
        MC.f_91080_.m_6375_(170, 115, 0);         // the amount box
        MC.f_91080_.m_7933_(GLFW.GLFW_KEY_END, 0, 0);
        for (int i = 0; i < 4; i++) MC.f_91080_.m_7933_(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        type(amount);
        MC.f_91080_.m_6375_(200, 150, 0);         // "Confirm"
    }

    /** The server's half of the shift + right-click opens no screen: the screens are the client's. */
    @Test
    void deliveryScrollOpensNoScreenOnTheServer() {
        TestWorld w = new TestWorld();
        MC.m_91152_(null);
        ItemStack scroll = new ItemStack(ItemRegistry.delivery_order_scroll.get());
        w.player.m_21008_(InteractionHand.MAIN_HAND, scroll);
        w.player.shiftKeyDown = true;
        scroll.m_41720_().m_7203_(w.level, w.player, InteractionHand.MAIN_HAND);

        assertNull(MC.f_91080_);
    }

    /** Shift + right-click with the delivery scroll: choose a type, then an amount; only a non-zero number is taken. */
    @Test
    void deliveryScrollTakesATypeAndANonZeroAmount() {
        TestWorld w = new TestWorld();
        ItemStack scroll = new ItemStack(ItemRegistry.delivery_order_scroll.get());
        w.player.m_21008_(InteractionHand.MAIN_HAND, scroll);
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        LocalPlayer me = new LocalPlayer(clientLevel, "Tester");
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.delivery_order_scroll.get()));
        me.shiftKeyDown = true;
        me.m_21205_().m_41720_().m_7203_(clientLevel, me, InteractionHand.MAIN_HAND);

        assertInstanceOf(DeliveryOrderSelectionScreen.class, MC.f_91080_);
        MC.f_91080_.m_6375_(230, 75, 0);          // "Generic Types"
        MC.f_91080_.m_6375_(120, 105, 0);         // the search box
        type("axe");
        MC.f_91080_.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);

        Screen amountScreen = assertInstanceOf(DeliveryOrderAmountScreen.class, MC.f_91080_);
        for (String refused : List.of("0", "x")) {
            enterAmount(refused);
            assertSame(amountScreen, MC.f_91080_, refused);
        }
        assertTrue(DeliveryOrderScroll.getEntriesFromStack(scroll).isEmpty());
        enterAmount("-2");                        // negative: drop off all of it

        assertNull(MC.f_91080_);
        assertEquals(List.of("GENERIC:axe x-2"), DeliveryOrderScroll.getEntriesFromStack(scroll));
    }
}
