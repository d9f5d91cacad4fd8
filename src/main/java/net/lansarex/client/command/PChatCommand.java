/*
 * Registers the client-side /pchat command and maps each subcommand to an action: printing help,
 * opening the invite, join or password screens, or sending invite, join, leave and create requests
 * through ChatClientCommand. Tab completion draws on the cached online-player and available-chat
 * snapshots, filtered by a case-insensitive prefix. register must be called so that
 * registerCommand runs when Fabric's client command registration event supplies a dispatcher.
 * Every handler returns 1 and swallows exceptions, so a failed action still counts as a success to
 * Brigadier and shows no error in chat.
 */
package net.lansarex.client.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;
import net.lansarex.client.network.AvailableChatsCache;
import net.lansarex.client.network.OnlinePlayerCache;
import net.lansarex.client.ui.LansaRexInviteScreen;
import net.lansarex.client.ui.LansaRexJoinListScreen;
import net.lansarex.client.ui.LansaRexPasswordScreen;
import net.lansarex.common.LansaRexPayloads;

public final class PChatCommand {
    private PChatCommand() {}

    /**
     * Suggests each cached online player name whose lowercase form starts with the typed text,
     * skipping null names; for example, typing "st" suggests "Steve" but not "Alex", and an empty
     * argument suggests every name.
     */
    public static final SuggestionProvider<FabricClientCommandSource> PLAYER_SUGGESTIONS =
            (context, builder) -> {
                try {
                    String remaining = builder.getRemainingLowerCase();
                    for (String name : OnlinePlayerCache.snapshot()) {
                        if (name == null) continue;
                        if (!remaining.isEmpty() && !name.toLowerCase().startsWith(remaining)) continue;
                        builder.suggest(name);
                    }
                } catch (Exception ignored) {
                    // Swallow suggestion errors to prevent Brigadier crashes.
                }
                // Reached after a failure too, so an error part-way through still completes the
                // suggestions with the names added before it.
                return builder.buildFuture();
            };

    /**
     * Uses the same prefix filtering as PLAYER_SUGGESTIONS, but over the names in the cached chat
     * summaries; a null summary or a null name is skipped.
     */
    public static final SuggestionProvider<FabricClientCommandSource> CHAT_SUGGESTIONS =
            (context, builder) -> {
                try {
                    String remaining = builder.getRemainingLowerCase();
                    for (LansaRexPayloads.ChatSummary summary : AvailableChatsCache.snapshot()) {
                        if (summary == null || summary.name() == null) continue;
                        String name = summary.name();
                        if (!remaining.isEmpty() && !name.toLowerCase().startsWith(remaining)) continue;
                        builder.suggest(name);
                    }
                } catch (Exception ignored) {
                    // Swallow suggestion errors to prevent Brigadier crashes.
                }
                return builder.buildFuture();
            };

    public static void register() {
        try {
            // This only hooks registerCommand to the event; the command tree is built later, when
            // the event hands over a dispatcher.
            ClientCommandRegistrationCallback.EVENT.register(PChatCommand::registerCommand);
        } catch (Exception ignored) {
            // Avoid breaking client startup if registration fails.
        }
    }

