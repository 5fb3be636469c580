// Stand-in for Minecraft's HumanoidArm (the host): only the members this mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm { RIGHT }
