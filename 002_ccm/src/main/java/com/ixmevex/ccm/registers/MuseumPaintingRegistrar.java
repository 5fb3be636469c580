/*
 * Declares 56 decorative painting blocks, each with a matching item, from a fixed list of
 * definitions, and queues them with the mod's block and item deferred registers. Loading the class
 * runs the static block, which reads each definition in list order, queues one block and one item
 * under the definition's registry name, and records the block handle in an insertion-ordered map.
 * register must be passed the mod event bus so the queued entries are actually created.
 * getAllPaintingBlocks then exposes the recorded handles in definition order.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.blocks.MuseumPaintingBlock;
import com.ixmevex.ccm.blocks.MuseumPaintingItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All state is static and filled during class initialization, so any first access, such as a call
 * to register, triggers the whole registration loop.
 */
public class MuseumPaintingRegistrar {

    /**
     * Block entries are queued here under the crafty_companions_mod namespace; every definition's
     * registryName becomes the path of a block ID in that namespace.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "crafty_companions_mod");
    /**
     * Uses the same namespace as BLOCKS, so each item gets exactly the same ID as its block, for
     * example crafty_companions_mod:painting_1 for both.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "crafty_companions_mod");

    // 26 Paintings
    private static final List<PaintingDefinition> DEFINITIONS = List.of(
            new PaintingDefinition("painting_1",  "crafty_companions_mod:textures/painting/painting_1.png", "A Man in Armor", "Getty Research Institute", "133320"),
            new PaintingDefinition("painting_2",  "crafty_companions_mod:textures/painting/painting_2.png",  "A Horseman in Armor", "Getty Research Institute", "5848"),
            new PaintingDefinition("painting_3",  "crafty_companions_mod:textures/painting/painting_3.jpg","A Tournament Contest", "Getty Research Institute", "5846"),
            new PaintingDefinition("painting_4",  "crafty_companions_mod:textures/painting/painting_4.jpg", "Horse Armor", "Getty Research Institute", "133310"),
            new PaintingDefinition("painting_5",  "crafty_companions_mod:textures/painting/painting_5.jpg", "Horse Armor", "Getty Research Institute", "133321"),
            new PaintingDefinition("painting_6",  "crafty_companions_mod:textures/painting/painting_6.jpg", "A Horse in Armor", "Getty Research Institute", "5900"),
            new PaintingDefinition("painting_7",  "crafty_companions_mod:textures/painting/painting_7.jpg", "A Tournament Contest", "Getty Research Institute", "5915"),
            new PaintingDefinition("painting_8",  "crafty_companions_mod:textures/painting/painting_8.jpg", "A Tournament Contest", "Getty Research Institute", "5906"),
            new PaintingDefinition("painting_9",  "crafty_companions_mod:textures/painting/painting_9.jpg", "A Tournament Contest", "Getty Research Institute", "5874"),
            new PaintingDefinition("painting_10",  "crafty_companions_mod:textures/painting/painting_10.jpg","A Tournament Contest", "Getty Research Institute", "5845"),
            new PaintingDefinition("painting_11",   "crafty_companions_mod:textures/painting/painting_11.png", "The Entry of the Animals into Noah's Ark", "Getty Research Institute", "1034"),
            new PaintingDefinition("painting_12",   "crafty_companions_mod:textures/painting/painting_12.jpg", "A Hare in the Forest", "Getty Research Institute", "140425"),
            new PaintingDefinition("painting_13",   "crafty_companions_mod:textures/painting/painting_13.jpg", "Hunting on the Lagoon", "Getty Research Institute", "801"),
            new PaintingDefinition("painting_14",   "crafty_companions_mod:textures/painting/painting_14.jpg", "Portrait of a Young Man", "Getty Research Institute", "887"),
            new PaintingDefinition("painting_15",   "crafty_companions_mod:textures/painting/painting_15.jpg", "Venus and Adonis", "Getty Research Institute", "1030"),
            new PaintingDefinition("painting_16",   "crafty_companions_mod:textures/painting/painting_16.jpg", "Shepherd with a Flute", "Getty Research Institute", "882"),
            new PaintingDefinition("painting_17",   "crafty_companions_mod:textures/painting/painting_17.jpg", "Mythological Scene", "Getty Research Institute","826"),
            new PaintingDefinition("painting_18",   "crafty_companions_mod:textures/painting/painting_18.jpg", "Portrait of Francisco de los Cobos y Molina", "Getty Research Institute", "936"),
            new PaintingDefinition("painting_19",   "crafty_companions_mod:textures/painting/painting_19.jpg", "Coronation of the Virgin","Getty Research Institute", "736"),
            new PaintingDefinition("painting_20",   "crafty_companions_mod:textures/painting/painting_20.jpg", "Pope Clement VII","Getty Research Institute","1027"),
            new PaintingDefinition("painting_21",   "crafty_companions_mod:textures/painting/painting_21.jpg", "Lady Playing a Lute","Getty Research Institute", "772"),
            new PaintingDefinition("painting_22",   "crafty_companions_mod:textures/painting/painting_22.jpg", "Portrait of a Young Man in Red", "Getty Research Institute","792"),
            new PaintingDefinition("painting_23",   "crafty_companions_mod:textures/painting/painting_23.jpg", "Landscape with Mercury and Argus", "Getty Research Institute", "671"),
            new PaintingDefinition("painting_24",   "crafty_companions_mod:textures/painting/painting_24.jpg", "Allegory of Fortune","Getty Research Institute","943"),
            new PaintingDefinition("painting_25",   "crafty_companions_mod:textures/painting/painting_25.jpg", "The Holy Family","Getty Research Institute","633"),
            new PaintingDefinition("painting_26",   "crafty_companions_mod:textures/painting/painting_26.jpg", "The Sermon on the Mount","Getty Research Institute","857"),

    // 30 Drawings
    new PaintingDefinition("drawing1",  "crafty_companions_mod:textures/painting/drawing1.jpg",  "Design for an Altar","Getty Research Institute","262"),
    new PaintingDefinition("drawing2",  "crafty_companions_mod:textures/painting/drawing2.jpg","An Angel Holding a Book","Getty Research Institute","143557"),
    new PaintingDefinition("drawing3",  "crafty_companions_mod:textures/painting/drawing3.jpg",   "Studies of the Madonna and Child ","Getty Research Institute","34"),
    new PaintingDefinition("drawing4",  "crafty_companions_mod:textures/painting/drawing4.jpg",   "Christ and the Canaanite Woman","Getty Research Institute", "375"),
    new PaintingDefinition("drawing5",  "crafty_companions_mod:textures/painting/drawing5.jpg",   "Study of Four Saints","Getty Research Institute","86"),
    new PaintingDefinition("drawing6",  "crafty_companions_mod:textures/painting/drawing6.jpg","Two Birds","Getty Research Institute", "138949"),
    new PaintingDefinition("drawing7",  "crafty_companions_mod:textures/painting/drawing7.jpg",   "View of a Walled City in a River Landscape","Getty Research Institute", "273"),
    new PaintingDefinition("drawing8",  "crafty_companions_mod:textures/painting/drawing8.jpg",   "Flowers and Beetles", "Getty Research Institute", "226"),
    new PaintingDefinition("drawing9",  "crafty_companions_mod:textures/painting/drawing9.jpg",   "Studies of Peonies","Getty Research Institute", "401"),
    new PaintingDefinition("drawing10", "crafty_companions_mod:textures/painting/drawing10.jpg",  "Johan IV van Nassau and His Wife Maria van Loon-Heinsberg","Getty Research Institute", "111985"),
    new PaintingDefinition("drawing11", "crafty_companions_mod:textures/painting/drawing11.jpg",  "The Head of a Young Boy Crowned with Laurel","Getty Research Institute", "367175"),
    new PaintingDefinition("drawing12", "crafty_companions_mod:textures/painting/drawing12.jpg",  "Saint Martin Dividing His Cloak with a Beggar","Getty Research Institute", "31"),
    new PaintingDefinition("drawing13", "crafty_companions_mod:textures/painting/drawing13.jpg",  "Fortitude",   "Getty Research Institute", "338"),
    new PaintingDefinition("drawing14", "crafty_companions_mod:textures/painting/drawing14.jpg",  "Taddeo Drawing after the Antique","Getty Research Institute", "134697"),
    new PaintingDefinition("drawing15", "crafty_companions_mod:textures/painting/drawing15.jpg",  "Taddeo Copying Raphael's Frescoes","Getty Research Institute", "134698"),
    new PaintingDefinition("drawing16", "crafty_companions_mod:textures/painting/drawing16.jpg",  "Judith","Getty Research Institute",  "321"),
    new PaintingDefinition("drawing17", "crafty_companions_mod:textures/painting/drawing17.jpg",  "Taddeo Leaving Home Escorted by Two Guardian Angels","Getty Research Institute", "134687"),
    new PaintingDefinition("drawing18", "crafty_companions_mod:textures/painting/drawing18.jpg",  "The Age of Gold","Getty Research Institute",  "67"),
    new PaintingDefinition("drawing19", "crafty_companions_mod:textures/painting/drawing19.jpg",  "Allegory of Justice","Getty Research Institute", "227"),
    new PaintingDefinition("drawing20", "crafty_companions_mod:textures/painting/drawing20.jpg",  "A Saint on Horseback","Getty Research Institute",  "408"),
    new PaintingDefinition("drawing21", "crafty_companions_mod:textures/painting/drawing21.jpg",  "Allegories of Study and Intelligence Flanking the Zuccaro Emblem","Getty Research Institute", "134705"),
    new PaintingDefinition("drawing22", "crafty_companions_mod:textures/painting/drawing22.jpg",  "A Dappled Gray Stallion Tethered in a Landscape","Getty Research Institute", "345647"),
    new PaintingDefinition("drawing23", "crafty_companions_mod:textures/painting/drawing23.jpg",  "Saint John the Baptist","Getty Research Institute",  "314"),
    new PaintingDefinition("drawing24", "crafty_companions_mod:textures/painting/drawing24.jpg",  "A Satyr Playing an Aulos","Getty Research Institute", "255"),
    new PaintingDefinition("drawing25", "crafty_companions_mod:textures/painting/drawing25.jpg",  "Two Child Angels, Symbolizing Patience and Industry","Getty Research Institute", "134696"),
    new PaintingDefinition("drawing26", "crafty_companions_mod:textures/painting/drawing26.jpg",  "Head of Man in Profile to the Left","Getty Research Institute",  "345677"),
    new PaintingDefinition("drawing27", "crafty_companions_mod:textures/painting/drawing27.jpg",  "An Azappo Archer with a Cheetah","Getty Research Institute",  "336"),
    new PaintingDefinition("drawing28", "crafty_companions_mod:textures/painting/drawing28.jpg",  "Landscape with the Story of Venus and Adonis","Getty Research Institute", "347"),
    new PaintingDefinition("drawing29", "crafty_companions_mod:textures/painting/drawing29.jpg",  "Portrait of a Young Woman","Getty Research Institute",  "419"),
    new PaintingDefinition("drawing30", "crafty_companions_mod:textures/painting/drawing30.jpg",  "Study of Four Saints","Getty Research Institute", "86")

    );

    /**
     * One row of display data. registryName is the only field used as a key, while title,
     * museumName and internalIdentifier are only passed on as display text, so they can repeat
     * between rows, as drawing5 and drawing30 do.
     */
    private record PaintingDefinition(String registryName, String texturePath, String title, String museumName, String internalIdentifier) {}



