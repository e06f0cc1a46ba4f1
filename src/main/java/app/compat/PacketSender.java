package app.compat;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.injector.netty.WirePacket;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

import org.bukkit.entity.Player;

/**
 * Sends packets and registers packet listeners through ProtocolLib.
 */
public class PacketSender
{
    /**
     * One shared instance; most methods are static anyway.
     */
    private static final PacketSender instance = new PacketSender();

    public static PacketSender getInstance()
    {
        return instance;
    }

    /**
     * Wraps a server packet in a container and sends it through the listeners.
     */
    public void sendPacket(Player player, Packet packet)
    {
        // Goes through the listeners, as send with filters true.
        send(player, PacketContainer.fromPacket(packet));
    }

    /**
     * Sends a hand-written packet as is: its first byte is the packet id, the rest the body.
     */
    public static void sendBuffer(Player player, PacketDataSerializer buffer)
    {
        // Reads exactly one unsigned byte, so the id is 0 to 255.
        int id = buffer.readUnsignedByte();
        // The rest of the buffer is the body; the buffer is left fully read.
        byte[] body = new byte[buffer.readableBytes()];
        buffer.readBytes(body);
        // Sent as raw bytes, with no packet container and no listeners.
        ProtocolLibrary.getProtocolManager().sendWirePacket(player, new WirePacket(id, body));
    }

    public static void send(Player player, PacketContainer packet)
    {
        send(player, packet, true);
    }

    /**
     * With filters false the packet skips the packet listeners.
     */
    public static void send(Player player, PacketContainer packet, boolean filters)
    {
        // ProtocolLib's protocol manager must be present whenever these are called.
        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet, filters);
    }

    public static void addListener(PacketListener listener)
    {
        ProtocolLibrary.getProtocolManager().addPacketListener(listener);
    }

    public static void removeListener(PacketListener listener)
    {
        ProtocolLibrary.getProtocolManager().removePacketListener(listener);
    }
}
