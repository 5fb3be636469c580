// Stand-in for Minecraft's MenuProvider (the host): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** A menu factory with a title; createMenu comes from MenuConstructor. */
public interface MenuProvider extends MenuConstructor {
    /** getDisplayName() */
    Component m_5446_();
}
