// Stand-in for Minecraft's SoundSource (the host): only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    RECORDS, BLOCKS, NEUTRAL, PLAYERS
}
