// Stand-in for the 1.16 server's huge mushroom configuration, here also for fungi (no tree configuration): stem and cap blocks.
package net.minecraft.server.v1_16_R3;

public class WorldGenFeatureMushroomConfiguration implements WorldGenFeatureConfiguration {
    final Block stem;
    final Block cap;

    WorldGenFeatureMushroomConfiguration(org.bukkit.Material stem, org.bukkit.Material cap) {
        this.stem = Blocks.of(stem);
        this.cap = Blocks.of(cap);
    }
}
