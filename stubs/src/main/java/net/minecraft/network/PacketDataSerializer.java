// Stand-in for the server's packet buffer: a ByteBuf over the given one, with the protocol's writers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class PacketDataSerializer extends DuplicatedByteBuf {
    public PacketDataSerializer(ByteBuf source) {
        super(source);
    }

    /** One byte. */
    public PacketDataSerializer k(int value) {
        writeByte(value);
        return this;
    }

    /** A var-int: seven bits a byte, low bits first, the high bit set while more follow. */
    public PacketDataSerializer c(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public PacketDataSerializer a(double value) {
        writeDouble(value);
        return this;
    }

    public PacketDataSerializer a(boolean value) {
        writeBoolean(value);
        return this;
    }
}
