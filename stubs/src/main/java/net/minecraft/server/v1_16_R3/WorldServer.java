// Stands in for the 1.16 server's world (net.minecraft.server.v1_16_R3.WorldServer) over a Bukkit world; while both
// capture flags are set, block writes are recorded as Bukkit block states instead of changing the world.
package net.minecraft.server.v1_16_R3;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.BlockState;

public class WorldServer {
    public boolean captureTreeGeneration;
    public boolean captureBlockStates;
    public Map<BlockPosition, BlockState> capturedBlockStates = new LinkedHashMap<>();
    private final org.bukkit.World world;
    private final ChunkProviderServer chunkProvider = new ChunkProviderServer();

    public WorldServer(org.bukkit.World world) {
        this.world = world;
    }

    public ChunkProviderServer getChunkProvider() {
        return chunkProvider;
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public IBlockData getType(BlockPosition pos) {
        return Blocks.of(blockAt(pos).getType()).getBlockData();
    }

    public boolean setTypeAndData(BlockPosition pos, IBlockData data, int flags) {
        org.bukkit.block.Block block = blockAt(pos);
        if (captureTreeGeneration && captureBlockStates) {
            BlockState state = block.getState();
            state.setType(data.getBlock().type);
            capturedBlockStates.put(pos, state);
        } else {
            block.setType(data.getBlock().type, (flags & 1) != 0);
        }
        return true;
    }

    /** One above the column's top block that counts for the height map, or height 0 for an empty column. */
    public BlockPosition getHighestBlockYAt(HeightMap.Type type, BlockPosition pos) {
        for (int y = world.getMaxHeight() - 1; y >= 0; y--) {
            if (type.counts(getType(new BlockPosition(pos.getX(), y, pos.getZ())).getMaterial()))
                return new BlockPosition(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPosition(pos.getX(), 0, pos.getZ());
    }

    org.bukkit.block.Block blockAt(BlockPosition pos) {
        return world.getBlockAt(pos.getX(), pos.getY(), pos.getZ());
    }
}
