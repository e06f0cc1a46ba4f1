// Stand-in for the 1.16 server's chunk: reads and writes the world's blocks directly, never captured.
package net.minecraft.server.v1_16_R3;

/**
 * setType ignores both flags and returns the old state even when nothing changes, where the server
 * returns null.
 */
public class Chunk {
    private final WorldServer world;
    private final int x;
    private final int z;

    Chunk(WorldServer world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public IBlockData getType(BlockPosition pos) {
        return world.getType(inChunk(pos));
    }

    public IBlockData setType(BlockPosition pos, IBlockData data, boolean moved, boolean applyPhysics) {
        BlockPosition at = inChunk(pos);
        IBlockData old = world.getType(at);
        world.blockAt(at).setType(data.getBlock().type);
        return old;
    }

    private BlockPosition inChunk(BlockPosition pos) {
        return new BlockPosition((x << 4) | (pos.getX() & 15), pos.getY(), (z << 4) | (pos.getZ() & 15));
    }
}
