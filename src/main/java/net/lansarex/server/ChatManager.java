/*
 * Keeps all private-chat state on the server and turns the text commands of clients into changes
 * to it. handleCommand routes each command string by its first word to a handler. The handlers
 * check the sender's standing, update chatsByName, activeChatByPlayer and the PrivateChat objects,
 * and report back through sendSystemMessage and sendChatState. Single-player packets go through
 * sendPayload, so they reach only players recorded by addModUser. The three static collections are
 * shared by all handlers and emptied by reset, which LansaRexServer calls when the server starts
 * and when it stops; removeModUser runs when a player disconnects.
 */
package net.lansarex.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.lansarex.common.PrivateChat;
import net.lansarex.common.LansaRexPayloads;

public class ChatManager {
    /**
     * Keyed by the lowercased chat name, so two names that differ only in case clash. The
     * PrivateChat keeps the name as it was typed, for display.
     */
    private static final Map<String, PrivateChat> chatsByName = new HashMap<>();
    /**
     * Maps a player to the key of the one chat he is in, so a player is in at most one chat.
     * handleCreate and handleJoin refuse while an entry exists.
     */
    private static final Map<UUID, String> activeChatByPlayer = new HashMap<>();
    /**
     * Players who announced the mod. sendPayload and broadcastToModUsers check this set before
     * sending.
     */
    private static final Set<UUID> modUsers = new HashSet<>();

    public static void addModUser(UUID uuid) {
        modUsers.add(uuid);
    }

    public static void removeModUser(MinecraftServer server, UUID uuid) {
        modUsers.remove(uuid);
        // The entry is removed here, and leaveChat then takes the player out of the member set. If
        // he was the last member the chat is dropped; otherwise the others get a fresh state.
        String activeChat = activeChatByPlayer.remove(uuid);
        if (activeChat != null) {
            leaveChat(server, uuid, activeChat);
        }
    }

    public static boolean isModUser(UUID uuid) {
        return modUsers.contains(uuid);
    }

    public static void handleCommand(ServerPlayer player, String commandStr) {
        // Example: "join my chat pw" gives subCommand "join" and args "my chat pw", while "hello
        // there" matches no case, so the whole string goes to handleMessage. Only the first word
        // is lowercased, so a message whose first word is a subcommand name, in any case, runs as
        // that command.
        String[] parts = commandStr.split(" ", 2);
        String subCommand = parts[0].toLowerCase();
        String args = parts.length > 1 ? parts[1] : "";

        switch (subCommand) {
            case "create" -> handleCreate(player, args);
            case "join" -> handleJoin(player, args);
            case "invite" -> handleInvite(player, args);
            case "leave" -> handleLeave(player);
            case "password" -> handlePassword(player, args);
            case "disband" -> handleDisband(player);
            case "promote", "mute", "unmute", "kick", "ban" -> handleMemberAction(player, subCommand, args);
            case "tell" -> handleTell(player, args);
            case "global" -> handleGlobal(player, args);
            default -> {
                // A blank string is dropped rather than sent as an empty message.
                if (!commandStr.trim().isEmpty()) {
                    handleMessage(player, commandStr);
                }
            }
        }
    }

    private static void handleCreate(ServerPlayer player, String name) {
        if (name.trim().isEmpty()) return;
        // The name keeps its case and spaces for display but is stored lowercased, so "Fun" is
        // refused while "fun" exists.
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
        // Both maps are updated together, so the creator is inside the new chat at once.
        chatsByName.put(lowerName, newChat);
        activeChatByPlayer.put(player.getUUID(), lowerName);
        sendSystemMessage(player, "You created the private chat '" + name + "'. You are now inside.", false);
        sendChatState(player.level().getServer(), newChat);
    }

