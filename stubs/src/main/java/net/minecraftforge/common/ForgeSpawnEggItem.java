// Stand-in for Forge's ForgeSpawnEggItem (the host): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

import java.util.function.Supplier;

public class ForgeSpawnEggItem extends net.minecraft.world.item.Item {
    /**
     * getType ignores the tag in this stub and always gives the supplied type, while Forge's egg
     * first takes a type named in the tag.
     */
    private final Supplier<? extends EntityType<?>> type;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<?>> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** getType(tag): the entity type the egg spawns. */
    public EntityType<?> m_43228_(CompoundTag tag) { return type.get(); }
}
