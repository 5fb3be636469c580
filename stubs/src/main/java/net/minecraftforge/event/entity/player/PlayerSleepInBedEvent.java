// Stand-in for Forge's PlayerSleepInBedEvent (the host): only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** Setting a result refuses the sleep with that problem. */
public class PlayerSleepInBedEvent extends PlayerEvent {
    private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player) { super(player); }

    public void setResult(Player.BedSleepingProblem result) { this.result = result; }

    /** The problem that refuses the sleep, or null. */
    public Player.BedSleepingProblem getResultStatus() { return result; }
}
