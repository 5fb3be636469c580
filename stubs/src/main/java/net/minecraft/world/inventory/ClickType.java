// Stand-in for Minecraft's ClickType (the host): only the members this mod calls.
package net.minecraft.world.inventory;

/** How a menu slot is clicked: a plain click picks up or puts down, a shift-click moves the stack over. */
public enum ClickType {
    PICKUP, QUICK_MOVE
}
