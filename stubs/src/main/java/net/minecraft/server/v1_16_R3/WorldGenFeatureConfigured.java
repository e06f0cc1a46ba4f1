// Stand-in for the 1.16 server's configured feature: a generator with its configuration.
package net.minecraft.server.v1_16_R3;

public class WorldGenFeatureConfigured {
    public final WorldGenerator e;
    public final WorldGenFeatureConfiguration f;

    WorldGenFeatureConfigured(WorldGenerator generator, WorldGenFeatureConfiguration configuration) {
        this.e = generator;
        this.f = configuration;
    }
}
