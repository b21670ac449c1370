// Stand-in for Minecraft's FriendlyByteBuf: strings as a VarInt byte length and UTF-8 bytes,
// refused when longer than their maximum.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Failures throw IllegalArgumentException here, where Minecraft's FriendlyByteBuf throws Netty's
 * EncoderException or DecoderException; writes and reads also use separate buffers, so bytes
 * written can't be read back from the same object.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteBuffer readable;

    public FriendlyByteBuf() {
        this(new byte[0]);
    }

    public FriendlyByteBuf(byte[] bytes) {
        readable = ByteBuffer.wrap(bytes);
    }

    public byte[] array() {
        return written.toByteArray();
    }

    public FriendlyByteBuf writeByte(int value) {
        written.write(value);
        return this;
    }

    public int readUnsignedByte() {
        return readable.get() & 0xFF;
    }

    public FriendlyByteBuf m_130072_(String text, int max) {
        if (text.length() > max) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + max + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            written.write(length & 0x7F | 0x80);
            length >>>= 7;
        }
        written.write(length);
        written.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int max) {
        int length = 0;
        int shift = 0;
        int next;
        do {
            next = readable.get();
            length |= (next & 0x7F) << shift;
            shift += 7;
        } while ((next & 0x80) != 0);
        if (length > max * 3) {
            throw new IllegalArgumentException("String too big (was " + length + " bytes, max " + max * 3 + ")");
        }
        byte[] bytes = new byte[length];
        readable.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > max) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + max + ")");
        }
        return text;
    }
}
