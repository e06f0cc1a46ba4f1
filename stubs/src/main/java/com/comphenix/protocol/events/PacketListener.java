// Stand-in for ProtocolLib's PacketListener: what the protocol manager calls for the packet types it listens to.
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public interface PacketListener {
    void onPacketSending(PacketEvent event);

    void onPacketReceiving(PacketEvent event);

    /**
     * ProtocolLib has separate sending and receiving whitelists instead.
     */
    Set<PacketType> getTypes();

    ListenerPriority getPriority();

    Plugin getPlugin();
}
