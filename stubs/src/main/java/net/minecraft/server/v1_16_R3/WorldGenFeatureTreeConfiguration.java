// Stand-in for the 1.16 server's tree configuration.
package net.minecraft.server.v1_16_R3;

public class WorldGenFeatureTreeConfiguration implements WorldGenFeatureConfiguration {
    final Block trunk;
    final Block leaves;
    final int height;
    final int width;
    /** Keep the given height instead of searching the surface. */
    public boolean e;
    /** Largest water depth the tree may stand in. */
    public int i;
    /** The surface the tree is placed on. */
    public HeightMap.Type l = HeightMap.Type.OCEAN_FLOOR;

    WorldGenFeatureTreeConfiguration(org.bukkit.Material trunk, org.bukkit.Material leaves, int height, int width,
                                     int maxWaterDepth) {
        this.trunk = Blocks.of(trunk);
        this.leaves = Blocks.of(leaves);
        this.height = height;
        this.width = width;
        this.i = maxWaterDepth;
    }
}
