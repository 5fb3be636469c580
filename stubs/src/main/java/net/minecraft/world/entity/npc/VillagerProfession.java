// Stand-in for Minecraft's VillagerProfession (the host): only the members this mod calls.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
}
