// Stand-in for Forge's KeyConflictContext (the host): only the members this mod calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
