// Stand-in for the server's block state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class IBlockData {
    private final Block block;

    public IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
