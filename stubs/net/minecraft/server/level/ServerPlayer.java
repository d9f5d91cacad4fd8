// Stand-in for Minecraft's ServerPlayer: a connected player as the server sees him.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {
    private final GameProfile profile;
    private final ServerLevel level;
    public ServerGamePacketListenerImpl connection;

    /**
     * The id is derived from the name, as for players of a server in offline mode.
     */
    public ServerPlayer(MinecraftServer server, String name) {
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.level = new ServerLevel(server);
    }

    public UUID getUUID() { return profile.id(); }
    public GameProfile getGameProfile() { return profile; }
    public String getScoreboardName() { return profile.name(); }
    public ServerLevel level() { return level; }
}
