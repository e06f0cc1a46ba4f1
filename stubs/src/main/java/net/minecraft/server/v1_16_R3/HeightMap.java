// Stands in for the 1.16 server's height maps (net.minecraft.server.v1_16_R3.HeightMap).
package net.minecraft.server.v1_16_R3;

public class HeightMap {
    public enum Type {
        /** The top block that is not air. */
        WORLD_SURFACE,
        /** The top block that blocks motion (fluids and plants do not). */
        OCEAN_FLOOR;

        boolean counts(Material material) {
            return this == WORLD_SURFACE ? material != Material.AIR : material.solid;
        }
    }
}
