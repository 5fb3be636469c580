package com.ixmevex.ccm.example;

import com.ixmevex.ccm.CCM_main;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The start. No Forge runs here, so this does Forge's part for a single-player game and no more: it constructs
 * the mod, registers its {@code @Mod.EventBusSubscriber} classes, fills the registries, posts the setup events,
 * starts the integrated server (its data: commands, recipes, reload listeners; its levels; ServerStartingEvent),
 * lets the player join, then reads lines from standard input until it ends, each one input that a player gives
 * in the game, delivered through the same hooks and in the same order as the game delivers it (the README lists
 * the forms). After each line, each inventory slot whose server stack changed since the client was last sent it
 * goes to the client's copy, as the game's slot sync sends it, and a screen that opened or closed is printed.
 * When the input ends, the player logs out and the server stops, as when the game is quit.
 *
 * <p>The client's level shows the server's world (a single-player game here has one copy of each entity): so
 * where the game runs the client's half of a click on an entity or a menu slot on the client's own copy, only
 * Forge's client-side event is posted here, and the server's half does the work.
 */
public final class Start {
    private static final String MOD_ID = CCM_main.MOD_ID;
    private static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel overworld = new ServerLevel(server, Level.f_46428_);
    final Minecraft minecraft = Minecraft.m_91087_();
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** The player, made when they join, after the mod is loaded (as Forge does it). */
    ServerPlayer player;
    private ClientLevel clientLevel;
    private Screen shownScreen;
    /** What the client was last sent of each of the player's inventory slots. */
    private ItemStack[] sent;
    /** Each entity that got on or off another (Forge's EntityMountEvent) since the last look, with the vehicle it had then. */
    private final Map<Entity, Entity> vehicles = new LinkedHashMap<>();

