// Stand-in for the 1.16 server's block state.
package net.minecraft.server.v1_16_R3;

public class IBlockData {
    private final Block block;

    IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Material getMaterial() {
        return block.material;
    }
}
