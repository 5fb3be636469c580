/*
 * Holds one static lock flag. The town screen sets it on open and close, and a middle-click
 * toggles it.
 */
package com.ixmevex.ccm.towndata.GUI.townmenu;

public class TownScreenCameraState {

    private static boolean cameraLocked = false;

    public static boolean isCameraLocked() {
        return cameraLocked;
    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    public static void toggle() {
        cameraLocked = !cameraLocked;
    }
}
