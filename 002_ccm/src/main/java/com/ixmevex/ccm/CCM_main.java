/*
 * Starts the mod and holds most of its chat commands. The constructor hands the mod event bus to
 * every registrar and subscribes handlers on both the mod bus and the Forge game bus. Client setup
 * pairs entity types, menu types and the painting block entity with their renderers and screens.
 * Server-side events add AI goals to joining monsters and horses, refresh music and blueprints,
 * and give villagers random names. Most of the class is a Brigadier tree under the literal ccm
 * whose handlers share one pattern: get TownData for the level, find a Town around a position,
 * act, call m_77762_ on that TownData after an edit, and return 1 for success or 0 after an error
 * reply.
 */
package com.ixmevex.ccm;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.ixmevex.ccm.GUI.CompanionInventoryScreen;
import com.ixmevex.ccm.GUI.FeastChooseLaunchMenu;
import com.ixmevex.ccm.GUI.FeastChooseLaunchScreen;
import com.ixmevex.ccm.GUI.FeastSelectBardMenu;
import com.ixmevex.ccm.GUI.FeastSelectBardScreen;
import com.ixmevex.ccm.GUI.FeastSelectChefMenu;
import com.ixmevex.ccm.GUI.FeastSelectChefScreen;
import com.ixmevex.ccm.GUI.FoodOrderMenu;
import com.ixmevex.ccm.GUI.FoodOrderScreen;
import com.ixmevex.ccm.GUI.TournamentPlanningMenu;
import com.ixmevex.ccm.GUI.TournamentPlanningScreen;
import com.ixmevex.ccm.GUI.TownNameMenu;
import com.ixmevex.ccm.GUI.TownNameScreen;
import com.ixmevex.ccm.architect.CustomBlueprints;
import com.ixmevex.ccm.architect.StandardBlueprints;
import com.ixmevex.ccm.blocks.CarpetLoomMenu;
import com.ixmevex.ccm.blocks.CarpetLoomScreen;
import com.ixmevex.ccm.blocks.CustomPaintingRenderer;
import com.ixmevex.ccm.blocks.MuseumPaintingBlock;
import com.ixmevex.ccm.blocks.MuseumPaintingBlockEntityRenderer;
import com.ixmevex.ccm.blocks.MuseumPaintingItemRenderer;
import com.ixmevex.ccm.blocks.PaintingLoomMenu;
import com.ixmevex.ccm.blocks.PaintingLoomScreen;
import com.ixmevex.ccm.chunkloading.ChunkDebugCommand;
import com.ixmevex.ccm.chunkloading.ChunkLoadAdminCommand;
import com.ixmevex.ccm.chunkloading.CompanionChunkFailsafe;
import com.ixmevex.ccm.chunkloading.CompanionChunkLoaderEvents;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.CompanionPlayerRenderer;
import com.ixmevex.ccm.companion.CompanionSkillRegistry;
import com.ixmevex.ccm.gates.AttackGateGoal;
import com.ixmevex.ccm.gates.GatePlacerEvents;
import com.ixmevex.ccm.gates.GateSavedData;
import com.ixmevex.ccm.invasion.HordeConfig;
import com.ixmevex.ccm.items.PlotAssignerItem;
import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.jobs.Basecode.CompanionJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Helpers.TfcCalendarBridge;
import com.ixmevex.ccm.music.CustomMusicLibrary;
import com.ixmevex.ccm.music.MusicLibrary;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.partytime.TournamentOverlay;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.BlockEntityRegistrar;
import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.DamageTypeRegistrar;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.MenuRegistry;
import com.ixmevex.ccm.registers.MuseumPaintingRegistrar;
import com.ixmevex.ccm.registers.PaintingRegistrar;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.registers.RecipeRegistry;
import com.ixmevex.ccm.registers.SoundRegistrar;
import com.ixmevex.ccm.ritual.RedDragonEntity;
import com.ixmevex.ccm.ritual.RedDragonRenderer;
import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.Road;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownEconomyManager;
import com.ixmevex.ccm.towndata.TownPlot;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantEntity;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantMenu;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantScreen;
import com.ixmevex.ccm.walls.WallGroup;
import com.ixmevex.ccm.world.ClientForgeHandler;
import com.ixmevex.ccm.world.FoodEatEventHandler;
import com.ixmevex.ccm.world.LivingDamageEventHandler;
import com.ixmevex.ccm.world.NameLoader;
import com.ixmevex.ccm.world.ServerEventSubscriber;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

@Mod(CCM_main.MOD_ID)
public class CCM_main {

    public static final String MOD_ID = "crafty_companions_mod";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Assigned only inside the queued client setup work, so it is null on a dedicated server and
     * on the client until that work has run.
     */
    public static MuseumPaintingItemRenderer PAINTING_ITEM_RENDERER;

    /**
     * Registration happens here, during construction, because the registrars and the mod-bus
     * listeners must be attached before Forge fires the registry and setup events that follow mod
     * construction.
     */
    public CCM_main(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Every registrar gets the same mod bus; the recipe serializers and damage types are
        // attached through their register objects rather than a helper method.
        EntityTypeRegistry.register(modEventBus);
        ItemRegistry.register(modEventBus);
        BlockRegistrar.register(modEventBus);
        BlockEntityRegistrar.register(modEventBus);
        MuseumPaintingRegistrar.register(modEventBus);
        PaintingRegistrar.registerAll(modEventBus);
        MenuRegistry.register(modEventBus);
        RecipeRegistry.RECIPE_SERIALIZERS.register(modEventBus);
        SoundRegistrar.register(modEventBus);
        DamageTypeRegistrar.DAMAGE_TYPES.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::registerCapabilities);
        // Registering the class object subscribes only its static @SubscribeEvent methods, which
        // here is onEntityAttributeCreation, on the mod bus.
        modEventBus.register(CCM_main.class);
        // Registering the instance subscribes its non-static @SubscribeEvent methods on the game
        // bus: server starting, entity join, command registration, reload listeners and entity
        // interaction.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new ServerEventSubscriber());
        modEventBus.addListener(this::addCreative);
        // The common spec comes from Config; a second, server-type spec from HordeConfig is added
        // at the end of the constructor, and Forge keeps server-type configs per world.
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        ModNetworking.register();

