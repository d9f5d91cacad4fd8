/*
 * Registers the mod's play-phase payload codecs with Fabric and installs server receivers for the
 * serverbound ones. Clientbound types get codecs only, so the server can encode them but never
 * accepts them from clients. Each receiver defers its work to the server thread through execute,
 * so ChatManager is touched only there. A client must send the handshake before its commands are
 * acted on.
 */
package net.lansarex.server.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.lansarex.common.LansaRexPayloads;
import net.lansarex.server.ChatManager;

/**
 * Registers network payloads and handlers on the server.
 */
public class ServerPayloadHandlers {
    /**
     * Registers all server payloads and handlers.
     */
    public static void register() {
        // Register payload types
        PayloadTypeRegistry.serverboundPlay().register(
                LansaRexPayloads.HandshakePayload.TYPE, LansaRexPayloads.HandshakePayload.CODEC);

        // The receiver for this payload drops it unless the sender's handshake has already marked
        // them as a mod user.
        PayloadTypeRegistry.serverboundPlay().register(
                LansaRexPayloads.CommandPayload.TYPE, LansaRexPayloads.CommandPayload.CODEC);

        // Registered only in the clientbound direction, so a client sending this type is not
        // handled here.
        PayloadTypeRegistry.clientboundPlay().register(
                LansaRexPayloads.MessagePayload.TYPE, LansaRexPayloads.MessagePayload.CODEC);

        // Each list request is answered with its response.
        PayloadTypeRegistry.serverboundPlay().register(
                LansaRexPayloads.ChatListRequestPayload.TYPE, LansaRexPayloads.ChatListRequestPayload.CODEC);

        // Sent as the reply to each chat-list request, carrying ChatManager's current chat
        // summaries.
        PayloadTypeRegistry.clientboundPlay().register(
                LansaRexPayloads.ChatListResponsePayload.TYPE, LansaRexPayloads.ChatListResponsePayload.CODEC);

        PayloadTypeRegistry.serverboundPlay().register(
                LansaRexPayloads.PlayerListRequestPayload.TYPE, LansaRexPayloads.PlayerListRequestPayload.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
                LansaRexPayloads.PlayerListResponsePayload.TYPE, LansaRexPayloads.PlayerListResponsePayload.CODEC);

        // No receiver or send in this method uses this type; it is registered only so it can be
        // encoded when sent elsewhere.
        PayloadTypeRegistry.clientboundPlay().register(
                LansaRexPayloads.ChatStatePayload.TYPE, LansaRexPayloads.ChatStatePayload.CODEC);

        // Handle client handshake
        ServerPlayNetworking.registerGlobalReceiver(
                LansaRexPayloads.HandshakePayload.TYPE,
                (payload, context) -> context.player().level().getServer().execute(() ->
                        ChatManager.addModUser(context.player().getUUID())));

        // Handle command requests from client
        ServerPlayNetworking.registerGlobalReceiver(
                LansaRexPayloads.CommandPayload.TYPE,
                (payload, context) -> context.player().level().getServer().execute(() -> {
                    // Players whose UUID was never added by the handshake receiver have their
                    // commands silently ignored, with no reply.
                    if (ChatManager.isModUser(context.player().getUUID())) {
                        ChatManager.handleCommand(context.player(), payload.command());
                    }
                }));

        // Answer the list requests of the client's caches
        ServerPlayNetworking.registerGlobalReceiver(
                LansaRexPayloads.ChatListRequestPayload.TYPE,
                (payload, context) -> context.player().level().getServer().execute(() ->
                        ServerPlayNetworking.send(context.player(),
                                new LansaRexPayloads.ChatListResponsePayload(ChatManager.getChatSummaries()))));

        // The reply goes only to the requesting player, built from the names ChatManager resolves
        // against that player's server.
        ServerPlayNetworking.registerGlobalReceiver(
                LansaRexPayloads.PlayerListRequestPayload.TYPE,
                (payload, context) -> context.player().level().getServer().execute(() ->
                        ServerPlayNetworking.send(context.player(),
                                new LansaRexPayloads.PlayerListResponsePayload(ChatManager.getModUserNames(context.player().level().getServer())))));
    }
}
