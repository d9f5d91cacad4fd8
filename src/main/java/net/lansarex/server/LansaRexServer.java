package net.lansarex.server;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.lansarex.server.command.ChatCommand;
import net.lansarex.server.network.ServerPayloadHandlers;

public class LansaRexServer implements ModInitializer {
    @Override
    public void onInitialize() {
        // Register server packet receivers
        ServerPayloadHandlers.register();

        // Register the server-side chat command
        ChatCommand.register();

        // Reset chat states on server start/stop
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ChatManager.reset());
        // Cleared on both start and stop because static state outlives a server in the same JVM,
        // so one session's chats would otherwise appear in the next.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ChatManager.reset());

        // Remove player references on logout
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // On reconnect the player must send the handshake again to receive messages.
            ChatManager.removeModUser(server, handler.getPlayer().getUUID());
        });
    }
}
