/*
 * Declares one key binding in the in-game conflict context, defaulting to Z. The town screen
 * compares raw key codes with this binding's key to close itself.
 */
package com.ixmevex.ccm.towndata.GUI.townmenu;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public class TownMenuKeyMappings {

    public static final String CATEGORY = "key.categories.ccm";

    public static final KeyMapping OPEN_TOWN_GUI = new KeyMapping(
            "key.ccm.open_town_gui",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );
}
