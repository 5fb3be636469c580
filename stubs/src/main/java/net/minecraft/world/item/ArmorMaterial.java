// Stand-in for Minecraft's ArmorMaterial (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;

public interface ArmorMaterial {
    /** getDurabilityForType(type): a piece's durability */
    int durability(ArmorItem.Type type);
    /** getEquipSound() */
    SoundEvent m_7344_();
}
