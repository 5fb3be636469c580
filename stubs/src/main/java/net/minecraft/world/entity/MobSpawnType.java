// Stand-in for Minecraft's MobSpawnType (the host): only the members this mod calls.
package net.minecraft.world.entity;

public enum MobSpawnType { EVENT }
