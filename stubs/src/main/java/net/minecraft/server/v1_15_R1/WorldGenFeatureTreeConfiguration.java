// Stand-in for the 1.15 server's tree configuration.
package net.minecraft.server.v1_15_R1;

public class WorldGenFeatureTreeConfiguration implements WorldGenFeatureConfiguration {
    final Block trunk;
    final Block leaves;
    final int height;
    /** Largest water depth the tree may stand in. */
    public int p;
    /** Keep the given height instead of searching the surface. */
    public boolean q;

    WorldGenFeatureTreeConfiguration(org.bukkit.Material trunk, org.bukkit.Material leaves, int height, int maxWaterDepth) {
        this.trunk = Blocks.of(trunk);
        this.leaves = Blocks.of(leaves);
        this.height = height;
        this.p = maxWaterDepth;
    }
}
