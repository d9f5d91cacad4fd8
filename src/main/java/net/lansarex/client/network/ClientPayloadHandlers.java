package net.lansarex.client.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.lansarex.common.LansaRexPayloads;

public class ClientPayloadHandlers {

    public static void register() {
        // Handle incoming MessagePayload from server
        ClientPlayNetworking.registerGlobalReceiver(LansaRexPayloads.MessagePayload.TYPE, (payload, contextWrapper) -> {
            // execute() schedules the body on the client thread, where the player, sound manager
            // and chat display are used.
            contextWrapper.client().execute(() -> {
                // No local player (e.g. between worlds), so the message is dropped.
                if (contextWrapper.client().player == null) {
                    return;
                }

                String sender = payload.senderName();
                String text = payload.message();
                String type = payload.typeStr();

                MutableComponent messageComp;

                // These strings must match the types ChatManager sends. Anything else, including
                // "group" and "global", falls through to the plain "<sender> text" format.
                if ("tell".equals(type)) {
                    // Only the receiving side of a whisper plays a sound; the sender's "tell_self"
                    // copy is silent.
                    contextWrapper.client().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0F, 1.0F));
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
                    // group / global
                    messageComp = Component.literal("<" + sender + "> " + text).withStyle(ChatFormatting.WHITE);
                }

                contextWrapper.client().player.sendSystemMessage(messageComp);
            });
        });
    }
}
