package net.lansarex.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.lansarex.common.PrivateChat;
import net.lansarex.common.LansaRexPayloads;

/**
 * All state is static and in memory. chatsByName is keyed by the lowercased chat name, and
 * activeChatByPlayer stores that same lowercased key, so a player is in at most one chat at a
 * time.
 */
public class ChatManager {
    private static final Map<String, PrivateChat> chatsByName = new HashMap<>();
    private static final Map<UUID, String> activeChatByPlayer = new HashMap<>();
    private static final Set<UUID> modUsers = new HashSet<>();

    public static void addModUser(UUID uuid) {
        modUsers.add(uuid);
    }

    public static void removeModUser(UUID uuid) {
        // Dropping the active entry and then leaving the chat deletes the chat if this player was
        // its last member. Pending invites held in other chats stay.
        modUsers.remove(uuid);
        String activeChat = activeChatByPlayer.remove(uuid);
        if (activeChat != null) {
            leaveChat(uuid, activeChat);
        }
    }

    public static boolean isModUser(UUID uuid) {
        return modUsers.contains(uuid);
    }

    public static void handleCommand(ServerPlayer player, String commandStr) {
        // Splits on the first space only: "tell Bob hi there" gives subcommand "tell" and args
        // "Bob hi there". A message whose first word is a subcommand name is therefore run as that
        // command.
        String[] parts = commandStr.split(" ", 2);
        String subCommand = parts[0].toLowerCase();
        String args = parts.length > 1 ? parts[1] : "";

        switch (subCommand) {
            case "create" -> handleCreate(player, args);
            case "join" -> handleJoin(player, args);
            case "invite" -> handleInvite(player, args);
            case "leave" -> handleLeave(player);
            case "tell" -> handleTell(player, args);
            case "global" -> handleGlobal(player, args);
            default -> {
                // Empty or whitespace-only input is dropped silently. Any other text is sent whole
                // as a chat message.
                if (!commandStr.trim().isEmpty()) {
                    handleMessage(player, commandStr);
                }
            }
        }
    }

    private static void handleCreate(ServerPlayer player, String name) {
        if (name.trim().isEmpty()) return;
        // Names are unique regardless of case. PrivateChat keeps the typed casing for display.
        String lowerName = name.toLowerCase();

        if (activeChatByPlayer.containsKey(player.getUUID())) {
            sendSystemMessage(player, "You cannot create a new chat while you are already in one. Use /pchat leave first.", true);
            return;
        }

        if (chatsByName.containsKey(lowerName)) {
            sendSystemMessage(player, "A chat with that name already exists.", true);
            return;
        }

        PrivateChat newChat = new PrivateChat(name, player.getUUID());
        chatsByName.put(lowerName, newChat);
        activeChatByPlayer.put(player.getUUID(), lowerName);
        sendSystemMessage(player, "You created the private chat '" + name + "'. You are now inside.", false);
    }

    private static void handleJoin(ServerPlayer player, String name) {
        if (name.trim().isEmpty()) return;
        String lowerName = name.toLowerCase();

        String activeChatName = activeChatByPlayer.get(player.getUUID());
        if (activeChatName != null) {
            if (activeChatName.equals(lowerName)) {
                sendSystemMessage(player, "You cannot join the same chat you are already in.", true);
            } else {
                sendSystemMessage(player, "You are already in a private chat. Use /pchat leave first.", true);
            }
            return;
        }

        PrivateChat chat = chatsByName.get(lowerName);
        // Joining needs a pending invite, which is consumed on success.
        if (chat == null || !chat.getPendingInvites().contains(player.getUUID())) {
            sendSystemMessage(player, "You have not been invited to this chat.", true);
            return;
        }

        chat.getPendingInvites().remove(player.getUUID());
        chat.getMembers().add(player.getUUID());
        activeChatByPlayer.put(player.getUUID(), lowerName);

        sendSystemMessage(player, "You joined the chat '" + chat.getName() + "'.", false);
    }

    private static void handleInvite(ServerPlayer player, String targetName) {
        if (targetName.trim().isEmpty()) return;

        String activeChatName = activeChatByPlayer.get(player.getUUID());
        if (activeChatName == null) {
            sendSystemMessage(player, "You are not in a private chat to invite someone.", true);
            return;
        }

        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);

        // Offline players and players without the mod get the same reply.
        if (target == null || !isModUser(target.getUUID())) {
            sendSystemMessage(player, "That player is not available for Privy Chat.", true);
            return;
        }

        // Relies on every activeChatByPlayer entry naming a chat that still exists.
        PrivateChat chat = chatsByName.get(activeChatName);
        if (chat.getMembers().contains(target.getUUID())) {
            sendSystemMessage(player, "That player is already in this chat.", true);
            return;
        }

