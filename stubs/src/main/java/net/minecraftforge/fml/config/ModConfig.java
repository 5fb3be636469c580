// Stand-in for Forge's ModConfig (the host): only the members this mod calls.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, SERVER }
}
