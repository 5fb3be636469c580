package com.ixmevex.ccm.example;

import com.ixmevex.ccm.combatsys.HotbarToggleHandler;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.MenuRegistry;
import com.ixmevex.ccm.registers.RecipeRegistry;
import com.ixmevex.ccm.registers.SoundRegistrar;
import com.ixmevex.ccm.towndata.TownData;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

/** The mod as the start joins it: loaded once, then driven by input lines as a player drives it. */
class StartTest {
    static final Start start = new Start();

    @BeforeAll
    static void load() throws Exception {
        start.load();
    }

    /** Runs input lines through the start and returns what it printed. */
    static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) start.run(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void loadingRegistersTheModsContent() {
        assertEquals(ItemRegistry.town_key.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("crafty_companions_mod", "town_key")));
        assertEquals(BlockRegistrar.CARPET_LOOM.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crafty_companions_mod", "carpet_loom")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(EntityTypeRegistry.COMPANION_PLAYER.getId()));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(MenuRegistry.COMPANION_MENU.getId()));
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(RecipeRegistry.ADD_TO_SCROLL.getId()));
        assertFalse(SoundRegistrar.SOUND_EVENTS.getEntries().isEmpty());
        SoundRegistrar.SOUND_EVENTS.getEntries().forEach(sound -> assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(sound.getId())));

        start.player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(ItemRegistry.town_key.get()));
        ModNetworking.sendToServer(new SetTownNamePacket("Relay"));
        assertEquals("Relay", start.player.m_21205_().m_41783_().m_128461_("TownName"), "a network message reaches its handler");
    }

    @Test
    void aTownFoundedWithTheKeyAnswersTownCommandsAndIsRemovedByOne() {
        String founding = run(
                "use town_key on 100 64 100 sneaking",
                "use town_key on 120 64 120 sneaking",
                "use town_key on 110 64 110 sneaking",
                "type Oakvale",
                "click Confirm",
                "use town_key on 110 64 110 sneaking jumping");
        assertTrue(founding.contains("Town 'Oakvale' created."), founding);
        TownData towns = TownData.get(start.overworld);
        assertNotNull(towns.getTown("Oakvale"));

        start.player.m_6034_(110.5, 64, 110.5);
        assertTrue(run("/ccm town here").contains("Town: Oakvale"));
        String removed = run("/ccm town remove Oakvale");
        assertNull(towns.getTown("Oakvale"), removed);
        start.player.m_6034_(0.5, 64, 0.5);
    }

    @Test
    void anOperatorCommandIsRefusedToAPlayerWithoutThePermission() {
        CommandSourceStack plainPlayer = new CommandSourceStack(message -> {}, start.overworld, start.player.m_20182_(),
                new Vec2(0, 0), start.player, start.server, 0);
        assertThrows(CommandSyntaxException.class, () -> start.dispatcher.execute("ccm town remove Oakvale", plainPlayer));
        assertTrue(run("/ccm town remove Nowhere").contains("result"), "an operator reaches the command");
    }

    @Test
    void chunkLoadLimitRefusesABadAmount() {
        assertTrue(run("/ccm chunkload setlimit lots").contains("Expected integer"));
        assertTrue(run("/ccm chunkload setlimit -3").contains("must not be less than 0"));
        String status = run("/ccm chunkload setlimit 7", "/ccm chunkload status");
        assertTrue(status.contains("Limit: 7"), status);
    }

    @Test
    void theBattleMenuSelectsArchersByKeysAndOpensTheFirstOrders() {
        String selected = run("key X", "key F2");
        assertTrue(selected.contains("[CombatTab] Selected Unit Type: ARCHERS"), selected);
        run("key 1");
        assertTrue(HotbarToggleHandler.isSubmenuActive());
        assertEquals(0, HotbarToggleHandler.getSubmenuIndex());
        run("key X");
        assertFalse(HotbarToggleHandler.isInCombatMenu());
    }
}
