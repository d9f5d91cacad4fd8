package net.lansarex.common;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Both sides must register the same IDs and codecs. A payload whose ID or field layout differs
 * cannot be decoded by the other side.
 */
public class LansaRexPayloads {
    public static final Identifier HANDSHAKE_ID = Identifier.fromNamespaceAndPath("lansarex", "handshake");
    public static final Identifier COMMAND_ID = Identifier.fromNamespaceAndPath("lansarex", "command");
    public static final Identifier MESSAGE_ID = Identifier.fromNamespaceAndPath("lansarex", "message");

    // Handshake: Client → Server (announces mod is installed)
    public record HandshakePayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<HandshakePayload> TYPE = new CustomPacketPayload.Type<>(HANDSHAKE_ID);
        /**
         * The unit codec writes no bytes; the packet's arrival is the whole message.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HandshakePayload> CODEC = StreamCodec.unit(new HandshakePayload());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Command: Client → Server
    public record CommandPayload(String command) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CommandPayload> TYPE = new CustomPacketPayload.Type<>(COMMAND_ID);
        /**
         * The raw command line is sent as one string; the server splits it on the first space.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CommandPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, CommandPayload::command,
                CommandPayload::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Message: Server → Client
    public record MessagePayload(String senderName, String message, String typeStr) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MessagePayload> TYPE = new CustomPacketPayload.Type<>(MESSAGE_ID);
        /**
         * Wire order is sender, message, type. Reordering here changes which string lands in which
         * field on the other side. typeStr is free text, and unknown values are shown as group
         * messages by the client.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MessagePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, MessagePayload::senderName,
                ByteBufCodecs.STRING_UTF8, MessagePayload::message,
                ByteBufCodecs.STRING_UTF8, MessagePayload::typeStr,
                MessagePayload::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
