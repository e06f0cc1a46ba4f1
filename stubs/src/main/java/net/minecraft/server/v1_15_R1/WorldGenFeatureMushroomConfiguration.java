// Stand-in for the 1.15 server's huge mushroom configuration (no tree configuration).
package net.minecraft.server.v1_15_R1;

public class WorldGenFeatureMushroomConfiguration implements WorldGenFeatureConfiguration {
}