    private static void handleJoin(ServerPlayer player, String args) {
        if (args.trim().isEmpty()) return;
        // The whole text names the chat if such a chat exists. Otherwise the longest chat name
        // that the text starts with, followed by a space, is the chat and the rest is the
        // password: "my chat pw" joins "my chat" with "pw".
        String lowerName = args.toLowerCase();
        String password = "";
        if (!chatsByName.containsKey(lowerName)) {
            String longest = null;
            for (String key : chatsByName.keySet()) {
                // Example: with chats "my" and "my chat", the args "My Chat pw" are lowercased to
                // "my chat pw", which is no key. Both "my " and "my chat " are prefixes, and "my
                // chat" is the longer one, so the password becomes args.substring(8), which is
                // "pw". The substring comes from args, so the password keeps the case it was typed
                // in, while the name match ignores case.
                if (lowerName.startsWith(key + " ") && (longest == null || key.length() > longest.length())) {
                    longest = key;
                }
            }
            if (longest != null) {
                password = args.substring(longest.length() + 1);
                lowerName = longest;
            }
        }

        // This check runs after the name is resolved, so the same-chat reply compares against the
        // resolved key.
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
        if (chat == null) {
            // An unknown chat gets the same reply as a chat the player was not invited to.
            sendSystemMessage(player, "You have not been invited to this chat.", true);
            return;
        }

        if (chat.getBanned().contains(player.getUUID())) {
            sendSystemMessage(player, "You are banned from this chat.", true);
            return;
        }

        // A pending invite admits and is consumed. Without one, a public chat admits anyone and a
        // private chat only with its password.
        boolean invited = chat.getPendingInvites().remove(player.getUUID());
        if (!invited && !chat.isPublic() && !chat.getPassword().equals(password)) {
            // The reply depends on whether any password text followed the name. "join secret"
            // alone leaves the password as "" and reports a missing invite, not a wrong password.
            sendSystemMessage(player, password.isEmpty() ? "You have not been invited to this chat." : "Wrong password for this chat.", true);
            return;
        }

        // Membership is recorded both on the chat and in activeChatByPlayer. The leave, kick, ban
        // and disband paths remove it from both.
        chat.getMembers().add(player.getUUID());
        activeChatByPlayer.put(player.getUUID(), lowerName);

        sendSystemMessage(player, "You joined the chat '" + chat.getName() + "'.", false);
        sendChatState(player.level().getServer(), chat);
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

        // Invites go only to online players who sent the handshake. The invite is stored by UUID
        // on the chat and consumed by handleJoin.
        if (target == null || !isModUser(target.getUUID())) {
            sendSystemMessage(player, "That player is not available for Privy Chat.", true);
            return;
        }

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
        sendSystemMessage(target, "You were invited to the chat '" + chat.getName() + "'. Use /pchat join " + chat.getName() + " to enter.", false);
    }

    private static void handleLeave(ServerPlayer player) {
        // The entry is removed first, so a second leave reports that the player is in no chat.
        String activeChatName = activeChatByPlayer.remove(player.getUUID());
        if (activeChatName == null) {
            sendSystemMessage(player, "You are not in a private chat.", false);
            return;
        }

        leaveChat(player.level().getServer(), player.getUUID(), activeChatName);
        sendSystemMessage(player, "You left the private chat.", false);
        // The leaver gets the empty state separately because leaveChat informs only the remaining
        // members.
        sendEmptyChatState(player);
    }

    /**
     * When the last member leaves, the chat is deleted and its name is free again for
     * handleCreate. No state is sent then, because no members remain.
     */
    private static void leaveChat(MinecraftServer server, UUID playerUuid, String chatName) {
        PrivateChat chat = chatsByName.get(chatName);
        if (chat != null) {
            chat.getMembers().remove(playerUuid);
            if (chat.getMembers().isEmpty()) {
                chatsByName.remove(chatName);
            } else {
                sendChatState(server, chat);
            }
        }
    }

    /**
     * Returns the sender's chat if the sender owns it. Otherwise the sender is told why not and
     * null is returned.
     */
    private static PrivateChat getOwnedChat(ServerPlayer player) {
        String activeChatName = activeChatByPlayer.get(player.getUUID());
        if (activeChatName == null) {
            sendSystemMessage(player, "You are not in a private chat.", true);
            return null;
        }
        PrivateChat chat = chatsByName.get(activeChatName);
        // Ownership is compared by UUID, so it does not depend on the player's display name.
        if (!player.getUUID().equals(chat.getOwner())) {
            sendSystemMessage(player, "Only the owner of the chat can do that.", true);
            return null;
        }
        return chat;
    }

