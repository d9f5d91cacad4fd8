// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growing byte buffer that codecs write to and then read from.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    private ByteBuffer data = ByteBuffer.allocate(256);
    private int readerIndex;

    private ByteBuffer room(int bytes) {
        if (data.remaining() < bytes) {
            ByteBuffer bigger = ByteBuffer.allocate((data.capacity() + bytes) * 2);
            bigger.put(data.flip());
            data = bigger;
        }
        return data;
    }

    public void writeInt(int value) { room(4).putInt(value); }
    public int readInt() { readerIndex += 4; return data.getInt(readerIndex - 4); }
    public void writeLong(long value) { room(8).putLong(value); }
    public long readLong() { readerIndex += 8; return data.getLong(readerIndex - 8); }
    public void writeBoolean(boolean value) { room(1).put((byte) (value ? 1 : 0)); }
    public boolean readBoolean() { return data.get(readerIndex++) != 0; }

    /**
     * Writes a four-byte length and checks no maximum, while Minecraft writes a VarInt length and
     * rejects overlong strings.
     */
    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        room(bytes.length).put(bytes);
    }

    public String readUtf() {
        int length = readInt();
        readerIndex += length;
        return new String(data.array(), readerIndex - length, length, StandardCharsets.UTF_8);
    }
}
