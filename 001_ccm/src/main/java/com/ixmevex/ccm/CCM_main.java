/*
 * Bootstraps the mod. The constructor attaches the registries to the mod event bus, adds the setup
 * and attribute listeners, and puts this instance and a ServerEventSubscriber on the Forge event
 * bus. On the client, setup work pairs the companion, painting and dragon entity types with
 * renderers, pairs the three menus with screens, and adds the tournament overlay listener. When
 * commands are registered, five commands gated at level 2 are added that read and change the
 * level's TownData: removing a town by name, removing a plot by position or UUID, and listing or
 * clearing a town's plots.
 */
package com.ixmevex.ccm;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;
import com.ixmevex.ccm.GUI.CompanionInventoryMenu;
import com.ixmevex.ccm.GUI.CompanionInventoryScreen;
import com.ixmevex.ccm.GUI.TournamentPlanningMenu;
import com.ixmevex.ccm.GUI.TournamentPlanningScreen;
import com.ixmevex.ccm.GUI.TownNameMenu;
import com.ixmevex.ccm.GUI.TownNameScreen;
import com.ixmevex.ccm.blocks.CustomPaintingEntity;
import com.ixmevex.ccm.blocks.CustomPaintingRenderer;
import com.ixmevex.ccm.companion.CompanionPlayerRenderer;
import com.ixmevex.ccm.jousting.TournamentOverlay;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.MenuRegistry;
import com.ixmevex.ccm.registers.PaintingRegistrar;
import com.ixmevex.ccm.registers.RecipeRegistry;
import com.ixmevex.ccm.registers.SoundRegistrar;
import com.ixmevex.ccm.ritual.RedDragonEntity;
import com.ixmevex.ccm.ritual.RedDragonRenderer;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;
import com.ixmevex.ccm.world.ServerEventSubscriber;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(CCM_main.MOD_ID)
public class CCM_main {
    public static final String MOD_ID = "crafty_companions_mod";
    private static final Logger LOGGER = LogUtils.getLogger();

    public CCM_main() {
        // This one mod bus receives every registry and lifecycle listener below, so all
        // registration must happen here in the constructor, before the bus begins firing registry
        // events.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        EntityTypeRegistry.register(modEventBus);
        ItemRegistry.register(modEventBus);
        // Called before BlockRegistrar.register so that whatever it prepares is in place when the
        // block registrar is attached to the bus; keep this order if either call moves.
        BlockRegistrar.registerAllCarpets();
        BlockRegistrar.register(modEventBus);
        PaintingRegistrar.registerAll(modEventBus);
        MenuRegistry.register(modEventBus);
        // Looks the mod bus up again rather than reusing modEventBus, but the loading context
        // returns the same bus, so the serializers register alongside the others.
        RecipeRegistry.RECIPE_SERIALIZERS.register(FMLJavaModLoadingContext.get().getModEventBus());
        SoundRegistrar.register(modEventBus);


        // Register the commonSetup method for modloading
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::registerCapabilities);
        // The static attribute handler is attached to the mod bus explicitly here, because entity
        // attribute creation is a mod-bus event.
        modEventBus.addListener(CCM_main::onEntityAttributeCreation);
        // Registering the instance lets the Forge bus find the instance @SubscribeEvent methods,
        // onServerStarting and onRegisterCommands, so commands are rebuilt each time the server
        // registers commands.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new ServerEventSubscriber());

        modEventBus.addListener(this::addCreative);

