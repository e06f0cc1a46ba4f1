// Stand-in for the 1.16 server's tree and mushroom feature configurations.
package net.minecraft.server.v1_16_R3;

import static org.bukkit.Material.*;

/**
 * Each tree holds only blocks, height, width and water depth, so JUNGLE_TREE and
 * JUNGLE_TREE_NO_VINE match. The two fungi use the mushroom configuration and grow only on grass,
 * where the server's huge fungi need nylium.
 */
public class BiomeDecoratorGroups {
    public static final WorldGenFeatureConfigured OAK = tree(OAK_LOG, OAK_LEAVES, 4, 1, 0);
    public static final WorldGenFeatureConfigured FANCY_OAK = tree(OAK_LOG, OAK_LEAVES, 7, 1, 0);
    public static final WorldGenFeatureConfigured SWAMP_TREE = tree(OAK_LOG, OAK_LEAVES, 5, 1, 1);
    public static final WorldGenFeatureConfigured BIRCH = tree(BIRCH_LOG, BIRCH_LEAVES, 5, 1, 0);
    public static final WorldGenFeatureConfigured SUPER_BIRCH_BEES_0002 = tree(BIRCH_LOG, BIRCH_LEAVES, 8, 1, 0);
    public static final WorldGenFeatureConfigured SPRUCE = tree(SPRUCE_LOG, SPRUCE_LEAVES, 6, 1, 0);
    public static final WorldGenFeatureConfigured PINE = tree(SPRUCE_LOG, SPRUCE_LEAVES, 7, 1, 0);
    public static final WorldGenFeatureConfigured MEGA_PINE = tree(SPRUCE_LOG, SPRUCE_LEAVES, 13, 2, 0);
    public static final WorldGenFeatureConfigured JUNGLE_TREE = tree(JUNGLE_LOG, JUNGLE_LEAVES, 4, 1, 0);
    public static final WorldGenFeatureConfigured JUNGLE_TREE_NO_VINE = tree(JUNGLE_LOG, JUNGLE_LEAVES, 4, 1, 0);
    public static final WorldGenFeatureConfigured MEGA_JUNGLE_TREE = tree(JUNGLE_LOG, JUNGLE_LEAVES, 10, 2, 0);
    public static final WorldGenFeatureConfigured JUNGLE_BUSH = tree(JUNGLE_LOG, OAK_LEAVES, 1, 1, 0);
    public static final WorldGenFeatureConfigured ACACIA = tree(ACACIA_LOG, ACACIA_LEAVES, 5, 1, 0);
    public static final WorldGenFeatureConfigured DARK_OAK = tree(DARK_OAK_LOG, DARK_OAK_LEAVES, 6, 2, 0);
    public static final WorldGenFeatureConfigured HUGE_RED_MUSHROOM =
            new WorldGenFeatureConfigured(WorldGenerator.HUGE_RED_MUSHROOM, new WorldGenFeatureMushroomConfiguration(MUSHROOM_STEM, RED_MUSHROOM_BLOCK));
    public static final WorldGenFeatureConfigured HUGE_BROWN_MUSHROOM =
            new WorldGenFeatureConfigured(WorldGenerator.HUGE_BROWN_MUSHROOM, new WorldGenFeatureMushroomConfiguration(MUSHROOM_STEM, BROWN_MUSHROOM_BLOCK));
    public static final WorldGenFeatureConfigured CRIMSON_FUNGI =
            new WorldGenFeatureConfigured(WorldGenerator.HUGE_FUNGUS, new WorldGenFeatureMushroomConfiguration(CRIMSON_STEM, NETHER_WART_BLOCK));
    public static final WorldGenFeatureConfigured WARPED_FUNGI =
            new WorldGenFeatureConfigured(WorldGenerator.HUGE_FUNGUS, new WorldGenFeatureMushroomConfiguration(WARPED_STEM, WARPED_WART_BLOCK));

    private static WorldGenFeatureConfigured tree(org.bukkit.Material trunk, org.bukkit.Material leaves, int height,
                                                  int width, int maxWaterDepth) {
        return new WorldGenFeatureConfigured(WorldGenerator.TREE,
                new WorldGenFeatureTreeConfiguration(trunk, leaves, height, width, maxWaterDepth));
    }
}
