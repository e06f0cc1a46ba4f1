// Stand-in for the 1.16 server's block type, one per Bukkit material.
package net.minecraft.server.v1_16_R3;

public class Block {
    final Material material;
    final org.bukkit.Material type;
    private final IBlockData blockData = new IBlockData(this);

    Block(Material material, org.bukkit.Material type) {
        this.material = material;
        this.type = type;
    }

    public IBlockData getBlockData() {
        return blockData;
    }
}