    /**
     * Blank lines are skipped and every other line is trimmed before it runs. End of input, not an
     * error, leads to quit().
     */
    public static void main(String[] args) throws Exception {
        Start start = new Start();
        start.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) start.run(line.trim());
        }
        start.quit();
    }

    /** Loads the mod as Forge does, starts the integrated server, and lets the player join it. */
    void load() throws Exception {
        IEventBus modBus = new EventBus();
        // The mod's constructor runs first, so its own mod-bus listeners exist before subscribers
        // are registered and the registries are filled.
        new CCM_main(new FMLJavaModLoadingContext(MOD_ID, modBus));
        registerSubscribers(modBus);
        // The registries are filled only after the constructor and the subscriber classes have had
        // a chance to add RegisterEvent listeners.
        RegisterEvent.postAll(modBus);
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> printEntity(e.getEntity(), "joined"));
        MinecraftForge.EVENT_BUS.addListener((EntityLeaveLevelEvent e) -> printEntity(e.getEntity(), "left"));
        // putIfAbsent keeps the vehicle from the first mount event since the last look, so
        // printMounts compares against the state before all of them.
        MinecraftForge.EVENT_BUS.addListener((EntityMountEvent e) -> vehicles.putIfAbsent(e.getEntity(), e.getEntity().m_20202_()));

        server.levels.put(Level.f_46428_, overworld);
        server.worldDirectory = Files.createTempDirectory("ccm-world").toFile();
        // Set before any event is posted, so listeners that look up the current server find this
        // one.
        ServerLifecycleHooks.currentServer = server;
        clientLevel = new ClientLevel(Level.f_46428_);
        minecraft.f_91073_ = clientLevel;
        minecraft.resourceManager = new MultiPackResourceManager("assets");

        // Mod-bus setup events, common ones first and client ones after, each posted once.
        post(modBus, new EntityAttributeCreationEvent());
        post(modBus, new FMLCommonSetupEvent());
        post(modBus, new RegisterKeyMappingsEvent(minecraft.f_91066_));
        post(modBus, new EntityRenderersEvent.RegisterLayerDefinitions());
        post(modBus, new EntityRenderersEvent.RegisterRenderers());
        post(modBus, new FMLClientSetupEvent());

        // the server's data: its commands, its recipes, the data reload listeners; then it is about to start (its
        // configs load), its levels load and it starts
        post(MinecraftForge.EVENT_BUS, new RegisterCommandsEvent(dispatcher));
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        post(MinecraftForge.EVENT_BUS, reload);
        ResourceManager data = new MultiPackResourceManager("data");
        // Recipes load after commands and reload listeners are registered. The same data resource
        // manager then feeds every reload listener.
        overworld.m_7465_().m_44024_(loadRecipes(data));
        for (SimplePreparableReloadListener<?> listener : reload.getListeners()) listener.reload(data);
        // About-to-start comes after the data is loaded and before the levels' Load events and
        // ServerStartingEvent.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        for (ServerLevel level : server.getAllLevels()) post(MinecraftForge.EVENT_BUS, new LevelEvent.Load(level));
        post(MinecraftForge.EVENT_BUS, new ServerStartingEvent());
        System.out.println("[start] Crafty Companions loaded; " + ForgeRegistries.ITEMS.getValues().size() + " items registered");
        join();
    }

    /** Registers each @Mod.EventBusSubscriber class of the mod on its bus, for the client side of a single-player game. */
    private void registerSubscribers(IEventBus modBus) throws Exception {
        // Where the mod's classes were loaded from: a directory when run from build output,
        // otherwise a jar.
        Path root = Path.of(CCM_main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                // Relativised and given '/' separators, so directory paths look like jar entry
                // names, for example com/x/Y.class.
                files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).forEach(names::add);
            }
        } else {
            try (var jar = new java.util.zip.ZipFile(root.toFile())) {
                jar.stream().map(java.util.zip.ZipEntry::getName).forEach(names::add);
            }
        }
        // Sorted, so subscribers register in the same order on every run and from a directory or a
        // jar.
        for (String name : names.stream().filter(n -> n.endsWith(".class")).sorted().toList()) {
            // Loaded with initialize false, so reading the annotation does not run static
            // initialisers of classes that are then skipped.
            Class<?> cls = Class.forName(name.replace('/', '.').replace(".class", ""), false, Start.class.getClassLoader());
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers that list Dist.CLIENT are registered, since this start plays the
            // client side of a single-player game.
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(cls);
        }
    }

    /** The recipes of the data packs: each recipe file is read by the serializer its type names. */
    private static List<Recipe<?>> loadRecipes(ResourceManager data) throws IOException {
        List<Recipe<?>> recipes = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Resource> file : data.m_214159_("recipes", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            JsonObject json;
            try (Reader reader = new InputStreamReader(file.getValue().m_215507_(), java.nio.charset.StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
            String path = file.getKey().m_135815_();
            // The id drops the "recipes/" prefix and the ".json" suffix: ns:recipes/tools/axe.json
            // becomes ns:tools/axe.
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(), path.substring("recipes/".length(), path.length() - ".json".length()));
            // A recipe whose type names no registered serializer is left out without a message.
            if (serializer != null) recipes.add(serializer.m_6729_(id, json));
        }
        return recipes;
    }

    /** The player joins the game: made now (its capabilities attach), put into the overworld, then logged in. */
    private void join() {
        // The player is made only now, after the mod is loaded, so the mod's listeners exist when
        // it is constructed.
        ServerPlayer joining = new ServerPlayer(server, overworld, "Dev");
        joining.chat = message -> System.out.println("[chat] " + message.getString());
        minecraft.f_91072_ = new MultiPlayerGameMode(minecraft);
        // Titles are printed with § and the character after it removed, which strips Minecraft's
        // formatting codes.
        minecraft.f_91065_.shown = title -> System.out.println("[title] " + title.getString().replaceAll("§.", "").trim());
        // The order matters: the connection first, then the client player (which copies the server
        // player's ids), then entering the level, the login event, and finally the first inventory
        // sync.
        connect(joining);
        playAs();
        enter();
        post(MinecraftForge.EVENT_BUS, new PlayerEvent.PlayerLoggedInEvent(player));
        syncInventory();
    }

    /** The player enters the overworld at its spawn. */
    private void enter() {
        // The position is set before the player is added to the level, so the join line prints the
        // spawn position.
        player.m_20219_(SPAWN);
        server.playerList.players.put(player.m_20148_(), player);
        overworld.m_7967_(player);
        minecraft.f_91074_.m_20219_(player.m_20182_());
    }

    /** The connection is the player's: the server's messages go to them, the client's come from them. */
    private void connect(ServerPlayer connected) {
        player = connected;
        // Packets the client sends act for this player. connect() runs again on respawn, so they
        // follow the new player.
        SimpleChannel.clientPlayer = player;
    }

    /** The client plays as the player: its own new player, with their id. */
    private void playAs() {
        LocalPlayer client = new LocalPlayer(clientLevel, "Dev");
        // The same entity id and UUID as the server player, so an id in a packet or on a command
        // line names the same player on both sides.
        client.m_20234_(player.m_19879_());
        client.m_20084_(player.m_20148_());
        client.chat = player.chat;
        minecraft.f_91074_ = client;
        sent = new ItemStack[player.m_150109_().m_6643_()];
        // Every slot starts as empty, so the first sync sends each slot that is not empty.
        Arrays.fill(sent, ItemStack.f_41583_);
    }

    private static void printEntity(Entity entity, String what) {
        System.out.println(String.format(Locale.ROOT, "[entity] %s #%d %s at %.1f, %.1f, %.1f",
                typeName(entity), entity.m_19879_(), what, entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
    }

    /** Prints each entity that got on or off another since the last look, as it took place (a mount may fail after its event). */
    private void printMounts() {
        vehicles.forEach((rider, before) -> {
            Entity now = rider.m_20202_();
            // Both lines print when the rider moved straight from one vehicle to another. A
            // recorded event whose change did not take place prints nothing.
            if (before != null && now != before) printEntity(rider, "got off " + typeName(before) + " #" + before.m_19879_());
            if (now != null && now != before) printEntity(rider, "got on " + typeName(now) + " #" + now.m_19879_());
        });
        // Each event is reported once; the next look starts from an empty map.
        vehicles.clear();
    }

    private static String typeName(Entity entity) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An entity type without a registry key is printed under the minecraft namespace with the
        // name the type gives.
        return type != null ? type.toString() : "minecraft:" + entity.m_6095_().m_147048_();
    }

    /** Posts an event; a listener that fails is reported, as Forge reports a mod's loading error. */
    private static void post(IEventBus bus, Event event) {
        try {
            bus.post(event);
        } catch (Throwable t) {
            // The failure is printed and the start carries on, both during loading and for a
            // single input line.
            System.out.println("[start] " + event.getClass().getSimpleName() + ": a listener failed: " + t);
        }
    }

    /**
     * Runs one input line, then an entity that got on or off another is printed, the client's inventory is synced
     * and a screen that opened or closed is printed.
     */
    void run(String line) {
        String[] words = line.trim().split("\\s+");
        // The words after the first; empty for a one-word line.
        List<String> args = Arrays.asList(words).subList(1, words.length);
        try {
            if (line.startsWith("/")) command(line.substring(1));
            else switch (words[0]) {
                case "use" -> use(args);
                case "swing" -> swing(args);
                case "break" -> breakBlock(args);
                case "spawn" -> spawn(args);
                case "move" -> move(args);
                case "give" -> give(args);
                case "drop" -> drop(args.contains("fire"));
                // Everything after "say", trimmed, is the message.
                case "say" -> say(line.substring(4).trim());
                case "craft" -> craft(args);
                case "respawn" -> respawn();
                // "tick" with no count runs one tick.
                case "tick" -> tick(args.isEmpty() ? 1 : Integer.parseInt(args.get(0)));
                case "key" -> key(args.toArray(new String[0]));
                case "mouse" -> mouse(Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)),
                        args.contains("right") ? "right" : args.contains("middle") ? "middle" : "left", args.contains("shift"));
                // "click " is 6 characters; the rest is the widget's label.
                case "click" -> click(line.substring(6).trim());
                // Only "type" and one space are dropped; further leading spaces are typed.
                case "type" -> type(line.substring(5));
                case "slot" -> slot(Integer.parseInt(args.get(0)), args.contains("shift"));
                case "close" -> close();
                case "save" -> save();
                default -> System.out.println("[start] unknown input: " + line);
            }
        } catch (Exception e) {
            System.out.println("[start] " + e);
        }
        printMounts();
        syncInventory();
        printScreenChange();
    }

    /**
     * The game's sync: each slot of the player's inventory whose server stack differs from what the client was
     * last sent goes to the client's copy (what the client wrote on its own copy of another slot stays); the
     * player stands where the server has them.
     */
    private void syncInventory() {
        LocalPlayer client = minecraft.f_91074_;
        Inventory from = player.m_150109_(), to = client.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            // Only slots whose server stack changed are sent, so what the client wrote into other
            // slots stays.
            if (ItemStack.m_41728_(from.m_8020_(i), sent[i])) continue;
            // Two copies: the record must not share the server's stack, or a change made in place
            // would never show as a difference, and the client must not share either one.
            sent[i] = from.m_8020_(i).m_41777_();
            to.m_6836_(i, sent[i].m_41777_());
        }
        client.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
    }

    /** Prints a screen that closed or opened since the last line. */
    private void printScreenChange() {
        Screen now = minecraft.f_91080_;
        if (now == shownScreen) return;
        if (shownScreen != null) System.out.println("[screen] closed " + shownScreen.getClass().getSimpleName());
        if (now != null) System.out.println("[screen] opened " + now.getClass().getSimpleName());
        shownScreen = now;
    }

    // ---- commands and chat ----

    private void command(String command) {
        CommandSourceStack source = new CommandSourceStack(
                message -> System.out.println("[command] " + message.getString()),
                overworld, player.m_20182_(), new Vec2(0, 0), player, server, 4);
        try {
            int result = dispatcher.execute(command, source);
            System.out.println("[command] result " + result);
        } catch (CommandSyntaxException e) {
            System.out.println("[command] " + e.getMessage());
        }
    }

    /** The player chats: Forge's ServerChatEvent, then, unless canceled, every player gets the line. */
    private void say(String text) {
        Component message = Component.m_237113_(text);
        // A true result from post means a listener canceled the event; nobody gets the line then.
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, message))) {
            System.out.println("[say] the message was kept back");
            return;
        }
        // Each player gets "<name> text", the sender included.
        for (ServerPlayer p : server.playerList.players.values()) p.m_213846_(Component.m_237113_("<" + player.m_6302_() + "> " + text));
    }

    // ---- the player's hands: right and left clicks ----

    private record Target(BlockPos pos, Direction face, Entity entity) {
        String describe() {
            return entity != null ? " on #" + entity.m_19879_() : pos != null ? " on " + pos.m_123344_() + " " + face.m_122433_() : "";
        }
    }

    /** Parses "on x y z [face]" or "on #id"; none: the air. */
    private Target target(List<String> args) {
        int on = args.indexOf("on");
        // With no "on", the click goes into the air.
        if (on < 0) return new Target(null, null, null);
        String first = args.get(on + 1);
        if (first.startsWith("#")) {
            Entity entity = overworld.m_6815_(Integer.parseInt(first.substring(1)));
            if (entity == null) throw new IllegalArgumentException("no entity " + first);
            return new Target(null, null, entity);
        }
        BlockPos pos = new BlockPos(Integer.parseInt(first), Integer.parseInt(args.get(on + 2)), Integer.parseInt(args.get(on + 3)));
        Direction face = args.size() > on + 4 ? Direction.m_122402_(args.get(on + 4)) : null;
        // A face that is not given, or that names no direction, becomes UP.
        return new Target(pos, face == null ? Direction.UP : face, null);
    }

    /** Names an item as the start does: the mod's by their own name, vanilla ones as minecraft:&lt;name&gt;. */
    private static Item item(String name) {
        // A name without ':' is taken from the mod's namespace, so vanilla items need
        // "minecraft:".
        ResourceLocation id = name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(MOD_ID, name);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw new IllegalArgumentException("no such item: " + id);
        return item;
    }

    private static String name(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (stack.m_41613_() > 1 ? " x" + stack.m_41613_() : "");
    }

    /** The player takes the line's item into the main hand, in the line's pose; the client's copy follows. */
    private Item ready(List<String> args) {
        Item item = item(args.get(0));
        hold(item);
        pose(args);
        // Synced before the click, so the client's hand matches the server's when both halves run.
        syncInventory();
        return item;
    }

    /**
     * The player takes the item into the main hand: from the inventory where it is there, else a new one; what the
     * hand held goes into the inventory.
     */
    private void hold(Item item) {
        Inventory inventory = player.m_150109_();
        ItemStack held = player.m_21205_();
        if (held.m_41720_() == item) return;
        ItemStack taken = new ItemStack(item);
        // Only slots 0-35 are searched; off hand and armor are not. The first match gives up its
        // whole stack.
        for (int i = 0; i < 36; i++) {
            if (inventory.m_8020_(i).m_41720_() == item) {
                taken = inventory.m_8016_(i);
                break;
            }
        }
        player.m_21008_(InteractionHand.MAIN_HAND, taken);
        // What the hand held goes into the inventory, or is dropped when nothing fits.
        if (!held.m_41619_() && !inventory.m_36054_(held)) player.m_36176_(held, false);
    }

    /** Where the player stands and how: sneaking or not, on the ground or off it. */
    private void pose(List<String> args) {
        LocalPlayer client = minecraft.f_91074_;
        // Both sides get the pose, since each half of the click reads its own player.
        player.shiftKeyDown = client.shiftKeyDown = args.contains("sneaking");
        player.onGround = client.onGround = !args.contains("jumping");
    }

    /**
     * A right-click, as the game hands it on: for each hand in turn, on an entity the interaction, on a block the
     * use on it (a FAIL stops there), then the item's use in the air; the first that consumes the click ends it.
     */
    private void use(List<String> args) {
        Item item = ready(args);
        Target target = target(args);
        LocalPlayer client = minecraft.f_91074_;
        List<InteractionResult> answers = new ArrayList<>(); // the server's answer to each step, the last one took the click
        for (InteractionHand hand : InteractionHand.values()) {
            if (target.entity() != null) {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(client, hand, target.entity()));
                answers.add(player.m_36157_(target.entity(), hand));
                // InteractionHand.values() is main hand then off hand, so the off hand is only
                // tried when the main hand did not take the click.
                if (answers.get(answers.size() - 1).m_19077_()) break;
            } else if (target.pos() != null) {
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(target.pos()), target.face(), target.pos(), false);
                InteractionResult onClient = useItemOn(client, hand, hit);
                answers.add(useItemOn(player, hand, hit));
                // Whether to go on is decided by the client's answer, as in the game; the server's
                // answer is only recorded.
                if (onClient.m_19077_() || onClient == InteractionResult.FAIL) break;
            }
            if (!client.m_21120_(hand).m_41619_()) {
                InteractionResult onClient = useItem(client, hand);
                answers.add(useItem(player, hand));
                if (onClient.m_19077_()) break;
            }
        }
        // The last answer that is not PASS, else PASS. For example, [PASS, CONSUME] prints
        // CONSUME.
        InteractionResult result = answers.stream().filter(r -> r != InteractionResult.PASS).reduce((a, b) -> b).orElse(InteractionResult.PASS);
        System.out.println("[use] " + ForgeRegistries.ITEMS.getKey(item) + target.describe() + ": " + result);
    }

    /** useItemOn: Forge's RightClickBlock (canceled: PASS), the block's use (unless the player sneaks with an item), then the item's. */
    private static InteractionResult useItemOn(Player who, InteractionHand hand, BlockHitResult hit) {
        Level level = who.m_9236_();
        BlockPos pos = hit.m_82425_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(who, hand, pos, hit.m_82434_()))) return InteractionResult.PASS;
        ItemStack stack = who.m_21120_(hand);
        // The block is skipped only when the player sneaks with something in either hand; sneaking
        // empty-handed still uses the block.
        boolean bypass = who.m_6144_() && !(who.m_21205_().m_41619_() && who.m_21206_().m_41619_());
        if (!bypass) {
            InteractionResult used = level.m_8055_(pos).m_60664_(level, who, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(level, who, hand, stack, hit));
    }

    /** useItem: the item's use in the air; what it hands back is the stack in that hand. */
    private static InteractionResult useItem(Player who, InteractionHand hand) {
        ItemStack stack = who.m_21120_(hand);
        InteractionResultHolder<ItemStack> used = stack.m_41720_().m_7203_(who.m_9236_(), who, hand);
        ItemStack after = used.m_19095_();
        // The hand is replaced only when a different stack came back; an empty result becomes the
        // shared empty stack.
        if (after != stack) who.m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        return used.m_19089_();
    }

    /**
     * A left-click, as the game hands it on: on a block Forge's LeftClickBlock and the item's canAttackBlock (a
     * click, not a held mining); on an entity the attack (Forge's AttackEntityEvent, the item's onLeftClickEntity,
     * the hit); in the air Forge's LeftClickEmpty. Then the arm swings (the item's onEntitySwing), with full attack
     * strength, through the player's next inventory tick (the swing then ends with time, as the living tick ends it).
     */
    private void swing(List<String> args) {
        Item item = ready(args);
        Target target = target(args);
        LocalPlayer client = minecraft.f_91074_;
        String outcome = "";
        if (target.entity() != null) {
            MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(client, target.entity()));
            // Health is read before the hit so that only a change is reported. An entity that is
            // not a LivingEntity gives no outcome.
            float health = target.entity() instanceof net.minecraft.world.entity.LivingEntity living ? living.m_21223_() : 0;
            player.m_5706_(target.entity());
            if (target.entity() instanceof net.minecraft.world.entity.LivingEntity living && living.m_21223_() != health) {
                outcome = ": hit, health " + living.m_21223_();
            }
        } else if (target.pos() != null) {
            for (Player who : List.of(client, player)) {
                // A canceled event skips only that side. The outcome is taken from the server's
                // side alone.
                if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(who, target.pos(), target.face()))) continue;
                BlockState state = who.m_9236_().m_8055_(target.pos());
                boolean canAttack = who.m_21205_().m_41720_().m_6777_(state, who.m_9236_(), target.pos(), who);
                if (who == player) outcome = canAttack ? "" : ": the item keeps the block from harm";
            }
        } else {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(client));
        }
        for (Player who : List.of(client, player)) who.m_6674_(InteractionHand.MAIN_HAND);
        for (Player who : List.of(client, player)) {
            // The inventory tick runs only for a player whose f_20911_ is set after the swing.
            if (who.f_20911_) who.m_150109_().m_36068_();
        }
        System.out.println("[swing] " + ForgeRegistries.ITEMS.getKey(item) + target.describe() + outcome);
    }

    /**
     * The player breaks a block as a survival player does once its mining is done (the left click that starts
     * it is a swing): Forge's BreakEvent (canceled: the block stays), else the block is removed and drops.
     */
    private void breakBlock(List<String> args) {
        BlockPos pos = new BlockPos(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
        BlockState state = overworld.m_8055_(pos);
        // Nothing is called for a position the state reports as nothing; only a line is printed.
        if (state.m_60795_()) {
            System.out.println("[break] nothing at " + pos.m_123344_());
            return;
        }
        boolean broken = player.f_8941_.m_9280_(pos);
        System.out.println("[break] " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + " at " + pos.m_123344_()
                + (broken ? ": broken" : ": it stays"));
    }

    // ---- the world ----

    /** The player moves there, facing so where the line says (else as before): the server's player; the client's follows. */
    private void move(List<String> args) {
        // Yaw and pitch are used only when both are given (five arguments). With four, the given
        // yaw is ignored.
        float yaw = args.size() > 4 ? Float.parseFloat(args.get(3)) : player.m_146908_();
        float pitch = args.size() > 4 ? Float.parseFloat(args.get(4)) : player.m_146909_();
        player.m_7678_(Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)), Double.parseDouble(args.get(2)), yaw, pitch);
        System.out.println(String.format(Locale.ROOT, "[move] at %.1f, %.1f, %.1f facing %s (yaw %.1f, pitch %.1f)",
                player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_6350_().m_122433_(), yaw, pitch));
    }

    /** Puts an entity into the overworld, as a spawn egg does: made, placed, then added. */
    private void spawn(List<String> args) {
        ResourceLocation id = args.get(0).contains(":") ? new ResourceLocation(args.get(0)) : new ResourceLocation(MOD_ID, args.get(0));
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(overworld);
        if (entity == null) throw new IllegalArgumentException("no such entity: " + id);
        entity.m_7678_(Double.parseDouble(args.get(1)), Double.parseDouble(args.get(2)), Double.parseDouble(args.get(3)), 0.0F, 0.0F);
        if (!overworld.m_7967_(entity)) System.out.println("[spawn] " + id + " did not join the level");
    }

    /** A stack into the player's inventory, or into the off hand. */
    private void give(List<String> args) {
        // The second argument is a count only when it is all digits, so "give x offhand" gives 1.
        ItemStack stack = new ItemStack(item(args.get(0)), args.size() > 1 && args.get(1).matches("\\d+") ? Integer.parseInt(args.get(1)) : 1);
        String name = name(stack);
        // The off hand's previous stack is replaced, not kept.
        if (args.contains("offhand")) player.m_21008_(InteractionHand.OFF_HAND, stack);
        else if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        System.out.println("[give] " + name + (args.contains("offhand") ? " into the off hand" : ""));
    }

    /** The player drops the held stack; into fire, it burns as in fire until it is destroyed. */
    private void drop(boolean intoFire) {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            System.out.println("[drop] nothing in hand");
            return;
        }
        // The hand is emptied before the drop, so the stack is not both held and lying in the
        // world.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        ItemEntity dropped = player.m_36176_(held, true);
        System.out.println("[drop] " + name(held));
        if (!intoFire || dropped == null) return;
        // One hurt of 1.0 per pass; the loop stops once the entity is removed or the hurt call
        // returns false.
        while (!dropped.m_213877_() && dropped.m_6469_(overworld.m_269111_().m_269233_(), 1.0F)) {
            // the fire hurts it each tick it lies there
        }
        System.out.println("[drop] it burned" + (dropped.m_213877_() ? " away" : ", and lies there"));
    }

    /**
     * Crafting: up to nine cells of a crafting grid, row by row, each taken from the player's inventory; the
     * recipe the recipe manager finds is crafted and its result given, and what stays in the grid (a catalyst)
     * goes back; with none, the cells go back.
     */
    private void craft(List<String> cells) {
        TransientCraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
        Inventory inventory = player.m_150109_();
        // Cells past the ninth are ignored; "-" leaves a cell empty. Cells fill row by row, so the
        // fourth is row 2, column 1.
        for (int i = 0; i < cells.size() && i < 9; i++) {
            if (cells.get(i).equals("-")) continue;
            Item item = item(cells.get(i));
            int slot = -1;
            for (int s = 0; s < inventory.m_6643_() && slot < 0; s++) if (inventory.m_8020_(s).m_41720_() == item) slot = s;
            if (slot < 0) {
                // The cells already taken go back before the error, so a failed craft does not
                // lose items.
                giveBack(grid);
                throw new IllegalArgumentException("no " + ForgeRegistries.ITEMS.getKey(item) + " in the inventory");
            }
            // Exactly one item per cell, from the lowest-numbered slot holding it.
            grid.m_6836_(i, inventory.m_7407_(slot, 1));
        }
        Optional<CraftingRecipe> recipe = overworld.m_7465_().m_44015_(RecipeType.f_44107_, grid, overworld);
        if (recipe.isEmpty()) {
            giveBack(grid);
            System.out.println("[craft] no recipe matches");
            return;
        }
        ItemStack result = recipe.get().m_5874_(grid, overworld.m_9598_());
        // Only what the recipe leaves in the grid comes back; the rest of the grid's items are
        // used up.
        NonNullList<ItemStack> remaining = recipe.get().m_7457_(grid);
        System.out.println("[craft] " + recipe.get().m_6423_() + ": " + name(result));
        if (!inventory.m_36054_(result)) player.m_36176_(result, false);
        for (ItemStack left : remaining) if (!left.m_41619_() && !inventory.m_36054_(left)) player.m_36176_(left, false);
    }

    private void giveBack(TransientCraftingContainer grid) {
        for (int i = 0; i < grid.m_6643_(); i++) if (!grid.m_8020_(i).m_41619_()) player.m_150109_().m_36054_(grid.m_8020_(i));
    }

    /**
     * The player dies (Forge's LivingDeathEvent; the inventory drops) and respawns as the game does it: the server's
     * new player takes the connection and Forge's Clone is posted; the client makes its new player when the respawn
     * packet arrives; the new player enters the world, then Forge's PlayerRespawnEvent is posted.
     */
    private void respawn() {
        ServerPlayer old = player;
        old.m_6667_(overworld.m_269111_().m_269264_());
        // When the check after the damage shows no death, nothing else changes.
        if (!old.m_213877_()) {
            System.out.println("[respawn] the player did not die");
            return;
        }
        Inventory inventory = old.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) old.m_36176_(inventory.m_8016_(i), true);
        server.playerList.players.remove(old.m_20148_());

        ServerPlayer respawned = new ServerPlayer(server, overworld, "Dev");
        // Same UUID and chat hook as the old player, so ids and chat output carry on across the
        // respawn.
        respawned.m_20084_(old.m_20148_());
        respawned.chat = old.chat;
        // The new player takes the connection before Clone is posted, so anything a listener sends
        // during Clone reaches the new player.
        connect(respawned);
        post(MinecraftForge.EVENT_BUS, new PlayerEvent.Clone(respawned, old));
        // The client's new player is made after Clone, then it enters the world, and only then is
        // PlayerRespawnEvent posted.
        playAs();
        enter();
        post(MinecraftForge.EVENT_BUS, new PlayerEvent.PlayerRespawnEvent(player));
        System.out.println("[respawn] #" + player.m_19879_() + " at the world's spawn");
    }

    /**
     * The game is quit, as when the input ends: the client leaves (Forge's ClientPlayerNetworkEvent.LoggingOut), the
     * player logs out (PlayerLoggedOutEvent) and leaves the server's players, then the server stops, saving its levels.
     */
    void quit() {
        post(MinecraftForge.EVENT_BUS, new ClientPlayerNetworkEvent.LoggingOut());
        post(MinecraftForge.EVENT_BUS, new PlayerEvent.PlayerLoggedOutEvent(player));
        // The player leaves the player list after the logout event, so listeners still find them
        // there.
        server.playerList.players.remove(player.m_20148_());
        System.out.println("[start] " + player.m_6302_() + " logged out");
        save();
        System.out.println("[start] the server stopped");
    }

    /** The game saves: each level (Forge's LevelEvent.Save), its saved data written to the world's folder. */
    private void save() {
        for (ServerLevel level : server.getAllLevels()) {
            List<String> written = level.m_8643_(null, true, false);
            System.out.println("[save] " + level.m_46472_().m_135782_() + ": " + (written.isEmpty() ? "nothing changed" : String.join(", ", written))
                    + " in " + server.worldDirectory);
        }
    }

    // ---- time ----

    /** n game ticks, each as the game runs one: the server's tick with each level's, then the client's, then a frame. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            post(MinecraftForge.EVENT_BUS, new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            // The tick count rises after the START event, so START listeners see the previous
            // tick's number.
            server.tickCount++;
            for (ServerLevel level : server.getAllLevels()) {
                post(MinecraftForge.EVENT_BUS, new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
                level.m_8793_(() -> true);
                post(MinecraftForge.EVENT_BUS, new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            }
            // Mounts are printed per tick, between the levels' ticks and the server's END event.
            printMounts();
            post(MinecraftForge.EVENT_BUS, new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            post(MinecraftForge.EVENT_BUS, new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            minecraft.f_91074_.m_8119_();
            post(MinecraftForge.EVENT_BUS, new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            // One frame per tick with partial tick 0.
            minecraft.f_91063_.m_109093_(0.0F, System.nanoTime(), true);
        }
        System.out.println("[tick] " + n + " tick(s); game time " + overworld.m_46467_());
    }

    // ---- screens: the mouse, text, menu slots ----

    /**
     * A click at that point of the screen (its scaled coordinates): the cursor moves there and a frame is drawn
     * with it there (the open screen sees what it hovers), then the button goes down and up, with shift held if asked.
     */
    private void mouse(double x, double y, String button, boolean shift) {
        int code = switch (button) {
            case "right" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            case "middle" -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            default -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
        };
        long window = minecraft.m_91268_().m_85439_();
        int scale = minecraft.m_91268_().guiScale;
        // GLFW has no getter for a callback: setting null returns the installed one, which is then
        // put back.
        GLFWCursorPosCallback moved = GLFW.glfwSetCursorPosCallback(window, null);
        GLFW.glfwSetCursorPosCallback(window, moved);
        // Screen coordinates times the GUI scale give window pixels: (10, 5) at scale 2 is (20,
        // 10).
        GLFW.glfwSetCursorPos(window, x * scale, y * scale);
        if (moved != null) moved.invoke(window, x * scale, y * scale);
        // A frame is drawn before the press, so the screen's hover state matches the new cursor
        // position.
        minecraft.f_91063_.m_109093_(0.0F, System.nanoTime(), true);
        GLFWMouseButtonCallback pressed = GLFW.glfwSetMouseButtonCallback(window, null);
        GLFW.glfwSetMouseButtonCallback(window, pressed);
        // With no button callback installed, no click happens and nothing is printed.
        if (pressed == null) return;
        // Shift goes down before the button events and up after them, and both button events carry
        // the shift bit.
        if (shift) keyEvent(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS, 0);
        int mods = shift ? GLFW.GLFW_MOD_SHIFT : 0;
        pressed.invoke(window, code, GLFW.GLFW_PRESS, mods);
        pressed.invoke(window, code, GLFW.GLFW_RELEASE, mods);
        if (shift) keyEvent(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE, mods);
        System.out.println("[mouse] " + (shift ? "shift+" : "") + button + " click at " + x + ", " + y);
    }

    /** Clicks the centre of the open screen's widget that shows that label. */
    private void click(String label) {
        AbstractWidget widget = widgets().stream()
                .filter(w -> w.m_6035_() != null && w.m_6035_().getString().replaceAll("§.", "").trim().equals(label))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no button '" + label + "' on the screen"));
        // The centre of the widget: x plus half its width, y plus half its height.
        mouse(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, "left", false);
    }

    private List<AbstractWidget> widgets() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) throw new IllegalStateException("no screen is open");
        List<AbstractWidget> widgets = new ArrayList<>();
        // Only widgets with f_93624_ set can be clicked.
        for (Object child : screen.m_6702_()) if (child instanceof AbstractWidget w && w.f_93624_) widgets.add(w);
        return widgets;
    }

    /** Types into the focused text field; where none has focus, the player first clicks into the first empty one. */
    private void type(String text) {
        List<AbstractWidget> widgets = widgets();
        // When no text field has focus, the first empty EditBox is clicked. When none is empty,
        // the text goes to the screen as it is.
        if (widgets.stream().noneMatch(w -> w instanceof EditBox && w.m_93696_())) {
            widgets.stream().filter(w -> w instanceof EditBox box && box.m_94155_().isEmpty()).findFirst()
                    .ifPresent(box -> mouse(box.m_252754_() + box.m_5711_() / 2.0, box.m_252907_() + box.m_93694_() / 2.0, "left", false));
        }
        Screen screen = minecraft.f_91080_;
        // Each character goes to the screen with modifiers 0.
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
        System.out.println("[type] '" + text + "'");
    }

    /**
     * Clicks slot n of the open menu as the game's click handling does (pick up / put down; shift: quick move).
     * The server's menu takes the click; then the client's copy of each slot that changed, and of the carried
     * stack, follows it, as the game's slot sync sends them.
     */
    private void slot(int n, boolean shift) {
        AbstractContainerMenu menu = player.f_36096_, clientMenu = minecraft.f_91074_.f_36096_;
        if (menu == null) throw new IllegalStateException("no menu is open");
        // The server's menu takes the click and broadcasts its changes. The client's menu is
        // synced only when it is a separate object.
        menu.m_150399_(n, 0, shift ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
        menu.m_38946_();
        if (clientMenu != null && clientMenu != menu) menu.syncTo(clientMenu);
        System.out.println("[slot] " + n + (shift ? " (shift)" : "") + ": slot holds " + name(menu.f_38839_.get(n).m_7993_())
                + (menu.m_142621_().m_41619_() ? "" : ", carrying " + name(menu.m_142621_())));
    }

    /** Closes the open screen as the player does (its menu with it). */
    private void close() {
        Screen screen = minecraft.f_91080_;
        // Without a screen but with a server-side menu open, the client's player closes the
        // container.
        if (screen != null) screen.m_7379_();
        else if (player.f_36096_ != null) minecraft.f_91074_.m_6915_();
    }

    // ---- the keyboard ----

    /**
     * Presses a key as the keyboard does: each key event goes to the window's GLFW key callback (whichever is
     * installed), after the window has taken the key's state; ctrl and shift are held around the key as their own
     * key events, and set the modifier bits of the key's events. The key is held for n game ticks, then released.
     */
    private void key(String[] words) {
        int key = glfwKeyCode(words[0]);
        List<String> rest = Arrays.asList(words).subList(1, words.length);
        // A key is held for 1 tick unless "hold n" is given.
        int hold = rest.contains("hold") ? Integer.parseInt(rest.get(rest.indexOf("hold") + 1)) : 1;
        List<Integer> modifiers = new ArrayList<>();
        if (rest.contains("ctrl")) modifiers.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        if (rest.contains("shift")) modifiers.add(GLFW.GLFW_KEY_LEFT_SHIFT);

        int mods = 0;
        for (int modifier : modifiers) {
            keyEvent(modifier, GLFW.GLFW_PRESS, mods);
            // Each modifier is pressed with the bits of those already down. For ctrl+shift X: ctrl
            // has mods 0, shift has CONTROL, and X has CONTROL|SHIFT.
            mods |= modifierBit(modifier);
        }
        keyEvent(key, GLFW.GLFW_PRESS, mods);
        String name = (rest.contains("ctrl") ? "ctrl+" : "") + (rest.contains("shift") ? "shift+" : "") + words[0].toUpperCase();
        System.out.println("[key] " + name + " pressed");
        // The ticks run while the key is down, and they print their own lines.
        tick(hold);
        keyEvent(key, GLFW.GLFW_RELEASE, mods);
        // Modifiers are released in reverse order. Each release still carries its own bit, which
        // is cleared only after the event.
        for (int i = modifiers.size() - 1; i >= 0; i--) {
            keyEvent(modifiers.get(i), GLFW.GLFW_RELEASE, mods);
            mods &= ~modifierBit(modifiers.get(i));
        }
        System.out.println("[key] " + name + " released");
    }

    /** One key event from the keyboard: the window takes the key's state, then its GLFW key callback gets the event. */
    private void keyEvent(int key, int action, int mods) {
        long window = minecraft.m_91268_().m_85439_();
        // The window takes the key's state before the callback, so code that polls keys inside the
        // callback sees it.
        minecraft.m_91268_().keyboard(key, action);
        GLFWKeyCallback callback = GLFW.glfwSetKeyCallback(window, null);
        GLFW.glfwSetKeyCallback(window, callback);
        if (callback != null) callback.invoke(window, key, GLFW.glfwGetKeyScancode(key), action, mods);
    }

    /** GLFW's code for a key by its name in GLFW (X, 1, F1, ENTER, LEFT_SHIFT, ...). */
    private static int glfwKeyCode(String name) {
        try {
            // "x" becomes GLFW_KEY_X and "left_shift" becomes GLFW_KEY_LEFT_SHIFT. A name with no
            // such field is an IllegalArgumentException.
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no such key: " + name);
        }
    }

    private static int modifierBit(int key) {
        // Only left control maps to the control bit; every other key gives the shift bit, and
        // key() passes only these two.
        return key == GLFW.GLFW_KEY_LEFT_CONTROL ? GLFW.GLFW_MOD_CONTROL : GLFW.GLFW_MOD_SHIFT;
    }
}
