// Stands in for the 1.16 server's huge mushroom configuration (net.minecraft.server.v1_16_R3.WorldGenFeatureMushroomConfiguration),
// which is no tree configuration.
package net.minecraft.server.v1_16_R3;

public class WorldGenFeatureMushroomConfiguration implements WorldGenFeatureConfiguration {
}
