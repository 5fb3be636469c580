// Stand-in for Minecraft's BuiltInRegistries (the host): only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistry;

/** The same registries as ForgeRegistries' (entries made by the mod's DeferredRegisters). */
public class BuiltInRegistries {
    /** ITEM */
    public static final Registry<Item> f_257033_ = ForgeRegistry.of(Registries.f_256913_);
    /** BLOCK */
    public static final Registry<Block> f_256975_ = ForgeRegistry.of(Registries.f_256747_);
}
