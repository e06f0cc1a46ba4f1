// Stand-in for the server's entity teleport packet (made empty by ProtocolLib, fields in wire order).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityTeleport implements Packet {
    private int id;
    private double x;
    private double y;
    private double z;
    private byte yRot;
    private byte xRot;
    private boolean onGround;

    public PacketPlayOutEntityTeleport() {
    }
}