        if (chat.getPendingInvites().contains(target.getUUID())) {
            sendSystemMessage(player, "That player is already invited to this chat.", true);
            return;
        }

        chat.getPendingInvites().add(target.getUUID());
        sendSystemMessage(player, "You invited " + target.getScoreboardName() + " to the chat.", false);
        // The displayed name can be typed in any case, because join lowercases it.
        sendSystemMessage(target, "You were invited to the chat '" + chat.getName() + "'. Use /pchat join " + chat.getName() + " to enter.", false);
    }

    private static void handleLeave(ServerPlayer player) {
        // Removed before leaveChat so the player is unmapped even if the chat is already gone.
        String activeChatName = activeChatByPlayer.remove(player.getUUID());
        if (activeChatName == null) {
            sendSystemMessage(player, "You are not in a private chat.", false);
            return;
        }

        leaveChat(player.getUUID(), activeChatName);
        sendSystemMessage(player, "You left the private chat.", false);
    }

    private static void leaveChat(UUID playerUuid, String chatName) {
        PrivateChat chat = chatsByName.get(chatName);
        if (chat != null) {
            chat.getMembers().remove(playerUuid);
            // When the last member leaves, the chat and its pending invites are deleted and the
            // name can be reused.
            if (chat.getMembers().isEmpty()) {
                chatsByName.remove(chatName);
            }
        }
    }

    private static void handleTell(ServerPlayer player, String args) {
        String[] parts = args.split(" ", 2);
        // Needs both a target and a message. "Bob" alone is ignored without feedback.
        if (parts.length < 2) return;

        String targetName = parts[0];
        String message = parts[1];

        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);

        if (target == null || !isModUser(target.getUUID())) {
            sendSystemMessage(player, "That player is not available for Privy Chat.", true);
            return;
        }

        if (target.getUUID().equals(player.getUUID())) {
            sendSystemMessage(player, "You cannot whisper to yourself.", true);
            return;
        }

        // The target sees the sender's name. The sender's echo carries the target's name, which
        // the client renders as "You whisper to ...".
        sendPayloadMessage(target, player.getScoreboardName(), message, "tell");
        sendPayloadMessage(player, target.getScoreboardName(), message, "tell_self");
    }

    private static void handleGlobal(ServerPlayer player, String message) {
        if (message.trim().isEmpty()) return;
        broadcastToModUsers(player.level().getServer(), player.getScoreboardName(), message, "global");
    }

    private static void handleMessage(ServerPlayer player, String message) {
        String activeChatName = activeChatByPlayer.get(player.getUUID());
        if (activeChatName == null) {
            // Outside a private chat, plain text goes to every online mod user as global.
            broadcastToModUsers(player.level().getServer(), player.getScoreboardName(), message, "global");
        } else {
            PrivateChat chat = chatsByName.get(activeChatName);
            if (chat != null) {
                broadcastToChat(player.level().getServer(), chat, player.getScoreboardName(), message);
            }
        }
    }

    private static void broadcastToModUsers(MinecraftServer server, String senderName, String message, String type) {
        if (server == null) return;
        LansaRexPayloads.MessagePayload payload = new LansaRexPayloads.MessagePayload(senderName, message, type);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (isModUser(p.getUUID())) {
                ServerPlayNetworking.send(p, payload);
            }
        }
    }

    private static void broadcastToChat(MinecraftServer server, PrivateChat chat, String senderName, String message) {
        if (server == null) return;
        // The sender is reached like any member, so the sender also gets their own line back.
        LansaRexPayloads.MessagePayload payload = new LansaRexPayloads.MessagePayload(senderName, message, "group");
        for (UUID memberId : chat.getMembers()) {
            ServerPlayer p = server.getPlayerList().getPlayer(memberId);
            // Offline members are skipped but keep their membership.
            if (p != null) {
                ServerPlayNetworking.send(p, payload);
            }
        }
    }

    private static void sendSystemMessage(ServerPlayer player, String message, boolean isError) {
        String type = isError ? "error" : "system";
        sendPayloadMessage(player, "System", message, type);
    }

    private static void sendPayloadMessage(ServerPlayer player, String senderName, String message, String type) {
        // Every message from this class passes this check: null players and players without the
        // mod receive nothing.
        if (player != null && isModUser(player.getUUID())) {
            ServerPlayNetworking.send(player, new LansaRexPayloads.MessagePayload(senderName, message, type));
        }
    }

    /**
     * Clears everything; chats, memberships and handshakes do not survive a server restart.
     */
    public static void reset() {
        chatsByName.clear();
        activeChatByPlayer.clear();
        modUsers.clear();
    }
}
