// Stand-in for ProtocolLib's ProtocolManager: runs packet listeners and records what each player was sent.
package com.comphenix.protocol;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.injector.netty.WirePacket;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftPlayerBase;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProtocolManager {
    private static final Logger LOGGER = Logger.getLogger("ProtocolLib");

    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UUID, List<PacketContainer>> sent = new ConcurrentHashMap<>();
    private final Map<UUID, List<PacketContainer>> received = new ConcurrentHashMap<>();
    private final Map<UUID, List<WirePacket>> sentWire = new ConcurrentHashMap<>();

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    public void sendServerPacket(Player player, PacketContainer packet) {
        sendServerPacket(player, packet, true);
    }

    /** With filters, the sending listeners may replace or cancel the packet; unless cancelled, the player gets it. */
    public void sendServerPacket(Player player, PacketContainer packet, boolean filters) {
        if (filters) {
            PacketEvent event = dispatch(player, packet, true);
            if (event.isCancelled()) {
                return;
            }
            packet = event.getPacket();
        }
        record(sent, player, packet);
        if (player instanceof CraftPlayerBase p) {
            p.receivePacket(packet);
        }
    }

    /** The receiving listeners see the packet as if the player had sent it; unless cancelled, the server gets it. */
    public void receiveClientPacket(Player player, PacketContainer packet) {
        PacketEvent event = dispatch(player, packet, false);
        if (!event.isCancelled()) {
            record(received, player, event.getPacket());
            if (player instanceof CraftPlayerBase p) {
                p.handleClientPacket(event.getPacket().getHandle());
            }
        }
    }

    /** Raw packets pass no listener. */
    public void sendWirePacket(Player player, WirePacket packet) {
        // Only recorded here; ProtocolLib writes the bytes to the player's connection.
        record(sentWire, player, packet);
    }

    /** Stand-in extra: the packets the player was sent, oldest first. */
    public List<PacketContainer> getSentPackets(Player player) {
        return List.copyOf(sent.getOrDefault(player.getUniqueId(), List.of()));
    }

    /** Stand-in extra: the packets from the player that reached the server, oldest first. */
    public List<PacketContainer> getReceivedPackets(Player player) {
        return List.copyOf(received.getOrDefault(player.getUniqueId(), List.of()));
    }

    /** Stand-in extra: the raw packets the player was sent, oldest first. */
    public List<WirePacket> getSentWirePackets(Player player) {
        return List.copyOf(sentWire.getOrDefault(player.getUniqueId(), List.of()));
    }

    /** Stand-in extra: forgets every recorded packet, sent, received and raw. */
    public void clearSentPackets() {
        sent.clear();
        received.clear();
        sentWire.clear();
    }

    private PacketEvent dispatch(Player player, PacketContainer packet, boolean sending) {
        PacketEvent event = new PacketEvent(packet, player, !Bukkit.isPrimaryThread());
        List<PacketListener> matching = listeners.stream()
                .filter(listener -> listener.getTypes().contains(packet.getType()))
                .sorted(Comparator.comparing(PacketListener::getPriority))
                .toList();
        for (PacketListener listener : matching) {
            try {
                if (sending) {
                    listener.onPacketSending(event);
                } else {
                    listener.onPacketReceiving(event);
                }
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Listener " + listener.getClass().getName() + " failed on " + packet.getType(), e);
            }
        }
        return event;
    }

    private static <T> void record(Map<UUID, List<T>> records, Player player, T packet) {
        records.computeIfAbsent(player.getUniqueId(), id -> new CopyOnWriteArrayList<>()).add(packet);
    }
}
