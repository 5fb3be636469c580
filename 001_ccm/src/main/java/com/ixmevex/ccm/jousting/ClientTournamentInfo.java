/*
 * Holds the latest tournament HUD data on the client; while it is null, the overlay draws nothing.
 */
package com.ixmevex.ccm.jousting;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientTournamentInfo {
    public static TournamentHUDInfo currentHUDInfo = null; // Stored on client
}
