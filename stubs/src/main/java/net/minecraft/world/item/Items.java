// Stand-in for Minecraft's Items (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistry;

/** Vanilla items, each registered under "minecraft:<name>" (the SRG field name where the mod does not show which item it is). */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41862_ = register("f_41862_", new Item(new Item.Properties()));
    public static final Item f_41912_ = register("f_41912_", new Item(new Item.Properties()));
    public static final Item f_41913_ = register("f_41913_", new Item(new Item.Properties()));
    public static final Item f_42009_ = register("f_42009_", new Item(new Item.Properties()));
    public static final Item f_42025_ = register("f_42025_", new Item(new Item.Properties()));
    public static final Item f_42110_ = register("f_42110_", new Item(new Item.Properties()));
    public static final Item f_42129_ = register("f_42129_", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("f_42383_", new Item(new Item.Properties()));
    public static final Item f_42398_ = register("f_42398_", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("f_42401_", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("f_42402_", new Item(new Item.Properties()));
    /** WHEAT_SEEDS */
    public static final Item f_42404_ = register("wheat_seeds", new BlockItem(net.minecraft.world.level.block.Blocks.f_50092_, new Item.Properties()));
    /** a food (the mod's test food) */
    public static final Item f_42406_ = register("f_42406_", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    public static final Item f_42411_ = register("f_42411_", new Item(new Item.Properties()));
    public static final Item f_42412_ = register("f_42412_", new Item(new Item.Properties()));
    /** CHARCOAL */
    public static final Item f_42414_ = register("charcoal", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("f_42415_", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("f_42416_", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("f_42417_", new Item(new Item.Properties()));
    /** WOODEN_SWORD */
    public static final Item f_42420_ = register("wooden_sword", new Item(new Item.Properties()));
    public static final Item f_42430_ = register("f_42430_", new Item(new Item.Properties()));
    public static final Item f_42436_ = register("f_42436_", new Item(new Item.Properties()));
    public static final Item f_42450_ = register("f_42450_", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("f_42451_", new Item(new Item.Properties()));
    public static final Item f_42454_ = register("f_42454_", new Item(new Item.Properties()));
    public static final Item f_42468_ = register("f_42468_", new Item(new Item.Properties()));
    public static final Item f_42469_ = register("f_42469_", new Item(new Item.Properties()));
    public static final Item f_42476_ = register("f_42476_", new Item(new Item.Properties()));
    public static final Item f_42487_ = register("f_42487_", new Item(new Item.Properties()));
    public static final Item f_42493_ = register("f_42493_", new Item(new Item.Properties()));
    public static final Item f_42498_ = register("f_42498_", new Item(new Item.Properties()));
    public static final Item f_42502_ = register("f_42502_", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("f_42516_", new Item(new Item.Properties()));
    public static final Item f_42517_ = register("f_42517_", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("f_42534_", new Item(new Item.Properties()));
    public static final Item f_42535_ = register("f_42535_", new Item(new Item.Properties()));
    /** the carpet loom's nugget */
    public static final Item f_42587_ = register("f_42587_", new Item(new Item.Properties()));
    /** POTION */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    /** GLASS_BOTTLE */
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42601_ = register("f_42601_", new Item(new Item.Properties()));
    public static final Item f_42614_ = register("f_42614_", new Item(new Item.Properties()));
    /** BOOK */
    public static final Item f_42615_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("f_42616_", new Item(new Item.Properties()));
    public static final Item f_42617_ = register("f_42617_", new Item(new Item.Properties()));
    public static final Item f_42618_ = register("f_42618_", new Item(new Item.Properties()));
    public static final Item f_42648_ = register("f_42648_", new Item(new Item.Properties()));
    /** NAME_TAG */
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    public static final Item f_42660_ = register("f_42660_", new Item(new Item.Properties()));
    public static final Item f_42664_ = register("f_42664_", new Item(new Item.Properties()));
    public static final Item f_42676_ = register("f_42676_", new Item(new Item.Properties()));
    public static final Item f_42686_ = register("f_42686_", new Item(new Item.Properties()));
    /** FIREWORK_ROCKET */
    public static final Item f_42688_ = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("f_42713_", new Item(new Item.Properties()));
    public static final Item f_42717_ = register("f_42717_", new Item(new Item.Properties()));
    /** a healing item beside the potion */
    public static final Item f_42736_ = register("f_42736_", new Item(new Item.Properties()));
    public static final Item f_42737_ = register("f_42737_", new Item(new Item.Properties()));
    /** TIPPED_ARROW */
    public static final Item f_42738_ = register("tipped_arrow", new Item(new Item.Properties()));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    public static final Item f_42784_ = register("f_42784_", new Item(new Item.Properties()));
    /** OAK_SAPLING */
    public static final Item f_42799_ = register("oak_sapling", new BlockItem(net.minecraft.world.level.block.Blocks.f_50746_, new Item.Properties()));
    public static final Item f_151052_ = register("f_151052_", new Item(new Item.Properties()));

    private static <T extends Item> T register(String name, T item) {
        ForgeRegistry.<Item>of(Registries.f_256913_).register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
        return item;
    }
}
