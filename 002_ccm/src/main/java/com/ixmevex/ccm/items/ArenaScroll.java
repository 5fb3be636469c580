/*
 * The scroll builds an arena layout in its stack's CompoundTag over many clicks, then turns that
 * tag into an ArenaPlot and hands it to TownData. m_6225_ writes one position per click, in a
 * fixed order: fight area corners, four melee spawns, two jousting spawns, stable corners, lobby
 * corners, then any number of spectator spots. m_6883_ reads the same keys back when the held
 * scroll meets its conditions, and calls TownData.addWholePlot. m_7373_ reads the keys again to
 * choose the instruction text and list what is stored. All three methods rely on the same key
 * names, so renaming a key in one place breaks the others.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.towndata.ArenaPlot;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * The item holds no fields; all per-scroll progress lives in the stack's tag, so two scrolls can
 * carry two separate, half-built layouts.
 */
public class ArenaScroll extends Item {

    public ArenaScroll(Properties properties) {
        super(properties);
    }

    /**
     * Stores the clicked block position in the next unfilled slot, or clears the spectator spots
     * on the m_6144_ branch, reporting each step to the player with m_5661_.
     */
    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();

        // With no player, or when level.f_46443_ is set, the method returns PASS and the tag is
        // left untouched.
        if (player == null || level.f_46443_) return InteractionResult.PASS;

        // The stack is taken from the hand in the context, so the tag written is the one on the
        // scroll that was used.
        ItemStack stack = player.m_21120_(context.m_43724_());
        CompoundTag tag = stack.m_41784_();

        // On this branch only spectator keys are removed. The fight area, spawns, stable and lobby
        // stay set, so later clicks keep adding spectator spots.
        if (player.m_6144_()) {
            // Without a SpectatorCount key there is nothing to remove, but the same reset message
            // is still sent.
            if (!tag.m_128441_("SpectatorCount")) {
                player.m_5661_(Component.m_237113_("Spectator spot selection reset."), true);
                return InteractionResult.SUCCESS;
            }
            // Spectator keys are indexed from 0 to count minus 1. With count 3, this removes
            // SpectatorPos0X through SpectatorPos2Z.
            int count = tag.m_128451_("SpectatorCount");
            for (int i = 0; i < count; i++) {
                tag.m_128473_("SpectatorPos" + i + "X");
                tag.m_128473_("SpectatorPos" + i + "Y");
                tag.m_128473_("SpectatorPos" + i + "Z");
            }
            // The count is removed last. The next spectator click then sees no count, starts again
            // at index 0, and overwrites nothing stale.
            tag.m_128473_("SpectatorCount");
            player.m_5661_(Component.m_237113_("Spectator spot selection reset."), true);
            return InteractionResult.SUCCESS;
        }

