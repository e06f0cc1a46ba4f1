// Stand-in for ProtocolLib's WirePacket: a raw packet, its id and its body bytes.
package com.comphenix.protocol.injector.netty;

public class WirePacket {
    private final int id;
    private final byte[] bytes;

    public WirePacket(int id, byte[] bytes) {
        this.id = id;
        this.bytes = bytes;
    }

    public int getId() {
        return id;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
