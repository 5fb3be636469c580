// Stand-in for Minecraft's ArmorItem (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;

    /** A piece of armour: as durable as its material makes that piece, unless its properties say otherwise. */
    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties.defaultDurability(material.durability(type)));
        this.material = material;
        this.type = type;
    }

    /** getMaterial() */
    public ArmorMaterial m_40401_() { return material; }

    /** getType() */
    public Type m_266204_() { return type; }

    /** getEquipmentSlot() */
    public EquipmentSlot m_40402_() { return type.slot; }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }
    }
}
