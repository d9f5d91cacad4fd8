package net.lansarex.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.lansarex.client.command.PChatCommand;
import net.lansarex.common.LansaRexPayloads;

/**
 * Sends the client's requests to the server, each as one CommandPayload line whose first word the
 * server reads as the subcommand. A failed send throws to the caller, so its input is kept.
 */
public class ChatClientCommand {

    public static void register() {
        PChatCommand.register();
    }

    public static void sendCreate(String name, String password) {
        send("create " + name);
        // The password is set in a second step, once the chat exists and the sender owns it.
        if (password != null && !password.isEmpty()) {
            send("password " + password);
        }
    }

    /**
     * The server takes the chat name before the password, so the name may itself contain spaces.
     */
    public static void sendJoin(String chatName, String password) {
        send(password == null || password.isEmpty() ? "join " + chatName : "join " + chatName + " " + password);
    }

    public static void sendInvite(String player) {
        send("invite " + player);
    }

    public static void sendLeave() {
        send("leave");
    }

    /**
     * Plain text goes to the chat the sender is in, so the name is not sent.
     */
    public static void sendUiMessage(String chatName, String text) {
        send(text);
    }

    /**
     * An empty password makes the chat public.
     */
    public static void sendChangePassword(String password) {
        send("password " + password);
    }

    public static void sendDisband() {
        send("disband");
    }

    public static void sendPromote(String player) {
        send("promote " + player);
    }

    public static void sendMute(String player, boolean muted) {
        send((muted ? "mute " : "unmute ") + player);
    }

    public static void sendKick(String player) {
        send("kick " + player);
    }

    public static void sendBan(String player) {
        send("ban " + player);
    }

    private static void send(String command) {
        ClientPlayNetworking.send(new LansaRexPayloads.CommandPayload(command));
    }
}
