/*
 * Registers the mod's sound events with Forge through one helper that queues each name into a
 * deferred register under the crafty_companions_mod namespace. There are 55 entries, 21 of them
 * numbered bard_song_1 to bard_song_21. Static field initialisation fills the register in
 * declaration order, and register(IEventBus) then attaches it to the mod event bus so that Forge
 * creates the SoundEvent objects during its registration event. The rest of the mod reads sounds
 * through the RegistryObject constants, which resolve only after that event has run.
 */
package com.ixmevex.ccm.registers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundRegistrar {
    /**
     * Must stay above the constants: they initialise in source order and each calls
     * registerSoundEvents, which uses this field, so moving it below them would throw during class
     * initialisation. The same namespace string is repeated in the helper, and the two must match
     * so that each SoundEvent's location equals its registry id.
     */
    public static DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS,
        "crafty_companions_mod");

    /**
     * Each constant's name string is both its registry path and the sound's location: allow_melee
     * becomes crafty_companions_mod:allow_melee. Names must be unique; the deferred register
     * rejects a repeated name when the class initialises.
     */
    public static final RegistryObject<SoundEvent> allow_melee = registerSoundEvents("allow_melee");
    public static final RegistryObject<SoundEvent> all_listen = registerSoundEvents("all_listen");
    public static final RegistryObject<SoundEvent> archers = registerSoundEvents("archers");
    public static final RegistryObject<SoundEvent> cavalry = registerSoundEvents("cavalry");
    public static final RegistryObject<SoundEvent> charge = registerSoundEvents("charge");
    /**
     * Variants such as charge_v2 are independent entries with their own ids; this class does not
     * pick between them at runtime.
     */
    public static final RegistryObject<SoundEvent> charge_v2 = registerSoundEvents("charge_v2");
    public static final RegistryObject<SoundEvent> couch_lances = registerSoundEvents("couch_lances");
    public static final RegistryObject<SoundEvent> dismount_horses = registerSoundEvents("dismount_horses");
    public static final RegistryObject<SoundEvent> fire_at_will = registerSoundEvents("fire_at_will");
    public static final RegistryObject<SoundEvent> follow_me = registerSoundEvents("follow_me");
    public static final RegistryObject<SoundEvent> follow_me_v2 = registerSoundEvents("follow_me_v2");
    public static final RegistryObject<SoundEvent> hit_and_run = registerSoundEvents("hit_and_run");
    public static final RegistryObject<SoundEvent> hold_fire = registerSoundEvents("hold_fire");
    public static final RegistryObject<SoundEvent> hold_position_v1 = registerSoundEvents("hold_position_v1");
    public static final RegistryObject<SoundEvent> hold_position_v2 = registerSoundEvents("hold_position_v2");
    public static final RegistryObject<SoundEvent> horse_archers = registerSoundEvents("horse_archers");
    public static final RegistryObject<SoundEvent> infantry = registerSoundEvents("infantry");
    public static final RegistryObject<SoundEvent> line_formation = registerSoundEvents("line_formation");
    public static final RegistryObject<SoundEvent> loose_formation = registerSoundEvents("loose_formation");
    public static final RegistryObject<SoundEvent> maintain_distance = registerSoundEvents("maintain_distance");
    public static final RegistryObject<SoundEvent> mount_horses = registerSoundEvents("mount_horses");
    public static final RegistryObject<SoundEvent> shield_wall = registerSoundEvents("shield_wall");
    public static final RegistryObject<SoundEvent> sidebyside_charge = registerSoundEvents("sidebyside_charge");
    public static final RegistryObject<SoundEvent> stay_behind_shields = registerSoundEvents("stay_behind_shields");
    public static final RegistryObject<SoundEvent> uncouch_lances = registerSoundEvents("uncouch_lances");
    public static final RegistryObject<SoundEvent> go_home_rest = registerSoundEvents("go_home_rest");
    public static final RegistryObject<SoundEvent> man_the_walls = registerSoundEvents("man_the_walls");
    public static final RegistryObject<SoundEvent> reinforce_that_wall = registerSoundEvents("reinforce_that_wall");
    public static final RegistryObject<SoundEvent> kill_except_whitelist = registerSoundEvents("kill_except_whitelist");
    public static final RegistryObject<SoundEvent> kill_everyone = registerSoundEvents("kill_everyone");
    public static final RegistryObject<SoundEvent> kill_everyone_v2 = registerSoundEvents("kill_everyone_v2");
    public static final RegistryObject<SoundEvent> kill_monsters_and_animals = registerSoundEvents("kill_monsters_and_animals");
    public static final RegistryObject<SoundEvent> kill_only_monsters = registerSoundEvents("kill_only_monsters");
    public static final RegistryObject<SoundEvent> kill_only_blacklist = registerSoundEvents("kill_only_blacklist");
    /**
     * The bard songs run from bard_song_1 to bard_song_21 with no gaps, so a name built from any
     * other number matches no entry here.
     */
    public static final RegistryObject<SoundEvent> bard_song_1 = registerSoundEvents("bard_song_1");
    public static final RegistryObject<SoundEvent> bard_song_2 = registerSoundEvents("bard_song_2");
    public static final RegistryObject<SoundEvent> bard_song_3 = registerSoundEvents("bard_song_3");
    public static final RegistryObject<SoundEvent> bard_song_4 = registerSoundEvents("bard_song_4");
    public static final RegistryObject<SoundEvent> bard_song_5 = registerSoundEvents("bard_song_5");
    public static final RegistryObject<SoundEvent> bard_song_6 = registerSoundEvents("bard_song_6");
    public static final RegistryObject<SoundEvent> bard_song_7 = registerSoundEvents("bard_song_7");
    public static final RegistryObject<SoundEvent> bard_song_8 = registerSoundEvents("bard_song_8");
    public static final RegistryObject<SoundEvent> bard_song_9 = registerSoundEvents("bard_song_9");
    public static final RegistryObject<SoundEvent> bard_song_10 = registerSoundEvents("bard_song_10");
    public static final RegistryObject<SoundEvent> bard_song_11 = registerSoundEvents("bard_song_11");
    public static final RegistryObject<SoundEvent> bard_song_12 = registerSoundEvents("bard_song_12");
    public static final RegistryObject<SoundEvent> bard_song_13 = registerSoundEvents("bard_song_13");
    public static final RegistryObject<SoundEvent> bard_song_14 = registerSoundEvents("bard_song_14");
    public static final RegistryObject<SoundEvent> bard_song_15 = registerSoundEvents("bard_song_15");
    public static final RegistryObject<SoundEvent> bard_song_16 = registerSoundEvents("bard_song_16");
    public static final RegistryObject<SoundEvent> bard_song_17 = registerSoundEvents("bard_song_17");
    public static final RegistryObject<SoundEvent> bard_song_18 = registerSoundEvents("bard_song_18");
    public static final RegistryObject<SoundEvent> bard_song_19 = registerSoundEvents("bard_song_19");
    public static final RegistryObject<SoundEvent> bard_song_20 = registerSoundEvents("bard_song_20");
    public static final RegistryObject<SoundEvent> bard_song_21 = registerSoundEvents("bard_song_21");
    
    /**
     * Queues one entry and returns its handle. The supplier obtains a SoundEvent from
     * SoundEvent.m_262824_ with the namespaced location, but only when Forge runs it during
     * registration. No SoundEvent therefore exists while the static fields are being set.
     */
    private static RegistryObject<SoundEvent> registerSoundEvents(String name){
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("crafty_companions_mod", name)));
    }
    
    /**
     * Attaches the queued entries to the given bus, which must be the mod event bus during mod
     * construction, before the registration event fires. Calling this method also initialises the
     * class if nothing else has, so all 55 constants are queued before the attach. Forge does not
     * let one deferred register be attached to two buses, so this belongs in a single call.
     */
    public static void register(IEventBus eventBus){
        SOUND_EVENTS.register(eventBus);
    }
}
