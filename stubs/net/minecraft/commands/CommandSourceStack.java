// Stand-in for Minecraft's CommandSourceStack: who runs a server command.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer getPlayer) {
}
