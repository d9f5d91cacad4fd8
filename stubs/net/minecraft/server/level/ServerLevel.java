// Stand-in for Minecraft's ServerLevel: the world a player is in, on its server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;

public record ServerLevel(MinecraftServer getServer) {
}
