package com.ixmevex.ccm.towndata.GUI.plots;

/**
 * Client-side copy of one town plot, as sent in a TownSnapshotPacket.
 */
public class ClientPlotData {
    public final int minX;
    public final int minZ;
    public final int maxX;
    public final int maxZ;
    public final int groundY;
    public final String zoneType;

    public ClientPlotData(int minX, int minZ, int maxX, int maxZ, int groundY, String zoneType) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.groundY = groundY;
        this.zoneType = zoneType;
    }
}