    private static void registerCommand(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                 CommandBuildContext ctx) {
        try {
            // The tree accepts help, invite, invite <player>, join, join <chat>, leave, create
            // <name> and create <name> <password>. A bare invite or join opens a screen, and
            // create without a password passes an empty string. StringArgumentType.string() reads
            // one word or a quoted phrase, so names with spaces must be quoted. A bare /pchat has
            // no executes, so Brigadier treats it as incomplete.
            dispatcher.register(
                    literal("pchat")
                            .then(literal("help")
                                    .executes(c -> showHelp()))
                            .then(literal("invite")
                                    .executes(c -> openInviteScreen())
                                    .then(argument("player", StringArgumentType.string())
                                            .suggests(PLAYER_SUGGESTIONS)
                                            .executes(c -> doInvite(StringArgumentType.getString(c, "player")))))
                            .then(literal("join")
                                    .executes(c -> openJoinScreen())
                                    .then(argument("chat", StringArgumentType.string())
                                            .suggests(CHAT_SUGGESTIONS)
                                            .executes(c -> doJoin(StringArgumentType.getString(c, "chat")))))
                            .then(literal("leave")
                                    .executes(c -> doLeave()))
                            .then(literal("create")
                                    .then(argument("name", StringArgumentType.string())
                                            .executes(c -> doCreate(StringArgumentType.getString(c, "name"), ""))
                                            .then(argument("password", StringArgumentType.string())
                                                    .executes(c -> doCreate(
                                                            StringArgumentType.getString(c, "name"),
                                                            StringArgumentType.getString(c, "password")))))));
        } catch (Exception ignored) {
            // Suppress registration errors to keep client running.
        }
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    private static RequiredArgumentBuilder<FabricClientCommandSource, String> argument(String name,
            ArgumentType<String> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    private static int showHelp() {
        try {
            Minecraft client = Minecraft.getInstance();
            // Without a player there is nowhere to print, so the help is skipped but success is
            // still returned.
            if (client == null || client.player == null) return 1;
            Component banner = Component.literal("--- /pchat commands ---")
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
            client.player.sendSystemMessage(banner);
            client.player.sendSystemMessage(Component.literal("/pchat invite [player]").withStyle(ChatFormatting.AQUA));
            client.player.sendSystemMessage(Component.literal("/pchat join [chat]").withStyle(ChatFormatting.AQUA));
            client.player.sendSystemMessage(Component.literal("/pchat leave").withStyle(ChatFormatting.AQUA));
            client.player.sendSystemMessage(Component.literal("/pchat create <name> [password]").withStyle(ChatFormatting.AQUA));
            client.player.sendSystemMessage(Component.literal("/pchat help").withStyle(ChatFormatting.AQUA));
        } catch (Exception ignored) {
            // Avoid command errors from crashing the client.
        }
        return 1;
    }

    private static int openInviteScreen() {
        try {
            Minecraft client = Minecraft.getInstance();
            if (client == null) return 1;
            // The new screen is given null for both arguments and replaces whatever screen is
            // open.
            client.setScreen(new LansaRexInviteScreen(null, null));
        } catch (Exception ignored) {
            // no-op
        }
        return 1;
    }

    private static int doInvite(String player) {
        try {
            // A Brigadier string argument is empty only when typed as a quoted "", which falls
            // back to the invite screen.
            if (player == null || player.isEmpty()) return openInviteScreen();
            // The confirmation below is printed as soon as the request is sent, not after any
            // reply, and is skipped if sendInvite throws.
            ChatClientCommand.sendInvite(player);
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.player != null) {
                client.player.sendSystemMessage(Component.literal("Invited " + player + ".")
                        .withStyle(ChatFormatting.GREEN));
            }
        } catch (Exception ignored) {
            // no-op
        }
        return 1;
    }

    private static int openJoinScreen() {
        try {
            Minecraft client = Minecraft.getInstance();
            if (client == null) return 1;
            client.setScreen(new LansaRexJoinListScreen(null));
        } catch (Exception ignored) {
            // no-op
        }
        return 1;
    }

    private static int doJoin(String chat) {
        try {
            if (chat == null || chat.isEmpty()) return openJoinScreen();

            // Takes the first cached chat whose name equals the input ignoring case; for example,
            // "lobby" matches a summary named "Lobby".
            LansaRexPayloads.ChatSummary match = null;
            for (LansaRexPayloads.ChatSummary s : AvailableChatsCache.snapshot()) {
                if (s == null || s.name() == null) continue;
                if (s.name().equalsIgnoreCase(chat)) {
                    match = s;
                    break;
                }
            }

            // A name absent from the cache is still sent as typed, with an empty password, leaving
            // the outcome to the receiving side.
            if (match == null) {
                ChatClientCommand.sendJoin(chat, "");
                return 1;
            }

            // Only a public chat without a password is joined directly, again with the name as
            // typed. A private chat, or one with a password, opens the password screen instead,
            // which gets the cached name in its stored casing, e.g. "Lobby" rather than "lobby".
            if (match.isPublic() && !match.hasPassword()) {
                ChatClientCommand.sendJoin(chat, "");
                return 1;
            } else {
                Minecraft client = Minecraft.getInstance();
                if (client != null) {
                    client.setScreen(new LansaRexPasswordScreen(null, match.name()));
                }
                return 1;
            }
        } catch (Exception ignored) {
            // no-op
        }
        return 1;
    }

    /**
     * Leaving takes no argument and prints no confirmation, unlike invite and create.
     */
    private static int doLeave() {
        try {
            ChatClientCommand.sendLeave();
        } catch (Exception ignored) {
            // no-op
        }
        return 1;
    }

    private static int doCreate(String name, String password) {
        try {
            // The name and password are sent unchanged, with no check here for empty values. The
            // "Creating" message follows the send and is skipped if sendCreate throws.
            ChatClientCommand.sendCreate(name, password);
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.player != null) {
                client.player.sendSystemMessage(Component.literal("Creating '" + name + "'...")
                        .withStyle(ChatFormatting.AQUA));
            }
        } catch (Exception ignored) {
            // no-op
        }
        return 1;
    }
}
