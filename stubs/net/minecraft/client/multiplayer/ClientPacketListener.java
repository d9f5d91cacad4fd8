// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /**
     * The local player as the server knows him; payloads sent from this client arrive as his.
     */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /**
     * The tab list: every player on the server.
     */
    public List<PlayerInfo> getOnlinePlayers() {
        return serverPlayer.level().getServer().getPlayerList().getPlayers().stream()
                .map(player -> new PlayerInfo(player.getGameProfile())).toList();
    }
}
