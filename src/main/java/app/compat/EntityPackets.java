/*
 * Builds ProtocolLib packets for entities that exist only on clients and sends each packet to
 * every player in a viewer collection. Spawn and teleport share one layout, filled from a
 * TrackedEntity's entityId and location; destroy and mount carry arrays of ids. The class keeps no
 * per-entity state, so callers pick the viewers and the order, as MountSeat.respawn does by
 * spawning before mounting.
 */
package app.compat;

import java.util.Collection;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Sends the packets that show, move, mount and remove packet-only entities.
 */
public class EntityPackets {
    /**
     * One shared instance; the class has no fields, so sharing it carries no state between calls.
     */
    private static final EntityPackets instance = new EntityPackets();

    public static EntityPackets getInstance() {
        return instance;
    }

    public void spawn(TrackedEntity entity, Collection<? extends Player> viewers) {
        this.sendAll(this.located(PacketType.Play.Server.SPAWN_ENTITY, entity), viewers);
    }

    public void teleport(TrackedEntity entity, Collection<? extends Player> viewers) {
        this.sendAll(this.located(PacketType.Play.Server.ENTITY_TELEPORT, entity), viewers);
    }

    public void destroy(int entityId, Collection<? extends Player> viewers) {
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_DESTROY);
        // The destroy packet takes an array of ids, and each call removes exactly one entity.
        packet.getSpecificModifier(int[].class).write(0, new int[]{entityId});
        this.sendAll(packet, viewers);
    }

    public void mount(int vehicleId, int[] passengerIds, Collection<? extends Player> viewers) {
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.MOUNT);
        packet.getIntegers().write(0, vehicleId);
        // An empty array leaves the vehicle with no passengers, which is what MountSeat sends when
        // its seat is left.
        packet.getSpecificModifier(int[].class).write(0, passengerIds);
        this.sendAll(packet, viewers);
    }

    /**
     * Writes the entity id as the first integer and x, y, z as the first three doubles; any other
     * field keeps the value createPacket gave it.
     */
    private PacketContainer located(PacketType type, TrackedEntity entity) {
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(type);
        Location at = entity.location;
        packet.getIntegers().write(0, entity.entityId);
        packet.getDoubles().write(0, at.getX());
        packet.getDoubles().write(1, at.getY());
        packet.getDoubles().write(2, at.getZ());
        return packet;
    }

    /**
     * The same container goes to each viewer in turn.
     */
    private void sendAll(PacketContainer packet, Collection<? extends Player> viewers) {
        for (Player viewer : viewers) {
            PacketSender.send(viewer, packet);
        }
    }
}
