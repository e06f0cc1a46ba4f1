// Stand-in for the 1.16 server's huge mushroom configuration (no tree configuration).
package net.minecraft.server.v1_16_R3;

public class WorldGenFeatureMushroomConfiguration implements WorldGenFeatureConfiguration {
}
