// Stand-in for Minecraft's InventoryScreen (the host): only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryScreen {
    /** RECIPE_BUTTON_LOCATION */
    public static final ResourceLocation f_279548_ = new ResourceLocation("textures/gui/recipe_button.png");
}
