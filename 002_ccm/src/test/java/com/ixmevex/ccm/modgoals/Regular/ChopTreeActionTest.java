package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ChopTreeActionTest {
    @Test
    void aCompanionWithAnAxeFellsTheTrunkAndGathersItsLogs() {
        TestWorld w = new TestWorld();
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        companion.m_6034_(1.5, 64, 0.5);
        companion.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new AxeItem(Tiers.NETHERITE, new Item.Properties())));
        w.level.m_7967_(companion);
        for (int y = 64; y < 67; y++) w.level.m_46597_(new BlockPos(0, y, 0), Blocks.f_49999_.m_49966_());

        ChopTreeAction chop = new ChopTreeAction(2, new BlockPos(0, 64, 0), 0.5);
        assertTrue(chop.shouldStart(companion), "a trunk of logs");
        chop.start(companion);
        for (int i = 0; i < 2000 && chop.shouldContinue(companion); i++) {   // its ticks, as the goal manager gives them
            PrioritizedGoal.resetPermissions(companion);
            chop.tick(companion);
        }

        for (int y = 64; y < 67; y++) assertTrue(w.level.m_8055_(new BlockPos(0, y, 0)).m_60795_(), "log at y " + y + " felled");
        Item log = Blocks.f_49999_.m_5456_();
        int gathered = 0;
        for (int i = 0; i < companion.getInventory().m_6643_(); i++) {
            if (companion.getInventory().m_8020_(i).m_150930_(log)) gathered += companion.getInventory().m_8020_(i).m_41613_();
        }
        assertEquals(3, gathered, "the felled logs' drops, gathered");
    }
}
