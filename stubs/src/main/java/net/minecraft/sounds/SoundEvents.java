// Stand-in for Minecraft's SoundEvents (the host): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod plays; each is named here after its field, as the mod's code gives no other name. */
public final class SoundEvents {
    public static final SoundEvent f_11688_ = vanilla("f_11688_");
    public static final SoundEvent f_11838_ = vanilla("f_11838_");
    public static final SoundEvent f_11892_ = vanilla("f_11892_");
    public static final SoundEvent f_12019_ = vanilla("f_12019_");
    public static final SoundEvent f_12056_ = vanilla("f_12056_");
    public static final SoundEvent f_12346_ = vanilla("f_12346_");
    public static final SoundEvent f_12495_ = vanilla("f_12495_");
    public static final SoundEvent f_12503_ = vanilla("f_12503_");
    public static final SoundEvent f_12509_ = vanilla("f_12509_");
    public static final SoundEvent f_12630_ = vanilla("f_12630_");
    public static final SoundEvent f_12634_ = vanilla("f_12634_");
    public static final SoundEvent f_144238_ = vanilla("f_144238_");

    private SoundEvents() {}

    private static SoundEvent vanilla(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
}
