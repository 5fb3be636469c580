package com.ixmevex.ccm.towndata.GUI.plots;

/**
 * The kinds of plot a construction zone (and a house blueprint) can be built as.
 */
public enum PlotType {
    RESIDENTIAL("Residential"),
    FOUNTAIN("Fountain"),
    PARK("Park"),
    TAVERN("Tavern");

    private final String displayName;

    PlotType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
