package net.lansarex.client.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.lansarex.client.config.ModSettingsState;
import net.lansarex.client.session.ChatSessionState;
import net.lansarex.common.LansaRexPayloads;

public class ClientPayloadHandlers {

    public static void register() {
        // Handle incoming MessagePayload from server
        ClientPlayNetworking.registerGlobalReceiver(LansaRexPayloads.MessagePayload.TYPE, (payload, context) -> {
            // execute() schedules the body on the client thread, where the player, sound manager
            // and chat display are used.
            context.client().execute(() -> {
                // No local player (e.g. between worlds), so the message is dropped.
                if (context.client().player == null) {
                    return;
                }

                String sender = payload.senderName();
                String text = payload.message();
                String type = payload.typeStr();

                MutableComponent messageComp;

                // These strings must match the types ChatManager sends. Anything else, including
                // "group" and "global", falls through to the plain "<sender> text" format.
                if ("tell".equals(type)) {
                    // Only the receiving side of a whisper plays a sound, and only while the Sound
                    // setting is on; the sender's "tell_self" copy is silent.
                    if (ModSettingsState.isSoundEnabled()) {
                        context.client().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0F, 1.0F));
                    }
                    messageComp = Component.empty()
                            .append(Component.literal(sender + " whisper to you: ").withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(text).withStyle(ChatFormatting.AQUA));
                } else if ("tell_self".equals(type)) {
                    messageComp = Component.empty()
                            .append(Component.literal("You whisper to " + sender + ": ").withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(text).withStyle(ChatFormatting.AQUA));
                } else if ("error".equals(type)) {
                    // Error and system lines ignore senderName, which the server sets to "System".
                    messageComp = Component.literal(text).withStyle(ChatFormatting.RED);
                } else if ("system".equals(type)) {
                    messageComp = Component.literal(text).withStyle(ChatFormatting.GRAY);
                } else {
                    // group / global. Global lines also go to the global log, and every other one
                    // to the group log.
                    String line = "<" + sender + "> " + text;
                    messageComp = Component.literal(line).withStyle(ChatFormatting.WHITE);
                    if ("global".equals(type)) {
                        ChatSessionState.addGlobalMessage(line);
                    } else {
                        ChatSessionState.addGroupMessage(line);
                    }
                }

                context.client().player.sendSystemMessage(messageComp);
            });
        });

        // Handle the chat state the server sends after every change to the player's chat
        ClientPlayNetworking.registerGlobalReceiver(LansaRexPayloads.ChatStatePayload.TYPE, (payload, context) -> context.client().execute(() -> {
            try {
                // An empty name means the player is no longer in a chat.
                if (payload.name().isEmpty()) {
                    ChatSessionState.clearActiveChat();
                    return;
                }
                // setActiveChat empties the group log, so it runs only when the chat itself
                // changed, not when its members did.
                if (!payload.name().equals(ChatSessionState.getActiveChatName()) || payload.isPublic() != ChatSessionState.isPublic()) {
                    ChatSessionState.setActiveChat(payload.name(), payload.isPublic());
                }
                ChatSessionState.setMembers(payload.members());
                ChatSessionState.setMuted(payload.muted());
                ChatSessionState.onChatStateReceived(payload.name());
                // The server's owner is set last, so it wins after a promote.
                ChatSessionState.setActiveChatOwner(payload.owner());
            } catch (Exception ignored) { }
        }));
    }
}
