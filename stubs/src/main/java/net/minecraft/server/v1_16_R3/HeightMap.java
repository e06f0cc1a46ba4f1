// Stand-in for the 1.16 server's height maps.
package net.minecraft.server.v1_16_R3;

public class HeightMap {
    public enum Type {
        WORLD_SURFACE, OCEAN_FLOOR
    }
}
