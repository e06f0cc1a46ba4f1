// Stand-in for the 1.16 server's feature configuration type.
package net.minecraft.server.v1_16_R3;

public interface WorldGenFeatureConfiguration {
}
