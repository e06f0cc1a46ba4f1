// Stand-in for ProtocolLib's PacketAdapter: a packet listener with no-op handlers, for a plug-in, priority and types.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.Set;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {
    protected final Plugin plugin;
    private final ListenerPriority priority;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = Set.copyOf(Arrays.asList(types));
    }

    public PacketAdapter(AdapterParameteters params) {
        this(params.plugin, params.priority, params.types);
    }

    /**
     * This handler and the receiving one below are empty in this stub, whereas ProtocolLib's
     * PacketAdapter throws IllegalStateException from either one that is not overridden.
     */
    @Override
    public void onPacketSending(PacketEvent event) {
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
    }

    @Override
    public Set<PacketType> getTypes() {
        return types;
    }

    @Override
    public ListenerPriority getPriority() {
        return priority;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    public static class AdapterParameteters {
        private Plugin plugin;
        private ListenerPriority priority = ListenerPriority.NORMAL;
        private PacketType[] types = new PacketType[0];

        public AdapterParameteters plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public AdapterParameteters listenerPriority(ListenerPriority priority) {
            this.priority = priority;
            return this;
        }

        public AdapterParameteters types(PacketType... types) {
            this.types = types;
            return this;
        }
    }
}
