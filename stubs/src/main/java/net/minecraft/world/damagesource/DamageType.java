// Stand-in for Minecraft's DamageType (the host): only the members this mod calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
