package com.ixmevex.ccm.partytime;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FeastOverlayTest {

    /** A server tick at this time of the overworld: the tracker's part of it. */
    private static void serverTickAt(TestWorld w, long dayTime) {
        FeastAndTournamentTracker.getInstance().tick(w.server, dayTime);
    }

    /** Whether the feast bar is drawn over the experience bar. */
    private static boolean barShown() {
        // Any fill call counts as the bar being drawn; the overlay is rendered for the experience
        // bar's overlay event.
        boolean[] filled = {false};
        FeastOverlay.onRenderOverlay(new RenderGuiOverlayEvent.Post(new GuiGraphics() {
            @Override
            public void fill(int x1, int y1, int x2, int y2, int color) { filled[0] = true; }
        }, VanillaGuiOverlay.EXPERIENCE_BAR.type()));
        return filled[0];
    }

    /** A two-day feast launched for tomorrow: the players in town see its day and the days left, until it ends. */
    @Test
    void feastHudFollowsTheFeastDayByDayForPlayersInTown() {
        TestWorld w = new TestWorld();
        Town town = new Town("Feastville", new AABB(-20, -64, -20, 20, 320, 20), Level.f_46428_);
        TownData.get(w.level).addTown(town);
        Feast feast = new Feast(false, null, null, null, null, false);
        feast.setDaysToLaunch(1);
        feast.setFeastDuration(2);
        feast.setFeastLocation(new BlockPos(0, 64, 0));
        FeastAndTournamentTracker.getInstance().registerFeast(town.uuid, feast);
        // 24000 ticks make a day: this is day 7919 at tick 10. Adding 24000 and 48000 gives the
        // same time on the next two days.
        long morning = 24000L * 7919 + 10;
        try {
            serverTickAt(w, morning);                        // launch day: the feast starts
            // The HUD shows (the feast's day, days left): (0, 2) on launch day and (1, 1) the next
            // day. (-1, -1) means no HUD.
            assertEquals(new FeastHUDInfo(0, 2), ClientFeastInfo.currentHUDInfo);
            assertTrue(barShown());

            w.player.m_6034_(100, 64, 100);                  // out of town: the HUD goes
            serverTickAt(w, morning + 10);
            assertEquals(new FeastHUDInfo(-1, -1), ClientFeastInfo.currentHUDInfo);
            assertFalse(barShown());

            w.player.m_6034_(0, 64, 0);
            serverTickAt(w, morning + 24000);                // next day
            assertEquals(new FeastHUDInfo(1, 1), ClientFeastInfo.currentHUDInfo);
            serverTickAt(w, morning + 48000);                // over
            assertEquals(new FeastHUDInfo(-1, -1), ClientFeastInfo.currentHUDInfo);
            assertNull(FeastAndTournamentTracker.getInstance().getFeastForTown(town.uuid));
        } finally {
            // The tracker is one shared instance, so the feast is removed even after a failed
            // assertion, and it can't reach later tests. On success it is already gone (asserted
            // just above).
            FeastAndTournamentTracker.getInstance().removeFeast(town.uuid);
        }
    }
}
