package com.ixmevex.ccm.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.TestWorld;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The mod's own paintings: as the mod loads, each gets its variant and an item that hangs it. */
class CustomPaintingsTest {
    @Test
    void eachCustomPaintingHasItsVariantAndItsItem() {
        new TestWorld();
        // Paintings are numbered 1 to 18. Each variant must report 32, and each item ID is the
        // painting ID plus "_item".
        for (int i = 1; i <= 18; i++) {
            assertEquals(32, ForgeRegistries.PAINTING_VARIANTS.getValue(new ResourceLocation("crafty_companions_mod", "ccm_painting_" + i)).m_218908_());
            assertInstanceOf(CustomPaintingItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("crafty_companions_mod", "ccm_painting_" + i + "_item")));
        }
    }
}
