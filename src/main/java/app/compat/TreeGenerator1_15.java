/*
 * Grows a tree or huge mushroom on a 1.15 server. placeTree maps the Bukkit tree type to a
 * generator and feature config, finds the Y to plant at and checks the block beneath. It then
 * briefly turns that block into grass while the generator runs. generate wraps placeTree with the
 * world's block capture switched on, then replays each captured block through the caller's
 * BlockDataSetter and empties the capture map. generateLegacy calls placeTree on a caller-supplied
 * world and sets up no capture itself.
 */
package app.compat;

import java.util.Iterator;
import java.util.Random;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.server.v1_15_R1.BiomeDecoratorGroups;
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.Blocks;
import net.minecraft.server.v1_15_R1.Chunk;
import net.minecraft.server.v1_15_R1.HeightMap;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.Material;
import net.minecraft.server.v1_15_R1.WorldGenFeatureConfiguration;
import net.minecraft.server.v1_15_R1.WorldGenFeatureTreeConfiguration;
import net.minecraft.server.v1_15_R1.WorldGenerator;
import net.minecraft.server.v1_15_R1.WorldServer;

import org.bukkit.Location;
import org.bukkit.TreeType;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;

@Deprecated
@NmsImplementation(type = TreeGenerator.class, version = Version.v1_15_R1)
public class TreeGenerator1_15 implements TreeGenerator {
	/**
	 * Created once per instance and reused by every placeTree call, so successive placements draw
	 * from one random sequence.
	 */
	Random random = new Random();

