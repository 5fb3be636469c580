/*
 * Places each loom block in the test world, uses it as the player would, and works the menu it
 * opens. Slot 0 takes the carpet or painting input and slot 1 the nuggets. Slots 2 to 6 are five
 * outputs, each holding the smaller of the two input counts. Taking an output consumes that many
 * of each input, shift-clicks move stacks between menu and inventory, and closing returns the
 * inputs.
 */
package com.ixmevex.ccm.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.MuseumPaintingRegistrar;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** The looms: right-clicked, they open a menu that offers every carpet / painting for one input and one nugget each. */
class LoomMenusTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own level and
     * an empty inventory.
     */
    private final TestWorld w = new TestWorld();

    private AbstractContainerMenu open(RegistryObject<Block> loom) {
        BlockPos pos = new BlockPos(0, 64, 0);
        // The block is placed first and its state read back, so the use call acts on the placed
        // block with a hit on its top face.
        w.level.m_46597_(pos, loom.get().m_49966_());
        BlockState state = w.level.m_8055_(pos);
        state.m_60734_().m_6227_(state, w.level, pos, w.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        return w.player.f_36096_; // the menu the loom opened
    }

    private static List<ItemStack> outputs(AbstractContainerMenu menu) {
        // subList(2, 7) takes menu slots 2 through 6, the five outputs.
        return menu.f_38839_.subList(2, 7).stream().map(Slot::m_7993_).toList();
    }

    private static Item item(RegistryObject<Block> block) {
        // Turns a registered block into the item that places it, for comparison with output
        // stacks.
        return new ItemStack(block.get()).m_41720_();
    }

    @Test
    void carpetLoomTradesACarpetAndANuggetForEachCarpetTaken() {
        AbstractContainerMenu menu = open(BlockRegistrar.CARPET_LOOM);
        Slot carpets = menu.f_38839_.get(0), nuggets = menu.f_38839_.get(1);
        Item carpet1 = ForgeRegistries.ITEMS.getValue(new ResourceLocation("crafty_companions_mod", "carpet1"));
        // The input slot refuses the nugget item and the nugget slot refuses a mod carpet. A
        // vanilla white carpet is also accepted as input.
        assertFalse(carpets.m_5857_(new ItemStack(Items.f_42587_)));
        assertFalse(nuggets.m_5857_(new ItemStack(carpet1)));
        assertTrue(carpets.m_5857_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "white_carpet")))), "a vanilla carpet");

        carpets.m_5852_(new ItemStack(carpet1, 10));
        nuggets.m_5852_(new ItemStack(Items.f_42587_, 4));
        List<RegistryObject<Block>> kinds = BlockRegistrar.getAllCarpets();
        // With 10 carpets and 4 nuggets, each carpet kind shows min(10, 4) = 4, in the order
        // getAllCarpets returns.
        for (int i = 0; i < kinds.size(); i++) {
            assertEquals(item(kinds.get(i)), outputs(menu).get(i).m_41720_());
            assertEquals(4, outputs(menu).get(i).m_41613_());
        }
        // The slot after the last kind is empty, which holds only while there are fewer carpet
        // kinds than the five outputs.
        assertTrue(outputs(menu).get(kinds.size()).m_41619_(), "fewer carpets than output slots");

        // Menu slot 3 is the second output. Taking its 4 uses 4 of each input, leaving 10 - 4 = 6
        // carpets and no nuggets, so every output empties.
        ItemStack taken = menu.m_7648_(w.player, 3); // shift-click the second carpet
        assertEquals(item(kinds.get(1)), taken.m_41720_());
        assertEquals(4, taken.m_41613_());
        assertEquals(6, carpets.m_7993_().m_41613_());
        assertTrue(nuggets.m_7993_().m_41619_());
        assertTrue(outputs(menu).stream().allMatch(ItemStack::m_41619_));

        w.player.m_150109_().m_6836_(0, new ItemStack(Items.f_42587_, 3));
        // Slots 0..6 belong to the menu and 7..33 to the 27 main inventory slots, so 34 is the
        // first hotbar slot, holding the 3 nuggets. The outputs then show min(6, 3) = 3.
        menu.m_7648_(w.player, 7 + 27); // shift-click the nuggets in the hotbar's first slot
        assertEquals(3, nuggets.m_7993_().m_41613_());
        assertEquals(3, outputs(menu).get(0).m_41613_());

        menu.m_6877_(w.player); // closing hands the inputs back
        assertTrue(carpets.m_7993_().m_41619_() && nuggets.m_7993_().m_41619_());
        // The 6 remaining carpets come back to the inventory as one stack.
        assertTrue(w.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == carpet1 && s.m_41613_() == 6));
    }

    @Test
    void paintingLoomScrollsThroughThePaintings() {
        AbstractContainerMenu menu = open(BlockRegistrar.PAINTING_LOOM);
        List<RegistryObject<Block>> paintings = MuseumPaintingRegistrar.getAllPaintingBlocks();
        menu.f_38839_.get(0).m_5852_(new ItemStack(Items.f_42487_, 2));
        menu.f_38839_.get(1).m_5852_(new ItemStack(Items.f_42417_, 5));
        assertEquals(item(paintings.get(0)), outputs(menu).get(0).m_41720_());
        // 2 inputs and 5 nuggets give min(2, 5) = 2 in each output, checked here on the fifth.
        assertEquals(2, outputs(menu).get(4).m_41613_());

        // Button 0 returns false at the top. Button 1 is pressed until it also returns false,
        // which leaves the last painting in the fifth output.
        assertFalse(menu.m_6366_(w.player, 0), "already at the top");
        while (menu.m_6366_(w.player, 1)) { }
        assertEquals(item(paintings.get(paintings.size() - 1)), outputs(menu).get(4).m_41720_());

        Slot last = menu.f_38839_.get(6);
        // Splitting one item off the last output and reporting the take uses one of each input, 2
        // - 1 = 1 and 5 - 1 = 4, so the outputs drop to min(1, 4) = 1.
        last.m_142406_(w.player, last.m_7993_().m_41620_(1)); // one painting taken out
        assertEquals(1, menu.f_38839_.get(0).m_7993_().m_41613_());
        assertEquals(4, menu.f_38839_.get(1).m_7993_().m_41613_());
        assertEquals(1, outputs(menu).get(0).m_41613_());
    }
}