    /**
     * A LinkedHashMap keeps entries in insertion order, which is what lets getAllPaintingBlocks
     * promise definition order; a repeated registryName would replace the stored handle but keep
     * the first entry's position.
     */
    private static final Map<String, RegistryObject<Block>> PAINTING_BLOCKS = new LinkedHashMap<>();

    // Registers a block and a matching item for every definition.
    static {


        // Java runs static initializers in textual order, so BLOCKS, ITEMS, DEFINITIONS and
        // PAINTING_BLOCKS are all set before this loop reads or fills them; moving this block
        // above those fields would break it.
        for (PaintingDefinition def : DEFINITIONS) {
            // Parsed once per definition, outside the supplier, and captured by it. For
            // "crafty_companions_mod:textures/painting/painting_1.png" the namespace is
            // crafty_companions_mod and the path is textures/painting/painting_1.png. A string
            // that ResourceLocation rejects throws here, which fails the initialization of the
            // whole class rather than of one painting.
            ResourceLocation texture = ResourceLocation.parse(def.texturePath());

            // Only a supplier is queued; the block object is built later, when the block registry
            // fires. Each supplier call builds a fresh properties chain, then passes the parsed
            // texture and the title, museum name and identifier, each wrapped as a Component, to
            // the block constructor.
            RegistryObject<Block> block = BLOCKS.register(
                    def.registryName(),
                    () -> new MuseumPaintingBlock(
                            BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283825_)
                                    .m_60978_(0.5F)
                                    .m_60955_()
                                    .m_60910_()
                                    .m_60918_(SoundType.f_56736_),
                            texture,
                            Component.m_237113_(def.title()),
                            Component.m_237113_(def.museumName()),
                            Component.m_237113_(def.internalIdentifier())
                    )
            );
            // The item supplier calls block.get() only when it runs. That works because Forge
            // registers blocks before items, so the block already exists by then; the returned
            // RegistryObject is not stored because items are never looked up from this class.
            ITEMS.register(
                    def.registryName(),
                    () -> new MuseumPaintingItem((Block) block.get(), new Item.Properties())
            );

            // Stores the handle immediately, before the block exists; callers must not call get()
            // on it until the block registry has fired.
            PAINTING_BLOCKS.put(def.registryName(), block);
        }
    }

    /**
     * Register the block and item registers to the given event bus.
     */
    public static void register(IEventBus eventBus) {
        // Hooks the block register to the bus. Calling this method has already run the static
        // block, so all 56 block suppliers are queued by this point.
        BLOCKS.register(eventBus);
        // Items are hooked up second, matching the order the item suppliers rely on; each register
        // must be hooked up exactly once, or its entries are never created.
        ITEMS.register(eventBus);
    }

    /**
     * Get a list of all registered painting blocks, in definition order.
     */
    public static List<RegistryObject<Block>> getAllPaintingBlocks() {
        // Returns an unmodifiable snapshot of the handles, so callers cannot change
        // PAINTING_BLOCKS through it. Because the map is filled completely during class
        // initialization, every call returns the same 56 entries, in the same order as
        // DEFINITIONS.
        return List.copyOf(PAINTING_BLOCKS.values());
    }
}
