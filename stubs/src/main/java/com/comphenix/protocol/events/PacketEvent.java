// Stand-in for ProtocolLib's PacketEvent: one packet on its way to or from a player, which listeners may replace or cancel.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

/**
 * No setPacket here, unlike ProtocolLib's PacketEvent.
 */
public class PacketEvent {
    private volatile PacketContainer packet;
    private final Player player;
    private final boolean async;
    private volatile boolean cancelled;

    public PacketEvent(PacketContainer packet, Player player, boolean async) {
        this.packet = packet;
        this.player = player;
        this.async = async;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public Player getPlayer() {
        return player;
    }

    /** True when the event is handled off the server's main thread. */
    public boolean isAsync() {
        return async;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
