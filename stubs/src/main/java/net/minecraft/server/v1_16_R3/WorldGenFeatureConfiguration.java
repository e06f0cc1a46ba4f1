// Stands in for the 1.16 server's feature configuration type (net.minecraft.server.v1_16_R3.WorldGenFeatureConfiguration).
package net.minecraft.server.v1_16_R3;

public interface WorldGenFeatureConfiguration {
}
