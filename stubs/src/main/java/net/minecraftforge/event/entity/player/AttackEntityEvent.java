// Stand-in for Forge's AttackEntityEvent (the host): only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** A player is about to attack the target; canceling stops the attack. (No listener here reads the target.) */
public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player, Entity target) {
        super(player);
    }
}
