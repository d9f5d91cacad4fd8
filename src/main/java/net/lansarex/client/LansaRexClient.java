package net.lansarex.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.lansarex.client.input.LansaRexKeyBindings;
import net.lansarex.client.network.AvailableChatsCache;
import net.lansarex.client.network.ClientPayloadHandlers;
import net.lansarex.client.network.OnlinePlayerCache;
import net.lansarex.client.overlay.ChatLogOverlay;
import net.lansarex.common.LansaRexPayloads;

public class LansaRexClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Register client packet receivers
        ClientPayloadHandlers.register();

        // Register the client-side chat command
        ChatClientCommand.register();

        // Hook when client joins a server to send handshake
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Sent on every join because the server only delivers Privy Chat payloads to players
            // it has marked as mod users, and this announces the mod is installed.
            ClientPlayNetworking.send(new LansaRexPayloads.HandshakePayload());
        });

        // Registered after the handshake hook, so on joining the handshake goes out before the
        // player cache's first request.
        LansaRexKeyBindings.register();
        ChatLogOverlay.register();
        AvailableChatsCache.register();
        OnlinePlayerCache.register();
    }
}
