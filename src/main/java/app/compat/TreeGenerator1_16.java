/*
 * Grows a tree, huge mushroom or nether fungus on a 1.16 server. placeTree maps the Bukkit tree
 * type to a configured feature and reads its tree config to decide the planting Y. It checks the
 * block beneath and lays grass there while the feature generates. generate runs placeTree with the
 * world's block capture on, forwards each captured block to the caller's BlockDataSetter and
 * clears the capture map. generateLegacy runs placeTree directly on a caller-supplied world.
 */
package app.compat;

import java.util.Iterator;
import java.util.Random;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.server.v1_16_R3.BiomeDecoratorGroups;
import net.minecraft.server.v1_16_R3.BlockPosition;
import net.minecraft.server.v1_16_R3.Blocks;
import net.minecraft.server.v1_16_R3.Chunk;
import net.minecraft.server.v1_16_R3.HeightMap;
import net.minecraft.server.v1_16_R3.IBlockData;
import net.minecraft.server.v1_16_R3.Material;
import net.minecraft.server.v1_16_R3.WorldGenFeatureConfigured;
import net.minecraft.server.v1_16_R3.WorldGenFeatureTreeConfiguration;
import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.Location;
import org.bukkit.TreeType;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;

@Deprecated
@NmsImplementation(type = TreeGenerator.class, version = Version.v1_16_R3)
public class TreeGenerator1_16 implements TreeGenerator {
	/**
	 * One generator per instance, shared by every placement it makes.
	 */
	Random random = new Random();

