// Stand-in for Minecraft's SoundType (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /** STONE (the default of block properties) */
    public static final SoundType f_56742_ = of("stone");
    /** WOOD */
    public static final SoundType f_56736_ = of("wood");
    /** WOOL */
    public static final SoundType f_56745_ = of("wool");

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    /**
     * This stub keeps just three sounds; vanilla's SoundType also carries volume, pitch, step and
     * fall sounds.
     */
    public SoundType(SoundEvent breakSound, SoundEvent placeSound, SoundEvent hitSound) {
        this.breakSound = breakSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    private static SoundType of(String name) {
        return new SoundType(event(name, "break"), event(name, "place"), event(name, "hit"));
    }

    private static SoundEvent event(String name, String kind) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + "." + kind));
    }

    /** getBreakSound() */
    public SoundEvent m_56775_() {
        return breakSound;
    }

    /** getPlaceSound() */
    public SoundEvent m_56777_() {
        return placeSound;
    }

    /** getHitSound() */
    public SoundEvent m_56778_() {
        return hitSound;
    }
}
