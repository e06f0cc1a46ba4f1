// Stands in for the 1.16 server's height maps (net.minecraft.server.v1_16_R3.HeightMap).
package net.minecraft.server.v1_16_R3;

public class HeightMap {
    public enum Type {
        WORLD_SURFACE, OCEAN_FLOOR
    }
}
