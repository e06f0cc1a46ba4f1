package app.compat;

import com.comphenix.protocol.events.PacketContainer;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * An entity that exists only in packets sent to the players tracking it; one implementation per server version.
 */
public abstract class ShadowEntity {
    protected Position position;
    /** Built on the first move, then reused. */
    protected PacketContainer teleportPacket;

    /**
     * Every packet of a shadow entity goes out through PacketSender.
     */
    public void sendPacketContainer(Player player, PacketContainer container) {
        PacketSender.send(player, container, false);
    }

    /**
     * Each version's implementation sends its own packets to the given trackers.
     */
    public abstract void sendSpawn(List trackers);

    public abstract void sendDestroy(List trackers);

    public abstract void moveTo(double x, double y, double z, List trackers);
}
