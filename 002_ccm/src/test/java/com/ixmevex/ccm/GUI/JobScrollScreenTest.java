/*
 * Checks the job scroll's screen. Typed text brings up matching job suggestions, a submitted text
 * that is not an exact job is refused, and choosing the suggestion writes the job into the
 * scroll's tag. Drawn text is captured through a recording GuiGraphics rather than read from the
 * rendered image.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.registers.ItemRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JobScrollScreenTest {

    /**
     * Renders the screen once and collects every string passed to the text drawing call, in the
     * order they are drawn.
     */
    private static List<String> drawnText(JobScrollScreen screen) {
        List<String> text = new ArrayList<>();
        screen.m_88315_(new GuiGraphics() {
            @Override
            public void m_280488_(Font font, String s, int x, int y, int color) { text.add(s); }
        }, 0, 0, 0);
        return text;
    }

    /** The job scroll's screen suggests jobs as one types, refuses a wrong one and writes a right one on the scroll. */
    @Test
    void typedJobIsCheckedThenWrittenOnTheHeldScroll() {
        TestWorld w = new TestWorld();
        ItemStack scroll = new ItemStack(ItemRegistry.job_scroll.get());
        // The assertions below read this stack, while the local player set up next holds a scroll
        // of its own that is used only to open the screen.
        w.player.m_21008_(InteractionHand.MAIN_HAND, scroll);
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        LocalPlayer me = new LocalPlayer(clientLevel, "Tester");
        Minecraft mc = Minecraft.m_91087_();
        // Puts the new level and player on the client, whose current screen is then checked.
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = me;
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.job_scroll.get()));
        me.m_21205_().m_41720_().m_7203_(clientLevel, me, InteractionHand.MAIN_HAND);

        JobScrollScreen screen = assertInstanceOf(JobScrollScreen.class, mc.f_91080_);
        for (char c : "sold".toCharArray()) screen.m_5534_(c, 0);
        // At this point the only drawn string is the single suggestion that "sold" matches.
        assertEquals(List.of("Soldier"), drawnText(screen));

        screen.m_6375_(200, 150, 0);              // "Submit" with "sold": jobs are case sensitive
        assertSame(screen, mc.f_91080_);
        assertFalse(scroll.m_41782_());
        assertTrue(drawnText(screen).get(0).startsWith("Invalid entry"));

        screen.m_6375_(120, 137, 0);              // the suggestion
        screen.m_6375_(200, 150, 0);              // "Submit"
        assertNull(mc.f_91080_);
        assertEquals("Soldier", scroll.m_41783_().m_128461_("job"));
    }
}
