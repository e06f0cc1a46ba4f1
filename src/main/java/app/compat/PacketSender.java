package app.compat;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;

/**
 * Sends packets and registers packet listeners through ProtocolLib.
 */
public class PacketSender
{
    public static void send(Player player, PacketContainer packet)
    {
        send(player, packet, true);
    }

    /**
     * With filters false the packet skips the packet listeners.
     */
    public static void send(Player player, PacketContainer packet, boolean filters)
    {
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