	/**
	 * Returns the feature's result, or false when the water depth, a Y of 0 or the block beneath
	 * rules out planting; only Y may differ from the given location.
	 */
	public boolean placeTree(Location location, WorldServer worldserver, TreeType treeType, boolean bonemealed) {
		BlockPosition blockposition = new BlockPosition(location.getBlockX(), location.getBlockY(),
				location.getBlockZ());
		WorldGenFeatureConfigured feature;
		// Any tree type not listed, including a plain tree, uses the oak feature.
		switch (treeType) {
		case BIG_TREE:
			feature = BiomeDecoratorGroups.FANCY_OAK;
			break;
		case SWAMP:
			feature = BiomeDecoratorGroups.SWAMP_TREE;
			break;
		case MEGA_REDWOOD:
			feature = BiomeDecoratorGroups.MEGA_PINE;
			break;
		case TALL_BIRCH:
			feature = BiomeDecoratorGroups.SUPER_BIRCH_BEES_0002;
			break;
		case REDWOOD:
			feature = BiomeDecoratorGroups.SPRUCE;
			break;
		case TALL_REDWOOD:
			feature = BiomeDecoratorGroups.PINE;
			break;
		case DARK_OAK:
			feature = BiomeDecoratorGroups.DARK_OAK;
			break;
		case ACACIA:
			feature = BiomeDecoratorGroups.ACACIA;
			break;
		case BIRCH:
			feature = BiomeDecoratorGroups.BIRCH;
			break;
		case JUNGLE:
			feature = BiomeDecoratorGroups.MEGA_JUNGLE_TREE;
			break;
		case SMALL_JUNGLE:
			feature = BiomeDecoratorGroups.JUNGLE_TREE_NO_VINE;
			break;
		case COCOA_TREE:
			feature = BiomeDecoratorGroups.JUNGLE_TREE;
			break;
		case JUNGLE_BUSH:
			feature = BiomeDecoratorGroups.JUNGLE_BUSH;
			break;
		case RED_MUSHROOM:
			feature = BiomeDecoratorGroups.HUGE_RED_MUSHROOM;
			break;
		case BROWN_MUSHROOM:
			feature = BiomeDecoratorGroups.HUGE_BROWN_MUSHROOM;
			break;
		case CRIMSON_FUNGUS:
			feature = BiomeDecoratorGroups.CRIMSON_FUNGI;
			break;
		case WARPED_FUNGUS:
			feature = BiomeDecoratorGroups.WARPED_FUNGI;
			break;
		default:
			feature = BiomeDecoratorGroups.OAK;
		}

		// Only tree configurations supply the keep-Y flag, depth limit and heightmap used below;
		// other configs leave config null and keep the given Y.
		WorldGenFeatureTreeConfiguration config = feature.f instanceof WorldGenFeatureTreeConfiguration
				? (WorldGenFeatureTreeConfiguration) feature.f : null;
		int y;
		// When a tree config does not keep the given Y, its heightmap picks the placement surface after
		// the same water-depth check. Mushrooms and fungi keep the given Y.
		if (config != null && !config.e) {
			y = worldserver.getHighestBlockYAt(HeightMap.Type.OCEAN_FLOOR, blockposition).getY();
			int y1 = worldserver.getHighestBlockYAt(HeightMap.Type.WORLD_SURFACE, blockposition).getY();
			// Example: ocean floor at 60 and world surface at 65 gives a depth of 5, which fails
			// when the config allows at most 4.
			if (y1 - y > config.i) {
				return false;
			}

			// OCEAN_FLOOR uses the ocean-floor Y already read, WORLD_SURFACE uses the surface Y,
			// and any other heightmap type is queried afresh at the same column.
			if (config.l == HeightMap.Type.OCEAN_FLOOR) {
				y = y;
			} else if (config.l == HeightMap.Type.WORLD_SURFACE) {
				y = y1;
			} else {
				y = worldserver.getHighestBlockYAt(config.l, blockposition).getY();
			}
		} else {
			y = blockposition.getY();
		}

		// A Y of 0 is rejected before any soil at Y -1 would be read.
		if (y == 0) {
			return false;
		} else {
			BlockPosition soilPosition = new BlockPosition(location.getBlockX(), y - 1, location.getBlockZ());
			// Shifting by 4 floors block X and Z to chunk coordinates, so -1 maps to chunk -1 and
			// 15 to chunk 0.
			Chunk chunk = worldserver.getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
			Material material = chunk
					.getType(new BlockPosition(location.getBlockX(), y - 1, location.getBlockZ())).getMaterial();
			// Leaves, air, wood, water, lava and the three plant materials beneath the spot all
			// reject placement; any other material is accepted.
			if (material != Material.LEAVES && material != Material.AIR && !(material == Material.WOOD)
					&& !(material == Material.WATER)) {
				if (!(material == Material.LAVA) && !(material == Material.PLANT)
						&& !(material == Material.REPLACEABLE_PLANT)
						&& !(material == Material.REPLACEABLE_WATER_PLANT)) {
					IBlockData blockDataOriginal = chunk.getType(soilPosition);
					// The soil is set to grass for the feature's run, then the saved original is
					// written back whatever result it returns.
					chunk.setType(soilPosition, Blocks.GRASS_BLOCK.getBlockData(), false, false);
					// The configured feature supplies both the generator and its config, so they
					// always match the chosen tree type.
					boolean result = feature.e.generate(worldserver, worldserver.getChunkProvider().getChunkGenerator(),
							this.random, blockposition, feature.f);
					chunk.setType(soilPosition, blockDataOriginal, false, false);
					return result;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean generate(Location location, TreeType treeType, BlockDataSetter blockDataSetter,
			boolean bonemealed) {
		// Capture is switched on so the feature's block changes are recorded, and the finally
		// block switches it off even when placeTree throws.
		WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
		world.captureTreeGeneration = true;
		world.captureBlockStates = true;
		boolean grownTree;
		try {
			grownTree = this.placeTree(location, world, treeType, bonemealed);
		} finally {
			world.captureBlockStates = false;
			world.captureTreeGeneration = false;
		}
		// Captured states are forwarded only when placement succeeded; blockDataSetter's return
		// value is ignored.
		if (grownTree) {
			Iterator states = world.capturedBlockStates.values().iterator();

			while (states.hasNext()) {
				BlockState blockState = (BlockState) states.next();
				blockDataSetter.setBlockData(blockState.getBlock(), blockState.getBlockData());
			}
		}

		// Cleared on both outcomes so later captures start from an empty map.
		world.capturedBlockStates.clear();
		return grownTree;
	}

	/**
	 * The Object world must be a WorldServer or the cast fails; this path sets up no block
	 * capture.
	 */
	@Override
	public boolean generateLegacy(Location location, Object world, TreeType treeType, boolean bonemealed) {
		return this.placeTree(location, (WorldServer) world, treeType, bonemealed);
	}
}