        // Sets up ModNetworking once, at construction, alongside the registries.
        ModNetworking.register();
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Client setup runs in parallel with other mods, so the renderer and screen pairings are
        // deferred through enqueueWork to run on the main thread.
        event.enqueueWork(() -> {
            // Pairs the companion entity type with CompanionPlayerRenderer's constructor, which is
            // called later with the context the method supplies.
            EntityRenderers.m_174036_(EntityTypeRegistry.COMPANION_PLAYER.get(), CompanionPlayerRenderer::new);
            // The factory casts the menu to CompanionInventoryMenu, so the registered menu type
            // must produce that class or opening the screen throws ClassCastException.
            MenuScreens.m_96206_(MenuRegistry.COMPANION_MENU.get(), (menu, inventory, title) ->
                new CompanionInventoryScreen((CompanionInventoryMenu) menu, inventory, title)
            );
            // Unlike the companion and tournament screens, this lambda declares its parameter
            // types explicitly instead of casting inside the body.
            MenuScreens.m_96206_(MenuRegistry.TOWN_NAME_MENU.get(),
                (TownNameMenu menu, Inventory inventory, net.minecraft.network.chat.Component title)
                    -> new TownNameScreen(menu, inventory, title));
            MenuScreens.m_96206_(MenuRegistry.TOURNAMENT_MENU.get(), (menu, inventory, title) ->
                new TournamentPlanningScreen((TournamentPlanningMenu) menu, inventory, title)
            );
            // The entity type is read into a typed local first, so the renderer constructor is
            // matched against EntityType<CustomPaintingEntity>.
            EntityType<CustomPaintingEntity> paintingEntityType = EntityTypeRegistry.CUSTOM_PAINTING.get();
            EntityRenderers.m_174036_(paintingEntityType, CustomPaintingRenderer::new);

            // The overlay handler is added to the Forge bus only here, inside client setup, so a
            // dedicated server never registers it.
            MinecraftForge.EVENT_BUS.addListener(TournamentOverlay::onRenderOverlay);

            EntityRenderers.m_174036_(EntityTypeRegistry.RED_DRAGON.get(), RedDragonRenderer::new);
        });
    }

    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Puts the result of RedDragonEntity's static builder chain under RED_DRAGON; without an
        // entry here, the dragon entity type would have no attributes when it is created.
        event.put(EntityTypeRegistry.RED_DRAGON.get(), RedDragonEntity.m_31167_().m_22265_());
    }

    private void commonSetup(final FMLCommonSetupEvent event) {}

    public void registerCapabilities(RegisterCapabilitiesEvent event) {}

    private void addCreative(BuildCreativeModeTabContentsEvent event) {}

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        System.out.println("Onregistercommands called");
        dispatcher.register(
            Commands.m_82127_("removetown") //commandname
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("name", StringArgumentType.string())
                    .executes(context -> {
                        String name = StringArgumentType.getString(context, "name");
                        CommandSourceStack source = context.getSource();
                        ServerPlayer player = source.m_230896_(); // player na origem, se houver
                        // m_230896_ can give null when the source is not a player, so the level
                        // falls back to the source's own level; the other commands below take the
                        // player's level without this fallback.
                        ServerLevel world = player != null ? (ServerLevel) player.m_9236_() : source.m_81372_();

                        TownData townsData = TownData.get(world);
                        // removeTownByName reports whether a town with that exact name existed;
                        // the boolean picks the success or failure message and the 1 or 0 result.
                        boolean removed = townsData.removeTownByName(name);

                        if (removed) {
                            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Town '" + name + "' removed."), true);
                            return 1;
                        } else {
                            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Town '" + name + "' not found."));
                            return 0;
                        }
                    })
                )
        );
        dispatcher.register(
            Commands.m_82127_("removeplotbypos")
                .requires(src -> src.m_6761_(2))
                .then(
                    Commands.m_82129_("town", StringArgumentType.string())
                        .then(
                            Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    ServerPlayer player = src.m_81375_();
                                    ServerLevel level = (ServerLevel) player.m_9236_();

                                    String townName = StringArgumentType.getString(ctx, "town");
                                    BlockPos blockPos = BlockPosArgument.m_118242_(ctx, "pos");

                                    TownData townData = TownData.get(level);
                                    // getTown gives null when no town has that name, which the
                                    // next check turns into an error and a 0 result.
                                    Town town = townData.getTown(townName);

                                    if (town == null) {
                                        src.m_81352_(
                                            Component.m_237113_("§cTown '" + townName + "' does not exist.")
                                        );
                                        return 0;
                                    }

                                    // removePlotAt reports whether a plot of this town contained
                                    // the position, for example a plot spanning 0 to 16 on each
                                    // axis contains 5 64 5 only if its vertical range covers 64.
                                    boolean removed = town.removePlotAt(blockPos);
                                    if (removed) {
                                        // Called only on the success branch, after the town's
                                        // plots have changed; a failed lookup leaves townData
                                        // untouched.
                                        townData.m_77762_();
                                        // The second argument is true on the removal messages and
                                        // false on the listing lines below, so only state changes
                                        // are sent with the flag set.
                                        src.m_288197_(
                                            () -> Component.m_237113_(
                                                "§aRemoved plot in town '" + townName
                                                    + "' containing " + blockPos
                                            ),
                                            true
                                        );
                                        return 1;
                                    } else {
                                        src.m_81352_(
                                            Component.m_237113_(
                                                "§cNo plot in town '" + townName
                                                    + "' contains " + blockPos
                                            )
                                        );
                                        return 0;
                                    }
                                })
                        )
                )
        );
        dispatcher.register(
            Commands.m_82127_("listplots")
                .requires(src -> src.m_6761_(2))
                .then(
                    Commands.m_82129_("town", StringArgumentType.string())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            ServerLevel level = (ServerLevel) player.m_9236_();

                            String townName = StringArgumentType.getString(ctx, "town");
                            TownData townData = TownData.get(level);
                            Town town = townData.getTown(townName);

                            if (town == null) {
                                src.m_81352_(Component.m_237113_("§cTown '" + townName + "' not found."));
                                return 0;
                            }

                            List<TownPlot> plots = town.getPlots();
                            // An empty plot list is a normal result, not an error, so it still
                            // returns 1 with a notice instead of 0.
                            if (plots.isEmpty()) {
                                src.m_288197_(
                                    () -> Component.m_237113_("§eTown '" + townName + "' has no plots."),
                                    false
                                );
                                return 1;
                            }

                            src.m_288197_(
                                () -> Component.m_237113_("§aPlots for town '" + townName + "':"),
                                false
                            );
                            // Numbering starts at 1 and increases once per plot, so the third plot
                            // in the list prints as #3.
                            int idx = 1;
                            for (TownPlot p : plots) {
                                var bb = p.area;
                                // The first three area fields fill Min and the last three fill
                                // Max, each at one decimal, so an area from 0,64,0 to 16,80,16
                                // prints as "#1: Min(0.0, 64.0, 0.0) Max(16.0, 80.0, 16.0)".
                                String line = String.format(
                                    "  §6#%d§r: Min(%.1f, %.1f, %.1f) Max(%.1f, %.1f, %.1f)",
                                    idx++,
                                    bb.f_82288_, bb.f_82289_, bb.f_82290_,
                                    bb.f_82291_, bb.f_82292_, bb.f_82293_
                                );
                                src.m_288197_(
                                    () -> Component.m_237113_(line),
                                    false
                                );
                            }
                            return 1;
                        })
                )
        );
        dispatcher.register(
            Commands.m_82127_("removeplot")
                .requires(src -> src.m_6761_(2))
                .then(
                    Commands.m_82129_("uuid", StringArgumentType.string())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            ServerLevel level = (ServerLevel) player.m_9236_();

                            UUID plotUuid;
                            try {
                                // UUID.fromString throws IllegalArgumentException on malformed
                                // text such as abc, which is caught so the command reports the
                                // format error and returns 0 instead of failing.
                                plotUuid = UUID.fromString(StringArgumentType.getString(ctx, "uuid"));
                            } catch (IllegalArgumentException e) {
                                src.m_81352_(Component.m_237113_("§cInvalid UUID format."));
                                return 0;
                            }

                            TownData townData = TownData.get(level);
                            // The UUID lookup goes through TownData as a whole rather than one
                            // town, so the command needs no town name.
                            boolean removed = townData.removePlotByUUID(plotUuid);

                            if (removed) {
                                src.m_288197_(
                                    () -> Component.m_237113_("§aRemoved plot " + plotUuid),
                                    true
                                );
                                return 1;
                            } else {
                                src.m_81352_(
                                    Component.m_237113_("§cNo plot found with UUID " + plotUuid)
                                );
                                return 0;
                            }
                        })
                )
        );
        dispatcher.register(
            Commands.m_82127_("clearplots")
                .requires(src -> src.m_6761_(2))   // precisa de OP
                .then(
                    Commands.m_82129_("town", StringArgumentType.string())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer player = src.m_81375_();
                            ServerLevel level = (ServerLevel) player.m_9236_();

                            String townName = StringArgumentType.getString(ctx, "town");
                            TownData townData = TownData.get(level);
                            Town town = townData.getTown(townName);

                            if (town == null) {
                                src.m_81352_(
                                    Component.m_237113_("§cTown '" + townName + "' not found.")
                                );
                                return 0;
                            }

                            // remove todas as plots de uma vez
                            List<TownPlot> plots = town.getPlots();
                            // With no plots the command returns 1 early and skips both the clear
                            // and the m_77762_ call.
                            if (plots.isEmpty()) {
                                src.m_288197_(
                                    () -> Component.m_237113_(
                                        "§eTown '" + townName + "' has no plots to remove."
                                    ),
                                    false
                                );
                                return 1;
                            }

                            // Empties the list returned by getPlots in one call rather than
                            // removing plots one by one, then calls m_77762_ on townData.
                            plots.clear();
                            townData.m_77762_();

                            src.m_288197_(
                                () -> Component.m_237113_(
                                    "§aAll plots removed from town '" + townName + "'."
                                ),
                                true
                            );
                            return 1;
                        })
                )
        );
    }


    // Subscribes the contained static handlers to the MOD event bus, on the client only
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        /**
         * Runs only on the client, because of the Dist.CLIENT value on the enclosing subscriber,
         * and handles the same setup event as clientSetup through a separate static subscription.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Some client setup code
            LOGGER.info("HELLO FROM CLIENT SETUP");
            LOGGER.info("MINECRAFT NAME >> {}", Minecraft.m_91087_().m_91094_().m_92546_());
        }
    }
}