        // Each click fills the first stage whose X key is missing, and only the X key is tested.
        // Example: after five clicks (two corners and three melee spawns), the next click sets
        // MeleeSpawnFour and the one after that sets JoustSpawnOne.
        if (!tag.m_128441_("FightAreaStartX")) {
            tag.m_128405_("FightAreaStartX", clickedPos.m_123341_());
            tag.m_128405_("FightAreaStartY", clickedPos.m_123342_());
            tag.m_128405_("FightAreaStartZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("Start position set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("FightAreaEndX")) {
            tag.m_128405_("FightAreaEndX", clickedPos.m_123341_());
            tag.m_128405_("FightAreaEndY", clickedPos.m_123342_());
            tag.m_128405_("FightAreaEndZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("End position set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("MeleeSpawnOneX")) {
            tag.m_128405_("MeleeSpawnOneX", clickedPos.m_123341_());
            tag.m_128405_("MeleeSpawnOneY", clickedPos.m_123342_());
            tag.m_128405_("MeleeSpawnOneZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("1st melee spawn set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("MeleeSpawnTwoX")) {
            tag.m_128405_("MeleeSpawnTwoX", clickedPos.m_123341_());
            tag.m_128405_("MeleeSpawnTwoY", clickedPos.m_123342_());
            tag.m_128405_("MeleeSpawnTwoZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("2nd melee spawn set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("MeleeSpawnThreeX")) {
            tag.m_128405_("MeleeSpawnThreeX", clickedPos.m_123341_());
            tag.m_128405_("MeleeSpawnThreeY", clickedPos.m_123342_());
            tag.m_128405_("MeleeSpawnThreeZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("3rd melee spawn set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("MeleeSpawnFourX")) {
            tag.m_128405_("MeleeSpawnFourX", clickedPos.m_123341_());
            tag.m_128405_("MeleeSpawnFourY", clickedPos.m_123342_());
            tag.m_128405_("MeleeSpawnFourZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("4th melee spawn set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("JoustSpawnOneX")) {
            tag.m_128405_("JoustSpawnOneX", clickedPos.m_123341_());
            tag.m_128405_("JoustSpawnOneY", clickedPos.m_123342_());
            tag.m_128405_("JoustSpawnOneZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("1st jousting spawn set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("JoustSpawnTwoX")) {
            tag.m_128405_("JoustSpawnTwoX", clickedPos.m_123341_());
            tag.m_128405_("JoustSpawnTwoY", clickedPos.m_123342_());
            tag.m_128405_("JoustSpawnTwoZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("2nd jousting spawn set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("StableStartX")) {
            tag.m_128405_("StableStartX", clickedPos.m_123341_());
            tag.m_128405_("StableStartY", clickedPos.m_123342_());
            tag.m_128405_("StableStartZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("Stable start pos set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("StableEndX")) {
            tag.m_128405_("StableEndX", clickedPos.m_123341_());
            tag.m_128405_("StableEndY", clickedPos.m_123342_());
            tag.m_128405_("StableEndZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("Stable end pos set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("LobbyStartX")) {
            tag.m_128405_("LobbyStartX", clickedPos.m_123341_());
            tag.m_128405_("LobbyStartY", clickedPos.m_123342_());
            tag.m_128405_("LobbyStartZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("Lobby start pos set: " + clickedPos.m_123344_()), true);
        } else if (!tag.m_128441_("LobbyEndX")) {
            tag.m_128405_("LobbyEndX", clickedPos.m_123341_());
            tag.m_128405_("LobbyEndY", clickedPos.m_123342_());
            tag.m_128405_("LobbyEndZ", clickedPos.m_123343_());
            player.m_5661_(Component.m_237113_("Lobby end pos set: " + clickedPos.m_123344_()), true);
        } else {
            // Once the lobby end is stored, every further click adds a spectator spot. With a
            // count of 2, the click writes SpectatorPos2X/Y/Z, sets the count to 3 and reports
            // "#3".
            int spectatorCount = tag.m_128441_("SpectatorCount") ? tag.m_128451_("SpectatorCount") : 0;
            tag.m_128405_("SpectatorPos" + spectatorCount + "X", clickedPos.m_123341_());
            tag.m_128405_("SpectatorPos" + spectatorCount + "Y", clickedPos.m_123342_());
            tag.m_128405_("SpectatorPos" + spectatorCount + "Z", clickedPos.m_123343_());
            tag.m_128405_("SpectatorCount", spectatorCount + 1);
            player.m_5661_(Component.m_237113_("Added spectator pos #" + (spectatorCount + 1) + ": " + clickedPos.m_123344_()), true);
        }

        // SUCCESS is returned for every stage, including the spectator append.
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs for the stack while an entity holds it. It acts only when level.f_46443_ is not set,
     * the entity is a Player, selected is true and m_6144_ is true.
     */
    @Override
    public void m_6883_(@NotNull ItemStack stack, Level level, @NotNull Entity entity, int slot, boolean selected) {
        if (!level.f_46443_ && entity instanceof Player player && selected) {
            CompoundTag tag = stack.m_41784_();
            boolean isSneaking = player.m_6144_();

            // Without m_6144_ the method ends here on every call, so the swing check below is
            // never reached.
            if (!isSneaking) return;

            // Applies the arena on a fully charged swing while sneaking
            if (player.f_20911_ && player.m_36403_(0.0F) == 1.0F && !level.f_46443_) {
                // The cast gives the ServerLevel that TownData.get needs to reach the town
                // records.
                ServerLevel serverLevel = (ServerLevel) level;
                TownData townData = TownData.get(serverLevel);
                // The town is looked up at player.m_20097_(), so the player's own position decides
                // which town gets the arena, not where the stored positions lie.
                Town town = townData.getTownAt(player.m_20097_());

                // Outside any town the method returns without any message.
                if (town == null) return;
                String townName = town.getName();

                // If town.getLord() is null, equals returns false and the player gets the same
                // refusal as a non-lord.
                if (!player.m_20148_().equals(town.getLord())) {
                    System.out.println("town is: " +  town);
                    System.out.println("town.getLord() " +  town.getLord());
                    player.m_213846_(Component.m_237113_("Cannot add arena: Not owner of town or town doesn't exist.").m_130940_(ChatFormatting.RED));
                    return;
                }

                // Any exception thrown while building the positions, the plot or the town update
                // is caught here and reported as invalid arena data.
                try {
                    // Each position is rebuilt from its three integer keys, using the prefixes
                    // m_6225_ wrote.
                    BlockPos fightStart = new BlockPos(
                            tag.m_128451_("FightAreaStartX"),
                            tag.m_128451_("FightAreaStartY"),
                            tag.m_128451_("FightAreaStartZ")
                    );

                    BlockPos fightEnd = new BlockPos(
                            tag.m_128451_("FightAreaEndX"),
                            tag.m_128451_("FightAreaEndY"),
                            tag.m_128451_("FightAreaEndZ")
                    );

                    // Both corners stored by the first two clicks define the fight area box.
                    AABB fightArea = new AABB(fightStart, fightEnd);

                    // Melee spawns keep the order One to Four in which they were clicked, and
                    // jousting spawns keep One then Two.
                    List<BlockPos> meleeSpawns = List.of(
                            new BlockPos(tag.m_128451_("MeleeSpawnOneX"), tag.m_128451_("MeleeSpawnOneY"), tag.m_128451_("MeleeSpawnOneZ")),
                            new BlockPos(tag.m_128451_("MeleeSpawnTwoX"), tag.m_128451_("MeleeSpawnTwoY"), tag.m_128451_("MeleeSpawnTwoZ")),
                            new BlockPos(tag.m_128451_("MeleeSpawnThreeX"), tag.m_128451_("MeleeSpawnThreeY"), tag.m_128451_("MeleeSpawnThreeZ")),
                            new BlockPos(tag.m_128451_("MeleeSpawnFourX"), tag.m_128451_("MeleeSpawnFourY"), tag.m_128451_("MeleeSpawnFourZ"))
                    );

                    List<BlockPos> joustSpawns = List.of(
                            new BlockPos(tag.m_128451_("JoustSpawnOneX"), tag.m_128451_("JoustSpawnOneY"), tag.m_128451_("JoustSpawnOneZ")),
                            new BlockPos(tag.m_128451_("JoustSpawnTwoX"), tag.m_128451_("JoustSpawnTwoY"), tag.m_128451_("JoustSpawnTwoZ"))
                    );

                    AABB stableArea = new AABB(
                            new BlockPos(tag.m_128451_("StableStartX"), tag.m_128451_("StableStartY"), tag.m_128451_("StableStartZ")),
                            new BlockPos(tag.m_128451_("StableEndX"), tag.m_128451_("StableEndY"), tag.m_128451_("StableEndZ"))
                    );

                    AABB lobbyArea = new AABB(
                            new BlockPos(tag.m_128451_("LobbyStartX"), tag.m_128451_("LobbyStartY"), tag.m_128451_("LobbyStartZ")),
                            new BlockPos(tag.m_128451_("LobbyEndX"), tag.m_128451_("LobbyEndY"), tag.m_128451_("LobbyEndZ"))
                    );

                    // With no SpectatorCount the list stays empty, so a plot can be built with
                    // zero spectator spots.
                    int spectatorCount = tag.m_128441_("SpectatorCount") ? tag.m_128451_("SpectatorCount") : 0;
                    List<BlockPos> spectatorSpots = new ArrayList<>();
                    for (int i = 0; i < spectatorCount; i++) {
                        spectatorSpots.add(new BlockPos(
                                tag.m_128451_("SpectatorPos" + i + "X"),
                                tag.m_128451_("SpectatorPos" + i + "Y"),
                                tag.m_128451_("SpectatorPos" + i + "Z")
                        ));
                    }

                    // Argument order is fight area, melee spawns, joust spawns, stable, lobby,
                    // spectators, and it must match the ArenaPlot constructor.
                    ArenaPlot plot = new ArenaPlot(fightArea, meleeSpawns, joustSpawns, stableArea, lobbyArea, spectatorSpots);
                    // A false result is shown to the player as an overlap with an existing plot,
                    // as the message below says.
                    boolean added = townData.addWholePlot(townName, plot);

                    if (added) {
                        player.m_213846_(Component.m_237113_("Added arena to town '" + townName + "'").m_130940_(ChatFormatting.BLUE));
                        // On success the stack gets m_41622_ with amount 1. The tag is not cleared
                        // here, so the stack's stored positions are left as they were.
                        stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
                    } else {
                        player.m_213846_(Component.m_237113_("Failed to add arena: Overlapping with existing plot.").m_130940_(ChatFormatting.RED));
                    }

                } catch (Exception e) {
                    player.m_213846_(Component.m_237113_("Invalid arena data: Incomplete or corrupted.").m_130940_(ChatFormatting.RED));
                }
            }
        }
    }

    /**
     * Builds instruction lines from which stages are complete, then lists each stored position and
     * the spectator count.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {

        // Unlike the other two methods, this reads the tag with m_41783_, and every check below
        // guards against a null tag.
        CompoundTag tag = stack.m_41783_();

        // Each flag tests only the X keys of its stage, matching how m_6225_ decides which stage
        // comes next.
        boolean combatAreaSet = tag != null && tag.m_128441_("FightAreaStartX") && tag.m_128441_("FightAreaEndX");
        boolean meleeSpawnsSet = tag != null && tag.m_128441_("MeleeSpawnOneX") && tag.m_128441_("MeleeSpawnTwoX") && tag.m_128441_("MeleeSpawnThreeX") && tag.m_128441_("MeleeSpawnFourX");
        boolean joustSpawnsSet = tag != null && tag.m_128441_("JoustSpawnOneX") && tag.m_128441_("JoustSpawnTwoX");
        boolean stableSet = tag != null && tag.m_128441_("StableStartX") && tag.m_128441_("StableEndX");
        boolean lobbySet = tag != null && tag.m_128441_("LobbyStartX") && tag.m_128441_("LobbyEndX");

        // Step 1: Combat area + spawns
        if (!(combatAreaSet && meleeSpawnsSet && joustSpawnsSet)) {
            // The first block of instructions shows until the fight area, all four melee spawns
            // and both jousting spawns are set.
            tooltip.add(Component.m_237113_("\u21e7 + right-click to: " +
                            "1. Select arena's boundary box with two corners. " +
                            "2. Select four melee team spawn points. " +
                            "3. Select two jousting spawn points (opposite each other, other side of a central railing) ")
                    .m_130940_(ChatFormatting.GRAY));
        }

        // Step 2: Stable + lobby
        if ((!stableSet || !lobbySet) || joustSpawnsSet) {
            // The second block shows while the stable or lobby is missing, and also whenever
            // jousting spawns are set. So once the first stage is complete, it shows whether or
            // not the stable and lobby are set.
            tooltip.add(Component.m_237113_("4. Select horse stable area. " +
                            "5. Select lobby area. " +
                            "6. Select as many spectator spots as you want to.")
                    .m_130940_(ChatFormatting.GRAY));
        }

        // Step 3: Spectator reset and apply instructions
        if (lobbySet) {
            // The reset and apply hints appear only after the lobby end is stored, which is when
            // clicks start adding spectator spots.
            tooltip.add(Component.m_237113_("Reset spectator spots by simply right-clicking. " +
                            "Craft with white+black dye to reset all.")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Finally apply by \u21e7 + left-clicking and jumping")
                    .m_130940_(ChatFormatting.ITALIC));
        }

        // Lists the positions stored so far
        if (tag != null) {
            // A position is listed only when all three of its X, Y and Z keys exist, labelled with
            // its raw key prefix.
            Consumer<String> addPosIfExists = prefix -> {
                if (tag.m_128441_(prefix + "X") && tag.m_128441_(prefix + "Y") && tag.m_128441_(prefix + "Z")) {
                    int x = tag.m_128451_(prefix + "X");
                    int y = tag.m_128451_(prefix + "Y");
                    int z = tag.m_128451_(prefix + "Z");
                    tooltip.add(Component.m_237113_(prefix + ": " + x + ", " + y + ", " + z).m_130940_(ChatFormatting.DARK_AQUA));
                }
            };

            // Positions are listed in the same order in which m_6225_ collects them.
            addPosIfExists.accept("FightAreaStart");
            addPosIfExists.accept("FightAreaEnd");
            addPosIfExists.accept("MeleeSpawnOne");
            addPosIfExists.accept("MeleeSpawnTwo");
            addPosIfExists.accept("MeleeSpawnThree");
            addPosIfExists.accept("MeleeSpawnFour");
            addPosIfExists.accept("JoustSpawnOne");
            addPosIfExists.accept("JoustSpawnTwo");
            addPosIfExists.accept("StableStart");
            addPosIfExists.accept("StableEnd");
            addPosIfExists.accept("LobbyStart");
            addPosIfExists.accept("LobbyEnd");

            // The count line appears whenever a tag exists, and shows 0 until the first spectator
            // spot is added.
            int spectatorCount = tag.m_128441_("SpectatorCount") ? tag.m_128451_("SpectatorCount") : 0;
            tooltip.add(Component.m_237113_("Spectator spots selected: " + spectatorCount).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
