// Stand-in for Minecraft's DefaultPlayerSkin (the host): only the members this mod calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    /** getDefaultSkin() */
    public static ResourceLocation m_118626_() { return new ResourceLocation("textures/entity/player/wide/steve.png"); }
}
