// Stand-in for Minecraft's EntityAnchorArgument (the host): only the members this mod calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {}
}
