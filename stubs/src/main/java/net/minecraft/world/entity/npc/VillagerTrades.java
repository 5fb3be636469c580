// Stand-in for Minecraft's VillagerTrades (the host): only the members this mod calls.
package net.minecraft.world.entity.npc;

public class VillagerTrades {
    public interface ItemListing {}
}
