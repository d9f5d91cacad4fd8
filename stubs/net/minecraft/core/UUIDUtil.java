// Stand-in for Minecraft's UUIDUtil: the stream codec of a UUID.
package net.minecraft.core;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    public static final StreamCodec<RegistryFriendlyByteBuf, UUID> STREAM_CODEC = new StreamCodec<>() {
        public UUID decode(RegistryFriendlyByteBuf buf) { return new UUID(buf.readLong(), buf.readLong()); }
        public void encode(RegistryFriendlyByteBuf buf, UUID value) {
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
        }
    };
}
