// Stand-in for the server's entity spawn packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public class PacketPlayOutSpawnEntity implements Packet {
    private final int id;
    private final double x;
    private final double y;
    private final double z;
    private final IBlockData blockState;

    public PacketPlayOutSpawnEntity(int id, double x, double y, double z, IBlockData blockState) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.blockState = blockState;
    }
}
