// Stand-in for Minecraft's ItemTags (the host): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ItemTags {
    /** COALS */
    public static final TagKey<Item> f_13160_ = tag("coals", "charcoal");
    /** WOOL */
    public static final TagKey<Item> f_13168_ = tag("wool", colored("wool"));
    /** LOGS */
    public static final TagKey<Item> f_13182_ = tag("logs", "oak_log");
    /** WOOL_CARPETS */
    public static final TagKey<Item> f_215867_ = tag("wool_carpets", colored("carpet"));
    /** VILLAGER_PLANTABLE_SEEDS */
    public static final TagKey<Item> f_279581_ = tag("villager_plantable_seeds", "wheat_seeds");

    private ItemTags() {}

    /** The tag "minecraft:<name>", holding the items of those names. */
    private static TagKey<Item> tag(String name, String... members) {
        return TagKey.holding(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name)), members);
    }

    private static String[] colored(String kind) {
        return Items.COLORS.stream().map(color -> color + "_" + kind).toArray(String[]::new);
    }
}
