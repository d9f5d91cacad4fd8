// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of one player's connection.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final Consumer<CustomPacketPayload> client;

    /**
     * Payloads sent to the player go to the client, which has already decoded them.
     */
    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<CustomPacketPayload> client) {
        this.player = player;
        this.client = client;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(CustomPacketPayload payload) {
        client.accept(payload);
    }
}
