// Stands in for the 1.15 server's huge mushroom configuration (net.minecraft.server.v1_15_R1.WorldGenFeatureMushroomConfiguration),
// which is no tree configuration.
package net.minecraft.server.v1_15_R1;

public class WorldGenFeatureMushroomConfiguration implements WorldGenFeatureConfiguration {
}
