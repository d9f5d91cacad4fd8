// Stand-in for Minecraft's ByteBufCodecs: codecs for strings, booleans and lists.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public String decode(RegistryFriendlyByteBuf buf) { return buf.readUtf(); }
        public void encode(RegistryFriendlyByteBuf buf, String value) { buf.writeUtf(value); }
    };

    StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(RegistryFriendlyByteBuf buf) { return buf.readBoolean(); }
        public void encode(RegistryFriendlyByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    /**
     * A list is its size followed by its elements.
     */
    static <V> StreamCodec.CodecOperation<RegistryFriendlyByteBuf, V, List<V>> list() {
        return codec -> new StreamCodec<>() {
            public List<V> decode(RegistryFriendlyByteBuf buf) {
                // The size is a four-byte int here; Minecraft writes list sizes as VarInts.
                int size = buf.readInt();
                List<V> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(codec.decode(buf));
                return list;
            }
            public void encode(RegistryFriendlyByteBuf buf, List<V> value) {
                buf.writeInt(value.size());
                for (V element : value) codec.encode(buf, element);
            }
        };
    }
}