        // An instance is registered for FoodEatEventHandler, so its instance methods are
        // subscribed; the four classes that follow are registered as class objects, which
        // subscribes only their static handlers.
        MinecraftForge.EVENT_BUS.register(new FoodEatEventHandler());
        MinecraftForge.EVENT_BUS.register(GatePlacerEvents.class);
        MinecraftForge.EVENT_BUS.register(CompanionChunkLoaderEvents.class);
        MinecraftForge.EVENT_BUS.register(CompanionChunkFailsafe.class);
        MinecraftForge.EVENT_BUS.register(TownEconomyManager.class);
        context.registerConfig(ModConfig.Type.SERVER, HordeConfig.SPEC);
    }

    /**
     * The body runs through enqueueWork, so the renderer and screen tables are filled on the main
     * client thread rather than on the parallel setup thread. FMLClientSetupEvent fires only on
     * the client, so none of this runs on a dedicated server.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
            event.enqueueWork(() -> {
                // Each entity type is read from EntityTypeRegistry with get(), which works here
                // because registry objects exist by the time client setup runs, and is paired with
                // a renderer constructor reference.
                EntityRenderers.m_174036_(EntityTypeRegistry.COMPANION_PLAYER.get(), CompanionPlayerRenderer::new);
                EntityRenderers.m_174036_(EntityTypeRegistry.CUSTOM_PAINTING.get(), CustomPaintingRenderer::new);
                EntityRenderers.m_174036_(EntityTypeRegistry.RED_DRAGON.get(), RedDragonRenderer::new);
                // The raw MenuType cast lets a factory with an untyped menu be accepted. The
                // lambda then casts the menu back, so the class it names must be the one
                // MenuRegistry actually creates for that entry, or opening the screen throws
                // ClassCastException.
                MenuScreens.m_96206_((net.minecraft.world.inventory.MenuType) MenuRegistry.COMPANION_MENU.get(),
                (menu, inventory, title) -> new CompanionInventoryScreen((com.ixmevex.ccm.GUI.CompanionInventoryMenu) menu, inventory, title));
                MenuScreens.m_96206_((MenuType) MenuRegistry.TOWN_NAME_MENU.get(),
            (menu, inventory, title) ->
                    new TownNameScreen((TownNameMenu) menu, inventory, title)
        );
                MenuScreens.m_96206_((MenuType) MenuRegistry.TOURNAMENT_MENU.get(),
            (menu, inventory, title) ->
                new TournamentPlanningScreen((TournamentPlanningMenu) menu,
                        inventory, title));
                MenuScreens.m_96206_((MenuType) MenuRegistry.FOOD_ORDER_MENU.get(),
            (menu, inventory, title) ->
                new FoodOrderScreen((FoodOrderMenu) menu,
                        inventory, title));

        // The three feast menus (bard selection, chef selection and launch choice) each get their
        // own screen; they follow the same cast-and-construct pattern as the menus above.
        MenuScreens.m_96206_((MenuType) MenuRegistry.FEAST_SELECT_BARD_MENU.get(),
            (menu, inventory, title) ->
                    new FeastSelectBardScreen((FeastSelectBardMenu) menu, inventory, title));

        MenuScreens.m_96206_((MenuType) MenuRegistry.FEAST_SELECT_CHEF_MENU.get(),
            (menu, inventory, title) ->
                    new FeastSelectChefScreen((FeastSelectChefMenu) menu, inventory, title));

        MenuScreens.m_96206_((MenuType) MenuRegistry.FEAST_CHOOSE_LAUNCH_MENU.get(),
            (menu, inventory, title) ->
                    new FeastChooseLaunchScreen((FeastChooseLaunchMenu) menu, inventory, title));

        // The two loom blocks each have a menu type with its own screen class; the factories
        // differ only in the menu class they cast to.
        MenuScreens.m_96206_((MenuType) MenuRegistry.CARPET_LOOM_MENU.get(),
            (menu, inventory, title) ->
                    new CarpetLoomScreen(
                            (CarpetLoomMenu) menu, inventory, title));
        MenuScreens.m_96206_((MenuType) MenuRegistry.PAINTING_LOOM_MENU.get(),
            (menu, inventory, title) ->
                    new PaintingLoomScreen(
                            (PaintingLoomMenu) menu, inventory, title));

                // Built from two values read through Minecraft.m_91087_(), which exist only while
                // the client runs. That is why the shared static field is filled inside this
                // queued work and not in the constructor.
                PAINTING_ITEM_RENDERER = new MuseumPaintingItemRenderer(
                        Minecraft.m_91087_().m_167982_(),
                        Minecraft.m_91087_().m_167973_()
                );
                // Only the museum painting block entity gets a custom block entity renderer here;
                // the constructor reference receives whatever context the renderer table supplies.
                BlockEntityRenderers.m_173590_((BlockEntityType) BlockEntityRegistrar.MUSEUM_PAINTING_BE.get(), MuseumPaintingBlockEntityRenderer::new);
                MenuScreens.m_96206_((net.minecraft.world.inventory.MenuType) MenuRegistry.CRAFTY_MERCHANT_MENU.get(),
                (menu, inventory, title) -> new CraftyMerchantScreen((CraftyMerchantMenu) menu, inventory, title));
                // These two registrations go on the Forge game bus, not the mod bus. Because they
                // sit inside client setup work, the tournament overlay and the key handler exist
                // only on clients.
                MinecraftForge.EVENT_BUS.addListener(TournamentOverlay::onRenderOverlay);
                MinecraftForge.EVENT_BUS.register(new com.ixmevex.ccm.combatsys.KeyRegistrar());
            });
    }

    /**
     * Static, so it is reached through modEventBus.register(CCM_main.class). Forge expects living
     * entity types to get their attribute map from this event; only the red dragon type is
     * supplied here, with a map built by RedDragonEntity.m_31167_().m_22265_().
     */
    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(EntityTypeRegistry.RED_DRAGON.get(), RedDragonEntity.m_31167_().m_22265_());
    }

    public void commonSetup(final FMLCommonSetupEvent evt) {}

    public void registerCapabilities(RegisterCapabilitiesEvent event) {}

    private void addCreative(BuildCreativeModeTabContentsEvent event) {}

    /**
     * Fires on the game bus each time a server starts, so custom music and custom blueprints are
     * re-read for every world opened, including repeated single-player loads in one session.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        CustomMusicLibrary.refresh();
        // Printed to standard output rather than through the class logger.
        System.out.println("Refreshed custom music library");
        CustomBlueprints.reload();
    }

    /**
     * EntityJoinLevelEvent fires whenever an entity is added to a level, both for new spawns and
     * for entities loaded with chunks. The goals below are therefore added again on every load
     * instead of being stored with the entity.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // The m_5776_ check on the level gates the whole handler, so goals are added on only one
        // side; onEntityInteract uses the same check.
        if (event.getLevel().m_5776_()) return;

        // In vanilla goal selectors a lower priority number wins. f_21345_ and f_21346_ are two
        // separate selectors on the monster, and both receive goals here.
        if (event.getEntity() instanceof Monster monster) {
            // AttackGateGoal enters f_21345_ at priority 2, below the two priority-1 goals added
            // further down in the same selector.
            monster.f_21345_.m_25352_(2, new AttackGateGoal(monster));

            // A horse becomes a target only while at least one of its passengers is a
            // CompanionPlayer, so a ridden companion is attacked through its mount. The true
            // argument is NearestAttackableTargetGoal's must-see flag.
            monster.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                    monster,
                    AbstractHorse.class,
                    true,
                    entity -> entity.m_20197_().stream()
                            .anyMatch(passenger -> passenger instanceof CompanionPlayer)
            ));

            // Companions are targeted directly at priority 3, but only when m_20159_ is false for
            // them. The goal at 282 tests the same call the other way round, so the direct path
            // and the target-dropping path never apply to the same companion.
            monster.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                    monster,
                    CompanionPlayer.class,
                    true,
                    entity -> !entity.m_20159_()
            ));

            // Drops the monster's current target when it is a CompanionPlayer for which m_20159_
            // is true, no matter which goal picked it. Such companions are then reached only
            // through their horse. The goal declares no control flags, so it never blocks
            // AttackGateGoal or is blocked by it.
            monster.f_21345_.m_25352_(1, new Goal() {
                @Override
                public boolean m_8036_() {
                    LivingEntity current = monster.m_5448_();
                    return current instanceof CompanionPlayer && current.m_20159_();
                }

                @Override
                public void m_8056_() {
                    // Setting the target to null is the whole action. The condition fails on the
                    // next check, so the goal ends at once.
                    monster.m_6710_(null);
                }

                @Override
                public boolean m_183429_() {
                    return true;
                }
            });

            // Mirror of the goal above for horses. Once the targeted horse carries no
            // CompanionPlayer, because the companion got off or died, the target is cleared, so a
            // horse stays a target only while a companion rides it.
            monster.f_21345_.m_25352_(1, new Goal() {
                @Override
                public boolean m_8036_() {
                    LivingEntity current = monster.m_5448_();
                    if (current instanceof AbstractHorse horse) {
                        // noneMatch on an empty passenger list is true, so a horse with no riders
                        // at all is dropped as a target.
                        return horse.m_20197_().stream()
                                .noneMatch(passenger -> passenger instanceof CompanionPlayer);
                    }
                    return false;
                }

                @Override
                public void m_8056_() {
                    monster.m_6710_(null);
                }

                @Override
                public boolean m_183429_() {
                    return true;
                }
            });
        }

        // Every AbstractHorse gets this goal, whether or not a companion rides it. It uses a speed
        // modifier of 1.4 at priority 1.
        if (event.getEntity() instanceof AbstractHorse horse) {
            horse.f_21345_.m_25352_(1, new PanicGoal(horse, 1.4D) {
                @Override
                public boolean m_8036_() {
                    // Panic starts only while m_21188_ is non-null for the horse, and the normal
                    // PanicGoal test from super still has to pass as well.
                    return horse.m_21188_() != null && super.m_8036_();
                }

                @Override
                public boolean m_8045_() {
                    // The continue check has the same guard, so panicking stops on the first check
                    // after m_21188_ becomes null, even if super would keep it going.
                    return horse.m_21188_() != null && super.m_8045_();
                }
            });
        }
    }

    /**
     * Builds the whole command tree each time RegisterCommandsEvent fires. Several register calls
     * reuse the literal ccm, and Brigadier merges nodes that share a name, so all their children
     * end up under one ccm node. Branches with requires(src -> src.m_6761_(2)) are hidden from,
     * and refused to, sources that fail that check; the others are open to everyone.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The chunk-loading admin and debug commands attach their own subtrees to the same
        // dispatcher.
        ChunkLoadAdminCommand.register(event.getDispatcher());
        ChunkDebugCommand.register(event.getDispatcher());

        // Open to any player. The single-word type goes to the held item only when it is a
        // PlotAssignerItem; with any other item nothing happens, but the command still returns 1.
        dispatcher.register(
                Commands.m_82127_("wandtype")
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Elsewhere m_81375_ sits in a try/catch so non-player sources
                                    // get a readable error. Here nothing catches it, so any
                                    // exception goes to Brigadier as a command failure.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String type = StringArgumentType.getString(ctx, "type");
                                    ItemStack held = player.m_21205_();
                                    Item heldType = held.m_41720_();
                                    if (heldType instanceof PlotAssignerItem assigner) assigner.applyTypeSelection(player, held, type);
                                    return 1;
                                }))
        );

        // Both populatehouse variants share the opening steps. They find the town and the
        // residence plot under the player, refuse if a loaded resident already has that plot's
        // centre as home, then move one companion in. The any variant takes the first homeless
        // loaded resident; the following variant takes the nearest following companion and also
        // makes it a resident.
        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(Commands.m_82127_("populatehouse")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("any")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            ServerLevel level = player.m_284548_();
                                            // TownData is looked up per level, so towns are found
                                            // only in the dimension the player is in, and only at
                                            // the player's block position.
                                            TownData townData = TownData.get(level);
                                            Town town = townData.getTownAt(player.m_20183_());

                                            if (town == null) {
                                                player.m_213846_(Component.m_237113_("Not inside a town."));
                                                return 0;
                                            }

                                            // The filter stores each plot's area in this holder as
                                            // it tests it. A sequential stream with findFirst
                                            // stops at the first match, so afterwards the holder
                                            // has the matched plot's area, which setHomePlot uses
                                            // below. With no match it has the last plot tested,
                                            // but that path returns before reading it.
                                            AtomicReference<AABB> residencePlotHolder = new AtomicReference<>();

                                            // The first TownPlot whose area covers the player's X
                                            // and Z is taken; Y is ignored. Both ends are
                                            // inclusive, so with an area from x 10 to 20 and z 5
                                            // to 15, a player at (20, 64, 5) is inside, and one at
                                            // (21, 64, 5) is not.
                                            TownPlot targetResidence = (TownPlot) town.getPlots().stream()
                                                    .filter(p -> p instanceof TownPlot)
                                                    .map(p -> (TownPlot) p)
                                                    .filter(p -> {
                                                        residencePlotHolder.set(p.area);
                                                        BlockPos pos = player.m_20183_();
                                                        return pos.m_123341_() >= residencePlotHolder.get().f_82288_ &&
                                                                pos.m_123341_() <= residencePlotHolder.get().f_82291_ &&
                                                                pos.m_123343_() >= residencePlotHolder.get().f_82290_ &&
                                                                pos.m_123343_() <= residencePlotHolder.get().f_82293_;
                                                    })
                                                    .findFirst()
                                                    .orElse(null);

                                            if (targetResidence == null) {
                                                player.m_213846_(Component.m_237113_("Not inside a residence."));
                                                return 0;
                                            }

                                            // Occupancy is decided by equality with this exact
                                            // BlockPos, so only a companion whose home is the same
                                            // plotCenter value counts as living here.
                                            BlockPos house = ArchitectJob.plotCenter(targetResidence.area);

                                            // m_8791_ resolves only entities the level currently
                                            // holds, so residents in unloaded chunks are skipped
                                            // and cannot block the move-in.
                                            for (UUID uuid : town.getResidents()) {
                                                Entity e = level.m_8791_(uuid);
                                                if (e instanceof CompanionPlayer companion) {
                                                    if (house.equals(companion.getHomePos())) {
                                                        player.m_213846_(Component.m_237113_("Residence already occupied by " + companion.m_7755_().getString()));
                                                        return 0;
                                                    }
                                                }
                                            }

                                            CompanionPlayer candidate = null;

                                            // The first loaded resident with a null home position
                                            // is chosen; which one that is depends on the order
                                            // getResidents returns.
                                            for (UUID uuid : town.getResidents()) {
                                                Entity entity = level.m_8791_(uuid);
                                                if (entity instanceof CompanionPlayer companion && companion.getHomePos() == null) {
                                                    candidate = companion;
                                                    break;
                                                }
                                            }

                                            if (candidate == null) {
                                                player.m_213846_(Component.m_237113_("No homeless companion found."));
                                                return 0;
                                            }

                                            // The home position and home plot are set together
                                            // from the same plot, so the companion's home point
                                            // and home area always agree after this command.
                                            candidate.setHomePos(house);
                                            candidate.setHomePlot(residencePlotHolder.get());

                                            player.m_213846_(Component.m_237113_(candidate.m_7755_().getString() + " moved into residence."));
                                            return 1;
                                        })
                                )
                                .then(Commands.m_82127_("following")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            ServerLevel level = player.m_284548_();
                                            TownData townData = TownData.get(level);
                                            Town town = townData.getTownAt(player.m_20183_());

                                            if (town == null) {
                                                player.m_213846_(Component.m_237113_("Not inside a town."));
                                                return 0;
                                            }

                                            // Same holder technique as the any variant; the holder
                                            // ends with the matched plot's area because findFirst
                                            // stops there.
                                            AtomicReference<AABB> residencePlotHolder = new AtomicReference<>();

                                            TownPlot targetResidence = (TownPlot) town.getPlots().stream()
                                                    .filter(p -> p instanceof TownPlot)
                                                    .map(p -> (TownPlot) p)
                                                    .filter(p -> {
                                                        residencePlotHolder.set(p.area);
                                                        BlockPos pos = player.m_20183_();
                                                        return pos.m_123341_() >= residencePlotHolder.get().f_82288_ &&
                                                                pos.m_123341_() <= residencePlotHolder.get().f_82291_ &&
                                                                pos.m_123343_() >= residencePlotHolder.get().f_82290_ &&
                                                                pos.m_123343_() <= residencePlotHolder.get().f_82293_;
                                                    })
                                                    .findFirst()
                                                    .orElse(null);

                                            if (targetResidence == null) {
                                                player.m_213846_(Component.m_237113_("Not inside a residence."));
                                                return 0;
                                            }

                                            // The occupancy check is identical to the any variant:
                                            // it compares against plotCenter of the matched area
                                            // and sees only loaded residents.
                                            BlockPos house = ArchitectJob.plotCenter(targetResidence.area);

                                            for (UUID uuid : town.getResidents()) {
                                                Entity e = level.m_8791_(uuid);
                                                if (e instanceof CompanionPlayer companion) {
                                                    if (house.equals(companion.getHomePos())) {
                                                        player.m_213846_(Component.m_237113_("Residence already occupied by " + companion.m_7755_().getString()));
                                                        return 0;
                                                    }
                                                }
                                            }

                                            // Searches the player's bounding box grown by 32 on
                                            // every side, a cube rather than a sphere. It keeps
                                            // companions for which isFollowing is true, whoever
                                            // owns them, and takes the one with the smallest
                                            // m_20270_ value to the player. The cast is on the
                                            // Optional's result, which is already a
                                            // CompanionPlayer or null.
                                            CompanionPlayer candidate = (CompanionPlayer) level.m_45976_(CompanionPlayer.class,
                                                            player.m_20191_().m_82400_(32))
                                                    .stream()
                                                    .filter(CompanionPlayer::isFollowing)
                                                    .min(Comparator.comparingDouble(c -> c.m_20270_(player)))
                                                    .orElse(null);

                                            if (candidate == null) {
                                                player.m_213846_(Component.m_237113_("No following companion found."));
                                                return 0;
                                            }

                                            // The candidate may come from outside the town, so it
                                            // is added as a resident first. After that, later
                                            // occupancy checks over getResidents will see it.
                                            town.addResident(candidate.m_20148_());
                                            candidate.setHomePos(house);
                                            candidate.setHomePlot(residencePlotHolder.get());

                                            player.m_213846_(Component.m_237113_(candidate.m_7755_().getString() + " moved into residence."));
                                            return 1;
                                        })
                                )
                        )
        );

        event.getDispatcher().register(
                Commands.m_82127_("ccm")
                        .then(
                                Commands.m_82127_("gate")
                                        .then(Commands.m_82127_("removehere")
                                                .requires(src -> src.m_6761_(2))
                                                .executes(CCM_main::removeNearbyGates)
                                        )
                        )
                        .then(
                                Commands.m_82127_("companion")
                                        .then(Commands.m_82127_("getSkills").executes(ctx -> {
                                            // m_81375_ is wrapped here so that a console or
                                            // command block gets a clear error message instead of
                                            // an exception.
                                            CommandSourceStack source = ctx.getSource();
                                            ServerPlayer player;
                                            try {
                                                player = source.m_81375_();
                                            } catch (Exception e) {
                                                source.m_81352_(Component.m_237113_("This command must be run by a player."));
                                                return 0;
                                            }
                                            // Everything depends on the PLAYER_DATA_CAP
                                            // capability. If the player lacks it, ifPresent does
                                            // nothing and the command still returns 1 with no
                                            // output.
                                            player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
                                                IPlayerData data = (IPlayerData) cap;
                                                List<UUID> selected = data.getSelectedCompanions();
                                                if (selected.isEmpty()) {
                                                    source.m_81352_(Component.m_237113_("No companions currently selected."));
                                                    return;
                                                }
                                                for (UUID uuid : selected) {
                                                    // Each selected UUID is looked up only in the
                                                    // player's current level, so companions in another
                                                    // dimension are reported as not loaded.
                                                    Entity e = ((ServerLevel) player.m_9236_()).m_8791_(uuid);
                                                    if (!(e instanceof CompanionPlayer companion)) {
                                                        source.m_288197_(() -> Component.m_237113_("Selected UUID " + uuid + " is not a loaded companion."), false);
                                                        continue;
                                                    }
                                                    source.m_288197_(() -> Component.m_237113_("--- Skills for " + companion.m_7755_().getString() + " ---"), false);
                                                    // One line per registry entry, read through that
                                                    // entry's getter. The order follows the map from
                                                    // CompanionSkillRegistry.all().
                                                    for (var entry : CompanionSkillRegistry.all().entrySet()) {
                                                        // The value is read into v now because m_288197_
                                                        // takes a supplier; v holds what the skill was at
                                                        // this point in the loop.
                                                        int v = entry.getValue().getter().applyAsInt(companion);
                                                        source.m_288197_(() -> Component.m_237113_(entry.getKey() + ": " + v), false);
                                                    }
                                                }
                                            });
                                            return 1;
                                        }))
                                        .then(Commands.m_82127_("addSkill")
                                                .requires(src -> src.m_6761_(2))
                                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                                                .executes(ctx -> {
                                                                    CommandSourceStack source = ctx.getSource();
                                                                    String type = StringArgumentType.getString(ctx, "type");
                                                                    // amount accepts any int, including negatives, so
                                                                    // the command lowers a skill as well as raising it.
                                                                    // For example, current 5 with amount -8 hands -3 to
                                                                    // the setter.
                                                                    int add = IntegerArgumentType.getInteger(ctx, "amount");
                                                                    ServerPlayer player;
                                                                    try {
                                                                        player = source.m_81375_();
                                                                    } catch (Exception e) {
                                                                        source.m_81352_(Component.m_237113_("This command must be run by a player."));
                                                                        return 0;
                                                                    }
                                                                    // The skill name is checked before the capability is
                                                                    // touched, so an unknown name fails at once and the
                                                                    // error lists every key in the registry.
                                                                    var accessor = CompanionSkillRegistry.get(type);
                                                                    if (accessor == null) {
                                                                        source.m_81352_(Component.m_237113_("Unknown skill type: " + type + " | valid: "
                                                                                + String.join(", ", CompanionSkillRegistry.all().keySet())));
                                                                        return 0;
                                                                    }
                                                                    player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
                                                                        IPlayerData data = (IPlayerData) cap;
                                                                        // An empty selection is an error reply, but the
                                                                        // outer command still returns 1 because the lambda
                                                                        // cannot change the return value.
                                                                        List<UUID> selected = data.getSelectedCompanions();
                                                                        if (selected.isEmpty()) {
                                                                            source.m_81352_(Component.m_237113_("No companions currently selected."));
                                                                            return;
                                                                        }
                                                                        for (UUID uuid : selected) {
                                                                            Entity e = ((ServerLevel) player.m_9236_()).m_8791_(uuid);
                                                                            if (!(e instanceof CompanionPlayer companion)) {
                                                                                source.m_288197_(() -> Component.m_237113_("Selected UUID " + uuid + " is not a loaded companion."), false);
                                                                                continue;
                                                                            }
                                                                            // Read, add and write happen separately for each
                                                                            // selected companion, so each one gets the amount
                                                                            // added to its own current value.
                                                                            int cur = accessor.getter().applyAsInt(companion);
                                                                            int next = cur + add;
                                                                            accessor.setter().accept(companion, next);
                                                                            // Unlike the read-only replies, this one passes true
                                                                            // as the second argument of m_288197_; cur and next
                                                                            // are captured for the message before the loop moves
                                                                            // on.
                                                                            source.m_288197_(() -> Component.m_237113_(type + " skill for " + companion.m_7755_().getString()
                                                                                    + " changed " + cur + " -> " + next), true);
                                                                        }
                                                                    });
                                                                    return 1;
                                                                }))
                                                )
                                        )
                        )
        );

        // printJobs is a child of printGoalsTotal, so it is reached as ccm printGoalsTotal
        // printJobs. None of these three debug literals has a requires check.
        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(
                                Commands.m_82127_("printGoalsTotal")
                                        .executes(CCM_main::printAllGoals)
                                        .then(
                                                Commands.m_82127_("printJobs")
                                                        .executes(CCM_main::printJobs)
                                        )
                        )
                        .then(
                                Commands.m_82127_("printGoals")
                                        .executes(CCM_main::printSpecificGoals)
                        )
        );

        // The town literal is built up in one call. here is attached twice, once near the top and
        // once near the end; Brigadier merges the two into one node running townHere. Under plots,
        // Brigadier tries literal children before arguments, so a word equal to uuid or clear
        // takes those branches rather than the town name argument.
        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(
                                Commands.m_82127_("town")
                                        .then(
                                                Commands.m_82127_("here")
                                                        .executes(CCM_main::townHere)
                                        )
                                        .then(
                                                Commands.m_82127_("uuid")
                                                        .executes(CCM_main::townUUID)
                                        )
                                        .then(
                                                Commands.m_82127_("getLord")
                                                        .executes(CCM_main::getLord)
                                        )
                                        .then(
                                                Commands.m_82127_("remove")
                                                        .requires(src -> src.m_6761_(2))
                                                        .then(
                                                                Commands.m_82129_("name", StringArgumentType.string())
                                                                        .executes(CCM_main::removeTown)
                                                        )
                                        )
                                        .then(
                                                Commands.m_82127_("setLord")
                                                        .requires(src -> src.m_6761_(2))
                                                        .then(
                                                                Commands.m_82129_("name", StringArgumentType.string())
                                                                        .executes(CCM_main::setLord)
                                                        )
                                        )
                                        .then(
                                                Commands.m_82127_("plots")
                                                        .executes(CCM_main::listPlotsHere)
                                                        .then(
                                                                Commands.m_82129_("town", StringArgumentType.string())
                                                                        .executes(CCM_main::listPlotsByName)
                                                        )
                                                        .then(
                                                                Commands.m_82127_("uuid")
                                                                        .then(
                                                                                Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                                                                        .executes(CCM_main::listPlotsByUUID)
                                                                        )
                                                        )
                                                        .then(
                                                                Commands.m_82127_("clear")
                                                                        .requires(src -> src.m_6761_(2))
                                                                        .then(
                                                                                Commands.m_82129_("town", StringArgumentType.string())
                                                                                        .executes(CCM_main::clearPlots)
                                                                        )
                                                        )
                                        )
                                        .then(
                                                Commands.m_82127_("plot")
                                                        .then(
                                                                Commands.m_82127_("uuid")
                                                                        .executes(CCM_main::plotUUID)
                                                        )
                                                        .then(
                                                                Commands.m_82127_("type")
                                                                        .executes(CCM_main::plotType)
                                                        )
                                                        .then(
                                                                Commands.m_82127_("info")
                                                                        .executes(CCM_main::plotInfo)
                                                        )
                                                        .then(
                                                                Commands.m_82127_("remove")
                                                                        .then(
                                                                                Commands.m_82127_("here")
                                                                                        .executes(CCM_main::removePlotHere)
                                                                        )
                                                                        .then(
                                                                                Commands.m_82127_("pos")
                                                                                        .then(
                                                                                                Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                                                                        .executes(CCM_main::removePlotPos)
                                                                                        )
                                                                        )
                                                                        .then(
                                                                                Commands.m_82127_("uuid")
                                                                                        .then(
                                                                                                Commands.m_82129_("uuid", UuidArgument.m_113850_())
                                                                                                        .executes(CCM_main::removePlotUUID)
                                                                                        )
                                                                        )
                                                        )
                                        )
                                        .then(Commands.m_82127_("here").executes(CCM_main::townHere))
                                        .then(Commands.m_82127_("road")
                                                .then(Commands.m_82127_("removethis").executes(CCM_main::removeThisRoad))
                                                .then(Commands.m_82127_("clear").executes(CCM_main::removeAllRoads))
                                        )
                        )
        );

        // requires sits on the wallgroup literal itself, so both remove and list need permission
        // level 2.
        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(
                                Commands.m_82127_("wallgroup")
                                        .requires(src -> src.m_6761_(2))
                                        .then(
                                                Commands.m_82127_("remove")
                                                        .then(
                                                                Commands.m_82129_("letter", StringArgumentType.word())
                                                                        .executes(ctx -> {
                                                                            CommandSourceStack src = ctx.getSource();
                                                                            // word() admits only digits, ASCII letters and the
                                                                            // characters _ - . +, so after the isLetter check
                                                                            // the character is an ASCII letter; for example b
                                                                            // becomes B, and 7 is refused.
                                                                            String raw = StringArgumentType.getString(ctx, "letter").trim();

                                                                            if (raw.length() != 1 ||
                                                                                    !Character.isLetter(raw.charAt(0))) {
                                                                                src.m_81352_(Component.m_237113_("Provide a single letter A-Z."));
                                                                                return 0;
                                                                            }

                                                                            // Upper-casing makes a and A name the same group,
                                                                            // which matches the Character keys of getWallGroups
                                                                            // as used by the list command.
                                                                            char letter = Character.toUpperCase(raw.charAt(0));
                                                                            ServerLevel level = src.m_81372_();
                                                                            ServerPlayer player = src.m_81375_();

                                                                            // The town is the one at the player's block
                                                                            // position; the level comes from the source and the
                                                                            // position from the player.
                                                                            Town town = TownData.get(level)
                                                                                    .getTownAt(player.m_20183_());

                                                                            if (town == null) {
                                                                                src.m_81352_(Component.m_237113_("You are not inside a town."));
                                                                                return 0;
                                                                            }

                                                                            boolean removed = town.removeWallGroup(letter);
                                                                            // m_77762_ is called whether or not a group was
                                                                            // removed.
                                                                            TownData.get(level).m_77762_();

                                                                            if (removed) {
                                                                                // show group name in nice color
                                                                                String name = letter + "";
                                                                                // §a, §b and §f are chat formatting codes that
                                                                                // colour the text after them. Passing true as the
                                                                                // second argument makes this reply differ from the
                                                                                // list output.
                                                                                src.m_288197_(() -> Component.m_237113_(
                                                                                        "§aRemoved wall group §b" + name + " §afrom §f" +
                                                                                                town.getName() + "§a."
                                                                                ), true);
                                                                            } else {
                                                                                src.m_81352_(Component.m_237113_(
                                                                                        "Group " + letter + " not found in " +
                                                                                                town.getName() + "."
                                                                                ));
                                                                                return 0;
                                                                            }

                                                                            return 1;
                                                                        })
                                                        )
                                        )
                                        .then(
                                                Commands.m_82127_("list")
                                                        .executes(ctx -> {
                                                            CommandSourceStack src = ctx.getSource();
                                                            ServerPlayer player = src.m_81375_();
                                                            Town town = TownData.get(src.m_81372_())
                                                                    .getTownAt(player.m_20183_());

                                                            if (town == null) {
                                                                src.m_81352_(Component.m_237113_("You are not inside a town."));
                                                                return 0;
                                                            }

                                                            // The map is keyed by group letter. Each entry
                                                            // prints its letter and the size of getEntries(),
                                                            // and the order follows the map's own iteration
                                                            // order.
                                                            Map<Character, WallGroup> groups = town.getWallGroups();
                                                            if (groups.isEmpty()) {
                                                                // An empty map still counts as success (1), since
                                                                // listing nothing is not an error.
                                                                src.m_288197_(() -> Component.m_237113_("§7No wall groups defined."), false);
                                                                return 1;
                                                            }

                                                            groups.forEach((name, g) ->
                                                                    src.m_288197_(() -> Component.m_237113_(
                                                                            "§b" + name + " §7— §f" +
                                                                                    g.getEntries().size() + " positions"
                                                                    ), false)
                                                            );
                                                            return 1;
                                                        })
                                        )
                        )
        );

        // Each calendar subcommand hands its argument to TfcCalendarBridge and gets back a
        // boolean, which reportResult turns into the reply and the 1 or 0 result. Only getSeason
        // is open to everyone; the three changing commands need level 2.
        event.getDispatcher().register(
            Commands.m_82127_("ccm")
                .then(Commands.m_82127_("tfc")
                    .then(Commands.m_82127_("season")

                        // ==============================
                        // 1) ADD MONTHS
                        // ==============================
                        .then(Commands.m_82127_("addMonths")
                            .requires(src -> src.m_6761_(2))
                            .then(Commands.m_82129_("num", IntegerArgumentType.integer())
                                .executes(ctx -> {

                                    // num is an unbounded int and is passed on unchanged, so zero
                                    // and negative month counts also reach the bridge.
                                    int num = IntegerArgumentType.getInteger(ctx, "num");

                                    ServerLevel level = ctx.getSource().m_81372_();

                                    // The level comes from the source, so the change applies to
                                    // the calendar reached through the source's level.
                                    boolean ok = TfcCalendarBridge.addMonths(level, num);

                                    return reportResult(ctx.getSource(), ok, "addMonths " + num);
                                })
                            )
                        )

                        // ==============================
                        // 1b) ADD WEEKS
                        // ==============================
                        .then(Commands.m_82127_("addWeeks")
                            .requires(src -> src.m_6761_(2))
                            .then(Commands.m_82129_("num", IntegerArgumentType.integer())
                                .executes(ctx -> {

                                    // Same flow as addMonths, with weeks as the unit; the reply
                                    // text shows the exact argument given.
                                    int weeks = IntegerArgumentType.getInteger(ctx, "num");

                                    ServerLevel level = ctx.getSource().m_81372_();

                                    boolean ok = TfcCalendarBridge.addWeeks(level, weeks);

                                    return reportResult(ctx.getSource(), ok, "addWeeks " + weeks);
                                })
                            )
                        )

                        // ==============================
                        // 2) SET SEASON
                        // ==============================
                        .then(Commands.m_82127_("set")
                            .requires(src -> src.m_6761_(2))
                            .then(Commands.m_82129_("value", StringArgumentType.word())
                                .executes(ctx -> {

                                    String valueStr = StringArgumentType.getString(ctx, "value");

                                    ServerLevel level = ctx.getSource().m_81372_();

                                    // The raw word goes straight to setSeason. Whether it is a
                                    // valid season is decided there, and a rejection shows only as
                                    // a false result.
                                    boolean ok = TfcCalendarBridge.setSeason(level, valueStr);

                                    return reportResult(ctx.getSource(), ok, "set " + valueStr);
                                })
                            )
                        )

                        // ==============================
                        // 3) GET CURRENT
                        // ==============================
                        .then(Commands.m_82127_("getSeason")
                            .executes(ctx -> {

                                CommandSourceStack source = ctx.getSource();

                                Level level = source.m_81372_();

                                // A null SeasonInfo is the only failure signal from the bridge;
                                // this read-only command does not go through reportResult.
                                TfcCalendarBridge.SeasonInfo info = TfcCalendarBridge.getCurrentSeason(level);

                                if (info == null) {
                                    source.m_81352_(Component.m_237113_(
                                        "Could not read TFC calendar — is TerraFirmaCraft installed?"
                                    ));
                                    return 0;
                                }

                                // Two separate replies: first the season with its month name, then
                                // the numeric month index.
                                source.m_288197_(() ->
                                    Component.m_237113_(
                                        "Season: " + info.season() +
                                        " (" + info.monthName() + ")"
                                    ), false
                                );

                                source.m_288197_(() ->
                                    Component.m_237113_("Month index: " + info.monthIndex()), false
                                );

                                return 1;
                            })
                        )
                    )
                )
        );

        // The merchant is created at the source's position, so this works from any source with
        // level 2 permission, not only from players.
        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(
                            Commands.m_82127_("summonmerchant")
                                .requires(src -> src.m_6761_(2))
                                .executes(ctx -> summon(ctx.getSource())))
        );

        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(Commands.m_82127_("music_info")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    ServerLevel level = player.m_284548_();

                                    // Searches the player's box grown by 128 blocks and picks the
                                    // companion with the smallest m_20280_ value to the player,
                                    // whatever its owner or job.
                                    CompanionPlayer nearest = level.m_45976_(
                                                    CompanionPlayer.class,
                                                    player.m_20191_().m_82400_(128)
                                            )
                                            .stream()
                                            .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                                            .orElse(null);

                                    if (nearest == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("No CompanionPlayer nearby."));
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Nearest Companion: "+ nearest.m_7755_().getString()), false);

                                    // Only that single nearest companion is checked. If it is not
                                    // a Bard, the command fails even when a Bard stands a little
                                    // further away.
                                    CompanionJob job = nearest.getJob();

                                    if (job instanceof Bard bard) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("----- Bard Music Info -----"), false);
                                        // Name, author-and-source and attribution all come from
                                        // the same MUSIC_LIBRARY entry for the current song key,
                                        // joined with newlines into one message.
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Current Track: " + bard.getCurrentSongKey() + "\n" +
                                                "Name: " + MusicLibrary.MUSIC_LIBRARY.get(bard.getCurrentSongKey()).getSongName() + "\n" +
                                                "Info: " + MusicLibrary.MUSIC_LIBRARY.get(bard.getCurrentSongKey()).getAuthorAndSource() + "\n" +
                                                "Attribution: " + MusicLibrary.MUSIC_LIBRARY.get(bard.getCurrentSongKey()).getAttribution()), false);
                                        return 1;
                                    }

                                    ctx.getSource().m_81352_(Component.m_237113_("Nearest companion is not a Bard."));
                                    return 0;
                                })
                        )
        );

        dispatcher.register(
                Commands.m_82127_("ccm")
                        .then(Commands.m_82127_("painting_info")
                                .executes(ctx -> {

                                    ServerPlayer player = ctx.getSource().m_81375_();

                                    ItemStack item = player.m_21205_();

                                    // The held stack is narrowed twice: its item must be a
                                    // BlockItem, and that item's block must be a
                                    // MuseumPaintingBlock.
                                    if (!(item.m_41720_() instanceof BlockItem blockItem)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Hold a painting block."));
                                        return 0;
                                    }

                                    Block block = blockItem.m_40614_();

                                    if (!(block instanceof MuseumPaintingBlock painting)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Held block is not a museum painting."));
                                        return 0;
                                    }

                                    ctx.getSource().m_288197_(() -> Component.m_237113_("----- Painting Info -----"), false);

                                    // Title and TMS ID come from the block, not from the stack, so
                                    // every stack of the same painting block reports the same
                                    // values.
                                    ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(
                                        "Title: " + painting.getTitle().getString() + "\n" +
                                                "TMS ID: " + painting.getTMSID()
                                    ),
                                    false);

                                    return 1;
                                })
                        )
        );
    }

    /**
     * Works from the command source's position rather than from a player, so it needs no player
     * source. The result is the number of gates removed: for example, 3 gates found gives result
     * 3, and none gives 0 after the error reply.
     */
    private static int removeNearbyGates(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // The source's Vec3 position is turned into the BlockPos origin passed to removeGatesNear
        // together with the 20.0 radius that both replies quote.
        BlockPos origin = BlockPos.m_274446_(pos);

        GateSavedData data = GateSavedData.get(level);
        int removed = data.removeGatesNear(origin, 20.0, level);

        if (removed == 0) {
            source.m_81352_(Component.m_237113_("No gates found within 20 blocks."));
        } else {
            source.m_288197_(
                    () -> Component.m_237113_("§aRemoved " + removed + " gate(s) within 20 blocks."),
                    true
            );
        }
        return removed;
    }

    /**
     * Removes the one road at the player's block position. Replies go through the player's m_5661_
     * with true rather than through the command source, unlike the plot commands.
     */
    private static int removeThisRoad(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        ServerPlayer player = ctx.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        TownData data = TownData.get(level);

        // The town is looked up with m_20097_ of the player, while the road lookup below uses
        // m_20183_.
        Town town = data.getTownAt(player.m_20097_());
        if (town == null) {
            player.m_5661_(Component.m_237113_("No town here"), true);
            return 0;
        }

        BlockPos here = player.m_20183_();
        Road r = town.getRoadAt(here);

        if (r == null) {
            player.m_5661_(Component.m_237113_("No road found here"), true);
            return 0;
        }

        // The road is removed by its uuid, then m_77762_ is called on the TownData as after the
        // other TownData edits in this class.
        town.removeRoad(r.uuid);
        data.m_77762_();

        player.m_5661_(Component.m_237113_("Road removed"), true);
        return 1;
    }

    private static int removeAllRoads(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        ServerPlayer player = ctx.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        TownData data = TownData.get(level);

        Town town = data.getTownAt(player.m_20097_());
        if (town == null) {
            player.m_5661_(Component.m_237113_("No town here"), true);
            return 0;
        }

        // The count is read before clearing so the reply can say how many roads went. An empty
        // list returns 0 without calling m_77762_.
        int count = town.getRoads().size();
        if (count == 0) {
            player.m_5661_(Component.m_237113_("No roads to remove"), true);
            return 0;
        }

        town.getRoads().clear();
        data.m_77762_();

        player.m_5661_(Component.m_237113_("Removed " + count + " roads"), true);
        return 1;
    }

    /**
     * Three checks in order: a town at the player's block, the player's UUID equal to the town
     * lord, then a plot at that block. Only after all three pass is the plot removed by its uuid.
     */
    private static int removePlotHere(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        ServerPlayer player = ctx.getSource().m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = player.m_20183_();

        TownData data = TownData.get(level);
        Town town = data.getTownAt(pos);
        if (town == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cYou are not inside a town."));
            return 0;
        }

        // Ownership, not permission level, gates plot removal; the plot remove literal has no
        // requires.
        if (!town.getLord().equals(player.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("§cOnly the town owner can remove plots."));
            return 0;
        }

        TownPlot plot = town.getPlotAt(pos);
        if (plot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNo plot found here."));
            return 0;
        }

        town.removePlot(plot.uuid);
        data.m_77762_();
        ctx.getSource().m_288197_(() ->
                Component.m_237113_("§aPlot removed."), true);
        return 1;
    }

    /**
     * Same checks as removePlotHere, but the town and plot come from the block position argument,
     * while the lord check still uses the calling player.
     */
    private static int removePlotPos(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        ServerPlayer player = ctx.getSource().m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");

        TownData data = TownData.get(level);
        Town town = data.getTownAt(pos);
        if (town == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNo town found at that position."));
            return 0;
        }

        if (!town.getLord().equals(player.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("§cOnly the town owner can remove plots."));
            return 0;
        }

        TownPlot plot = town.getPlotAt(pos);
        if (plot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNo plot found there."));
            return 0;
        }

        town.removePlot(plot.uuid);
        data.m_77762_();
        ctx.getSource().m_288197_(() ->
                Component.m_237113_("§aPlot removed."), true);
        return 1;
    }

    /**
     * Finds the plot by uuid across every town, so the caller need not stand in the town. The lord
     * check then applies to the town that holds the plot.
     */
    private static int removePlotUUID(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        ServerPlayer player = ctx.getSource().m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        UUID plotUUID = UuidArgument.m_113853_(ctx, "uuid");

        TownData data = TownData.get(level);
        // Only the first town whose plot list contains the uuid is taken. If two towns held the
        // same plot uuid, only that first town would be checked and edited.
        Town town = data.getAllTowns().stream().filter(t -> t.getPlots().stream().anyMatch(p -> p.uuid.equals(plotUUID))).findFirst().orElse(null);
        if (town == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cPlot not found."));
            return 0;
        }

        if (!town.getLord().equals(player.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("§cOnly the town owner can remove plots."));
            return 0;
        }

        town.removePlot(plotUUID);
        data.m_77762_();
        ctx.getSource().m_288197_(() ->
                Component.m_237113_("§aPlot removed."), true);
        return 1;
    }

    /**
     * Shared by the three plots listing commands. It always returns 1, even for a town with no
     * plots, so an empty listing is never a failure.
     */
    private static int sendPlotList(CommandSourceStack src, Town town) {

        List<TownPlot> plots = town.getPlots();

        if (plots.isEmpty()) {
            src.m_288197_(() ->
                    Component.m_237113_("§eTown '" + town.getName() + "' has no plots."), false);
            return 1;
        }

        src.m_288197_(() ->
                Component.m_237113_("§aPlots for town '" + town.getName() + "':"), false);

        // Numbering starts at 1 and only labels lines in this reply; it is not an id stored
        // anywhere.
        int i = 1;
        for (TownPlot p : plots) {
            AABB area = p.area;
            // %.0f rounds each corner to a whole number, so an area from 10.0, 5.0 to 20.9, 15.0
            // prints as (10 5 → 21 15). The low X and low Z come before the arrow and the high
            // pair after it, the same field pairs the populatehouse bounds check uses.
            String line = String.format(
                    "  §6#%d§r UUID:%s  XZ:(%.0f %.0f → %.0f %.0f)",
                    i++,
                    p.uuid,
                    area.f_82288_,
                    area.f_82290_,
                    area.f_82291_,
                    area.f_82293_
            );
            // line is a finished String captured by the supplier, so each reply keeps its own
            // text.
            src.m_288197_(() -> Component.m_237113_(line), false);
        }

        return 1;
    }
    /**
     * Nothing is sent back to the caller; the output is whatever MobTickManager.printAllGoals
     * produces.
     */
    private static int printAllGoals(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MobTickManager.printAllGoals();
        return 1;
    }

    /**
     * Prints to standard output, not chat. It covers companions in the player's level that lie
     * within the player's box grown by 5000, whose getOwner equals the player, and whose UUID is
     * among the selected companions in the player's capability data.
     */
    private static int printSpecificGoals(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
            IPlayerData data = (IPlayerData) cap;
            List<UUID> selected = data.getSelectedCompanions();

            // The owner predicate filters during the entity query, so companions of other players
            // are never compared with the selection list.
            List<CompanionPlayer> companions = player.m_9236_().m_6443_(
                    CompanionPlayer.class,
                    player.m_20191_().m_82400_(5000),
                    c -> player.equals(c.getOwner())
            );

            for (CompanionPlayer c : companions) {
                boolean isSelected = selected.contains(c.m_20148_());
                if (isSelected) {
                    System.out.println("Goals for companion "+c.m_7755_().getString());
                    System.out.println(MobTickManager.getGoals(c));
                }
            }
        });
        return 1;
    }

    /**
     * Builds a cube 4000 blocks across around m_20097_ of the player and prints every
     * CompanionPlayer found in it with its job. For example, origin (100, 64, -50) gives corners
     * (-1900, -1936, -2050) and (2100, 2064, 1950).
     */
    private static int printJobs(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int radius = 2000;
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        BlockPos origin = player.m_20097_();

        AABB box = new AABB(
                origin.m_123341_() - radius, origin.m_123342_() - radius, origin.m_123343_() - radius,
                origin.m_123341_() + radius, origin.m_123342_() + radius, origin.m_123343_() + radius
        );

        List<CompanionPlayer> entities = player.m_9236_().m_45976_(CompanionPlayer.class, box);
        for (CompanionPlayer c: entities) {
            System.out.println("Companion by name: "+c.m_7755_().getString() + "has job: "+ c.getJob());
        }
        return 1;
    }

    /**
     * Replies with the town name plus a [Copy] part. Clicking it copies the name to the clipboard,
     * and hovering shows the text Copy town name.
     */
    private static int townHere(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        Town town = TownData.get(level).getTownAt(player.m_20183_());
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cYou are not inside a town."));
            return 0;
        }

        String name = town.getName();

        // m_7220_ attaches the styled [Copy] part after the plain text, so only that part carries
        // the click, hover and green colour.
        Component msg = Component.m_237113_("§aTown: " + name + " ")
                .m_7220_(Component.m_237113_("[Copy]").m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, name))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Copy town name")))
                        .m_131140_(ChatFormatting.GREEN)));

        // msg is built once, before the call; the supplier just returns it.
        src.m_288197_(() -> msg, false);
        return 1;
    }

    private static int townUUID(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        Town town = TownData.get(level).getTownAt(player.m_20183_());
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cYou are not inside a town."));
            return 0;
        }

        // Same shape as townHere but copies the town uuid, and the [Copy] part has no hover text.
        String uuid = town.uuid.toString();

        Component msg = Component.m_237113_("§aTown UUID: " + uuid + " ")
                .m_7220_(Component.m_237113_("[Copy]").m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, uuid))
                        .m_131140_(ChatFormatting.GREEN)));

        src.m_288197_(() -> msg, false);
        return 1;
    }

    /**
     * Looks the lord up only in the caller's level. When m_46003_ returns null, the UUID string
     * stands in as the name, so both copy actions then copy the UUID.
     */
    private static int getLord(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        Town town = TownData.get(level).getTownAt(player.m_20183_());
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cYou are not inside a town."));
            return 0;
        }

        String uuid = town.getLord().toString();
        Player lord = level.m_46003_(town.getLord());
        String lordName = lord != null ? lord.m_7755_().getString() : uuid;

        // The whole first line is clickable and copies lordName. The yellow second line copies the
        // same value, so it is an extra click target, not a different value.
        Component msg = Component.m_237113_("§aTown lord UUID: " + uuid + " | Lord name: " + lordName)
                .m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, lordName))
                        .m_131140_(ChatFormatting.GREEN));

        src.m_288197_(() -> msg, false);

        Component msg2 = Component.m_237113_("[Click to copy name]")
                .m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, lordName))
                        .m_131140_(ChatFormatting.YELLOW));

        src.m_288197_(() -> msg2, false);

        return 1;
    }

    /**
     * Removes by exact name through TownData and calls m_77762_ only when something was removed.
     * The name uses string(), so names with spaces must be quoted.
     */
    private static int removeTown(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        String name = StringArgumentType.getString(ctx, "name");

        TownData data = TownData.get(level);
        boolean removed = data.removeTownByName(name);

        if (!removed) {
            src.m_81352_(Component.m_237113_("§cTown '" + name + "' not found."));
            return 0;
        }
        data.m_77762_();

        src.m_288197_(() ->
                Component.m_237113_("§aTown '" + name + "' removed."), true);

        return 1;
    }

    /**
     * The town is the one the caller stands in, not one named on the command. The new lord must be
     * a player that the server's player list finds by name through m_11255_.
     */
    private static int setLord(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        String name = StringArgumentType.getString(ctx, "name");

        TownData townData = TownData.get(level);

        Town town = townData.getTownAt(player.m_20183_());

        if (town == null) {
            src.m_81352_(Component.m_237113_("§cYou are not inside a town."));
            return 0;
        }

        ServerPlayer target = src.m_81377_().m_6846_().m_11255_(name);
        if (target == null) {
            src.m_81352_(Component.m_237113_("§cPlayer '" + name + "' not found."));
            return 0;
        }

        // The lord is stored as the target's UUID, so it stays the same if that player later
        // changes name.
        town.setLord(target.m_20148_());

        src.m_288197_(() ->
                Component.m_237113_("§aLord set to (name|uuid): " + target.m_7755_().getString() + "|" + town.getLord() + " for town '" + town.name), true);

        return 1;
    }

    private static int listPlotsHere(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        Town town = TownData.get(level).getTownAt(player.m_20183_());
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cYou are not inside a town."));
            return 0;
        }

        // Picks the town at the player's block; the plots name and plots uuid variants below pick
        // it by argument instead.
        return sendPlotList(src, town);
    }

    private static int listPlotsByName(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        String name = StringArgumentType.getString(ctx, "town");
        // getTown looks the town up by the quoted or single-word name argument.
        Town town = TownData.get(level).getTown(name);

        if (town == null) {
            src.m_81352_(Component.m_237113_("§cTown '" + name + "' not found."));
            return 0;
        }

        return sendPlotList(src, town);
    }

    private static int listPlotsByUUID(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        UUID townUUID = UuidArgument.m_113853_(ctx, "uuid");
        // UuidArgument requires a full UUID in standard form, so a shortened or wrong UUID is
        // rejected by Brigadier before this method runs.
        Town town = TownData.get(level).getTownByUUID(townUUID);

        if (town == null) {
            src.m_81352_(Component.m_237113_("§cTown not found."));
            return 0;
        }

        return sendPlotList(src, town);
    }

    /**
     * Reports the uuid of the plot at the player's block, with a [Copy] part, so it can be pasted
     * into plot remove uuid.
     */
    private static int plotUUID(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = player.m_20183_();

        Town town = TownData.get(level).getTownAt(pos);
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cNo town found."));
            return 0;
        }

        TownPlot plot = town.getPlotAt(pos);
        if (plot == null) {
            src.m_81352_(Component.m_237113_("§cNo plot here."));
            return 0;
        }

        String uuid = plot.uuid.toString();

        Component msg = Component.m_237113_("§aPlot UUID: " + uuid + " ")
                .m_7220_(Component.m_237113_("[Copy]").m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, uuid))
                        .m_131140_(ChatFormatting.GREEN)));

        src.m_288197_(() -> msg, false);
        return 1;
    }

    /**
     * Prints only the type field of the plot at the player's block.
     */
    private static int plotType(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = player.m_20183_();

        Town town = TownData.get(level).getTownAt(pos);
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cNo town found."));
            return 0;
        }

        TownPlot plot = town.getPlotAt(pos);
        if (plot == null) {
            src.m_81352_(Component.m_237113_("§cNo plot here."));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("§aPlot type: " + plot.type), false);
        return 1;
    }

    /**
     * Every plot shows its type. ConstructionZonePlot instances add three more lines: the
     * mayStartBuild and mayStartFlatten results and the houseType field.
     */
    private static int plotInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = player.m_20183_();

        Town town = TownData.get(level).getTownAt(pos);
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cNo town found."));
            return 0;
        }

        TownPlot plot = town.getPlotAt(pos);
        if (plot == null) {
            src.m_81352_(Component.m_237113_("§cNo plot here."));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("§aPlot type: " + plot.type), false);

        if (plot instanceof ConstructionZonePlot cz) {
            src.m_288197_(() -> Component.m_237113_("§aPlot maystartbuild: " + cz.mayStartBuild()), false);
            src.m_288197_(() -> Component.m_237113_("§aPlot maystartflatten: " + cz.mayStartFlatten()), false);
            src.m_288197_(() -> Component.m_237113_("§aPlot build type: " + cz.houseType), false);
        }
        return 1;
    }

    /**
     * Empties the list returned by getPlots and calls m_77762_. Unlike the single-plot remove
     * commands, there is no lord check, only the level 2 requirement on the clear literal.
     */
    private static int clearPlots(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        ServerLevel level = (ServerLevel) player.m_9236_();

        String townName = StringArgumentType.getString(ctx, "town");

        TownData data = TownData.get(level);
        Town town = data.getTown(townName);
        if (town == null) {
            src.m_81352_(Component.m_237113_("§cTown not found."));
            return 0;
        }

        town.getPlots().clear();
        data.m_77762_();

        src.m_288197_(() ->
                Component.m_237113_("§aAll plots cleared from town '" + townName + "'."), true);

        return 1;
    }

    /**
     * Shared reply for the calendar-changing commands. action is the subcommand text with its
     * argument, so addMonths 3 succeeding prints TFC calendar updated: addMonths 3 and returns 1,
     * and a failure prints the error line and returns 0.
     */
    private static int reportResult(CommandSourceStack source, boolean ok, String action) {
        if (ok) {
            source.m_288197_(() ->
                    Component.m_237113_("TFC calendar updated: " + action),
                    true
            );
            return 1;
        } else {
            source.m_81352_(Component.m_237113_(
                    "Failed to update TFC calendar (" + action + ") — check server log."
            ));
            return 0;
        }
    }

    /**
     * AddReloadListenerEvent fires each time server data packs load, including on reload. Names
     * are loaded right away, during the event, while blueprints are handed to the reload process
     * through their listener.
     */
    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        NameLoader.load();
        event.addListener(StandardBlueprints.RELOAD_LISTENER);
    }

    /**
     * Picked up through the EventBusSubscriber annotation on the mod bus, and only on the client.
     * On client setup it puts two handler classes on the game bus; registering them as class
     * objects subscribes their static handlers.
     */
    @Mod.EventBusSubscriber(modid = CCM_main.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            MinecraftForge.EVENT_BUS.register(ClientForgeHandler.class);
            MinecraftForge.EVENT_BUS.register(LivingDamageEventHandler.class);
        }
    }

    /**
     * Lets a specific item give a villager a random name from NameLoader, using up one item unless
     * the player passes the m_7500_ check. Every check returns without cancelling, so any
     * interaction that fails them goes ahead as normal.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        Entity target = event.getTarget();
        InteractionHand hand = event.getHand();

        if (level.m_5776_()) return;

        ItemStack heldStack = player.m_21120_(hand);

        // Only stacks of Items.f_42656_ take part; any other held item ends handling here.
        if (!heldStack.m_150930_(Items.f_42656_)) return;

        // Stacks for which m_41788_ is true are left alone.
        if (heldStack.m_41788_()) return;

        // The name is drawn before the target type is checked, so a draw happens even when the
        // target turns out not to be a villager.
        String randomName = NameLoader.getRandomName();

        // Only villagers are handled, and only those for which m_8077_ is false. Other targets
        // fall through without cancelling.
        if (target instanceof Villager villager) {
            if (villager.m_8077_()) return;

            villager.m_6593_(Component.m_237113_(randomName));
            // m_20340_(true) is applied together with the new name, so both changes happen on the
            // same interaction.
            villager.m_20340_(true);

            consumeNameTag(player, heldStack);
            // Cancelling stops the normal interaction for this hand once the name has been applied
            // and the item used up.
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Shrinks the held stack by one, in place, unless m_7500_ is true for the player.
     */
    private static void consumeNameTag(Player player, ItemStack heldStack) {
        if (!player.m_7500_()) {
            heldStack.m_41774_(1);
        }
    }

    /**
     * Calls a method named transaction on the object TfcCalendarBridge returns, invoking it with
     * no arguments. It then prints every public method of the result, skipping those declared on
     * Object. Any Throwable, such as a missing method or a null calendar, is caught and printed,
     * so the method never throws.
     */
    public static void dumpTransactionApi(Level level) {
        try {
            Object calendar = TfcCalendarBridge.getCalendarInstance(level);

            // The method is looked up by name on the runtime class of the calendar object, so it
            // resolves against whatever class the bridge returns.
            Method transactionMethod = ObfuscationReflectionHelper.findMethod(
                    calendar.getClass(),
                    "transaction"
            );

            Object transaction = transactionMethod.invoke(calendar);

            System.out.println("=== CalendarTransaction class: " +
                    transaction.getClass().getName() + " ===");

            for (Method m : transaction.getClass().getMethods()) {
                // getMethods includes inherited public methods, so methods from Object are skipped
                // to keep the dump to the transaction's own API.
                if (m.getDeclaringClass() == Object.class) continue;
                System.out.println(m);
            }

        } catch (Throwable t) {
            System.out.println("Transaction dump failed: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Creates the merchant from the registered type and positions it at the source, then finds the
     * town containing that block. Only then does it set the town uuid and add the merchant to the
     * level. With no town, the merchant is never added and the command returns 0.
     */
    private static int summon(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();

        CraftyMerchantEntity merchant = (CraftyMerchantEntity) ((EntityType)EntityTypeRegistry.CRAFTY_MERCHANT.get()).m_20615_(level);
        // m_20615_ can yield null, and in that case the command returns 0 before any positioning.
        if (merchant == null) return 0;

        // The position comes from the source's Vec3. The source's f_82471_ is passed as one angle
        // and 0 as the other.
        merchant.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0f);

        TownData townData = TownData.get(level);
        // The town is found at the BlockPos made from the source's position, the same spot where
        // the merchant stands.
        Town town = townData.getTownAt(BlockPos.m_274446_(pos));

        if (town == null){
            source.m_81352_(Component.m_237113_("No town here so didn't increase resident count"));
            return 0;
        }


        // The merchant is tied to the town by uuid before it enters the level, so it already
        // carries its town when it appears.
        merchant.setTownId(town.uuid);

        level.m_7967_(merchant);

        source.m_288197_(() -> Component.m_237113_("Summoned Crafty Merchant for town name" + town.name), true);
        return 1;
    }
}
