// Stand-in for Minecraft's MobCategory (the host): only the members this mod calls.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
