/*
 * Drives the wiki screen opened by the wiki book item and reads its private state by reflection:
 * the current page name and the wrapped lines the page was parsed into. Clicks go to fixed screen
 * coordinates and typing goes through the character handler. A recording GuiGraphics captures the
 * strings drawn. Each test builds a fresh world and screen, with the client resource manager
 * reading from the assets directory.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.registers.ItemRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WikiScreenTest {
    /**
     * Shared client instance. openWikiBook overwrites its resource manager, level and player for
     * each test.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /** The player right-clicks the wiki book: the wiki opens on its index page. */
    private static WikiScreen openWikiBook() {
        new TestWorld();
        MC.resourceManager = new MultiPackResourceManager("assets");
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        LocalPlayer me = new LocalPlayer(clientLevel, "Tester");
        MC.f_91073_ = clientLevel;
        MC.f_91074_ = me;
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.wiki_book.get()));
        me.m_21205_().m_41720_().m_7203_(clientLevel, me, InteractionHand.MAIN_HAND);
        return assertInstanceOf(WikiScreen.class, MC.f_91080_);
    }

    private static Object get(Object o, String name) {
        try {
            // Fields of a WikiScreen are looked up on WikiScreen itself, even for a subclass,
            // while any other object uses its runtime class. A missing field fails the test as an
            // AssertionError.
            Field f = (o instanceof WikiScreen ? WikiScreen.class : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page shown, one entry a source line: its text (or image) and scale. */
    private static List<String> shownLines(WikiScreen screen) {
        List<String> out = new ArrayList<>();
        Object previous = null;
        // One source line can wrap into several lines that share one component object. A line is
        // therefore reported only when its component differs by identity from the previous one.
        // Blank lines are skipped, and images are reported with their width and height.
        for (Object line : (List<?>) get(screen, "wrappedLines")) {
            if (get(line, "image") != null) {
                out.add("image " + get(line, "image") + " " + get(line, "imageWidth") + "x" + get(line, "imageHeight"));
            } else if (!(boolean) get(line, "isBlank") && get(line, "component") != previous) {
                out.add(get(line, "scale") + " " + ((Component) get(line, "component")).getString());
            }
            previous = get(line, "component");
        }
        return out;
    }

    private static List<String> searchFor(WikiScreen screen, String text) {
        // (30, 50) falls in the search box. The typed characters filter the pages, and the
        // suggestions are read from what the next render draws.
        screen.m_6375_(30, 50, 0);                            // the search box
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
        List<String> drawn = new ArrayList<>();
        screen.m_88315_(new GuiGraphics() {
            @Override
            public void m_280488_(Font font, String s, int x, int y, int color) { drawn.add(s); }
        }, 0, 0, 0);
        return drawn;
    }

    /** The pages come in reading order, unlisted ones last; search and the << >> Home buttons move between them. */
    @Test
    void wikiBookTurnsItsPagesInReadingOrder() {
        WikiScreen wiki = openWikiBook();
        assertEquals("index", get(wiki, "currentPage"));
        List<String> index = shownLines(wiki);
        assertEquals("1.5 Crafty Companions Wiki", index.get(0));
        assertTrue(index.contains("1.0 • Companions and Commands"), index.toString());

        // Every page name containing an s is suggested, in reading order. index and governing
        // contain no s, so neither appears.
        assertEquals(List.of("start", "companions", "commands", "jobs", "scrollsystem", "gate_and_walls",
                "battlesystem", "tournaments", "feasts", "blocks", "credits", "zz_syntax"), searchFor(wiki, "s"));
        // Suggestion rows start at y 62, 9 pixels apart, so 62 + 3 * 9 + 4 = 93 hits the fourth
        // row, jobs.
        wiki.m_6375_(30, 62 + 3 * 9 + 4, 0);                  // the 4th suggestion
        assertEquals("jobs", get(wiki, "currentPage"));
        assertEquals("1.5 Jobs", shownLines(wiki).get(0));

        wiki.m_6375_(250, 20, 0);                             // >>
        assertEquals("scrollsystem", get(wiki, "currentPage"));
        wiki.m_6375_(120, 20, 0);                             // <<
        wiki.m_6375_(120, 20, 0);
        // Two steps back from scrollsystem reach governing, so governing comes just before jobs in
        // reading order even though the search omitted it.
        assertEquals("governing", get(wiki, "currentPage"));
        wiki.m_6375_(200, 20, 0);                             // Home
        wiki.m_6375_(120, 20, 0);                             // << on the first page stays
        // Home goes to index, and a back click there leaves the page unchanged.
        assertEquals("index", get(wiki, "currentPage"));
    }

    /** A page's markup: headings, bullets, escapes, images with or without a size, and links shown as their text. */
    @Test
    void pageMarkupIsParsedIntoLines() {
        WikiScreen wiki = openWikiBook();
        searchFor(wiki, "zz");
        // Searching zz leaves zz_syntax as the first suggestion, and y 66 lies within the first
        // row, which starts at 62.
        wiki.m_6375_(30, 66, 0);
        // The heading is scaled 1.25 and body text 1.0. The indented bullet keeps its leading
        // spaces, and an image given without a size shows at 100 by 100.
        assertEquals(List.of(
                "1.25 Markup",
                "1.0 • star bullet",
                "1.0     • indented bullet",
                "1.0 Escaped *stars* and # sign",
                "image crafty_companions_mod:wiki/images/map.png 64x32",
                "image crafty_companions_mod:wiki/images/plain.png 100x100",
                "1.0 A link in text"), shownLines(wiki));
    }

    /** A link on a page, clicked, turns to the page it names. */
    @Test
    void aClickedLinkTurnsToItsPage() {
        WikiScreen wiki = openWikiBook();
        // (40, 125) falls on the index's Getting started link, which names the start page.
        wiki.m_6375_(40, 125, 0);                             // "Getting started" on the index
        assertEquals("start", get(wiki, "currentPage"));
    }
}