    private static void handlePassword(ServerPlayer player, String password) {
        PrivateChat chat = getOwnedChat(player);
        if (chat == null) return;

        // A chat with a password is private. An empty password removes it, and the chat is
        // public again.
        chat.setPassword(password);
        if (password.isEmpty()) {
            sendSystemMessage(player, "The chat '" + chat.getName() + "' has no password now and is public.", false);
        } else {
            sendSystemMessage(player, "The password of the chat '" + chat.getName() + "' is set. The chat is private.", false);
        }
        sendChatState(player.level().getServer(), chat);
    }

    private static void handleDisband(ServerPlayer player) {
        PrivateChat chat = getOwnedChat(player);
        if (chat == null) return;

        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // The chat is removed from the map before the loop, and each member's entry is removed
        // inside it. Offline members yield a null player, which sendPayload skips.
        chatsByName.remove(activeChatByPlayer.get(player.getUUID()));
        for (UUID memberId : chat.getMembers()) {
            activeChatByPlayer.remove(memberId);
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            sendSystemMessage(member, "The chat '" + chat.getName() + "' was disbanded.", false);
            sendEmptyChatState(member);
        }
    }

    /**
     * promote, mute, unmute, kick and ban: the owner acts on an online member found by name.
     */
    private static void handleMemberAction(ServerPlayer player, String action, String targetName) {
        if (targetName.trim().isEmpty()) return;
        PrivateChat chat = getOwnedChat(player);
        if (chat == null) return;

        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);

        // Offline players and players outside the chat get the same reply.
        if (target == null || !chat.getMembers().contains(target.getUUID())) {
            sendSystemMessage(player, "That player is not a member of this chat.", true);
            return;
        }

        // This runs after the membership check, so an owner who names himself reaches it, since he
        // is a member.
        if (target.getUUID().equals(player.getUUID())) {
            sendSystemMessage(player, "You cannot do that to yourself.", true);
            return;
        }

