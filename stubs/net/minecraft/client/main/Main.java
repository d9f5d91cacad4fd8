// Stand-in for the game's client main: loads the mods that fabric.mod.json names, starts the integrated server, connects the
// local player and runs 20 ticks a second; standard input is the chat box and the other players, X input goes to the screens.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.lansarex.common.LansaRexPayloads;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's client, the main thread here runs a fixed 50 ms loop. In each pass it polls
 * GLFW events, drains the server's and the client's queued tasks, and handles at most one input
 * line. It then ticks the open screen, fires only the END_CLIENT_TICK listeners, and extracts the
 * screen's render state without drawing it. Fabric events not called here, such as
 * START_CLIENT_TICK, never fire. Only left-button presses reach mouseClicked, and mouse releases
 * go to the allow listeners alone. Key releases are dropped, and other players exist only as
 * server entries driven from standard input.
 */
public class Main {
    private static final Minecraft mc = Minecraft.getInstance();
    private static final MinecraftServer server = new MinecraftServer();
    private static final CommandBuildContext buildContext = new CommandBuildContext() { };
    private static final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private static final FabricClientCommandSource clientSource = new FabricClientCommandSource() { };
    private static final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private static ServerPlayer self;
    private static long window;

    public static void main(String[] args) throws Exception {
        String gameDir = "run";
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = args[i + 1];
            if (args[i].equals("--username")) username = args[i + 1];
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(Path.of(gameDir));
        for (ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        openWindow();

        for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.listeners()) {
            listener.register(serverCommands, buildContext, Commands.CommandSelection.INTEGRATED);
        }
        for (ServerLifecycleEvents.ServerStarted listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) listener.onServerStarted(server);

        self = connect(username, payload -> ClientPlayNetworking.receive(mc, payload));
        mc.player = new LocalPlayer(self.getGameProfile());
        ClientPacketListener connection = new ClientPacketListener(self);
        mc.setConnection(connection);
        for (ClientCommandRegistrationCallback listener : ClientCommandRegistrationCallback.EVENT.listeners()) listener.register(clientCommands, buildContext);
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) listener.onPlayReady(connection, new PacketSender() { }, mc);
        System.out.println("Joined the game as " + username);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (IOException ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        // A line of input is taken only in a tick that ran no queued task, so each line sees the answers to the one before.
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            if (window != 0) GLFW.glfwPollEvents();
            boolean busy = server.runAllTasks() | mc.runAllTasks();
            String line = busy ? null : input.poll();
            if ("quit".equals(line)) break;
            if (line != null) handle(line);
            if (mc.screen != null) mc.screen.tick();
            for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(mc);
            render();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }

        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(connection, mc);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) disconnect(player);
        for (ServerLifecycleEvents.ServerStopping listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) listener.onServerStopping(server);
        System.exit(0);
    }

    private static void handle(String line) throws CommandSyntaxException {
        if (line.equals("screen")) {
            printScreen();
        } else if (line.startsWith("tab ")) {
            String partial = line.substring(4).replaceFirst("^/", "");
            System.out.println("[tab] " + String.join(" ", clientCommands.getCompletionSuggestions(partial, clientSource)));
        } else if (line.startsWith("/")) {
            try {
                clientCommands.execute(line.substring(1), clientSource);
            } catch (CommandSyntaxException e) {
                // As in Fabric, a command that the client's tree does not know goes to the server.
                if (e.isUnknown()) runServerCommand(self, line.substring(1));
                else mc.player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            }
        } else if (line.startsWith("@")) {
            String[] parts = line.substring(1).split(" ", 2);
            String action = parts.length > 1 ? parts[1] : "";
            ServerPlayer other = server.getPlayerList().getPlayerByName(parts[0]);
            if (action.equals("joins") && other == null) {
                ServerPlayer joined = connect(parts[0], payload -> System.out.println("[to " + parts[0] + "] " + payload));
                // His client announces the mod as LansaRexClient does on joining.
                ServerPlayNetworking.receive(joined, PayloadTypeRegistry.serverboundPlay().transfer(new LansaRexPayloads.HandshakePayload()));
            } else if (other == null || other == self) {
                System.out.println(parts[0] + " is not another player online");
            } else if (action.equals("leaves")) {
                disconnect(other);
            } else if (action.startsWith("/")) {
                runServerCommand(other, action.substring(1));
            }
        } else if (!line.isEmpty()) {
            System.out.println("Unknown input: " + line);
        }
    }

    private static void runServerCommand(ServerPlayer player, String command) {
        try {
            serverCommands.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            if (player == self) mc.player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            else System.out.println("[to " + player.getScoreboardName() + "] " + e.getMessage());
        }
    }

    private static ServerPlayer connect(String name, java.util.function.Consumer<CustomPacketPayload> client) {
        ServerPlayer player = new ServerPlayer(server, name);
        new ServerGamePacketListenerImpl(player, client);
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    private static void disconnect(ServerPlayer player) {
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(player.connection, server);
        server.getPlayerList().getPlayers().remove(player);
    }

    private static double[] cursor() {
        double[] x = new double[1], y = new double[1];
        if (window != 0) GLFW.glfwGetCursorPos(window, x, y);
        return new double[] {x[0], y[0]};
    }

    /**
     * A real window when there is a display, with its keys, characters, clicks and scrolls sent to the open screen.
     */
    private static void openWindow() {
        if (System.getenv("DISPLAY") == null || !GLFW.glfwInit()) return;
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        window = GLFW.glfwCreateWindow(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, "Minecraft", 0, 0);
        if (window == 0) return;
        // Sticky keys let the mod's polling see a press that ended between two ticks. Mouse buttons stay plain, as in the
        // game: a sticky release would read as pressed once more and pick the dragged chat panel up again.
        GLFW.glfwSetInputMode(window, GLFW.GLFW_STICKY_KEYS, GLFW.GLFW_TRUE);
        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            if (action == GLFW.GLFW_RELEASE) return;
            Screen screen = mc.screen;
            KeyEvent event = new KeyEvent(key, scancode, mods);
            if (screen != null) {
                if (ScreenKeyboardEvents.allowKeyPress(screen).listeners().stream()
                        .allMatch(listener -> listener.allowKeyPress(screen, event))) screen.keyPressed(event);
            } else if (key == GLFW.GLFW_KEY_E) mc.setScreen(new InventoryScreen(mc.player));
        });
        GLFW.glfwSetCharCallback(window, (w, codePoint) -> {
            if (mc.screen != null) mc.screen.charTyped(codePoint);
        });
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
            Screen screen = mc.screen;
            double[] at = cursor();
            if (screen == null) return;
            if (action == GLFW.GLFW_PRESS && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) screen.mouseClicked(at[0], at[1]);
            if (action == GLFW.GLFW_RELEASE) {
                ScreenMouseEvents.allowMouseRelease(screen).listeners().stream()
                        .allMatch(listener -> listener.allowMouseRelease(screen, new MouseButtonEvent(at[0], at[1], button)));
            }
        });
        GLFW.glfwSetScrollCallback(window, (w, scrollX, scrollY) -> {
            Screen screen = mc.screen;
            double[] at = cursor();
            if (screen != null && ScreenMouseEvents.allowMouseScroll(screen).listeners().stream()
                    .allMatch(listener -> listener.allowMouseScroll(screen, at[0], at[1], scrollX, scrollY))) {
                screen.mouseScrolled(at[0], at[1], scrollX, scrollY);
            }
        });
        GLFW.glfwShowWindow(window);
        mc.setWindow(new Window(window));
    }

    private static GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Screen screen = mc.screen;
        if (screen == null) return graphics;
        double[] at = cursor();
        for (ScreenEvents.BeforeExtract listener : ScreenEvents.beforeExtract(screen).listeners()) {
            listener.beforeExtract(screen, graphics, (int) at[0], (int) at[1], 0f);
        }
        screen.extractRenderState(graphics, (int) at[0], (int) at[1], 0f);
        return graphics;
    }

    private static void printScreen() {
        Screen screen = mc.screen;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        GuiGraphicsExtractor graphics = render();
        System.out.println("[screen] " + screen.getTitle().getString());
        for (String text : graphics.texts()) System.out.println("[text] " + text);
        for (AbstractWidget widget : screen.children()) System.out.println("[widget] " + widget);
    }
}
