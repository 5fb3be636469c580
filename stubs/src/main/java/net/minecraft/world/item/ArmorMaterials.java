// Stand-in for Minecraft's ArmorMaterials (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The vanilla armour materials that the stand-ins' armour is made of. */
public enum ArmorMaterials implements ArmorMaterial {
    IRON(15, "item.armor.equip_iron"), GOLD(7, "item.armor.equip_gold");

    private final int durabilityMultiplier;
    private final SoundEvent equipSound;

    ArmorMaterials(int durabilityMultiplier, String equipSound) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.equipSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", equipSound));
    }

    /** A piece's base durability (helmet 11, chestplate 16, leggings 15, boots 13) times the material's multiplier. */
    @Override
    public int durability(ArmorItem.Type type) {
        int base = switch (type) {
            case HELMET -> 11;
            case CHESTPLATE -> 16;
            case LEGGINGS -> 15;
            case BOOTS -> 13;
        };
        return base * durabilityMultiplier;
    }

    @Override
    public SoundEvent m_7344_() { return equipSound; }
}
