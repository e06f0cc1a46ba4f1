// Stand-in for the 1.15 server's world over a Bukkit world; with both capture flags set, writes become block states.
package net.minecraft.server.v1_15_R1;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.BlockState;

/**
 * getChunkAt builds a new Chunk on every call, unlike the server, which returns the chunk it has
 * loaded.
 */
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

    public void setTypeAndData(BlockPosition pos, IBlockData data) {
        org.bukkit.block.Block block = blockAt(pos);
        if (captureTreeGeneration && captureBlockStates) {
            BlockState state = block.getState();
            state.setBlockData(data.getBlock().type.createBlockData());
            capturedBlockStates.put(pos, state);
        } else {
            block.setType(data.getBlock().type);
        }
    }

    /** One above the column's top block in that height map (height 0 for an empty column). */
    public BlockPosition getHighestBlockYAt(HeightMap.Type type, BlockPosition pos) {
        int top = world.getHighestBlockYAt(pos.getX(), pos.getZ(), org.bukkit.HeightMap.valueOf(type.name()));
        return new BlockPosition(pos.getX(), top + 1, pos.getZ());
    }

    org.bukkit.block.Block blockAt(BlockPosition pos) {
        return world.getBlockAt(pos.getX(), pos.getY(), pos.getZ());
    }
}
