package com.ixmevex.ccm.companion;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The /ccm companion getSkills and addSkill commands, on the player's selected companion, by skill name. */
class CompanionSkillCommandTest {
    private final List<String> out = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final TestWorld w = world();
    private final CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);

    private static TestWorld world() {
        if (!new ServerPlayer(new MinecraftServer(), null, "probe").getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).isPresent())
            MinecraftForge.EVENT_BUS.register(PlayerCapabilityHandler.class); // Forge registers the @EventBusSubscriber classes
        return new TestWorld();
    }

    private int run(String line) throws Exception {
        return run(line, 4);
    }

    private int run(String line, int permissionLevel) throws Exception {
        out.clear();
        return dispatcher.execute(line, new CommandSourceStack(m -> out.add(m.getString()), w.level, w.player.m_20182_(), new Vec2(0, 0), w.player, w.server, permissionLevel));
    }

    {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        companion.setOwnerUuid(w.player.m_20148_());
        w.level.m_7967_(companion);
        w.player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
                .ifPresent(d -> ((IPlayerData) d).setSelectedCompanions(new ArrayList<>(List.of(companion.m_20148_()))));
    }

    @Test
    void eachSkillIsRaisedByItsNameAndListed() throws Exception {
        List<String> names = List.copyOf(CompanionSkillRegistry.all().keySet());
        for (int i = 0; i < names.size(); i++) assertEquals(1, run("ccm companion addSkill " + names.get(i) + " " + (i + 1)));
        int archery = names.indexOf("archery") + 1;
        assertEquals(1, run("ccm companion addSkill Archery 5"));
        assertEquals(List.of("Archery skill for Companion changed " + archery + " -> " + (archery + 5)), out);

        run("ccm companion getSkills");
        List<String> expected = new ArrayList<>(List.of("--- Skills for Companion ---"));
        for (int i = 0; i < names.size(); i++) expected.add(names.get(i) + ": " + (i + 1 + (i + 1 == archery ? 5 : 0)));
        assertEquals(expected, out);
        assertEquals(archery + 5, companion.getSkill_archery());
    }

    @Test
    void anUnknownSkillNameIsRefusedAndNothingChanges() throws Exception {
        assertEquals(0, run("ccm companion addSkill juggling 5"));
        assertEquals(List.of("Unknown skill type: juggling | valid: " + String.join(", ", CompanionSkillRegistry.all().keySet())), out);
        run("ccm companion getSkills");
        assertTrue(out.stream().skip(1).allMatch(line -> line.endsWith(": 0")), out.toString());
    }

    @Test
    void aPlayerWhoIsNoOperatorCannotRaiseASkill() {
        assertThrows(CommandSyntaxException.class, () -> run("ccm companion addSkill archery 5", 0));
        assertEquals(0, companion.getSkill_archery());
    }
}
