// Stands in for the server's entity teleport packet (net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport);
// ProtocolLib creates it empty and fills the fields in this order.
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
