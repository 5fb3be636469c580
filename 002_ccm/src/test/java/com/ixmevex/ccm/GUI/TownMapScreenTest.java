/*
 * Checks the town map end to end. A town with two plots is stored in the server's town data. A
 * client player who owns that town uses a town map from the main hand. The test then inspects the
 * pixels held in the map texture and the legend the opened screen draws. The client level and
 * player are set on the Minecraft instance by hand before the item is used.
 */
package com.ixmevex.ccm.GUI;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class TownMapScreenTest {

    /** The lord uses the town map in his town: the server draws the terrain, the screen paints his plots and a legend. */
    @Test
    void townMapPaintsTheLordsPlotsAndShowsTheLegend() {
        TestWorld w = new TestWorld();
        // The town box spans x 100..140 and z 200..230, both ends included, so the map image is
        // 140 - 100 + 1 = 41 pixels wide and 230 - 200 + 1 = 31 high.
        Town town = new Town("Oakvale", new AABB(100, -64, 200, 140, 320, 230), Level.f_46428_);
        TownData.get(w.level).addTown(town);
        // The type is given lower-case here and as "Park" below, while the legend capitalises
        // both, so plot types are matched without regard to case.
        assertTrue(town.addInternalMethodPlot(new AABB(105, 60, 205, 115, 70, 212), "residential", 0));
        assertTrue(town.addInternalMethodPlot(new AABB(120, 60, 205, 130, 70, 220), "Park", 0));

        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        LocalPlayer me = new LocalPlayer(clientLevel, "Tester");
        me.m_6034_(110, 64, 225);
        clientLevel.m_7967_(me);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = me;
        me.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(data -> data.setOwnedTown(town.uuid));
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.town_map.get()));

        me.m_21205_().m_41720_().m_7203_(clientLevel, me, InteractionHand.MAIN_HAND);

        TownMapScreen screen = assertInstanceOf(TownMapScreen.class, mc.f_91080_);
        // The texture is looked up in the mod namespace with the town name lower-cased, so
        // "Oakvale" becomes town_map_oakvale, and it is read as a DynamicTexture.
        NativeImage map = ((DynamicTexture) mc.m_91097_().textures
                .get(new ResourceLocation("crafty_companions_mod", "town_map_oakvale"))).pixels;
        assertEquals(41, map.m_84982_());
        assertEquals(31, map.m_85084_());
        // With pixel (0, 0) at the box corner (100, 200), pixel (10, 8) is x 110, z 208, inside
        // the residential plot x 105..115, z 205..212. Pixel (5, 8) is x 105, on its edge. Pixel
        // (25, 12) is x 125, z 212, inside the park.
        assertEquals(0xFF50C878, map.m_84985_(10, 8));   // inside the residential plot
        assertEquals(0xFF000000, map.m_84985_(5, 8));    // its border
        assertEquals(0xFF8BC34A, map.m_84985_(25, 12));  // inside the park ("Park" as any case)
        // World x 135, z 225 lies in no plot. Only a non-zero pixel is required there.
        assertNotEquals(0, map.m_84985_(35, 25));        // no plot: the terrain (the flat world's ground)

        // The legend lists every plot type the screen knows, not only the two this town uses.
        Map<String, Integer> legend = legendOf(screen);
        assertEquals(Map.of("Residential", 0xFF50C878, "Park", 0xFF8BC34A, "Road", 0xFF90D5FF,
                "Arena", 0xFFC8A2C8, "Fountain", 0xFF29B6F6, "Construction zone", 0xFFF28C28), legend);
    }

    /** Renders the screen and pairs each legend label with the colour box drawn just left of it. */
    private static Map<String, Integer> legendOf(TownMapScreen screen) {
        List<int[]> fills = new ArrayList<>();
        Map<String, int[]> labels = new HashMap<>();
        // Only these two drawing calls are recorded. Fills become x, y, width, height and colour,
        // and a label drawn twice keeps its last position.
        screen.m_88315_(new GuiGraphics() {
            @Override
            public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills.add(new int[]{x1, y1, x2 - x1, y2 - y1, color}); }

            @Override
            public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { labels.put(text, new int[]{x, y}); }
        }, 0, 0, 0);
        Map<String, Integer> legend = new HashMap<>();
        // A label's box must start 12 pixels to its left at the same y and be 8 by 8. When several
        // fills match, the last one wins, and a label with no box is left out.
        labels.forEach((text, at) -> fills.stream()
                .filter(f -> f[0] == at[0] - 12 && f[1] == at[1] && f[2] == 8 && f[3] == 8)
                .forEach(f -> legend.put(text, f[4])));
        return legend;
    }
}
