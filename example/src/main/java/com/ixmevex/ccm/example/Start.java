package com.ixmevex.ccm.example;

import com.ixmevex.ccm.CCM_main;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start. No Forge runs here, so this does Forge's part for a single-player game and no more: it constructs
 * the mod, registers its {@code @Mod.EventBusSubscriber} classes, fills the registries, posts the setup events,
 * {@code RegisterCommandsEvent} and {@code ServerStartingEvent}, then reads lines from standard input until it
 * ends, for an operator player standing in the overworld:
 * <pre>
 *   /&lt;command&gt;                              run a command, printing what it sends back
 *   use &lt;item&gt; [on &lt;x&gt; &lt;y&gt; &lt;z&gt;] [sneaking] [jumping]   use one of the mod's items, in the air or on a block
 *   type &lt;text&gt;                             type text into the screen the mod opened, and confirm it
 * </pre>
 */
public final class Start {
    private static final String MOD_ID = CCM_main.MOD_ID;

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel overworld = new ServerLevel(server, Level.f_46428_);
    final ServerPlayer player = new ServerPlayer(server, overworld, "Dev");
    final Minecraft minecraft = Minecraft.m_91087_();
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        Start start = new Start();
        start.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) start.run(line.trim());
        }
    }

    /** Loads the mod as Forge does, and starts the integrated server with the player in the overworld. */
    void load() throws Exception {
        IEventBus modBus = new EventBus();
        new CCM_main(new FMLJavaModLoadingContext(modBus));
        registerSubscribers(modBus);
        RegisterEvent.postAll(modBus);

        server.levels.put(Level.f_46428_, overworld);
        ServerLifecycleHooks.currentServer = server;
        player.m_6034_(0.5, 64, 0.5);
        player.chat = message -> System.out.println("[chat] " + message.getString());
        server.playerList.players.put(player.m_20148_(), player);
        overworld.m_7967_(player);
        SimpleChannel.clientPlayer = player;
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = new LocalPlayer(clientLevel, "Dev");
        minecraft.f_91074_.chat = player.chat;
        minecraft.resourceManager = new MultiPackResourceManager("assets");

        post(modBus, new EntityAttributeCreationEvent());
        post(modBus, new FMLCommonSetupEvent());
        post(modBus, new RegisterKeyMappingsEvent(minecraft.f_91066_));
        post(modBus, new EntityRenderersEvent.RegisterLayerDefinitions());
        post(modBus, new EntityRenderersEvent.RegisterRenderers());
        post(modBus, new FMLClientSetupEvent());
        post(MinecraftForge.EVENT_BUS, new RegisterCommandsEvent(dispatcher));
        post(MinecraftForge.EVENT_BUS, new ServerStartingEvent(server));
        System.out.println("[start] Crafty Companions loaded; " + ForgeRegistries.ITEMS.getValues().size() + " items registered");
    }

    /** Registers each @Mod.EventBusSubscriber class of the mod on its bus, for the client side of a single-player game. */
    private void registerSubscribers(IEventBus modBus) throws Exception {
        Path root = Path.of(CCM_main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).forEach(names::add);
            }
        } else {
            try (var jar = new java.util.zip.ZipFile(root.toFile())) {
                jar.stream().map(java.util.zip.ZipEntry::getName).forEach(names::add);
            }
        }
        for (String name : names.stream().filter(n -> n.endsWith(".class")).sorted().toList()) {
            Class<?> cls = Class.forName(name.replace('/', '.').replace(".class", ""), false, Start.class.getClassLoader());
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(cls);
        }
    }

    /** Posts an event; a listener that fails is reported, as Forge reports a mod's loading error. */
    private static void post(IEventBus bus, Event event) {
        try {
            bus.post(event);
        } catch (Throwable t) {
            System.out.println("[start] " + event.getClass().getSimpleName() + ": a listener failed: " + t);
        }
    }

    /** Runs one input line. */
    void run(String line) {
        try {
            if (line.startsWith("/")) command(line.substring(1));
            else if (line.startsWith("use ")) use(line.substring(4).trim().split("\\s+"));
            else if (line.startsWith("type ")) type(line.substring(5));
            else if (line.equals("tick") || line.startsWith("tick ")) tick(line.length() > 4 ? Integer.parseInt(line.substring(5).trim()) : 1);
            else if (line.startsWith("key ")) key(line.substring(4).trim().split("\\s+"));
            else System.out.println("[start] unknown input: " + line);
        } catch (Exception e) {
            System.out.println("[start] " + e);
        }
    }

    /** n game ticks, each as the game runs one: the server's tick with each level's, then the client's. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            post(MinecraftForge.EVENT_BUS, new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.tickCount++;
            for (ServerLevel level : server.getAllLevels()) {
                post(MinecraftForge.EVENT_BUS, new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
                level.m_8793_(() -> true);
                post(MinecraftForge.EVENT_BUS, new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            }
            post(MinecraftForge.EVENT_BUS, new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            post(MinecraftForge.EVENT_BUS, new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            minecraft.f_91074_.m_8119_();
            post(MinecraftForge.EVENT_BUS, new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        System.out.println("[tick] " + n + " tick(s); game time " + overworld.m_46467_());
    }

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

    /** The player uses an item as the game hands the click to it: first on the client, then on the server. */
    private void use(String[] words) {
        ResourceLocation id = words[0].contains(":") ? new ResourceLocation(words[0]) : new ResourceLocation(MOD_ID, words[0]);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            System.out.println("[start] no such item: " + id);
            return;
        }
        List<String> rest = Arrays.asList(words).subList(1, words.length);
        boolean sneaking = rest.contains("sneaking");
        boolean jumping = rest.contains("jumping");
        BlockPos pos = rest.contains("on") ? new BlockPos(Integer.parseInt(rest.get(rest.indexOf("on") + 1)),
                Integer.parseInt(rest.get(rest.indexOf("on") + 2)), Integer.parseInt(rest.get(rest.indexOf("on") + 3))) : null;

        if (player.m_21205_().m_41720_() != item) player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        LocalPlayer client = minecraft.f_91074_;
        client.m_21008_(InteractionHand.MAIN_HAND, player.m_21205_().m_41777_());
        player.shiftKeyDown = client.shiftKeyDown = sneaking;
        player.onGround = client.onGround = !jumping;
        NetworkHooks.lastOpened = null;
        Screen before = minecraft.f_91080_;

        click(client, item, pos);
        InteractionResult result = click(player, item, pos);
        System.out.println("[use] " + id + (pos == null ? "" : " on " + pos.m_123344_()) + ": " + result);
        openMenuScreen();
        if (minecraft.f_91080_ != null && minecraft.f_91080_ != before) {
            System.out.println("[screen] opened " + minecraft.f_91080_.getClass().getSimpleName());
        }
    }

    private InteractionResult click(Player who, Item item, BlockPos pos) {
        Level level = who.m_9236_();
        if (pos != null) {
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
            if (level == overworld && MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(who, InteractionHand.MAIN_HAND, pos, Direction.UP))) {
                return InteractionResult.FAIL;
            }
            InteractionResult onBlock = item.m_6225_(new UseOnContext(level, who, InteractionHand.MAIN_HAND, who.m_21205_(), hit));
            if (onBlock.m_19077_()) return onBlock;
        }
        return item.m_7203_(level, who, InteractionHand.MAIN_HAND).m_19089_();
    }

    /** Where the server opened a menu for the player, the client builds it from the extra data and opens its screen. */
    private void openMenuScreen() {
        NetworkHooks.OpenedScreen opened = NetworkHooks.lastOpened;
        if (opened == null) return;
        AbstractContainerMenu serverMenu = opened.player().f_36096_;
        if (!(serverMenu.m_6772_() instanceof IForgeMenuType<?> type)) return;
        AbstractContainerMenu clientMenu = (AbstractContainerMenu) type.create(serverMenu.f_38840_, minecraft.f_91074_.m_150109_(), opened.extraData());
        @SuppressWarnings({"unchecked", "rawtypes"})
        MenuScreens.ScreenConstructor<AbstractContainerMenu, Screen> screens = (MenuScreens.ScreenConstructor) MenuScreens.SCREENS.get(serverMenu.m_6772_());
        if (screens == null) return;
        minecraft.m_91152_(screens.m_96214_(clientMenu, minecraft.f_91074_.m_150109_(), opened.provider().m_5446_()));
    }

    /** Types text into the open screen and confirms it with its first button, as a player does. */
    private void type(String text) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            System.out.println("[screen] no screen is open");
            return;
        }
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
        Button confirm = (Button) screen.m_6702_().stream().filter(w -> w instanceof Button).findFirst().orElse(null);
        if (confirm != null) {
            screen.m_6375_(confirm.m_252754_() + 1, confirm.m_252907_() + 1, 0);
        }
        System.out.println("[screen] typed '" + text + "'" + (confirm == null ? "" : " and confirmed"));
    }

    // ---- key <name> [ctrl] [shift] [hold <n>]: a key pressed on the keyboard, held n ticks, released ----

    /**
     * Presses a key as the keyboard does: each key event goes to the window's GLFW key callback (whichever is
     * installed), after the window has taken the key's state; ctrl and shift are held around the key as their own
     * key events, and set the modifier bits of the key's events. The key is held for n game ticks, then released.
     */
    private void key(String[] words) {
        int key = glfwKeyCode(words[0]);
        List<String> rest = Arrays.asList(words).subList(1, words.length);
        int hold = rest.contains("hold") ? Integer.parseInt(rest.get(rest.indexOf("hold") + 1)) : 1;
        List<Integer> modifiers = new ArrayList<>();
        if (rest.contains("ctrl")) modifiers.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        if (rest.contains("shift")) modifiers.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        Screen before = minecraft.f_91080_;

        int mods = 0;
        for (int modifier : modifiers) {
            keyEvent(modifier, GLFW.GLFW_PRESS, mods);
            mods |= modifierBit(modifier);
        }
        keyEvent(key, GLFW.GLFW_PRESS, mods);
        String name = (rest.contains("ctrl") ? "ctrl+" : "") + (rest.contains("shift") ? "shift+" : "") + words[0].toUpperCase();
        System.out.println("[key] " + name + " pressed");
        tick(hold);
        keyEvent(key, GLFW.GLFW_RELEASE, mods);
        for (int i = modifiers.size() - 1; i >= 0; i--) {
            keyEvent(modifiers.get(i), GLFW.GLFW_RELEASE, mods);
            mods &= ~modifierBit(modifiers.get(i));
        }
        System.out.println("[key] " + name + " released");
        printScreenChange(before);
    }

    /** One key event from the keyboard: the window takes the key's state, then its GLFW key callback gets the event. */
    private void keyEvent(int key, int action, int mods) {
        long window = minecraft.m_91268_().m_85439_();
        minecraft.m_91268_().keyboard(key, action);
        GLFWKeyCallback callback = GLFW.glfwSetKeyCallback(window, null);
        GLFW.glfwSetKeyCallback(window, callback);
        if (callback != null) callback.invoke(window, key, GLFW.glfwGetKeyScancode(key), action, mods);
    }

    /** GLFW's code for a key by its name in GLFW (X, 1, F1, ENTER, LEFT_SHIFT, ...). */
    private static int glfwKeyCode(String name) {
        try {
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no such key: " + name);
        }
    }

    private static int modifierBit(int key) {
        return key == GLFW.GLFW_KEY_LEFT_CONTROL ? GLFW.GLFW_MOD_CONTROL : GLFW.GLFW_MOD_SHIFT;
    }

    /** Prints a screen that closed or opened since before. */
    private void printScreenChange(Screen before) {
        Screen now = minecraft.f_91080_;
        if (now == before) return;
        if (before != null) System.out.println("[screen] closed " + before.getClass().getSimpleName());
        if (now != null) System.out.println("[screen] opened " + now.getClass().getSimpleName());
    }
}
