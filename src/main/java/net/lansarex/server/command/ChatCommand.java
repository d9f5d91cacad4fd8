package net.lansarex.server.command;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.lansarex.server.ChatManager;

/**
 * The server command /pchat: the whole rest of the line is handed to ChatManager for the player who
 * typed it, so "/pchat tell Bob hi" works like the client's "tell Bob hi".
 */
public class ChatCommand {
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("pchat")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // Only players can chat; the server console gets nothing.
                                    ServerPlayer player = context.getSource().getPlayer();
                                    if (player != null) {
                                        ChatManager.handleCommand(player, StringArgumentType.getString(context, "text"));
                                    }
                                    return 1;
                                }))));
    }
}