	/**
	 * Returns the generator's result, or false when the water depth, a Y of 0 or the block beneath
	 * rules out planting; X and Z come from the location unchanged and only Y may move.
	 */
	public boolean placeTree(Location location, WorldServer worldserver, TreeType treeType, boolean bonemealed) {
		BlockPosition blockposition = new BlockPosition(location.getBlockX(), location.getBlockY(),
				location.getBlockZ());
		WorldGenerator worldgenerator;
		Object featureConfig;
		WorldGenFeatureTreeConfiguration config;
		// Each case pairs a generator with a matching config; any tree type not listed gets the
		// normal tree generator and normal tree config.
		switch (treeType) {
		case BIG_TREE:
			worldgenerator = WorldGenerator.FANCY_TREE;
			featureConfig = BiomeDecoratorGroups.FANCY_TREE;
			break;
		case BIRCH:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.BIRCH_TREE;
			break;
		case REDWOOD:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.SPRUCE_TREE;
			break;
		case TALL_REDWOOD:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.PINE_TREE;
			break;
		case JUNGLE:
			worldgenerator = WorldGenerator.MEGA_JUNGLE_TREE;
			featureConfig = BiomeDecoratorGroups.MEGA_JUNGLE_TREE;
			break;
		case SMALL_JUNGLE:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.JUNGLE_TREE_NOVINE;
			break;
		case COCOA_TREE:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.JUNGLE_TREE;
			break;
		case JUNGLE_BUSH:
			worldgenerator = WorldGenerator.JUNGLE_GROUND_BUSH;
			featureConfig = BiomeDecoratorGroups.JUNGLE_BUSH;
			break;
		case RED_MUSHROOM:
			worldgenerator = WorldGenerator.HUGE_RED_MUSHROOM;
			featureConfig = BiomeDecoratorGroups.HUGE_RED_MUSHROOM;
			break;
		case BROWN_MUSHROOM:
			worldgenerator = WorldGenerator.HUGE_BROWN_MUSHROOM;
			featureConfig = BiomeDecoratorGroups.HUGE_BROWN_MUSHROOM;
			break;
		case SWAMP:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.SWAMP_TREE;
			break;
		case ACACIA:
			worldgenerator = WorldGenerator.ACACIA_TREE;
			featureConfig = BiomeDecoratorGroups.ACACIA_TREE;
			break;
		case DARK_OAK:
			worldgenerator = WorldGenerator.DARK_OAK_TREE;
			featureConfig = BiomeDecoratorGroups.DARK_OAK_TREE;
			break;
		case MEGA_REDWOOD:
			worldgenerator = WorldGenerator.MEGA_SPRUCE_TREE;
			featureConfig = BiomeDecoratorGroups.MEGA_PINE_TREE;
			break;
		case TALL_BIRCH:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.TALL_BIRCH_TREE_BEES_0002;
			break;
		default:
			worldgenerator = WorldGenerator.NORMAL_TREE;
			featureConfig = BiomeDecoratorGroups.NORMAL_TREE;
		}

		// Only tree configurations carry the keep-Y flag and the water-depth limit read below;
		// configs of any other kind leave config null, so the given Y is kept.
		config = featureConfig instanceof WorldGenFeatureTreeConfiguration ? (WorldGenFeatureTreeConfiguration) featureConfig : null;
		int y;
		// Tree configs that do not keep the given Y are placed on the world surface, and fail when
		// water over the ocean floor is deeper than the allowed maximum. Mushrooms keep the given Y.
		if (config != null && !config.q) {
			y = worldserver.getHighestBlockYAt(HeightMap.Type.OCEAN_FLOOR, blockposition).getY();
			int y1 = worldserver.getHighestBlockYAt(HeightMap.Type.WORLD_SURFACE, blockposition).getY();
			// Example: ocean floor at 60 and world surface at 64 gives a depth of 4, which fails
			// when the config allows at most 3.
			if (y1 - y > config.p) {
				return false;
			}

			y = y1;
		} else {
			y = blockposition.getY();
		}

		// A Y of 0 is rejected before any soil at Y -1 would be read.
		if (y == 0) {
			return false;
		} else {
			BlockPosition soilPosition = new BlockPosition(location.getBlockX(), y - 1, location.getBlockZ());
			// Shifting by 4 floors the block coordinate to a chunk coordinate, so block X -17
			// lands in chunk -2 and block X 17 in chunk 1.
			Chunk chunk = worldserver.getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
			Material material = chunk
					.getType(new BlockPosition(location.getBlockX(), y - 1, location.getBlockZ())).getMaterial();
			// Leaves, air, wood or water beneath the spot reject the placement outright.
			if (material != Material.LEAVES && material != Material.AIR && !(material == Material.WOOD)
					&& !(material == Material.WATER)) {
				// Lava and the three plant materials also reject it; every other material counts
				// as ground to plant on.
				if (!(material == Material.LAVA) && !(material == Material.PLANT)
						&& !(material == Material.REPLACEABLE_PLANT)
						&& !(material == Material.REPLACEABLE_WATER_PLANT)) {
					// The original soil is kept so it can be written back once the generator has
					// run.
					IBlockData blockDataOriginal = chunk.getType(soilPosition);
					// The soil is swapped for a grass block, so the generator sees grass beneath
					// the spot whatever was there before; the write goes straight to the chunk.
					chunk.setType(soilPosition, Blocks.GRASS_BLOCK.getBlockData(), false, false);
					boolean result = worldgenerator.generate(worldserver, worldserver.getChunkProvider().getChunkGenerator(),
							this.random, blockposition, (WorldGenFeatureConfiguration) featureConfig);
					// The original soil is put back whether the generator reported success or
					// failure.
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
		// Both capture flags are switched on before placement so the world records the generator's
		// block changes in capturedBlockStates; the finally block switches them off even if
		// placeTree throws.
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
		// On success each captured state goes to blockDataSetter, whose return value is ignored;
		// after a failed placement nothing is replayed.
		if (grownTree) {
			Iterator states = world.capturedBlockStates.values().iterator();

			while (states.hasNext()) {
				BlockState blockState = (BlockState) states.next();
				blockDataSetter.setBlockData(blockState.getBlock(), blockState.getBlockData());
			}
		}

		// The capture map is emptied on both outcomes so a later capture does not replay these
		// blocks.
		world.capturedBlockStates.clear();
		return grownTree;
	}

	/**
	 * The world is passed as Object and cast to WorldServer, so any other type throws
	 * ClassCastException; no capture flags are set here.
	 */
	@Override
	public boolean generateLegacy(Location location, Object world, TreeType treeType, boolean bonemealed) {
		return this.placeTree(location, (WorldServer) world, treeType, bonemealed);
	}
}
