// Stand-in for Minecraft's LocalPlayer: the player at this client; his chat is printed.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final GameProfile profile;

    public LocalPlayer(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
