// Stands in for the server's outgoing packet type (net.minecraft.network.protocol.Packet).
package net.minecraft.network.protocol;

public interface Packet {
}
