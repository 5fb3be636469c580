/*
 * Tests the typed orders a player sends to companions as ModChatCommandPacket, handled on the
 * server. Each order goes to the companions selected in the player's data capability, or to all
 * companions after a royal-apple hit. Orders show up as goals in MobTickManager, as state on the
 * companion, or as a chat reply for unknown text. Some tests then tick goals or the level to check
 * the effect: dismounting, riding toward the player, and picking up only what fits.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.FollowPlayerAction;
import com.ixmevex.ccm.modgoals.Regular.GotoAction;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.ModChatCommandPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CompanionCommandHandlerTest {
    private final List<String> chat = new ArrayList<>();
    /**
     * selected and other are declared after this field because companion() reads w. Placed above
     * it, they would be built while w is still null.
     */
    private final TestWorld w = world();
    private final CompanionPlayer selected = companion(), other = companion();

    /** Forge registers the mod's @Mod.EventBusSubscriber classes (here: the player-data capability) before the world starts. */
    private TestWorld world() {
        TestWorld w = new TestWorld();
        w.player.chat = m -> chat.add(m.getString());
        return w;
    }

    private CompanionPlayer companion() {
        CompanionPlayer c = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        // The owner is set before the companion joins the level, so it belongs to the test player
        // from the start.
        c.setOwnerUuid(w.player.m_20148_());
        w.level.m_7967_(c);
        return c;
    }

    /** What the player types into the order box reaches the server as a ModChatCommandPacket. */
    private void order(String text) {
        // Each order first makes selected the only selected companion, so other must stay
        // untouched by every order sent this way.
        w.player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .ifPresent(d -> ((IPlayerData) d).setSelectedCompanions(new ArrayList<>(List.of(selected.m_20148_()))));
        ModNetworking.CHANNEL.sendToServer(new ModChatCommandPacket(text));
    }

    @Test
    void typedOrdersChangeOnlyTheSelectedCompanion() {
        order("Come");
        assertTrue(selected.isFollowing());
        assertTrue(MobTickManager.getGoals(selected).stream().anyMatch(g -> g instanceof FollowPlayerAction));
        assertFalse(other.isFollowing());
        assertTrue(MobTickManager.getGoals(other).isEmpty());

        // The coordinates are separated by '!', x then y then z.
        order("goto 10!64!-5");
        assertTrue(MobTickManager.getGoals(selected).stream().anyMatch(g -> g instanceof GotoAction));

        order("halt");
        assertFalse(selected.isFollowing());
        assertTrue(MobTickManager.getGoals(selected).isEmpty(), "halt clears the high-priority orders");

        // The job is set to Soldier first, and the test expects the unit type and the night work
        // state to apply to that job.
        selected.setJob("Soldier");
        order("set archers");
        assertEquals(CombatMenuManager.UnitType.ARCHERS, selected.getUnitType());
        order("work night");
        assertEquals(CompanionPlayer.Soldier_State.NOCTURNAL, selected.getCurrentState());
    }

    private boolean goingSomewhere(CompanionPlayer c) {
        return MobTickManager.getGoals(c).stream().anyMatch(g -> g instanceof GotoAction);
    }

    @Test
    void companionsHitWithTheRoyalAppleTurnGreenAndAllOfThemGo() {
        ItemStack apple = new ItemStack(ItemRegistry.royal_apple.get());
        for (CompanionPlayer c : List.of(selected, other)) apple.m_41720_().onLeftClickEntity(apple, w.player, c);
        // After the hit, other's name is "Companion" in colour 0x00FF00.
        assertEquals(Component.m_237113_("Companion").m_130938_(s -> s.m_178520_(0x00FF00)), other.m_7770_());

        // These packets bypass order(), so no selection is set, yet both companions get a
        // GotoAction.
        ModNetworking.CHANNEL.sendToServer(new ModChatCommandPacket("gohere"));
        assertTrue(goingSomewhere(selected) && goingSomewhere(other));
        ModNetworking.CHANNEL.sendToServer(new ModChatCommandPacket("halt"));
        // After halt, a new goto still reaches both companions.
        ModNetworking.CHANNEL.sendToServer(new ModChatCommandPacket("goto 1!64!1"));
        assertTrue(goingSomewhere(selected) && goingSomewhere(other));
    }

    /** The dismount order takes the companion off its horse (the start's test has it tame a horse and mount it). */
    @Test
    void theDismountOrderTakesTheCompanionOffItsHorse() {
        Horse horse = (Horse) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "horse")).m_20615_(w.level);
        w.level.m_7967_(horse);
        selected.m_7998_(horse, true);
        order("dismount");
        // A single goal tick is enough for the companion to leave its horse.
        MobTickManager.tickGoals(selected);
        assertFalse(selected.m_20159_());
    }

    @Test
    void unknownOrAMalformedOrderIsAnsweredAsUnknown() {
        order("dance");
        order("gotox!y!z");
        // Both replies quote the text as typed, including the goto without a space and with
        // non-numeric parts. Neither leaves any goal or follow state behind.
        assertEquals(List.of("Unknown command: dance", "Unknown command: gotox!y!z"), chat);
        assertFalse(selected.isFollowing());
        assertTrue(MobTickManager.getGoals(selected).isEmpty());
    }

    /** A companion on its horse, ordered to come, rides toward the player. */
    @Test
    void aMountedCompanionOrderedToComeRidesTowardThePlayer() {
        Horse horse = (Horse) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "horse")).m_20615_(w.level);
        // The horse starts 20 blocks from the player along X. The final check wants it under 18,
        // so it must close at least two blocks in 40 ticks.
        horse.m_6034_(w.player.m_20185_() + 20, w.player.m_20186_(), w.player.m_20189_());
        w.level.m_7967_(horse);
        selected.m_7998_(horse, true);
        selected.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_, 16)); // fed, it keeps its orders
        order("Come");
        for (int i = 0; i < 40; i++) { // the server's tick: the companions' own tick (ServerEventSubscriber), then the level's
            selected.customGlobalTick();
            w.level.m_8793_(() -> true);
        }
        assertTrue(horse.m_20270_(w.player) < 18, "the horse is " + horse.m_20270_(w.player) + " blocks from the player");
    }

    /** Ordered to pick up a stack that its inventory can hold only part of, the companion leaves the rest on the floor. */
    @Test
    void thePickupOrderLeavesOnTheFloorWhatDoesNotFit() {
        // Every slot gets a full stack of 64 first. Slot 0 is then set to 60, so exactly 4 more
        // sticks fit in the whole inventory.
        for (int i = 0; i < selected.getInventory().m_6643_(); i++) selected.getInventory().m_6836_(i, new ItemStack(Items.f_42398_, 64));
        selected.getInventory().m_6836_(0, new ItemStack(Items.f_42398_, 60));
        ItemEntity sticks = new ItemEntity(w.level, selected.m_20185_(), selected.m_20186_(), selected.m_20189_(), new ItemStack(Items.f_42398_, 10));
        w.level.m_7967_(sticks);
        order("pickup");
        MobTickManager.tickGoals(selected);
        assertEquals(64, selected.getInventory().m_8020_(0).m_41613_());
        assertTrue(sticks.m_6084_(), "the sticks that did not fit are still on the floor");
        // Of the 10 sticks on the floor, 4 fill slot 0 up to 64 and the remaining 6 stay in the
        // same item entity.
        assertEquals(6, sticks.m_32055_().m_41613_());
    }
}
