// Stand-in for Minecraft's Items (the host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistry;

import java.util.List;

/** Vanilla items, each registered under its name, "minecraft:<name>". */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** STICKY_PISTON */
    public static final Item f_41862_ = register("sticky_piston", new Item(new Item.Properties()));
    /** GOLD_BLOCK */
    public static final Item f_41912_ = register("gold_block", new Item(new Item.Properties()));
    /** IRON_BLOCK */
    public static final Item f_41913_ = register("iron_block", new Item(new Item.Properties()));
    /** CHEST */
    public static final Item f_42009_ = register("chest", new BlockItem(net.minecraft.world.level.block.Blocks.f_50087_, new Item.Properties()));
    /** IRON_BARS */
    public static final Item f_42025_ = register("iron_bars", new Item(new Item.Properties()));
    /** EMERALD_BLOCK */
    public static final Item f_42110_ = register("emerald_block", new Item(new Item.Properties()));
    /** HAY_BLOCK */
    public static final Item f_42129_ = register("hay_block", new Item(new Item.Properties()));
    /** BUCKET */
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /** STICK */
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    /** STRING */
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    /** FEATHER */
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    /** WHEAT_SEEDS */
    public static final Item f_42404_ = register("wheat_seeds", new BlockItem(net.minecraft.world.level.block.Blocks.f_50092_, new Item.Properties()));
    /** BREAD */
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    /** BOW */
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /** ARROW */
    public static final Item f_42412_ = register("arrow", new ArrowItem(new Item.Properties()));
    /** CHARCOAL */
    public static final Item f_42414_ = register("charcoal", new Item(new Item.Properties()));
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /** WOODEN_SWORD */
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    /** GOLDEN_SWORD */
    public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    /** GOLDEN_APPLE */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties()));
    /** SADDLE */
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties()));
    /** REDSTONE */
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    /** LEATHER */
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    /** IRON_HELMET */
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    /** IRON_CHESTPLATE */
    public static final Item f_42469_ = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** GOLDEN_HELMET */
    public static final Item f_42476_ = register("golden_helmet", new ArmorItem(ArmorMaterials.GOLD, ArmorItem.Type.HELMET, new Item.Properties()));
    /** PAINTING */
    public static final Item f_42487_ = register("painting", new Item(new Item.Properties()));
    /** PURPLE_DYE */
    public static final Item f_42493_ = register("purple_dye", new Item(new Item.Properties()));
    /** BLACK_DYE */
    public static final Item f_42498_ = register("black_dye", new Item(new Item.Properties()));
    /** CAKE */
    public static final Item f_42502_ = register("cake", new Item(new Item.Properties()));
    /** PAPER */
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    /** BOOK */
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    /** WHITE_DYE */
    public static final Item f_42535_ = register("white_dye", new Item(new Item.Properties()));
    /** GOLD_NUGGET */
    public static final Item f_42587_ = register("gold_nugget", new Item(new Item.Properties()));
    /** POTION */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    /** GLASS_BOTTLE */
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    /** VILLAGER_SPAWN_EGG */
    public static final Item f_42601_ = register("villager_spawn_egg", new Item(new Item.Properties()));
    /** WRITABLE_BOOK */
    public static final Item f_42614_ = register("writable_book", new Item(new Item.Properties()));
    /** WRITTEN_BOOK */
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties()));
    /** EMERALD */
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    /** ITEM_FRAME */
    public static final Item f_42617_ = register("item_frame", new Item(new Item.Properties()));
    /** FLOWER_POT */
    public static final Item f_42618_ = register("flower_pot", new Item(new Item.Properties()));
    /** RABBIT_FOOT */
    public static final Item f_42648_ = register("rabbit_foot", new Item(new Item.Properties()));
    /** NAME_TAG */
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    /** WHITE_BANNER */
    public static final Item f_42660_ = register("white_banner", new Item(new Item.Properties()));
    /** YELLOW_BANNER */
    public static final Item f_42664_ = register("yellow_banner", new Item(new Item.Properties()));
    /** MAP */
    public static final Item f_42676_ = register("map", new Item(new Item.Properties()));
    /** NETHER_STAR */
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties()));
    /** FIREWORK_ROCKET */
    public static final Item f_42688_ = register("firework_rocket", new Item(new Item.Properties()));
    /** TRIDENT */
    public static final Item f_42713_ = register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
    /** CROSSBOW */
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    /** SPLASH_POTION */
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties()));
    /** SPECTRAL_ARROW */
    public static final Item f_42737_ = register("spectral_arrow", new ArrowItem(new Item.Properties()));
    /** TIPPED_ARROW */
    public static final Item f_42738_ = register("tipped_arrow", new ArrowItem(new Item.Properties()));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    /** HONEYCOMB */
    public static final Item f_42784_ = register("honeycomb", new Item(new Item.Properties()));
    /** OAK_SAPLING */
    public static final Item f_42799_ = register("oak_sapling", new BlockItem(net.minecraft.world.level.block.Blocks.f_50746_, new Item.Properties()));
    /** COPPER_INGOT */
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));

    /** The sixteen colours of wool and carpet. */
    public static final List<String> COLORS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
            "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    // Vanilla items that no line of the mod names: the wheat that a ripe crop yields; the wools and carpets that
    // their tags hold (ItemTags), for the looms' recipes, a carpet being its carpet block's item; the water bucket,
    // which places water; the iron tools (the jobs ask for an axe, a hoe, a pickaxe and a shovel by their kind);
    // bone meal, which grows a crop.
    static {
        register("wheat", new Item(new Item.Properties()));
        // Minecraft builds its water bucket on the water fluid and gives it an empty bucket as its
        // crafting remainder, but here it takes the water block and sets no remainder.
        register("water_bucket", new BucketItem(net.minecraft.world.level.block.Blocks.f_49990_, new Item.Properties().m_41487_(1)));
        for (String color : COLORS) {
            // Each wool here is a plain Item with no block behind it, unlike Minecraft, whose
            // wools are BlockItems that place their wool blocks.
            register(color + "_wool", new Item(new Item.Properties()));
            // Minecraft builds its carpets in Blocks, each with its own strength, sound and map
            // colour, while here every colour's carpet is built and registered from Items with the
            // same properties.
            CarpetBlock carpet = new CarpetBlock(BlockBehaviour.Properties.m_284310_());
            ForgeRegistry.<Block>of(Registries.f_256747_).register(ResourceLocation.fromNamespaceAndPath("minecraft", color + "_carpet"), carpet);
            register(color + "_carpet", new BlockItem(carpet, new Item.Properties()));
        }
        // Minecraft also gives each iron tool its attack damage and attack speed, but these
        // constructors take only the tier.
        register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
        register("iron_hoe", new HoeItem(Tiers.IRON, new Item.Properties()));
        register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties()));
        register("iron_shovel", new ShovelItem(Tiers.IRON, new Item.Properties()));
        register("bone_meal", new BoneMealItem(new Item.Properties()));
    }

    private static <T extends Item> T register(String name, T item) {
        ForgeRegistry.<Item>of(Registries.f_256913_).register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
        return item;
    }
}
