// Stand-in for the server's entity data packet.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata implements Packet {
    private final int id;
    private final List<DataWatcher.Item<?>> items;

    public PacketPlayOutEntityMetadata(int id, List<DataWatcher.Item<?>> items) {
        this.id = id;
        this.items = items;
    }
}
