// Stands in for the 1.15 server's feature configuration type (net.minecraft.server.v1_15_R1.WorldGenFeatureConfiguration).
package net.minecraft.server.v1_15_R1;

public interface WorldGenFeatureConfiguration {
}
