/*
 * Client-only static holder for the feast HUD info, null until assigned.
 */
package com.ixmevex.ccm.partytime;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientFeastInfo {
    public static FeastHUDInfo currentHUDInfo;
}
