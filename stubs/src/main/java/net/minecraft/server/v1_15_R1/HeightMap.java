// Stand-in for the 1.15 server's height maps.
package net.minecraft.server.v1_15_R1;

public class HeightMap {
    public enum Type {
        WORLD_SURFACE, OCEAN_FLOOR
    }
}
