/*
 * Builds a Forge config spec with one "invasions" section that holds five settings: a peace
 * switch, the minimum and maximum days between invasions, an interval multiplier and a cap on
 * horde size. The spec is built once in the static initializer. Other code reads each setting at
 * runtime through its static handle, so the scheduler and spawner see the current values.
 */
package com.ixmevex.ccm.invasion;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration for the town invasion / horde system.
 */
public class HordeConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue PEACE_MODE;
    public static final ForgeConfigSpec.IntValue MIN_DAYS_BETWEEN;
    public static final ForgeConfigSpec.IntValue MAX_DAYS_BETWEEN;
    public static final ForgeConfigSpec.DoubleValue DIFFICULTY_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue MAX_HORDE_SIZE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Opens the "invasions" section, so every key defined before pop is saved under it.
        builder.push("invasions");

        PEACE_MODE = builder
                .comment("If true, disables the invasion system entirely. No hordes will be scheduled or triggered.")
                .define("peaceMode", false);

        MIN_DAYS_BETWEEN = builder
                .comment("Minimum number of in-game days between invasions (before difficulty multiplier).")
                .defineInRange("minDaysBetween", 4, 1, 365);

        // Nothing here keeps this at or above the minimum; rollNextInvasionDay raises it to the
        // minimum when it is lower.
        MAX_DAYS_BETWEEN = builder
                .comment("Maximum number of in-game days between invasions (before difficulty multiplier).")
                .defineInRange("maxDaysBetween", 14, 1, 365);

        // The spec clamps this to the range 0.1 to 10.0, so no interval can be scaled to zero or
        // below by the multiplier itself.
        DIFFICULTY_MULTIPLIER = builder
                .comment(
                        "Multiplier applied to the rolled interval between invasions.",
                        "Values > 1.0 mean longer gaps between attacks (easier). 1.0 = vanilla timing.")
                .defineInRange("difficultyMultiplier", 1.0, 0.1, 10.0);

        // The spec enforces the range 50 to 100000; this value is passed as the cap when a horde's
        // composition is computed.
        MAX_HORDE_SIZE = builder
                .comment(
                        "Hard cap on total mobs (zombies + skeletons) in a single invasion.",
                        "Skeletons are always spawned at their exact computed count; zombies absorb the cap.",
                        "Default 2000 — raise at your own risk, this gets laggy fast.")
                .defineInRange("maxHordeSize", 2000, 50, 100000);

        builder.pop();

        // SPEC must be built only after pop, so the builder has no section still open.
        SPEC = builder.build();
    }

    private HordeConfig() {}
}
