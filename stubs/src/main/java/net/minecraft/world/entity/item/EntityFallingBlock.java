// Stand-in for the server's falling block (accessors under their 1.20.2 and 1.20.3 names).
package net.minecraft.world.entity.item;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.state.IBlockData;

public class EntityFallingBlock extends Entity {
    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final IBlockData blockState;

    private EntityFallingBlock(World world, double x, double y, double z, IBlockData blockState) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.blockState = blockState;
    }

    /** Sets the no-gravity flag. */
    public void e(boolean noGravity) {
        dataWatcher.b(NO_GRAVITY, noGravity);
    }

    public int ah() {
        return id;
    }

    public int aj() {
        return id;
    }

    public DataWatcher al() {
        return dataWatcher;
    }

    public DataWatcher an() {
        return dataWatcher;
    }

    /** The spawn packet. */
    public Packet di() {
        return new PacketPlayOutSpawnEntity(id, x, y, z, blockState);
    }

    public Packet dj() {
        return di();
    }
}
