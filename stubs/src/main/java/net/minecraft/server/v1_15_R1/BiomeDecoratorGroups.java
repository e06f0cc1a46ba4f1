// Stand-in for the 1.15 server's tree and mushroom feature configurations.
package net.minecraft.server.v1_15_R1;

import static org.bukkit.Material.*;

/**
 * Each configuration holds only trunk and leaf blocks, a height and a water depth, so JUNGLE_TREE
 * and JUNGLE_TREE_NOVINE build the same tree here, unlike the server, where only the first adds
 * vines.
 */
public class BiomeDecoratorGroups {
    public static final WorldGenFeatureTreeConfiguration NORMAL_TREE = new WorldGenFeatureTreeConfiguration(OAK_LOG, OAK_LEAVES, 4, 0);
    public static final WorldGenFeatureTreeConfiguration FANCY_TREE = new WorldGenFeatureTreeConfiguration(OAK_LOG, OAK_LEAVES, 7, 0);
    public static final WorldGenFeatureTreeConfiguration SWAMP_TREE = new WorldGenFeatureTreeConfiguration(OAK_LOG, OAK_LEAVES, 5, 1);
    public static final WorldGenFeatureTreeConfiguration BIRCH_TREE = new WorldGenFeatureTreeConfiguration(BIRCH_LOG, BIRCH_LEAVES, 5, 0);
    public static final WorldGenFeatureTreeConfiguration TALL_BIRCH_TREE_BEES_0002 = new WorldGenFeatureTreeConfiguration(BIRCH_LOG, BIRCH_LEAVES, 8, 0);
    public static final WorldGenFeatureTreeConfiguration SPRUCE_TREE = new WorldGenFeatureTreeConfiguration(SPRUCE_LOG, SPRUCE_LEAVES, 6, 0);
    public static final WorldGenFeatureTreeConfiguration PINE_TREE = new WorldGenFeatureTreeConfiguration(SPRUCE_LOG, SPRUCE_LEAVES, 7, 0);
    public static final WorldGenFeatureTreeConfiguration MEGA_PINE_TREE = new WorldGenFeatureTreeConfiguration(SPRUCE_LOG, SPRUCE_LEAVES, 13, 0);
    public static final WorldGenFeatureTreeConfiguration JUNGLE_TREE = new WorldGenFeatureTreeConfiguration(JUNGLE_LOG, JUNGLE_LEAVES, 4, 0);
    public static final WorldGenFeatureTreeConfiguration JUNGLE_TREE_NOVINE = new WorldGenFeatureTreeConfiguration(JUNGLE_LOG, JUNGLE_LEAVES, 4, 0);
    public static final WorldGenFeatureTreeConfiguration MEGA_JUNGLE_TREE = new WorldGenFeatureTreeConfiguration(JUNGLE_LOG, JUNGLE_LEAVES, 10, 0);
    public static final WorldGenFeatureTreeConfiguration JUNGLE_BUSH = new WorldGenFeatureTreeConfiguration(JUNGLE_LOG, OAK_LEAVES, 1, 0);
    public static final WorldGenFeatureTreeConfiguration ACACIA_TREE = new WorldGenFeatureTreeConfiguration(ACACIA_LOG, ACACIA_LEAVES, 5, 0);
    public static final WorldGenFeatureTreeConfiguration DARK_OAK_TREE = new WorldGenFeatureTreeConfiguration(DARK_OAK_LOG, DARK_OAK_LEAVES, 6, 0);
    public static final WorldGenFeatureConfiguration HUGE_RED_MUSHROOM = new WorldGenFeatureMushroomConfiguration(MUSHROOM_STEM, RED_MUSHROOM_BLOCK);
    public static final WorldGenFeatureConfiguration HUGE_BROWN_MUSHROOM = new WorldGenFeatureMushroomConfiguration(MUSHROOM_STEM, BROWN_MUSHROOM_BLOCK);
}
