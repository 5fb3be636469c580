/*
 * On the client tick, each press of the open-town-GUI key sends a RequestTownSnapshotPacket, but
 * only when no screen is open. When the server's TownSnapshotPacket comes back, handleSnapshot
 * feeds it to the open TownScreen or opens a new TownScreen with it.
 */
package com.ixmevex.ccm.towndata.GUI.plots;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.RequestTownSnapshotPacket;
import com.ixmevex.ccm.network.packets.TownSnapshotPacket;
import com.ixmevex.ccm.towndata.GUI.townmenu.TownMenuKeyMappings;
import com.ixmevex.ccm.towndata.GUI.townmenu.TownScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the town GUI: the open-town-GUI key asks the server for a snapshot,
 * and the snapshot opens (or refreshes) the TownScreen.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT)
public class ClientTownGuiHandler {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        while (TownMenuKeyMappings.OPEN_TOWN_GUI.m_90859_()) {
            if (Minecraft.m_91087_().f_91080_ == null) {
                ModNetworking.sendToServer(new RequestTownSnapshotPacket());
            }
        }
    }

    public static void handleSnapshot(TownSnapshotPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        // An open TownScreen is updated in place rather than replaced, so a later snapshot
        // refreshes the view without closing the screen.
        if (mc.f_91080_ instanceof TownScreen screen) {
            screen.updateData(msg);
        } else {
            mc.m_91152_(new TownScreen(msg));
        }
    }
}
