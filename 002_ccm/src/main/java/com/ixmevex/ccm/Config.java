/*
 * Builds an empty Forge config spec: no options are defined on the builder before build(), so SPEC
 * holds no entries.
 */
package com.ixmevex.ccm;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common configuration for Crafty Companions.
 */
public class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {}
}
