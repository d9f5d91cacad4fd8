/*
 * Defines the wire protocol shared by the client and server halves: eight identifiers in the
 * lansarex namespace and one record per packet, each pairing a CustomPacketPayload.Type built from
 * its identifier with a StreamCodec. On joining, the client sends the handshake; it also sends
 * chat commands as plain text and the two list requests. The server answers with the two list
 * responses and pushes chat lines as MessagePayload and membership changes as ChatStatePayload.
 * Both sides encode and decode with these same codecs, so any change here changes the format at
 * both ends at once.
 */
package net.lansarex.common;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class LansaRexPayloads {
    /**
     * Each identifier becomes the id of one payload Type, and a packet is matched to its receiver
     * by that id on both sides.
     */
    public static final Identifier HANDSHAKE_ID = Identifier.fromNamespaceAndPath("lansarex", "handshake");
    public static final Identifier COMMAND_ID = Identifier.fromNamespaceAndPath("lansarex", "command");
    public static final Identifier MESSAGE_ID = Identifier.fromNamespaceAndPath("lansarex", "message");
    public static final Identifier CHAT_LIST_REQUEST_ID = Identifier.fromNamespaceAndPath("lansarex", "chat_list_request");
    public static final Identifier CHAT_LIST_RESPONSE_ID = Identifier.fromNamespaceAndPath("lansarex", "chat_list_response");
    public static final Identifier PLAYER_LIST_REQUEST_ID = Identifier.fromNamespaceAndPath("lansarex", "player_list_request");
    public static final Identifier PLAYER_LIST_RESPONSE_ID = Identifier.fromNamespaceAndPath("lansarex", "player_list_response");
    public static final Identifier CHAT_STATE_ID = Identifier.fromNamespaceAndPath("lansarex", "chat_state");

    // Handshake: Client → Server (announces mod is installed)
    public record HandshakePayload() implements CustomPacketPayload {
        /**
         * Carries no data. The unit codec writes no bytes and always decodes to the same empty
         * record, so the packet's arrival is itself the message.
         */
        public static final CustomPacketPayload.Type<HandshakePayload> TYPE = new CustomPacketPayload.Type<>(HANDSHAKE_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, HandshakePayload> CODEC = StreamCodec.unit(new HandshakePayload());

        /**
         * Each type() returns its record's static TYPE, which the networking layer uses to pick
         * the codec and the receiver registered for that id.
         */
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Command: Client → Server
    public record CommandPayload(String command) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CommandPayload> TYPE = new CustomPacketPayload.Type<>(COMMAND_ID);
        /**
         * The whole command travels as one UTF-8 string. ChatManager.handleCommand splits it on
         * the first space into a subcommand and its arguments.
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
        /**
         * typeStr decides how the client shows the line. The server sends tell, tell_self, error,
         * system, global or group, and the client's handler treats group, and any value it does
         * not name, as a group line.
         */
        public static final CustomPacketPayload.Type<MessagePayload> TYPE = new CustomPacketPayload.Type<>(MESSAGE_ID);
        /**
         * Fields are written and read in the order listed. Because all three are strings, swapping
         * two entries would still decode, but it would put, say, the message text into senderName.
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

    // One chat in the chat list. A chat without a password is public.
    public record ChatSummary(String name, boolean isPublic, boolean hasPassword) {
        /**
         * Not a packet by itself, so it has no Type. Its codec is used element by element inside
         * ChatListResponsePayload. ChatManager.getChatSummaries sets hasPassword to the negation
         * of isPublic.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChatSummary> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChatSummary::name,
                ByteBufCodecs.BOOL, ChatSummary::isPublic,
                ByteBufCodecs.BOOL, ChatSummary::hasPassword,
                ChatSummary::new
        );
    }

    // Chat list request: Client → Server
    public record ChatListRequestPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ChatListRequestPayload> TYPE = new CustomPacketPayload.Type<>(CHAT_LIST_REQUEST_ID);
        /**
         * The same unit encoding as the handshake, so the request carries nothing beyond its id.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChatListRequestPayload> CODEC = StreamCodec.unit(new ChatListRequestPayload());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Chat list response: Server → Client, every chat on the server
    public record ChatListResponsePayload(List<ChatSummary> chats) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ChatListResponsePayload> TYPE = new CustomPacketPayload.Type<>(CHAT_LIST_RESPONSE_ID);
        /**
         * The list codec writes the element count before the elements, so an empty list still
         * decodes to an empty list rather than failing.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChatListResponsePayload> CODEC = StreamCodec.composite(
                ChatSummary.CODEC.apply(ByteBufCodecs.list()), ChatListResponsePayload::chats,
                ChatListResponsePayload::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Player list request: Client → Server
    public record PlayerListRequestPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PlayerListRequestPayload> TYPE = new CustomPacketPayload.Type<>(PLAYER_LIST_REQUEST_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerListRequestPayload> CODEC = StreamCodec.unit(new PlayerListRequestPayload());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Player list response: Server → Client, the names of the online players with the mod
    public record PlayerListResponsePayload(List<String> players) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PlayerListResponsePayload> TYPE = new CustomPacketPayload.Type<>(PLAYER_LIST_RESPONSE_ID);
        /**
         * Players are sent as plain names, not UUIDs. ChatManager.getModUserNames fills this list
         * from the online players recorded as mod users.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerListResponsePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PlayerListResponsePayload::players,
                PlayerListResponsePayload::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Chat state: Server → Client, sent to each online member after every change to the chat. An
    // empty name tells a player that he is no longer in a chat.
    public record ChatStatePayload(String name, boolean isPublic, UUID owner, List<String> members, List<String> muted) implements CustomPacketPayload {
        /**
         * The owner travels as a UUID, while members and muted travel as names, so the client can
         * match ownership by id but shows people by name. The server fills both lists with online
         * players only. The client reads the name first and returns on an empty one, so the other
         * fields of the empty state are never used.
         */
        public static final CustomPacketPayload.Type<ChatStatePayload> TYPE = new CustomPacketPayload.Type<>(CHAT_STATE_ID);
        /**
         * members and muted are the names of the online members and of the muted ones.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChatStatePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChatStatePayload::name,
                ByteBufCodecs.BOOL, ChatStatePayload::isPublic,
                UUIDUtil.STREAM_CODEC, ChatStatePayload::owner,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ChatStatePayload::members,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ChatStatePayload::muted,
                ChatStatePayload::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