        String name = target.getScoreboardName();
        switch (action) {
            case "promote" -> {
                // The chat has one owner, so the old owner becomes a plain member.
                chat.setOwner(target.getUUID());
                sendSystemMessage(player, "You made " + name + " the owner of the chat.", false);
                sendSystemMessage(target, "You are now the owner of the chat '" + chat.getName() + "'.", false);
            }
            case "mute" -> {
                chat.getMuted().add(target.getUUID());
                sendSystemMessage(player, "You muted " + name + ".", false);
                sendSystemMessage(target, "You were muted in the chat '" + chat.getName() + "'.", false);
            }
            case "unmute" -> {
                chat.getMuted().remove(target.getUUID());
                sendSystemMessage(player, "You unmuted " + name + ".", false);
                sendSystemMessage(target, "You were unmuted in the chat '" + chat.getName() + "'.", false);
            }
            default -> {
                // Kick and ban take the member out as leaving does; a banned player also cannot
                // join again.
                boolean ban = action.equals("ban");
                // The ban is recorded before the removal, so handleJoin refuses the player at
                // once.
                if (ban) chat.getBanned().add(target.getUUID());
                // leaveChat already sends the remaining members their new state, which is why this
                // case returns instead of reaching sendChatState below.
                leaveChat(server, target.getUUID(), activeChatByPlayer.remove(target.getUUID()));
                sendSystemMessage(player, "You " + (ban ? "banned " : "kicked ") + name + " from the chat.", false);
                sendSystemMessage(target, "You were " + (ban ? "banned" : "kicked") + " from the chat '" + chat.getName() + "'.", false);
                sendEmptyChatState(target);
                return;
            }
        }
        // Reached by promote, mute and unmute, so every online member sees the new owner or the
        // new muted list.
        sendChatState(server, chat);
    }

    private static void handleTell(ServerPlayer player, String args) {
        // Example: "Alex hi there" sends "hi there" to Alex, while "Alex" alone gives one part and
        // is ignored without a reply.
        String[] parts = args.split(" ", 2);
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

        // The recipient's copy is labelled with the sender's name and the sender's copy with the
        // recipient's. The client turns these into "X whisper to you" and "You whisper to X".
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
            // A player in no chat speaks to every mod user, as the global subcommand does.
            broadcastToModUsers(player.level().getServer(), player.getScoreboardName(), message, "global");
        } else {
            PrivateChat chat = chatsByName.get(activeChatName);
            // A muted member's messages are not delivered to the chat.
            if (chat != null && chat.getMuted().contains(player.getUUID())) {
                sendSystemMessage(player, "You are muted in this chat.", true);
            } else if (chat != null) {
                broadcastToChat(player.level().getServer(), chat, player.getScoreboardName(), message);
            }
        }
    }

    private static void broadcastToModUsers(MinecraftServer server, String senderName, String message, String type) {
        if (server == null) return;
        LansaRexPayloads.MessagePayload payload = new LansaRexPayloads.MessagePayload(senderName, message, type);
        // The sender is a mod user too, so he receives his own line by the same path as everyone
        // else.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (isModUser(p.getUUID())) {
                ServerPlayNetworking.send(p, payload);
            }
        }
    }

    private static void broadcastToChat(MinecraftServer server, PrivateChat chat, String senderName, String message) {
        if (server == null) return;
        LansaRexPayloads.MessagePayload payload = new LansaRexPayloads.MessagePayload(senderName, message, "group");
        // Sends directly to each online chat member, without going through sendPayload.
        for (UUID memberId : chat.getMembers()) {
            ServerPlayer p = server.getPlayerList().getPlayer(memberId);
            if (p != null) {
                ServerPlayNetworking.send(p, payload);
            }
        }
    }

    private static void sendSystemMessage(ServerPlayer player, String message, boolean isError) {
        // Every server notice carries the sender name System. The client shows error in red and
        // system in gray.
        String type = isError ? "error" : "system";
        sendPayloadMessage(player, "System", message, type);
    }

    private static void sendPayloadMessage(ServerPlayer player, String senderName, String message, String type) {
        sendPayload(player, new LansaRexPayloads.MessagePayload(senderName, message, type));
    }

    private static void sendPayload(ServerPlayer player, CustomPacketPayload payload) {
        // Every message and chat state from this class passes this check: null players and
        // players without the mod receive nothing.
        if (player != null && isModUser(player.getUUID())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Sends the chat's state to each of its online members, after every change to the chat.
     */
    private static void sendChatState(MinecraftServer server, PrivateChat chat) {
        if (server == null) return;
        // A mute outlasts leaving, so only the members among the muted are listed.
        List<UUID> mutedMembers = chat.getMembers().stream().filter(chat.getMuted()::contains).toList();
        LansaRexPayloads.ChatStatePayload payload = new LansaRexPayloads.ChatStatePayload(chat.getName(), chat.isPublic(),
                chat.getOwner(), getOnlineNames(server, chat.getMembers()), getOnlineNames(server, mutedMembers));
        for (UUID memberId : chat.getMembers()) {
            sendPayload(server.getPlayerList().getPlayer(memberId), payload);
        }
    }

    /**
     * The empty name tells the player that he is no longer in a chat.
     */
    private static void sendEmptyChatState(ServerPlayer player) {
        // The client's handler returns on the empty name before reading any other field.
        sendPayload(player, new LansaRexPayloads.ChatStatePayload("", true, new UUID(0L, 0L), List.of(), List.of()));
    }

    private static List<String> getOnlineNames(MinecraftServer server, Collection<UUID> players) {
        List<String> names = new ArrayList<>();
        for (UUID id : players) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) names.add(p.getScoreboardName());
        }
        return names;
    }

    /**
     * Every chat on the server, for the client's list of available groups.
     */
    public static List<LansaRexPayloads.ChatSummary> getChatSummaries() {
        List<LansaRexPayloads.ChatSummary> summaries = new ArrayList<>();
        // Every chat is listed, private ones included. The order follows the HashMap and can
        // change between calls.
        for (PrivateChat chat : chatsByName.values()) {
            summaries.add(new LansaRexPayloads.ChatSummary(chat.getName(), chat.isPublic(), !chat.isPublic()));
        }
        return summaries;
    }

    /**
     * The names of the online players with the mod, for the client's invite list.
     */
    public static List<String> getModUserNames(MinecraftServer server) {
        List<String> names = new ArrayList<>();
        // A null server gives an empty list rather than an exception.
        if (server == null) return names;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (isModUser(p.getUUID())) names.add(p.getScoreboardName());
        }
        return names;
    }

    public static void reset() {
        // Clearing modUsers means no player receives packets until addModUser runs for him again.
        chatsByName.clear();
        activeChatByPlayer.clear();
        modUsers.clear();
    }
}
