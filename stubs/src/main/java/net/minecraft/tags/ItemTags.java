// Stand-in for Minecraft's ItemTags (the host): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /** COALS */
    public static final TagKey<Item> f_13160_ = tag("coals");
    /** WOOL */
    public static final TagKey<Item> f_13168_ = tag("wool");
    /** LOGS */
    public static final TagKey<Item> f_13182_ = tag("logs");
    /** WOOL_CARPETS */
    public static final TagKey<Item> f_215867_ = tag("wool_carpets");
    /** VILLAGER_PLANTABLE_SEEDS */
    public static final TagKey<Item> f_279581_ = tag("villager_plantable_seeds");

    private ItemTags() {}

    private static TagKey<Item> tag(String name) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name)); }
}
