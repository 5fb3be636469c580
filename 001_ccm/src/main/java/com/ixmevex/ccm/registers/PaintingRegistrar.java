/*
 * Registers eighteen painting variants and one painting item per variant under the mod namespace.
 * registerAll first queues the variants from PAINTING_INFOS on PAINTINGS, then registerPaintings
 * attaches PAINTINGS and this class's own ITEMS register to the event bus and queues the items.
 * All of it has to happen before Forge fires its registration event. PAINTING_INFOS, VARIANT_KEYS
 * and the item loop share one index order, so position i in each describes the same painting.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.blocks.CustomPaintingItem;
import com.ixmevex.ccm.blocks.PaintingInfo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class PaintingRegistrar {

    /**
     * Holds the variants queued by registerPaintingVariants; it is attached to the bus in
     * registerPaintings.
     */
    public static final DeferredRegister<PaintingVariant> PAINTINGS =
            DeferredRegister.create(ForgeRegistries.PAINTING_VARIANTS, "crafty_companions_mod");

    /**
     * This items register is separate from ItemRegistry.ITEMS but uses the same namespace; the
     * painting items go only through this one.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "crafty_companions_mod");

    // registered painting variants
    public static final List<RegistryObject<PaintingVariant>> REGISTERED_PAINTINGS = new ArrayList<>();

    // painting definitions: name, width, height, texture path
    private static final List<PaintingInfo> PAINTING_INFOS = List.of(
            new PaintingInfo("ccm_painting_1", 32, 32, "paintings/ccm_painting_1"),
            new PaintingInfo("ccm_painting_2", 32, 32, "paintings/ccm_painting_2"),
            new PaintingInfo("ccm_painting_3", 32, 32, "paintings/ccm_painting_3"),
            new PaintingInfo("ccm_painting_4", 32, 32, "paintings/ccm_painting_4"),
            new PaintingInfo("ccm_painting_5", 32, 32, "paintings/ccm_painting_5"),
            new PaintingInfo("ccm_painting_6", 32, 32, "paintings/ccm_painting_6"),
            new PaintingInfo("ccm_painting_7", 32, 32, "paintings/ccm_painting_7"),
            new PaintingInfo("ccm_painting_8", 32, 32, "paintings/ccm_painting_8"),
            new PaintingInfo("ccm_painting_9", 32, 32, "paintings/ccm_painting_9"),
            new PaintingInfo("ccm_painting_10", 32, 32, "paintings/ccm_painting_10"),
            new PaintingInfo("ccm_painting_11", 32, 32, "paintings/ccm_painting_11"),
            new PaintingInfo("ccm_painting_12", 32, 32, "paintings/ccm_painting_12"),
            new PaintingInfo("ccm_painting_13", 32, 32, "paintings/ccm_painting_13"),
            new PaintingInfo("ccm_painting_14", 32, 32, "paintings/ccm_painting_14"),
            new PaintingInfo("ccm_painting_15", 32, 32, "paintings/ccm_painting_15"),
            new PaintingInfo("ccm_painting_16", 32, 32, "paintings/ccm_painting_16"),
            new PaintingInfo("ccm_painting_17", 32, 32, "paintings/ccm_painting_17"),
            new PaintingInfo("ccm_painting_18", 32, 32, "paintings/ccm_painting_18")
    );


    public static void registerAll(IEventBus eventBus){
        // Variants are queued before registerPaintings attaches the registers; calling registerAll
        // a second time would try to queue every name again on the same registers.
        registerPaintingVariants(PAINTING_INFOS);
        registerPaintings(eventBus);
    }

    // generate variants
    private static void registerPaintingVariants(List<PaintingInfo> paintings) {
        for (PaintingInfo p : paintings) {
            // Prints one line per painting to standard output, which is eighteen lines with the
            // current list.
            System.out.println("[RegisterPaintingVariants] Registering variant: " + p.name);
            // p is captured by the lambda, so each supplier builds a variant from its own info;
            // every entry in PAINTING_INFOS gives width 32 and height 32.
            RegistryObject<PaintingVariant> variant = PAINTINGS.register(p.name,
                    () -> new PaintingVariant(p.width, p.height));

            // REGISTERED_PAINTINGS keeps the handles in PAINTING_INFOS order, so index i here
            // matches VARIANT_KEYS index i.
            REGISTERED_PAINTINGS.add(variant);
        }
    }

    // keep track of registered custom painting items
    public static final List<RegistryObject<Item>> CUSTOM_PAINTING_ITEMS = new ArrayList<>();

    // list to keep track of individual painting items
    public static final List<RegistryObject<Item>> PAINTING_ITEMS = new ArrayList<>();

    public static void registerPaintings(IEventBus eventBus) {
        PAINTINGS.register(eventBus);
        ITEMS.register(eventBus);

        // VARIANT_KEYS is built during class initialization, after PAINTING_INFOS, which it reads,
        // so it is ready before any static method here runs. It is mapped one to one from
        // PAINTING_INFOS, so bounding the loop by its size also keeps PAINTING_INFOS.get(i) in
        // range.
        for (int i = 0; i < VARIANT_KEYS.size(); i++) {
            String baseName = PAINTING_INFOS.get(i).name;
            ResourceKey<PaintingVariant> key = VARIANT_KEYS.get(i);
            // register item like vanilla: 1 per variant
            int finalI = i;
            // finalI is the effectively final copy the lambda needs; for i = 2 this queues
            // "ccm_painting_3_item", whose CustomPaintingItem gets index 2 and a method reference
            // to EntityTypeRegistry.CUSTOM_PAINTING that is resolved later, not at queue time.
            ITEMS.register(baseName + "_item", () ->
                    new CustomPaintingItem(EntityTypeRegistry.CUSTOM_PAINTING::get, finalI, new Item.Properties().m_41487_(1)));

        }
    }
    // build list of ResourceKeys upfront
    public static final List<ResourceKey<PaintingVariant>> VARIANT_KEYS = PAINTING_INFOS.stream()
            .map(info -> ResourceKey.m_135785_(Registries.f_256836_,
                    new ResourceLocation("crafty_companions_mod", info.name)))
            .toList();
    // dummy variant key (placeholder)
    public static final ResourceKey<PaintingVariant> DUMMY_VARIANT = VARIANT_KEYS.get(0);
}
